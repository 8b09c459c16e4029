/*
 * Holds an int code, a memo string and one TeamStats value. TeamStats carries a team's name, logo,
 * city, member count, win and lose counts, shooting totals, per-category averages and totals, and
 * several flags. Both types only store, return and print what they are given. No average or ratio
 * is computed from the totals, and no field is checked against another.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class TeamStatsInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The outer int code is unrelated to the String code inside TeamStats. Both getters are named
	 * getCode but return different types.
	 */
	private int code;
	private String memo;
	/**
	 * Set only by the constructor or setValue. It may be null, in which case toString prints
	 * value=null.
	 */
	private TeamStats value;

	public TeamStatsInfo(int code, String memo, TeamStats value) {
		super();
		this.code = code;
		this.memo = memo;
		this.value = value;
	}

	/**
	 * Nests the TeamStats toString through string concatenation. A null memo prints as 'null'
	 * within the quotes, which reads the same as the literal text null.
	 */
	@Override
	public String toString() {
		return "TeamStatsInfo{" +
				"code=" + code +
				", memo='" + memo + '\'' +
				", value=" + value +
				'}';
	}

	/**
	 * Returns the outer class's constant. TeamStats declares its own field with the same value,
	 * and the two are separate.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public TeamStats getValue() {
		return value;
	}

	/**
	 * Replaces the reference without copying, so later changes made through the passed TeamStats
	 * object show here too.
	 */
	public void setValue(TeamStats value) {
		this.value = value;
	}

	/**
	 * A non-static inner class, so a TeamStats can only be created through an enclosing
	 * TeamStatsInfo instance (outer.new TeamStats(...)). Serializing it also writes that enclosing
	 * object.
	 */
	public class TeamStats implements Serializable{

		/**
		 * Separate from the outer constant of the same name; this one applies only to the
		 * serialized form of TeamStats.
		 */
		private static final long serialVersionUID = 1L;
		private long id;
		private String name;
		private String logo;
		private String city;
		private int memberCount;
		private int win;
		private int lose;
		private int totalTwoPoints;
		private int totalTwoPtsMade;
		private int totalThreePoints;
		private int totalThreePtsMade;
		/**
		 * Stored as given and not recomputed when totalTwoPoints or totalTwoPtsMade change, so
		 * whoever calls the setters must keep it consistent.
		 */
		private float twoPtsFieldGoad;
		private float threePtsFieldGoad;
		private int totalFreeThrows;
		private int totalFreeThrowMade;
		private float freeThrowFieldGoad;
		/**
		 * Averages are stored independently of the totals and of memberCount. For example, setting
		 * totalPoints to 100 leaves avgPoints at its previous value.
		 */
		private float avgPoints;
		private int totalPoints;
		private float avgRebounds;
		private int totalRebounds;
		private float avgAssists;
		private int totalAssists;
		private float avgThreePoint;
		private float avgSteals;
		private int totalSteals;
		private float avgBlocks;
		private int totalBlocks;
		/**
		 * joined, owner and needVerify are independent booleans; nothing here stops owner being
		 * true while joined is false.
		 */
		private boolean joined;
		private boolean owner;
		private int teamType;
		private boolean needVerify;
		/**
		 * Inner String code. Within TeamStats methods, the name code and the call getCode() refer
		 * to this field, shadowing the outer int code.
		 */
		private String code;


		/**
		 * Takes every field positionally in declaration order. Many neighbouring parameters share
		 * the type int or float, so two swapped arguments still compile and land in the wrong
		 * fields.
		 */
		public TeamStats(long id, String name, String logo, String city, int memberCount, int win, int lose, int totalTwoPoints, int totalTwoPtsMade, int totalThreePoints, int totalThreePtsMade, float twoPtsFieldGoad, float threePtsFieldGoad, int totalFreeThrows, int totalFreeThrowMade, float freeThrowFieldGoad, float avgPoints, int totalPoints, float avgRebounds, int totalRebounds, float avgAssists, int totalAssists, float avgThreePoint, float avgSteals, int totalSteals, float avgBlocks, int totalBlocks, boolean joined, boolean owner, int teamType, boolean needVerify, String code) {
			this.id = id;
			this.name = name;
			this.logo = logo;
			this.city = city;
			this.memberCount = memberCount;
			this.win = win;
			this.lose = lose;
			this.totalTwoPoints = totalTwoPoints;
			this.totalTwoPtsMade = totalTwoPtsMade;
			this.totalThreePoints = totalThreePoints;
			this.totalThreePtsMade = totalThreePtsMade;
			this.twoPtsFieldGoad = twoPtsFieldGoad;
			this.threePtsFieldGoad = threePtsFieldGoad;
			this.totalFreeThrows = totalFreeThrows;
			this.totalFreeThrowMade = totalFreeThrowMade;
			this.freeThrowFieldGoad = freeThrowFieldGoad;
			this.avgPoints = avgPoints;
			this.totalPoints = totalPoints;
			this.avgRebounds = avgRebounds;
			this.totalRebounds = totalRebounds;
			this.avgAssists = avgAssists;
			this.totalAssists = totalAssists;
			this.avgThreePoint = avgThreePoint;
			this.avgSteals = avgSteals;
			this.totalSteals = totalSteals;
			this.avgBlocks = avgBlocks;
			this.totalBlocks = totalBlocks;
			this.joined = joined;
			this.owner = owner;
			this.teamType = teamType;
			this.needVerify = needVerify;
			this.code = code;
		}

		/**
		 * Lists every field in declaration order. String fields are wrapped in single quotes, so a
		 * null name prints as name='null'.
		 */
		@Override
		public String toString() {
			return "TeamStats{" +
					"id=" + id +
					", name='" + name + '\'' +
					", logo='" + logo + '\'' +
					", city='" + city + '\'' +
					", memberCount=" + memberCount +
					", win=" + win +
					", lose=" + lose +
					", totalTwoPoints=" + totalTwoPoints +
					", totalTwoPtsMade=" + totalTwoPtsMade +
					", totalThreePoints=" + totalThreePoints +
					", totalThreePtsMade=" + totalThreePtsMade +
					", twoPtsFieldGoad=" + twoPtsFieldGoad +
					", threePtsFieldGoad=" + threePtsFieldGoad +
					", totalFreeThrows=" + totalFreeThrows +
					", totalFreeThrowMade=" + totalFreeThrowMade +
					", freeThrowFieldGoad=" + freeThrowFieldGoad +
					", avgPoints=" + avgPoints +
					", totalPoints=" + totalPoints +
					", avgRebounds=" + avgRebounds +
					", totalRebounds=" + totalRebounds +
					", avgAssists=" + avgAssists +
					", totalAssists=" + totalAssists +
					", avgThreePoint=" + avgThreePoint +
					", avgSteals=" + avgSteals +
					", totalSteals=" + totalSteals +
					", avgBlocks=" + avgBlocks +
					", totalBlocks=" + totalBlocks +
					", joined=" + joined +
					", owner=" + owner +
					", teamType=" + teamType +
					", needVerify=" + needVerify +
					", code='" + code + '\'' +
					'}';
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Returns the logo string exactly as stored; this class does not load, check or resolve
		 * it.
		 */
		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		/**
		 * A stored count that is not tied to any member list, since TeamStats holds no members
		 * itself.
		 */
		public int getMemberCount() {
			return memberCount;
		}

		public void setMemberCount(int memberCount) {
			this.memberCount = memberCount;
		}

		/**
		 * win and lose are separate counters, and no combined games field is kept.
		 */
		public int getWin() {
			return win;
		}

		public void setWin(int win) {
			this.win = win;
		}

		public int getLose() {
			return lose;
		}

		public void setLose(int lose) {
			this.lose = lose;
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

		public float getTwoPtsFieldGoad() {
			return twoPtsFieldGoad;
		}

		public void setTwoPtsFieldGoad(float twoPtsFieldGoad) {
			this.twoPtsFieldGoad = twoPtsFieldGoad;
		}

		public float getThreePtsFieldGoad() {
			return threePtsFieldGoad;
		}

		public void setThreePtsFieldGoad(float threePtsFieldGoad) {
			this.threePtsFieldGoad = threePtsFieldGoad;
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

		public float getFreeThrowFieldGoad() {
			return freeThrowFieldGoad;
		}

		public void setFreeThrowFieldGoad(float freeThrowFieldGoad) {
			this.freeThrowFieldGoad = freeThrowFieldGoad;
		}

		public float getAvgPoints() {
			return avgPoints;
		}

		public void setAvgPoints(float avgPoints) {
			this.avgPoints = avgPoints;
		}

		public int getTotalPoints() {
			return totalPoints;
		}

		public void setTotalPoints(int totalPoints) {
			this.totalPoints = totalPoints;
		}

		public float getAvgRebounds() {
			return avgRebounds;
		}

		public void setAvgRebounds(float avgRebounds) {
			this.avgRebounds = avgRebounds;
		}

		public int getTotalRebounds() {
			return totalRebounds;
		}

		public void setTotalRebounds(int totalRebounds) {
			this.totalRebounds = totalRebounds;
		}

		public float getAvgAssists() {
			return avgAssists;
		}

		public void setAvgAssists(float avgAssists) {
			this.avgAssists = avgAssists;
		}

		public int getTotalAssists() {
			return totalAssists;
		}

		public void setTotalAssists(int totalAssists) {
			this.totalAssists = totalAssists;
		}

		public float getAvgThreePoint() {
			return avgThreePoint;
		}

		public void setAvgThreePoint(float avgThreePoint) {
			this.avgThreePoint = avgThreePoint;
		}

		public float getAvgSteals() {
			return avgSteals;
		}

		public void setAvgSteals(float avgSteals) {
			this.avgSteals = avgSteals;
		}

		public int getTotalSteals() {
			return totalSteals;
		}

		public void setTotalSteals(int totalSteals) {
			this.totalSteals = totalSteals;
		}

		public float getAvgBlocks() {
			return avgBlocks;
		}

		public void setAvgBlocks(float avgBlocks) {
			this.avgBlocks = avgBlocks;
		}

		public int getTotalBlocks() {
			return totalBlocks;
		}

		public void setTotalBlocks(int totalBlocks) {
			this.totalBlocks = totalBlocks;
		}

		public boolean isJoined() {
			return joined;
		}

		public void setJoined(boolean joined) {
			this.joined = joined;
		}

		public boolean isOwner() {
			return owner;
		}

		public void setOwner(boolean owner) {
			this.owner = owner;
		}

		/**
		 * A plain int with no range check; the setter accepts any value.
		 */
		public int getTeamType() {
			return teamType;
		}

		public void setTeamType(int teamType) {
			this.teamType = teamType;
		}

		public boolean isNeedVerify() {
			return needVerify;
		}

		public void setNeedVerify(boolean needVerify) {
			this.needVerify = needVerify;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Changes only this TeamStats object's code and leaves the enclosing TeamStatsInfo's int
		 * code as it was.
		 */
		public void setCode(String code) {
			this.code = code;
		}

	}
}
