/*
 * Processes stats commands one at a time through a single shared instance. pushProcessCommand
 * appends a StateCommand and signals a Handler. On PROCESS_COMMANDS, the Handler takes the oldest
 * command and parses its JSON params. It stores them in the local database under the current game
 * session's id and quarter, then reports a success PostMessage to the listener. isProcessing,
 * processCommandOne and postMessage are shared between the processor and its Handler. An HTTP
 * path, codes 1 and 2 in handleMessage, reports server results and network errors to the same
 * listener and schedules the queue again.
 */
package com.norbelia.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.HttpThread;
import com.norbelia.android.data.StatisticsActionDataSourceHelper;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.StateCommand;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.log.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class StateActionProcessor {

    private static final String TAG = StateActionProcessor.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile StateActionProcessor instance;

    /**
     * Held for the life of the singleton and used to open the database manager.
     */
    private Context context;

    /**
     * Kept apart from codes 1 and 2, which handleMessage treats as HTTP result and HTTP error.
     */
    private static final int PROCESS_COMMANDS = 69905;

    /**
     * Used as a FIFO queue: added at the end, taken from index 0.
     */
    private ArrayList<StateCommand> processCommands = new ArrayList<StateCommand>();

    private StateCommand processCommandOne = null;// 当前正在处理的命令

    private boolean isProcessing = false;// 正在处理标识

    /**
     * Last request started by getData; getResultStr and getMethod read from it and fall back when
     * it is null.
     */
    private HttpThread indexThread;

    /**
     * Created with the processor, so it is bound to the looper of the thread that first calls
     * getInstance.
     */
    private DataHandler mDataHandler = new DataHandler(this);

    private OnProcessFinishedListener mProcessFinishedListener;

    /**
     * Last outcome passed to the listener; each success, HTTP result or error overwrites it.
     */
    private PostMessage<Integer> postMessage;

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Form in which a parsed command is saved. It holds the same four values as ActionParam, but
     * its fields are named params and type. gson.toJson therefore writes the keys params, type,
     * triggerTime and pastTime.
     */
    public class ActionParamNew {
        private ActionParamObject params;

        private int type;

        private long triggerTime;

        private long pastTime;

        public ActionParamNew(ActionParamObject params, int type, long triggerTime,
                long pastTime) {
            this.params = params;
            this.type = type;
            this.triggerTime = triggerTime;
            this.pastTime = pastTime;
        }

        public ActionParamObject getParams() {
            return params;
        }

        public void setParams(ActionParamObject params) {
            this.params = params;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(long triggerTime) {
            this.triggerTime = triggerTime;
        }

        public long getPastTime() {
            return pastTime;
        }

        public void setPastTime(long pastTime) {
            this.pastTime = pastTime;
        }

    }

    /**
     * One action's payload, read and written by Gson by field name. Player references are strings,
     * team references are longs, and the offsets are kept as strings.
     */
    public class ActionParamObject {
        private String targetUserId;// 目标用户

        private long teamId;// 目标队伍

        private String assistBy;// 谁送的助攻

        private String foulBy;// 谁犯规

        private long foulTeamId;// 犯规方队伍

        private String reboundBy;// 谁抢到篮板

        private long reboundTeamId;// 篮板方队伍

        private String blockBy;// 谁盖帽

        private long blockTeamId;// 盖帽方队伍

        private String stealTo;// 抢断对象

        private String foulTo;// 犯规给了谁

        private String horizontalOffset;// 水平偏移

        private String verticalOffset;// 垂直偏移

        private int shootArea;// 投篮区域

        private int hostScore;// 主队比分

        private int guestScore;// 客队比分

        public ActionParamObject(String targetUserId, long teamId, String assistBy, String foulBy,
                long foulTeamId, String reboundBy, long reboundTeamId, String blockBy,
                long blockTeamId, String stealTo, String foulTo, String horizontalOffset,
                String verticalOffset, int shootArea, int hostScore, int guestScore) {
            this.targetUserId = targetUserId;
            this.teamId = teamId;
            this.assistBy = assistBy;
            this.foulBy = foulBy;
            this.foulTeamId = foulTeamId;
            this.reboundBy = reboundBy;
            this.reboundTeamId = reboundTeamId;
            this.blockBy = blockBy;
            this.blockTeamId = blockTeamId;
            this.stealTo = stealTo;
            this.foulTo = foulTo;
            this.horizontalOffset = horizontalOffset;
            this.verticalOffset = verticalOffset;
            this.shootArea = shootArea;
            this.hostScore = hostScore;
            this.guestScore = guestScore;
        }

        public String getTargetUserId() {
            return targetUserId;
        }

        public void setTargetUserId(String targetUserId) {
            this.targetUserId = targetUserId;
        }

        public long getTeamId() {
            return teamId;
        }

        public void setTeamId(long teamId) {
            this.teamId = teamId;
        }

        public String getAssistBy() {
            return assistBy;
        }

        public void setAssistBy(String assistBy) {
            this.assistBy = assistBy;
        }

        public String getFoulBy() {
            return foulBy;
        }

        public void setFoulBy(String foulBy) {
            this.foulBy = foulBy;
        }

        public long getFoulTeamId() {
            return foulTeamId;
        }

        public void setFoulTeamId(long foulTeamId) {
            this.foulTeamId = foulTeamId;
        }

        public String getReboundBy() {
            return reboundBy;
        }

        public void setReboundBy(String reboundBy) {
            this.reboundBy = reboundBy;
        }

        public long getReboundTeamId() {
            return reboundTeamId;
        }

        public void setReboundTeamId(long reboundTeamId) {
            this.reboundTeamId = reboundTeamId;
        }

        public String getBlockBy() {
            return blockBy;
        }

        public void setBlockBy(String blockBy) {
            this.blockBy = blockBy;
        }

        public long getBlockTeamId() {
            return blockTeamId;
        }

        public void setBlockTeamId(long blockTeamId) {
            this.blockTeamId = blockTeamId;
        }

        public String getStealTo() {
            return stealTo;
        }

        public void setStealTo(String stealTo) {
            this.stealTo = stealTo;
        }

        public String getFoulTo() {
            return foulTo;
        }

        public void setFoulTo(String foulTo) {
            this.foulTo = foulTo;
        }

        public String getHorizontalOffset() {
            return horizontalOffset;
        }

        public void setHorizontalOffset(String horizontalOffset) {
            this.horizontalOffset = horizontalOffset;
        }

        public String getVerticalOffset() {
            return verticalOffset;
        }

        public void setVerticalOffset(String verticalOffset) {
            this.verticalOffset = verticalOffset;
        }

        public int getShootArea() {
            return shootArea;
        }

        public void setShootArea(int shootArea) {
            this.shootArea = shootArea;
        }

        public int getHostScore() {
            return hostScore;
        }

        public void setHostScore(int hostScore) {
            this.hostScore = hostScore;
        }

        public int getGuestScore() {
            return guestScore;
        }

        public void setGuestScore(int guestScore) {
            this.guestScore = guestScore;
        }
    }

    /**
     * Shape Gson expects in StateCommand params: keys dataObj, typeCode, triggerTime and pastTime.
     * A missing key leaves that field null or 0.
     */
    private class ActionParam {
        private ActionParamObject dataObj;

        private int typeCode;

        private long triggerTime;

        private long pastTime;

        public ActionParam(ActionParamObject params, int type, long triggerTime, long pastTime) {
            this.dataObj = params;
            this.typeCode = type;
            this.triggerTime = triggerTime;
            this.pastTime = pastTime;
        }

        public ActionParamObject getDataObj() {
            return dataObj;
        }

        public void setDataObj(ActionParamObject dataObj) {
            this.dataObj = dataObj;
        }

        public int getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(int typeCode) {
            this.typeCode = typeCode;
        }

        public long getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(long triggerTime) {
            this.triggerTime = triggerTime;
        }

        public long getPastTime() {
            return pastTime;
        }

        public void setPastTime(long pastTime) {
            this.pastTime = pastTime;
        }

        /**
         * Used for logging; dataObj prints in Object's default form, since ActionParamObject
         * defines no toString.
         */
        @Override
        public String toString() {
            return "{params:" + dataObj + ", type:" + typeCode + ", triggerTime:" + triggerTime
                    + ", pastTime:" + pastTime + "}";
        }
    }

    /**
     * Only the first caller's context is kept, and it lives as long as the singleton; contexts
     * passed to later calls are ignored.
     */
    public static StateActionProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (StateActionProcessor.class) {
                if (instance == null) {
                    instance = new StateActionProcessor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Receives the outcome together with the command it belongs to. After a database write, the
     * first PostMessage argument is 0; after a network error it is 1, with an error text. After an
     * HTTP result it is whatever the response JSON parsed into.
     */
    public interface OnProcessFinishedListener {
        void onProcessFinished(PostMessage<Integer> postMessage, StateCommand command);
    }

    private StateActionProcessor(Context context) {
        this.context = context;
    }

    /**
     * Each push sends one message, and each message takes at most one command. So pushing three
     * commands in a row leads to three queue checks, one per command.
     */
    public void pushProcessCommand(StateCommand command) {
        processCommands.add(command);
        mDataHandler.sendEmptyMessage(PROCESS_COMMANDS);
    }

    /**
     * Drops queued commands, forgets the current one and removes pending queue checks, including
     * the 500 ms recheck; a later push starts checks again.
     */
    public void stopProcessCommand() {
        processCommands.clear();
        processCommandOne = null;
        mDataHandler.removeMessages(PROCESS_COMMANDS);
    }

    public void setOnProcessFinishedListener(OnProcessFinishedListener listener) {
        mProcessFinishedListener = listener;
    }

    /**
     * Each call replaces indexThread, so the result and method lookups always read the latest
     * request.
     */
    private void getData(Handler myHandler, String method, String params) {
        indexThread = new HttpThread(myHandler, method, params, 1);
        indexThread.start();
    }

    private String getResultStr() {
        return indexThread == null ? null : indexThread.getResultStr();
    }

    /**
     * "norbelia" is returned when no request has been made. DataHandler compares this value with
     * the current command's action.
     */
    private String getMethod() {
        return indexThread == null ? "norbelia" : indexThread.getMethod();
    }

    /**
     * An empty body returns here, before the busy flag is cleared or a queue check is scheduled.
     * Otherwise the body is parsed, reported with the current command, and the queue is checked
     * again 100 ms later.
     */
    private void processingData(String str) {
        Logger.d(TAG, str);
        if (StringUtils.isEmpty(str)) {
            return;
        }
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessage = (PostMessage) gson.fromJson(str, mType);
        if (mProcessFinishedListener != null) {
            mProcessFinishedListener.onProcessFinished(postMessage, processCommandOne);
        }
        isProcessing = false;
        mDataHandler.sendEmptyMessageDelayed(PROCESS_COMMANDS, 100);
    }

    private void processCommandsAction() {
        // Handles at most one command per message, and only while no other command is marked busy.
        if (processCommands.size() != 0 && !isProcessing) {
            isProcessing = true;
            processCommandOne = processCommands.remove(0);
            Logger.i(TAG,
                    processCommandOne.getAction() + " ---:--- " + processCommandOne.getParams());
            Gson gson = new Gson();
            // Game id and quarter come from the session at processing time, not push time. A
            // command processed after a quarter change is therefore stored with the new quarter.
            StateInfo.State session = StatisticsActionDataSourceHelper.getInstance().getGameSession();

            // Example: params {"dataObj":{...},"typeCode":5,"triggerTime":t,"pastTime":p} are
            // saved by gson.toJson(actionParamNew) as
            // {"params":{...},"type":5,"triggerTime":t,"pastTime":p}.
            ActionParam actionParam = gson.fromJson(processCommandOne.getParams(), ActionParam.class);
            ActionParamNew actionParamNew = new ActionParamNew(actionParam.getDataObj(),
                    actionParam.getTypeCode(), actionParam.getTriggerTime(), actionParam.getPastTime());
            BLDBManager.getInstance(context).insertStatsCommandWithType(actionParam.getTypeCode(), session.getGameId(), session.getQuarterNumber(), actionParam.getPastTime(), actionParam.getTriggerTime(),
                    gson.toJson(actionParamNew), false, 0L);

            // Cleared in the same call, so the next PROCESS_COMMANDS message can take the next
            // command.
            isProcessing = false;
            postMessage = new PostMessage<Integer>(0, null, 0);
            if (mProcessFinishedListener != null) {
                mProcessFinishedListener.onProcessFinished(postMessage, processCommandOne);
            }
        } else {
            // When the queue is empty or busy, it checks again after 500 ms. Once such a message
            // arrives, checks repeat every 500 ms until stopProcessCommand removes them.
            mDataHandler.sendEmptyMessageDelayed(PROCESS_COMMANDS, 500);
        }
    }

    /**
     * Static with a weak reference, so pending messages do not keep the processor reachable;
     * messages that arrive after it is collected are ignored.
     */
    private static class DataHandler extends Handler {
        private WeakReference<StateActionProcessor> weakReference;

        public DataHandler(StateActionProcessor processor) {
            weakReference = new WeakReference<StateActionProcessor>(processor);
        }

        @Override
        public void handleMessage(Message msg) {
            StateActionProcessor processor = weakReference.get();
            if (processor != null) {
                switch (msg.what) {
                    // A result is used only if the last request's method equals the current
                    // command's action, so a reply to an earlier request is dropped.
                    case 1:
                        String dataType = processor.getMethod();
                        if (dataType.equals(processor.processCommandOne.getAction())) {
                            processor.processingData(processor.getResultStr());
                        }
                        break;

                    // Reports code 1 with a fixed text for the current command. It then clears the
                    // busy flag so the queue check 100 ms later can continue.
                    case 2:
                        processor.postMessage = new PostMessage<Integer>(1,
                                "网络错误，请稍后再试", 0);
                        if (processor.mProcessFinishedListener != null) {
                            processor.mProcessFinishedListener.onProcessFinished(
                                    processor.postMessage, processor.processCommandOne);
                        }

                        processor.isProcessing = false;
                        processor.mDataHandler.sendEmptyMessageDelayed(PROCESS_COMMANDS, 100);
                        break;

                    case PROCESS_COMMANDS:
                        processor.processCommandsAction();
                        break;

                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

}
