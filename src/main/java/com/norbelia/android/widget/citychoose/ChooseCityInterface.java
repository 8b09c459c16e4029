/*
 * Callback whose only method, sure, receives a String array of names and an Integer array of ids.
 */
package com.norbelia.android.widget.citychoose;

public interface ChooseCityInterface {

	public void sure(String[] cityNames, Integer[] ids);
	
}
