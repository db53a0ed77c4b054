/*
 * Unpacks the bundled data.zip into the data root on a background thread as soon as the service is
 * created, then deletes the archive. Before unpacking it writes an unzip.flag file holding "1".
 * After unpacking it sets whether the current course has a full question bank by checking for
 * fulltk.flag. Binding is not supported.
 */
package com.quanodor.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;

public class UnzipService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("onCreate()");

        // Runs off the main thread, where Android calls the service's lifecycle methods, so
        // unpacking does not block them.
        new Thread() {
            public void run() {
                long start = System.currentTimeMillis();
                //要创建个flag文件
                String unzip = Global.s_dataroot + "/unzip.flag";
                try {
                    FileOutputStream out = new FileOutputStream(unzip);
                    out.write(new String("1").getBytes());
                    out.close();
                    word2007app.unzip(Global.s_dataroot + "/data.zip", Global.s_dataroot, true);
                    Global.s_pKM.m_isFullTk = new File(Global.s_pKM.m_root + "/fulltk.flag").exists();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Because this is outside the try block, the archive is deleted whether or not
                // unpacking threw.
                File file = new File(Global.s_dataroot + "/data.zip");
                file.delete();
                long end = System.currentTimeMillis();
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        System.out.println("onDestroy()");
        super.onDestroy();
    }
}
