/*
 * Home screen that holds the league list (page 0) and the competition list (page 1) in a
 * NoScrollViewPager, switched by two header tabs. Both children receive the shared EventBus and
 * mOnUpdateRatioInterface, and their scroll ratio comes back through that callback to
 * updateHeaderViews, which shrinks the header, tab text and search button. A tab click scrolls
 * both children to the top before the page changes, and MyOnPageChangeListener recolours the tabs
 * to match the selected page. The search button opens SearchAll with a type chosen by the current
 * page.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.norbelia.android.R;
import com.norbelia.android.adapter.OnUpdateRatioInterface;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.SearchAll;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 首页
 */
public class IndexMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 顶部按钮
     */
    private TextView tvTabNew, tvTabHot;

    /**
     * 显示第几个页面
     */
    private int currIndex = 0;

    /**
     * ViewPager
     */
    private NoScrollViewPager mPager;

    /**
     * competitionFragment is the competition page and leagueFragment the league page. In the pager,
     * leagueFragment is page 0 and competitionFragment is page 1.
     */
    private IndexCompetitionFragment competitionFragment;
    private IndexLeagueFragment leagueFragment;
    /**
     * The index in this list is the pager position.
     */
    private ArrayList<Fragment> fragmentsList;
    /**
     * 多少个页面
     */
    private static final int num = 2;
    /**
     * 顶部区域，搜索放大镜
     */
    private ImageView right_btn;

    private RelativeLayout index_main_ll;

    /**
     * Supplied by newInstance and registered only while resumed.
     */
    private EventBus mEventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        TAG = IndexMainFragment.class.getSimpleName();
        if (mEventBus != null) {
            mEventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the shared bus directly on the new instance; the child pages get the same bus in
     * InitViewPager.
     */
    public static IndexMainFragment newInstance(EventBus mEventBus) {
        IndexMainFragment fragment = new IndexMainFragment();
        fragment.mEventBus = mEventBus;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_index_main, container, false);
        index_main_ll = (RelativeLayout) rootView.findViewById(R.id.index_main_ll);
        right_btn = (ImageView) rootView.findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);
        InitTextView(rootView);
        InitViewPager(rootView);
        // Page 0 starts selected, so its tab gets the accent colour here.
        tvTabNew.setTextColor(getResources().getColor(R.color.base_color));
        return rootView;
    }

    /**
     * Returns the pager to the league page. Nothing happens before the view exists or when page 0
     * is already showing.
     */
    public void tabToIndex() {
        if (mPager != null) {
            // 判断是否存在
            int currentItem = mPager.getCurrentItem();
            if (currentItem != 0) {
                mPager.setCurrentItem(0);
            }
        }
    }

    /**
     * 顶部按钮
     */
    private void InitTextView(View parentView) {
        tvTabNew = (TextView) parentView.findViewById(R.id.tv_tab_1);
        tvTabHot = (TextView) parentView.findViewById(R.id.tv_tab_2);
        tvTabNew.setOnClickListener(new MyOnClickListener(0));
        tvTabHot.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * 切换子视图
     */
    private void InitViewPager(View parentView) {
        mPager = (NoScrollViewPager) parentView.findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        // New child fragments are made on each onCreateView. The ratio callback is a field
        // initializer, so it is already set when it is passed to both children.
        competitionFragment = IndexCompetitionFragment.newInstance(mEventBus, mOnUpdateRatioInterface);
        leagueFragment = IndexLeagueFragment.newInstance(mEventBus, mOnUpdateRatioInterface);
        fragmentsList.add(leagueFragment);
        fragmentsList.add(competitionFragment);
        mPager.setNoScroll(true);
        // A limit of 2 keeps both pages alive while offscreen.
        mPager.setOffscreenPageLimit(num);
        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(0);
    }

    /**
     * 监听器
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Both children are scrolled to the top first, and the page change follows 200 ms
            // later. Switching to page 0 also calls competitionFragment.tabToIndex(false).
            if (!Util.isFastDoubleClick()) {
                competitionFragment.setScrollTop();
                leagueFragment.setScrollTop();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPager.setCurrentItem(index);
                        if (index == 0 && competitionFragment != null) {
                            competitionFragment.tabToIndex(false);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Serves the fixed fragment list, so each position equals its list index.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * 此处实现view切换
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pager) {
            // currIndex holds the page being left, so only that tab is greyed. For example, going
            // from 1 to 0 greys tvTabHot and gives tvTabNew the accent colour.
            switch (pager) {
                case 0:
                    if (currIndex == 1) {
                        tvTabHot.setTextColor(getResources().getColor(R.color.light_gray));
                    }
                    tvTabNew.setTextColor(getResources().getColor(R.color.base_color));
                    break;
                case 1:
                    if (currIndex == 0) {
                        tvTabNew.setTextColor(getResources().getColor(R.color.light_gray));
                    }
                    tvTabHot.setTextColor(getResources().getColor(R.color.base_color));
                    break;
            }
            currIndex = pager;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private OnUpdateRatioInterface mOnUpdateRatioInterface = new OnUpdateRatioInterface() {

        @Override
        public void onUpdate(float ratio) {
            Logger.d("onUpdate : " + ratio);
            updateHeaderViews(ratio);
        }
    };

    /**
     * 更新头部视图
     */
    private void updateHeaderViews(float ratio) {
        RelativeLayout.LayoutParams layoutParamsMain = (RelativeLayout.LayoutParams) index_main_ll
                .getLayoutParams();
        // Each size shrinks linearly with the ratio down to a floor. The header is 64dp at ratio 0
        // and 48dp at 0.25, and it stays at 36dp from about 0.4375 on.
        int viewHeight = (int) Math.round((StringUtils.dip2px(getActivity(), 64)) * (1 - ratio));
        if (viewHeight <= StringUtils.dip2px(getActivity(), 36)) {
            viewHeight = StringUtils.dip2px(getActivity(), 36);
        }
        layoutParamsMain.height = viewHeight;
        index_main_ll.setLayoutParams(layoutParamsMain);

        // One LayoutParams object is set on both tabs, so they share a bottom margin that goes
        // from 2dp at ratio 0 to 1dp from ratio 0.5 on.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTabNew.getLayoutParams();
        int textMargin = (int) Math.round((StringUtils.dip2px(getActivity(), 2)) * (1 - ratio));
        if (textMargin <= StringUtils.dip2px(getActivity(), 1)) {
            textMargin = StringUtils.dip2px(getActivity(), 1);
        }
        layoutParams.bottomMargin = textMargin;
        tvTabNew.setLayoutParams(layoutParams);
        tvTabHot.setLayoutParams(layoutParams);

        // Text size is 36sp at ratio 0 and 27sp at 0.25, with a floor of 18sp from ratio 0.5 on.
        float textSize = (float) (36 * (1 - ratio));
        tvTabNew.setTextSize(textSize > 18 ? textSize : 18f);
        tvTabHot.setTextSize(textSize > 18 ? textSize : 18f);

        RelativeLayout.LayoutParams layoutParamsBtn = (RelativeLayout.LayoutParams) right_btn
                .getLayoutParams();
        // The search button is a 36dp square with 14dp margins at ratio 0, with floors of 22dp and
        // 7dp. At ratio 0.5, for example, the size is raised from 18dp to 22dp and the margins are
        // 7dp.
        int btnWidth = (int) Math.round((StringUtils.dip2px(getActivity(), 36)) * (1 - ratio));
        if (btnWidth <= StringUtils.dip2px(getActivity(), 22)) {
            btnWidth = StringUtils.dip2px(getActivity(), 22);
        }
        int btnMargin = (int) Math.round((StringUtils.dip2px(getActivity(), 14)) * (1 - ratio));
        if (btnMargin <= StringUtils.dip2px(getActivity(), 7)) {
            btnMargin = StringUtils.dip2px(getActivity(), 7);
        }
        layoutParamsBtn.width = btnWidth;
        layoutParamsBtn.height = btnWidth;
        layoutParamsBtn.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);
        right_btn.setLayoutParams(layoutParamsBtn);

        // At ratio 0 both child lists are also sent back to their top.
        if (ratio == 0) {
            competitionFragment.setScrollTop();
            leagueFragment.setScrollTop();
        }
    }

    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        Logger.i(TAG, "onEventMainViewPager : " + event.getDisallowInterceptTouch());
        // Passes the flag to the pager, so it stops or resumes intercepting touches while a child
        // handles a gesture.
        mPager.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());

    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                // The search button is the only id handled; quick repeat taps are filtered out
                // first.
                case R.id.right_btn:
                    Intent intent = new Intent(getActivity(), SearchAll.class);
                    // The league page (0) opens the league search (type 3) and the competition
                    // page (1) the game search (type 2).
                    if (mPager.getCurrentItem() == 0) {
                        intent.putExtra("type", 3);
                    } else {
                        intent.putExtra("type", 2);
                    }
                    getActivity().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
