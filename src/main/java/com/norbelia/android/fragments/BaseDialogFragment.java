package com.norbelia.android.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Base of the dialog fragments (DialogLoginFragment).
 */
public class BaseDialogFragment extends DialogFragment {
}
