/*
 * Reacts to connectivity broadcasts by uploading locally stored game commands that are not yet
 * synchronized, one game session per pass. onReceive checks whether a network is present and calls
 * syncData, which reads the first unsynced session from BLDBManager, serializes its commands with
 * Gson and starts an HttpThread for syncGame. DataHandler receives the reply on message 1 and
 * passes it to processingData. That method either schedules a retry after 60 seconds, or deletes
 * the uploaded commands, updates the session and sends message 101 so syncData runs again for the
 * next session. isSyncing keeps a second upload from starting while one is pending.
 */
package com.norbelia.android.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BallApplication;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.data.HttpThread;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateServerSession;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 网络状态监听
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetWorkStateReceiver.class.getSimpleName();
    /**
     * Only the most recent request is kept, and getMethod and getResultStr both read from it.
     */
    private HttpThread indexThread;
    /**
     * Passed to each HttpThread as its reply target, and also used to time retries through
     * SYNC_GAME_DATA.
     */
    private final DataHandler myHandler = new DataHandler(this);
    /**
     * Message code that reruns syncData, either at once after a success or 60 seconds after a
     * failure.
     */
    private static final int SYNC_GAME_DATA = 101;
    public BallApplication mApplication;
    /**
     * Set just before a request starts and cleared on every reply path in processingData; while it
     * is true, syncData returns without querying the database.
     */
    private boolean isSyncing = false;
    /**
     * Kept from the latest onReceive because syncData and processingData later run from handler
     * messages that bring no Context of their own.
     */
    private Context context;

    /**
     * With this constructor mApplication stays null, so syncData returns at once on every call.
     */
    public NetWorkStateReceiver() {

    }

    public NetWorkStateReceiver(BallApplication app) {
        this.mApplication = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // Below API 21, WiFi and mobile are checked separately: syncData runs when either one is
        // connected, and nothing happens if either NetworkInfo is null.
        if (Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo != null && mobileNetworkInfo != null) {
                if (wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    Logger.i(TAG, "WIFI已连接,移动数据已连接");

                    syncData();

                } else if (wifiNetworkInfo.isConnected() && !mobileNetworkInfo.isConnected()) {
                    Logger.i(TAG, "WIFI已连接,移动数据已断开");

                    syncData();

                } else if (!wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    Logger.i(TAG, "WIFI已断开,移动数据已连接");
                    syncData();

                } else {
                    Logger.i(TAG, "WIFI已断开,移动数据已断开");

                }
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            // From API 21 only the active network is examined; any non-null network with a type of
            // 0 or more triggers syncData, whether or not isConnected is true.
            if (activeInfo == null) {
                Logger.i(TAG, "networkInfo is null...");
            } else if (activeInfo.getType() > -1) {

                String str = activeInfo.getType() + " , " + activeInfo.getTypeName()
                        + " connect is " + activeInfo.isConnected();

                Logger.i(TAG, "" + str);

                syncData();
            }
        }
    }

    private void syncData() {
        // No upload starts during a game or without an application. These early returns schedule
        // no retry, so only the next broadcast or SYNC_GAME_DATA message tries again.
        if (mApplication == null || mApplication.isGaming()) {

            Logger.i(TAG, "正在比赛，稍后...");

            return;
        }

        if (isSyncing) {

            Logger.i(TAG, "正在同步数据，稍后...");

            return;
        }

        ArrayList<StateInfo.State> sessions = BLDBManager.getInstance(context).getUnSyncSessions();

        if (sessions == null || sessions.size() == 0) {

            Logger.i(TAG, "暂无需同步的数据");

            return;
        }

        isSyncing = true;
        // Only the first unsynced session is sent per pass; after a successful reply,
        // SYNC_GAME_DATA calls syncData again, which queries the list afresh and picks the next
        // session.
        StateInfo.State session = sessions.get(0);

        // 所有未同步数据
        BLDBManager.CommandAll commands = BLDBManager.getInstance(context)
                .queryNotSynchronizedGameStatsCommandWithGameId(session.getGameId());

        // The last command id is stored before the merge so that processingData can pass it,
        // together with the game id, to deleteGameStatsCommandWithGameId after a successful reply.
        Util.setBallData(context, "data_last_command_id", commands.getLastCommandId() + "");

        commands = BLDBManager.getInstance(context).transformJSONMergeWithNotSyncCommands(commands, session);

        // The commands are turned into JSON and the first and last characters are dropped, so for
        // an object the outer braces go and only its members are handed to DataParamsUtil.params.
        Gson andGson = new Gson();
        String commandAllStr = andGson.toJson(commands);
        // 去掉首尾字符
        String commandStr = commandAllStr.substring(1, commandAllStr.length() - 1);
        // 截取后以"s"结尾时，只去掉首尾各一个字符
        if (!Character.isDigit(commandStr.charAt(commandStr.length() - 1))) {
            String currentStr = commandStr.substring(commandStr.length() - 1);
            if (currentStr.equals("s")) {
                commandStr = commandAllStr.substring(1, commandAllStr.length() - 1);
            }
        }
        getData(myHandler, "syncGame", DataParamsUtil.params(context, commandStr));
    }

    private void processingData(String str) {
        Logger.d("processingData", str);
        // A null reply and a server code above zero both count as failure: isSyncing is cleared
        // and syncData is retried after 60000 ms.
        if (str == null) {
            isSyncing = false;
            myHandler.sendEmptyMessageDelayed(SYNC_GAME_DATA, 60000L);
        } else {
            Gson andGson = new Gson();
            Type mType = new TypeToken<StateServerSession>() {
            }.getType();
            StateServerSession mSession = andGson.fromJson(str, mType);

            if (mSession.getCode() > 0) {
                isSyncing = false;
                myHandler.sendEmptyMessageDelayed(SYNC_GAME_DATA, 60000L);
            } else {
                // A code of 0 or less means success: the offline-modified flag is cleared on the
                // returned session before it overwrites the local copy, the uploaded commands are
                // deleted, and the next session is synced at once.
                mSession.getValue().setHasModifyedInOffline(false);

                long maxCommandId = StringUtils.toLong(Util.getBallData(context,
                        "data_last_command_id"));
                BLDBManager.getInstance(context).deleteGameStatsCommandWithGameId(
                        mSession.getValue().getGameId(), maxCommandId);

                // 更新一下本地的session
                BLDBManager.getInstance(context).updateLocalSessionWithGameSession(mSession.getValue(),
                        false);
                isSyncing = false;
                myHandler.sendEmptyMessage(SYNC_GAME_DATA);
            }
        }
    }

    private void getData(Handler myHandler, String method, String params) {
        indexThread = new HttpThread(myHandler, method, params, 1);
        indexThread.start();
    }

    private String getResultStr() {
        return indexThread == null ? null : indexThread.getResultStr();
    }

    private String getMethod() {
        // "norbelia" matches no method name, so a message arriving before any request is ignored.
        return indexThread == null ? "norbelia" : indexThread.getMethod();
    }

    /**
     * Holds the receiver weakly, so pending retries do not keep it alive; once it has been
     * collected, incoming messages are dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<NetWorkStateReceiver> mActivity;

        public DataHandler(NetWorkStateReceiver activity) {
            mActivity = new WeakReference<NetWorkStateReceiver>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NetWorkStateReceiver activity = mActivity.get();
            if (activity != null) {

                switch (msg.what) {
                    // Message 1 is handled as a finished request, and its result is processed only
                    // when getMethod reports syncGame.
                    case 1:
                        if (activity.getMethod().equals("syncGame")) {
                            activity.processingData(activity.getResultStr());
                        }
                        break;
                    case SYNC_GAME_DATA:
                        activity.syncData();
                        break;
                }
            }
        }
    }
}
