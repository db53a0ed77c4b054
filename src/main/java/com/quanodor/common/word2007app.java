/*
 * Sets up the app at start-up and offers storage and network helpers. onCreate stores the instance
 * in myapp and sets two flags from the external storage state. From those flags it picks the data,
 * private and cache roots in Global. It then passes hardware info to RegMaster and calls
 * Global.initKMs. When resources are needed, it copies resource.zip out of the assets with
 * copyBigDataToSD and unpacks it with unzip. The other methods report card size, free space, mount
 * state and Wi-Fi connection.
 */
package com.quanodor.common;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class word2007app extends Application{

	/**
	 * Set to this instance in onCreate and null until then.
	 */
	public static word2007app myapp = null;
	
	public boolean mExternalStorageAvailable = false;
    public boolean mExternalStorageWriteable = false;
	
	public boolean shouldDown = false;

	/**
	 * 解压
	 * @param sSrcFile
	 * @param sDestDir
	 * @param overWrite
	 * @throws Exception
	 */
	public static void unzip(String sSrcFile, String sDestDir, boolean overWrite) throws Exception {
		File oSrcFile = new File(sSrcFile);//压缩文件        
		File oDestDir = new File(sDestDir);//解压的目录
		if (!oDestDir.exists() || !oDestDir.isDirectory()){
			oDestDir.mkdirs();
		}
		int buffer=1024;
		int length;
		byte[] b = new byte[buffer];

		ZipFile zipFile = new ZipFile(oSrcFile);
		ZipEntry zipEntry;
			
		// Each entry is written to the destination path plus its own name, after its parent
		// folders are made.
		for(Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();){
			zipEntry = e.nextElement();
				
			String currentFile = sDestDir + java.io.File.separator + zipEntry.getName();

			int lastSeparator = currentFile.lastIndexOf(java.io.File.separator);
			// For example, destination "/a" and entry "res/x.png" give "/a/res/x.png", and the
			// folder "/a/res" is created.
			String strZipEntDirname = lastSeparator != -1 ? currentFile.substring(0, lastSeparator) : "";
			File tempFileDir = new File(strZipEntDirname);
				
			// The entry's folder is made for file entries too, as an archive need not list folders.
			if ( !tempFileDir.exists()){
				tempFileDir.mkdirs();
			}
			
			File tempFile = new File(currentFile);
			// An existing folder entry is skipped; an existing file is deleted so the entry
			// replaces it.
			if (tempFile.exists()){ 
				if( zipEntry.isDirectory()){
					continue;
				}
					
				SecurityManager sm = new SecurityManager(); 
				sm.checkDelete(currentFile);
				tempFile.delete();
			}
				
			if (!zipEntry.isDirectory()){
				OutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile));
				InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));				
					
				// Copies in chunks of up to the 1024-byte buffer until read returns -1 at the end
				// of the entry.
				while ((length=is.read(b, 0, 1024)) != -1){
					os.write(b, 0, length);
				}
					
				os.flush();
				os.close();
				is.close();
			}
		}
		zipFile.close();
	}

	
	
	/**
	 * Copies an asset of any size to a file path; try-with-resources closes both streams even when
	 * a read or write throws, and the exception goes to the caller.
	 */
	public void copyBigDataToSD(String strOutFileName,String target) throws IOException { 
	    try (OutputStream  myOutput = new FileOutputStream(target); 
	    InputStream myInput = getAssets().open(strOutFileName)) { 
	    byte[] buffer = new byte[1024]; 
	    int length = myInput.read(buffer); 
	    // The loop ends when read returns 0 or -1.
	    while(length > 0){ 
	    myOutput.write(buffer, 0, length); 
	    length = myInput.read(buffer);
	    } 

	    myOutput.flush(); 
	    }
    }
	
	//获取sd card全部大小
	public long getSDAllSize() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply, so a large card cannot overflow int:
		// 4096-byte blocks × 7,864,320 blocks = 32,212,254,720 bytes, which gives 30,720 MB.
		long count = (long) fs.getBlockSize() * fs.getBlockCount();
		return count / 1024 / 1024;
	}
	
	//获取sd 剩余空间大小
	public long getSDFreeSize() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Counts only the blocks free to apps, in whole megabytes, with the same long cast.
		long fsize = (long) fs.getBlockSize() * fs.getAvailableBlocks();
		return fsize / 1024 / 1024;
	}
	
	/**
	 * 判断是否存在SDcard
	 * @return
	 */
	public boolean isExistSDCard() {
		String sdcardStatu = Environment.getExternalStorageState();
		// Only a read-write mount counts; a read-only card returns false.
		if(sdcardStatu.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	//wifi是否可用
	public boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager)this.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null on devices without Wi-Fi.
		return mWifi != null && mWifi.isConnected();
	}

	@Override
	public void onCreate() {		
		myapp = this;
		
		String state = Environment.getExternalStorageState();
		//存在SDcard并且可以读写
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		//存在SDcard只读
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		//其它
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		
		System.out.println("-----默认相对路径：取得路径不同------");
		try {
			
			// With writable external storage, the data root is the app's external files folder,
			// and a "quanodor" folder under the card root is made as the private root.
			if(mExternalStorageWriteable){
				//private root
				File privateroot = this.getExternalFilesDir(null);
				Global.s_dataroot = privateroot.getAbsolutePath();
				
				//public  root
				File publicroot = Environment.getExternalStorageDirectory();
				Global.s_privateroot = publicroot.getAbsolutePath()+"/quanodor";
				//在sdcard根下创建一个私有的目录
				File privateFile = new File(publicroot.getAbsolutePath()+"/quanodor");
				if(!privateFile.exists()||!privateFile.isDirectory()){
					privateFile.mkdirs();
				}
				
				//cache目录
				Global.s_root = this.getExternalCacheDir().getAbsolutePath();
			}
			else{
				//这个目录是程序安装的文件,私有的，程序卸载后就删除了
				Global.s_dataroot = this.getFilesDir().getAbsolutePath();
				
				Global.s_privateroot = Global.s_dataroot;
				
				//cache目录
				Global.s_root = this.getCacheDir().getAbsolutePath();
			}
			// Both branches end with s_root equal to s_dataroot, so the resource paths below are
			// built on the data root.
			Global.s_root = Global.s_dataroot;
		} catch (Exception e) {
			e.printStackTrace();
		}
		//读取硬件信息
		TelephonyManager tm = (TelephonyManager)this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// RegMaster reads the hardware info first, then GetHardSerial uses it.
		RegMaster.ReadHardInfo(tm);
		//注册码
		RegMaster.GetHardSerial();
		//加载词典
		Global.initKMs();
		
		//判断resource文件是否存在
		File resourcefile = new File(Global.s_root+"/resource");
		// Resources are unpacked when the resource directory is missing or resource.zip is left
		// from an unpacking that failed, so a failed copy or unzip is tried again on the next start.
		if(!resourcefile.exists()||!resourcefile.isDirectory()||new File(Global.s_root+"/resource.zip").exists()){
			resourcefile.mkdirs();

			try {
			    copyBigDataToSD("resource.zip",Global.s_root+"/resource.zip"); 
			} catch (IOException e) { 
			    e.printStackTrace(); 
			    // A failed copy removes the empty resource folder, so the next start sees it
			    // missing and copies again.
			    resourcefile.delete();
			}   
        
			 //解压zip文件
	        try {
						//解压缩数据 
	        	unzip(Global.s_root+"/resource.zip",Global.s_root,false);
						//删除resource.zip
	        	new File(Global.s_root+"/resource.zip").delete();
			     
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The base class onCreate runs only after the roots are set and the resources are
		// unpacked.
		super.onCreate();		
	}
	
}
