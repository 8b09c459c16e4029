/*
 * Shows games in a pull-to-refresh list and loads more as the user scrolls near the end.
 * onViewCreated and onRefresh request the first page, and the scroll listener requests the next
 * one. DataHandler hands each loadGames reply to processingData, which replaces or appends to info
 * and rebinds the adapter. Four flags coordinate this: isPending picks the tab, isloading blocks
 * overlapping loads, isFoot marks a reply as an appended page, and hasData stops paging once a
 * short page arrives.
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
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CompetitionHomeMainAdapter;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionInfo;
import com.norbelia.android.log.Logger;

import java.lang.ref.WeakReference;

/**
 * All pending or finished games by day, paged from loadGames as IndexCompetitionFragment pages
 * them (20 days a page, the next page from the last day's date).
 */
public class CompetitionAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private CompetitionInfo info;
    private CompetitionHomeMainAdapter competitionHomeMainAdapter;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private ListView listView;
    private View empty_text;
    /**
     * isloading starts true, so no scroll load can fire before DataHandler clears it on the first
     * reply.
     */
    private boolean isPending = true, isFoot = false, isloading = true, hasData = true;
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * The one caller (CompetitionAll) passes no bus, and nothing here posts or listens on one.
     */
    public static CompetitionAllFragment newInstance(EventBus mEventBus, boolean isPending) {
        CompetitionAllFragment fragment = new CompetitionAllFragment();
        fragment.isPending = isPending;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.extra_competition_all, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_item);
        empty_text = rootView.findViewById(R.id.empty_text);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires from the second-to-last row on: with 20 rows, first visible 12 and 8
                // visible, 12+8=20 is at least 19, so it loads; the 20-row minimum skips lists
                // shorter than one page.
                if (totalItemCount >= 20 && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && hasData && !isloading) {
                    // Set before the request, so repeated onScroll calls do nothing until the
                    // reply arrives, and that reply is appended instead of replacing info.
                    isloading = true;
                    isFoot = true;
                    // Relies on info holding at least one day; the last day's value becomes
                    // startDate for the next page.
                    loadDataNet(info.getValue().get(info.getValue().size() - 1).getDay(), isPending);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDataNet(0, isPending);
    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG is a static field of BaseFragment, so this assignment changes it for every fragment
        // that shares the field.
        TAG = CompetitionAllFragment.class.getSimpleName();
    }

    /**
     * date 0 loads the first page (and switches to the given tab); otherwise the page after that day.
     */
    public void loadDataNet(long date, boolean isPending) {
        this.isPending = isPending;
        // For date 0 and isPending true, the text gives isPending true and sets both row limits to
        // 20; for date 5, a startDate of 5 is put in front.
        String params = "\"isPending\":" + isPending + ",\"maxRowCount\":20,\"maxResults\":20";
        if (date == 0) {
            isFoot = false;
            hasData = true;
            mPullToRefreshLayout.setRefreshing(true);
        } else {
            params = "\"startDate\":" + date + "," + params;
        }
        getData(myHandler, "loadGames", DataParamsUtil.params(getActivity(), params));
    }

    @Override
    public void onRefresh() {
        loadDataNet(0, isPending);
    }

    private void processingData(String str) {
        Logger.d(TAG, "str:" + str);
        CompetitionInfo infoNew = new Gson().fromJson(str, CompetitionInfo.class);
        // A positive code is treated as failure: the memo is toasted and the current list is kept,
        // and isFoot is cleared so the next reply replaces the list rather than appending.
        if (infoNew.getCode() > 0) {
            isFoot = false;
            toast(infoNew.getMemo());
            return;
        }
        // A page with fewer than 20 days, or none at all, is taken as the last one, so the scroll
        // listener stops requesting more.
        if (infoNew.getValue() == null || infoNew.getValue().size() < 20) {
            hasData = false;
        }
        if (isFoot) {
            isFoot = false;
            if (infoNew.getValue() != null) {
                info.getValue().addAll(infoNew.getValue());
            }
        } else {
            info = infoNew;
        }
        if (competitionHomeMainAdapter == null) {
            competitionHomeMainAdapter = new CompetitionHomeMainAdapter(getActivity(), info, mApplication);
            listView.setAdapter(competitionHomeMainAdapter);
        } else {
            competitionHomeMainAdapter.setData(info);
        }
        empty_text.setVisibility(info.getValue() == null || info.getValue().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, and holds the fragment only weakly, so a queued reply does not keep a closed
     * fragment alive.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<CompetitionAllFragment> mFragment;

        public DataHandler(CompetitionAllFragment fragment) {
            mFragment = new WeakReference<CompetitionAllFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitionAllFragment fragment = mFragment.get();
            // Skips replies that arrive after the view is gone. Otherwise it stops the spinner and
            // clears isloading for any message, but parses only a what-1 reply to a loadGames
            // request.
            if (fragment != null && fragment.getView() != null) {
                fragment.mPullToRefreshLayout.setRefreshing(false);
                fragment.isloading = false;
                if (msg.what == 1 && fragment.getMethod().equals("loadGames")) {
                    fragment.processingData(fragment.getResultStr());
                }
            }
        }
    }
}
