/*
 * Downloads an APK from a URL given in the start intent, shows download progress in a
 * notification, and opens the package installer when the download finishes. onStartCommand reads
 * mode, app_name and upgrade_url; mode 3 stops the service, and any other value, including a
 * missing one, calls loadUpgradeFile. loadUpgradeFile places the target file in the external files
 * dir or the cache dir and rejects names that resolve outside that directory. It then hands the
 * request to xUtils on a shared two-thread executor. The download callbacks post VERSION_PROGRESS,
 * VERSION_ERROR or VERSION_SUCCESS to VersionHandler. The handler redraws the notification, or
 * shows a toast, or launches the installer, and in the last two cases calls stop.
 */
package com.norbelia.android.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本更新Service下载APP
 *
 */
@SuppressLint("NewApi")
public class VersionService extends Service {

	private static final String TAG = VersionService.class.getSimpleName();
	private NotificationManager notificationMrg;
	private NotificationCompat.Builder builder;
	private NotificationManager manager;

	private VersionHandler mVersionHandler;

	/**
	 * Message codes for VersionHandler; the value of VERSION_PROGRESS is also passed to
	 * notificationMrg.cancel as a notification id in stop.
	 */
	private final static int VERSION_PROGRESS = 0;
	private final static int VERSION_ERROR = 1;
	private final static int VERSION_SUCCESS = 2;

	private File upgradeAppFile;
	private volatile String upgradeAppName;
	private String upgradeUrl;

	private final static String topic = "球邦更新文件下载";
	/**
	 * Last progress percentage handled; stop resets it to 0 so the next download starts counting
	 * from zero.
	 */
	private int old_process = 0;

	/**
	 * Id of the progress notification, renewed on each start from the low 32 bits of the current
	 * time.
	 */
	private int requestCode = 0;
	public BallApplication mApplication;

	private static final int MAX_DOWNLOAD_THREAD = 2;
	/**
	 * Static, so every instance of the service shares one executor that runs at most two download
	 * tasks at once.
	 */
	private static final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = (BallApplication) getApplication();
		mVersionHandler = new VersionHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.d(TAG, "service-onStartCommand()");
		requestCode = (int) System.currentTimeMillis();
		if (notificationMrg == null) {
			notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (manager == null) {
			manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Created once with channel id "version", matching the channel registered below, and
		// reused so each progress update edits the same builder.
		if(builder == null)builder = new NotificationCompat.Builder(VersionService.this, "version");
		// Registering the same channel id again on later starts updates the existing channel
		// rather than adding another.
		if (Build.VERSION.SDK_INT >= 26) {//8.0起通知须有渠道
			manager.createNotificationChannel(new NotificationChannel("version", topic, NotificationManager.IMPORTANCE_LOW));
		}

		// A null intent, as delivered when the system restarts a sticky service, leaves the fields
		// unchanged and starts no download.
		if(null != intent){

			int mode = intent.getIntExtra("mode", -1);
			upgradeAppName = intent.getStringExtra("app_name");
			upgradeUrl = intent.getStringExtra("upgrade_url");
			Logger.d(TAG, "mode : " + mode);

			switch (mode) {
				case 3:
					this.stop();
					break;
				default: //更新APP
					loadUpgradeFile();
					break;
			}
		}
		return START_STICKY;
	}

	private void stop() {
		Logger.d(TAG, "stop() ");
		mVersionHandler.removeMessages(VERSION_PROGRESS);
		notificationMrg.cancel(VERSION_PROGRESS);
		manager.cancelAll();
		old_process = 0;
		stopSelf();
	}

	public void loadUpgradeFile() {
		// Clears messages left over from an earlier download, including the self-reposting
		// progress tick, so they cannot act on the new file.
		mVersionHandler.removeMessages(VERSION_PROGRESS);
		mVersionHandler.removeMessages(VERSION_ERROR);
		mVersionHandler.removeMessages(VERSION_SUCCESS);

		File baseDir;
		// Uses the app-specific external files directory when storage is mounted; otherwise it
		// falls back to the internal cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			baseDir = new File(this.getExternalFilesDir("files").toString());
			upgradeAppFile = new File(baseDir, upgradeAppName.toString());
		} else {
			baseDir = this.getCacheDir();
			upgradeAppFile = new File(baseDir, upgradeAppName.toString());
		}
		// An app_name such as "../x.apk" canonicalizes outside baseDir and is routed to the error
		// path instead of being downloaded.
		if (!isInsideDir(baseDir, upgradeAppFile)) {
			Logger.e(TAG, "invalid app_name");
			mVersionHandler.sendEmptyMessage(VERSION_ERROR);
			return;
		}

		RequestParams params = new RequestParams(upgradeUrl);
		// Auto-resume is on and auto-rename is off, so the file is saved at exactly
		// upgradeAppFile, the path the installer step opens.
		params.setAutoResume(true);
		params.setAutoRename(false);
		params.setSaveFilePath(upgradeAppFile.getAbsolutePath());
		params.setExecutor(executor);
		params.setCancelFast(true);
		x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				Logger.i(TAG, "onLoading:" + total + "--" + current);
				Message msg = new Message();
				msg.what = VERSION_PROGRESS;
				// 总大小未知时不计算进度
				msg.arg1 = total > 0 ? (int) (100*current/total) : 0;
				mVersionHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(File result) {
				Logger.i(TAG, "onSuccess:" + result.getAbsolutePath());
				// Queued progress ticks are removed first so none redraws the notification after
				// the success path has stopped the service.
				mVersionHandler.removeMessages(VERSION_PROGRESS);
				mVersionHandler.sendEmptyMessage(VERSION_SUCCESS);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				Logger.e(TAG, ex.toString());
				mVersionHandler.removeMessages(VERSION_PROGRESS);
				// The handler shows a failure toast and stops the service; the HTTP details below
				// are only logged.
				mVersionHandler.sendEmptyMessage(VERSION_ERROR);
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
					Logger.e(TAG, "onFailure:" + responseCode + "--" + responseMsg + "--" + errorResult);
				}
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				Logger.i(TAG, "onCancelled:");
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * The appended separator keeps a sibling such as "files2" from matching "files". Canonical
	 * paths resolve ".." segments, and an IOException counts as outside. Example: base "/x/cache/"
	 * with file "/x/cache/app.apk" returns true.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*****版本更新Handler****/
	private static class VersionHandler extends Handler {

		private WeakReference<VersionService> mVersionService;

		public VersionHandler(VersionService mActivity) {
			mVersionService = new WeakReference<>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			VersionService mActivity = mVersionService.get();
			switch (msg.what) {
				case VERSION_PROGRESS: //下载进度
					// Redraws the notification only when the percentage is higher than the last
					// stored value.
					if (msg.arg1 > mActivity.old_process) {
						mActivity.displayNotificationMessage(msg.arg1);
					}
					mActivity.old_process = msg.arg1;
					// Reposts itself every 50 ms with arg1 0. The loop runs until
					// removeMessages(VERSION_PROGRESS) in onSuccess, onError, stop or
					// loadUpgradeFile.
					this.sendEmptyMessageDelayed(VERSION_PROGRESS, 50);
					break;
				case VERSION_ERROR: //下载失败
					// Both error and success clear the application's check-version flag before the
					// service stops.
					mActivity.mApplication.setCheckVersion(false);
					ToastUtils.showToast("文件下载失败，请稍后再试...");
					mActivity.stop();
					break;
				case VERSION_SUCCESS: //下载成功
					mActivity.mApplication.setCheckVersion(false);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Both branches build the same FileProvider content URI and grant read
						// access. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
						// from a Service context.
						if(Build.VERSION.SDK_INT>=24) {//判读版本是否在7.0以上
							//参数1 上下文, 参数2 Provider主机地址, 参数3 共享的文件
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
							// getUriForFile throws if the file lies outside the paths the provider
							// with this authority shares; the catch below turns that into a toast.
							Uri contentUri = FileProvider.getUriForFile(mActivity, "com.norbelia.android.fileProvider", mActivity.upgradeAppFile);
							intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
						}else{
							Uri contentUri = FileProvider.getUriForFile(mActivity, "com.norbelia.android.fileProvider", mActivity.upgradeAppFile);
							intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToast("安装失败，请确认是否允许第三方安装应用");
					}finally {
						// Runs whether or not the installer opened, removing the notifications and
						// ending the service.
						mActivity.stop();
					}

					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 显示通知消息
	 * @param process - 前台通知进度值
	 */
	private void displayNotificationMessage(final int process) {
		Logger.d(TAG, "displayNotificationMessage : " + process);

		//跳转Intent
		Intent notificationIntent1 = getPackageManager().getLaunchIntentForPackage(getPackageName());

		notificationIntent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0, notificationIntent1, PendingIntent.FLAG_IMMUTABLE);

		this.builder.setContentIntent(contentIntent1); //设置意图
		this.builder.setSmallIcon(getNotificationIcon()); //设置图标
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		this.builder.setLargeIcon(bmp);
		this.builder.setContentTitle(topic); //标题
		this.builder.setSound(null); //不显示声音
		this.builder.setVibrate(null); //不震动
		// Ongoing and not auto-cancelled, so the user can't swipe it away; it is removed by
		// cancelAll in stop.
		this.builder.setOngoing(true);
		this.builder.setAutoCancel(false);
		// 设置progress
		this.builder.setProgress(100, process, false);

		Notification mNotification = builder.build();

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int color = getResources().getColor(R.color.base_color);
			mNotification.color = color;
		}

		// 发出notification
		if (manager != null) {
			// Posted under requestCode, so repeated calls update one notification instead of
			// adding new ones.
			manager.notify(requestCode, mNotification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 获取notification_icon
	 */
	private int getNotificationIcon() {

		boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

		return whiteIcon ? R.drawable.ic_smallicon : R.drawable.ic_launcher;
	}
}
