/*
 * Shows a pull-to-refresh list of a user's teams, fetched twenty at a time through the
 * "listBallerTeams" request, and opens TeamDetail for a tapped row. loadDataNet builds the paging
 * parameters and calls getData with myHandler. DataHandler then passes the result string to
 * processingDataTeam, which replaces or extends mTeamInfo and then refreshes the empty view and
 * the adapter. The scroll listener, the request and the reply share the isloading, isFoot and
 * hasDataTeam flags, and isFoot must be set before a request so that the reply is appended rather
 * than replacing the list. A supplied EventBus is subscribed only between onResume and onPause.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.MyTeamAdapter;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.MyImageView;

import java.lang.ref.WeakReference;

/**
 * 我的球队
 */
public class MyTeamFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

   private SwipeRefreshLayout mPullToRefreshLayout;
    private View rootView;
    private ListView listView;

    private MyTeamAdapter teamItemAdapter;
    /**
     * True while a request is pending. It starts true so the scroll listener waits for the first
     * reply, and only DataHandler clears it.
     */
    private boolean isloading = true;
    private boolean isFoot = false;//是否为加载更多的请求
    /**
     * Set to false once a page returns fewer than 20 teams or no list, which stops load-more
     * requests until a load from offset 0 sets it back to true.
     */
    private boolean hasDataTeam = true;
    private EventBus mEventBus;
    /**
     * The accumulated list behind the adapter: a first-page reply replaces it and a load-more
     * reply appends to its value list.
     */
    private TeamInfo mTeamInfo;
    private LinearLayout empty_ll;
    /**
     * Added to the request only when StringUtils.isEmpty is false for it.
     */
    private String targetUserId = null;
    private boolean canEdited = false;
    public MyTeamFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The arguments go straight into the new instance's fields. eventBus may be null, in which
     * case onResume and onPause skip registration.
     */
    public static MyTeamFragment newInstance(String targetUserId,boolean canEdited,EventBus eventBus) {
        MyTeamFragment fragment = new MyTeamFragment();
        fragment.mEventBus = eventBus;
        fragment.canEdited = canEdited;
        fragment.targetUserId= targetUserId;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_index_league, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnScrollListener(ScrollLis);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        empty_ll = (LinearLayout)rootView.findViewById(R.id.empty_ll);
        MyImageView empty_image=(MyImageView)rootView.findViewById(R.id.empty_image);
        empty_image.setImageResource(R.drawable.ic_no_data_team);
        TextView empty_text=(TextView)rootView.findViewById(R.id.empty_text);
        empty_text.setText("尚未加入球队");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only once the view exists, because loadDataNet uses
        // mPullToRefreshLayout.
        loadDataNet(0);
    }
    @Override
    public void onResume() {
        super.onResume();
        // TAG is set here, so log lines written before the first resume use whatever TAG
        // BaseFragment already holds.
        TAG = MyTeamFragment.class.getSimpleName();
        if(mEventBus!=null) {
            // Paired with the unregister in onPause, so onEventMainViewPager receives events only
            // while the fragment is resumed.
            mEventBus.register(this);
        }
        if(mPullToRefreshLayout!=null) {
            mPullToRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mEventBus!=null) {
            mEventBus.unregister(this);
        }

    }
    /**
     *球队信息
     */
    private void processingDataTeam(String result){
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "team:" + result);
        Gson gson = new Gson();
        // Load-more reply: each team in the page is appended to mTeamInfo. For example, a first
        // page of 20 followed by a page of 7 leaves 27 teams, and because 7 < 20 hasDataTeam
        // becomes false.
        if (isFoot) {
            isFoot = false;
            TeamInfo infoNew = gson.fromJson(result, TeamInfo.class);
            if(infoNew.getValue()!=null){
                for(int i=0;i<infoNew.getValue().size();i++) {
                    mTeamInfo.getValue().add(infoNew.getValue().get(i));
                }
                if(infoNew.getValue().size()<20){
                    hasDataTeam = false;
                }
            }else{
                hasDataTeam = false;
            }
        } else {
            TeamInfo infoFirst = gson.fromJson(result, TeamInfo.class);
            // A missing body or value list ends paging and returns without touching the empty view
            // or the adapter.
            if(infoFirst == null || infoFirst.getValue() == null){
                hasDataTeam = false;
                return;
            }
            mTeamInfo = infoFirst;
            // A full first page of 20 leaves hasDataTeam true, so scrolling can fetch the next
            // page.
            if(mTeamInfo.getValue().size()<20){
                hasDataTeam = false;
            }
        }
        if (mTeamInfo != null) {

            // The empty placeholder appears only when the accumulated list has no teams.
            if(mTeamInfo.getValue().size()==0){
                empty_ll.setVisibility(View.VISIBLE);
            }else{
                empty_ll.setVisibility(View.GONE);
            }
            toAdapterTeam();
        }

    }

    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        // While the event asks to keep touches, the list claims them and pull-to-refresh is
        // disabled so both gestures cannot compete.
        listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
        mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
    }

    public void loadDataNet(long position){

        // Offset 0 is a fresh load: it clears isFoot, turns paging back on and shows the spinner.
        if (position == 0) {
            isFoot = false;
            hasDataTeam = true;
            mPullToRefreshLayout.setRefreshing(true);
        }
        String user = "";
        if(!StringUtils.isEmpty(targetUserId)){
            user = "\"targetUserId\":\""+targetUserId+"\",";
        }
        // For example, targetUserId "42" at offset 20 gives
        // "targetUserId":"42","firstResult":20,"maxResults":20, which is then handed to
        // DataParamsUtil.params.
        String params = user+"\"firstResult\":"+position+",\"maxResults\":20";
        getData(myHandler, "listBallerTeams", DataParamsUtil.params(getActivity(),params));
    }
    /**
     * Holds the fragment through a WeakReference, so a pending reply does not keep a discarded
     * fragment alive; once it is collected, the reply is dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<MyTeamFragment> mFragment;

        public DataHandler(MyTeamFragment fragment) {
            mFragment = new WeakReference<MyTeamFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            MyTeamFragment fragment = mFragment.get();
            if (fragment != null) {
                // Any reply stops the spinner and clears isloading, whatever its msg.what, so a
                // reply that is not parsed still lets later scroll loads start.
                if(fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isloading = false;
                switch (msg.what) {
                    case 1:
                        // Only a message with what 1 and method "listBallerTeams" is parsed, and
                        // the text is read from the fragment, not from the message.
                        if (fragment.getMethod().equals("listBallerTeams")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        }


                        break;
                }
            }

        }
    }
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * replies are handled on that thread.
     */
    private final DataHandler myHandler = new DataHandler(this);


    private AbsListView.OnScrollListener ScrollLis=new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Loads more only for a list of at least 20 rows, when the last or second-to-last row
            // is visible and nothing is pending. For example, with 20 rows, first visible 12 and 7
            // visible, 12 + 7 = 19 >= 19, so it fires.
            if(totalItemCount>=20&&(firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)&& !isloading) {
                if (hasDataTeam) {//球队还有更多数据要加载
                    isloading = true;
                    isFoot = true;
                    // With teams already held, the next offset is the current row count, e.g. 20
                    // after the first page. Otherwise loadDataNet(0) resets isFoot, so that reply
                    // is handled as a first page.
                    if (mTeamInfo != null && mTeamInfo.getValue() != null && mTeamInfo.getValue().size() > 0) {
                        loadDataNet(totalItemCount);
                    } else {
                        loadDataNet(0);
                    }
                }
            }
        }
    };

    private void toAdapterTeam() {

        // The adapter and click listener are created when the current list view has no adapter;
        // later responses only hand the current list to setData.
        if(teamItemAdapter!=null && listView.getAdapter()!=null) {
            teamItemAdapter.setData(mTeamInfo.getValue());
        }else {
            teamItemAdapter = new MyTeamAdapter(getActivity(),
                    mTeamInfo.getValue(),mApplication);
            listView.setAdapter(teamItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent= new Intent(getActivity(),TeamDetail.class);
                    // The position indexes mTeamInfo at click time, so it also covers rows from
                    // appended pages.
                    intent.putExtra("teamName",mTeamInfo.getValue().get(position).getName());
                    intent.putExtra("teamId",mTeamInfo.getValue().get(position).getId());
                    intent.putExtra("canEdited",canEdited);
                    getActivity().startActivity(intent);

                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Marking isloading first keeps the scroll listener from starting a load-more while the
        // reload is pending.
        isloading = true;
        loadDataNet(0);
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {

            default:
                break;
        }
    }
}
