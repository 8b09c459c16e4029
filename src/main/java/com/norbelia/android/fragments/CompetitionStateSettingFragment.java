/*
 * Collects a game's statistics settings (versus mode, full court, scoring rule and shooting-chart
 * toggle) and submits them through getData as "updateStatsSettings". Results come back to
 * DataHandler, which calls a processing routine based on the method name from getMethod(). A
 * successful update is synced through BLDBManager, then StateMain opens and the host activity
 * finishes. Tapping the scoring-rule field first fetches the rules with "listPointMappings" and
 * shows them in a single-choice dialog. newInstance seeds the fields before the view exists, and
 * onViewCreated copies them into the widgets.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PointMappingsInfo;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.StateMain;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CompetitionStateSettingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set only by newInstance and sent as "gameId" in the update request.
     */
    private long gameId;
    /**
     * 是否全场（True）
     */
    private boolean competitionFull = true;
    private ToggleButton competition_active;
    private GifImageView competition_active_img;
    private ToggleButton  competition_full;
    private TextView competition_mode, competition_point_map, competition_point_map_tip;
    private Button competition_accept;
    private View rootView;
    private RelativeLayout tips_layout;
    private String pointMappingDisplayName = null;//计分规则显示名称
    private String pointMappingShortName = null;//计分规则短名字
    /**
     * Changed by the competition_active toggle listener and sent as "isActiveShootingChart".
     */
    private boolean isActiveShootingChart = true;//是否启用投篮图
    /**
     * Used both as a 1-based index into COMPETITION_MODE_ARRAY and as the value sent as
     * "versusMode"; the accept button refuses to submit while it is 0.
     */
    private int versusMode = 5;//对战模式，即场上人数
    private final DataHandler myHandler = new DataHandler(this);
    /**
     * Holds the fragment only through a WeakReference, so a pending message does not keep the
     * fragment alive; if the fragment is gone, the message is dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<CompetitionStateSettingFragment> mFragment;

        public DataHandler(CompetitionStateSettingFragment fragment ) {
            mFragment = new WeakReference<CompetitionStateSettingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitionStateSettingFragment fragment = mFragment.get();
            if(null != fragment){
                // Runs for every message before the what check, so any reply closes the loading
                // dialog.
                fragment.dismissLoadingDialog();
                switch (msg.what) {
                    case 1:
                        // Only what == 1 is processed, and the method name picks which parser
                        // receives the result string; other names are ignored.
                        String dataType = fragment.getMethod();
                        if (dataType.equals("updateStatsSettings")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        } else if(dataType.equals("listPointMappings")){
                            fragment.processingDataListPointMappings(fragment.getResultStr());
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes the fields directly rather than through an arguments Bundle; the values reach the
     * widgets in onViewCreated.
     */
    public static CompetitionStateSettingFragment newInstance(long id, int versusMode, boolean competitionFull, String pointMappingDisplayName,String pointMappingShortName){
        CompetitionStateSettingFragment fragment = new CompetitionStateSettingFragment();
        fragment.gameId = id;
        fragment.versusMode = versusMode;
        fragment.competitionFull = competitionFull;
        fragment.pointMappingDisplayName = pointMappingDisplayName;
        fragment.pointMappingShortName = pointMappingShortName;
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view to the
        // container.
        rootView = inflater.inflate(
                R.layout.fragment_competition_state_setting, container, false);

        competition_mode = (TextView) rootView.findViewById(R.id.competition_mode);
        competition_active = (ToggleButton) rootView.findViewById(R.id.competition_active);
        competition_active_img = (GifImageView) rootView.findViewById(R.id.competition_active_img);
        competition_accept = (Button) rootView.findViewById(R.id.competition_accept);
        competition_full = (ToggleButton) rootView.findViewById(R.id.competition_full);
        tips_layout = (RelativeLayout) rootView.findViewById(R.id.tips_layout);
        competition_point_map_tip = (TextView) rootView.findViewById(R.id.competition_point_map_tip);
        competition_point_map = (TextView) rootView.findViewById(R.id.competition_point_map);

        competition_accept.setOnClickListener(this);
        competition_mode.setOnClickListener(this);
        tips_layout.setOnClickListener(this);
        competition_point_map_tip.setOnClickListener(this);
        competition_point_map.setOnClickListener(this);

        // Keeps competitionFull matching the toggle so loadData sends the current choice.
        competition_full.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.d(TAG, "是否全场？"+isChecked);
                competitionFull = isChecked;
            }
        });

        try {
            GifDrawable gifDrawable = new GifDrawable( getResources(), R.drawable.ic_competition_setting_active );

            // A loop count of 0 makes the animation repeat without end.
            gifDrawable.setLoopCount(0);

            competition_active_img.setImageDrawable( gifDrawable );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When enabled, a new GifDrawable is built and keeps the file's own loop count. When
        // disabled, a static image replaces it.
        competition_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isActiveShootingChart = isChecked;
                if(isChecked){
                    try {
                        GifDrawable gifDrawable = new GifDrawable( getResources(), R.drawable.ic_competition_setting_active );
                        competition_active_img.setImageDrawable( gifDrawable );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else{
                    try {
                        competition_active_img.setImageResource(R.drawable.ic_competition_setting_active_dis);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preset values are applied only when a scoring-rule display name was passed in. For
        // example, versusMode 5 shows COMPETITION_MODE_ARRAY[4]. Otherwise the layout's defaults
        // stay visible.
        if (!StringUtils.isEmpty(pointMappingDisplayName)){
            competition_full.setChecked(competitionFull);
            competition_mode.setText(Constants.COMPETITION_MODE_ARRAY[versusMode-1]);
            competition_point_map.setText(pointMappingDisplayName);
        }
    }

    /**
     * Stored as a field so the BLDBManager completion callback can read the server result later.
     */
    private StateInfo info;

    private void processingDataTeam(String str) {
        Logger.d(TAG, "team:"+str);
        Gson gson = new Gson();
        info = gson.fromJson(str, StateInfo.class);
        // Only a positive code is an error and shows the memo; zero and negative codes go on to
        // the sync.
        if (info.getCode() > 0) {
            toast(info.getMemo());
        } else {
            // Wraps the returned state into an auth response with code 0 and no memo, which is the
            // form syncCheckStatGameWithGameStatAuth takes.
            StateInfoAuth auth = new StateInfoAuth();
            StateInfoAuth.StateInfoSession stateInfoSession = auth.new StateInfoSession(false, false, info.getValue());
            auth.setCode(0);
            auth.setMemo(null);
            auth.setValue(stateInfoSession);

            // The listener is registered before the sync call, so it is in place for the
            // completion that the sync produces.
            BLDBManager.getInstance(getActivity().getApplicationContext()).setOnCompletionListener(new BLDBManager.OnCompletionListener() {
                @Override
                public void completion(boolean needUseLocalSession, StateInfo.State session) {
                    Intent intent = new Intent(getActivity(), StateMain.class);
                    intent.putExtra("id", info.getValue().getGameId());
                    // Starts StateMain with either the locally stored session or the one the
                    // server returned, as BLDBManager decides.
                    if (needUseLocalSession) {
                        intent.putExtra("gameSession", session);
                    } else {
                        intent.putExtra("gameSession", info.getValue());
                    }
                    startActivity(intent);
                    // Finishes the settings screen so Back does not return to it after the game
                    // opens.
                    getActivity().finish();
                }
            });
            BLDBManager.getInstance(getActivity().getApplicationContext()).syncCheckStatGameWithGameStatAuth(auth);
        }
    }

    private void processingDataListPointMappings(String str){
        Logger.d("ListPointMappings", str);
        Gson gson = new Gson();
        // A TypeToken gives Gson the full type of the response object.
        final Type mType = new TypeToken<PointMappingsInfo>() {}.getType();
        PointMappingsInfo pointMappingsInfo = gson.fromJson(str, mType);
        // Unlike the update result, only a code of exactly 0 counts as success here.
        if(pointMappingsInfo.getCode() == 0){
            displayPointMappingsSelector(pointMappingsInfo);
        } else{
            toast(pointMappingsInfo.getMemo());
        }
    }

    private void displayPointMappingsSelector(final PointMappingsInfo pointMappingsInfo) {
        int pointCount = pointMappingsInfo.getValue().size();
        if(pointCount==0){
            toast("暂无计分规则");
        } else{
            // Names are copied in list order, so the chooser's position maps straight back to an
            // entry of getValue().
            String[] teamNameArray = new String[pointCount];
            for (int i=0; i<pointCount; i++){
                teamNameArray[i] = pointMappingsInfo.getValue().get(i).getDisplayName();
            }
            ChooseOneUtil cityUtil = new ChooseOneUtil();
            String teamTypeStr = competition_point_map.getText().toString();
            cityUtil.createDialog(getActivity(),
                    teamNameArray, teamTypeStr,
                    new ChooseOneInterface() {

                        @Override
                        public void sure(String newSelected, int newSelectedId) {
                            competition_point_map.setText(newSelected);
                            // Chooser ids are 1-based, so choosing the third name gives id 3 and
                            // reads list index 2. Only the short name is kept for the request; the
                            // display name lives only in the TextView.
                            pointMappingShortName = pointMappingsInfo.getValue().get(newSelectedId - 1).getShortName();
                            Logger.d(TAG,"pointMappingShortName : " + pointMappingShortName);
                        }
                    });
        }
    }

    /**
     * 调用 “更新技术统计设置”接口
     */
    public void loadData() {
        // Builds comma-separated JSON members for DataParamsUtil.params. With gameId 12, mode 5,
        // full court on, no short name and the chart on, the result is
        // "gameId":12,"versusMode":5,"isFullCourt":true,"isActiveShootingChart":true. The
        // short-name member carries its own trailing comma, so leaving it out keeps the list
        // valid.
        String params = "\"gameId\":" + this.gameId + ","
                + "\"versusMode\":" + this.versusMode + ","
                + "\"isFullCourt\":" + this.competitionFull + ","
                + (this.pointMappingShortName != null ? "\"pointMappingShortName\":\"" + this.pointMappingShortName + "\"," : "")
                + "\"isActiveShootingChart\":" + this.isActiveShootingChart;
        getData(myHandler, "updateStatsSettings", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * 调用接口 : 浏览计分规则
     */
    public void loadDataPointMappings(){
        showLoadingDialog();
        // Asks for the first page of at most 100 rules; any beyond that never reach the chooser.
        String params = "\"firstResult\":" + 0 + ","
                + "\"maxResults\":" + 100;
        getData(myHandler, "listPointMappings", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Stores the chooser's 1-based id directly as versusMode. Entry n of COMPETITION_MODE_ARRAY
     * therefore gives mode n, which matches the versusMode-1 lookup in onViewCreated.
     */
    private void selectMode() {
        ChooseOneUtil cityUtil = new ChooseOneUtil();
        String teamTypeStr = competition_mode.getText().toString();
        cityUtil.createDialog(getActivity(),
                Constants.COMPETITION_MODE_ARRAY, teamTypeStr,
                new ChooseOneInterface() {

                    @Override
                    public void sure(String newSelected, int newSelectedId) {
                        competition_mode.setText(newSelected);
                        versusMode = newSelectedId;
                        Logger.d(TAG,"versusMode : " + versusMode);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps, so one burst of clicks cannot open two dialogs or send the
        // request twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.competition_mode: //选择对战模式
                selectMode();
                break;
            case R.id.competition_point_map_tip:
                // While the tips overlay is shown, the accept button is disabled; tapping the
                // overlay hides it and enables the button again.
                tips_layout.setVisibility(View.VISIBLE);
                competition_accept.setEnabled(false);
                break;
            case R.id.tips_layout:
                tips_layout.setVisibility(View.GONE);
                competition_accept.setEnabled(true);
                break;
            case R.id.competition_point_map: //选择计分规则
                // Only starts the fetch; the dialog opens after the reply reaches
                // processingDataListPointMappings.
                loadDataPointMappings();
                break;
            case R.id.competition_accept: //接受
                if(versusMode==0) {
                    toast("请选择场上人数");
                    return;
                }
                loadData();
                break;
            default:
                break;
        }
    }

}
