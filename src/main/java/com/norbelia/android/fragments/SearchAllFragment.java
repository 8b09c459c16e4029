/*
 * Lists competitions, leagues, teams, players or courts, either as plain paged listings when no
 * search text is set or as keyword search results, and in select mode hands a tapped team, player
 * or court back to the host activity. Each load goes through loadDataNet, which builds a JSON
 * parameter fragment and passes it with myHandler to getData. DataHandler then routes the reply by
 * method name to a processingData parser, which replaces or extends the held model and calls the
 * matching toAdapter method to bind the list. searchType picks the category, searchStr picks
 * listing or search, loadPosition tells a fresh load from a page append, and the isLoading, isFoot
 * and hasData flags gate infinite scrolling. With court type and no search text, court history
 * held locally is shown and no request is sent.
 */
package com.norbelia.android.fragments;

import android.app.Activity;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CompetitionAllItemAdapter;
import com.norbelia.android.adapter.CourtAdapter;
import com.norbelia.android.adapter.CourtHistoryAdapter;
import com.norbelia.android.adapter.DiscoryAllPlayerItemAdapter;
import com.norbelia.android.adapter.DiscoryAllTeamItemAdapter;
import com.norbelia.android.adapter.LeagueItemAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.adapter.OnTeamClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionAllInfo;
import com.norbelia.android.domain.CourtInfo;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.domain.LeagueAllInfo;
import com.norbelia.android.domain.LeagueInfo;
import com.norbelia.android.domain.PlayerInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.SearchInfo;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.InviteToMyTeam;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.ui.MyTeamSelect;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.TeamMembersActivity;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SegmentControlView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the swipe-refresh listener, which reloads from the start, and as the click listener for
 * the court history clear button.
 */
public class SearchAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * lvHeader is the add-court header, inflated only for court type; while it is attached it sits
     * at list position 0 and shifts every court result row down by one.
     */
    private View rootView, lvHeader;
    private ListView listView;
    // 1 court, 2 competition, 3 league, 4 team, 5 player
    private int searchType = 2;
    /**
     * Every parser and click path branches on whether this is empty, choosing between the listing
     * models and the SearchInfo models, so the same row position can point into either model.
     */
    private String searchStr;
    private LinearLayout no_data_rl;
    private TextView court_history_clear, court_add;
    /**
     * Court history shown by CourtHistoryAdapter; row positions index it directly because the
     * header is removed while history is shown.
     */
    private ArrayList<CourtInfo.CourtItem> courtItems;

    private SegmentControlView search_bar_seg;
    /**
     * Listing-mode models, one per category, replaced by a fresh load and extended in place by
     * later pages.
     */
    private CompetitionAllInfo competitionAllInfo;
    private LeagueAllInfo leagueAllInfo;
    private TeamInfo mTeamInfo;
    private PlayerInfo mPlayerInfo;
    /**
     * Search-mode models; results live in getValue().get(0).getData(), and later pages are added
     * to that same list.
     */
    private SearchInfo<CourtInfo.CourtItem> searchInfoCourt;
    private SearchInfo<GameInfo> searchInfoCompetition;
    private SearchInfo<LeagueInfo> searchInfoLeague;
    private SearchInfo<TeamInfo.Team> searchInfoTeam;
    private SearchInfo<UserInfo> searchInfoPlayer;
    private CompetitionAllItemAdapter competitionAllItemAdapter;
    private LeagueItemAdapter leagueItemAdapter;
    private DiscoryAllTeamItemAdapter teamItemAdapter;
    private DiscoryAllPlayerItemAdapter playerItemAdapter;
    private CourtAdapter courtAdapter;
    /**
     * Position given to the latest loadDataNet call; the toAdapter methods treat a value above
     * zero as an append, refreshing the existing adapter rather than building a new one with new
     * listeners.
     */
    private long loadPosition;
    private SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * isLoading starts true, so no scroll paging happens before the first reply reaches
     * DataHandler, which clears it. isFoot marks the pending request as a page append. Each
     * hasData flag turns false once a page comes back with fewer than 20 items and is reset on
     * every load from position 0.
     */
    private boolean isLoading = true, isFoot = false, hasDataCompetition = true, hasDataLeague = true, hasDataTeam = true, hasDataPlayer = true, hasDataCourt = true;
    /**
     * Select mode hides the category bar and makes taps return a result to the host activity
     * instead of opening detail screens.
     */
    private boolean isSelect = false;
    /**
     * Kept in a field because, when a league is set, the team is only returned after the
     * checkEnableAddTeamToLeague reply arrives.
     */
    private TeamInfo.Team selectTeam;
    /**
     * leagueId above zero makes a team pick wait for a server check; teamId above zero makes a
     * player's action button open the invite screen for that team. Zero turns either off.
     */
    private long teamId = 0, leagueId = 0;

    /**
     * The handler holds only a weak reference to the fragment, so a reply that arrives after the
     * fragment has been collected is dropped.
     */
    private final DataHandler myHandler = new DataHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Values are written straight to fields, not to an arguments Bundle; searchType follows the
     * numbering given on the searchType field.
     */
    public static SearchAllFragment newInstance(int searchType, boolean isSelect) {
        SearchAllFragment fragment = new SearchAllFragment();
        fragment.searchType = searchType;
        fragment.isSelect = isSelect;
        return fragment;
    }

    /**
     * Adds the league used for the add-team check and the team that players are invited to;
     * passing zero for either leaves that feature off.
     */
    public static SearchAllFragment newInstance(int searchType, boolean isSelect, long leagueId, long teamId) {
        SearchAllFragment fragment = new SearchAllFragment();
        fragment.searchType = searchType;
        fragment.isSelect = isSelect;
        fragment.leagueId = leagueId;
        fragment.teamId = teamId;
        return fragment;
    }

    /**
     * Inflates the layout, wires scrolling, refresh and the clear button, then selects the tab for
     * searchType. The tab index is searchType minus 2, so type 4 selects tab 2, and court type 1
     * sets no tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_all, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_item);
        court_history_clear = (TextView) rootView.findViewById(R.id.court_history_clear);
        search_bar_seg = (SegmentControlView) rootView.findViewById(R.id.search_bar_seg);
        no_data_rl = (LinearLayout) rootView.findViewById(R.id.no_data_rl);
        listView.setOnScrollListener(ScrollLis);
        court_history_clear.setOnClickListener(this);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        switch (searchType) {
            case 2:
                search_bar_seg.setSelectedIndex(0);
                break;
            case 3:
                search_bar_seg.setSelectedIndex(1);
                break;
            case 4:
                search_bar_seg.setSelectedIndex(2);
                break;
            case 5:
                search_bar_seg.setSelectedIndex(3);
                break;
            default:
                break;
        }
        search_bar_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Rapid taps are ignored, and the control is set back to the tab of the current
                // searchType. An accepted change reloads the new tab from the start with the
                // current search text.
                if (!Util.isFastDoubleClick()) {
                    // Maps tabs 0 to 3 back onto types 2 to 5; an unknown index keeps the old type
                    // but still triggers the reload.
                    switch (newSelectedIndex) {
                        case 0:
                            searchType = 2;
                            break;
                        case 1:
                            searchType = 3;
                            break;
                        case 2:
                            searchType = 4;
                            break;
                        case 3:
                            searchType = 5;
                            break;
                        default:
                            break;
                    }
                    loadDataNet(0);
                } else if (searchType >= 2 && searchType <= 5 && newSelectedIndex != searchType - 2) {
                    search_bar_seg.setSelectedIndex(searchType - 2);
                }
            }
        });
        return rootView;
    }

    /**
     * Runs after onCreateView, so the views used here already exist.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isSelect) {
            rootView.findViewById(R.id.search_bar_seg_fl).setVisibility(View.GONE);
        }

        // The court header is added before the first load, so it already sits at position 0 when
        // court results are bound; searchAll adds it again after the history view has removed it.
        if (searchType == 1) {
            lvHeader = View.inflate(getActivity(), R.layout.item_court_select_header, null);
            court_add = (TextView) lvHeader.findViewById(R.id.court_add);
            listView.addHeaderView(lvHeader);
        }
        // The first load always starts at position 0, which resets the hasData flags and shows the
        // refresh spinner.
        loadDataNet(0);
    }

    /**
     * Swipe refresh is turned off on every resume and only turned back on by searchAll, so pulling
     * to refresh works only once a search has been run. TAG is set here, so log lines carry this
     * class's simple name from the first resume onward.
     */
    @Override
    public void onResume() {
        super.onResume();
        TAG = SearchAllFragment.class.getSimpleName();
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Infinite scroll: asks for the next page when the user nears the end of a list that already
     * holds at least one full page.
     */
    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
        //当拉到底部时，重新获取翻页
        @Override
        public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
            Logger.i(TAG, "arg1 : " + arg1 + " , arg2 : " + arg2 + " , arg3 : " + arg3);
            // arg3 is the total row count including headers; lists shorter than one 20-item page
            // never trigger paging.
            if (arg3 >= 20) {
                // arg1 is the first visible row and arg2 the visible count. Example: with 20 rows,
                // first row 12 and 8 visible, 12 + 8 = 20 reaches 19, so the next page is
                // requested.
                if (arg1 + arg2 >= arg3 - 1) {
                    // Blocks a second request while one is in flight; only a reply reaching
                    // DataHandler clears it.
                    if (!isLoading) {
                        // Returns early once the current category has had a short page; court type
                        // 1 uses the court flag.
                        switch (searchType) {
                            case 2:
                                if (!hasDataCompetition) {
                                    return;
                                }
                                break;
                            case 3:
                                if (!hasDataLeague) {
                                    return;
                                }
                                break;
                            case 4:
                                if (!hasDataTeam) {
                                    return;
                                }
                                break;
                            case 5:
                                if (!hasDataPlayer) {
                                    return;
                                }
                                break;
                            case 1:
                                if (!hasDataCourt) {
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        // Both flags are set before the call, so the reply is merged into the held
                        // list instead of replacing it.
                        isLoading = true;
                        isFoot = true;
                        // The total row count, less any header rows, becomes the next request's
                        // position, and therefore the firstResult offset for offset-paged requests.
                        loadDataNet(arg3 - listView.getHeaderViewsCount());
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Handles replies to the search method. The parser is chosen by searchType at the time the
     * reply arrives, and the spinner is stopped first.
     */
    private void processingData(String json) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "search:" + json);
        switch (searchType) {
            case 1:
                processingDataCourt(json);
                break;
            case 2:
                processingDataCompetition(json);
                break;
            case 3:
                processingDataLeague(json);
                break;
            case 4:
                processingDataTeam(json);
                break;
            case 5:
                processingDataPlayer(json);
                break;
            default:
                break;
        }
    }

    /**
     * Parses competition data in listing or search form, merges it according to isFoot, updates
     * hasDataCompetition and binds the list. A listing reply is a CompetitionAllInfo whose
     * getValue is the item list; a search reply is a SearchInfo whose first value holds the item
     * list.
     */
    private void processingDataCompetition(String json) {
        Gson gson = new Gson();
        if (StringUtils.isEmpty(searchStr)) {
            // Append: new items go into the list the adapter already holds, so
            // toAdapterCompetition only needs to refresh it.
            if (isFoot) {
                isFoot = false;
                CompetitionAllInfo cInfoNew = gson.fromJson(json, CompetitionAllInfo.class);
                if (cInfoNew.getValue() != null) {
                    for (int i = 0; i < cInfoNew.getValue().size(); i++) {
                        competitionAllInfo.getValue().add(cInfoNew.getValue().get(i));
                    }
                    // A page with fewer than 20 items is the last one; for example, appending 13
                    // items stops scroll paging until the next load from 0.
                    if (cInfoNew.getValue().size() < 20) {
                        hasDataCompetition = false;
                    }
                } else {
                    hasDataCompetition = false;
                }
            } else {
                Type mType = new TypeToken<CompetitionAllInfo>() {
                }.getType();
                // A fresh listing replaces the model; an empty list swaps in the no-data view and
                // returns before any adapter is built.
                competitionAllInfo = gson.fromJson(json, mType);
                if (competitionAllInfo.getValue().size() == 0) {
                    no_data_rl.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                } else {
                    no_data_rl.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
            toAdapterCompetition();
        } else {
            if (isFoot) {
                isFoot = false;
                SearchInfo<GameInfo> searchInfoNew = gson.fromJson(json, new TypeToken<SearchInfo<GameInfo>>() {
                }.getType());
                if (searchInfoNew.getValue() != null && searchInfoNew.getValue().size() > 0) {
                    // Later search pages are added to the first value's data list in place, the
                    // same list the adapter was built on.
                    searchInfoCompetition.getValue().get(0).getData().addAll(searchInfoNew.getValue().get(0).getData());
                    if (searchInfoNew.getValue().size() < 1 || searchInfoNew.getValue().get(0).getData().size() < 20) {
                        hasDataCompetition = false;
                    }
                } else {
                    hasDataCompetition = false;
                }
            } else {
                // A fresh search replaces the model; no value entry, or a first page with fewer
                // than 20 items, ends paging at once.
                searchInfoCompetition = gson.fromJson(json, new TypeToken<SearchInfo<GameInfo>>() {
                }.getType());
                if (searchInfoCompetition.getValue().size() < 1 || searchInfoCompetition.getValue().get(0).getData().size() < 20) {
                    hasDataCompetition = false;
                }
            }
            if (searchInfoCompetition != null) {
                // Only a code of zero or less is shown; a positive code leaves the list and
                // no-data view as they were.
                if (searchInfoCompetition.getCode() <= 0) {
                    if (searchInfoCompetition.getValue().size() == 0) {
                        no_data_rl.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        no_data_rl.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        toAdapterCompetition();
                    }
                }
            }
        }
    }

    /**
     * Same flow as the competition parser, applied to LeagueAllInfo listings and SearchInfo of
     * LeagueInfo, with hasDataLeague as the paging flag.
     */
    private void processingDataLeague(String json) {
        Gson gson = new Gson();
        if (StringUtils.isEmpty(searchStr)) {
            if (isFoot) {
                isFoot = false;
                LeagueAllInfo cInfoNew = gson.fromJson(json, LeagueAllInfo.class);
                if (cInfoNew.getValue() != null) {
                    for (int i = 0; i < cInfoNew.getValue().size(); i++) {
                        leagueAllInfo.getValue().add(cInfoNew.getValue().get(i));
                    }
                    if (cInfoNew.getValue().size() < 20) {
                        hasDataLeague = false;
                    }
                } else {
                    hasDataLeague = false;
                }

            } else {
                Type mType = new TypeToken<LeagueAllInfo>() {
                }.getType();
                leagueAllInfo = gson.fromJson(json, mType);
                if (leagueAllInfo.getValue().size() == 0) {
                    no_data_rl.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                } else {
                    no_data_rl.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
            toAdapterLeague();
        } else {
            if (isFoot) {
                isFoot = false;
                SearchInfo<LeagueInfo> searchInfoNew = gson.fromJson(json, new TypeToken<SearchInfo<LeagueInfo>>() {
                }.getType());
                if (searchInfoNew.getValue() != null && searchInfoNew.getValue().size() > 0) {
                    searchInfoLeague.getValue().get(0).getData().addAll(searchInfoNew.getValue().get(0).getData());
                    if (searchInfoNew.getValue().size() < 1 || searchInfoNew.getValue().get(0).getData().size() < 20) {
                        hasDataLeague = false;
                    }
                } else {
                    hasDataLeague = false;
                }
            } else {
                searchInfoLeague = gson.fromJson(json, new TypeToken<SearchInfo<LeagueInfo>>() {
                }.getType());
                if (searchInfoLeague.getValue().size() < 1 || searchInfoLeague.getValue().get(0).getData().size() < 20) {
                    hasDataLeague = false;
                }
            }
            if (searchInfoLeague != null) {
                if (searchInfoLeague.getCode() <= 0) {
                    if (searchInfoLeague.getValue().size() == 0) {
                        no_data_rl.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        no_data_rl.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        toAdapterLeague();
                    }
                }
            }
        }
    }

    /**
     * Same flow for teams: TeamInfo for listings and SearchInfo of TeamInfo.Team for search, with
     * hasDataTeam as the paging flag.
     */
    private void processingDataTeam(String json) {
        Gson gson = new Gson();
        if (StringUtils.isEmpty(searchStr)) {
            if (isFoot) {
                isFoot = false;
                TeamInfo cInfoNew = gson.fromJson(json, TeamInfo.class);
                if (cInfoNew.getValue() != null) {
                    for (int i = 0; i < cInfoNew.getValue().size(); i++) {
                        mTeamInfo.getValue().add(cInfoNew.getValue().get(i));
                    }
                    if (cInfoNew.getValue().size() < 20) {
                        hasDataTeam = false;
                    }
                } else {
                    hasDataTeam = false;
                }
            } else {
                Type mType = new TypeToken<TeamInfo>() {
                }.getType();
                mTeamInfo = gson.fromJson(json, mType);
                if (mTeamInfo.getValue().size() == 0) {
                    no_data_rl.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                } else {
                    no_data_rl.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
            toAdapterTeam();
        } else {
            if (isFoot) {
                isFoot = false;
                SearchInfo<TeamInfo.Team> searchInfoNew = gson.fromJson(json, new TypeToken<SearchInfo<TeamInfo.Team>>() {
                }.getType());
                if (searchInfoNew.getValue() != null && searchInfoNew.getValue().size() > 0) {
                    searchInfoTeam.getValue().get(0).getData().addAll(searchInfoNew.getValue().get(0).getData());
                    if (searchInfoNew.getValue().size() < 1 || searchInfoNew.getValue().get(0).getData().size() < 20) {
                        hasDataTeam = false;
                    }
                } else {
                    hasDataTeam = false;
                }
            } else {
                searchInfoTeam = gson.fromJson(json, new TypeToken<SearchInfo<TeamInfo.Team>>() {
                }.getType());
                if (searchInfoTeam.getValue().size() < 1 || searchInfoTeam.getValue().get(0).getData().size() < 20) {
                    hasDataTeam = false;
                }
            }
            if (searchInfoTeam != null) {
                if (searchInfoTeam.getCode() <= 0) {
                    if (searchInfoTeam.getValue().size() == 0) {
                        no_data_rl.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        no_data_rl.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        toAdapterTeam();
                    }
                }
            }
        }
    }

    /**
     * Same flow for players: PlayerInfo for listings and SearchInfo of UserInfo for search, with
     * hasDataPlayer as the paging flag.
     */
    private void processingDataPlayer(String json) {
        Gson gson = new Gson();
        if (StringUtils.isEmpty(searchStr)) {
            if (isFoot) {
                isFoot = false;
                PlayerInfo pInfoNew = gson.fromJson(json, PlayerInfo.class);
                if (pInfoNew.getValue() != null) {
                    for (int i = 0; i < pInfoNew.getValue().size(); i++) {
                        mPlayerInfo.getValue().add(pInfoNew.getValue().get(i));
                    }
                    if (pInfoNew.getValue().size() < 20) {
                        hasDataPlayer = false;
                    }
                } else {
                    hasDataPlayer = false;
                }
            } else {
                Type mType = new TypeToken<PlayerInfo>() {
                }.getType();
                mPlayerInfo = gson.fromJson(json, mType);
                if (mPlayerInfo.getValue().size() == 0) {
                    no_data_rl.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                } else {
                    no_data_rl.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
            toAdapterPlayer();
        } else {
            if (isFoot) {
                isFoot = false;
                SearchInfo<UserInfo> searchInfoNew = gson.fromJson(json, new TypeToken<SearchInfo<UserInfo>>() {
                }.getType());
                if (searchInfoNew.getValue() != null && searchInfoNew.getValue().size() > 0) {
                    searchInfoPlayer.getValue().get(0).getData().addAll(searchInfoNew.getValue().get(0).getData());
                    if (searchInfoNew.getValue().size() < 1 || searchInfoNew.getValue().get(0).getData().size() < 20) {
                        hasDataPlayer = false;
                    }
                } else {
                    hasDataPlayer = false;
                }
            } else {
                searchInfoPlayer = gson.fromJson(json, new TypeToken<SearchInfo<UserInfo>>() {
                }.getType());
                if (searchInfoPlayer.getValue().size() < 1 || searchInfoPlayer.getValue().get(0).getData().size() < 20) {
                    hasDataPlayer = false;
                }
            }
            if (searchInfoPlayer != null) {
                if (searchInfoPlayer.getCode() <= 0) {
                    if (searchInfoPlayer.getValue().size() == 0) {
                        no_data_rl.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        no_data_rl.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        toAdapterPlayer();
                    }
                }
            }
        }
    }

    /**
     * Reply to inviteJoinTeam: closes the loading dialog, then shows the server memo when the code
     * is positive, otherwise a fixed confirmation toast.
     */
    private void processingDataTeamAdd(String json) {
        dismissLoadingDialog();
        Logger.d(TAG, "team:" + json);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage mPostMessage = gson.fromJson(json, mType);
        if (mPostMessage.getCode() > 0) {
            toast(mPostMessage.getMemo());
        } else {
            toast("已发送入队邀请");
        }
    }

    /**
     * Reply to checkEnableAddTeamToLeague, sent from a team pick in select mode when leagueId is
     * set. A positive code shows the server memo and keeps the screen open. Otherwise selectTeam,
     * stored before the request, is returned and the host activity finishes.
     */
    private void processingDataTeamAddEnable(String json) {
        dismissLoadingDialog();
        Logger.d(TAG, "team Enable:" + json);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage mPostMessage = gson.fromJson(json, mType);
        if (mPostMessage.getCode() > 0) {
            toast(mPostMessage.getMemo());
        } else {
            Intent data = new Intent();
            data.putExtra("data", selectTeam);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Court data arrives only through the search method, in SearchInfo form, so there is no
     * listing branch; paging merges into searchInfoCourt the same way the other search parsers do.
     */
    private void processingDataCourt(String json) {
        Gson gson = new Gson();
        if (isFoot) {
            isFoot = false;
            SearchInfo<CourtInfo.CourtItem> searchInfoNew = gson.fromJson(json, new TypeToken<SearchInfo<CourtInfo.CourtItem>>() {
            }.getType());
            if (searchInfoNew.getValue() != null && searchInfoNew.getValue().size() > 0) {
                searchInfoCourt.getValue().get(0).getData().addAll(searchInfoNew.getValue().get(0).getData());
                if (searchInfoNew.getValue().size() < 1 || searchInfoNew.getValue().get(0).getData().size() < 20) {
                    hasDataCourt = false;
                }
            } else {
                hasDataCourt = false;
            }
        } else {
            searchInfoCourt = gson.fromJson(json, new TypeToken<SearchInfo<CourtInfo.CourtItem>>() {
            }.getType());
            if (searchInfoCourt.getValue().size() < 1 || searchInfoCourt.getValue().get(0).getData().size() < 20) {
                hasDataCourt = false;
            }
        }
        // court search without results: only the "add court" header stays clickable
        if (searchType == 1) {
            no_data_rl.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // With no results the adapter is removed, so only the header row remains. Its tap at
            // position 0 builds a court item from the search text, saves it to history and returns
            // it.
            if (searchInfoCourt.getValue().size() == 0) {
                listView.setAdapter(null);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            CourtInfo courtInfo = new CourtInfo();
                            CourtInfo.CourtItem courtItem = courtInfo.new CourtItem(searchStr, "");

                            saveCourtHistory(courtItem);
                            Intent data = new Intent();
                            data.putExtra("data", courtItem);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }
                    }
                });
            }
        }
        // An empty result shows the no-data view, while under type 1 the list was already made
        // visible above, so the add header can still be reached.
        if (searchInfoCourt.getValue().size() == 0) {
            no_data_rl.setVisibility(View.VISIBLE);
        } else {
            no_data_rl.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            toAdapterCourt();
        }
    }

    /**
     * On a fresh load, builds the adapter and its click handlers over whichever list searchStr
     * selects. On an append, with loadPosition above 0, passes the grown list to the existing
     * adapter and keeps the listeners it already has.
     */
    private void toAdapterCompetition() {
        if (loadPosition > 0) {
            if (StringUtils.isEmpty(searchStr)) {
                competitionAllItemAdapter.setData(competitionAllInfo.getValue());
            } else {
                competitionAllItemAdapter.setData(searchInfoCompetition.getValue().get(0).getData());
            }
        } else {
            if (StringUtils.isEmpty(searchStr)) {
                // The adapter is given the model's own list, so items appended later are the ones
                // passed back through setData.
                competitionAllItemAdapter = new CompetitionAllItemAdapter(getActivity(), competitionAllInfo.getValue(), mApplication);
            } else {
                competitionAllItemAdapter = new CompetitionAllItemAdapter(getActivity(), searchInfoCompetition.getValue().get(0).getData(), mApplication);
            }
            // Taps inside a row: a CircularImageView opens a team, using the host or guest fields
            // as isHost says; any other view opens the competition at that row position.
            competitionAllItemAdapter.setOnTeamClickInterface(new OnTeamClickInterface() {
                @Override
                public void onClick(View view, GameInfo mGameInfo, boolean isHost, int position) {
                    if (!Util.isFastDoubleClick()) {
                        if (view instanceof CircularImageView) {
                            Intent intent = new Intent(getActivity(), TeamDetail.class);
                            if (isHost) {
                                intent.putExtra("teamId", mGameInfo.getHostId());
                                intent.putExtra("teamName", mGameInfo.getHostName());
                            } else {
                                intent.putExtra("teamId", mGameInfo.getGuestId());
                                intent.putExtra("teamName", mGameInfo.getGuestName());
                            }
                            getActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), CompetitionDetail.class);
                            if (StringUtils.isEmpty(searchStr)) {
                                intent.putExtra("id", competitionAllInfo.getValue().get(position).getId());
                            } else {
                                intent.putExtra("id", searchInfoCompetition.getValue().get(0).getData().get(position).getId());
                            }
                            getActivity().startActivity(intent);
                        }
                    }

                }
            });
            listView.setAdapter(competitionAllItemAdapter);
            // Competition lists have no header, so the row position indexes the data list
            // directly.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Intent intent = new Intent(getActivity(), CompetitionDetail.class);
                    if (StringUtils.isEmpty(searchStr)) {
                        intent.putExtra("id", competitionAllInfo.getValue().get(pos).getId());
                    } else {
                        intent.putExtra("id", searchInfoCompetition.getValue().get(0).getData().get(pos).getId());
                    }
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * Same fresh-or-append split as competitions; a row tap opens the league detail with that
     * league's id and name.
     */
    private void toAdapterLeague() {
        if (loadPosition > 0) {
            if (StringUtils.isEmpty(searchStr)) {
                leagueItemAdapter.setData(leagueAllInfo.getValue());
            } else {
                leagueItemAdapter.setData(searchInfoLeague.getValue().get(0).getData());
            }
        } else {
            if (StringUtils.isEmpty(searchStr)) {
                leagueItemAdapter = new LeagueItemAdapter(getActivity(), leagueAllInfo.getValue(), mApplication);
            } else {
                leagueItemAdapter = new LeagueItemAdapter(getActivity(), searchInfoLeague.getValue().get(0).getData(), mApplication);
            }
            listView.setAdapter(leagueItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Intent intent = new Intent(getActivity(), LeagueDetail.class);
                    if (StringUtils.isEmpty(searchStr)) {
                        intent.putExtra("leagueId", leagueAllInfo.getValue().get(pos).getId());
                        intent.putExtra("leagueName", leagueAllInfo.getValue().get(pos).getName());
                    } else {
                        intent.putExtra("leagueId", searchInfoLeague.getValue().get(0).getData().get(pos).getId());
                        intent.putExtra("leagueName", searchInfoLeague.getValue().get(0).getData().get(pos).getName());
                    }
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds the team adapter in select or plain mode. In select mode both the row tap and the
     * adapter's own click lead to a team pick. Otherwise the row opens the team detail, and the
     * adapter click opens the member list after a login check.
     */
    private void toAdapterTeam() {
        if (loadPosition > 0) {
            if (StringUtils.isEmpty(searchStr)) {
                teamItemAdapter.setData(mTeamInfo.getValue());
            } else {
                teamItemAdapter.setData(searchInfoTeam.getValue().get(0).getData());
            }
        } else {
            if (StringUtils.isEmpty(searchStr)) {
                teamItemAdapter = new DiscoryAllTeamItemAdapter(getActivity(), mTeamInfo.getValue(), mApplication, isSelect ? DiscoryAllTeamItemAdapter.TEAM_SELECT : DiscoryAllTeamItemAdapter.TEAM_NONE);
            } else {
                teamItemAdapter = new DiscoryAllTeamItemAdapter(getActivity(), searchInfoTeam.getValue().get(0).getData(), mApplication, isSelect ? DiscoryAllTeamItemAdapter.TEAM_SELECT : DiscoryAllTeamItemAdapter.TEAM_NONE);
            }
            if (isSelect) {
                teamItemAdapter.setOnClickInterface(mOnClickInterface);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent data = new Intent();
                        switch (searchType) {
                            case 4:
                                if (StringUtils.isEmpty(searchStr)) {
                                    selectTeam = mTeamInfo.getValue().get(position);
                                } else {
                                    selectTeam = searchInfoTeam.getValue().get(0).getData().get(position);
                                }
                                break;
                            default:
                                break;
                        }
                        // With a league set, the pick waits for the server check, and the team is
                        // returned from processingDataTeamAddEnable; without one it is returned at
                        // once.
                        if (leagueId > 0 && searchType == 4) {
                            showLoadingDialog();
                            // The parameter is bare JSON members without braces; for example,
                            // league 7 and team 12 give "leagueId":7,"teamId":12.
                            String o = "\"leagueId\":" + leagueId + ",\"teamId\":" + selectTeam.getId();
                            getData(myHandler, "checkEnableAddTeamToLeague", DataParamsUtil.params(getActivity(), o));
                        } else {
                            data.putExtra("data", selectTeam);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }
                    }
                });
            } else {
                teamItemAdapter.setOnClickInterface(new OnClickInterface() {
                    @Override
                    public void onClick(View view, int ordinal) {
                        if (!Util.isFastDoubleClick()) {
                            // Without a login, a broadcast with this action is sent instead of
                            // opening the screen; the player buttons use the same action.
                            if (!mApplication.isLogin()) {
                                Intent intentLogin = new Intent();
                                intentLogin.setAction("com.norbelia.android.logindialog");
                                getActivity().sendBroadcast(intentLogin);
                            } else {
                                Intent intent = new Intent(getActivity(), TeamMembersActivity.class);
                                intent.putExtra("memberType", 256);
                                if (StringUtils.isEmpty(searchStr)) {
                                    intent.putExtra("teamId", mTeamInfo.getValue().get(ordinal).getId());
                                } else {
                                    intent.putExtra("teamId", searchInfoTeam.getValue().get(0).getData().get(ordinal).getId());
                                }
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), TeamDetail.class);
                        if (StringUtils.isEmpty(searchStr)) {
                            intent.putExtra("teamName", mTeamInfo.getValue().get(position).getName());
                            intent.putExtra("teamId", mTeamInfo.getValue().get(position).getId());
                        } else {
                            intent.putExtra("teamName", searchInfoTeam.getValue().get(0).getData().get(position).getName());
                            intent.putExtra("teamId", searchInfoTeam.getValue().get(0).getData().get(position).getId());
                        }
                        getActivity().startActivity(intent);
                    }
                });
            }
            listView.setAdapter(teamItemAdapter);
        }
    }

    /**
     * Same fresh-or-append split. Rows open the user profile by userId, and each row's action
     * button either invites the player to teamId or, when no team is fixed, opens team selection
     * with the player.
     */
    private void toAdapterPlayer() {
        if (loadPosition > 0) {
            if (StringUtils.isEmpty(searchStr)) {
                playerItemAdapter.setData(mPlayerInfo.getValue());
            } else {
                playerItemAdapter.setData(searchInfoPlayer.getValue().get(0).getData());
            }
        } else {
            if (StringUtils.isEmpty(searchStr)) {
                playerItemAdapter = new DiscoryAllPlayerItemAdapter(getActivity(), mPlayerInfo.getValue(), mApplication);
            } else {
                playerItemAdapter = new DiscoryAllPlayerItemAdapter(getActivity(), searchInfoPlayer.getValue().get(0).getData(), mApplication);
            }
            playerItemAdapter.setOnClickInterface(new OnClickInterface() {
                @Override
                public void onClick(View view, int ordinal) {
                    if (!Util.isFastDoubleClick()) {
                        if (!mApplication.isLogin()) {
                            Intent intentLogin = new Intent();
                            intentLogin.setAction("com.norbelia.android.logindialog");
                            getActivity().sendBroadcast(intentLogin);
                        } else {
                            // teamId comes from the four-argument newInstance; zero means no team
                            // was given.
                            if (teamId > 0) {
                                UserInfo userInfo;
                                if (StringUtils.isEmpty(searchStr)) {
                                    userInfo = mPlayerInfo.getValue().get(ordinal);
                                } else {
                                    userInfo = searchInfoPlayer.getValue().get(0).getData().get(ordinal);
                                }
                                Intent intent = new Intent(getActivity(), InviteToMyTeam.class);
                                intent.putExtra("userInfo", userInfo);
                                intent.putExtra("teamId", teamId);
                                getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), MyTeamSelect.class);
                                if (StringUtils.isEmpty(searchStr)) {
                                    intent.putExtra("userId", mPlayerInfo.getValue().get(ordinal).getUserId());
                                    intent.putExtra("userInfo", mPlayerInfo.getValue().get(ordinal));
                                } else {
                                    intent.putExtra("userId", searchInfoPlayer.getValue().get(0).getData().get(ordinal).getUserId());
                                    intent.putExtra("userInfo", searchInfoPlayer.getValue().get(0).getData().get(ordinal));
                                }
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                }
            });

            listView.setAdapter(playerItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), UserProfile.class);
                    if (StringUtils.isEmpty(searchStr)) {
                        intent.putExtra("userId", mPlayerInfo.getValue().get(position).getUserId());
                    } else {
                        intent.putExtra("userId", searchInfoPlayer.getValue().get(0).getData().get(position).getUserId());
                    }
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * In court search, row 0 is the add header, so data row p maps to index p - 1; for example,
     * tapping position 3 returns the third court in the data list. The tapped or newly named court
     * is saved to history before it is returned.
     */
    private void toAdapterCourt() {
        if (loadPosition > 0) {
            courtAdapter.setData(searchInfoCourt.getValue().get(0).getData());
        } else {
            courtAdapter = new CourtAdapter(getActivity(), searchInfoCourt.getValue().get(0).getData(), mApplication);
            listView.setAdapter(courtAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        CourtInfo courtInfo = new CourtInfo();
                        CourtInfo.CourtItem courtItem = courtInfo.new CourtItem(searchStr, "");
                        saveCourtHistory(courtItem);
                        Intent data = new Intent();
                        data.putExtra("data", courtItem);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else {
                        Intent data = new Intent();
                        CourtInfo.CourtItem courtItem = searchInfoCourt.getValue().get(0).getData().get(position - 1);
                        saveCourtHistory(courtItem);
                        data.putExtra("data", courtItem);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Shows stored history with the header removed first, so row positions line up with
     * courtItems. A row tap returns that court.
     */
    private void toAdapterCourtHistory() {
        listView.removeHeaderView(lvHeader);
        final CourtHistoryAdapter courtHistoryAdapter = new CourtHistoryAdapter(getActivity(), courtItems, mApplication);
        courtHistoryAdapter.setOnCourtClickListener(new OnClickInterface() {
            @Override
            public void onClick(View view, int position) {
                // The entry is removed from storage before the in-memory list, because
                // deleteCourtHistory needs the item at that index; the adapter is then refreshed.
                deleteCourtHistory(courtItems.get(position));
                courtItems.remove(position);
                courtHistoryAdapter.setData(courtItems);
            }
        });
        listView.setAdapter(courtHistoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("data", courtItems.get(position));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

    }

    /**
     * Select-mode click for adapter buttons: takes the team (type 4) or player (type 5) at the
     * given index from the list that searchStr selects, then either starts the league check or
     * returns the pick at once.
     */
    OnClickInterface mOnClickInterface = new OnClickInterface() {

        @Override
        public void onClick(View view, int ordinal) {
            if (!Util.isFastDoubleClick()) {
                Intent data = new Intent();
                switch (searchType) {
                    case 4:
                        if (StringUtils.isEmpty(searchStr)) {
                            selectTeam = mTeamInfo.getValue().get(ordinal);
                        } else {
                            selectTeam = searchInfoTeam.getValue().get(0).getData().get(ordinal);
                        }
                        data.putExtra("data", selectTeam);
                        break;
                    case 5:
                        if (StringUtils.isEmpty(searchStr)) {
                            data.putExtra("data", mPlayerInfo.getValue().get(ordinal));
                        } else {
                            data.putExtra("data", searchInfoPlayer.getValue().get(0).getData().get(ordinal));
                        }
                        break;
                    default:
                        break;
                }
                // Only a team pick with a league set goes through the server; selectTeam keeps the
                // team until that reply arrives.
                if (leagueId > 0 && searchType == 4) {
                    showLoadingDialog();
                    String o = "\"leagueId\":" + leagueId + ",\"teamId\":" + selectTeam.getId();
                    getData(myHandler, "checkEnableAddTeamToLeague", DataParamsUtil.params(getActivity(), o));
                } else {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Entry point for new search text. Turns on swipe refresh, adds the court header back if the
     * history view removed it, writes the text into the header label after a fixed prefix, and
     * reloads from position 0. lvHeader and court_add exist only for court type, which is why only
     * that branch uses them.
     */
    public void searchAll(String searchStr) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(true);
        }
        this.searchStr = searchStr;
        if (searchType == 1) {
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(lvHeader);
            }
            court_add.setText("添加场地：" + searchStr);
        }
        loadDataNet(0);
    }

    /**
     * Adds a court to the stored history JSON unless one with the same name is already there, so
     * names stay unique. When nothing is stored, or the stored JSON parses to null, a new
     * CourtInfo holding just this item is written.
     */
    private void saveCourtHistory(CourtInfo.CourtItem courtItem) {
        Logger.i(TAG, "saveCourtHistory : data_court_history");
        String courtHistoryJson = Util.getBallData(getActivity(), "data_court_history");
        if (!StringUtils.isEmpty(courtHistoryJson)) {
            Gson gson = new Gson();
            Type mType = new TypeToken<CourtInfo>() {
            }.getType();
            CourtInfo mCourtInfo = gson.fromJson(courtHistoryJson, mType);
            Logger.i(TAG, "saveCourtHistory : " + mCourtInfo.toString());
            if (mCourtInfo != null) {
                int size = mCourtInfo.getValue().size();
                boolean exist = false;
                for (int i = 0; i < size; i++) {
                    // Matching is by name only; a stored court with the same name blocks the new
                    // one even if its other fields differ.
                    if (courtItem.getName().equals(mCourtInfo.getValue().get(i).getName())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    ArrayList<CourtInfo.CourtItem> sp_court = mCourtInfo.getValue();
                    sp_court.add(courtItem);
                    mCourtInfo.setValue(sp_court);
                    String courtsValue = new Gson().toJson(mCourtInfo);
                    Util.setBallData(getActivity(), "data_court_history", courtsValue);
                }
            } else {
                // The stored JSON parsed to null, so a new one-item history replaces it.
                ArrayList<CourtInfo.CourtItem> sp_court = new ArrayList<>();
                sp_court.add(courtItem);
                mCourtInfo = new CourtInfo(0, null, sp_court);
                String courtsValue = new Gson().toJson(mCourtInfo);
                Util.setBallData(getActivity(), "data_court_history", courtsValue);
            }
        } else {
            ArrayList<CourtInfo.CourtItem> sp_court = new ArrayList<>();
            sp_court.add(courtItem);
            CourtInfo mCourtInfo = new CourtInfo(0, null, sp_court);
            String courtsValue = new Gson().toJson(mCourtInfo);
            Util.setBallData(getActivity(), "data_court_history", courtsValue);
        }
    }

    /**
     * Removes stored entries whose name matches and writes the list back; nothing happens when no
     * history is stored or it parses to null.
     */
    private void deleteCourtHistory(CourtInfo.CourtItem courtItem) {
        Logger.i(TAG, "deleteCourtHistory : " + courtItem.toString());
        String courtHistoryJson = Util.getBallData(getActivity(), "data_court_history");
        if (!StringUtils.isEmpty(courtHistoryJson)) {
            Gson gson = new Gson();
            Type mType = new TypeToken<CourtInfo>() {
            }.getType();
            CourtInfo mCourtInfo = gson.fromJson(courtHistoryJson, mType);
            if (mCourtInfo != null) {
                Logger.i(TAG, mCourtInfo.toString());
                ArrayList<CourtInfo.CourtItem> sp_court = mCourtInfo.getValue();
                for (int i = 0; i < sp_court.size(); i++) {
                    if (sp_court.get(i).getName().equals(courtItem.getName())) {
                        sp_court.remove(i);
                    }
                }
                mCourtInfo.setValue(sp_court);
                Logger.i(TAG, "deleteCourtHistory  2 : " + mCourtInfo.toString());
                String courtsValue = new Gson().toJson(mCourtInfo);
                Util.setBallData(getActivity(), "data_court_history", courtsValue);
            }
        }
    }

    /**
     * Clears memory, view and storage together; the rebuilt history adapter shows an empty list
     * and the clear button is hidden.
     */
    private void deleteCourtHistoryAll() {
        courtItems.clear();
        toAdapterCourtHistory();
        court_history_clear.setVisibility(View.GONE);
        Util.setBallData(getActivity(), "data_court_history", "");
    }

    /**
     * Sends one request, or for court history reads local data. Position 0 means a fresh load: the
     * paging flags are reset and the spinner is shown. Listing mode uses one method per category;
     * search mode always uses the search method with the category in types.
     */
    public void loadDataNet(long position) {
        loadPosition = position;
        // Wrapped in an array so Arrays.toString renders it as a JSON array, for example [3] for
        // leagues.
        int[] type = {searchType};
        if (position == 0) {
            hasDataCompetition = true;
            hasDataLeague = true;
            hasDataTeam = true;
            hasDataPlayer = true;
            hasDataCourt = true;
            mPullToRefreshLayout.setRefreshing(true);
        }
        if (StringUtils.isEmpty(searchStr)) {
            long startId = 0;
            switch (searchType) {
                // History is local, so the spinner is stopped at once and no request is sent; a
                // parse failure is logged and leaves the list unchanged.
                case 1:
                    court_history_clear.setVisibility(View.GONE);
                    mPullToRefreshLayout.setRefreshing(false);
                    Logger.i(TAG, " Constants.DATA_COURT_HISTORY : data_court_history");
                    String courtHistoryJson = Util.getBallData(getActivity(), "data_court_history");
                    if (!StringUtils.isEmpty(courtHistoryJson)) {
                        Logger.i(TAG, "courtHistory : " + courtHistoryJson);
                        Gson gson = new Gson();
                        Type mType = new TypeToken<CourtInfo>() {
                        }.getType();
                        CourtInfo mCourtInfo = null;
                        try {
                            mCourtInfo = gson.fromJson(courtHistoryJson, mType);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                        if (mCourtInfo != null) {
                            court_history_clear.setVisibility(View.VISIBLE);
                            courtItems = mCourtInfo.getValue();
                            toAdapterCourtHistory();
                        }
                    }
                    break;
                case 2:
                    court_history_clear.setVisibility(View.GONE);
                    // Competition and league listings page by the startTime of the last held item,
                    // not by offset; position only decides whether that cursor is used. Example:
                    // position 20 with a last item starting at T sends
                    // "startTime":T,"maxResults":20.
                    if (position > 0 && competitionAllInfo != null && competitionAllInfo.getValue() != null && competitionAllInfo.getValue().size() > 0) {
                        startId = (competitionAllInfo.getValue().get(competitionAllInfo.getValue().size() - 1).getStartTime());
                    }
                    String competition;
                    // A cursor of zero, from a fresh load or from a held list with no items, sends
                    // only maxResults.
                    if (startId == 0) {
                        competition = "\"maxResults\":" + 20;
                    } else {
                        competition = "\"startTime\":" + startId + ",\"maxResults\":"
                                + 20;
                    }
                    getData(myHandler, "scrollGames",
                            DataParamsUtil.params(getActivity(), competition));
                    break;
                case 3:
                    court_history_clear.setVisibility(View.GONE);
                    if (position > 0 && leagueAllInfo != null && leagueAllInfo.getValue() != null && leagueAllInfo.getValue().size() > 0) {
                        startId = (leagueAllInfo.getValue().get(leagueAllInfo.getValue().size() - 1).getStartTime());
                    }
                    String league;
                    if (startId == 0) {
                        league = "\"maxResults\":" + 20;
                    } else {
                        league = "\"startTime\":" + startId + ",\"maxResults\":"
                                + 20;
                    }
                    getData(myHandler, "listPublicLeagues",
                            DataParamsUtil.params(getActivity(), league));
                    break;
                case 4:
                    court_history_clear.setVisibility(View.GONE);
                    // Teams and players page by offset; firstResult is the row count from the
                    // scroll listener, for example 40 after two full pages.
                    String team = "\"firstResult\":" + position
                            + ",\"maxResults\":" + 20;
                    getData(myHandler, "listTeams",
                            DataParamsUtil.params(getActivity(), team));
                    break;
                case 5:
                    court_history_clear.setVisibility(View.GONE);
                    String player = "\"firstResult\":" + position
                            + ",\"maxResults\":" + 20;
                    getData(myHandler, "listBallers",
                            DataParamsUtil.params(getActivity(), player));
                    break;
                default:
                    break;
            }
        } else {
            court_history_clear.setVisibility(View.GONE);
            // escape the keywords so they stay inside the JSON string
            String keywords = searchStr.replace("\\", "\\\\").replace("\"", "\\\"");
            // Example: a team search for ab sends firstResult 0, maxResults 20, keywords "ab" and
            // types [4]. Backslashes are escaped before quotes so the escapes added for quotes are
            // not doubled.
            String search = "\"firstResult\":" + position + ",\"maxResults\":" + 20 + ",\"keywords\":\"" + keywords + "\"," +
                    "\"types\":" + Arrays.toString(type);
            getData(myHandler, "search",
                    DataParamsUtil.params(getActivity(), search));
        }
    }

    /**
     * Pull-to-refresh reloads the current category from position 0 with the current search text.
     */
    @Override
    public void onRefresh() {
        loadDataNet(0);
    }

    /**
     * Only the history clear button is routed here; fast repeated taps are ignored.
     */
    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.court_history_clear:
                    deleteCourtHistoryAll();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Receives request replies as messages. Any message stops the spinner and clears isLoading,
     * which is what allows scroll paging again; only what 1 is processed, reading the method name
     * and body back from the fragment.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<SearchAllFragment> mFragment;

        public DataHandler(SearchAllFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchAllFragment fragment = mFragment.get();
            if (fragment != null) {
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isLoading = false;
                switch (msg.what) {
                    case 1:
                        String method = fragment.getMethod();
                        // Search replies go through processingData, which picks a parser by
                        // searchType; each listing method maps to exactly one parser.
                        if (method.equals("search")) {
                            fragment.processingData(fragment.getResultStr());
                        } else if (method.equals("scrollGames")) {
                            fragment.processingDataCompetition(fragment.getResultStr());
                        } else if (method.equals("listPublicLeagues")) {
                            fragment.processingDataLeague(fragment.getResultStr());
                        } else if (method.equals("listTeams")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        } else if (method.equals("listBallers")) {
                            fragment.processingDataPlayer(fragment.getResultStr());
                        } else if (method.equals("inviteJoinTeam")) {
                            fragment.processingDataTeamAdd(fragment.getResultStr());
                        } else if (method
                                .equals("checkEnableAddTeamToLeague")) {
                            fragment.processingDataTeamAddEnable(fragment.getResultStr());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
