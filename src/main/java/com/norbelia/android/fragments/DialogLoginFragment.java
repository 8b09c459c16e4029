/*
 * Shows a login dialog without a title that offers WeChat login, phone login or closing, and every
 * choice dismisses it. The WeChat option only sends a broadcast with a fixed action, which a
 * registered receiver must act on. The phone option starts ActivityLogin directly.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.ui.ActivityLogin;
import com.norbelia.android.utils.Util;

public class DialogLoginFragment extends BaseDialogFragment implements View.OnClickListener {

    private View rootView;

    public static DialogLoginFragment newInstance() {
        DialogLoginFragment fragment = new DialogLoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog and its view are created, so it takes
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.cancel_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ui_dialog_login, container, false);

        TextView connect_wx = (TextView) rootView.findViewById(R.id.connect_wx);
        TextView connect_phone = (TextView) rootView.findViewById(R.id.connect_phone);
        ImageButton dialog_colse = (ImageButton) rootView.findViewById(R.id.dialog_colse);

        connect_wx.setOnClickListener(this);
        connect_phone.setOnClickListener(this);
        dialog_colse.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, so one login action is not started twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Built for every tap but used only by the WeChat branch.
        Intent intent = new Intent();
        switch (id) {
            // 微信登录
            case R.id.connect_wx:
                intent.setAction("com.norbelia.android.login.wx");
                getActivity().sendBroadcast(intent);
                dismiss();
                break;
            // 电话登录
            case R.id.connect_phone:
                Intent login = new Intent(getActivity(), ActivityLogin.class);
                getActivity().startActivity(login);
                dismiss();
                break;
            // 关闭
            case R.id.dialog_colse:
                dismiss();
                break;
            default:
                break;
        }
    }

}
