/*
 * Sends game statistics commands recorded while offline to the server, then clears them locally.
 * syncGame reads the session held by StatisticsActionDataSourceHelper and returns at once through
 * the listener when nothing was changed offline. Otherwise it loads the unsent commands from
 * BLDBManager and posts them through HttpThread. The reply comes back as message 1 on DataHandler,
 * and processingData then writes the server's session to memory and to the local database and
 * deletes the sent commands. A SYNC_TIMER message repeats syncGame every minute until
 * removeOfflineTimer is called.
 */
package com.norbelia.android.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateServerSession;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class BLOfflineSyncGameHelper {
	static final String TAG = BLOfflineSyncGameHelper.class.getSimpleName();

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a half-built
	 * object.
	 */
	private static volatile BLOfflineSyncGameHelper instance = null;

	private Gson gson;
	/**
	 * A Handler built with no Looper binds to the Looper of the creating thread, so the first
	 * getInstance call must come from a thread that has one, such as the main thread.
	 */
	private DataHandler mDataHandler = new DataHandler(this);
	/**
	 * Holds only the latest request; getResultStr and getMethod read from it, so each new syncGame
	 * replaces the earlier one.
	 */
	private HttpThread indexThread;
	/**
	 * Survives between calls, so the timer's syncGame(null) reports to the last listener passed
	 * in.
	 */
	private OnSyncCompletionListener mOnSyncCompletionListener;

	private static final int SYNC_TIMER = 256;

	/**
	 * Only the Context from the first call is kept for the life of the singleton.
	 */
	public static BLOfflineSyncGameHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (BLOfflineSyncGameHelper.class) {
				if (instance == null) {
					instance = new BLOfflineSyncGameHelper(context);
				}
			}
		}
		return instance;
	}

	public interface OnSyncCompletionListener {
		void completion();
	}

	private BLOfflineSyncGameHelper(Context context) {
		this.context = context;
		this.gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	}

	public void startOfflineTimer() {
		Logger.i(TAG, "startOfflineTimer...");
		// Runs a sync now, and the handler then reschedules itself; calling this twice before
		// removeOfflineTimer leaves two self-repeating messages.
		this.mDataHandler.sendEmptyMessage(SYNC_TIMER);
	}

	public void removeOfflineTimer() {
		Logger.i(TAG, "removeOfflineTimer...");
		// Stops the repeat chain but leaves any request already in flight.
		this.mDataHandler.removeMessages(SYNC_TIMER);
	}

	public void syncGame(OnSyncCompletionListener mOnSyncCompletionListener) {
		// A null listener keeps the one set by an earlier call.
		if (mOnSyncCompletionListener != null)
			this.mOnSyncCompletionListener = mOnSyncCompletionListener;
		StateInfo.State session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
		if (!session.isHasModifyedInOffline()) {
			Logger.i(TAG, "Nothing to Sync");
			if (this.mOnSyncCompletionListener != null) {
				this.mOnSyncCompletionListener.completion();
			}
			return;
		}
		BLDBManager.CommandAll commandAll = BLDBManager.getInstance(this.context)
				.queryNotSynchronizedGameStatsCommandWithGameId(session.getGameId());
		// Saved so that processingData, which runs later on the handler, passes the same id to the
		// delete call.
		Util.setBallData(context, "data_last_command_id", commandAll.getLastCommandId() + "");
		commandAll = BLDBManager.getInstance(this.context).transformJSONMergeWithNotSyncCommands(commandAll, session);
		// Returns at once; the result arrives later as message 1 on mDataHandler.
		getData(mDataHandler, "syncGame", DataParamsUtil.paramsState(this.context, commandAll));
	}

	private void getData(Handler myHandler, String method, String params) {
		indexThread = new HttpThread(myHandler, method, params, 1);
		indexThread.start();
	}

	private String getResultStr() {
		return (null == indexThread) ? null : indexThread.getResultStr();
	}

	private String getMethod() {
		// The fallback never equals "syncGame", so the handler ignores results when no request has
		// been made.
		return (null == indexThread) ? "norbelia" : indexThread.getMethod();
	}

	private void processingData(String str) {
		Logger.d(TAG, str);
		Gson gson = new Gson();
		// HttpThread.getResultStr swaps an empty result for a code-1001 message, so with a request
		// made this branch is not reached and the code > 0 branch runs.
		if (StringUtils.isEmpty(str)) {
			if (this.mOnSyncCompletionListener != null) {
				this.mOnSyncCompletionListener.completion();
			}
		} else {
			Type mType = new TypeToken<StateServerSession>() {}.getType();
			StateServerSession stateServerSession;
			try {
				stateServerSession = gson.fromJson(str, mType);
			} catch (JsonParseException e) {
				Logger.e(TAG, "syncGame response parse error: " + e.getMessage());
				stateServerSession = null;
			}
			if (stateServerSession == null) {
				if (this.mOnSyncCompletionListener != null) {
					this.mOnSyncCompletionListener.completion();
				}
				return;
			}
			// A positive code is a server error; the session stays flagged as modified, so the
			// next timer tick sends the commands again.
			if (stateServerSession.getCode() > 0) {
				if (this.mOnSyncCompletionListener != null) {
					this.mOnSyncCompletionListener.completion();
				}
				ToastUtils.showToast(stateServerSession.getMemo());
			} else {
				// The flag is cleared on the server's copy before it replaces the in-memory and
				// stored session, so the next syncGame ends early.
				stateServerSession.getValue().setHasModifyedInOffline(false);
				long lastCommandId = StringUtils.toLong(Util.getBallData(context, "data_last_command_id"));
				Logger.i(TAG, "lastCommandId : " + lastCommandId);
				StatisticsActionDataSourceHelper.getInstance().setGameSession(stateServerSession.getValue());
				BLDBManager.getInstance(this.context).updateLocalSessionWithGameSession(stateServerSession.getValue(),
						false);
				BLDBManager.getInstance(this.context).deleteGameStatsCommandWithGameId(stateServerSession.getValue().getGameId(), lastCommandId);
				if (this.mOnSyncCompletionListener != null) {
					this.mOnSyncCompletionListener.completion();
				}
			}
		}
	}

	public Context context;

	/**
	 * Static with a weak reference so pending messages don't keep the helper alive; once it is
	 * collected, messages are dropped and the timer stops because nothing reschedules it.
	 */
	private static class DataHandler extends Handler {
		private WeakReference<BLOfflineSyncGameHelper> mBLOfflineSyncGameHelper;

		public DataHandler(BLOfflineSyncGameHelper broadcastLive) {
			mBLOfflineSyncGameHelper = new WeakReference<BLOfflineSyncGameHelper>(broadcastLive);
		}

		@Override
		public void handleMessage(Message msg) {
			BLOfflineSyncGameHelper broadcastLive = mBLOfflineSyncGameHelper.get();
			if (broadcastLive != null) {
				switch (msg.what) {
				// HttpThread sends 1 both on success and on a server error code; a network failure
				// arrives as 2, falls to default, and no completion is reported.
				case 1:
					if (broadcastLive.getMethod().equals("syncGame")) {
						broadcastLive.processingData(broadcastLive.getResultStr());
					}
					break;
				case SYNC_TIMER:
					broadcastLive.syncGame(null);
					// The next run is queued 60000 ms after this sync starts, not after its reply
					// arrives.
					sendEmptyMessageDelayed(SYNC_TIMER, 60000);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
