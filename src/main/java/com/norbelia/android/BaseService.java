/*
 * Runs as a sticky, bindable service that logs connectivity changes and offers a single-thread
 * executor. It also keeps a process-wide static registry of activities. onCreate registers the
 * connectivity receiver, and onDestroy unregisters it and shuts the executor down, so the two
 * calls pair up. Activities are either added by simple class name, replacing an earlier instance
 * of the same class, or appended as they are, and exitAPP finishes them all. Bound clients in the
 * same process reach the instance through LocalBinder.getService.
 */
package com.norbelia.android;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.norbelia.android.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseService extends Service {
	
	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * Static, so it is shared by every caller in the process. addActivity removes an entry only
	 * when replacing one, and exitAPP empties the list.
	 */
	public static ArrayList<Activity> allActivity = new ArrayList<Activity>();
	private static String TAG = BaseService.class.getSimpleName();
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * A single worker runs submitted tasks one at a time, in order. After onDestroy calls
	 * shutdown, new submissions are rejected.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * name is a simple class name in com.norbelia.android.ui; for example, "ActivityLogin" matches
	 * com.norbelia.android.ui.ActivityLogin. Returns null when no such activity is registered.
	 */
	public static Activity getActivityByName(String name) {
		Activity ac = null;
		for (Activity a : allActivity) {
			// Matches on the full class name, so activities outside the ui package are never
			// found. If addac added duplicates, the first match wins.
			if (a.getClass().getName().equals("com.norbelia.android.ui." + name)) {
				ac = a;
				break;
			}
		}

		return ac;
	}

	public static void addActivity(Activity ac, String name) {
		// Replacement removes the old entry and appends the new one, which moves it to the end.
		// With [Login, Main], addActivity(newLogin, "ActivityLogin") gives [Main, newLogin].
		if (getActivityByName(name) != null) {
			for (int i = 0; i < allActivity.size(); i++) {
				if (allActivity.get(i).getClass().getName().equals("com.norbelia.android.ui." + name)) {
					allActivity.remove(i);
					allActivity.add(ac);
					break;
				}
			}
		} else {
			allActivity.add(ac);
		}

	}
	
	/**
	 * Appends with no duplicate check, so two instances of one class can both be listed.
	 */
	public static void addac(Activity ac) {
			allActivity.add(ac);
	}

	@Override
	public void onCreate() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		Logger.d(TAG, "service-onCreate()");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "service-onStartCommand()");
		// START_STICKY asks the system to recreate the service after it is killed; the restart
		// passes a null intent when no start request is pending.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		executorService.shutdown();
		stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same LocalBinder instance.
		return localService;
	}
	
	private LocalBinder localService = new LocalBinder();
	public class LocalBinder extends Binder {
		public BaseService getService() {
			return BaseService.this;
		}
	}

	/**
	 * Finishes every registered activity and removes them from the list.
	 */
	public static void exitAPP(Context context) {
		// finish only asks each activity to close; the list is cleared right after the loop either
		// way.
		for (Activity activity : allActivity) {
			activity.finish();
		}
		allActivity.clear();
	}
	
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// Only logs: the network type name when connected, and a no-connection line
				// otherwise. The two fields are overwritten on each broadcast.
				if(info != null && info.isConnected()) {
					String name = info.getTypeName();
					Logger.d(TAG, "当前网络名称：" + name);
				}else {
					Logger.d(TAG, "无网络连接");
				}
			}
		}
	};
}
