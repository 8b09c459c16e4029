/*
 * Defines the local SQLite schema: a session table and a command table, both keyed by a game_id
 * text column. onCreate runs both CREATE TABLE IF NOT EXISTS statements when the database file is
 * first created; onUpgrade is empty, so passing a higher version changes no table.
 */
package com.norbelia.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BLSQLHelper extends SQLiteOpenHelper
{
	private static final String t_db_name = "t_basketball";

	private static final int VERSION = 1;

	public static final String t_game_session = "t_game_session";

	public static final String t_game_stats_command = "t_game_stats_command";

	private String create_table = "CREATE TABLE IF NOT EXISTS ";

	/**
	 * One row per stored session, with the session body in the game_session text column, which
	 * defaults to an empty string.
	 */
	private String create_session_table = create_table + t_game_session + "(id integer primary key autoincrement, " +
			"game_id text NOT NULL DEFAULT '-1', is_rollback_all bool DEFAULT false, game_session text NOT NULL DEFAULT ''" + ")";

	/**
	 * One row per statistics command; the autoincrement id gives rows a growing order, and
	 * is_rollback with rollback_time mark commands that were undone.
	 */
	private String create_command_table = create_table + t_game_stats_command
			+ "(id integer primary key autoincrement, " +
			"game_id text NOT NULL DEFAULT '-1'," + " quarter_id text NOT NULL DEFAULT '-1', command_type text, " +
			"past_time text DEFAULT '0', trigger_time text, data_obj text DEFAULT '', " +
			"is_rollback bool DEFAULT false, rollback_time text" + ")";

	/**
	 * Uses the default file name t_db_name at VERSION 1.
	 */
	public BLSQLHelper(Context context)
	{
		super(context, t_db_name, null, VERSION);
	}

	public BLSQLHelper(Context context, String name)
	{
		super(context, name, null, VERSION);
	}

	public BLSQLHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
	}

	public BLSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(create_session_table);

		db.execSQL(create_command_table);
	}

	/**
	 * Left empty, so raising the version keeps existing tables exactly as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
