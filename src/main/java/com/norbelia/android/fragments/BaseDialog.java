/*
 * Adds no behaviour to Dialog: both constructors pass their arguments unchanged to the matching
 * Dialog constructors, so subclasses choose the theme or cancel handling.
 */
package com.norbelia.android.fragments;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the in-game action sheets (StatePlayerAction*DialogFragment).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
