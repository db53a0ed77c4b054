/*
 * Shows a TM in a full-screen landscape WebView. onCreate loads the TM named by the "tmid" extra
 * through Global, has Global.genTm write step 1 to .step.htm under Global.s_root, and loads that
 * file. The page calls back through the "quanodor" JavaScript object. Each call is posted to the
 * main thread, where it regenerates .step.htm for another step or TM and reloads it. Slideshow
 * mode runs a background thread that sends MSG_SLIDE every two seconds while runFlag holds.
 * Leaving by the back key or Finish returns result code 2 with extra "exer" = "1".
 */
package com.quanodor.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quanodor.word2007.R;

public class PlayTMActivity extends Activity {
    private static String TAG = MainActivity.class.getName();
    /**
     * Gates the slideshow thread's loop. The main thread writes it and the worker thread reads it,
     * and every navigation action clears it so the slideshow halts.
     */
    private boolean runFlag = false;
    private WebSettings webSettings;
    Message message = null;
    private WebView webView;
    private static final int MSG_SLIDE = 1;
    private Handler mHandler;
    private AssetManager assetManager;
    Intent intent = null;
    /**
     * Screen size in density-independent pixels, filled in onCreate.
     */
    private int scwidth = 0;
    private int scheight = 0;

    /* Set the content */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels are divided by density, e.g. 1920 px at density 3.0 gives 640.
        scwidth = (int)(metrics.widthPixels / metrics.density);
        scheight = (int)(metrics.heightPixels / metrics.density);

        // Kept in a field so the back key and Finish can reuse the same Intent to return their
        // result.
        intent = this.getIntent();
        String tmid = intent.getStringExtra("tmid");

        //加载TM
        Global.loadTm(tmid);
        //生成播放文件
        Global.genTm(tmid, 1);

        // genTm must already have written .step.htm here, because loadUrl only reads the
        // regenerated file.
        String playPath = "file://" + Global.s_root;
        playPath += "/.step.htm";
        System.out.println("playPath: " + playPath);

        webView = (WebView) findViewById(R.id.webView1);
        // Created on the main thread, so posted runnables run there. The JavaScript bridge calls
        // arrive on another thread, and WebView and activity calls must happen on the main thread.
        mHandler = new Handler();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);

        //滚动条覆盖在内容上
        webView.setHapticFeedbackEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new QuanodorJSIF(), "quanodor");
        webView.loadUrl(playPath);
    }

    //点击返回键，返回结果Intent
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当虚拟按键“返回键”被按下才会被执行
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clearing the flag ends the slideshow thread's loop after its current sleep.
            runFlag = false;
            Bundle  bundle = new Bundle();
            bundle.putString("exer", "1");
            intent.putExtras(bundle);
            this.setResult(2, intent);
            this.finish();
        }

        // Returns false even after handling back, after finish() has already been called.
        return false;
    }

    // interact with html
    final class QuanodorJSIF {
        public void ShowSBS() {
            mHandler.post(new Runnable() {
                public void run() {
                    runFlag = false;
                    Global.s_showsbsdefault = !Global.s_showsbsdefault;
                }
            });
        }

        public void ShowSlide() {
            mHandler.post(new Runnable() {
                public void run() {
                    // Acts as a toggle: the first call starts the timer thread, and a second call
                    // while it runs only clears the flag.
                    if (!runFlag) {
                        runFlag = true;
                        Thread th = new Thread() {
                            public void run() {
                                Long start = Long.valueOf(System.currentTimeMillis());
                                while (runFlag) {
                                    // Each message is sent to the main-thread handler, which
                                    // advances one step, so no generation happens on this worker
                                    // thread.
                                    message = handler.obtainMessage(MSG_SLIDE, null);
                                    handler.sendMessage(message);
                                    try {
                                        // Sets the slideshow interval. The flag is checked only
                                        // after each wake-up, so a stop takes effect within two
                                        // seconds.
                                        sleep(2 * 1000);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        };

                        th.start();
                    } else {
                        runFlag = false;
                    }
                }
            });
        }

        public void Finish() {
            mHandler.post(new Runnable() {
                public void run() {
                    runFlag = false;
                    Bundle  bundle = new Bundle();
                    bundle.putString("exer", "1");
                    intent.putExtras(bundle);
                    setResult(2, intent);
                    finish();
                }
            });
        }

        public void PrevStep() {
            mHandler.post(new Runnable() {
                public void run() {
                    // m_Current is 1-based, so step 1 is the first step and going back from it
                    // does nothing.
                    if (Global.s_FrameMgr.m_Current > 1) {
                        runFlag = false;
                        Global.genTm(String.valueOf(Global.s_FrameMgr.m_id), Global.s_FrameMgr.m_Current - 1);
                        webView.loadUrl("file://" + Global.s_root + "/.step.htm");
                    }
                }
            });
        }

        public void NextStep() {
            mHandler.post(new Runnable() {
                public void run() {
                    // Advances only while below m_framecount. On the last step the call is
                    // ignored.
                    if (Global.s_FrameMgr.m_Current < Global.s_FrameMgr.m_framecount) {
                        runFlag = false;
                        Global.genTm(String.valueOf(Global.s_FrameMgr.m_id), Global.s_FrameMgr.m_Current + 1);
                        webView.loadUrl("file://" + Global.s_root + "/.step.htm");
                    }
                }
            });
        }

        public void PrevTM() {
            mHandler.post(new Runnable() {
                public void run() {
                    if (Global.s_pKM.m_tmIndex > 1) {
                        runFlag = false;
                        // m_tmIndex is a 1-based position in m_TMs. The pre-decrement moves it
                        // back one, and "- 1" converts it to a list index, e.g. index 3 becomes 2
                        // and reads m_TMs.get(1).
                        String tmid = String.valueOf(((TM) Global.s_pKM.m_TMs.get(--Global.s_pKM.m_tmIndex - 1)).m_id);
                        //加载TM
                        Global.loadTm(tmid);
                        //生成播放文件
                        Global.genTm(tmid, 1);
                        webView.loadUrl("file://" + Global.s_root + "/.step.htm");
                    }
                }
            });
        }

        public void NextTM() {
            mHandler.post(new Runnable() {
                public void run() {
                    // With VER_SHARE only the first 40 entries are reachable. For example, with
                    // 100 TMs and m_tmIndex 40, the call does not advance and the else branch
                    // runs.
                    if ((Global.s_pKM.m_version != Version.VER_SHARE && Global.s_pKM.m_tmIndex < Global.s_pKM.m_TMs.size())
                            || (Global.s_pKM.m_version == Version.VER_SHARE && Global.s_pKM.m_tmIndex < Math.min(40, Global.s_pKM.m_TMs.size()))) {
                        runFlag = false;
                        // The pre-increment plus "- 1" converts the new 1-based index to a list
                        // index, e.g. index 2 becomes 3 and reads m_TMs.get(2).
                        String tmid = String.valueOf(((TM) Global.s_pKM.m_TMs.get(++Global.s_pKM.m_tmIndex - 1)).m_id);
                        //加载TM
                        Global.loadTm(tmid);
                        //生成播放文件
                        Global.genTm(tmid, 1);
                        webView.loadUrl("file://" + Global.s_root + "/.step.htm");
                    } else {
                        // Ends the activity without setResult, unlike Finish and the back key.
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Built during construction on the main thread, so MSG_SLIDE is handled there and can touch
     * the WebView.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SLIDE: {
                    // Before the last step it moves forward one step. At the last step it stops
                    // the slideshow and rewinds to step 1.
                    if (Global.s_FrameMgr.m_Current < Global.s_FrameMgr.m_framecount) {
                        Global.genTm(String.valueOf(Global.s_FrameMgr.m_id), Global.s_FrameMgr.m_Current + 1);
                        webView.loadUrl("file://" + Global.s_root + "/.step.htm");
                    } else {
                        runFlag = false;
                        Global.genTm(String.valueOf(Global.s_FrameMgr.m_id), 1);
                        webView.loadUrl("file://" + Global.s_root + "/.step.htm");
                    }
                }
                // The MSG_SLIDE case has no break and falls through here, which only breaks.
                default:
                    break;
            }
        }
    };

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirms every alert at once and returns true, so no dialog appears and the page's
            // script is not left waiting.
            result.confirm();
            return true;
        }
    }
}
