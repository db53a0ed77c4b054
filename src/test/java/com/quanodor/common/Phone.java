/*
 * Drives the app under Robolectric. Every action (tap, back, click) ends in settle, which loops
 * until no work is pending. The activities and requests stacks move in step: each activity is
 * pushed with the intent that started it. When the front activity finishes, its result goes to the
 * one below together with that intent. known records the threads present before launch, so busy
 * can spot threads started afterwards. server runs a separate Java process for the registration
 * tests and returns once it reports ready.
 */
package com.quanodor.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quanodor.word2007.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The phone that hosts the app, for the tests and the start: a mounted SD card with free space and
 * Wi-Fi on; it launches the app through the manifest's launcher, acts as the user's finger, lets the
 * main looper and the app's background work finish after each tap, runs the services the app starts
 * and hands activity results back.
 */
class Phone {
    final Application app;
    final Stack<Activity> activities = new Stack<Activity>();
    final Stack<Intent> requests = new Stack<Intent>();
    /**
     * The snapshot is taken at field initialisation, before the constructor launches the app.
     */
    private final Set<Thread> known = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

    Phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeSpace(1024);
        app = RuntimeEnvironment.getApplication();
        wifi(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
    }

    static void freeSpace(int mb) {
        // The same count is used for total, free and available blocks: 1024 MB gives 262,144 of
        // each.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), mb * 256, mb * 256, mb * 256);
    }

    void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // State and detailed state both follow on, so either check in the app sees the same
        // answer.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void start(Intent intent) {
        try {
            // The intent carries only a class name, so the class is loaded by name and must be an
            // Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume. The activity and its
            // intent are pushed together so they pop together.
            activities.push(Robolectric.buildActivity(cls, intent).setup().get());
            requests.push(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Settles at once, so anything the new activity starts also runs.
        settle();
    }

    Activity front() {
        return activities.peek();
    }

    WebView webView() {
        return (WebView) front().findViewById(R.id.webView1);
    }

    /** What a link on the page calls: the method of that name on the front activity's interface. */
    void tap(String method, String... args) {
        Object jsif = shadowOf(webView()).getJavascriptInterface("quanodor");
        // The first declared method with the right name and enough parameters wins. Inherited
        // methods are not searched, and declared-method order is unspecified.
        for (Method m : jsif.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length >= args.length) {
                // copyOf pads with nulls, which the next line turns into empty strings; for
                // example, tap("ShowKM") on a one-parameter method calls ShowKM("").
                Object[] values = Arrays.copyOf(args, m.getParameterTypes().length, Object[].class);
                for (int i = args.length; i < values.length; i++) values[i] = "";
                m.setAccessible(true);
                try {
                    m.invoke(jsif, values);
                } catch (InvocationTargetException e) {
                    // Unwraps the exception so the test sees the app's own one.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no link calls " + method + " here");
    }

    void back() {
        // The key goes straight to the front activity's onKeyDown.
        front().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The dialog showing, or null. */
    AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered; the cast expects an AlertDialog.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    void click(int which) {
        // which is a button constant such as DialogInterface.BUTTON_POSITIVE.
        dialog().getButton(which).performClick();
        settle();
    }

    /** The page in front, as a path under Global.s_root. */
    String page() {
        return webView().getUrl().substring(("file://" + Global.s_root + "/").length());
    }

    String html() {
        try {
            return new String(Files.readAllBytes(new File(Global.s_root, page()).toPath()), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean busy() {
        // Active or queued tasks in AsyncTask's shared pool count as busy.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads with default names like Thread-3 that were started after construction also
            // count while they are alive.
            if (!known.contains(thread) && thread.getName().matches("Thread-\\d+") && thread.isAlive()) return true;
        }
        return false;
    }

    /** Lets the main looper and background work finish, runs started services, follows activities. */
    void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 60-second cap keeps a task that never finishes from hanging the test.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            if (System.currentTimeMillis() > deadline) throw new IllegalStateException("the app is still busy after 60 s");
            // busy is sampled before and after the looper runs, so only a pass that starts and
            // ends quiet moves on to services and activities.
            boolean before = busy();
            looper.idle();
            if (!before && !busy() && looper.isIdle()) {
                // Services run one at a time, and the loop repeats because a service may post more
                // work.
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    runService(service);
                    continue;
                }
                if (activities.isEmpty()) return;
                ShadowActivity shadow = shadowOf(front());
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                if (started != null) {
                    start(started.intent);
                } else if (front().isFinishing() && activities.size() > 1) {
                    activities.pop();
                    Intent request = requests.pop();
                    shadowOf(front()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                    continue;
                }
                // After start, which settles recursively, or when nothing is pending, control
                // returns here.
                return;
            }
            try {
                // Polls every 20 ms; an interrupt ends the wait quietly.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void runService(Intent intent) {
        try {
            Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            // Creates the service and delivers one start command with flags 0 and start ID 1; the
            // service is never destroyed.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in registration and download server (stubs/RegServer.java). */
    static Process server() throws Exception {
        // Runs the source file directly with the java launcher from the current JDK.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RegServer.java")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        // The first output line must be "ready"; a null line from an early exit also fails.
        if (!"ready".equals(line)) throw new IllegalStateException("stand-in did not start: " + line);
        // Further output is drained on a daemon thread so the child never blocks on a full pipe
        // and the test JVM can still exit.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception e) { }
        }, "stand-in output");
        drain.setDaemon(true);
        drain.start();
        return process;
    }
}
