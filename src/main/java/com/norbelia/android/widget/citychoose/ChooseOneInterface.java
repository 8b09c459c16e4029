/*
 * Callback whose only method, sure, receives a single name and an int position.
 */
package com.norbelia.android.widget.citychoose;

public interface ChooseOneInterface {

    void sure(String name, int position);
}
