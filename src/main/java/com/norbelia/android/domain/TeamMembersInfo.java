/*
 * Holds an int code, a memo string and a list of TeamMembers groups, where each group pairs an int
 * tab with a list of UserInfo. Both types only store, return and print values; nothing here checks
 * or interprets code, memo or tab.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamMembersInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	
	private int code;
	private String memo;
	/**
	 * The constructor replaces this empty list with whatever it receives, so passing null leaves
	 * value null.
	 */
	private ArrayList<TeamMembers> value = new ArrayList<TeamMembers>();
	
	public TeamMembersInfo(int code, String memo, ArrayList<TeamMembers> value) {
		super();
		this.code = code;
		this.memo = memo;
		this.value = value;
	}


	@Override
	public String toString() {
		return "TeamMembersInfo{" +
				"code=" + code +
				", memo='" + memo + '\'' +
				", value=" + value +
				'}';
	}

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

	public ArrayList<TeamMembers> getValue() {
		return value;
	}

	public void setValue(ArrayList<TeamMembers> value) {
		this.value = value;
	}

	/**
	 * As a non-static inner class, each instance is built from an enclosing TeamMembersInfo and
	 * keeps a reference to it. Serializing a group also writes that enclosing object.
	 */
	public class TeamMembers implements Serializable {

		private int tab;
		private ArrayList<UserInfo> data = new ArrayList<UserInfo>();

		public TeamMembers(int tab, ArrayList<UserInfo> data) {
			super();
			this.tab = tab;
			this.data = data;
		}

		@Override
		public String toString() {
			return "TeamMembersActivity{" +
					"tab=" + tab +
					", data=" + data +
					'}';
		}

		public int getTab() {
			return tab;
		}

		public void setTab(int tab) {
			this.tab = tab;
		}

		public ArrayList<UserInfo> getData() {
			return data;
		}

		public void setData(ArrayList<UserInfo> data) {
			this.data = data;
		}

	}
}
