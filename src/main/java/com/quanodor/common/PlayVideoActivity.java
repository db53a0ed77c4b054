/*
 * Plays one video file full screen in landscape and tells the caller when the user leaves with
 * Back. The file name comes from the launching intent's "file" extra, and that same intent carries
 * the result back.
 */
package com.quanodor.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quanodor.word2007.R;

public class PlayVideoActivity extends Activity {

	VideoView videoView = null;
	Intent intent = null;
	/** Set the content */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_playvideo);
       
        // The launching intent is kept in a field so onKeyDown can send it back as the result.
        intent = PlayVideoActivity.this.getIntent();
        String file = intent.getStringExtra("file");
        
        videoView = (VideoView)findViewById(R.id.videoView);
        // The URI is the current course root, then /video/, then the extra, so root "/x" and file
        // "a.mp4" give "/x/video/a.mp4"; a missing extra becomes the name "null".
        videoView.setVideoURI(Uri.parse(Global.s_pKM.m_root + "/video/" + file));

        MediaController mc = new MediaController(PlayVideoActivity.this);
        videoView.setMediaController(mc);
        videoView.start();
	}
	
	@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
        
	  //当虚拟按键“返回键”被按下才会被执行
	   if(keyCode == KeyEvent.KEYCODE_BACK) {
	       	Bundle  bundle = new Bundle();
	    	bundle.putString("video", "1");
	    	intent.putExtras(bundle);
	    	// Result code 1 with the extra video="1" tells the caller that this screen was left
	    	// through Back.
	    	PlayVideoActivity.this.setResult(1, intent);
		  	PlayVideoActivity.this.finish();		
	   }
	   	   
	   // Returns false for every key, including Back after finishing, so no key event is reported
	   // as consumed here.
	   return false;
	}

}
