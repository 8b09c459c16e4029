/*
 * Fetches an app-launch response over HTTP each time the service is started, and on a successful
 * reply stores the server clock together with the local clock at that moment. onStartCommand calls
 * getAppLaunch, which starts an HttpThread that reports back to DataHandler. For message 1 from
 * the "appLaunch" request, the handler passes the thread's result string to processingData.
 * processingData parses it with Gson, persists the server time pair, unread categories and version
 * info through Util.setBallData, and gives the application the user info when it has a non-empty
 * user id. The isRunning flag keeps a second start from issuing another request while one is
 * pending.
 */
package com.norbelia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.data.HttpThread;
import com.norbelia.android.domain.AppLaunchInfo;
import com.norbelia.android.domain.CheckMessageInfo;
import com.norbelia.android.domain.UpdateInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;

/**
 * 从服务端同步服务器时间并缓存启动信息
 *
 */
public class SystemTimeSynchronizationService extends Service {

	 private static final String TAG = SystemTimeSynchronizationService.class.getSimpleName();

	 private DataHandler mDataHandler;
	 private HttpThread indexThread;
	 private AppLaunchInfo info;

	 public BallApplication mApplication;

	 /**服务器时间**/
	 private long serverTime = 0;

	 /**写入服务器时间时的本地时间**/
	 private long serverTimeWriteTime = 0;

	 /**
	  * Set when a request is issued and cleared in processingData, so repeated onStartCommand
	  * calls during a pending request send nothing new.
	  */
	 private boolean isRunning = false;
	 @Override
	 public void onCreate() {
		 super.onCreate();
		 mDataHandler = new DataHandler(this);
		 mApplication = (BallApplication) getApplication();
	 }

	 @Override
	 public int onStartCommand(Intent intent,  int flags,  int startId) {
		 super.onStartCommand(intent, flags, startId);
		 Logger.d(TAG, "service-onStartCommand()");
		 getAppLaunch();
		 return START_STICKY;
	 }

	 /**
	  * Adds the local time elapsed since the last sync to the stored server time, and returns 0
	  * until a successful response has set both values. Example: serverTime 1000000 stored when
	  * the local clock read 5000; at local 8000 it returns 1000000 + 8000 - 5000 = 1003000.
	  */
	 public long getServerTime(){
		 long time = 0;
		 if(serverTime > 0 && serverTimeWriteTime > 0){
			 //当前系统时间
			 long currentTime = System.currentTimeMillis();
			 time = serverTime + currentTime - serverTimeWriteTime;
		 }
		 return time;
	 }

	 private void stop() {
		 Logger.d(TAG, "stop() ");
		 stopSelf();
	 }

	 /**数据请求**/
	 private void getData(Handler myHandler, String method, String params){

		 // The thread is kept in a field so the handler callback can read the finished request's
		 // result and method name through getResultStr and getMethod.
		 indexThread = new HttpThread(myHandler, method, params, 1);
		 indexThread.start();
	 }

	 private String getResultStr(){
		 return (indexThread == null) ? null : indexThread.getResultStr();
	 }

	 private String getMethod(){
		 return (indexThread == null) ? "norbelia" : indexThread.getMethod();
	 }

	 /**数据请求**/
	 private void getAppLaunch(){
		 if(!isRunning){
			 isRunning = true;
			 String extraParams = "";
			 getData(mDataHandler, "appLaunch", DataParamsUtil.params(this, extraParams));
		 }
	 }

	 /** 数据处理**/
	 private void processingData(String str){

		 Logger.d(TAG, str);
		 // Cleared before parsing, so a malformed or error response still lets the next start send
		 // a new request.
		 isRunning = false;
		 Gson gson = new Gson();
		 try {
			 info = gson.fromJson(str, AppLaunchInfo.class);
		 } catch (JsonSyntaxException e) {
			 Logger.d(TAG, "appLaunch parse failed");
			 // A parse failure is handled like a non-zero code: nothing is stored and nothing is
			 // passed to the application.
			 info = null;
		 }
		 if (info != null && info.getCode() == 0) {

			 serverTime = info.getValue().getServerTime();
			 // Captured right after serverTime; getServerTime needs the two values to describe the
			 // same moment.
			 serverTimeWriteTime = System.currentTimeMillis();
			 //记录未读信息
			 CheckMessageInfo messageInfo = new CheckMessageInfo(0, "",info.getValue().getUnreadCategories());
			 Util.setBallData(this,"data_message_info",gson.toJson(messageInfo,CheckMessageInfo.class));
			 // Both halves of the time pair are persisted as decimal strings, so the offset can be
			 // rebuilt from stored data.
			 Util.setBallData(this,"data_server_time",serverTime+"");
			 Util.setBallData(this,"data_server_time_write_time",serverTimeWriteTime+"");
			 Util.setBallData(this,"data_version_info",gson.toJson(info.getValue().getVersionInfo(),UpdateInfo.class));

			 //设置userInfo
			 if(info.getValue().getUserInfo() != null && !StringUtils.isEmpty(info.getValue().getUserInfo().getUserId())){
				 mApplication.setUserInfo(info.getValue().getUserInfo());
			 }
		 }
	 }

	 @Override
	 public void onDestroy() {
		 super.onDestroy();
	 }

	 @Override
	 public IBinder onBind(Intent intent) {
		 return null;
	 }

	 /**
	  * Holds the service weakly so queued messages don't keep it reachable; once it has been
	  * collected, messages are ignored.
	  */
	 private static class DataHandler extends Handler {
		 private WeakReference<SystemTimeSynchronizationService> mSystemTimeSynchronizationService;
		 public DataHandler(SystemTimeSynchronizationService mActivity) {
			 mSystemTimeSynchronizationService = new WeakReference<>(mActivity);
		 }

		 @Override
		 public void handleMessage(Message msg) {
			 SystemTimeSynchronizationService mActivity = mSystemTimeSynchronizationService.get();
			 if (mActivity != null) {
				 switch (msg.what) {
					 case 1:
						 // Only the result of the "appLaunch" request is processed; results from
						 // any other method are dropped.
						 if(mActivity.getMethod().equals("appLaunch")){
							 mActivity.processingData(mActivity.getResultStr());
						 }
						 break;
				 }
			 }
			 super.handleMessage(msg);
		 }
	 }

	 /**
	  * 获取notification_icon
	  */
	 private int getNotificationIcon() {

		 boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

		 return whiteIcon ? R.drawable.ic_smallicon : R.drawable.ic_launcher;
	 }
}
