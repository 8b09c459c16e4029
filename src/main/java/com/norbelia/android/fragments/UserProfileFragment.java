/*
 * Shows one user's profile. When the view is created, it sends a "loadBallerInfo" request for the
 * userId given to newInstance. DataHandler receives the reply on the main thread, processingData
 * parses it with Gson into userInfomation, and initUserInfo fills the avatar, name, position and
 * size views. Clicks on the rows, the avatar and the team button open other screens that carry the
 * loaded user, and they do nothing until a parse has stored a result. The EventBus passed in is
 * registered only while the fragment is resumed, and each MainViewPagerEvent it delivers switches
 * pull-to-refresh on or off.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.domain.UserInfomation;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.MyData;
import com.norbelia.android.ui.MyTeamSelect;
import com.norbelia.android.ui.ProfileEdit;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.lang.ref.WeakReference;

public class UserProfileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener
{
	private View rootView;
	private SwipeRefreshLayout mPullToRefreshLayout;

	private CircularImageView user_logo;
	private TextView user_name;
	private TextView user_position;
	private TextView user_height;
	private TextView team_add;

	/**
	 * Holds the last parsed reply and stays null until processingData succeeds; onClick, toDataUI
	 * and getUserInfo all read through it.
	 */
	private UserInfomation userInfomation;
	private String userId;
	private EventBus mEventBus;

	/**
	 * Created once per fragment and passed to getData, so the network reply comes back through
	 * handleMessage.
	 */
	private final DataHandler myHandler = new DataHandler(this);
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * The fields are set directly on the new instance; eventBus may be null, in which case
	 * onResume and onPause skip registration.
	 */
	public static UserProfileFragment newInstance(String userId, EventBus eventBus)
	{
		UserProfileFragment localFragment = new UserProfileFragment();
		localFragment.userId=userId;
		localFragment.mEventBus = eventBus;
		return localFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_user_profile, container,false);
		user_logo = (CircularImageView)rootView.findViewById(R.id.user_logo);
		user_name = (TextView)rootView.findViewById(R.id.user_name);
		user_position = (TextView)rootView.findViewById(R.id.user_position);
		user_height = (TextView)rootView.findViewById(R.id.user_height);
		team_add = (TextView)rootView.findViewById(R.id.team_add);

		rootView.findViewById(R.id.user_data_rl).setOnClickListener(this);
		rootView.findViewById(R.id.user_map_rl).setOnClickListener(this);
		rootView.findViewById(R.id.user_team_rl).setOnClickListener(this);
		rootView.findViewById(R.id.user_competition_rl).setOnClickListener(this);
		rootView.findViewById(R.id.user_league_rl).setOnClickListener(this);
		team_add.setOnClickListener(this);

		mPullToRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swip);
		mPullToRefreshLayout.setOnRefreshListener(this);

		mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
		// Pull-to-refresh starts disabled, and only a MainViewPagerEvent with
		// getDisallowInterceptTouch false turns it on.
		mPullToRefreshLayout.setEnabled(false);
		return rootView;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The spinner is shown before the first load, and handleMessage hides it when any message
		// arrives.
		mPullToRefreshLayout.setRefreshing(true);
		loadDataNet();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Sets the inherited TAG that the Logger calls in processingData use.
		TAG = UserProfileFragment.class.getSimpleName();
		// Registering here and unregistering in onPause pairs the two, so bus events reach this
		// fragment only while it is resumed.
		if (mEventBus != null) {
			mEventBus.register(this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// 反注册EventBus
		if (mEventBus != null) {
			mEventBus.unregister(this);
		}
	}
	/************ Handler ************/
	private static class DataHandler extends Handler
	{
		/**
		 * A pending message does not keep the fragment reachable; if the fragment has been
		 * collected, handleMessage does nothing.
		 */
		private final WeakReference<UserProfileFragment> mFragment;
		public DataHandler(UserProfileFragment fragment)
		{
			mFragment = new WeakReference<UserProfileFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg)
		{
			UserProfileFragment fragment = mFragment.get();
			if (fragment != null) {
				// Every reply stops the spinner first, whatever its what value.
				if (fragment.mPullToRefreshLayout.isRefreshing()) {
					fragment.mPullToRefreshLayout.setRefreshing(false);
				}
				switch (msg.what)
				{
				case 1:
				{
					// Only a what of 1 whose inherited method name is "loadBallerInfo" is parsed;
					// other messages only stop the spinner.
					if(fragment.getMethod().equals("loadBallerInfo"))
					{
						fragment.processingData(fragment.getResultStr());
					}
				}
				break;
				default:
				break;
				}
			}
		}
	}

	/**
	 * Malformed JSON is logged, and both that case and a null result from Gson (for example an
	 * empty string) return early and keep the previous userInfomation.
	 */
	private void processingData(String result)
	{
		mPullToRefreshLayout.setRefreshing(false);
		Logger.d(TAG,"str:"+result);
		Gson gson = new Gson();
		UserInfomation parsed = null;
		try
		{
			parsed = gson.fromJson(result, UserInfomation.class);
		} catch (JsonSyntaxException e)
		{
			Logger.e(TAG, "loadBallerInfo parse error: " + e.getMessage());
		}
		if (parsed == null)
		{
			return;
		}
		userInfomation = parsed;
		// A code above zero is treated as an error, and its memo is toasted; zero or below counts
		// as success and fills the views.
		if (userInfomation.getCode() > 0)
		{
			toast(userInfomation.getMemo());
		} else
		{
			initUserInfo();
		}
	}
    
    /**
     * Valid only after a successful load, because userInfomation is null before that.
     */
    public UserInfo getUserInfo(){
    	return userInfomation.getValue();
    }
	private void initUserInfo()
	{
		// An empty avatar URL falls back to the launcher logo instead of loading an image.
		if(!StringUtils.isEmpty(userInfomation.getValue().getAvatar()))
		{
			mApplication.loadImage(user_logo,userInfomation.getValue().getAvatar());
		}else
		{
			user_logo.setImageResource(R.drawable.ic_launcher_logo);
		}

		// Hides the team button when the shown profile is the signed-in user's own, compared by
		// id; if getUserId_2 is null, the button stays visible.
		if(mApplication.getUserId_2()!=null&&mApplication.getUserId_2().equals(userInfomation.getValue().getUserId()))
		{
			team_add.setVisibility(View.GONE);
		}else
		{
			team_add.setVisibility(View.VISIBLE);
		}

		// The avatar becomes clickable only after data has been shown.
		user_logo.setOnClickListener(this);
		user_name.setText(userInfomation.getValue().getNickName());
		user_position.setText(userInfomation.getValue().getPosition());
		// For example, length 180 and weight 75 show as "180cm/75kg".
		user_height.setText(userInfomation.getValue().getLength() + "cm/" + userInfomation.getValue().getWeight() + "kg");
	}

	@Subscribe
	public void onEventMainViewPager(MainViewPagerEvent event)
	{
		mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
	}

	/***
	 * 拼凑参数 访问net
	 */
	private void loadDataNet()
	{
		// Builds a JSON member without braces; userId "abc" gives "targetUserId":"abc", and a null
		// userId becomes the text null. The result is handed to DataParamsUtil.params.
		String fields = "\"targetUserId\":\"" + userId +"\"";
		getData(myHandler, "loadBallerInfo",DataParamsUtil.params(getActivity(),fields));
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		return super.onContextItemSelected(menuItem);
	}
	@Override
	public void onRefresh()
	{
		loadDataNet();
	}

	@Override
	public void onClick(View v)
	{
		// Rapid repeat taps are dropped before anything else is checked.
		if(Util.isFastDoubleClick()){
			return;
		}
		int viewId=v.getId();
		
		// Every click is ignored until a profile with a value has loaded.
		if(userInfomation==null||userInfomation.getValue()==null)
		{
			return;
		}
		// Each row opens MyData with its own dataType: data 1, competition 2, league 3, team 4,
		// map 5.
		switch(viewId)
		{
			case R.id.user_logo:
			{
				Intent intent=new Intent(getActivity(),ProfileEdit.class);
				intent.putExtra("userInfo", userInfomation.getValue());
				getActivity().startActivity(intent);
			}
			break;
			case R.id.user_data_rl:
			{
				toDataUI(1);
			}
			break;
			case R.id.user_map_rl:
			{
				toDataUI(5);
			}
			break;
			case R.id.user_team_rl:
			{
				toDataUI(4);
			}
			break;
			case R.id.user_competition_rl:
			{
				toDataUI(2);
			}
			break;
			case R.id.user_league_rl:
			{
				toDataUI(3);
			}
			break;
			case R.id.team_add:
			{
				// When the user is not logged in, it sends the broadcast action below and opens no
				// screen.
				if (!mApplication.isLogin())
				{
					Intent intent=new Intent();
					intent.setAction("com.norbelia.android.logindialog");
					getActivity().sendBroadcast(intent);
					return;
				}else
				{
					Intent intent=new Intent(getActivity(),MyTeamSelect.class);
					intent.putExtra("userId",userInfomation.getValue().getUserId());
					intent.putExtra("userInfo", userInfomation.getValue());
					getActivity().startActivity(intent);
				}
			}
			break;
			default:
			break;
		}
	}
	/**
	 * Passes the dataType, the shown user's id and the whole UserInfo as extras; like onClick, it
	 * needs userInfomation to be loaded.
	 */
	private void toDataUI(int dataType)
	{
		Intent intent=new Intent(getActivity(),MyData.class);
		intent.putExtra("dataType", dataType);
		intent.putExtra("userId",userInfomation.getValue().getUserId());
		intent.putExtra("userInfo", userInfomation.getValue());
		getActivity().startActivity(intent);
	}

}
