/*
 * Collects feedback text from the user, showing a live character count, and submits it through
 * getData as a "sendFeedback" request. The response comes back through a weakly held handler that
 * dismisses the loading dialog and parses a PostMessage. A code of 0 finishes the host activity;
 * any other code shows the server's memo text.
 */
package com.norbelia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    private Button league_accept;
    private EditText league_description;
    private String leagueDescription;
    /**
     * Holds the last parsed response; it is overwritten by each submission.
     */
    private PostMessage<String> postMessage;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        TAG = FeedbackFragment.class.getSimpleName();
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Holds the fragment weakly, so a late response does not keep a destroyed fragment alive.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<FeedbackFragment> mFragment;

        public DataHandler(FeedbackFragment fragment) {
            mFragment = new WeakReference<FeedbackFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedbackFragment fragment = mFragment.get();
            if (fragment != null) {
                // The loading dialog shown in accept is dismissed for every message, before any
                // check of its type.
                fragment.dismissLoadingDialog();
                switch (msg.what) {
                    case 1:
                        String dataTyp = fragment.getMethod();
                        if (dataTyp.equals("sendFeedback")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TextWatcher is attached here, so the counter updates from the first edit on.
        rootView = inflater.inflate(R.layout.fragment_feed_back, container, false);
        league_description = (EditText) rootView.findViewById(R.id.league_description);
        league_accept = (Button) rootView.findViewById(R.id.league_accept);
        league_description.addTextChangedListener(new TextWatcher());
        league_accept.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Empty input only shows a toast, and no request is sent. Otherwise a loading dialog is shown
     * until the handler receives a response.
     */
    private void accept() {
        leagueDescription = league_description.getText().toString();
        if (StringUtils.isEmpty(leagueDescription)) {
            toast("请输入反馈内容");
        } else {
            showLoadingDialog();
            // the user text is written as an escaped JSON string literal
            String str = "\"content\":" + new Gson().toJson(leagueDescription);
            // DataParamsUtil wraps the content fragment into the full request parameters.
            getData(myHandler, "sendFeedback", DataParamsUtil.params(getActivity(), str));
        }
    }

    /**
     * The response is parsed as a raw PostMessage through a TypeToken; only its code and memo are
     * read.
     */
    private void processingData(String str) {
        Logger.d("SEND_FEED_BACK", str);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessage = gson.fromJson(str, mType);
        if (postMessage.getCode() == 0) {
            // The fragment may already be detached when the response arrives, in which case no
            // toast is shown and nothing is finished.
            if (getActivity() != null) {
                toast("提交反馈成功！");
                getActivity().finish();
            }
        } else {
            toast(postMessage.getMemo());
        }
    }

    @Override
    public void onClick(View v) {
        // The double-click guard keeps one tap from submitting the feedback twice.
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.league_accept:
                    accept();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * The name shadows android.text.TextWatcher, so the interface has to be written out in full.
     */
    class TextWatcher implements android.text.TextWatcher {
        private TextView view;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            view = (TextView) rootView.findViewById(R.id.league_description_number);
            // The counter shows the current length out of 300, for example "12/300"; input length
            // itself is not limited here.
            int num = s.length();
            view.setText(num + "/300");
        }
    }
}
