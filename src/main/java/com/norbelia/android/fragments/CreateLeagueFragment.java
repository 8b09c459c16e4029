/*
 * Shows a form for creating a league, or for editing one when newInstance gets a LeagueDetailInfo,
 * and sends the result to the server through getData. Tapping accept checks the fields. It then
 * either posts the form at once, or first fetches an upload token, uploads the cropped logo and
 * posts with the logo's key. Picking a logo runs two activity results in turn: the image selector
 * returns a path, WriteFileEx rescales and saves that image to imagePath, and the crop screen
 * reports whether cropping happened. Every server reply arrives at DataHandler, which routes it by
 * method name to the create, edit, delete or token handler.
 */
package com.norbelia.android.fragments;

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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.norbelia.android.BaseService;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LeagueDetailInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityLoginFroget;
import com.norbelia.android.ui.ImageCrop;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.ui.MultiImageSelectorActivity;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.citychoose.ChooseCityInterface;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;
import com.norbelia.android.widget.citychoose.ChooseTwoCityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 创建/修改联赛
 */
public class CreateLeagueFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One handler is passed to every getData call here, so replies to the create, update, remove
     * and token requests all reach the same handleMessage.
     */
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Kept so the description TextWatcher can look up its counter view after the layout is built.
     */
    private View rootView;

    private ImageButton league_logo;
    private EditText league_name;
    private EditText league_number;
    private EditText league_founder;
    private EditText league_description;
    private TextView league_city;
    private TextView league_type;
    private TextView league_start_time;
    private TextView league_end_time;
    private TextView league_mode;
    private ToggleButton league_full;

    /**
     * Paths returned by the image selector. Only the first entry is processed, and the whole list
     * goes back as default_list the next time the selector opens.
     */
    private ArrayList<String> mSelectPath;

    private Button league_accept;
    /**
     * Null means create mode. When it is set, onViewCreated prefills the form and loadData adds
     * leagueId and calls updateLeagueInfo instead of createLeague.
     */
    private LeagueDetailInfo mLeagueDetailInfo;
    /**
     * Holds the parsed reply of the create, update and delete calls; only its code and memo are
     * read.
     */
    private PostMessage<Integer> postMessageCreate;
    /**
     * Holds the parsed token reply, whose value becomes qiniuToken when its code is 0.
     */
    private PostMessage<String> postMessage;

    private String leagueName;
    /**
     * accept overwrites this from the team count field, and loadData writes it into the body
     * without quotes, so accept only lets digit strings through.
     */
    private String leagueNumber = "0";
    /**
     * leagueType and leagueMode are 1-based. onViewCreated subtracts 1 to index the label arrays,
     * so the default of 1 matches the first type label that onCreateView shows.
     */
    private int leagueType = 1;
    /**
     * The start and end dates are held as the formatted strings shown in their text views.
     * loadData appends " 00:00:00" before converting each one to a timestamp.
     */
    private String leagueStartTime;
    private String leagueEndTime;
    private String leagueFounder;
    private String leagueCity;
    private int leagueMode = 1;
    /**
     * Kept in step with the full-court toggle by its change listener, and written into the body as
     * a bare true or false.
     */
    private boolean leagueFull = true;
    private String leagueDescription;

    /**
     * Today's date, captured each time the start picker opens and used as the earliest start its
     * callback allows. minMonth is Calendar's 0-based month.
     */
    private int minYear;
    private int minMonth;
    private int minDay;

    /**
     * Request codes that let onActivityResult tell the selector's result from the crop screen's
     * result.
     */
    private static final int PHOTOGET = 11; // 相册
    private static final int PHOTO_CROP = 12; // 裁切图片

    /**
     * 头像本地存储路径
     */
    private String imagePath = null;

    /**
     * Remote key of the uploaded logo, built in uploadImage from a date path and the local file
     * name, and sent as "logo" when isFaceUpload is true.
     */
    private String uploadPath;
    private String qiniuToken;
    /**
     * Only the upload completion callback sets this. Once it is true, every later loadData
     * includes the logo key.
     */
    private boolean isFaceUpload = false;

    /**
     * Called to do initial creation of a fragment.  This is called after onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        // TAG is the log tag that the Logger calls in this fragment use.
        TAG = CreateLeagueFragment.class.getSimpleName();
    }

    /**
     * 获取Fragment实例
     *
     * @return
     */
    public static CreateLeagueFragment newInstance(LeagueDetailInfo league) {
        // The league goes straight into the field rather than into the arguments Bundle. Passing
        // null opens the form in create mode.
        CreateLeagueFragment mFragment = new CreateLeagueFragment();
        mFragment.mLeagueDetailInfo = league;
        return mFragment;
    }

    /**
     * 获取布局信息
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_league, container, false);
        league_name = (EditText) rootView.findViewById(R.id.league_name);
        league_number = (EditText) rootView.findViewById(R.id.league_number);
        league_founder = (EditText) rootView.findViewById(R.id.league_founder);
        league_description = (EditText) rootView.findViewById(R.id.league_description);
        league_logo = (ImageButton) rootView.findViewById(R.id.league_logo);
        league_city = (TextView) rootView.findViewById(R.id.league_city);
        league_type = (TextView) rootView.findViewById(R.id.league_type);
        league_start_time = (TextView) rootView.findViewById(R.id.league_start_time);
        league_end_time = (TextView) rootView.findViewById(R.id.league_end_time);
        league_mode = (TextView) rootView.findViewById(R.id.league_mode);

        league_full = (ToggleButton) rootView.findViewById(R.id.league_full);
        league_accept = (Button) rootView.findViewById(R.id.league_accept);
        // The watcher only refreshes the character counter under the description.
        league_description.addTextChangedListener(new TextWatcher());
        // Label index 0 matches the default leagueType of 1, given the minus one that
        // onViewCreated applies.
        league_type.setText(Constants.LEAGUE_TYPE_ARRAY[0]);

        league_logo.setOnClickListener(this);
        league_type.setOnClickListener(this);
        league_city.setOnClickListener(this);
        league_start_time.setOnClickListener(this);
        league_end_time.setOnClickListener(this);
        league_mode.setOnClickListener(this);
        league_accept.setOnClickListener(this);
        league_full.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.d(TAG, "是否全场？" + isChecked);
                // The setChecked call in onViewCreated also passes through here, so leagueFull
                // takes the saved value in edit mode.
                leagueFull = isChecked;
            }
        });
        return rootView;
    }

    /**
     * 初始化界面
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化界面
        if (mLeagueDetailInfo != null) {
            // The logo is loaded only when the server has one; otherwise the layout's image stays.
            if (!StringUtils.isEmpty(mLeagueDetailInfo.getValue().getLogo())) {
                mApplication.loadImage(league_logo, mLeagueDetailInfo.getValue().getLogo());
            }
            // Filling these fields, and not only the text views, lets accept pass its date checks
            // and lets the pickers open on the saved dates.
            leagueStartTime = StringUtils.friendly_time_date(mLeagueDetailInfo.getValue().getStartTime());
            leagueEndTime = StringUtils.friendly_time_date(mLeagueDetailInfo.getValue().getEndTime());
            league_name.setText(mLeagueDetailInfo.getValue().getName());
            league_city.setText(mLeagueDetailInfo.getValue().getCity());
            league_number.setText("" + mLeagueDetailInfo.getValue().getTeamCount());
            league_founder.setText(mLeagueDetailInfo.getValue().getFounder());
            league_description.setText(mLeagueDetailInfo.getValue().getDescription());

            // The server's type and mode are 1-based. Type 1 reads LEAGUE_TYPE_ARRAY[0], type 2
            // reads LEAGUE_TYPE_ARRAY[1], and the mode lookup below works the same way.
            league_type.setText(Constants.LEAGUE_TYPE_ARRAY[mLeagueDetailInfo.getValue().getLeagueType() - 1]);
            leagueType = mLeagueDetailInfo.getValue().getLeagueType();
            leagueMode = mLeagueDetailInfo.getValue().getVersusMode();
            league_start_time.setText(leagueStartTime);
            league_end_time.setText(leagueEndTime);
            league_mode.setText(Constants.LEAGUE_MODE_ARRAY[mLeagueDetailInfo.getValue().getVersusMode() - 1]);
            league_full.setChecked(mLeagueDetailInfo.getValue().isFullCourt());
        }
    }

    /**
     * 相册，结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK is ignored, so imagePath keeps whatever it held before.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTOGET:
                    // The selector was opened for at most one image, so the first path is the
                    // chosen one. Every returned path is logged.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    StringBuilder sb = new StringBuilder();
                    for (String p : mSelectPath) {
                        sb.append(p);
                        sb.append("\n");
                    }
                    Logger.e(TAG, sb.toString());
                    // 检查文件是否存在
                    File file = new File(mSelectPath.get(0));
                    // If that file does not exist, nothing is saved and the crop screen is not
                    // opened.
                    if (file.exists()) {
                        WriteFileEx(mSelectPath.get(0));
                    }
                    break;
                case PHOTO_CROP:
                    // When cropping did not happen, imagePath is cleared so accept posts without a
                    // logo. Otherwise the image at imagePath is shown on the logo button.
                    boolean cropped = data.getBooleanExtra("cropped", false);
                    Logger.d(TAG, "cropped : " + cropped);
                    if (!cropped) {
                        imagePath = null;
                    } else {
                        //获取裁剪后的图片
                        if (imagePath != null) {
                            //加载裁剪后的图片
                            mApplication.loadImage(league_logo, imagePath);
                        }
                    }
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 选择图片
     */
    private void selectPhoto() {
        // Opens the image selector for one picture, with the camera option shown.
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式：单选
        intent.putExtra("select_count_mode", 0);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // The previous selection is passed back as default_list when there is one.
            intent.putExtra("default_list", mSelectPath);
        }
        // The chosen path returns to onActivityResult under PHOTOGET.
        startActivityForResult(intent, PHOTOGET);
    }

    /**
     * @param picturePath 图片的绝对地址
     */
    private void WriteFileEx(String picturePath) {
        // The image is decoded twice. This first pass reads only the dimensions into options.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);

        options.inJustDecodeBounds = false;

        // 计算缩放比例
        int sampleSize = (int) (options.outWidth / (float) (554));
        // The sample size is the width divided by 554, truncated. Example: width 1200 gives 1200 /
        // 554 = 2.17, so 2. Width 400 gives 0, which is raised to 1 so the image decodes at full
        // size.
        if (sampleSize <= 0) sampleSize = 1;
        options.inSampleSize = sampleSize;

        // 重新读入图片，此次注意已经把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
        // The copy is named from the current time and saved as a .jpg under the pictures/
        // directory that StringUtils.getDirectory returns.
        String title = StringUtils.createJpegName(System.currentTimeMillis());
        imagePath = StringUtils.getDirectory(getActivity(), "pictures/") + "/" + title + ".jpg";
        File file = new File(imagePath);
        // 输出文件
        try {
            // The stream is closed in finally whether compress succeeds or throws. It is flushed
            // only after a successful write.
            FileOutputStream out = new FileOutputStream(file);
            boolean written;
            try {
                // JPEG at quality 100. If the decode returned null, this call throws, and the
                // outer catch clears imagePath.
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                if (written) {
                    out.flush();
                }
            } finally {
                out.close();
            }
            // A failed write clears imagePath and skips the crop screen, so accept sees no image
            // to upload.
            if (!written) {
                imagePath = null;
                return;
            }
        } catch (Exception e) {
            imagePath = null;
            return;
        }

        // 触发裁切
        Intent intent = new Intent(getActivity(), ImageCrop.class);
        // The crop screen gets the same path, and its result returns under PHOTO_CROP.
        intent.putExtra("imgPath", imagePath);
        intent.putExtra("scale", 2.5f);
        startActivityForResult(intent, PHOTO_CROP);
    }

    /**
     * 点击创建联赛
     */
    private void accept() {
        // The text fields are read into the league* fields. The city comes from its text view,
        // which selectCity fills.
        leagueName = league_name.getText().toString();
        leagueNumber = league_number.getText().toString();
        leagueFounder = league_founder.getText().toString();
        leagueDescription = league_description.getText().toString();
        leagueCity = league_city.getText().toString();

        // The checks run in order. The first failure shows a toast, enables the accept button
        // again (onClick disabled it) and skips the remaining checks.
        if (StringUtils.isEmpty(leagueName)) {
            toast("请输入联赛名称");
            league_accept.setEnabled(true);
        } else if (!leagueNumber.trim().matches("\\d+")) {
            toast("请输入球队数量");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueStartTime)) {
            toast("请选择起始时间");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueEndTime)) {
            toast("请选择结束时间");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueFounder)) {
            toast("请输入主办方");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueCity)) {
            toast("请选择所在地区");
            league_accept.setEnabled(true);
        } else {
            // DataHandler dismisses this dialog when any reply arrives.
            showLoadingDialog();
            // With no local image, the form is posted at once. Otherwise an upload token is
            // requested first, and processingDataToken continues the chain.
            if (StringUtils.isEmpty(imagePath)) {
                loadData();  //加载数据
            } else {
                getData(myHandler, "getQiniuUploadToken", DataParamsUtil.params(getActivity(), ""));
            }
        }

    }

    private void loadData() {
        // The body is a comma-joined run of key/value pairs with no enclosing braces. Text fields
        // go through JSONObject.quote, which adds the quotes and escapes quotes and backslashes.
        String url_logo = "";
        // The logo key is added only after a successful upload.
        if (isFaceUpload) {
            url_logo = "\"logo\":\"" + uploadPath + "\",";
        }
        // leagueId is added only in edit mode.
        String league_id = "";
        if (mLeagueDetailInfo != null) {
            league_id = "\"leagueId\":" + mLeagueDetailInfo.getValue().getId() + ",";
        }
        // 用户输入的文本经过转义后写入JSON
        String str = url_logo
                + league_id
                + "\"name\":" + JSONObject.quote(leagueName) + ",\"teamCount\":" + leagueNumber + ",\"isFullCourt\":" + leagueFull
                + ",\"type\":" + leagueType + ",\"city\":" + JSONObject.quote(leagueCity) + ",\"startTime\":"
                + StringUtils.dateToTimestamp(leagueStartTime + " 00:00:00")
                + ",\"endTime\":" + StringUtils.dateToTimestamp(leagueEndTime + " 00:00:00") + ",\"versusMode\":" + leagueMode
                + ",\"description\":" + JSONObject.quote(leagueDescription) + ",\"founder\":" + JSONObject.quote(leagueFounder);
        // Example, edit mode for league 7 with no upload: the body starts with
        // "leagueId":7,"name":"…" and ends with "founder":"…". Create mode calls createLeague, and
        // edit mode calls updateLeagueInfo.
        if (mLeagueDetailInfo == null) {
            //新建
            getData(myHandler, "createLeague", DataParamsUtil.params(getActivity(), str));
        } else {
            //编辑
            getData(myHandler, "updateLeagueInfo", DataParamsUtil.params(getActivity(), str));
        }
    }

    /**
     * 删除联赛
     */
    public void deleteLeague() {
        // This needs edit mode, because it reads the id from mLeagueDetailInfo. The reply goes to
        // processingDataDelete.
        String str = "\"leagueId\":" + mLeagueDetailInfo.getValue().getId();
        getData(myHandler, "removeLeague", DataParamsUtil.params(getActivity(), str));
    }

    /**
     * 处理Api接口返回的数据
     *
     * @param json
     */
    private void processingData(String json) {
        // The button is re-enabled here for the create response. The token path does not touch
        // it.
        league_accept.setEnabled(true);
        Logger.d("CREATE_LEAGUE", json);
        // A null reply shows no toast, but the button has already been enabled.
        if (json != null) {
            Gson gson = new Gson();
            Type mType = new TypeToken<PostMessage>() {
            }.getType();
            postMessageCreate = gson.fromJson(json, mType);
            // Code 0 means success and closes the hosting activity. Any other code shows the
            // server's memo and leaves the form open.
            if (postMessageCreate.getCode() == 0) {
                toast("联赛创建成功！");
                getActivity().finish();
            } else {
                toast(postMessageCreate.getMemo());
            }
        }
    }

    /**
     * 处理修改联赛Api接口返回的数据
     *
     * @param json
     */
    private void processingDataEdit(String json) {
        league_accept.setEnabled(true);
        Logger.d("edit", json);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessageCreate = gson.fromJson(json, mType);
        if (postMessageCreate.getCode() == 0) {
            toast("联赛修改成功！");
            // 返回数据到详情页
            Intent data = new Intent();
            // RESULT_OK is set with an empty Intent before finishing, so a caller that started
            // this screen for a result sees success.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            toast(postMessageCreate.getMemo());
        }
    }

    /**
     * 处理删除联赛Api接口返回的数据
     *
     * @param json
     */
    private void processingDataDelete(String json) {
        Logger.d("delete", json);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessageCreate = gson.fromJson(json, mType);
        if (postMessageCreate.getCode() == 0) {
            toast("联赛删除成功！");
            // The league detail activity is found by its simple name and finished first if it is
            // open, and then this fragment's own activity is finished.
            if (BaseService.getActivityByName(LeagueDetail.class.getSimpleName()) != null) {
                BaseService.getActivityByName(LeagueDetail.class.getSimpleName()).finish();
            }
            getActivity().finish();
        } else {
            toast(postMessageCreate.getMemo());
        }
    }

    /**
     * 处理七牛Token的返回数据
     *
     * @param json
     */
    private void processingDataToken(String json) {
        Logger.d("token", "token response received");
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessage = gson.fromJson(json, mType);
        // If the token request fails, the form is still posted, without a logo, and isFaceUpload
        // keeps its earlier value.
        if (postMessage.getCode() == 0) {
            qiniuToken = postMessage.getValue();
            uploadImage();
        } else {
            loadData();  //加载数据
        }
    }

    /**
     * 七牛云上传图片
     */
    private void uploadImage() {
        // The remote key is StringUtils.getDatePath() followed by the file name of imagePath.
        uploadPath = StringUtils.getDatePath();
        uploadPath = uploadPath + StringUtils.getFileName(imagePath);

        // The upload zone comes from Constants.getUploadZone().
        Configuration config = new Configuration.Builder()
                .zone(Constants.getUploadZone())        // 设置区域
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // UploadManager.put takes the local file, the remote key, the token, a completion
        // callback, and options whose only set handler logs progress.
        uploadManager.put(
                imagePath,
                uploadPath,
                qiniuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Logger.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        // This flag is what makes loadData include the "logo" key. It is set
                        // only when the upload succeeded.
                        isFaceUpload = info != null && info.isOK();
                        // loadData runs after both success and failure, so the form is posted once
                        // the upload ends either way.
                        loadData();  //加载数据
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                Logger.i("qiniu", key + ": " + percent);
                            }
                        }, null)
        );
    }

    /**
     * 地区选择
     */
    private void selectCity() {
        // The current text is split on "-" to give the dialog its previous selection. Empty text
        // passes null.
        ChooseTwoCityUtil cityUtil = new ChooseTwoCityUtil();
        leagueCity = league_city.getText().toString();
        String[] oldCitysArray = null;
        if (!StringUtils.isEmpty(leagueCity)) {
            oldCitysArray = leagueCity.split("-");
        }
        cityUtil.createDialog(getActivity(), oldCitysArray, new ChooseCityInterface() {
            @Override
            public void sure(String[] newCityArray, Integer[] idArray) {
                // Only the first two entries are joined. Example: ["A", "B"] becomes "A-B", which
                // is also the form split on when the dialog reopens.
                leagueCity = newCityArray[0] + "-" + newCityArray[1];
                league_city.setText(leagueCity);
            }
        });
    }

    /**
     * 类型选择
     */
    private void selectType() {
        ChooseOneUtil cityUtil = new ChooseOneUtil();
        String teamTypeStr = league_type.getText().toString();
        // The current label is passed as the preselected entry. The callback shows the chosen
        // label and stores the reported id in leagueType, which loadData sends as type.
        cityUtil.createDialog(getActivity(), Constants.LEAGUE_TYPE_ARRAY, teamTypeStr, new ChooseOneInterface() {
            @Override
            public void sure(String newSelected, int newSelectedId) {
                league_type.setText(newSelected);
                leagueType = newSelectedId;
                Logger.d(TAG, "leagueType : " + leagueType);
            }
        });
    }

    /**
     * 赛制选择
     */
    private void selectMode() {
        ChooseOneUtil cityUtil = new ChooseOneUtil();
        String teamTypeStr = league_mode.getText().toString();
        // Works like selectType, except that the id goes into leagueMode and is sent as
        // versusMode.
        cityUtil.createDialog(getActivity(), Constants.LEAGUE_MODE_ARRAY, teamTypeStr, new ChooseOneInterface() {
            @Override
            public void sure(String newSelected, int newSelectedId) {
                league_mode.setText(newSelected);
                leagueMode = newSelectedId;
                Logger.d(TAG, "leagueMode : " + leagueMode);
            }
        });
    }

    /**
     * 开始/结束时间选择
     */
    public void selectDate(final boolean isStart) {
        Calendar calendarNow = Calendar.getInstance();
        // Today's date is recorded only when the start picker opens. The end picker clamps against
        // leagueStartTime instead.
        if (isStart) {
            minYear = calendarNow.get(Calendar.YEAR);
            minMonth = calendarNow.get(Calendar.MONTH);
            minDay = calendarNow.get(Calendar.DAY_OF_MONTH);
        }
        //时间选择器
        TimePickerView pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        pvTime.setRange(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.YEAR) + 50);
        // The picker offers this year through 50 years ahead. It opens on the saved date, or on
        // today when none is chosen yet.
        if (isStart)
            pvTime.setTime(StringUtils.isEmpty(leagueStartTime) ? new Date() : StringUtils.getDateDate(leagueStartTime));//时间默认当前
        else
            pvTime.setTime(StringUtils.isEmpty(leagueEndTime) ? new Date() : StringUtils.getDateDate(leagueEndTime));//时间默认当前
        pvTime.setCyclic(false);//不循环显示
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(date);
                if (isStart) {
                    // This clamps the start date to today at the earliest. If the picked year is
                    // this year and the month is earlier, the month is raised to this month. Then,
                    // if the month equals this month and the day is earlier, the day is raised to
                    // today's day. The day check compares both the year and the month.
                    if (calendarDate.get(Calendar.YEAR) == minYear && calendarDate.get(Calendar.MONTH) < minMonth)
                        calendarDate.set(Calendar.MONTH, minMonth);
                    if (calendarDate.get(Calendar.YEAR) == minYear && calendarDate.get(Calendar.MONTH) == minMonth && calendarDate.get(Calendar.DAY_OF_MONTH) < minDay)
                        calendarDate.set(Calendar.DAY_OF_MONTH, minDay);
                    // Example: today is 15 March. A pick of 10 February this year becomes 10
                    // March, then 15 March. A pick of 10 February next year is kept unchanged.
                    date = calendarDate.getTime();
                    leagueStartTime = StringUtils.friendly_time_date(date);
                    league_start_time.setText(leagueStartTime);
                } else {
                    // The end date is clamped to the start date in the same way. Example: the
                    // start is 20 May and the pick is 3 April of that year, which becomes 3 May
                    // and then 20 May. With no start date chosen, the pick is kept.
                    if (!StringUtils.isEmpty(leagueStartTime)) {
                        Calendar calendarStartDate = Calendar.getInstance();
                        Date startDate = StringUtils.getDateDate(leagueStartTime);
                        calendarStartDate.setTime(startDate);
                        if (calendarDate.get(Calendar.YEAR) == calendarStartDate.get(Calendar.YEAR) && calendarDate.get(Calendar.MONTH) < calendarStartDate.get(Calendar.MONTH))
                            calendarDate.set(Calendar.MONTH, calendarStartDate.get(Calendar.MONTH));
                        if (calendarDate.get(Calendar.YEAR) == calendarStartDate.get(Calendar.YEAR) && calendarDate.get(Calendar.MONTH) == calendarStartDate.get(Calendar.MONTH) && calendarDate.get(Calendar.DAY_OF_MONTH) < calendarStartDate.get(Calendar.DAY_OF_MONTH))
                            calendarDate.set(Calendar.DAY_OF_MONTH, calendarStartDate.get(Calendar.DAY_OF_MONTH));
                        date = calendarDate.getTime();
                    }
                    leagueEndTime = StringUtils.friendly_time_date(date);
                    league_end_time.setText(leagueEndTime);
                }
            }
        });
        pvTime.show();
    }

    @Override
    public void onClick(View v) {
        // A click that Util.isFastDoubleClick reports as too fast is ignored entirely.
        if (Util.isFastDoubleClick()) {
            // 阻止双击
        } else {
            int id = v.getId();
            switch (id) {
                case R.id.league_accept: // 创建联赛
                    // The button is disabled before the checks run. It is enabled again after a
                    // failed check, by the create and edit reply handlers, or by DataHandler's
                    // default case.
                    league_accept.setEnabled(false);
                    accept();
                    break;
                case R.id.league_logo:  // 选择Logo
                    // This only checks whether the permission is already granted to the app. If it
                    // is not, a toast is shown and the selector does not open.
                    if (getActivity().getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        selectPhoto();
                    } else {
                        ToastUtils.showToast(R.string.permission_storage_write_never_askagain);
                    }
                    break;
                case R.id.league_start_time: // 选择赛季起始时间
                    selectDate(true);
                    break;
                case R.id.league_end_time: // 选择赛季结束时间
                    selectDate(false);
                    break;
                case R.id.league_city: // 选择所在地区
                    selectCity();
                    break;
                case R.id.league_type: // 选择联赛类型
                    selectType();
                    break;
                case R.id.league_mode: // 选择赛制
                    selectMode();
                    break;
                case R.id.forget_tv:
                    Intent forget = new Intent(getActivity(), ActivityLoginFroget.class);
                    getActivity().startActivity(forget);
                    break;
            }
        }
    }

    /**
     * Refreshes the description's character counter after each edit.
     */
    class TextWatcher implements android.text.TextWatcher {
        private TextView view;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter view is looked up from rootView on every change.
            view = (TextView) rootView.findViewById(R.id.league_description_number);
            int num = s.length();
            // Example: 42 characters show as "42/300". The text itself is not cut.
            view.setText(num + "/300");
        }
    }

    /**
     * Handler 实例处理Api接口返回的数据
     */
    private static class DataHandler extends Handler {
        /**
         * 使用弱引用，避免Handler持有Fragment导致内存泄漏
         */
        private final WeakReference<CreateLeagueFragment> mFragment;

        public DataHandler(CreateLeagueFragment fragment) {
            mFragment = new WeakReference<CreateLeagueFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped and the dialog is
            // left as it is.
            CreateLeagueFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.dismissLoadingDialog();
                // Only what == 1 is handled. Any other message dismisses the loading dialog and
                // enables the accept button again.
                switch (msg.what) {
                    // 数据获取成功
                    case 1:
                        // The reply is routed by getMethod(), which is compared with the names
                        // this fragment passes to getData. Any other name only dismisses the
                        // dialog.
                        String dataType = fragment.getMethod();
                        if (dataType.equals("createLeague")) { // 创建联赛
                            fragment.processingData(fragment.getResultStr());
                        } else if (dataType.equals("updateLeagueInfo")) { // 编辑联赛
                            fragment.processingDataEdit(fragment.getResultStr());
                        } else if (dataType.equals("removeLeague")) { // 删除联赛
                            fragment.processingDataDelete(fragment.getResultStr());
                        } else if (dataType.equals("getQiniuUploadToken")) {
                            fragment.processingDataToken(fragment.getResultStr());
                        }
                        break;
                    default:
                        fragment.league_accept.setEnabled(true);
                        break;
                }
            }
        }
    }

}
