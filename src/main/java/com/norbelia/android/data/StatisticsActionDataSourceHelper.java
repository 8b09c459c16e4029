/*
 * Holds the current game session for the whole process in a lazily created singleton, using
 * double-checked locking on a volatile field. BLOfflineSyncGameHelper reads the session before a
 * sync and replaces it with the server's copy after one succeeds.
 */
package com.norbelia.android.data;

import com.norbelia.android.domain.StateInfo;

public class StatisticsActionDataSourceHelper {
	private static volatile StatisticsActionDataSourceHelper instance = null;
	
	public static StatisticsActionDataSourceHelper getInstance() {
		if (instance == null) {
			synchronized (StatisticsActionDataSourceHelper.class) {
				if (instance == null) {
					instance = new StatisticsActionDataSourceHelper();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Null until the first setGameSession, so getGameSession returns null before then.
	 */
	private StateInfo.State gameSession;
	
	public void setGameSession(StateInfo.State gameSession){
		this.gameSession = gameSession;
	}
	
	public StateInfo.State getGameSession(){
		return gameSession;
	}
}
