/*
 * Downloads the file at the first URL on a background thread to data.zip under Global.s_dataroot,
 * reporting progress in KB to a ProgressDialog. On success it starts UnzipService; on failure it
 * shows an alert. setProgress and setWindow must be called before execute, because the progress
 * and completion callbacks use both fields.
 */
package com.quanodor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private ProgressDialog m_progress;
    private Activity m_window;

    public void setProgress(ProgressDialog progress) {
        m_progress = progress;
    }

    public void setWindow(Activity window) {
        m_window = window;
    }

    //下载到 s_dataroot/data.zip, 进度以KB计
    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // The first update carries two values, 0 and the total size in KB, so the dialog's
            // maximum gets set. For example, 2,097,152 bytes gives 2048. An unknown length of -1
            // gives 0 by integer division.
            publishProgress(0, conn.getContentLength() / 1024);

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(Global.s_dataroot + "/data.zip");
            byte[] b = new byte[8192];
            long total = 0;
            int length;
            while ((length = in.read(b)) != -1) {
                out.write(b, 0, length);
                total += length;
                // Later updates carry one value, so onProgressUpdate leaves the maximum alone.
                publishProgress((int) (total / 1024));
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the opening update from doInBackground has a second value.
        if (values.length > 1) m_progress.setMax(values[1]);
        m_progress.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // The dialog is dismissed before branching, so it closes on both success and failure.
        m_progress.dismiss();
        if (ok) {
            m_window.startService(new Intent(m_window, UnzipService.class));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_window);
            builder.setTitle("提示");
            builder.setMessage("题库下载失败，请检查网络后重新下载！");
            builder.setPositiveButton("确定", null);
            builder.show();
        }
    }
}
