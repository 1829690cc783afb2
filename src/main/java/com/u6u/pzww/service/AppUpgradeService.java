/*
 * Downloads a new app package in the background, shows its progress in a notification, then opens
 * the system installer when the download ends. onCreate builds the notification with a cancel
 * button and registers a receiver for that button's broadcast. It then starts a DownloadTask. The
 * task's progress callback runs off the main thread and writes the shared total, download and
 * update fields, then posts messages to the handler, which updates or removes the notification on
 * the main thread. The static downloadCancel flag is reset in onCreate and set by the cancel
 * receiver; once set, the handler ignores any later messages.
 */
package com.u6u.pzww.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.http.UpgradeHttpTool;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;

import java.io.File;
import java.util.Random;

/**
 * 应用升级处理服务
 * <p>启动后异步下载应用安装包文件至默认路径，并在通知区显示下载进度</p>
 * <p>下载完成时取消通知并打开应用安装界面</p>
 */
public class AppUpgradeService extends Service {
	private final String tag = "AppUpgradeService";
	private Context context = null;
	private NotificationManager notificationManager = null;
	/**
	 * Byte counts shared between the download callback and the handler; update holds the download
	 * count last shown in the notification and is used to throttle refreshes.
	 */
	private long total;
    private long download;
    private long update;
    private int notifyId;
    private Notification notification = null;
    private String apkPath = null;
    /**
     * Static so it can be read through isDownloadCancel without a service instance; it stays true
     * after a cancel until the next onCreate resets it.
     */
    private static boolean downloadCancel;
    
	public static boolean isDownloadCancel() {
		return downloadCancel;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		PzwwApplication application = (PzwwApplication) this.getApplication();
		/** 新版本安装包的保存位置 */
		apkPath = application.getProjectPath() + "/Pzww/Pzww.apk";
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyId = createNotifyId();
		//当用户点击通知之后处理此Intent
		PendingIntent pendingintent = PendingIntent.getActivity(context,0,new Intent(),Intent.FLAG_ACTIVITY_NEW_TASK);
        // R.drawable.ic_launcher 就是要在notification显示的图标
		notification=new Notification(
				R.drawable.ic_launcher,"开始下载",
				System.currentTimeMillis()); 
		notification.contentIntent = pendingintent;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.view_notify);
		notification.contentView = contentView;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u6u.pzww.CANCEL_UPGRADE_ACTION");
		// Registered before the notification carrying the cancel button is posted, so a click is
		// never missed; onDestroy unregisters it.
		context.registerReceiver(cancelUpgradeButtonOnClickReceiver, filter);
		
		Intent buttonIntent = new Intent("com.u6u.pzww.CANCEL_UPGRADE_ACTION");
		PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
		contentView.setOnClickPendingIntent(R.id.cancel_download_btn, cancelIntent);
		
		// Reset here because the flag is static and may still be true from an earlier cancelled
		// run.
		downloadCancel = false;
		
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		// Replaces the content intent assigned above, so this FLAG_UPDATE_CURRENT intent is the
		// one the notification carries.
		notification.contentIntent = contentIntent;
		notificationManager.notify(notifyId, notification);
		DownloadTask task = new DownloadTask();
		// THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks instead of queuing
		// behind them on the serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(cancelUpgradeButtonOnClickReceiver);
		super.onDestroy();
	}
	
	/**
	 * Builds an eight-digit decimal id from random digits 0 to 8, since nextInt(9) excludes 9. The
	 * largest value, 88888888, fits in an int. Leading zeros just give a smaller number, e.g.
	 * "01234567" parses to 1234567.
	 */
	private int createNotifyId() {
		Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 8; i ++) {
            sb.append(random.nextInt(9));
        }
        return Integer.parseInt(sb.toString());
	}

	private BroadcastReceiver cancelUpgradeButtonOnClickReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.u6u.pzww.CANCEL_UPGRADE_ACTION")) {
				LogUtils.verbose(tag, "取消更新");
				// The flag is set before the notification is removed, so the handler drops any
				// progress or completion messages still queued.
				downloadCancel = true;
				notificationManager.cancel(notifyId);
				stopSelf();
			}
		}
	};

	/**
	 * Created while the service is constructed on the main thread, so its messages are handled
	 * there and may touch the notification and start activities.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!downloadCancel) {
				switch (msg.what) {
					// what 0 is a progress refresh. The percentage is update*100/total with
					// integer division, e.g. update 600 of total 1000 shows 60%.
					case 0:
						notification.contentView.setTextViewText(R.id.content_view_text, "拼着玩apk正在下载...  " + (update * 100 / total) + "%");
						notification.contentView.setProgressBar(R.id.content_view_progress, 100, (int)(update * 100 / total), false);
						notificationManager.notify(notifyId,notification);
						break;
					// what 1 means the download reached total: the notification is removed, the
					// installer opens for apkPath and the service stops itself.
					case 1:
						CommonUtils.showTipMsg(context, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 120, "下载完成");
						notificationManager.cancel(notifyId);
						installNewVersion(apkPath);
						stopSelf();
						break;
				}
			}
		}
    };

    /**
     * 下载AsyncTask，下载文件并同步下载进度
     */
    final class DownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
        	PzwwApplication application = (PzwwApplication) getApplication();
        	String downloadUrl = application.getDownloadUrl();
        	LogUtils.debug(tag, "DownloadTask=========>downloadUrl:" + downloadUrl);
        	UpgradeHttpTool tool = new UpgradeHttpTool();
        	tool.upgrade(downloadUrl, apkPath, new UpgradeHttpTool.DownloadProgressListener() {
				@Override
				public void onProgress(long total, long download) {
					LogUtils.debug(tag, "DownloadTask=========>onProgress:download:" + download + ", total:" + total);
					AppUpgradeService.this.total = total;
					AppUpgradeService.this.download = download;
					// Reaching or passing total counts as complete. Otherwise a refresh is sent
					// only when the whole percentage has grown by at least 5 points since the last
					// one shown. For example, with total 1000 and update 0, download 60 gives 6 -
					// 0 = 6, so it sends and sets update to 60. Then download 100 gives 10 - 6 =
					// 4, so nothing is sent.
					if (AppUpgradeService.this.download >= AppUpgradeService.this.total) {
						handler.sendEmptyMessage(1);
					} else if (AppUpgradeService.this.download * 100 / AppUpgradeService.this.total - AppUpgradeService.this.update * 100 / AppUpgradeService.this.total >= 5) {
						AppUpgradeService.this.update = download;
						handler.sendEmptyMessage(0);
					}
				}
			});
            return null;
        }
    }
	
	/**
	 * 提示框方式安装下载的APK新版本
	 * @param apkPath APK文件存放路径
	 */
	public void installNewVersion(String apkPath) {
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from a Service context, which has no task of its
		// own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package-archive MIME type makes the system route the file Uri to the package
		// installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
    }
}
