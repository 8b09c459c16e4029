/*
 * Callback delivering an edited field's new text with its row position.
 */
package com.norbelia.android.adapter;

public interface OnEditChangedInterface {
    public void afterTextChanged(String s, int position);
}
