/*
 * Shows one category of messages in a pull-to-refresh list and pages through them twenty at a time
 * with the loadMessages request. The first page is requested when the view is created, on pull to
 * refresh, and on each DetailCanEditEvent from an event bus shared with the adapter. Scrolling
 * near the end asks for the next page at the current item count. DataHandler stops the spinner and
 * clears isloading on each reply, then passes loadMessages results to processingData.
 * processingData uses isFoot to choose between replacing messageInfo and appending to it, and sets
 * hasData false once a page holds fewer than twenty items.
 */
package com.norbelia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.MessageListAdapter;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.MessageInfo;
import com.norbelia.android.event.DetailCanEditEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.MessageActivity;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;

public class MessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ListView listView;
    private View rootView;
    /**
     * Created in onCreate and handed to the adapter. This fragment is subscribed only between
     * onResume and onPause, so events posted while it is paused do not reach it.
     */
    private EventBus mEventBus;
    /**
     * newInstance overwrites this default. Only MESSAGE_SYSTEM and MESSAGE_USER produce request
     * params.
     */
    private int dataType = MessageActivity.MESSAGE_SYSTEM;
    /**
     * Pull to refresh View
     */
    private SwipeRefreshLayout mPullToRefreshLayout;
    //当前页面是否正在加载
    private boolean isloading = true;
    //listview是否正在加载更多
    private boolean isFoot = false;
    //是否还有数据
    private boolean hasData = true;

    /**
     * Holds the list the adapter shows. A first-page reply replaces it, and later pages grow its
     * value list in place.
     */
    private MessageInfo messageInfo;
    private final DataHandler myHandler = new DataHandler(this);
    private MessageListAdapter messageListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventBus = new EventBus("DetailCanEditEvent");
    }

    public static MessageListFragment newInstance(int dataType) {
        MessageListFragment fragment = new MessageListFragment();
        fragment.dataType = dataType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_item);
        listView.setOnScrollListener(ScrollLis);

        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the spinner before the first request. DataHandler turns it off when the reply
        // arrives.
        mPullToRefreshLayout.setRefreshing(true);
        loadDataNet(0);
    }

    public void onResume() {
        super.onResume();
        TAG = MessageListFragment.class.getSimpleName();

        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(true);
        }
        // Must stay paired with unregister in onPause, because Guava's EventBus throws
        // IllegalArgumentException when it unregisters an object that is not registered.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    @Subscribe
    public void onDetailCanEditEvent(DetailCanEditEvent event) {
        Logger.i(TAG, "onDetailCanEditEvent : " + event.isCanEdit());
        mPullToRefreshLayout.setRefreshing(true);
        isFoot = false;
        loadDataNet(0);
    }

    private void processingData(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();
        if (isFoot) {
            // Cleared before parsing, so an error reply also returns the fragment to first-page
            // mode.
            isFoot = false;
            MessageInfo infoNew = gson.fromJson(str, MessageInfo.class);
            if (infoNew.getCode() > 0) {
                toast(infoNew.getMemo());
                return;
            }
            if (infoNew.getValue() != null) {
                for (int i = 0; i < infoNew.getValue().size(); i++) {
                    messageInfo.getValue().add(infoNew.getValue().get(i));
                }
                // A page shorter than the requested 20 marks the end. For example, after 20 items
                // plus a page of 7, hasData turns false and scrolling stops requesting.
                if (infoNew.getValue().size() < 20) {
                    hasData = false;
                }
            } else {
                // A page with no value list also ends paging.
                hasData = false;
            }
        } else {
            MessageInfo infoFirst = gson.fromJson(str, MessageInfo.class);
            // A positive code is an error. It returns before messageInfo, the adapter or hasData is touched.
            if (infoFirst.getCode() > 0) {
                toast(infoFirst.getMemo());
                return;
            }
            messageInfo = infoFirst;
            if (messageInfo.getValue().size() < 20) {
                hasData = false;
            }
        }
        // The adapter is built once, from the first successful reply. Later replies hand the list
        // to setData.
        if (messageListAdapter == null) {
            toAdapter();
        } else {
            messageListAdapter.setData(messageInfo.getValue());
        }
    }

    /**
     * position is sent as firstResult. A value of 0 sets hasData true again, so paging can resume
     * after a refresh. For a dataType other than the two cases, params stays empty and the request
     * is still sent.
     */
    public void loadDataNet(int position) {
        String params = "";

        // a fresh load starts paging over
        if (position == 0) {
            hasData = true;
        }

        switch (dataType) {
            case MessageActivity.MESSAGE_SYSTEM:
                // For example, loadDataNet(20) on the system tab sends clearUnread true, category
                // 2, firstResult 20 and maxResults 20.
                params = "\"clearUnread\":true,\"category\":2,\"firstResult\":" + position + ",\"maxResults\":20";
                break;
            case MessageActivity.MESSAGE_USER:
                params = "\"clearUnread\":true,\"category\":1,\"firstResult\":" + position + ",\"maxResults\":20";
                break;
        }

        getData(myHandler, "loadMessages", DataParamsUtil.params(getActivity(), params));
    }

    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        // arg1 is the first visible position, arg2 the visible count and arg3 the total item
        // count. Load-more runs only when the list holds at least 20 items, one of its last two
        // items is visible, hasData is true and isloading is false.
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, final int arg3) {
            // 滑到底部后自动加载，判断listview加载最后一项的标志是否为true
            if (arg3 >= 20) {
                // With 40 items, first visible 30 and 9 visible, 30 + 9 = 39 reaches 40 - 1, which
                // triggers loadDataNet(40).
                if (arg1 + arg2 >= arg3 - 1) {
                    if (hasData) {
                        if (!isloading) {
                            // Set before the request so the many onScroll calls of one fling send
                            // only one request. It starts true, so nothing loads more before the
                            // first reply.
                            isloading = true;
                            isFoot = true;
                            if (messageInfo != null && messageInfo.getValue() != null && messageInfo.getValue().size() > 0) {
                                loadDataNet(arg3);
                            } else {
                                loadDataNet(0);
                            }
                        }
                    }

                }
            }
        }
    };

    private void toAdapter() {
        // The adapter gets the same event bus this fragment subscribes to, so events it posts can
        // trigger a reload here.
        messageListAdapter = new MessageListAdapter(getActivity(), messageInfo.getValue(), mApplication, mEventBus);
        listView.setAdapter(messageListAdapter);
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh restarts at offset 0, so the reply replaces the list.
        isFoot = false;
        loadDataNet(0);
    }

    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * Handles loadMessages replies on the Looper of the thread that constructs the fragment. It
     * holds the fragment weakly and drops replies once the fragment is collected.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<MessageListFragment> mFragment;

        public DataHandler(MessageListFragment fragment) {
            mFragment = new WeakReference<MessageListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final MessageListFragment fragment = mFragment.get();
            if (fragment != null) {
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                // Cleared for every reply, error replies included, so the next scroll to the end
                // can start another load.
                fragment.isloading = false;
                switch (msg.what) {
                    case 1: {
                        // Only a message with what equal to 1, for the loadMessages method,
                        // reaches processingData.
                        if (fragment.getMethod().equals("loadMessages")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                    }

                    break;
                }
            }
        }
    }

}
