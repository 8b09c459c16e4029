/*
 * A ChooseCityUtil whose constructor sets the inherited levels field to 2.
 */
package com.norbelia.android.widget.citychoose;

/**
 * 省、市两级选择对话框。
 */
public class ChooseTwoCityUtil extends ChooseCityUtil {

	public ChooseTwoCityUtil() {
		levels = 2;
	}
}
