/*
 * Robolectric tests of registration and course switching, driven through Phone. Online
 * registration is tried against the server process and without it. Other tests cover serial length
 * checks, a wrong offline code and copying the registration details. The rest cover saving
 * progress when switching course, the trial lock on later videos and licence files that must not
 * count as registered.
 */
package com.quanodor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegTest {
    @org.junit.Test
    public void autoRegIsRefusedByTheServer() throws Exception {
        // The server starts before the Phone so AutoReg can reach it. The finally block ends it
        // and waits so later tests do not share it.
        Process server = Phone.server();
        try {
            Phone phone = new Phone();
            phone.tap("ShowReg");
            assertTrue(phone.html().contains(RegMaster.m_machine));
            phone.tap("AutoReg", "123456789012345");
            assertEquals(".reg.htm", phone.page());
            assertTrue(phone.html().contains("注册码不存在"));
            assertEquals(Version.VER_SHARE, Global.s_pKM.m_version);
            // After a refusal, the registration-in-progress flag must be cleared.
            assertFalse(Global.s_pKM.m_regMaster.m_isReging);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @org.junit.Test
    public void autoRegWithoutServerOffersOfflineRegistration() {
        Phone phone = new Phone();
        // No server runs in this test, so the online attempt fails and the offline page is
        // expected.
        phone.tap("AutoReg", "123456789012345");
        assertEquals(".regoffline.htm", phone.page());
        // For an 11-character machine code this equals genRegOffline's first five plus last five
        // characters.
        String machine = RegMaster.m_machine.substring(0, 5) + RegMaster.m_machine.substring(6);
        assertTrue(phone.html().contains("123456789012345") && phone.html().contains(machine));
        phone.back();
        assertEquals(".reg.htm", phone.page());
    }

    @org.junit.Test
    public void serialOfWrongLengthIsAskedAgain() {
        Phone phone = new Phone();
        // Five digits against the 15-digit serial format.
        phone.tap("AutoReg", "12345");
        assertEquals(".reg.htm", phone.page());
        assertTrue(phone.html().contains("注册码位数不对"));
    }

    @org.junit.Test
    public void offlineRegistrationWithWrongCodeStaysTrial() {
        Phone phone = new Phone();
        phone.tap("ShowRegManual", "123456789012345");
        assertTrue(phone.html().contains("RegOffline('123456789012345'"));
        // A wrong ten-digit code must return to the index as a trial and write no licence file.
        phone.tap("RegOffline", "123456789012345", "1234567890");
        assertEquals(".index.htm", phone.page());
        assertTrue(phone.html().contains("试用版"));
        assertFalse(new File(Global.s_privateroot, "word2007.lic").exists());
    }

    @org.junit.Test
    public void copyRegPutsCourseMachineAndSerialOnTheClipboard() {
        Phone phone = new Phone();
        phone.tap("ShowRegManual", "123456789012345");
        phone.tap("CopyReg");
        ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected clipboard text is course name, machine code and serial, separated by
        // commas.
        assertEquals("注册科目：WORD2007,机器码：" + RegMaster.m_machine + ",注册码：123456789012345",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @org.junit.Test
    public void showCourseSavesStatusAndSwitchesToTheUnregisteredCourse() throws Exception {
        Phone phone = new Phone();
        phone.tap("ShowKSDG");
        // ShowKSDG loads the course first, so saveTMStatus does not skip it. The saved file must
        // then start with index 3.
        Global.s_pKM.m_tmIndex = 3;
        // "33" is the Excel 2007 code; an unregistered course is expected to open on the
        // registration page.
        phone.tap("ShowCourse", "33");
        assertTrue(new String(Files.readAllBytes(new File(Global.s_privateroot, "word2007.tms").toPath())).startsWith("3\n"));
        assertEquals(Course.KM_EXCEL2007, Global.s_course);
        assertEquals(".reg.htm", phone.page());
        assertTrue(phone.html().contains("EXCEL2007"));
        phone.back();
        assertEquals(".index.htm", phone.page());
        // The Excel index must offer no download link.
        assertTrue(phone.html().contains("Excel 2007") && !phone.html().contains("Download"));
    }

    @org.junit.Test
    public void trialLocksVideosOtherThanTheFirst() {
        Phone phone = new Phone();
        phone.tap("ShowVideo");
        // In the trial, the second video is expected to show the registration page instead of the
        // player.
        phone.tap("PlayVideo", "word2007.2.mp4");
        assertTrue(phone.front() instanceof MainActivity);
        assertEquals(".reg.htm", phone.page());
    }

    @org.junit.Test
    public void licenceFilesWithoutAValidLicenceAreRefused() throws Exception {
        new Phone();
        RegMaster reg = Global.s_pKM.m_regMaster;
        // Each content string is written in turn as word2007.lic, replacing the previous one. They
        // range from empty, through partial fields, to comma-separated records.
        String[] files = {"", "1234567890", "1234567890 12345", "1234567890 12345 1234567890",
                "1234567890 12345 1234567890 0987654321", "1234567890 12345 1234567890,2234567890 12345 0000000000,",
                "bad,1234567890 12345 1234567890 0987654321,3234567890 54321 1111111111"};
        for (String content : files) {
            FileOutputStream out = new FileOutputStream(new File(Global.s_privateroot, "word2007.lic"));
            out.write(content.getBytes());
            out.close();
            // The content string is the assertion message, so a failure names the rejected file.
            assertFalse(content, reg.isReged());
            assertEquals(content, Version.VER_SHARE, Global.s_pKM.m_version);
        }
    }
}
