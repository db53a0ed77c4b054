/*
 * Drives the app through a Phone harness under Robolectric to check the start page, page
 * switching, resource unpacking on start and the exit prompt. Each test builds a fresh Phone, taps
 * calls by name and reads back the current page name and its HTML.
 */
package com.quanodor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @org.junit.Test
    public void launcherShowsTheIndexOfTheStartCourse() {
        Phone phone = new Phone();
        assertEquals(".index.htm", phone.page());
        String html = phone.html();
        assertTrue(html.contains("Word 2007 中文字处理") && html.contains("试用版"));
        // Each entry the index must offer appears as a call prefixed with quanodor.; the call text
        // is the assertion message, so a failure names the missing entry.
        for (String call : new String[] {"ShowVideo()", "ShowExer()", "ShowKSDG()", "ShowKSZN()", "ShowKSJQ()", "ShowKM()", "ShowReg()", "Download()"}) {
            assertTrue(call, html.contains("quanodor." + call));
        }
        assertFalse(html.contains("RemoveTk"));
    }

    @org.junit.Test
    public void tipsPageComesFromTheZipAndMainOrReturnBringsTheIndexBack() {
        Phone phone = new Phone();
        phone.tap("ShowKSJQ");
        assertEquals("resource/ksjq.htm", phone.page());
        assertTrue(phone.html().contains("考试技巧"));
        phone.tap("ShowMain");
        assertEquals(".index.htm", phone.page());
        phone.tap("ShowKSJQ");
        phone.tap("OnReturn");
        assertEquals(".index.htm", phone.page());

        // A directory sitting at the resource.zip path keeps onCreate from producing ksjq.htm
        // again; once that directory is removed, the next onCreate restores the file.
        File resource = new File(Global.s_root, "resource"), zip = new File(Global.s_root, "resource.zip");
        for (File file : resource.listFiles()) file.delete();
        assertTrue(resource.delete() && zip.mkdir());
        phone.app.onCreate();
        assertFalse(new File(resource, "ksjq.htm").exists());
        zip.delete();
        phone.app.onCreate();
        assertTrue(new File(resource, "ksjq.htm").exists());
    }

    @org.junit.Test
    public void backOnTheIndexAsksBeforeExiting() {
        Phone phone = new Phone();
        phone.back();
        assertEquals("提示", org.robolectric.Shadows.shadowOf(phone.dialog()).getTitle());
        // The negative button keeps the activity running; only the positive one finishes it.
        phone.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(phone.front().isFinishing());
        phone.back();
        phone.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.front().isFinishing());
    }
}
