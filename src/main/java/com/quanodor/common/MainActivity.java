/*
 * Runs a full-screen WebView whose pages are HTML files that Global.gen* methods write under
 * Global.s_root, and exposes QuanodorJSIF to page scripts as "quanodor" so pages can call back
 * into Java. Each bridge method posts a Runnable to mHandler, so page generation and loadUrl
 * happen on the UI thread. Shared state lives in Global, mainly s_pKM: the current course with its
 * question list m_TMs, the 1-based current index m_tmIndex and the registration data m_regMaster.
 * Online registration runs a socket exchange on a worker thread and reports back through
 * WM_REGSUCC or WM_REGFAIL, which the Handler built in onCreate turns into page changes. The back
 * key and onActivityResult move between pages, and mHandler is assigned before the interface is
 * registered, so every bridge call has a handler to post to.
 */
package com.quanodor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import com.quanodor.word2007.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

public class MainActivity extends Activity {
	private static String TAG=MainActivity.class.getName();
	private WebView webView;
	private WebSettings webSettings;
	private AssetManager assetManager;
	/**
	 * Tag for the messages that MyWebChromeClient.onJsAlert writes to the log.
	 */
	private static final String LOG_TAG = "quanodor";
	
	/**
	 * Assigned once in onCreate. Bridge methods post to it because WebView calls JavaScript
	 * interface methods on a background thread, not the UI thread. The registration worker thread
	 * also sends its result messages through it.
	 */
	private Handler mHandler;
	/**
	 * What-codes that the registration thread sends to mHandler. They are handled in the switch
	 * inside onCreate.
	 */
	private static final int WM_REGSUCC = 1;
	private static final int WM_REGFAIL = 2;
	
	/**
	 * Makes question m_tmIndex current and shows it. The index is 1-based, so 3 reads
	 * m_TMs.get(2), and it must lie in 1..size or get throws. Type 0 opens PlayTMActivity. Types
	 * 1, 2 and 4 write .tm.htm with the matching generator and reload the WebView. Any other type
	 * only changes the index. PrevTM and NextTM call this after grading the current question.
	 */
	public void MoveTo(int m_tmIndex)
	{
		Global.s_pKM.m_tmIndex = m_tmIndex;
		TM tm = Global.s_pKM.m_TMs.get(m_tmIndex-1);

		// Type 0 loads and generates the question before opening PlayTMActivity with request code
		// 2. Unlike PlayTM, this path does not check m_isFullTk or m_isBuiltIn.
		if(tm.m_type == 0){
			Global.loadTm(tm.m_id+"");
			Global.genTm(tm.m_id+"", 1);
			Intent intent = new Intent(MainActivity.this,PlayTMActivity.class);
			intent.putExtra("tmid", tm.m_id+"");
			startActivityForResult(intent, 2);
		}
		else if(tm.m_type == 1){
			char c;
			if(tm.m_key.length()>0) c = tm.m_key.charAt(0);
			Global.genTmSingle(m_tmIndex);
			webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
		}
		else if (tm.m_type == 2){
			if(tm.m_key.indexOf("A")>=0){}
			if(tm.m_key.indexOf("B")>=0){}
			if(tm.m_key.indexOf("C")>=0){}
			if(tm.m_key.indexOf("D")>=0){}
			if(tm.m_key.indexOf("E")>=0){}
			if(tm.m_key.indexOf("F")>=0){}
			Global.genTmMulti(m_tmIndex);
			webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
		}
		else if (tm.m_type == 4){
			Global.genTmReal(m_tmIndex);
			webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
		}
	}
	
	/**
	 * Methods called by page script through the "quanodor" name. Except updatedata, each one
	 * copies its arguments into finals and does its work in a Runnable posted to mHandler, so
	 * Views are only touched on the UI thread.
	 */
	final class QuanodorJSIF
	{
		/**
		 * strMsg is not read. The clip text joins the course name, the machine code m_machine and
		 * the current serial. The NewApi suppression covers ClipboardManager.setPrimaryClip and
		 * ClipData, which lint checks against the minimum API level.
		 */
		public void CopyReg(String strMsg)
		{	
			mHandler.post(new Runnable(){
				  @SuppressLint("NewApi")
				  public void run(){
					  ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					  cmb.setPrimaryClip(ClipData.newPlainText("reginfo", "注册科目："+ Global.GetCourseName(Global.s_course)+",机器码："+Global.s_pKM.m_regMaster.m_machine+",注册码："+Global.s_pKM.m_regMaster.serial));
				  }
				});	
		}
		
		/**
		 * Starts online registration for a 15-character serial. For example, "ABCDEFGHIJ12345" is
		 * split into m_number "ABCDEFGHIJ" and m_verify "12345". While m_isReging is set, a second
		 * call does nothing. Only the WM_REGFAIL handler clears that flag. A serial of any other
		 * length (or null) reloads the registration page with an error text instead.
		 */
		public void AutoReg(String strMsg){
			final String serial = strMsg;
			
			mHandler.post(new Runnable(){
				  public void run(){

					  if(serial != null && serial.length()==15){
						  if(Global.s_pKM.m_regMaster.m_isReging){
						  }else{
							  Global.s_pKM.m_regMaster.m_isReging = true;
						      Global.s_pKM.m_regMaster.serial = serial;
						      Global.s_pKM.m_regMaster.m_number = serial.substring(0, 10);
						      Global.s_pKM.m_regMaster.m_verify = serial.substring(10);

						      // The progress page is written and shown before the worker thread
						      // starts, so the user sees it while the socket exchange is under
						      // way.
						      Global.genRegProgress();
							  webView.loadUrl("file://"+Global.s_root+"/.regprogress.htm");
						      
						      // validate the serial with the registration server
						      new Thread(){
									// Runs off the UI thread: it opens one socket, writes one
									// request line, reads one reply line, and hands the outcome to
									// mHandler. m_errormsg is cleared first because it carries the
									// server's reply or a local failure code to the handler.
									public void run() {
										
										Global.s_pKM.m_regMaster.m_errormsg="";
										
								    	Socket socket=null;
								    	
								    	try {
											socket =new Socket("www.regserver.example",23);
										} catch (Exception e) {
											// Local code "B" means the connection could not be
											// opened. WM_REGFAIL maps it to the offline
											// registration page, and the thread returns before
											// touching the null socket.
											Global.s_pKM.m_regMaster.m_errormsg="B";
											mHandler.sendMessage(mHandler.obtainMessage(WM_REGFAIL,null));
											return;
										}
								    	
										String kmbm = Global.GetCourseName(Global.s_course);
									    // The machine field takes the first five and last five
									    // characters of m_machine, so m_machine needs at least
									    // five characters or substring throws. Register receives
									    // the same ten characters further down, so the two must be
									    // built the same way.
									    String str = String.format("<km:%s><serial:%s><verify:%s><xxm:%s%s><qq:><ww:><mb:%s><mail:><name:><addr:><type:4>\n",
								    			kmbm,Global.s_pKM.m_regMaster.m_number,Global.s_pKM.m_regMaster.m_verify,Global.s_pKM.m_regMaster.m_machine.substring(0, 5),Global.s_pKM.m_regMaster.m_machine.substring(Global.s_pKM.m_regMaster.m_machine.length()-5),Global.s_pKM.m_regMaster.phone);
									    	
										try {
									    	OutputStream os=socket.getOutputStream();
									    	PrintStream ps=new PrintStream(os);
									    	ps.println(str);
									    	ps.flush();
										}catch (IOException e) {
											// "D" records that the write failed. Reading is still
											// attempted, and any reply of three or more characters
											// overwrites this code.
											Global.s_pKM.m_regMaster.m_errormsg="D";
											e.printStackTrace();
										}
										
										try {
									    	InputStream is=socket.getInputStream();
									    	InputStreamReader isr=new InputStreamReader(is);
									    	BufferedReader br=new BufferedReader(isr);
									    	String str2=br.readLine();

									    	Message msg = null;
									    	
									    	// The first three characters of the reply are the
									    	// status, and the rest becomes m_errormsg. For
									    	// example, "+OK" followed by a licence value leaves
									    	// just that value. A missing reply or one shorter than
									    	// three characters is replaced by "" and coded "C",
									    	// which fails the "+OK" test below.
									    	if(str2 != null && str2.length()>=3){
									    		Global.s_pKM.m_regMaster.m_errormsg = str2.substring(3);
									    	}else{
									    		str2="";
									    		
									    		Global.s_pKM.m_regMaster.m_errormsg="C";
									    	}
									    	
									    	// Only a reply starting with "+OK" attempts local
									    	// registration, with the server's remainder as the
									    	// licence value. Register's result becomes m_version,
									    	// and any result other than VER_SHARE counts as
									    	// success.
									    	if (str2.indexOf("+OK") == 0){
									    		Global.s_pKM.m_version = Global.s_pKM.m_regMaster.Register(Global.s_pKM.m_regMaster.m_number, Global.s_pKM.m_regMaster.m_verify, Global.s_pKM.m_regMaster.m_machine.substring(0,5)+Global.s_pKM.m_regMaster.m_machine.substring(Global.s_pKM.m_regMaster.m_machine.length()-5), Global.s_pKM.m_regMaster.m_errormsg );
									    		if(Global.s_pKM.m_version != Version.VER_SHARE){
													// The course data is loaded only once, guarded by
													// m_isload. A fulltk.flag file in the course's data
													// directory marks a full question bank. Success in
													// opening builtin.flag from the assets marks a
													// built-in bank, and the reader is closed at once
													// because only the file's existence matters.
													if(!Global.s_pKM.m_isload){
														String coursename = Global.GetCourseName(Global.s_pKM.course).toLowerCase();
														Global.LoadKMFromXML(Global.s_pKM);
														Global.loadTMStatus(Global.s_pKM);

														String fulltkflagfilename=Global.s_dataroot+"/"+coursename+"/"+"fulltk.flag";
														File flagfile = new File(fulltkflagfilename);
														if(flagfile.exists())
														{
															Global.s_pKM.m_isFullTk=true;
														}

														try {
															 AssetManager mngr = word2007app.myapp.getResources().getAssets();
															 InputStream in = mngr.open(Global.GetCourseName(Global.s_pKM.course).toLowerCase()+"/builtin.flag");
												             InputStreamReader reader=new InputStreamReader(in,"GB2312");
												             BufferedReader bf = new BufferedReader(reader);
												             bf.close();
												             
												             Global.s_pKM.m_isBuiltIn=true;
												        } catch (Exception ex) {
												        	Global.s_pKM.m_isBuiltIn=false;
												        }
													}

									    			// The WM_REGSUCC handler takes m_errormsg as the
									    			// licence number and stores it in zcxx.
									    			msg = mHandler.obtainMessage(WM_REGSUCC,null);
									    		}
									    		else{
									    			msg = mHandler.obtainMessage(WM_REGFAIL,null);
									    		}
									 		}else{
												msg = mHandler.obtainMessage(WM_REGFAIL,null);
									    	}
									    	
									    	mHandler.sendMessage(msg);
									     	
										} catch (IOException e) {
									    	e.printStackTrace();
									    }
									 }
								 }.start();
						  }
					 }else{
						 Global.genReg("注册码位数不对，请输入15位注册码！");
						 webView.loadUrl("file://"+Global.s_root+"/.reg.htm");
						 
					 }

				  }
			});	
		}
		
		/**
		 * _tmindex is the 1-based question number chosen on the page. When the stored m_tmIndex is
		 * above 10, a dialog lets the user resume there or take the chosen question. Otherwise the
		 * chosen one is shown directly. For type 0, PlayTMActivity opens only when a full or
		 * built-in bank is present, and genTmText writes a text-only page otherwise.
		 */
		public void PlayTM(String _tmindex)
		{	
			final String tmindex=_tmindex;
			mHandler.post(new Runnable(){
				  public void run(){
					  int tmid = Integer.parseInt(tmindex);
					  
					  if(Global.s_pKM.m_tmIndex>10)
					  {
						  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						  builder.setTitle("提示");
						  builder.setMessage("本次选择的是第"+tmindex+"题，系统记录您上次练习到第"+Global.s_pKM.m_tmIndex+"题，您可以接着上次顺序练习。");
						  // "Resume" keeps m_tmIndex unchanged and shows that stored question
						  // instead of the chosen one.
						  builder.setPositiveButton("继续上次", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
								  TM tm = Global.s_pKM.m_TMs.get(Global.s_pKM.m_tmIndex-1);

								  if(tm.m_type == 0){

									  if(Global.s_pKM.m_isFullTk||Global.s_pKM.m_isBuiltIn)
									  {
										  	Intent intent = new Intent(MainActivity.this,PlayTMActivity.class);
											intent.putExtra("tmid", tm.m_id+"");
											startActivityForResult(intent, 2);	
									  }
									  else
									  {
										  Global.genTmText(tm.m_id+"");
										  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
									  }
								  }
								  else if(tm.m_type == 1){
									  char c;
									  if(tm.m_key.length()>0) c = tm.m_key.charAt(0);
									  Global.genTmSingle(Global.s_pKM.m_tmIndex);
									  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
								  }
								  else if (tm.m_type == 2){
									  if(tm.m_key.indexOf("A")>=0){}
									  if(tm.m_key.indexOf("B")>=0){}
									  if(tm.m_key.indexOf("C")>=0){}
									  if(tm.m_key.indexOf("D")>=0){}
									  if(tm.m_key.indexOf("E")>=0){}
									  if(tm.m_key.indexOf("F")>=0){}
									  Global.genTmMulti(Global.s_pKM.m_tmIndex);
									  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
								  }
								  else if (tm.m_type == 4){
									  Global.genTmReal(Global.s_pKM.m_tmIndex);
									  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
								  }
							  }
						  });
						  // "This question" replaces the stored position with the chosen number
						  // before showing it.
						  builder.setNegativeButton("练习本题", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) { 
								  Global.s_pKM.m_tmIndex = Integer.parseInt(tmindex);
								  TM tm = Global.s_pKM.m_TMs.get(Global.s_pKM.m_tmIndex-1);

								  if(tm.m_type == 0){

									  if(Global.s_pKM.m_isFullTk||Global.s_pKM.m_isBuiltIn)
									  {
										  	Intent intent = new Intent(MainActivity.this,PlayTMActivity.class);
											intent.putExtra("tmid", tm.m_id+"");
											startActivityForResult(intent, 2);	
									  }
									  else
									  {
										  Global.genTmText(tm.m_id+"");
										  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
									  }
								  }
								  else if(tm.m_type == 1){
									  char c;
									  if(tm.m_key.length()>0) c = tm.m_key.charAt(0);
									  Global.genTmSingle(Global.s_pKM.m_tmIndex);
									  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
								  }
								  else if (tm.m_type == 2){
									  if(tm.m_key.indexOf("A")>=0){}
									  if(tm.m_key.indexOf("B")>=0){}
									  if(tm.m_key.indexOf("C")>=0){}
									  if(tm.m_key.indexOf("D")>=0){}
									  if(tm.m_key.indexOf("E")>=0){}
									  if(tm.m_key.indexOf("F")>=0){}
									  Global.genTmMulti(Global.s_pKM.m_tmIndex);
									  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
								  }
								  else if (tm.m_type == 4){
									  Global.genTmReal(Global.s_pKM.m_tmIndex);
									  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
								  }
							  }
						  });
					  
						  builder.show();
					  }
					  else
					  {
						  // At 10 or below no prompt is shown, and the chosen number becomes
						  // current at once.
						  Global.s_pKM.m_tmIndex = Integer.parseInt(tmindex);
						  TM tm = Global.s_pKM.m_TMs.get(Global.s_pKM.m_tmIndex-1);

						  if(tm.m_type == 0){

							  if(Global.s_pKM.m_isFullTk||Global.s_pKM.m_isBuiltIn)
							  {
								  	Intent intent = new Intent(MainActivity.this,PlayTMActivity.class);
									intent.putExtra("tmid", tm.m_id+"");
									startActivityForResult(intent, 2);	
							  }
							  else
							  {
								  Global.genTmText(tm.m_id+"");
								  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
							  }
						  }
						  else if(tm.m_type == 1){
							  char c;
							  if(tm.m_key.length()>0) c = tm.m_key.charAt(0);
							  Global.genTmSingle(Integer.parseInt(tmindex));
							  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
						  }
						  else if (tm.m_type == 2){
							  if(tm.m_key.indexOf("A")>=0){}
							  if(tm.m_key.indexOf("B")>=0){}
							  if(tm.m_key.indexOf("C")>=0){}
							  if(tm.m_key.indexOf("D")>=0){}
							  if(tm.m_key.indexOf("E")>=0){}
							  if(tm.m_key.indexOf("F")>=0){}
							  Global.genTmMulti(Integer.parseInt(tmindex));
							  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
						  }
						  else if (tm.m_type == 4){
							  Global.genTmReal(Integer.parseInt(tmindex));
							  webView.loadUrl("file://"+Global.s_root+"/.tm.htm");
						  }
					  }
				  }
		    });	
		}
		
		/**
		 * In the VER_SHARE version, only file names containing ".1." play. For example, "x.1.mp4"
		 * opens PlayVideoActivity and "x.2.mp4" shows the registration page. After registration
		 * every file plays. Request code 1 is used.
		 */
		public void PlayVideo(String _filename)
		{	
			final String filename=_filename;
			
			mHandler.post(new Runnable(){
				  public void run(){
						if (Global.s_pKM.m_version != Version.VER_SHARE ||filename.indexOf(".1.")>=0){
		                    Intent intent = new Intent(MainActivity.this,PlayVideoActivity.class);
							intent.putExtra("file", filename);
							startActivityForResult(intent, 1);	
						}else{
							Global.genReg("");
							
							webView.loadUrl("file://"+Global.s_root+"/.reg.htm");
						}
				  }
			});	
		}
		
		/**
		 * Opens the registration page with no error text.
		 */
		public void ShowReg(){

			mHandler.post(new Runnable(){
				  public void run(){
					Global.genReg("");
						
					webView.loadUrl("file://"+Global.s_root+"/.reg.htm");
				  }
			});	
		}
		
		/**
		 * With no course chosen (KM_NONE) the course list is shown instead of the course outline.
		 */
		public void ShowKSDG(){
			mHandler.post(new Runnable(){
				  public void run(){
					  if(Global.s_course == Course.KM_NONE){
						Global.genKmlist();	
						webView.loadUrl("file://"+Global.s_root+"/.kmlist.htm");
					  }else{
					    Global.genKsdg(Global.s_pKM);
						
					    webView.loadUrl("file://"+Global.s_root+"/.ksdg.htm");
					  }
				  }
			    });	
		}
		
		/**
		 * Loads a static page from the resource folder; nothing is generated first.
		 */
		public void ShowKSJQ(){
			mHandler.post(new Runnable(){
				  public void run(){
					
						  webView.loadUrl("file://"+Global.s_root+"/resource/ksjq.htm");
				  }
			    });	
		}
		/**
		 * updatedata must run before MoveTo because it grades the question at the current
		 * m_tmIndex, which MoveTo then changes. At question 1 the answer is still graded, but the
		 * index stays put.
		 */
		public void PrevTM(String _mKey){
			
			final String mKey=_mKey;
			
			mHandler.post(new Runnable(){
				  public void run(){

						updatedata(mKey);
						
						if (Global.s_pKM.m_tmIndex>1) MoveTo(Global.s_pKM.m_tmIndex-1);
				  }
			    });	
		}
		
		/**
		 * Moves forward only while m_tmIndex is below the list size. On the last question the
		 * answer is graded and the page is left as it is.
		 */
		public void NextTM(String _mKey){
			final String mKey=_mKey;
			
			mHandler.post(new Runnable(){
				  public void run(){
					updatedata(mKey);
					
					if(Global.s_pKM.m_tmIndex < Global.s_pKM.m_TMs.size()) MoveTo(Global.s_pKM.m_tmIndex+1);
			    }
			});	
		}
		
		/**
		 * Three generators cover three groups of courses, and each writes the same .kszn.htm.
		 * Courses not named in a case fall to genKszn.
		 */
		public void ShowKSZN(){
			mHandler.post(new Runnable(){
				  public void run(){

					  switch(Global.s_course){
					  case KM_HBCJ:
					  case KM_HBZJ:
					  case KM_HBGJ:
						  Global.genKszn_hb();
						  
						  webView.loadUrl("file://"+Global.s_root+"/.kszn.htm");
						  break;
					  case KM_JSZCJSJ:
					  case KM_JSAUTOCAD:
					  case KM_JSINTERNET:
					  case KM_JSOFFICE:
						  Global.genKszn_js();
						  
						  webView.loadUrl("file://"+Global.s_root+"/.kszn.htm");
						  break;
					  default:
						  Global.genKszn();
						  
						  webView.loadUrl("file://"+Global.s_root+"/.kszn.htm");
						  break;
					  }

				 }
			});	
		}
		
		/**
		 * As in ShowKSDG, with no course chosen the course list is shown in place of the video
		 * page.
		 */
		public void ShowVideo(){
			mHandler.post(new Runnable(){
				  public void run(){
					if(Global.s_course == Course.KM_NONE){	
						Global.genKmlist();
						webView.loadUrl("file://"+Global.s_root+"/.kmlist.htm");
					}else{
						Global.genVideo();	
						webView.loadUrl("file://"+Global.s_root+"/.video.htm");
					}
				  }
			});				
		}
			
		public void ShowMain(){

			mHandler.post(new Runnable(){
				  public void run(){
						webView.loadUrl("file://"+Global.s_root+"/.index.htm");	
				  }
			 });				
		}
		
		/**
		 * strMsg is not read. Every branch of the URL test loads .index.htm, so the result is the
		 * same whichever page is open.
		 */
		public void OnReturn(String strMsg){
			mHandler.post(new Runnable(){
				  public void run(){

					  String s_url=webView.getUrl();
					  if(s_url.indexOf(".video.")>=0	){
						  webView.loadUrl("file://"+Global.s_root+"/.index.htm");
					  }
					  else if (s_url.indexOf(".exer.")>=0){
						  webView.loadUrl("file://"+Global.s_root+"/.index.htm");
					  }
					  else if (s_url.indexOf(".ksdg.")>=0){
						  webView.loadUrl("file://"+Global.s_root+"/.index.htm");
					  }
					  else if (s_url.indexOf(".kszn.")>=0){
						  webView.loadUrl("file://"+Global.s_root+"/.index.htm");
					  }
					  else{
						  webView.loadUrl("file://"+Global.s_root+"/.index.htm");
					  }
				  }
			});	
		}
		/**
		 * Regenerates the course list before showing it, so the page reflects the current course
		 * data.
		 */
		public void ShowKM(){
			
			mHandler.post(new Runnable(){
				  public void run(){
					Global.genKmlist();
					
					webView.loadUrl("file://"+Global.s_root+"/.kmlist.htm");
					
				  }
			});	
		}
		
		/**
		 * Grades the current question from the page's answer and is not posted, so it runs on the
		 * caller's thread. Both callers run it from a posted Runnable. A correct answer sets
		 * m_isDone to 2 and m_isMastered true, and a wrong one sets -1 and false. Types other than
		 * 1 and 2 are left untouched.
		 */
		public void updatedata(String m_key)
		{
			int i;
			boolean bFinished = true;

			TM tm=Global.s_pKM.m_TMs.get(Global.s_pKM.m_tmIndex-1);

			// Single choice: m_key is a 0-based option number and m_ans a 1-based one. For
			// example, "2" is stored as 'C' ('A' + 2) and is correct when m_ans is "3". "-1"
			// clears the stored key and is graded as 0 against m_ans.
			if(tm.m_type==1){
				char c = 'A';
				i = Integer.parseInt(m_key);
				char c1;
				if (i==-1) tm.m_key = "";
				else{
					c1 = (char)(c+i);
					tm.m_key = String.format("%c", c1);	
				}

				// answers are stored as 1-based option numbers
				if(Integer.parseInt(m_key)+1 == Integer.parseInt(tm.m_ans) ) {

					tm.m_isDone = 2;
					tm.m_isMastered = true;
				}
				else{

					tm.m_isDone = -1;
					tm.m_isMastered = false;
				}
			}
			else if(tm.m_type==2){
				int ii;
				String s;
				tm.m_key = m_key;

				bFinished = true;
				// A length mismatch fails the answer even if every chosen letter is in m_ans. For
				// example, key "A" against m_ans "13" is wrong.
				if (m_key.length()!=tm.m_ans.length()) bFinished = false;
				for(i=0;i<m_key.length();i++)
				{
					// Letter to 1-based digit: 'C' - 'A' + 1 = 3. So key "AC" passes against m_ans
					// "13", and key "AB" fails because "2" is absent.
					ii = m_key.charAt(i)-'A'+1;
					s = String.format("%d", ii);
					if (tm.m_ans.indexOf(s)<0) bFinished = false;
				}

				if (bFinished){

					tm.m_isDone = 2;

					tm.m_isMastered = true;
				}
				else{

					tm.m_isDone = -1;
					tm.m_isMastered = false;
				}
			}
		}
		
		/**
		 * Only "1" turns on automatic answer display; any other value turns it off.
		 */
		public void SetDefaultShowKey(String strMsg){	
			final String showall=strMsg;
			mHandler.post(new Runnable(){
				  public void run(){

					  if(showall.compareToIgnoreCase("1")==0)  Global.s_b_autoshowkey=true;
					  else Global.s_b_autoshowkey=false;
				  }
		    });	
		}

		/**
		 * Loads the current course once if it is not yet loaded. Without a full or built-in
		 * question bank, it shows a dialog asking the user to download resources instead of the
		 * exercise list.
		 */
		public void ShowExer(){
			
			mHandler.post(new Runnable(){
				  public void run(){
					  String coursename = Global.GetCourseName(Global.s_pKM.course).toLowerCase();
					  if(!Global.s_pKM.m_isload){
						  Global.LoadKMFromXML(Global.s_pKM);
						  Global.loadTMStatus(Global.s_pKM);
					  }
					  
					  if(Global.s_pKM.m_isFullTk||Global.s_pKM.m_isBuiltIn)
					  {
						  Global.genExer();	
						  
						  webView.loadUrl("file://"+Global.s_root+"/.exer.htm");
					  }
					  else {
						  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						  builder.setTitle("提示");
						  builder.setMessage("因科目较多，默认安装时没有题库资源！请点击“下载资源”完成题库安装后才能练习！");
						  builder.setPositiveButton("确定", null);
						  builder.show();    	
					  }
				}
		    });	
		}
		
		/**
		 * Offline registration needs a 15-character serial and a 10-character code, zcm. The
		 * serial is split as in AutoReg (first 10 and last 5 characters) and passed to Register.
		 * Arguments of any other length do nothing at all, not even a page change.
		 */
		public void RegOffline(String _serial, String _zcm)
		{
			final String serial=_serial;
			final String zcm=_zcm;

			mHandler.post(new Runnable(){
				  public void run(){
					  if(serial != null && serial.length()==15 && zcm != null && zcm.length()==10){
						  Global.s_pKM.m_regMaster.serial = serial;
						  Global.s_pKM.m_version = Global.s_pKM.m_regMaster.Register(serial.substring(0, 10), serial.substring(10), Global.s_pKM.m_regMaster.m_machine.substring(0,5)+Global.s_pKM.m_regMaster.m_machine.substring(Global.s_pKM.m_regMaster.m_machine.length()-5), zcm);

						  if(Global.s_pKM.m_version != Version.VER_SHARE){
							  // zcxx is a comma-separated list of "number verify code" entries. An
							  // entry is appended and the list rewritten to file only when zcm is
							  // not already in it. For example, "" becomes "ABCDEFGHIJ 12345
							  // Z123456789", and a later entry is added after a comma.
							  if(Global.s_pKM.m_regMaster.zcxx.indexOf(zcm)<0){
								  if(Global.s_pKM.m_regMaster.zcxx.length()>0) Global.s_pKM.m_regMaster.zcxx += ",";
								  Global.s_pKM.m_regMaster.zcxx += serial.substring(0, 10)+" "+serial.substring(10)+" "+zcm;
								  Global.s_pKM.m_regMaster.WriteRegToFile(Global.s_pKM.m_regMaster.zcxx);
							  }

							  Global.s_pKM.m_regMaster.isReged();

							  // Same lazy course load and full/built-in bank checks as in the
							  // online success path.
							  if(!Global.s_pKM.m_isload){
								  String coursename = Global.GetCourseName(Global.s_pKM.course).toLowerCase();
								  Global.LoadKMFromXML(Global.s_pKM);
								  Global.loadTMStatus(Global.s_pKM);

								  String fulltkflagfilename=Global.s_dataroot+"/"+coursename+"/"+"fulltk.flag";
								  File flagfile = new File(fulltkflagfilename);
								  if(flagfile.exists())
								  {
									  Global.s_pKM.m_isFullTk=true;
								  }

								  try {
									   AssetManager mngr = word2007app.myapp.getResources().getAssets();
									   InputStream in = mngr.open(Global.GetCourseName(Global.s_pKM.course).toLowerCase()+"/builtin.flag");
									   InputStreamReader reader=new InputStreamReader(in,"GB2312");
									   BufferedReader bf = new BufferedReader(reader);
									   bf.close();

									   Global.s_pKM.m_isBuiltIn=true;
								  } catch (Exception ex) {
									  Global.s_pKM.m_isBuiltIn=false;
								  }
							  }
						  }

						  // The index page is regenerated whether or not registration succeeded.
						  Global.genIndex();

						  webView.loadUrl("file://"+Global.s_root+"/.index.htm");
					  }
				  }
			});
		}
		
		/**
		 * Asks for confirmation before freeing the question bank. On confirm, it deletes the files
		 * directly inside m_root/data (File.delete does not remove non-empty folders), removes
		 * m_root/fulltk.flag and clears m_isFullTk. Declining does nothing.
		 */
		public void RemoveTk(){

			mHandler.post(new Runnable(){
				  public void run(){
					  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					  builder.setTitle("重要提示");
					  builder.setMessage("卸载资源将为您腾出大约"+Global.s_pKM.apksize+"MB存储空间，但操作将删除模块《"+Global.s_pKM.m_name+"》所有题库素材，除非您重新下载，否则题库将不可用。请确认您已经掌握本模块内容，不再需要练习题库！");
					  builder.setPositiveButton("继续卸载", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
							  File datadir = new File(Global.s_pKM.m_root+"/data");
							  
							  if(datadir!=null && datadir.exists() && datadir.isDirectory())
							  {
								    File[] files=datadir.listFiles();
								    for(File f:files)
								        f.delete();
							  }
							  
							  File flagFile =  new File(Global.s_pKM.m_root+"/fulltk.flag");
							  if(flagFile.exists() && flagFile.isFile()){
								  flagFile.delete();
							  }
							  
							  Global.s_pKM.m_isFullTk=false;
							  
							  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							  builder.setTitle("提示");
							  builder.setMessage("数据清理完成！为您腾空大约"+Global.s_pKM.apksize+"MB空间!");
							  builder.setPositiveButton("确定", null);
							  builder.show();  
							  
							  Global.genIndex();						
							  webView.loadUrl("file://"+Global.s_root+"/.index.htm");		
						  }
					  });
					  builder.setNegativeButton("暂不卸载，我再练练", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) { 
					
						  }
					  });   
		    		  
					  builder.show();
				 }
			});					  

		}
		
		/**
		 * Stores the page's value as the serial so that genRegOffline can include it in the
		 * offline registration page.
		 */
		public void ShowRegManual(String strMsg)
		{	
			final String regcode=strMsg;

			mHandler.post(new Runnable(){
				  public void run(){
						Global.s_pKM.m_regMaster.serial = regcode;
							  
						Global.genRegOffline();
						
						webView.loadUrl("file://"+Global.s_root+"/.regoffline.htm");
				  }
			});	
		}
		
		/**
		 * Saves the current course's question status before switching. km is parsed as an integer
		 * and matched against m_bianma, and the first match becomes s_course and s_pKM. An
		 * unregistered course shows the registration page. A registered one is loaded once and the
		 * index is shown. With no match, only the save happens.
		 */
		public void ShowCourse(String _km){
			final String km=_km;

			mHandler.post(new Runnable(){
				  public void run(){			  
						Global.saveTMStatus(Global.s_pKM);
					
						int ikm = Integer.parseInt(km);
						
						for(int i=0;i < Global.s_KMs.size();i++)
						{
							KM tmpKM = Global.s_KMs.get(i);
							
							if(tmpKM.m_bianma != ikm) continue;
							
							Global.s_course = tmpKM.course;
							Global.s_pKM = tmpKM;
							
							if (!tmpKM.m_regMaster.isReged())
							{
								Global.genReg("");
								
								webView.loadUrl("file://"+Global.s_root+"/.reg.htm");
							}
							else 
							{	
							    if (!Global.s_pKM.m_isload)
								{
							    	String coursename = Global.GetCourseName(Global.s_pKM.course).toLowerCase();
									Global.LoadKMFromXML(Global.s_pKM);
							    	Global.loadTMStatus(Global.s_pKM);
							    
							    	String fulltkflagfilename=Global.s_dataroot+"/"+coursename+"/"+"fulltk.flag";
							    	File flagfile = new File(fulltkflagfilename);
							    	if(flagfile.exists())
							    	{
							    		Global.s_pKM.m_isFullTk=true;
							    	}
								}

								// The built-in check runs on every switch to a registered course,
								// even one already loaded. This keeps m_isBuiltIn current for the
								// course just selected.
								try {
									 AssetManager mngr = word2007app.myapp.getResources().getAssets();
									 InputStream in = mngr.open(Global.GetCourseName(Global.s_pKM.course).toLowerCase()+"/builtin.flag");
						             InputStreamReader reader=new InputStreamReader(in,"GB2312");
						             BufferedReader bf = new BufferedReader(reader);
						             bf.close();
						             
						             tmpKM.m_isBuiltIn=true;
						        } catch (Exception ex) {
						        	tmpKM.m_isBuiltIn=false;
						        }
								
								Global.genIndex();
								
								webView.loadUrl("file://"+Global.s_root+"/.index.htm");
							}
							
							break;
						}
		
				  }
			});	
		}
		
		 /**
		  * Checks run in order: external storage, then free space, then Wifi. Free space must be
		  * at least twice apksize. For example, apksize 50 needs 100, and the dialog text gives
		  * both values in MB. Without Wifi the buttons only set shouldDown. With Wifi, confirming
		  * starts DownloadTask with a progress dialog.
		  */
		 public void Download()
		 {
			mHandler.post(new Runnable(){
				  public void run(){
				
					  if(!word2007app.myapp.isExistSDCard()){
						  
						  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						  builder.setTitle("提示");
						  builder.setMessage("您没有外部存储，无法安装完整题库！");
						  builder.setPositiveButton("确定", null);
						  builder.show();    	  
					  }
					  else{
						  long freespace = word2007app.myapp.getSDFreeSize();
						  
						  if(freespace < (long)(Global.s_pKM.apksize)*2){
							  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							  builder.setTitle("提示");
							  builder.setMessage("您剩余存储空间为"+freespace+"MB,仅安装了文字版操作说明，安装图文版题库需要"+Global.s_pKM.apksize+"MB");
							  builder.setPositiveButton("确定", null);
							  builder.show();    	  
						  }
						  else{
							  if(!word2007app.myapp.isWifiConnected()){
								  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								  builder.setTitle("提示");
								  builder.setMessage("下面将下载题库资源文件，需要耗费"+Global.s_pKM.apksize+"MB流量；您没有连接Wifi，强烈建议您在有Wifi的环境中下载！");
								  builder.setPositiveButton("马上下载", new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog, int which)
									  {
										  word2007app.myapp.shouldDown=true;  
									  }
								  });
								  builder.setNegativeButton("暂不下载，等我连上Wifi再来", new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog, int which) { 
										  word2007app.myapp.shouldDown=false;  
									  }
								  });

								  builder.show();   
							  }
							  else
							  {
								  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								  builder.setTitle("题库下载");
								  builder.setMessage("即将下载题库资源，学习完毕后您可以清理数据以腾出空间！");
								  builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog, int which) {
									    ProgressDialog progressdialog = new ProgressDialog(MainActivity.this);
										  
										progressdialog.setTitle("题库下载中。。。");
										progressdialog.setMessage("请耐心等待");
										progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressdialog.setCanceledOnTouchOutside(false);
										progressdialog.setProgressNumberFormat("%1d KB/%2d KB");
										   
										// The cancel button's listener is empty. Pressing it
										// closes the progress dialog, and nothing here stops the
										// DownloadTask.
										progressdialog.setButton2("取消", new DialogInterface.OnClickListener() {
									    	  public void onClick(DialogInterface dialog, int which) {
									        }
									    });
										
								        progressdialog.show();	  
								    	  
								        // The task gets the progress dialog and this activity
								        // before execute. Its URL is built from the lower-case
								        // course name.
								        DownloadTask downtask = new DownloadTask();
								        
								        downtask.setProgress(progressdialog);
								        downtask.setWindow(MainActivity.this);
								        
									    downtask.execute("http://www.regserver.example/download/"+Global.GetCourseName(Global.s_course).toLowerCase()+".zip");
								      }
								  });
								  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog, int which) { 
									  }
								  });
								  builder.show();    	
							  }
						  }

					  }
				  }
			 });	
		  }
	}
	

		/**
		 * Shared by the exit dialog in onKeyDown. Only BUTTON_POSITIVE ends the activity. Any
		 * other button just closes the dialog.
		 */
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface dialog, int which) {
				switch(which)
				{
				  case AlertDialog.BUTTON_NEUTRAL :	
					   break;
				  case AlertDialog.BUTTON_POSITIVE :
					  finish();
					   break;
				}
			}
		};
		  
	   /**
	    * Switches on resultCode, not requestCode, so the child activities choose the page by the
	    * result they set: 1 reloads the video page and 2 the exercise page. Any other result, for
	    * example RESULT_CANCELED (0), leaves the WebView as it is. For codes 1 and 2, data must be
	    * non-null because its extras are read.
	    */
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	   {
		   super.onActivityResult(requestCode, resultCode, data);  
	       switch (resultCode) 
	       {  
	       case 1:
	    	   Bundle bd = data.getExtras();
	            String fname = bd.getString("video");
	            webView.loadUrl("file://"+Global.s_root+"/.video.htm");
	            break;
	       case 2:
	    	   	   bd = data.getExtras();
	    	   	   String rs_key = bd.getString("rs");
	    	   	   webView.loadUrl("file://"+Global.s_root+"/.exer.htm");
	    	   break;
	        } 
		   
		   return ;
	   }
	
		/**
		 * requestWindowFeature has to run before setContentView, or Android throws. The Handler is
		 * built before addJavascriptInterface, so no bridge call can find mHandler null. showIndex
		 * comes last, once the WebView is configured.
		 */
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);  
			  
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
					     WindowManager.LayoutParams.FLAG_FULLSCREEN);   
	        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setContentView(R.layout.activity_main);
	        
			WindowManager wm = getWindowManager();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			Global.density=metrics.density;
			// Screen size is stored in dp. For example, 1080 px at density 3.0 gives 360.
			Global.s_screenWidth = (int) (metrics.widthPixels/Global.density);
			Global.s_screenHeight = (int) (metrics.heightPixels/Global.density);
			
			assetManager = getAssets();
			webView = (WebView) findViewById(R.id.webView1);

			mHandler = new Handler() {  
			    @Override  
			    public void handleMessage(Message msg) {  
			    	
			        switch (msg.what) {  
			        // On success, the server's remainder becomes m_licnum. For a non-share
			        // version, it is appended to zcxx and written out only if not already present,
			        // with the same entry format as RegOffline.
			        case WM_REGSUCC: {  
			        	Global.s_pKM.m_regMaster.m_licnum = Global.s_pKM.m_regMaster.m_errormsg;

			        	if (Global.s_pKM.m_version != Version.VER_SHARE && Global.s_pKM.m_regMaster.zcxx.indexOf(Global.s_pKM.m_regMaster.m_licnum)<0){
			        		if(Global.s_pKM.m_regMaster.zcxx.length()>0) Global.s_pKM.m_regMaster.zcxx += ",";
	        			    Global.s_pKM.m_regMaster.zcxx += Global.s_pKM.m_regMaster.m_number+" " + Global.s_pKM.m_regMaster.m_verify + " "+ Global.s_pKM.m_regMaster.m_licnum;
	        				Global.s_pKM.m_regMaster.WriteRegToFile(Global.s_pKM.m_regMaster.zcxx);	
			        	}

						Global.s_pKM.m_regMaster.isReged();
			    		
						Global.genIndex();
			    		
						webView.loadUrl("file://"+Global.s_root+"/.index.htm");	

			            break;  
			        }  
			        // m_isReging is cleared first so that AutoReg can be tried again. The first
			        // character of m_errormsg selects the outcome, so it must be non-empty here.
			        // The listed codes, including the local B, C and D, lead to the offline
			        // registration page. Codes 3, 4, 5, 6 and 9 reload the registration page with
			        // a specific message. Any other code changes no page.
			        case WM_REGFAIL: {  

			        	 Global.s_pKM.m_regMaster.m_isReging = false;
				    	
					     String msgstr = Global.s_pKM.m_regMaster.m_errormsg;
					     boolean showoffline=false;
					     
					     switch(Global.s_pKM.m_regMaster.m_errormsg.charAt(0)){
					     case 'A':
					     case '1':
					     case '2':
					     case '7':
					     case 'B':
					     case 'C':
					     case 'D':
					     case 'E':
					    	 showoffline=true;
					    	 break;
					     case '3':
					    	 Global.genReg("注册码不存在，请验证核实后重新输入！");
					    	 webView.loadUrl("file://"+Global.s_root+"/.reg.htm");
					    	 
					    	 break;
					     case '4':
					    	 Global.genReg("注册码验证不成功，请验证核实后重新输入！");
					    	 webView.loadUrl("file://"+Global.s_root+"/.reg.htm");

					    	 break;
					     case '5':
					    	 Global.genReg("注册码已被其他电脑注册，不能再注册！");
					    	 webView.loadUrl("file://"+Global.s_root+"/.reg.htm");

					    	 break;
					     case '6':
					    	 // For code 6, everything after the first character is shown as the
					    	 // course that already holds the serial.
					    	 Global.genReg("注册码已被科目"+msgstr.substring(1)+"注册，不能再注册！");
					    	 webView.loadUrl("file://"+Global.s_root+"/.reg.htm");

					    	 break;
						 case '9':
							 Global.genReg("该注册码无法注册手机版题库");
					    	 webView.loadUrl("file://"+Global.s_root+"/.reg.htm");

					    	 break;
					     }
					     
					     if(showoffline==true){
					    	 Global.genRegOffline();
					    	 webView.loadUrl("file://"+Global.s_root+"/.regoffline.htm");
					     }
			           break;   
			        }   
			        }  
			    }

			}; 

			webSettings = webView.getSettings();
    	    // JavaScript must be on for the pages to reach the "quanodor" interface.
    	    webSettings.setJavaScriptEnabled(true); 
    	    webSettings.setLightTouchEnabled(true);
    	    
			webView.setHapticFeedbackEnabled(false);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			
			webSettings.setLoadWithOverviewMode(true);    
			
			webView.setWebChromeClient(new MyWebChromeClient());	

			
    		webView.addJavascriptInterface(new QuanodorJSIF(), "quanodor"); 
    		
    	    int dpi=getResources().getDisplayMetrics().densityDpi;
    	    
    		ZoomDensity zoomlevel=ZoomDensity.MEDIUM;
    		
    		// Maps screen density to default zoom: hdpi to FAR, mdpi to MEDIUM, ldpi to CLOSE.
    		// Other densities keep the initial MEDIUM.
    		switch (metrics.densityDpi)  {  
            case DisplayMetrics.DENSITY_HIGH:  
                zoomlevel = ZoomDensity.FAR;  
                break;  
            case DisplayMetrics.DENSITY_MEDIUM:  
            	zoomlevel = ZoomDensity.MEDIUM;  
                break;
            case DisplayMetrics.DENSITY_LOW:  
                zoomlevel = ZoomDensity.CLOSE;  
                break;  
    		}
    		

    	    webView.getSettings().setDefaultZoom(zoomlevel);
    		webView.getSettings().setAllowFileAccess(true);

    	    showIndex();
	    }
		
		/**
		 * Page alerts are written to the log and confirmed right away, so no alert dialog appears
		 * and the page script continues.
		 */
		final class MyWebChromeClient extends WebChromeClient 
	    {   
	        @Override  
	        public boolean onJsAlert(WebView view, String url, String message,   
	                JsResult result) {  
	            Log.d(LOG_TAG, message);  
	            result.confirm();  
	            return true;  
	        }  
	    } 

		/**
		 * Returns true without inflating anything, so the options menu is empty.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return true;
		}
		
		/**
		 * Back goes to a parent page chosen from the current URL. Video, exercise, outline, guide
		 * and course-list pages go to the index. The registration page regenerates the index
		 * first. Offline and progress pages return to the registration page, and a question page
		 * returns to the exercise list. On any other page an exit dialog is shown. Every key
		 * returns false.
		 */
		@Override  
		public boolean onKeyDown(int keyCode, KeyEvent event) {  

			if( keyCode == KeyEvent.KEYCODE_BACK ){
				String s_url=webView.getUrl();
					  
				if(s_url.indexOf(".video.")>=0	){
					webView.loadUrl("file://"+Global.s_root+"/.index.htm");
				}
				else if (s_url.indexOf(".exer.")>=0){
					webView.loadUrl("file://"+Global.s_root+"/.index.htm");
				}
				else if (s_url.indexOf(".ksdg.")>=0){
					webView.loadUrl("file://"+Global.s_root+"/.index.htm");
				}
				else if (s_url.indexOf(".kszn.")>=0){
					webView.loadUrl("file://"+Global.s_root+"/.index.htm");
				}
				else if (s_url.indexOf(".kmlist.")>=0){
					webView.loadUrl("file://"+Global.s_root+"/.index.htm");
				}
				else if (s_url.indexOf(".reg.")>=0	){
					Global.genIndex();
					
					webView.loadUrl("file://"+Global.s_root+"/.index.htm");
				}
				else if (s_url.indexOf(".regoffline.")>=0	){
					Global.genReg("");
					
					webView.loadUrl("file://"+Global.s_root+"/.reg.htm");
				}
				else if (s_url.indexOf(".regprogress.")>=0)
				{
					Global.genReg("");
					
					webView.loadUrl("file://"+Global.s_root+"/.reg.htm");
				}
				else if (s_url.indexOf(".tm.")>=0){
					webView.loadUrl("file://"+Global.s_root+"/.exer.htm");
				}
				else{
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setTitle("提示");
					dialog.setMessage("吾爱破解王小明作品！");
					dialog.setButton("确定", listener);
					dialog.setButton2("继续练习",listener);
					
					dialog.show();  
				}
			}

			return false;   
		}
		
		/**
		 * Regenerates the index page before loading it, so it reflects the current course and
		 * registration state. onCreate calls this as its last step.
		 */
		public void showIndex(){

			Global.genIndex();
			
			webView.loadUrl("file://"+Global.s_root+"/.index.htm");	
	     }
}
