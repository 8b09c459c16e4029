/*
 * Keeps a local SQLite copy of game sessions, stored as JSON in t_game_session, and of recorded
 * stat commands in t_game_stats_command, and reconciles them with the server. The single instance
 * comes from getInstance. syncCheckStatGameWithGameStatAuth compares a server session with the
 * local row and does one of three things: stores the server copy, overwrites the local copy, or
 * posts the pending commands through HttpThread. For the "syncGame" request, DataHandler receives
 * the reply, and processingData deletes the sent commands, saves the server session and calls the
 * listener. The id of the last command sent is saved under "data_last_command_id" before the
 * request and read back after the reply. Each database method opens and closes its own
 * BLSQLHelper.
 */
package com.norbelia.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.domain.StateServerSession;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StateActionProcessor;
import com.norbelia.android.utils.StateScoreUtil;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BLDBManager {
    private static final String TAG = BLDBManager.class.getSimpleName();
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly constructed object.
     */
    private static volatile BLDBManager instance;

    /**
     * Comes from the first getInstance call only; later callers' contexts are ignored. It builds
     * every BLSQLHelper and is passed to Util for the stored last command id.
     */
    private Context context;
    /**
     * Only the most recent request thread; each getData call replaces it, so getMethod and
     * getResultStr describe the latest request only.
     */
    private HttpThread indexThread;
    /**
     * One instance writes session JSON and reads it back and also parses command data_obj strings.
     * Pretty printing and disabled HTML escaping only change how the stored text looks.
     */
    private Gson gson;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * manager. So the first getInstance call must run on a thread with a Looper, and
     * processingData runs on that thread.
     */
    private DataHandler mDataHandler = new DataHandler(this);

    private BLDBManager(Context context) {
        this.context = context;
        gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check,
     * inside the lock, stops two racing threads from each creating an instance.
     */
    public static BLDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BLDBManager.class) {
                if (instance == null) {
                    instance = new BLDBManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A single slot, so a new listener replaces the old one. It is called with (true, session)
     * after a session is stored or synced, and with (false, null) when there was nothing local to
     * send.
     */
    private OnCompletionListener mOnCompletionListener;

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public interface OnCompletionListener {
        void completion(boolean synchronize, StateInfo.State state);
    }

    /**
     * Parses every stored session and keeps those whose offline-modified flag is set. The result
     * is empty when the table is empty or nothing is pending.
     */
    public ArrayList<StateInfo.State> getUnSyncSessions() {
        ArrayList<StateInfo.State> sessionsUnSync = new ArrayList();

        ArrayList<StateInfo.State> sessions = getSessionStatuses();
        for (StateInfo.State session : sessions) {
            if (session.isHasModifyedInOffline()) {
                sessionsUnSync.add(session);
            }
        }

        return sessionsUnSync;
    }

    /**
     * Three outcomes. If no local row exists, the server session is written and the listener gets
     * true. If a local row exists and was modified offline, its commands are sent to the server
     * and the listener fires later from processingData. Otherwise the local row is overwritten
     * with the server copy and the listener gets (false, null).
     */
    public void syncCheckStatGameWithGameStatAuth(StateInfoAuth stateInfoAuth) {
        StateInfo.State session = getSessionStatus("game_id='" + stateInfoAuth.getValue().getSession().getGameId() + "'");
        boolean localSQLContainsGame = session != null ? true : false;
        Logger.i(TAG, "localSQLContainsGame : " + (localSQLContainsGame ? "YES" : "NO"));
        if (!localSQLContainsGame) {
            String sessionStr = gson.toJson(stateInfoAuth.getValue().getSession());

            BLSQLHelper sqlHelper = new BLSQLHelper(context);
            SQLiteDatabase dbview = sqlHelper.getWritableDatabase();
            // The cursor count decides between insert and update, so this path never adds a second
            // row for the same game_id.
            Cursor cursor = dbview.query(
                    "t_game_session",
                    new String[]{"game_id"}, "game_id=?",
                    new String[]{"" + stateInfoAuth.getValue().getSession().getGameId()}, null, null, null);

            ContentValues values = new ContentValues();
            values.put("game_id", stateInfoAuth.getValue().getSession().getGameId());
            values.put("game_session", sessionStr);

            SQLiteDatabase database = sqlHelper.getWritableDatabase();
            if (cursor.getCount() == 0) {
                database.insertOrThrow("t_game_session", null, values);
            } else {
                database.update("t_game_session", values, "game_id=?", new String[]{"" + stateInfoAuth.getValue().getSession().getGameId()});
            }
            // Everything opened above is closed here, including both database handles from the
            // same helper, before the listener runs.
            database.close();
            cursor.close();
            dbview.close();
            sqlHelper.close();
            Logger.i(TAG, "SyncGameWithoutLocalSQLContains");
            if (mOnCompletionListener != null) {
                mOnCompletionListener.completion(true, stateInfoAuth.getValue().getSession());
            }
        } else {
            StateInfo.State notSynchronizedGameSession = queryNotSynchronizedGameSessionWithGameId(stateInfoAuth.getValue().getSession().getGameId());
            if (notSynchronizedGameSession.isHasModifyedInOffline()) {
                CommandAll commandAll = queryNotSynchronizedGameStatsCommandWithGameId(stateInfoAuth.getValue().getSession().getGameId());
                // The id is stored before the request so that processingData deletes only the rows
                // that were sent. For example, if pending rows have ids 5 to 9, "9" is stored; on
                // success, rows with id up to 9 are deleted, and a row added meanwhile with id 10
                // stays.
                Util.setBallData(context, "data_last_command_id", "" + commandAll.getLastCommandId());

                // Adds gameId, the current time, needInitialLineup and the player lineup to the
                // command bundle before it is turned into request parameters.
                commandAll = transformJSONMergeWithNotSyncCommands(commandAll, notSynchronizedGameSession);

                // Asynchronous: the reply reaches processingData through mDataHandler, so the
                // listener is not called on this path until then.
                getData(mDataHandler, "syncGame", DataParamsUtil.paramsState(context, commandAll));
            } else {
                // Nothing local is pending, so the server's session replaces the stored JSON.
                updateSessionStatus(stateInfoAuth.getValue().getSession().getGameId(), stateInfoAuth.getValue().getSession());
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.completion(false, null);
                }
            }
        }
    }

    /**
     * Defaults the flag to true, so the saved session counts as pending for getUnSyncSessions and
     * for the next sync check.
     */
    public void updateLocalSessionWithGameSession(StateInfo.State session) {
        updateLocalSessionWithGameSession(session, true);
    }

    /**
     * The flag is set on the object before it is serialized, so the stored JSON carries it.
     * updateSessionStatus only updates an existing row: if the game has no row, nothing is
     * written, but the in-memory session is still handed to StatisticsActionDataSourceHelper.
     */
    public void updateLocalSessionWithGameSession(StateInfo.State session, boolean hasModifyedInOffline) {
        session.setHasModifyedInOffline(hasModifyedInOffline);
        updateSessionStatus(session.getGameId(), session);

        StatisticsActionDataSourceHelper.getInstance().setGameSession(session);
    }

    /**
     * Appends one command row. A Boolean in ContentValues is stored as 1 or 0, which
     * getCommandStatus reads back with == 1. insertOrThrow raises SQLException instead of
     * returning -1 when the insert fails.
     */
    public void insertStatsCommandWithType(int actionType, long game_id, int quarter_id, long past_time, long trigger_time, String data_obj, boolean is_rollback, long rollback_time) {
        BLSQLHelper sqlHelper = new BLSQLHelper(context);

        ContentValues values = new ContentValues();
        values.put("game_id", game_id);
        values.put("quarter_id", quarter_id);
        values.put("command_type", actionType);
        values.put("past_time", past_time);
        values.put("trigger_time", trigger_time);
        values.put("data_obj", data_obj);
        values.put("is_rollback", is_rollback);
        values.put("rollback_time", rollback_time);

        SQLiteDatabase database = sqlHelper.getWritableDatabase();
        database.insertOrThrow("t_game_stats_command", null, values);
        database.close();
        sqlHelper.close();

        Logger.i(TAG, "insertCommandSuccess ...");
    }

    public void rollbackCommandWithType(int actionType, long game_id, long trigger_time, boolean is_rollback, long rollback_time, StateInfo.State session) {
        // Rows are matched by game, command type and trigger time, so every row sharing that
        // triple is collected and later flagged together.
        CommandAll commandAll = getCommandStatus("game_id='" + game_id + "' and command_type = '" + actionType + "'" + " and trigger_time = '" + trigger_time + "'");
        Logger.i(TAG, "rollbackCommandWithType commandAll : " + commandAll.toString());
        // executedCommands is not null here, because getCommandStatus keeps the empty default list
        // when no row has data. Rows whose data_obj is empty do not count toward the size.
        if (commandAll != null && commandAll.executedCommands.size() > 0) {
            // The session is reversed and saved before the rows are flagged, so the command stays
            // unflagged if the reversal throws.
            inner_ReverseGameSession(session, actionType, commandAll);
            updateCommandStatus(game_id, actionType, trigger_time, is_rollback, rollback_time);
        }
    }

    /**
     * Mutates and returns the same bundle. Players are split by is_temp, and temp players from
     * both teams go into one list, host players first. Example: a host team of 5 with one temp
     * player and a guest team of 4 with one temp player give hostPlayers 4, guestPlayers 3 and
     * tempPlayers 2.
     */
    public CommandAll transformJSONMergeWithNotSyncCommands(CommandAll commandAll, StateInfo.State session) {
        commandAll.gameId = session.getGameId();
        commandAll.time = System.currentTimeMillis();
        commandAll.needInitialLineup = session.isNeedInitialLineup();

        int hostPlayersCount = session.getHostTeam().getPlayers().size();
        int guestPlayersCount = session.getGuestTeam().getPlayers().size();
        ArrayList<StateInfo.StatePlayerInfo> hostPlayers = new ArrayList<>();
        ArrayList<StateInfo.StatePlayerInfo> guestPlayers = new ArrayList<>();
        ArrayList<StateInfo.StatePlayerInfo> tempPlayers = new ArrayList<>();

        StateInfo.StatePlayerInfo playerInfo;

        for (int i = 0; i < hostPlayersCount; i++) {
            playerInfo = session.getHostTeam().getPlayers().get(i);
            if (!playerInfo.is_temp()) {
                hostPlayers.add(playerInfo);
            } else {
                tempPlayers.add(playerInfo);
            }
        }

        for (int i = 0; i < guestPlayersCount; i++) {
            playerInfo = session.getGuestTeam().getPlayers().get(i);
            if (!playerInfo.is_temp()) {
                guestPlayers.add(playerInfo);
            } else {
                tempPlayers.add(playerInfo);
            }
        }

        CommandLineup lineup = new CommandLineup();
        lineup.hostId = session.getHostTeam().getId();
        lineup.hostColor = session.getHostTeam().getColor();
        lineup.hostPlayers = hostPlayers;

        lineup.guestId = session.getGuestTeam().getId();
        lineup.guestColor = session.getGuestTeam().getColor();
        lineup.guestPlayers = guestPlayers;

        lineup.tempPlayers = tempPlayers;

        commandAll.lineup = lineup;
        return commandAll;
    }

    /**
     * Undoes the counters changed by the last command in the list. That is the matching row with
     * the highest id, because getCommandStatus orders rows by id ascending. Any action value not
     * handled below changes nothing, but the session is still saved as modified offline.
     */
    private void inner_ReverseGameSession(StateInfo.State gameSession, int action, CommandAll commandAll) {
        if (commandAll.executedCommands.size() == 0) {
            // The toast is reached only when another caller passes an empty list, because
            // rollbackCommandWithType checks the size first.
            ToastUtils.showToast("无可回滚数据");
        } else {
            int hostPlayerCount = gameSession.getHostTeam().getPlayers().size();
            int guestPlayerCount = gameSession.getGuestTeam().getPlayers().size();

            // Only the last command is reversed, even when several rows matched the game, type and
            // trigger time.
            StateActionProcessor.ActionParamNew paramNew = commandAll.executedCommands.get(commandAll.executedCommands.size() - 1);
            long teamId = paramNew.getParams().getTeamId();
            String ballerId = paramNew.getParams().getTargetUserId();
            long foulTeamId = paramNew.getParams().getFoulTeamId();
            String foulByBallerId = paramNew.getParams().getFoulBy();

            // Action 1 subtracts one from the team's fouls and total fouls and from the fouls of
            // the first player whose user id equals the target user id. Any teamId that is not the
            // host id falls to the guest branch.
            if (action == 1) {
                if (teamId == gameSession.getHostTeam().getId()) {
                    gameSession.getHostTeam().setFouls(gameSession.getHostTeam().getFouls() - 1);
                    gameSession.getHostTeam().setTotalFouls(gameSession.getHostTeam().getTotalFouls() - 1);
                    for (int i = 0; i < hostPlayerCount; i++) {
                        StateInfo.StatePlayerInfo playerInfo = (StateInfo.StatePlayerInfo) gameSession.getHostTeam().getPlayers().get(i);
                        // The loop stops at the first match. If no player matches, only the team
                        // counts change.
                        if (playerInfo.getUserId().equals(ballerId)) {
                            int fouls = playerInfo.getFouls();
                            ((StateInfo.StatePlayerInfo) gameSession.getHostTeam().getPlayers().get(i)).setFouls(fouls - 1);
                            break;
                        }
                    }
                } else {
                    gameSession.getGuestTeam().setFouls(gameSession.getGuestTeam().getFouls() - 1);
                    gameSession.getGuestTeam().setTotalFouls(gameSession.getGuestTeam().getTotalFouls() - 1);
                    for (int i = 0; i < guestPlayerCount; i++) {
                        StateInfo.StatePlayerInfo playerInfo = (StateInfo.StatePlayerInfo) gameSession.getGuestTeam().getPlayers().get(i);
                        if (playerInfo.getUserId().equals(ballerId)) {
                            int fouls = playerInfo.getFouls();
                            ((StateInfo.StatePlayerInfo) gameSession.getGuestTeam().getPlayers().get(i)).setFouls(fouls - 1);
                            break;
                        }
                    }
                }
            } else if (action == 12) {
                // Action 12 subtracts StateScoreUtil.score(session, 4099) from the score of the
                // team matching teamId, or from the guest team for any other id.
                if (teamId == gameSession.getHostTeam().getId())
                    gameSession.getHostTeam().setScore(gameSession.getHostTeam().getScore() - StateScoreUtil.score(gameSession, 4099));
                else
                    gameSession.getGuestTeam().setScore(gameSession.getGuestTeam().getScore() - StateScoreUtil.score(gameSession, 4099));
            } else if (action == 2 || action == 4) {
                // For actions 2 and 4, the foul undo runs only when both a positive foulTeamId and
                // a non-empty foulBy id are present. The score undo below runs in either case.
                if (foulTeamId > 0 && !StringUtils.isEmpty(foulByBallerId)) {
                    if (foulTeamId == gameSession.getHostTeam().getId()) {
                        gameSession.getHostTeam().setFouls(gameSession.getHostTeam().getFouls() - 1);
                        gameSession.getHostTeam().setTotalFouls(gameSession.getHostTeam().getTotalFouls() - 1);
                        for (int i = 0; i < hostPlayerCount; i++) {
                            StateInfo.StatePlayerInfo playerInfo = (StateInfo.StatePlayerInfo) gameSession.getHostTeam().getPlayers().get(i);
                            if (playerInfo.getUserId().equals(foulByBallerId)) {
                                int fouls = playerInfo.getFouls();
                                ((StateInfo.StatePlayerInfo) gameSession.getHostTeam().getPlayers().get(i)).setFouls(fouls - 1);
                                break;
                            }
                        }
                    } else {
                        gameSession.getGuestTeam().setFouls(gameSession.getGuestTeam().getFouls() - 1);
                        gameSession.getGuestTeam().setTotalFouls(gameSession.getGuestTeam().getTotalFouls() - 1);
                        for (int i = 0; i < guestPlayerCount; i++) {
                            StateInfo.StatePlayerInfo playerInfo = (StateInfo.StatePlayerInfo) gameSession.getGuestTeam().getPlayers().get(i);
                            if (playerInfo.getUserId().equals(foulByBallerId)) {
                                int fouls = playerInfo.getFouls();
                                ((StateInfo.StatePlayerInfo) gameSession.getGuestTeam().getPlayers().get(i)).setFouls(fouls - 1);
                                break;
                            }
                        }
                    }
                }

                // The score subtracted depends on the action: 4097 is passed to
                // StateScoreUtil.score for action 2, and 4098 for action 4.
                if (teamId == gameSession.getHostTeam().getId()) {
                    if (action == 2) {
                        gameSession.getHostTeam().setScore(gameSession.getHostTeam().getScore() - StateScoreUtil.score(gameSession, 4097));
                    } else {
                        gameSession.getHostTeam().setScore(gameSession.getHostTeam().getScore() - StateScoreUtil.score(gameSession, 4098));
                    }
                } else {
                    if (action == 2) {
                        gameSession.getGuestTeam().setScore(gameSession.getGuestTeam().getScore() - StateScoreUtil.score(gameSession, 4097));
                    } else {
                        gameSession.getGuestTeam().setScore(gameSession.getGuestTeam().getScore() - StateScoreUtil.score(gameSession, 4098));
                    }
                }
            } else if (action == 3 || action == 5) {
                // Actions 3 and 5 share the conditional foul undo with 2 and 4 but leave both
                // scores unchanged.
                if (foulTeamId > 0 && !StringUtils.isEmpty(foulByBallerId)) {
                    if (foulTeamId == gameSession.getHostTeam().getId()) {
                        gameSession.getHostTeam().setFouls(gameSession.getHostTeam().getFouls() - 1);
                        gameSession.getHostTeam().setTotalFouls(gameSession.getHostTeam().getTotalFouls() - 1);
                        for (int i = 0; i < hostPlayerCount; i++) {
                            StateInfo.StatePlayerInfo playerInfo = (StateInfo.StatePlayerInfo) gameSession.getHostTeam().getPlayers().get(i);
                            if (playerInfo.getUserId().equals(foulByBallerId)) {
                                int fouls = playerInfo.getFouls();
                                ((StateInfo.StatePlayerInfo) gameSession.getHostTeam().getPlayers().get(i)).setFouls(fouls - 1);
                                break;
                            }
                        }
                    } else {
                        gameSession.getGuestTeam().setFouls(gameSession.getGuestTeam().getFouls() - 1);
                        gameSession.getGuestTeam().setTotalFouls(gameSession.getGuestTeam().getTotalFouls() - 1);
                        for (int i = 0; i < guestPlayerCount; i++) {
                            StateInfo.StatePlayerInfo playerInfo = (StateInfo.StatePlayerInfo) gameSession.getGuestTeam().getPlayers().get(i);
                            if (playerInfo.getUserId().equals(foulByBallerId)) {
                                int fouls = playerInfo.getFouls();
                                ((StateInfo.StatePlayerInfo) gameSession.getGuestTeam().getPlayers().get(i)).setFouls(fouls - 1);
                                break;
                            }
                        }
                    }
                }
            }

            // Saves the session with the offline-modified flag set to true, so the rollback is
            // sent on the next sync.
            updateLocalSessionWithGameSession(gameSession);
        }
    }

    /**
     * Deletes only rows with id up to lastCommandId for this game, so commands recorded after the
     * sync began stay for the next sync.
     */
    public void deleteGameStatsCommandWithGameId(long gameId, long lastCommandId) {
        Logger.i(TAG, "deleteGameStatsCommandWithGameId : " + gameId);
        BLSQLHelper sqlHelper = new BLSQLHelper(context);
        SQLiteDatabase database = sqlHelper.getWritableDatabase();

        database.delete("t_game_stats_command", "game_id=? and id <=?", new String[]{"" + gameId, "" + lastCommandId});
        database.close();
        sqlHelper.close();
    }

    public void deleteGameSessionWithGameId(long gameId) {
        Logger.i(TAG, "deleteGameSessionWithGameId : " + gameId);
        BLSQLHelper sqlHelper = new BLSQLHelper(context);
        SQLiteDatabase database = sqlHelper.getWritableDatabase();

        database.delete("t_game_session", "game_id=?", new String[]{"" + gameId});
        database.close();
        sqlHelper.close();
    }

    /**
     * The result's lastCommandId is the id of the final matching row, or 0 when the game has no
     * commands.
     */
    public CommandAll queryNotSynchronizedGameStatsCommandWithGameId(long gameId) {
        return getCommandStatus("game_id='" + gameId + "'");
    }

    private StateInfo.State queryNotSynchronizedGameSessionWithGameId(long gameId) {
        return getSessionStatus("game_id='" + gameId + "'");
    }

    /**
     * sql is used as a raw WHERE clause. Only the first row in id order is parsed, and the method
     * returns null when no row matches.
     */
    private StateInfo.State getSessionStatus(String sql) {
        ArrayList<String> info = new ArrayList<String>();
        BLSQLHelper dbHelper = new BLSQLHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("t_game_session", null, sql, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            long gameId = cursor.getInt(cursor.getColumnIndexOrThrow("game_id"));
            boolean isRollback = cursor.getInt(cursor.getColumnIndexOrThrow("is_rollback_all")) == 1 ? true : false;
            String game_session = cursor.getString(cursor.getColumnIndexOrThrow("game_session"));
            info.add(game_session);
        }

        StateInfo.State session = null;
        if (info.size() > 0) {
            session = gson.fromJson(info.get(0), StateInfo.State.class);
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return session;
    }

    /**
     * Parses every row in id order. The list is empty when the table is empty.
     */
    private ArrayList<StateInfo.State> getSessionStatuses() {
        ArrayList<String> info = new ArrayList<String>();
        ArrayList<StateInfo.State> sessions = new ArrayList<StateInfo.State>();
        BLSQLHelper dbHelper = new BLSQLHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("t_game_session", null, null, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            String game_session = cursor.getString(cursor.getColumnIndexOrThrow("game_session"));
            info.add(game_session);
        }

        int sessionCount = info.size();
        for (int i = 0; i < sessionCount; i++) {
            StateInfo.State session = gson.fromJson(info.get(i), StateInfo.State.class);
            sessions.add(session);
        }

        cursor.close();
        database.close();
        dbHelper.close();
        return sessions;
    }

    /**
     * Turns every matching row into parts of one CommandAll. A row flagged as rolled back becomes
     * a CommandRollback, and it also becomes an executed command when its data_obj is not empty.
     * Example: row 3 with data, plus row 4 rolled back with data, give two executed commands, one
     * rollback and lastCommandId 4.
     */
    private CommandAll getCommandStatus(String sql) {
        ArrayList<Integer> info = new ArrayList();
        BLSQLHelper dbHelper = new BLSQLHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        ArrayList<StateActionProcessor.ActionParamNew> notSyncStats = new ArrayList();
        ArrayList<CommandRollback> notSyncRollbackStats = new ArrayList();

        Cursor cursor = database.query("t_game_stats_command", null, sql, null, null, null, "id ASC");
        long lastCommandId = 0;
        while (cursor.moveToNext()) {
            long id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            long gameId = cursor.getInt(cursor.getColumnIndexOrThrow("game_id"));
            int quarter_id = cursor.getInt(cursor.getColumnIndexOrThrow("quarter_id"));
            int command_type = cursor.getInt(cursor.getColumnIndexOrThrow("command_type"));
            int past_time = cursor.getInt(cursor.getColumnIndexOrThrow("past_time"));
            long trigger_time = cursor.getLong(cursor.getColumnIndexOrThrow("trigger_time"));
            String data_obj = cursor.getString(cursor.getColumnIndexOrThrow("data_obj"));
            boolean isRollback = cursor.getInt(cursor.getColumnIndexOrThrow("is_rollback")) == 1 ? true : false;
            long rollback_time = cursor.getLong(cursor.getColumnIndexOrThrow("rollback_time"));

            Logger.i(TAG, "getCommandStatus : " + data_obj);

            if (isRollback) {
                CommandRollback commandRollback = new CommandRollback();
                commandRollback.type = command_type;
                commandRollback.rollbackTime = rollback_time;
                commandRollback.triggerTime = trigger_time;
                notSyncRollbackStats.add(commandRollback);
            }

            if (!StringUtils.isEmpty(data_obj)) {
                StateActionProcessor.ActionParamNew paramNew = gson.fromJson(data_obj, StateActionProcessor.ActionParamNew.class);
                notSyncStats.add(paramNew);
            }

            // Only the final row sets lastCommandId, so it is the largest id because the query is
            // ordered by id ascending.
            if (cursor.isLast()) {
                lastCommandId = id;
            }
        }

        CommandAll commandAll = new CommandAll();
        commandAll.lastCommandId = lastCommandId;
        // Lists are replaced only when something was read, so the empty default lists stand in
        // otherwise and callers can call size() without a null check.
        if (notSyncStats.size() > 0) {
            commandAll.executedCommands = notSyncStats;
        }
        if (notSyncRollbackStats.size() > 0) {
            commandAll.rollbackedCommands = notSyncRollbackStats;
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return commandAll;
    }

    /**
     * Update only, so an unknown game_id matches zero rows and nothing is stored.
     */
    public void updateSessionStatus(long game_id, StateInfo.State session) {
        BLSQLHelper sqlHelper = new BLSQLHelper(context);
        SQLiteDatabase database = sqlHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("game_session", gson.toJson(session));
        database.update("t_game_session", cv, "game_id=?", new String[]{"" + game_id});
        database.close();
        sqlHelper.close();
    }

    /**
     * Flags every row matching the game, type and trigger-time triple, the same set
     * rollbackCommandWithType read.
     */
    public void updateCommandStatus(long game_id, int command_type, long trigger_time, boolean is_rollback, long rollback_time) {
        BLSQLHelper sqlHelper = new BLSQLHelper(context);
        SQLiteDatabase database = sqlHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_rollback", is_rollback);
        cv.put("rollback_time", rollback_time);

        database.update("t_game_stats_command", cv, "game_id=? and command_type=? and trigger_time=?", new String[]{"" + game_id, "" + command_type, "" + trigger_time});
        database.close();
        sqlHelper.close();
    }

    /**
     * Removes every stored session, whether or not it is pending sync.
     */
    public void clearSessionTable() {
        BLSQLHelper sqlHelper = new BLSQLHelper(context);
        SQLiteDatabase database = sqlHelper.getWritableDatabase();
        database.delete("t_game_session", null, null);
        database.close();
        sqlHelper.close();
    }

    /**
     * Removes every stored command, including any not yet sent.
     */
    public void clearCommandTable() {
        BLSQLHelper sqlHelper = new BLSQLHelper(context);
        SQLiteDatabase database = sqlHelper.getWritableDatabase();
        database.delete("t_game_stats_command", null, null);
        database.close();
        sqlHelper.close();
    }

    /**
     * The bundle built by getCommandStatus and completed by transformJSONMergeWithNotSyncCommands
     * before being passed to DataParamsUtil.paramsState.
     */
    public class CommandAll {

        /**
         * The highest command row id read by getCommandStatus. It is saved under
         * "data_last_command_id" to bound the deletion after sync.
         */
        private long lastCommandId;
        private ArrayList<CommandRollback> rollbackedCommands = new ArrayList();
        private ArrayList<StateActionProcessor.ActionParamNew> executedCommands = new ArrayList<StateActionProcessor.ActionParamNew>();
        private long gameId;
        private boolean needInitialLineup;
        /**
         * Set to System.currentTimeMillis() when the lineup is merged.
         */
        private long time;
        private CommandLineup lineup;

        public CommandAll() {
        }

        public CommandAll(long lastCommandId, ArrayList<CommandRollback> rollbackedCommands, ArrayList<StateActionProcessor.ActionParamNew> executedCommands, long gameId, boolean needInitialLineup, long time, CommandLineup lineup) {
            this.lastCommandId = lastCommandId;
            this.rollbackedCommands = rollbackedCommands;
            this.executedCommands = executedCommands;
            this.gameId = gameId;
            this.needInitialLineup = needInitialLineup;
            this.time = time;
            this.lineup = lineup;
        }

        public long getLastCommandId() {
            return lastCommandId;
        }

        public void setLastCommandId(long lastCommandId) {
            this.lastCommandId = lastCommandId;
        }

        public ArrayList<CommandRollback> getRollbackedCommands() {
            return rollbackedCommands;
        }

        public void setRollbackedCommands(ArrayList<CommandRollback> rollbackedCommands) {
            this.rollbackedCommands = rollbackedCommands;
        }

        public ArrayList<StateActionProcessor.ActionParamNew> getExecutedCommands() {
            return executedCommands;
        }

        public void setExecutedCommands(ArrayList<StateActionProcessor.ActionParamNew> executedCommands) {
            this.executedCommands = executedCommands;
        }

        public long getGameId() {
            return gameId;
        }

        public void setGameId(long gameId) {
            this.gameId = gameId;
        }

        public boolean isNeedInitialLineup() {
            return needInitialLineup;
        }

        public void setNeedInitialLineup(boolean needInitialLineup) {
            this.needInitialLineup = needInitialLineup;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public CommandLineup getLineup() {
            return lineup;
        }

        public void setLineup(CommandLineup lineup) {
            this.lineup = lineup;
        }

        @Override
        public String toString() {
            return "CommandAll{" +
                    "lastCommandId=" + lastCommandId +
                    ", rollbackedCommands=" + rollbackedCommands +
                    ", executedCommands=" + executedCommands +
                    ", gameId=" + gameId +
                    ", needInitialLineup=" + needInitialLineup +
                    ", time=" + time +
                    ", lineup=" + lineup +
                    '}';
        }
    }

    /**
     * One command row flagged as rolled back: type is its command_type, with the time it was
     * triggered and the time it was rolled back.
     */
    public class CommandRollback {
        private long rollbackTime;
        private long triggerTime;
        private int type;

        public CommandRollback() {
        }

        public CommandRollback(long rollbackTime, long triggerTime, int type) {
            this.rollbackTime = rollbackTime;
            this.triggerTime = triggerTime;
            this.type = type;
        }
    }

    /**
     * Team ids, colors and non-temp players for each side, plus the temp players of both teams in
     * one list.
     */
    public class CommandLineup {
        private long hostId;
        private String hostColor;
        private ArrayList<StateInfo.StatePlayerInfo> hostPlayers;

        private long guestId;
        private String guestColor;
        private ArrayList<StateInfo.StatePlayerInfo> guestPlayers;

        private ArrayList<StateInfo.StatePlayerInfo> tempPlayers;

        public CommandLineup() {
        }

        public CommandLineup(long hostId, String hostColor, ArrayList<StateInfo.StatePlayerInfo> hostPlayers, long guestId, String guestColor, ArrayList<StateInfo.StatePlayerInfo> guestPlayers, ArrayList<StateInfo.StatePlayerInfo> tempPlayers) {
            this.hostId = hostId;
            this.hostColor = hostColor;
            this.hostPlayers = hostPlayers;
            this.guestId = guestId;
            this.guestColor = guestColor;
            this.guestPlayers = guestPlayers;
            this.tempPlayers = tempPlayers;
        }
    }

    /**
     * Each call starts a new thread and replaces indexThread, so a reply to an earlier request is
     * checked against the newer thread's method name and result.
     */
    private void getData(Handler myHandler, String method, String params) {
        indexThread = new HttpThread(myHandler, method, params, 1);
        indexThread.start();
    }

    /**
     * Null before any request has run.
     */
    private String getResultStr() {
        return indexThread == null ? null : indexThread.getResultStr();
    }

    private String getMethod() {
        return indexThread == null ? "norbelia" : indexThread.getMethod();
    }

    // 处理数据
    private void processingData(String result) {
        // Handles the "syncGame" reply. An empty reply, a parse error or a positive code each
        // return without calling the listener. On success the session is saved as synced, the sent
        // commands are deleted, and the listener gets (true, server session).
        Logger.d(TAG, result);
        if (StringUtils.isEmpty(result)) {
            // A blank or null result shows a fixed toast, and no local data is touched.
            ToastUtils.showToast("网络错误，请稍后再试");
        } else {
            Gson gson = new Gson();
            // Uses a plain Gson here; the member instance is not needed just to parse the reply.
            Type mType = new TypeToken<StateServerSession>() {
            }.getType();
            StateServerSession stateServerSession;
            try {
                stateServerSession = gson.fromJson(result, mType);
            } catch (JsonParseException e) {
                // Parsing fails without a toast, and local commands and session stay as they were,
                // so the next sync sends them again.
                Logger.e(TAG, "syncGame response parse error: " + e.getMessage());
                return;
            }

            // Any positive code is shown to the user as the server's memo text, and the local data
            // stays pending.
            if (stateServerSession.getCode() > 0) {
                ToastUtils.showToast(stateServerSession.getMemo());
            } else {
                // The flag is cleared before saving, so the stored copy no longer appears in
                // getUnSyncSessions.
                stateServerSession.getValue().setHasModifyedInOffline(false);

                // Reads the id saved in syncCheckStatGameWithGameStatAuth just before the request
                // was sent.
                long lastCommandId = StringUtils.toLong(Util.getBallData(context, "data_last_command_id"));
                Logger.i(TAG, "lastCommandId : " + lastCommandId);

                StatisticsActionDataSourceHelper.getInstance().setGameSession(stateServerSession.getValue());

                // The sent commands are deleted first and the server session saved after, with the
                // flag set to false so it is not marked pending again.
                deleteGameStatsCommandWithGameId(stateServerSession.getValue().getGameId(), lastCommandId);
                updateLocalSessionWithGameSession(stateServerSession.getValue(), false);

                if (mOnCompletionListener != null) {
                    mOnCompletionListener.completion(true, stateServerSession.getValue());
                }
            }
        }
    }

    /**
     * Static with a WeakReference, so pending messages do not keep the manager strongly reachable.
     */
    private static class DataHandler extends Handler {
        private WeakReference<BLDBManager> weakReference;

        public DataHandler(BLDBManager manager) {
            weakReference = new WeakReference<BLDBManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the manager is no longer reachable, the message is dropped.
            BLDBManager manager = weakReference.get();
            if (manager != null) {
                switch (msg.what) {
                    case 1:
                        // Only "syncGame" results are processed. getMethod returns "norbelia" when
                        // no request has run, so equals never sees null.
                        if (manager.getMethod().equals("syncGame")) {
                            manager.processingData(manager.getResultStr());
                        }
                        break;
                    // what 2 shows the same fixed toast as an empty result, without changing local
                    // data.
                    case 2:
                        ToastUtils.showToast("网络错误，请稍后再试");
                        break;
                    default:
                        break;
                }
            }
            // Passes the message on to the base Handler after it has been processed.
            super.handleMessage(msg);
        }
    }
}
