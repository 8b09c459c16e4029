/*
 * Shows a static layout with no arguments, state or requests; newInstance only calls the
 * constructor.
 */
package com.norbelia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelia.android.R;

/**
 * The user agreement (string extra_user_agreement), scrollable.
 */
public class AggrementFragment extends BaseFragment {

    public static AggrementFragment newInstance() {
        return new AggrementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.extra_aggrement, container, false);
    }
}
