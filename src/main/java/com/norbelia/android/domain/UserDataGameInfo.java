/*
 * Holds a record keyed by a long date and a long gameId, with a guest name string and per-game
 * counts: points, rebounds, assists, shots taken and made by type, fouls, turns, steals and
 * blocks. It also holds a second set of total fields. It only stores, returns and prints the
 * values passed to it. No field is computed from another, and no count is checked for range or
 * consistency.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class UserDataGameInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * A plain long with no unit fixed by this class. It is stored and printed as a number, not
	 * formatted as a date.
	 */
	private long date;
	private long gameId;
	/**
	 * May be null; toString then prints guestName='null'.
	 */
	private String guestName;
	private int totalPoints;
	private int totalRebounds;
	private int totalAssists;
	/**
	 * Made counts are not checked against shot counts. For example, twoPtMadeCount 5 with
	 * twoPtShootCount 3 is stored as is.
	 */
	private int twoPtShootCount;
	private int twoPtMadeCount;
	private int threePtShootCount;
	private int threePtMadeCount;
	/**
	 * freetThrowCount pairs with freetThrowMadeCount. totalFreeThrows and totalFreeThrowMade below
	 * are distinct fields, set separately.
	 */
	private int freetThrowCount;
	private int freetThrowMadeCount;
	private int fouls;
	private int turns;
	/**
	 * steals and blocks sit beside totalSteals and totalBlocks. The class keeps both and never
	 * sums or copies one into the other.
	 */
	private int steals;
	private int blocks;
	/**
	 * Stored as given, not summed from the shot counts. For example, two-point, three-point and
	 * free-throw counts of 4, 2 and 3 leave totalShoot at whatever the constructor received, not
	 * 9.
	 */
	private int totalShoot;
	/**
	 * The total fields mirror the per-game counts and the team totals in TeamStats, but nothing
	 * here ties them to either.
	 */
	private int totalTwoPoints;
	private int totalTwoPtsMade;
	private int totalThreePoints;
	private int totalThreePtsMade;
	private int totalFreeThrows;
	private int totalFreeThrowMade;
	private int totalSteals;
	private int totalBlocks;
	

	/**
	 * Takes all fields positionally in declaration order. With date and gameId both long and side
	 * by side, followed by a long run of int parameters, a swapped pair compiles and silently
	 * fills the wrong fields.
	 */
	public UserDataGameInfo(long date, long gameId, String guestName, int totalPoints, int totalRebounds, int totalAssists, int twoPtShootCount, int twoPtMadeCount, int threePtShootCount, int threePtMadeCount, int freetThrowCount, int freetThrowMadeCount, int fouls, int turns, int steals, int blocks, int totalShoot, int totalTwoPoints, int totalTwoPtsMade, int totalThreePoints, int totalThreePtsMade, int totalFreeThrows, int totalFreeThrowMade, int totalSteals, int totalBlocks) {
		this.date = date;
		this.gameId = gameId;
		this.guestName = guestName;
		this.totalPoints = totalPoints;
		this.totalRebounds = totalRebounds;
		this.totalAssists = totalAssists;
		this.twoPtShootCount = twoPtShootCount;
		this.twoPtMadeCount = twoPtMadeCount;
		this.threePtShootCount = threePtShootCount;
		this.threePtMadeCount = threePtMadeCount;
		this.freetThrowCount = freetThrowCount;
		this.freetThrowMadeCount = freetThrowMadeCount;
		this.fouls = fouls;
		this.turns = turns;
		this.steals = steals;
		this.blocks = blocks;
		this.totalShoot = totalShoot;
		this.totalTwoPoints = totalTwoPoints;
		this.totalTwoPtsMade = totalTwoPtsMade;
		this.totalThreePoints = totalThreePoints;
		this.totalThreePtsMade = totalThreePtsMade;
		this.totalFreeThrows = totalFreeThrows;
		this.totalFreeThrowMade = totalFreeThrowMade;
		this.totalSteals = totalSteals;
		this.totalBlocks = totalBlocks;
	}


	/**
	 * Prints every field in declaration order, including both the per-game and the total sets, so
	 * the output is long; date appears as the raw long.
	 */
	@Override
	public String toString() {
		return "UserDataGameInfo{" +
				"date=" + date +
				", gameId=" + gameId +
				", guestName='" + guestName + '\'' +
				", totalPoints=" + totalPoints +
				", totalRebounds=" + totalRebounds +
				", totalAssists=" + totalAssists +
				", twoPtShootCount=" + twoPtShootCount +
				", twoPtMadeCount=" + twoPtMadeCount +
				", threePtShootCount=" + threePtShootCount +
				", threePtMadeCount=" + threePtMadeCount +
				", freetThrowCount=" + freetThrowCount +
				", freetThrowMadeCount=" + freetThrowMadeCount +
				", fouls=" + fouls +
				", turns=" + turns +
				", steals=" + steals +
				", blocks=" + blocks +
				", totalShoot=" + totalShoot +
				", totalTwoPoints=" + totalTwoPoints +
				", totalTwoPtsMade=" + totalTwoPtsMade +
				", totalThreePoints=" + totalThreePoints +
				", totalThreePtsMade=" + totalThreePtsMade +
				", totalFreeThrows=" + totalFreeThrows +
				", totalFreeThrowMade=" + totalFreeThrowMade +
				", totalSteals=" + totalSteals +
				", totalBlocks=" + totalBlocks +
				'}';
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Accepts any long, including zero or negative values; no check is made.
	 */
	public void setDate(long date) {
		this.date = date;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public int getTotalRebounds() {
		return totalRebounds;
	}

	public void setTotalRebounds(int totalRebounds) {
		this.totalRebounds = totalRebounds;
	}

	public int getTotalAssists() {
		return totalAssists;
	}

	public void setTotalAssists(int totalAssists) {
		this.totalAssists = totalAssists;
	}

	public int getTwoPtShootCount() {
		return twoPtShootCount;
	}

	public void setTwoPtShootCount(int twoPtShootCount) {
		this.twoPtShootCount = twoPtShootCount;
	}

	public int getTwoPtMadeCount() {
		return twoPtMadeCount;
	}

	public void setTwoPtMadeCount(int twoPtMadeCount) {
		this.twoPtMadeCount = twoPtMadeCount;
	}

	public int getThreePtShootCount() {
		return threePtShootCount;
	}

	public void setThreePtShootCount(int threePtShootCount) {
		this.threePtShootCount = threePtShootCount;
	}

	public int getThreePtMadeCount() {
		return threePtMadeCount;
	}

	public void setThreePtMadeCount(int threePtMadeCount) {
		this.threePtMadeCount = threePtMadeCount;
	}

	public int getFreetThrowCount() {
		return freetThrowCount;
	}

	public void setFreetThrowCount(int freetThrowCount) {
		this.freetThrowCount = freetThrowCount;
	}

	public int getFreetThrowMadeCount() {
		return freetThrowMadeCount;
	}

	public void setFreetThrowMadeCount(int freetThrowMadeCount) {
		this.freetThrowMadeCount = freetThrowMadeCount;
	}

	public int getFouls() {
		return fouls;
	}

	/**
	 * Accepts any int, negative values included; the same holds for every count setter in this
	 * class.
	 */
	public void setFouls(int fouls) {
		this.fouls = fouls;
	}

	public int getTurns() {
		return turns;
	}

	public void setTurns(int turns) {
		this.turns = turns;
	}

	public int getSteals() {
		return steals;
	}

	public void setSteals(int steals) {
		this.steals = steals;
	}

	public int getBlocks() {
		return blocks;
	}

	public void setBlocks(int blocks) {
		this.blocks = blocks;
	}

	public int getTotalShoot() {
		return totalShoot;
	}

	public void setTotalShoot(int totalShoot) {
		this.totalShoot = totalShoot;
	}

	public int getTotalTwoPoints() {
		return totalTwoPoints;
	}

	public void setTotalTwoPoints(int totalTwoPoints) {
		this.totalTwoPoints = totalTwoPoints;
	}

	public int getTotalTwoPtsMade() {
		return totalTwoPtsMade;
	}

	public void setTotalTwoPtsMade(int totalTwoPtsMade) {
		this.totalTwoPtsMade = totalTwoPtsMade;
	}

	public int getTotalThreePoints() {
		return totalThreePoints;
	}

	public void setTotalThreePoints(int totalThreePoints) {
		this.totalThreePoints = totalThreePoints;
	}

	public int getTotalThreePtsMade() {
		return totalThreePtsMade;
	}

	public void setTotalThreePtsMade(int totalThreePtsMade) {
		this.totalThreePtsMade = totalThreePtsMade;
	}

	public int getTotalFreeThrows() {
		return totalFreeThrows;
	}

	public void setTotalFreeThrows(int totalFreeThrows) {
		this.totalFreeThrows = totalFreeThrows;
	}

	public int getTotalFreeThrowMade() {
		return totalFreeThrowMade;
	}

	public void setTotalFreeThrowMade(int totalFreeThrowMade) {
		this.totalFreeThrowMade = totalFreeThrowMade;
	}

	public int getTotalSteals() {
		return totalSteals;
	}

	public void setTotalSteals(int totalSteals) {
		this.totalSteals = totalSteals;
	}

	public int getTotalBlocks() {
		return totalBlocks;
	}

	/**
	 * Like the other setters, it replaces only this field and leaves blocks unchanged.
	 */
	public void setTotalBlocks(int totalBlocks) {
		this.totalBlocks = totalBlocks;
	}
	
}
