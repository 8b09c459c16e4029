/*
 * Shows one team's details and lets the team owner edit them when editing is allowed. The host
 * builds it with newInstance, which supplies the TeamStatsInfo that onViewCreated reads to fill
 * the form. Saving runs accept, then an optional token request and upload of the new logo to
 * Qiniu, then an updateTeamInfo request. The picked photo goes through onActivityResult
 * (PHOTOGET), WriteFileEx and a crop screen (PHOTO_CROP), leaving its local path in imagePath.
 * Every server reply comes back through DataHandler, which routes it by the request name.
 */
package com.norbelia.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.Constants;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamStatsInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ImageCrop;
import com.norbelia.android.ui.MultiImageSelectorActivity;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.citychoose.ChooseCityInterface;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;
import com.norbelia.android.widget.citychoose.ChooseTwoCityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class TeamDetailInfoFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private EditText team_name;
	private EditText team_code;
	private TextView team_code_tip;
	private CircularImageView team_logo;
	private ImageButton team_logo_btn;
	private TextView team_city;
	private TextView team_type;
	private ToggleButton team_verify;
	private TextView team_accept;
	private RelativeLayout tips_layout;

	/**
	 * Edited form values; teamType and teamVerify hold defaults only until onViewCreated copies
	 * the team's stored values over them.
	 */
	private String teamName;
	private String teamCity;
	private int teamType = 1;
	private boolean teamVerify = true;
	/**
	 * Team type values map to this array as value minus one, so type 1 shows the first entry and
	 * type 5 the last.
	 */
	private String[] teamTypeArray = new String[] { "校园", "企业", "民间", "官方", "机构" };
	private TeamStatsInfo mTeamStatsInfo;
	private ArrayList<String> mSelectPath;
	private PostMessage<Integer> postMessageCreate;
	private PostMessage<String> postMessage;

	private static final int PHOTOGET = 11;
	private static final int PHOTO_CROP = 12;
	/**
	 * Local path of the downscaled, cropped logo; null means no new logo, and accept then skips
	 * the upload.
	 */
	private String imagePath = null;
	private String qiniuToken;
	private String uploadPath;
	/**
	 * Set from the Qiniu completion result; loadData adds the logo field only when this is true.
	 */
	private boolean isFaceUpload = false;
	private String teamCode;
	private boolean canEdited;

	/**
	 * Holds the fragment through a WeakReference, so a pending message does not keep a discarded
	 * fragment alive; a cleared reference makes the message a no-op.
	 */
	private static class DataHandler extends Handler {
		private final WeakReference<TeamDetailInfoFragment> mFragment;

		public DataHandler(TeamDetailInfoFragment fragment) {
			mFragment = new WeakReference<TeamDetailInfoFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TeamDetailInfoFragment fragment = mFragment.get();
			if (fragment != null) {
				// The loading dialog is dismissed for every message, even before checking
				// msg.what, so failed or unhandled replies still close it.
				fragment.dismissLoadingDialog();
				switch (msg.what) {
				case 1:
					// Only what == 1 is routed; the request name from getMethod() picks which
					// parser reads the result string.
					String dataType = fragment.getMethod();
					if (dataType.equals("createTeam")) {
						fragment.processingData(fragment.getResultStr());
					} else if (dataType.equals("getQiniuUploadToken")) {
						fragment.processingDataToken(fragment.getResultStr());
					} else if (dataType.equals("quitTeam")) {
						fragment.processingDataQuitTeam(fragment.getResultStr());
					} else if (dataType.equals("dissolveTeam")) {
						fragment.processingDataDisSolutionTeam(fragment.getResultStr());
					} else if (dataType.equals("updateTeamInfo")) {
						fragment.processingDataUpdateTeam(fragment.getResultStr());
					}
					break;
				}

			}
		}
	}

	private final DataHandler myHandler = new DataHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the inherited TAG, which the Logger calls below use when logging.
		TAG = TeamDetailInfoFragment.class.getSimpleName();
	}

	/**
	 * Sends the team id; the reply is handled by processingDataDisSolutionTeam through myHandler.
	 */
	public void dissolutionTeam() {
		getData(myHandler, "dissolveTeam",
				DataParamsUtil.params(getActivity(), "\"teamId\":" + mTeamStatsInfo.getValue().getId()));
	}

	public void quitTeam() {
		getData(myHandler, "quitTeam",
				DataParamsUtil.params(getActivity(), "\"teamId\":" + mTeamStatsInfo.getValue().getId()));
	}

	/**
	 * The team and edit flag are written straight into fields, so this method has to be used to
	 * create the fragment, or onViewCreated dereferences a null mTeamStatsInfo.
	 */
	public static TeamDetailInfoFragment newInstance(TeamStatsInfo tsi, boolean canEdited) {
		TeamDetailInfoFragment fragment = new TeamDetailInfoFragment();
		fragment.mTeamStatsInfo = tsi;
		fragment.canEdited = canEdited;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_team_detail_info, container, false);
		team_name = (EditText) rootView.findViewById(R.id.team_name);
		team_code = (EditText) rootView.findViewById(R.id.team_code);
		team_code_tip = (TextView) rootView.findViewById(R.id.team_code_tip);
		team_logo = (CircularImageView) rootView.findViewById(R.id.team_logo);
		team_logo_btn = (ImageButton) rootView.findViewById(R.id.team_logo_btn);
		team_city = (TextView) rootView.findViewById(R.id.team_city);
		team_type = (TextView) rootView.findViewById(R.id.team_type);
		team_verify = (ToggleButton) rootView.findViewById(R.id.team_verify);
		team_accept = (TextView) rootView.findViewById(R.id.team_accept);
		tips_layout = (RelativeLayout) rootView.findViewById(R.id.tips_layout);

		// A placeholder type; onViewCreated replaces it with the team's stored type.
		team_type.setText(teamTypeArray[0]);
		team_logo.setOnClickListener(this);
		team_logo_btn.setOnClickListener(this);
		team_type.setOnClickListener(this);
		team_city.setOnClickListener(this);
		team_accept.setOnClickListener(this);
		team_code_tip.setOnClickListener(this);

		tips_layout.setOnClickListener(this);
		team_verify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				teamVerify = isChecked;
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		team_name.setText(mTeamStatsInfo.getValue().getName());
		if (!StringUtils.isEmpty(mTeamStatsInfo.getValue().getLogo())) {
			mApplication.loadImage(team_logo, mTeamStatsInfo.getValue().getLogo());
		}
		team_city.setText(mTeamStatsInfo.getValue().getCity());
		// Example: a stored team type of 3 reads index 2 of teamTypeArray.
		team_type.setText(teamTypeArray[mTeamStatsInfo.getValue().getTeamType() - 1]);
		team_verify.setChecked(mTeamStatsInfo.getValue().isNeedVerify());
		if (mTeamStatsInfo.getValue().getCode().length() > 0) {
			team_code.setText(mTeamStatsInfo.getValue().getCode());
		}
		// The watcher is added after the initial setText, so filling the form does not fire it.
		team_name.addTextChangedListener(new TextWatcher());
		teamCity = mTeamStatsInfo.getValue().getCity();
		teamName = mTeamStatsInfo.getValue().getName();
		teamType = mTeamStatsInfo.getValue().getTeamType();
		teamVerify = mTeamStatsInfo.getValue().isNeedVerify();
		// Non-owners, and owners when canEdited is false, get a read-only form: the code is masked
		// as four asterisks, all inputs are disabled and the save button is hidden.
		if (!mTeamStatsInfo.getValue().isOwner() || !canEdited) {
			team_code.setText("****");
			team_name.setEnabled(false);
			team_code.setEnabled(false);
			team_logo.setEnabled(false);
			team_logo_btn.setEnabled(false);
			team_city.setEnabled(false);
			team_type.setEnabled(false);
			team_verify.setEnabled(false);
			team_accept.setVisibility(View.GONE);
			team_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
			team_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
			// A disabled toggle that is still checked gets its own drawable so it reads as on but
			// locked.
			if (mTeamStatsInfo.getValue().isNeedVerify()) {
				team_verify.setButtonDrawable(R.drawable.toggle_btn_checked_disable);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, including a cancelled picker or crop, are ignored and do
		// not reach super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTOGET:
				// 获取返回的图片列表
				mSelectPath = data.getStringArrayListExtra("select_result");
				// Every selected path is logged, but only the first is used, which matches
				// max_select_count 1 in selectPhoto.
				StringBuilder sb = new StringBuilder();
				for (String p : mSelectPath) {
					sb.append(p);
					sb.append("\n");
				}
				Logger.e(TAG, sb.toString());
				File file = new File(mSelectPath.get(0));
				if (file.exists()) {
					WriteFileEx(mSelectPath.get(0)); // 把图片写入到自己定义的文件夹
				}
				break;
			case PHOTO_CROP:
				boolean cropped = data.getBooleanExtra("cropped", false);
				Logger.d(TAG, "cropped : " + cropped);
				// An uncropped result clears imagePath, so the next save skips the upload and
				// keeps the old logo.
				if (!cropped) {
					imagePath = null;
				} else {
					if (imagePath != null) {
						mApplication.loadImage(team_logo, imagePath);
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void selectPhoto() {
		Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", 1);
		intent.putExtra("select_count_mode", 0);
		// Passing the previous selection back lets the picker show it as already chosen.
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, PHOTOGET);
	}

	private void WriteFileEx(String picturePath) {

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image dimensions, so the sample size can be worked out
		// without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, options);
		options.inJustDecodeBounds = false;
		// Integer division against a 554 px target: width 2000 gives 3 and width 400 gives 0,
		// which is raised to 1. The decoder may then round the sample size down to a power of two.
		int sampleSize = (int) (options.outWidth / (float) 554);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(picturePath, options);

		String title = StringUtils.createJpegName(System.currentTimeMillis());
		// The downscaled copy is written as a timestamp-named JPEG in the app's pictures
		// directory, and that copy is what the crop screen edits.
		imagePath = StringUtils.getDirectory(getActivity(), "pictures/") + "/" + title + ".jpg";
		File f = new File(imagePath);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			// Quality 100 keeps the JPEG close to the decoded bitmap. A false return is turned
			// into an exception so it takes the same cleanup path as a write error.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
				throw new IOException("compress failed");
			}
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			Logger.e(TAG, "write picture failed: " + e);
			// On failure the path is cleared and the method returns before launching the crop
			// screen.
			imagePath = null;
			toast("图片处理失败");
			return;
		} finally {
			// A second close after the successful close in try does no harm; this branch is what
			// closes the stream on the error path.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException ignored) {
				}
			}
		}

		// The crop screen is opened on the written copy, and its result comes back as PHOTO_CROP.
		Intent intent = new Intent(getActivity(), ImageCrop.class);
		intent.putExtra("imgPath", imagePath);
		startActivityForResult(intent, PHOTO_CROP);
	}

	/**
	 * Name, city and code are re-read from the views here, so whatever is on screen is what gets
	 * saved.
	 */
	private void accept() {
		teamName = team_name.getText().toString();
		teamCity = team_city.getText().toString();
		teamCode = team_code.getText().toString();
		if (StringUtils.isEmpty(teamName)) {
			toast("请输入队名");
		} else if (StringUtils.isEmpty(teamCity)) {
			toast("请选择所在地区");
		} else if (StringUtils.isEmpty(teamCode) || teamCode.length() != 4) {
			toast("请输入四位球队口令");
			team_accept.setEnabled(true);
		} else {
			showLoadingDialog();
			if (StringUtils.isEmpty(imagePath)) {
				loadData();
			} else {
				// With a new logo the token request is sent with no extra fields;
				// processingDataToken then either uploads or saves without the logo.
				getData(myHandler, "getQiniuUploadToken", DataParamsUtil.params(getActivity(), ""));
			}

		}

	}

	private void loadData() {
		String logo = "";
		String code = "";
		// The logo key is included only after a successful upload; otherwise the server gets no
		// logo field.
		if (isFaceUpload) {
			logo = "\"logo\":\"" + uploadPath + "\",";
		}

		if (!StringUtils.isEmpty(teamCode) && teamCode.length() == 4) {
			code = "\"code\":" + JSONObject.quote(teamCode) + ",";
		}

		// 用户输入的文本经过转义后再拼入 JSON
		String fields = logo + code + "\"name\":" + JSONObject.quote(teamName) + "," + "\"needVerify\":\"" + teamVerify + "\","
				+ "\"type\":\"" + teamType + "\"," + "\"city\":\"" + teamCity + "\"," + "\"teamId\":"
				+ mTeamStatsInfo.getValue().getId();
		getData(myHandler, "updateTeamInfo", DataParamsUtil.params(getActivity(), fields));
	}

	private void processingData(String str) {
		Logger.d("CREATE_TEAM", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessageCreate = gson.fromJson(str, mType);
		// A code of 0 means the team was created: the host activity closes; any other code shows
		// the server memo.
		if (postMessageCreate.getCode() == 0) {
			ToastUtils.showToast("球队创建成功！");
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			ToastUtils.showToast(postMessageCreate.getMemo());
		}
	}

	private void processingDataToken(String str) {
		Logger.d("token", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessage = gson.fromJson(str, mType);
		// On success the token is kept for uploadImage. Otherwise the save still goes ahead, and
		// the logo is added only if isFaceUpload was already true.
		if (postMessage.getCode() == 0) {
			qiniuToken = postMessage.getValue();
			uploadImage();
		} else {
			loadData();
		}
	}

	private void processingDataQuitTeam(String str) {
		Logger.d("token", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessage = gson.fromJson(str, mType);
		if (postMessage.getCode() == 0) {
			toast("退出球队成功！");
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			toast(postMessage.getMemo());
		}
	}

	private void processingDataDisSolutionTeam(String str) {
		Logger.d("token", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessage = gson.fromJson(str, mType);
		if (postMessage.getCode() == 0) {
			toast("解散球队成功！");
			// The TeamDetail activity is looked up by simple name and closed as well, so the user
			// does not return to a team that no longer exists.
			if (BaseService.getActivityByName(TeamDetail.class.getSimpleName()) != null) {
				BaseService.getActivityByName(TeamDetail.class.getSimpleName()).finish();
			}
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			toast(postMessage.getMemo());
		}
	}

	private void processingDataUpdateTeam(String str) {
		Logger.d("update", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessage = gson.fromJson(str, mType);
		// Only positive codes count as errors here; zero or a negative code is treated as success
		// and closes the host activity.
		if (postMessage.getCode() > 0) {
			toast(postMessage.getMemo());
		} else {
			toast("球队信息修改成功");
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	private void uploadImage() {
		// The object key is the date path followed by the local file name; it becomes the logo
		// value sent by loadData.
		uploadPath = StringUtils.getDatePath();
		uploadPath = uploadPath + StringUtils.getFileName(imagePath);
		// 上传图片到七牛
		Configuration config = new Configuration.Builder().zone(Constants.getUploadZone()).build();
		UploadManager uploadManager = new UploadManager(config);
		uploadManager.put(imagePath, uploadPath, qiniuToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				Logger.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
				// loadData runs whatever the upload result, so the other fields are saved even
				// when the logo upload fails.
				isFaceUpload = info.isOK();
				loadData();
			}
		}, new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				Logger.i("qiniu", key + ": " + percent);
			}
		}, null));

	}

	private void selectCity() {
		ChooseTwoCityUtil cityUtil = new ChooseTwoCityUtil();
		teamCity = team_city.getText().toString();
		String[] oldCityArray = null;
		// Text saved as two parts joined by a hyphen is split back into an array to preselect the
		// dialog; an empty field opens it with no selection.
		if (!StringUtils.isEmpty(teamCity)) {
			oldCityArray = teamCity.split("-");
		}
		cityUtil.createDialog(getActivity(), oldCityArray, new ChooseCityInterface() {
			@Override
			public void sure(String[] newCityArray, Integer[] newCityIdArray) {
				// Only the first two chosen names are kept, for example A and B become "A-B", and
				// the ids are dropped.
				teamCity = newCityArray[0] + "-" + newCityArray[1];
				team_city.setText(teamCity);
			}
		});
	}

	private void selectType() {
		ChooseOneUtil cityUtil = new ChooseOneUtil();
		String teamTypeStr=team_type.getText().toString();
		cityUtil.createDialog(getActivity(), teamTypeArray, teamTypeStr,new ChooseOneInterface() {
			@Override
			public void sure(String newSelected, int newSelectedId) {
				team_type.setText(newSelected);
				// The id from the dialog is stored as the team type that loadData sends.
				teamType=newSelectedId;
			}
		});
	}

	/**
	 * 队名输入监听
	 */
	class TextWatcher implements android.text.TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps teamName in step with each edit; accept re-reads the view anyway before
			// saving.
			teamName = s.toString();
		}
	}

	/**
	 * Fragment点击事件
	 */
	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as too fast are dropped, so one tap cannot open
		// two pickers or send two saves.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.team_logo_btn:
			case R.id.team_logo: {
				// Picking needs write access because WriteFileEx stores a copy. Without the
				// permission only a toast is shown and no permission request is made.
				boolean isWriteStoragePermissionGranted = getActivity().getPackageManager().checkPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
				if (isWriteStoragePermissionGranted) {
					selectPhoto();
				} else {
					ToastUtils.showToast(R.string.permission_storage_write_never_askagain);
				}
			}
				break;
			case R.id.team_city:
				// 所在地点击事件
				selectCity();
				break;
			case R.id.team_type:
				// 类型的点击事件
				selectType();
				break;
			case R.id.team_code_tip:
				// While the code tip overlay is shown the save button is disabled; tapping the
				// overlay hides it and re-enables the button.
				tips_layout.setVisibility(View.VISIBLE);
				team_accept.setEnabled(false);
				break;
			case R.id.tips_layout:
				tips_layout.setVisibility(View.GONE);
				team_accept.setEnabled(true);
				break;
			case R.id.team_accept:
				accept();
				break;
			default:
				break;
			}
		}
	}
}
