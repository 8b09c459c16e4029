/*
 * Shows the teams of a league, or of a group when a group id is given, as a pull-to-refresh list
 * loaded in pages of 20, and returns the tapped team to the calling activity. The first page loads
 * when the view is created, scrolling to the end requests the next page, and a pull reloads from
 * the start. Replies come back through DataHandler, which stops the spinner and clears the loading
 * flag before processingData either replaces the list or appends a page. The flags isloading,
 * isFoot and hasData stop scroll paging while a request is pending and after a short page.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.DiscoryAllTeamItemAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;

public class SelectTeamInLeagueFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    private View rootView;
    private ListView listView;
    private DiscoryAllTeamItemAdapter teamItemAdapter;
    /**
     * Both ids come only from newInstance; a groupId above 0 takes precedence over leagueId in
     * loadDataNet.
     */
    private long leagueId = 0;
    private long groupId = 0;
    /**
     * Starts true so no scroll-triggered load runs before the first page arrives.
     */
    private boolean isloading = true;
    /**
     * True while the pending request is a next page, telling processingData to append rather than
     * replace.
     */
    private boolean isFoot = false;
    /**
     * Cleared once a page returns fewer than 20 teams, which ends scroll paging until a reload
     * from offset 0.
     */
    private boolean hasData = true;
    private TeamInfo mTeamInfo;
    private SwipeRefreshLayout mPullToRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static SelectTeamInLeagueFragment newInstance(long leagueId, long groupId) {
        SelectTeamInLeagueFragment fragment = new SelectTeamInLeagueFragment();
        fragment.leagueId = leagueId;
        fragment.groupId = groupId;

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
        // Shows the spinner and requests the first page as soon as the view exists.
        mPullToRefreshLayout.setRefreshing(true);
        loadDataNet(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        TAG = SelectTeamInLeagueFragment.class.getSimpleName();
        // The layout is null until onCreateView has run.
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private final DataHandler myHandler = new DataHandler(this);
    private static class DataHandler extends Handler {
        private final WeakReference<SelectTeamInLeagueFragment> mFragment;

        public DataHandler(SelectTeamInLeagueFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectTeamInLeagueFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every reply, whatever its what value, stops the spinner and clears isloading so
                // scrolling can request again.
                if (fragment.mPullToRefreshLayout.isRefreshing()){
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isloading = false;
                switch (msg.what) {
                    case 1:
                        String dataType = fragment.getMethod();
                        // Both list methods return the same TeamInfo shape, so they share one
                        // parser.
                        if (dataType.equals("listLeagueTeams")) {
                            fragment.processingData(fragment.getResultStr());
                        }else if (dataType.equals("listGroupTeams")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }

    private void processingData(String str){
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();
        // Appends the new page to the list already held; a page of fewer than 20 teams or a
        // missing value ends paging.
        if (isFoot) {
            isFoot  = false;
            TeamInfo infoNew = gson.fromJson(str, TeamInfo.class);
            if ( infoNew.getValue() != null) {
                for (int i = 0; i < infoNew.getValue().size(); i++) {
                    mTeamInfo.getValue().add(infoNew.getValue().get(i));
                }
                if (infoNew.getValue().size() < 20) {
                    hasData = false;
                }
            }else{
                hasData = false;
            }
        }else{
            // A first page or refresh replaces the held list.
            mTeamInfo = gson.fromJson(str, TeamInfo.class);
            if (mTeamInfo.getValue() == null || mTeamInfo.getValue().size() < 20) {
                hasData = false;
            }
        }
        // The adapter is created on the first reply and afterwards only given the list through
        // setData.
        if (teamItemAdapter == null) {
            toAdapter();
        }else{
            teamItemAdapter.setData(mTeamInfo.getValue());
        }
    }

    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            // arg1 is the first visible row, arg2 the visible count and arg3 the total. Example:
            // 20 rows with rows 12 to 19 visible gives 12 + 8 = 20, at least 19, so the next page
            // is requested at offset 20. Lists under 20 rows never page.
            if (arg3 >= 20 && arg1 + arg2 >= arg3 - 1 && hasData && !isloading) {
                isloading = true;
                isFoot = true;
                // The offset is the current row count; with no teams held it falls back to a
                // first-page load.
                if (mTeamInfo != null && mTeamInfo.getValue() != null && mTeamInfo.getValue().size() > 0) {
                    loadDataNet(arg3);
                }else{
                    loadDataNet(0);
                }
            }
        }

    };

    public void loadDataNet(int position){
        // Offset 0 is a fresh load, so appending is turned off and paging allowed again.
        if (position == 0) {
            isFoot = false;
            hasData = true;
        }
        if (groupId > 0) {
            // Example: groupId 5 at offset 20 sends "groupId":5,"firstResult":20,"maxResults":20.
            String SD = "\"groupId\":" + groupId + ",\"firstResult\":" + position + ",\"maxResults\":20";
            getData(myHandler, "listGroupTeams",DataParamsUtil.params(getActivity(),SD));
        }else{
            String SD = "\"leagueId\":" + leagueId + ",\"firstResult\":" + position + ",\"maxResults\":20";
            getData(myHandler, "listLeagueTeams",DataParamsUtil.params(getActivity(),SD));
        }
    }

    private void toAdapter(){
        teamItemAdapter = new DiscoryAllTeamItemAdapter(getActivity(), mTeamInfo.getValue(),mApplication,DiscoryAllTeamItemAdapter.TEAM_SELECT);
        listView.setAdapter(teamItemAdapter);
        // Both the adapter's click callback and a row tap put the team at that position in the
        // data extra, set result -1 (RESULT_OK) and close the activity.
        teamItemAdapter.setOnClickInterface(new OnClickInterface() {
            @Override
            public void onClick(View view, int position) {
                if (!Util.isFastDoubleClick()) {
                    Intent data = new Intent();
                    data.putExtra("data",mTeamInfo.getValue().get(position));
                    getActivity().setResult(-1, data);
                    getActivity().finish();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent data = new Intent();
                data.putExtra("data",mTeamInfo.getValue().get(arg2));
                getActivity().setResult(-1, data);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Marks a load as running so the scroll listener does not request a page during the
        // reload.
        isloading = true;
        loadDataNet(0);
    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            v.getId();
        }
    }
}
