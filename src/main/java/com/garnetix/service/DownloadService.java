/*
 * Downloads the file named by the "download_url" extra inside a foreground service, showing a
 * custom notification with the file name and a progress bar. When the download finishes, the
 * service either opens the package installer on the file or posts a finished notification that
 * opens it when tapped. onStartCommand sets up the notification and starts a worker thread that
 * calls downloadFile. downloadFile streams into the public Downloads directory and calls
 * updateProgress, which refreshes the shared notification at most once a second. The downloading
 * flag, the RemoteViews and the notification are shared by both threads, and a start request that
 * arrives during a download is only logged. The static autoInstall picks which ending is used.
 */
package com.garnetix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garnetix.R;
import com.garnetix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载Service
 */
public class DownloadService extends Service {
	
	/**
	 * One RemoteViews serves both the progress and the finished state, and every notify uses id
	 * 777, so each update replaces the same entry.
	 */
	protected RemoteViews remoteViews;
	protected Notification notification;
	protected NotificationManager notificationManager;
	/**
	 * Time in ms of the last refresh; it starts at 0, so the first chunk always refreshes.
	 */
	protected long lastUpdateTime;
	/**
	 * Set before the worker starts; cleared on failure, on a finish without auto-install, and in
	 * onDestroy.
	 */
	protected boolean downloading;
	protected static boolean autoInstall = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(final Intent intent,int flags,int startId) {
    	// A start request that comes in during a download is dropped, together with its URL.
    	if(downloading) {
    		Logger.info("DownloadService is Running.");
    		return super.onStartCommand(intent, flags, startId);
    	}
    	// a restart by the system after the process was killed brings no intent, so no URL
    	if(intent == null) {
    		stopSelf();
    		return START_NOT_STICKY;
    	}
    	downloading = true;
    	//Notification
    	notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	String url = intent.getStringExtra("download_url");
    	Resources resource = getResources();
    	notification = new Notification(R.drawable.garnetix_icon_download, resource.getString(R.string.garnetix_checkverison_down_loding), System.currentTimeMillis());
		remoteViews = new RemoteViews(getPackageName(),R.layout.garnetix_download_statusbar);
		// Shows the text after the last slash, e.g. ".../files/app.apk" shows "app.apk"; a URL
		// with no slash is shown whole.
		remoteViews.setTextViewText(R.id.garnetix_download_text,url.substring(url.lastIndexOf("/")+1));
		notification.contentView = remoteViews;
		// Going to the foreground keeps the service running during the download.
		startForeground(777, notification);
		
	    new Thread() {
    		@Override
    		public void run() {
    			try {
    				// Runs on the worker so network and disk I/O stay off the main thread.
    				String url = intent.getStringExtra("download_url");
    				downloadFile(url);
    			} catch(Exception e) {
    				Logger.warn("Download throws Exception : ");
    				Logger.logException(e);
    				downloading = false;
    				stopSelf();
    			}
    		}
	    }.start();
    	return super.onStartCommand(intent, flags, startId);
    }
    protected void downloadFile(String url) throws Exception {
    	Logger.info("DownloadService", "Download URL : "+url);
    	String downloadDirectory = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/";
    	File dir = new File(downloadDirectory);
		if(!dir.exists()) {
			// mkdir creates only the last directory level.
			dir.mkdir();
		}
		
		// The file gets the same name as the notification text, and an existing file of that name
		// is deleted first.
		String filePath = downloadDirectory+url.substring(url.lastIndexOf("/")+1);
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}

    	URL downloadUrl = new URL(url);
		URLConnection connection = downloadUrl.openConnection();
		// This is -1 when the server sends no length, and that value is then passed to
		// updateProgress as the total.
		int fileSize = connection.getContentLength();
		InputStream is = connection.getInputStream();
    	OutputStream out = null;
    	// 256 KB buffer; a read may fill less of it, and only c bytes are written each time.
    	byte bytes[] = new byte[256*1024];
    	int c,downloadTotal=0;
    	try {
    		out = new FileOutputStream(file);
	    	while((c = is.read(bytes))!=-1) {
	    		out.write(bytes, 0, c);
	    		downloadTotal +=c;
	    		updateProgress(downloadTotal,fileSize);
	    	}
	    	// Reports the bar as full at the end, still subject to the one-second limit.
	    	updateProgress(fileSize,fileSize);
    	} catch(Exception e) {
    		Logger.logException(e);
    		// a broken download is neither installed nor announced: the caller stops the service
    		throw e;
    	} finally {
    		try {out.close();} catch(Exception e) {}
    		try {if(is!=null){is.close();}} catch(Exception e) {}
    	}
    	
    	//下载完成
    	//1.调起安装界面
    	//2.change notificaiton
    	
    	if(autoInstall) { //调起安装界面
	    	// VIEW with the package MIME type opens the installer; NEW_TASK is required because a
	    	// Service, not an Activity, starts it.
	    	Intent installIntent = new Intent("android.intent.action.VIEW");
	    	Uri uri = Uri.fromFile(file);
	    	String type = "application/vnd.android.package-archive";
	    	installIntent.setDataAndType(uri, type);
	    	installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(installIntent);
	    	// Stopping the service leads to onDestroy, which clears downloading and leaves the
	    	// foreground state.
	    	stopSelf();
    	} else { 
    		Logger.info("Download Success.");
    		Intent startAppIntent = new Intent("android.intent.action.VIEW");
        	Uri uri = Uri.fromFile(file);
        	String type = "application/vnd.android.package-archive";
        	startAppIntent.setDataAndType(uri, type);
        	// Tapping the finished notification opens the same installer intent.
        	PendingIntent appIntent = PendingIntent.getActivity(this, 0, startAppIntent, 0);
        	Resources resource = getResources();
        	notification = new Notification(R.drawable.garnetix_icon_download, resource.getString(R.string.garnetix_checkverison_down_finish), System.currentTimeMillis());
        	notification.contentView = remoteViews;
    		notification.defaults = Notification.DEFAULT_SOUND;
    		// The sound plays once, and the notification goes away when tapped.
    		notification.flags = Notification.FLAG_AUTO_CANCEL;
    		notification.contentIntent = appIntent;
    		
    		String finish_text = resource.getString(R.string.garnetix_checkverison_install);
    		remoteViews.setTextViewText(R.id.garnetix_download_progress_text, finish_text);
    		remoteViews.setProgressBar(R.id.garnetix_download_progress, 1, 1, false);
    		notificationManager.notify(777, notification);
    		downloading = false;
    		// Leaves the foreground state; no stopSelf is called on this path.
    		stopForeground(true);
    	}
	}

	protected void updateProgress(int downloadSize,int fileSize) {
		long time = System.currentTimeMillis();
		// Example: after a refresh at t=1000, a chunk at t=1500 is skipped and one at t=2000
		// refreshes the notification.
		if(time-lastUpdateTime>=1000) { //刷新间隔不要小于1 sec
			lastUpdateTime = time;
			remoteViews.setTextViewText(R.id.garnetix_download_progress_text, formatSize(downloadSize)+"MB / "+formatSize(fileSize)+"MB");
			// The arguments are (max, progress), so 3 MB of a 10 MB file shows a bar 30% full.
			remoteViews.setProgressBar(R.id.garnetix_download_progress, fileSize, downloadSize, false);
			notificationManager.notify(777, notification);
		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing the flag lets a later start command download again.
		downloading = false;
		stopForeground(true);
	}
	
	/**
	 * Converts bytes to MB and truncates to two decimals: 1,000,000 gives 0.9536743, then 95, then
	 * "0.95"; 1,572,864 gives "1.5".
	 */
	protected String formatSize(int size) {
		float fSize = (float)size/(1024*1024);
		return ((int)(fSize*100)/100f)+"";
	}
}
