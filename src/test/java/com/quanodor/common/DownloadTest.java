/*
 * Covers the bank's life cycle: Download with its checks and progress dialog, unpacking by
 * UnzipService, and removal through RemoveTk. Results are read from the shared statics
 * Global.s_pKM and Global.s_dataroot and from files on disk. Only the first test starts a local
 * server with Phone.server(). The failure test runs without one and expects the failure message.
 */
package com.quanodor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Returns the message text of the dialog the phone currently shows, so alert wording can be
     * checked.
     */
    static String message(Phone phone) {
        return shadowOf(phone.dialog()).getMessage().toString();
    }

    @org.junit.Test
    public void downloadedBankPlaysItsStepQuestions() throws Exception {
        // The server process is destroyed and awaited in finally, so a failing assertion never
        // leaves it running into later tests.
        Process server = Phone.server();
        try {
            Phone phone = new Phone();
            phone.tap("Download");
            assertEquals("题库下载", shadowOf(phone.dialog()).getTitle());
            phone.click(DialogInterface.BUTTON_POSITIVE);
            // Once the user confirms, no dialog is left pending. The progress dialog is found
            // among every dialog shown so far, and a progress equal to a positive max means the
            // whole download was counted.
            assertNull(phone.dialog());
            ProgressDialog progress = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
            }
            assertTrue(progress.getMax() > 0 && progress.getProgress() == progress.getMax());
            String root = Global.s_pKM.m_root;
            // The unpacked files land under m_root, and data.zip is deleted once unpacking ends.
            assertTrue(new File(root, "fulltk.flag").exists() && new File(root, "data/1013.ini").exists() && new File(root, "video/word2007.3.mp4").exists());
            assertFalse(new File(Global.s_dataroot, "data.zip").exists());
            assertTrue(Global.s_pKM.m_isFullTk);

            phone.tap("ShowExer");
            phone.tap("PlayTM", "1");
            assertTrue(phone.front() instanceof PlayTMActivity);
            assertTrue(phone.html().contains("file://" + root + "/data/1001_1.png") && phone.html().contains("1 / 3"));
            phone.tap("NextStep");
            assertTrue(phone.html().contains("单击Office按钮，选择“另存为”。"));
            phone.back();
            phone.tap("ShowReg");
            phone.back();
            // With the bank installed, the index now offers RemoveTk in place of Download.
            assertTrue(phone.html().contains("RemoveTk()") && !phone.html().contains("Download()"));
            phone.tap("RemoveTk");
            // The first positive click confirms removal and the second dismisses the completion
            // notice; downloading again then restores the bank files.
            phone.click(DialogInterface.BUTTON_POSITIVE);
            phone.click(DialogInterface.BUTTON_POSITIVE);
            phone.tap("Download");
            phone.click(DialogInterface.BUTTON_POSITIVE);
            assertTrue(Global.s_pKM.m_isFullTk && new File(root, "data/1001.ini").exists());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @org.junit.Test
    public void downloadIsRefusedWithoutCardSpaceOrWifi() {
        Phone phone = new Phone();
        // With storage removed, Download is refused before any space check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        phone.tap("Download");
        assertTrue(message(phone).contains("您没有外部存储"));
        phone.click(DialogInterface.BUTTON_POSITIVE);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With 20 MB free the download is still refused, and the alert gives both the free space
        // and the 12 MB figure; with 24 MB free the check passes on to the Wifi check.
        Phone.freeSpace(20);
        phone.tap("Download");
        assertTrue(message(phone).contains("剩余存储空间为20MB") && message(phone).contains("需要12MB"));
        phone.click(DialogInterface.BUTTON_POSITIVE);

        Phone.freeSpace(24);
        phone.wifi(false);
        // Without Wifi the alert still lets the user go on. Positive sets shouldDown and negative
        // leaves it false; resetting shouldDown before each round checks each button on its own.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            word2007app.myapp.shouldDown = false;
            phone.tap("Download");
            assertTrue(message(phone).contains("您没有连接Wifi"));
            phone.click(button);
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, word2007app.myapp.shouldDown);
        }
        // Neither choice leaves a dialog open or a data.zip behind.
        assertNull(phone.dialog());
        assertFalse(new File(Global.s_dataroot, "data.zip").exists());
    }

    @org.junit.Test
    public void failedDownloadSaysSoAndUnpacksNothing() {
        Phone phone = new Phone();
        phone.tap("Download");
        phone.click(DialogInterface.BUTTON_POSITIVE);
        // With no server running, the message reports failure, m_isFullTk stays false and
        // unzip.flag is never written.
        assertTrue(message(phone).contains("下载失败"));
        assertFalse(Global.s_pKM.m_isFullTk);
        assertFalse(new File(Global.s_dataroot, "unzip.flag").exists());
    }

    @org.junit.Test
    public void bankZipWithoutFolderEntriesUnpacks() throws Exception {
        Phone phone = new Phone();
        // The archive holds file entries only and no folder entries, so UnzipService must create
        // parent folders itself. settle lets the service finish before the checks run.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(Global.s_dataroot, "data.zip")));
        for (String name : new String[] {"word2007/fulltk.flag", "word2007/data/1001.ini"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write('1');
        }
        zip.close();
        phone.app.startService(new Intent(phone.app, UnzipService.class));
        phone.settle();
        assertTrue(Global.s_pKM.m_isFullTk && new File(Global.s_pKM.m_root, "data/1001.ini").exists());
    }

    @org.junit.Test
    public void removeTkDeletesTheBankOnlyWhenConfirmed() throws Exception {
        Phone phone = new Phone();
        File data = new File(Global.s_pKM.m_root, "data");
        data.mkdirs();
        assertTrue(new File(data, "1001.ini").createNewFile() && new File(Global.s_pKM.m_root, "fulltk.flag").createNewFile());
        // The bank is faked by hand: both files are created and m_isFullTk is set to match them.
        Global.s_pKM.m_isFullTk = true;
        phone.tap("RemoveTk");
        // Cancelling keeps both files and the flag. Confirming deletes both files, clears the flag
        // and shows a notice whose dismissal puts Download back on the index.
        phone.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(data, "1001.ini").exists() && Global.s_pKM.m_isFullTk);
        phone.tap("RemoveTk");
        phone.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(phone).contains("数据清理完成"));
        assertFalse(new File(data, "1001.ini").exists() || new File(Global.s_pKM.m_root, "fulltk.flag").exists());
        assertFalse(Global.s_pKM.m_isFullTk);
        phone.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.html().contains("Download()"));
    }
}
