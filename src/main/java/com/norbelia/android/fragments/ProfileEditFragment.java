/*
 * Shows one user's profile and, when that user's id matches the application's own user id, lets
 * them edit it and save it. Saving starts at the accept button. With no new avatar, the fields are
 * sent straight away as "updateUserInfo". With a new avatar, an upload token is requested first,
 * the image is uploaded to Qiniu, and then the fields are sent. Replies come back through
 * DataHandler, which picks a processing method by request name. The avatar comes from the image
 * selector, is downsampled and written as a JPEG, then cropped. Text watchers and pickers keep the
 * pending values in string fields that loadData reads.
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.domain.UserInfomation;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ImageCrop;
import com.norbelia.android.ui.MultiImageSelectorActivity;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SegmentControlView;
import com.norbelia.android.widget.citychoose.ChooseCityInterface;
import com.norbelia.android.widget.citychoose.ChooseCityUtil;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ProfileEditFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult whether a result came from the image selector or
	 * from the crop activity.
	 */
	private static final int PHOTOGET = 11;
	private static final int PHOTO_CROP = 12;
	private UserInfomation userInfomation;
	private EditText user_nick_name, user_name, user_length, user_weight;
	private CircularImageView user_logo;
	private SegmentControlView user_sex_seg;
	private TextView user_date, user_city, user_position, user_sex;
	private ImageButton user_logo_btn;
	private Button user_accept;
	/**
	 * Gender is 1-based: 1 is shown as 男 to non-owners, any other value as 女.
	 */
	private int userSex = 1;
	/**
	 * Pending values sent on save. onViewCreated seeds them from userInfo, so saving an untouched
	 * form resends the current values.
	 */
	private String userBirth, userPosition, userHeight, userWeight, nickName,
			userName, userCity, userCityTemp;
	private String qiniuToken, uploadPath;
	/**
	 * Path of the locally written JPEG. Null means there is no new avatar, so login skips the
	 * token request and upload.
	 */
	private String imagePath = null;
	/**
	 * Set from the upload result. loadData adds the avatar member only when this is true.
	 */
	private boolean isFaceUpload = false;
	private UserInfo userInfo;
	private ArrayList<String> mSelectPath;
	private EventBus mEventBus;
	private View rootView;
	private PostMessage<String> postMessage;

	/**
	 * The weak reference means a queued message does not keep a finished fragment reachable.
	 * Messages for a collected fragment are dropped.
	 */
	private final DataHandler myHandler = new DataHandler(this);

	private static class DataHandler extends Handler {
		private final WeakReference<ProfileEditFragment> mFragment;

		public DataHandler(ProfileEditFragment fragment) {
			mFragment = new WeakReference<ProfileEditFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ProfileEditFragment fragment = mFragment.get();
			if (fragment != null) {
				// The loading dialog is dismissed for every message, before the branch on the
				// request name given to getData.
				fragment.dismissLoadingDialog();
				switch (msg.what) {
				case 1:
					String dataType = fragment.getMethod();
					if (dataType.equals("getQiniuUploadToken")) {
						fragment.processingDataToken(fragment.getResultStr());
					} else if (dataType.equals("updateUserInfo")) {
						fragment.processingDataUpdateUser(fragment
								.getResultStr());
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

	@Override
	public void onResume() {
		super.onResume();
		TAG = ProfileEditFragment.class.getSimpleName();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The fields are set directly rather than through arguments, and onViewCreated reads userInfo,
	 * so the fragment has to be built here.
	 */
	public static ProfileEditFragment newInstance(UserInfo mUserInfo,
			EventBus mEventBus) {
		ProfileEditFragment fragment = new ProfileEditFragment();
		fragment.userInfo = mUserInfo;
		fragment.mEventBus = mEventBus;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_user_profile_edit,
				container, false);
		user_logo = (CircularImageView) rootView.findViewById(R.id.user_logo);
		user_sex_seg = (SegmentControlView) rootView
				.findViewById(R.id.user_sex_seg);
		user_nick_name = (EditText) rootView.findViewById(R.id.user_nick_name);
		user_name = (EditText) rootView.findViewById(R.id.user_name);
		user_length = (EditText) rootView.findViewById(R.id.user_length);
		user_weight = (EditText) rootView.findViewById(R.id.user_weight);
		user_position = (TextView) rootView.findViewById(R.id.user_position);
		user_city = (TextView) rootView.findViewById(R.id.user_city);
		user_sex = (TextView) rootView.findViewById(R.id.user_sex);
		user_date = (TextView) rootView.findViewById(R.id.user_date);
		user_logo_btn = (ImageButton) rootView.findViewById(R.id.user_logo_btn);
		user_accept = (Button) rootView.findViewById(R.id.user_accept);

		user_logo_btn.setOnClickListener(this);
		user_logo.setOnClickListener(this);
		user_date.setOnClickListener(this);
		user_city.setOnClickListener(this);
		user_position.setOnClickListener(this);
		user_accept.setOnClickListener(this);
		user_sex_seg
				.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
					@Override
					public void onSegmentChanged(int newSelectedIndex) {
						// Segment index is 0-based and gender is 1-based: index 0 gives 1,
						// index 1 gives 2.
						userSex = newSelectedIndex + 1;

					}
				});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mApplication.loadImage(user_logo, userInfo.getAvatar());
		// Birth is kept as a formatted date string. loadData appends " 00:00:00" and turns it back
		// into a timestamp.
		userBirth = StringUtils.friendly_time_date(StringUtils.toLong(userInfo
				.getBirth()));
		user_nick_name.setText(userInfo.getNickName());
		user_name.setText(userInfo.getName());
		// Converts the 1-based gender to the 0-based segment index.
		user_sex_seg.setSelectedIndex(userInfo.getGender() - 1);
		user_date.setText(userBirth);
		user_city.setText(userInfo.getLocation());
		user_length.setText("" + userInfo.getLength());
		user_weight.setText("" + userInfo.getWeight());
		user_position.setText(userInfo.getPosition());
		user_nick_name.addTextChangedListener(new TextWatcherNickName());
		user_length.addTextChangedListener(new TextWatcherHeight());
		user_weight.addTextChangedListener(new TextWatcherWeight());
		user_name.addTextChangedListener(new TextWatcherName());
		nickName = userInfo.getNickName();
		userName = userInfo.getName();
		userHeight = "" + userInfo.getLength();
		userWeight = "" + userInfo.getWeight();
		userCityTemp = userInfo.getLocation();
		userPosition = userInfo.getPosition();
		userSex = userInfo.getGender();
		// The owner keeps the listeners set in onCreateView. Everyone else gets a read-only view:
		// listeners removed, save hidden, gender as text, inputs disabled.
		if (mApplication.getUserId_2() != null
				&& mApplication.getUserId_2().equals(userInfo.getUserId())) {

		} else {
			user_logo_btn.setOnClickListener(null);
			user_logo.setOnClickListener(null);
			user_accept.setOnClickListener(null);
			user_accept.setVisibility(View.GONE);
			user_sex_seg.setVisibility(View.GONE);
			user_sex.setVisibility(View.VISIBLE);
			user_sex.setText(userInfo.getGender() == 1 ? "男" : "女");
			user_nick_name.setEnabled(false);
			user_date.setEnabled(false);
			user_city.setEnabled(false);
			user_length.setEnabled(false);
			user_weight.setEnabled(false);
			user_position.setEnabled(false);
			user_name.setEnabled(false);
			// The date field keeps a gray calendar icon, while the city and position fields lose
			// their right-hand icons.
			user_date.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_calendar_gray, 0);
			user_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			user_position.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			user_name
					.setText(StringUtils.isEmpty(userInfo.getName()) ? "无"
							: userInfo.getName());
		}
	}

	private void login() {
		// Reads the nickname from the view again instead of relying on the watcher, and refuses to
		// save when it is empty.
		nickName = user_nick_name.getText().toString();
		if (StringUtils.isEmpty(nickName)) {
			toast("请输入用户名");
			return;
		} else {
			showLoadingDialog();
			// With no new image, the token request and upload are skipped and the save goes
			// straight out.
			if (StringUtils.isEmpty(imagePath)) {
				loadData();
				return;
			}
			getData(myHandler, "getQiniuUploadToken",
					DataParamsUtil.params(getActivity(), ""));
		}
	}

	/**
	 * Builds the JSON members, without enclosing braces, for DataParamsUtil.params. Weight and
	 * length are left out when blank after trimming, and are otherwise inserted unquoted. For
	 * example, weight "70" with an empty height gives …"weight":70,"position":… with no length
	 * member.
	 */
	private void loadData() {
		showLoadingDialog();
		String logo = "";
		// This fragment carries its own trailing comma so that it can sit in front of "birth".
		if (isFaceUpload)
			logo = "\"avatar\":" + "\"" + uploadPath + "\",";
		// free-text fields are quoted and escaped so they cannot break the JSON
		String fields = logo
				+ "\"birth\":"
				+ StringUtils
						.dateToTimestamp(userBirth + " 00:00:00")
				+ ","
				+ "\"nickName\":"
				+ JSONObject.quote(nickName)
				+ ","
				+ "\"name\":"
				+ JSONObject.quote(userName)
				+ ","
				+ (StringUtils.isEmpty(userWeight.trim()) ? "" : "\"weight\":"
				+ userWeight.trim()
				+ ",")
				+ (StringUtils.isEmpty(userHeight.trim()) ? "" : "\"length\":"
				+ userHeight.trim()
				+ ",")
				+ "\"position\":"
				+ "\"" + userPosition + "\"," + "\"location\":" + "\""
				+ userCityTemp + "\"," + "\"gender\":" + userSex;
		getData(myHandler, "updateUserInfo",
				DataParamsUtil.params(getActivity(), fields));
	}

	/**
	 * A code above zero counts as failure and its memo is shown. Any other code stores the
	 * returned user in the application and finishes the host activity.
	 */
	private void processingDataUpdateUser(String datas) {
		Logger.d("update", datas);
		Gson gson = new Gson();
		Type mType = new TypeToken<UserInfomation>() {
		}.getType();
		userInfomation = gson.fromJson(datas, mType);
		if (userInfomation.getCode() > 0) {
			toast(userInfomation.getMemo());
		} else {
			toast("信息修改成功");
			mApplication.setUserInfo(userInfomation.getValue());
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Code 0 carries the upload token and starts the upload. Any other code saves the profile
	 * without uploading.
	 */
	private void processingDataToken(String datas) {
		Logger.d("token", datas);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessage = gson.fromJson(datas, mType);
		if (postMessage.getCode() == 0) {
			qiniuToken = postMessage.getValue();
			uploadImage();
		} else {
			loadData();
		}
	}

	private void uploadImage() {
		showLoadingDialog();
		dialog.setLoadingText("正在上传图片...");
		// The upload key is the date path followed by the file name of imagePath. The same key is
		// later sent as the avatar value.
		uploadPath = StringUtils.getDatePath();
		uploadPath += StringUtils.getFileName(imagePath);
		Configuration config = new Configuration.Builder()
				.zone(Constants.getUploadZone()).build();
		UploadManager uploadManager = new UploadManager(config);
		// On a successful completion the avatar key is marked for inclusion. The profile is saved
		// either way. Progress is only logged.
		uploadManager.put(imagePath, uploadPath, qiniuToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						Logger.i("qiniu", key + ",\r\n " + info + ",\r\n "
								+ res);
						// Runs once the upload ends. Success or failure only decides whether the
						// avatar member is included, and the save follows in both cases.
						isFaceUpload = info.isOK();
						if (!isFaceUpload)
							toast("图片上传失败");
						loadData();
					}
				}, new UploadOptions(null, null, false,
						new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
								Logger.i("qiniu", key + ": " + percent);
							}
						}, null));
	}

	/**
	 * 跳转地址选择
	 */
	private void selectCity() {
		// userCity starts out null, so the first dialog opens without preselection even though a
		// location was loaded.
		ChooseCityUtil cityUtil = new ChooseCityUtil();
		String[] old = null;
		if (!StringUtils.isEmpty(userCity))
			old = userCity.split("-");
		cityUtil.createDialog(getActivity(), old, new ChooseCityInterface() {
			@Override
			public void sure(String[] strings, Integer[] ArrayId) {
				// A chosen third part is joined to the second. For {"A","B","C"} this gives
				// userCityTemp "B-C" and userCity "A-B-C". For {"A","B"} it gives "B" and "A-B".
				if (strings.length != 2 && strings[2] != null)
					userCityTemp = strings[1] + "-" + strings[2];
				else
					userCityTemp = strings[1];
				// userCity keeps every part joined by "-" so the next dialog can be
				// preselected from them. userCityTemp, which is shown and sent, holds only the
				// later parts.
				userCity = strings[0] + "-" + strings[1]
						+ (strings.length > 2 && strings[2] != null ? "-" + strings[2] : "");

				user_city.setText(userCityTemp);
			}
		});
	}

	/**
	 * 跳转日期
	 */
	public void selectDate() {
		TimePickerView pvTime = new TimePickerView(getActivity(),
				TimePickerView.Type.YEAR_MONTH_DAY);
		// 控制时间范围
		Calendar calendar = Calendar.getInstance();

		// Years are limited to the fifty before the current year, up to the current year.
		pvTime.setRange(calendar.get(Calendar.YEAR) - 50,
				calendar.get(Calendar.YEAR));
		// The start date comes from userInfo's birth. onTimeSelect writes the picked date back
		// there, so reopening the picker shows the last choice.
		pvTime.setTime(StringUtils.getDateDateTime(StringUtils.toLong(userInfo
				.getBirth())));
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Stores the formatted date that loadData later parses back into a timestamp.
				userBirth = StringUtils.friendly_time_date(date);
				user_date.setText(userBirth);
				userInfo.setBirth(date.getTime() + "");
			}
		});
		pvTime.show();
	}

	/**
	 * 选择位置
	 */
	private void selectPosition() {

		ChooseOneUtil cityUtil = new ChooseOneUtil();
		// The currently shown position is passed in as the preselected entry.
		String teamTypeStr = user_position.getText().toString();
		cityUtil.createDialog(getActivity(), Constants.USER_POSITION_ARRAY,
				teamTypeStr, new ChooseOneInterface() {

					@Override
					public void sure(String str, int i) {
						user_position.setText(str);
						userPosition = str;
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored completely, including the super call.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTOGET:
				mSelectPath = data
						.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				// Every selected path is logged, but only the first one is used. If that file does
				// not exist, nothing else happens.
				for (String p : mSelectPath) {
					sb.append(p);
					sb.append("\n");
				}
				Logger.e(TAG, sb.toString());

				File file = new File(mSelectPath.get(0));
				if (file.exists()) {
					WriteFileEx(mSelectPath.get(0));
				}
				break;
			case PHOTO_CROP:
				boolean cropped = data.getBooleanExtra("cropped", false);
				Logger.d(TAG, "cropped : " + cropped);
				// A cancelled crop clears imagePath, so a later save skips the upload. A completed
				// crop reloads the preview from the same path.
				if (!cropped) {
					imagePath = null;
				} else {
					if (imagePath != null) {
						mApplication.loadImage(user_logo, imagePath);
					}
				}
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 选择照片
	 */
	private void selectPhoto() {

		Intent intent = new Intent(getActivity(),
				MultiImageSelectorActivity.class);

		// Allows the camera, at most one image, and selection mode 0. The previous selection is
		// passed back for preselection.
		intent.putExtra("show_camera", true);

		intent.putExtra("max_select_count", 1);

		intent.putExtra("select_count_mode", 0);

		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list",
					mSelectPath);
		}

		startActivityForResult(intent, PHOTOGET);
	}

	/**
	 * 图片处理
	 */
	private void WriteFileEx(String pContext) {
		Bitmap temp = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Two-pass decode. The first pass reads only the dimensions, and the second decodes at a
		// reduced scale. The sample size is the width divided by 554, truncated. For example, 2000
		// px wide gives 3. Widths under 554 give 0, which is raised to 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pContext, options);
		options.inJustDecodeBounds = false;
		int sampleSize = (int) (options.outWidth / (float) 554);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;

		temp = BitmapFactory.decodeFile(pContext, options);
		String title = StringUtils.createJpegName(System.currentTimeMillis());
		// The file name comes from the current time and goes under the app's "pictures/"
		// directory. This path becomes the new avatar candidate.
		imagePath = StringUtils.getDirectory(getActivity(), "pictures/") + "/"
				+ title + ".jpg";
		File file = new File(imagePath);
		FileOutputStream out = null;
		boolean written = false;
		// written becomes true only when compress reports success and flush returns. Any
		// exception, including a null bitmap from a failed decode, leaves it false, and a failed
		// close resets it to false.
		try {
			out = new FileOutputStream(file);
			if (temp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				written = true;
			}
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					written = false;
				}
			}
		}
		// On failure imagePath is cleared so that no stale path gets uploaded, and no crop is
		// started.
		if (!written) {
			imagePath = null;
			toast("图片处理失败");
			return;
		}
		// The crop activity gets the written path, and its result comes back as PHOTO_CROP.
		Intent intent = new Intent(getActivity(), ImageCrop.class);
		intent.putExtra("imgPath", imagePath);
		startActivityForResult(intent, PHOTO_CROP);
	}

	@Override
	public void onClick(View v) {
		// A fast repeated click is ignored, so dialogs and activities do not open twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.user_logo_btn:
		case R.id.user_logo:
			// The write-storage permission is only checked, never requested. Without it the user
			// only sees a toast.
			int hasWriteStoragePermission = getActivity()
					.getPackageManager()
					.checkPermission(
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							getActivity().getPackageName());

			if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
				selectPhoto();
			} else {
				ToastUtils.showToast(R.string.permission_storage_write_never_askagain);
			}
			break;
		case R.id.user_accept:
			login();
			break;
		case R.id.user_date:
			selectDate();
			break;
		case R.id.user_position:
			selectPosition();
			break;
		case R.id.user_city:
			selectCity();
			break;
		}
	}

	/**
	 * Each watcher copies the field's text into its pending value after every edit. The other two
	 * callbacks stay empty.
	 */
	class TextWatcherNickName implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			nickName = s.toString();
		}
	}

	class TextWatcherHeight implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			userHeight = s.toString();
		}
	}

	class TextWatcherWeight implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			userWeight = s.toString();
		}
	}

	class TextWatcherName implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			userName = s.toString();
		}
	}
}
