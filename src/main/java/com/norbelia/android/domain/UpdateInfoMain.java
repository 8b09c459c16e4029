/*
 * Wraps one UpdateInfo with an int code and a memo string, storing and printing them without
 * checking either.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class UpdateInfoMain implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int code;
	private String memo;
	private UpdateInfo value;
	

	public UpdateInfoMain(int code, String memo, UpdateInfo value) {
		super();
		this.code = code;
		this.memo = memo;
		this.value = value;
	}


	/**
	 * Nests UpdateInfo's own toString through concatenation; a null value prints as value=null.
	 */
	@Override
	public String toString() {
		return "UpdateInfoMain{" +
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

	public UpdateInfo getValue() {
		return value;
	}

	/**
	 * Stores the reference exactly as passed, without copying it, so changes made through the
	 * caller's UpdateInfo show here too.
	 */
	public void setValue(UpdateInfo value) {
		this.value = value;
	}
	
}
