/*
 * Runs the screen for creating a new league or editing an existing one; edit mode is on when
 * initActionBar finds a LeagueDetailInfo in the "league" intent extra. The user fills text fields
 * and uses pickers for city, type, versus mode and dates, and can pick a logo that is downscaled,
 * saved as a JPEG copy and cropped. On accept the form is validated. If a logo exists, an upload
 * token is fetched and the file is sent with the Qiniu UploadManager before the league data is
 * posted. Every server call goes through getData with myHandler, and DataHandler routes each reply
 * by method name to one of the processingData methods.
 */
package com.norbelia.android.ui;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LeagueDetailInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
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
 * One activity serves both modes: a non-null mLeagueDetailInfo changes the title, adds the delete
 * menu, fills the form and makes loadData call updateLeagueInfo instead of createLeague.
 */
public class CreateLeague extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CreateLeague.class.getSimpleName();
    private EditText league_name, league_number, league_founder, league_description;
    private ImageButton league_logo;
    private TextView league_city, league_type, league_start_time, league_end_time, league_mode;
    private ToggleButton league_full;
    private Button league_accept;
    /**
     * leagueStartTime and leagueEndTime hold dates in the friendly_time_date format. They are read
     * back with getDateDate in the picker and with dateToTimestamp in loadData, so both must keep
     * that format. leagueNumber is taken from its text field in accept.
     */
    private String leagueName, leagueNumber = "0", leagueDescription, leagueStartTime, leagueEndTime, leagueFounder, leagueCity;
    /**
     * leagueType starts at 1 to match LEAGUE_TYPE_ARRAY[0], which onCreate shows by default.
     * leagueMode -1 means no mode is chosen, and loadData leaves versusMode out while it is not
     * positive.
     */
    private int leagueType = 1, leagueMode = -1;
    /**
     * Follows the full-court toggle; true unless the user switches it off or edit mode loads
     * another value.
     */
    private boolean leagueFull = true;

    /**
     * 拍照
     */
    private static final int PHOTOGET = 11;
    /**
     * Request code for the ImageCrop result; PHOTOGET is the request code for the image selector.
     */
    private static final int PHOTO_CROP = 12;
    /**
     * Last selection from the image selector. It is sent back as "default_list" so the selector
     * opens with it already marked.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Local path of the processed logo JPEG. Null or empty means no new logo, and accept then
     * skips the token and upload step.
     */
    private String imagePath = null;
    /**
     * Set to true only by a successful upload callback; loadData adds the "logo" key only when
     * this is true.
     */
    private boolean isFaceUpload = false;
    /**
     * Token from the getQiniuUploadToken reply, used by uploadImage for the upload.
     */
    private String qiniuToken;
    /**
     * Remote key of the uploaded logo: a date path from StringUtils followed by the local file
     * name. loadData sends it as "logo".
     */
    private String uploadPath;

    /**
     * Today's date, captured when the start-date picker opens; the start date is clamped so it is
     * never before it.
     */
    private int minYear, minMonth, minDay;

    private LeagueDetailInfo mLeagueDetailInfo;
    /**
     * Holds the token reply, whose value is the token string; postMessageCreate is reused for the
     * create, edit and delete replies.
     */
    private PostMessage<String> postMessage;
    private PostMessage<Integer> postMessageCreate;

    /**
     * Receives the results of every getData call made by this activity.
     */
    private final DataHandler myHandler = new DataHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_league);
        BaseService.addActivity(CreateLeague.this, TAG);
        league_name = (EditText) findViewById(R.id.league_name);
        league_number = (EditText) findViewById(R.id.league_number);
        league_founder = (EditText) findViewById(R.id.league_founder);
        league_description = (EditText) findViewById(R.id.league_description);

        league_logo = (ImageButton) findViewById(R.id.league_logo);

        league_city = (TextView) findViewById(R.id.league_city);
        league_type = (TextView) findViewById(R.id.league_type);
        league_start_time = (TextView) findViewById(R.id.league_start_time);
        league_end_time = (TextView) findViewById(R.id.league_end_time);
        league_mode = (TextView) findViewById(R.id.league_mode);
        league_full = (ToggleButton) findViewById(R.id.league_full);
        league_accept = (Button) findViewById(R.id.league_accept);

        // Keeps the "n/300" character counter under the description field up to date.
        league_description.addTextChangedListener(new TextWatcher());

        // Shows the default type that matches the starting leagueType of 1.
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
                leagueFull = isChecked;
            }
        });

        // Fills the form only in edit mode, which depends on mLeagueDetailInfo already being set
        // from the intent.
        initInfo();
    }

    private void initInfo() {
        if (mLeagueDetailInfo != null) {
            // The logo is loaded only when the stored URL is not empty. Both dates are copied into
            // the fields as well as the views, so accept's date checks pass without opening the
            // pickers again.
            if (!StringUtils.isEmpty(mLeagueDetailInfo.getValue().getLogo())) mApplication.loadImage(league_logo, mLeagueDetailInfo.getValue().getLogo());
            leagueStartTime = StringUtils.friendly_time_date(mLeagueDetailInfo.getValue().getStartTime());
            leagueEndTime = StringUtils.friendly_time_date(mLeagueDetailInfo.getValue().getEndTime());

            league_name.setText(mLeagueDetailInfo.getValue().getName());
            league_city.setText(mLeagueDetailInfo.getValue().getCity());
            league_number.setText("" + mLeagueDetailInfo.getValue().getTeamCount());
            league_founder.setText(mLeagueDetailInfo.getValue().getFounder());
            league_description.setText(mLeagueDetailInfo.getValue().getDescription());
            leagueType = mLeagueDetailInfo.getValue().getLeagueType();
            league_type.setText(Constants.LEAGUE_TYPE_ARRAY[mLeagueDetailInfo.getValue().getLeagueType() - 1]);
            league_start_time.setText(leagueStartTime);
            league_end_time.setText(leagueEndTime);
            league_mode.setText(Constants.LEAGUE_MODE_ARRAY[mLeagueDetailInfo.getValue().getVersusMode() - 1]);
            league_full.setChecked(mLeagueDetailInfo.getValue().isFullCourt());
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The extra read here decides the title below, the delete menu and whether initInfo fills
        // anything.
        mLeagueDetailInfo = (LeagueDetailInfo) getIntent().getSerializableExtra("league");
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setTitle("创建联赛");
        if (mLeagueDetailInfo != null) {
            getBaseActionBar().setTitle("编辑联赛信息");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action exists only when an existing league is being edited.
        if (mLeagueDetailInfo != null) {
            getMenuInflater().inflate(R.menu.delete_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                CreateLeague.super.onBackPressed();
                consumed = true;
                break;
            case R.id.action_delete:
                // deleteLeague runs only when the dialog's handler gets a message with what == 1;
                // any other message does nothing.
                Util.showDialog(this, "提示", "确定删除此联赛吗？", null, 2, null, null, new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        if (msg.what == 1) {
                            deleteLeague();
                        }
                    }
                });
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key finishes the activity, and the key is still passed on to super.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and super.onActivityResult is not called for
        // them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTOGET:
                    /**
                     * 当选择的图片不为空的话，在获取到图片的途径
                     */
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    // The selected paths are only logged. The selector is limited to one image, so
                    // only the first path is processed below.
                    StringBuilder sb = new StringBuilder();
                    for (String p : mSelectPath) {
                        sb.append(p);
                        sb.append("\n");
                    }
                    Logger.e(TAG, sb.toString());
                    File file = new File(mSelectPath.get(0));
                    // Processing and cropping start only if the chosen file exists on disk;
                    // otherwise the result is dropped.
                    if (file.exists()) {
                        WriteFileEx(mSelectPath.get(0));

                    }
                    break;
                case PHOTO_CROP:
                    // ImageCrop reports through "cropped". A cancelled crop clears imagePath so
                    // accept will not upload it, and a finished crop shows imagePath in the logo
                    // button.
                    boolean cropped = data.getBooleanExtra("cropped", false);
                    Logger.d(TAG, "cropped : " + cropped);
                    if (!cropped) {
                        imagePath = null;
                    } else {
                        if (imagePath != null) {
                            mApplication.loadImage(league_logo, imagePath);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectPhoto() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // Opens the selector with the camera option on and a single-image limit;
        // "select_count_mode" 0 is sent as is.
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);

        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }

        startActivityForResult(intent, PHOTOGET);
    }

    /**
     * Downscales the chosen picture, writes it as a new JPEG under pictures/, then opens ImageCrop
     * on that copy. imagePath points at the copy from here on, or is null if writing it failed.
     */
    private void WriteFileEx(String picturePath) {//以下是取得拍照图片后的处理代码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size into options without building a bitmap. The
        // flag is then reset so the second decode returns real pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        options.inJustDecodeBounds = false;

        // Example: a photo 1200 px wide gives 1200 / 554f = 2.17, so sampleSize = 2. Anything
        // narrower than 554 gives 0, which is raised to 1. BitmapFactory rounds inSampleSize down
        // to a power of two.
        int sampleSize = (int) (options.outWidth / 554f);
        if (sampleSize <= 0) sampleSize = 1;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

        /**
         * 设置文件名称，用当前时间保证文件名的唯一性
         */
        String title = StringUtils.createJpegName(System.currentTimeMillis());
        // The millisecond time gives each copy its own file name, so earlier copies are not
        // overwritten.
        imagePath = StringUtils.getDirectory(this, "pictures/") + "/" + title + ".jpg";// 获取的是照片的绝对路径
        File file = new File(imagePath);
        try {
            FileOutputStream fos = new FileOutputStream(file);// 创建文件输出流并传入文件
            try {
                // JPEG at quality 100. A failed compress clears imagePath, and the stream is
                // closed in either case.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {// 压缩图片并写入输出流中，如果压缩成功如下
                    fos.flush();
                } else {
                    imagePath = null;
                }
            } finally {
                fos.close();// 关闭文件输出流
            }
        } catch (Exception e) {
            // Any I/O error also clears imagePath, which makes the method toast and return before
            // the crop screen opens.
            imagePath = null;
        }
        if (imagePath == null) {
            toast("图片处理失败");
            return;
        }

        Intent intent = new Intent(this, ImageCrop.class);

        intent.putExtra("imgPath", imagePath);
        // Passes the crop screen the copied file path and a fixed scale of 2.5.
        intent.putExtra("scale", 2.5f);
        startActivityForResult(intent, PHOTO_CROP);
    }

    /**
     * Reads every text field and checks them in a fixed order: name, start date, end date,
     * founder, city, team count. The first empty one shows its toast and enables the accept button
     * again, which onClick had disabled. The dates are checked in the fields set by the picker,
     * not in the views.
     */
    private void accept() {
        leagueName = league_name.getText().toString();
        leagueNumber = league_number.getText().toString();
        leagueFounder = league_founder.getText().toString();
        leagueDescription = league_description.getText().toString();
        leagueCity = league_city.getText().toString();

        if (StringUtils.isEmpty(leagueName)) {
            toast("请输入联赛名称");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueStartTime)) {
            toast("请选择起始日期");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueEndTime)) {
            toast("请选择结束日期");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueFounder)) {
            toast("请输入主办方");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueCity)) {
            toast("请选择所在地区");
            league_accept.setEnabled(true);
        } else if (StringUtils.isEmpty(leagueNumber)) {
            toast("请输入球队数量");
            league_accept.setEnabled(true);
        } else {
            // The loading dialog shown here is dismissed by DataHandler on every reply. With a
            // logo the chain is token request, processingDataToken, uploadImage, then loadData;
            // without a logo loadData runs at once.
            showLoadingDialog();
            if (StringUtils.isEmpty(imagePath)) {
                loadData();
            } else {
                //获取七牛上传token
                getData(myHandler, "getQiniuUploadToken", DataParamsUtil.params(CreateLeague.this, ""));
            }
        }
    }

    /**
     * Builds the key/value body without surrounding braces. Each optional part ends with its own
     * comma so it can go in front of "name". Example: no logo, create mode and leagueMode 2 give a
     * string that starts with "versusMode":2,"name": and the quoted name. teamCount, isFullCourt
     * and type are written as bare values.
     */
    private void loadData() {
        String logo = "", leagueId = "", versusMode = "";
        if (isFaceUpload) logo = "\"logo\":\"" + uploadPath + "\",";
        if (mLeagueDetailInfo != null) leagueId = "\"leagueId\":" + mLeagueDetailInfo.getValue().getId() + ",";
        if (leagueMode > 0) versusMode = "\"versusMode\":" + leagueMode + ",";

        // user-entered text is quoted and escaped as JSON strings
        String params = logo +
                leagueId +
                versusMode +
                "\"name\":" + JSONObject.quote(leagueName) + "," +
                "\"teamCount\":" + leagueNumber + "," +
                "\"isFullCourt\":" + leagueFull + "," +
                "\"type\":" + leagueType + "," +
                "\"city\":" + JSONObject.quote(leagueCity) + "," +
                "\"startTime\":" + StringUtils.dateToTimestamp(leagueStartTime + " 00:00:00") + "," +
                "\"endTime\":" + StringUtils.dateToTimestamp(leagueEndTime + " 00:00:00") + "," +
                "\"description\":" + JSONObject.quote(leagueDescription) + "," +
                "\"founder\":" + JSONObject.quote(leagueFounder);
        //创建联赛
        if (mLeagueDetailInfo == null) {
            getData(myHandler, "createLeague", DataParamsUtil.params(CreateLeague.this, params));
        } else {//编辑联赛信息
            getData(myHandler, "updateLeagueInfo", DataParamsUtil.params(CreateLeague.this, params));
        }
    }

    public void deleteLeague() {
        // Reached only from the delete menu, which exists only in edit mode, so mLeagueDetailInfo
        // is set here.
        String params = "\"leagueId\":" + mLeagueDetailInfo.getValue().getId();
        //删除联赛
        getData(myHandler, "removeLeague", DataParamsUtil.params(CreateLeague.this, params));
    }

    /**
     * The accept button is enabled again first, whatever the reply. Code 0 opens MyData with
     * dataType 3, the current user and editing allowed, then closes this screen. Any other code
     * shows the server's memo text. A null reply only enables the button.
     */
    private void processingData(String str) {
        league_accept.setEnabled(true);
        Logger.d("CREATE_LEAGUE", str);
        if (str != null) {
            Type mType;
            Gson gson = new Gson();
            mType = new TypeToken<PostMessage>() {
            }.getType();
            postMessageCreate = gson.fromJson(str, mType);
            if (postMessageCreate.getCode() == 0) {
                toast("联赛创建成功！");
                startActivity(new Intent(CreateLeague.this, MyData.class)
                        .putExtra("dataType", 3)
                        .putExtra("userInfo", mApplication.getUserInfo())
                        .putExtra("canEdited", true));
                finish();
            } else {
                toast(postMessageCreate.getMemo());
            }
        }
    }

    /**
     * On success, RESULT_OK tells the caller that the league changed, and the screen closes. On
     * failure the button is enabled again and the memo is shown.
     */
    private void processingDataEdit(String str) {
        Logger.d("edit", str);
        Type mType;
        Gson gson = new Gson();
        mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessageCreate = gson.fromJson(str, mType);
        if (postMessageCreate.getCode() == 0) {
            toast("联赛修改成功！");
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        } else {
            league_accept.setEnabled(true);
            toast(postMessageCreate.getMemo());
        }
    }

    /**
     * On success the LeagueDetail activity, if BaseService still has it registered, is closed too,
     * so the screen for the removed league is not left open. Then this screen closes.
     */
    private void processingDataDelete(String str) {
        Logger.d("delete", str);
        Type mType;
        Gson gson = new Gson();
        mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessageCreate = gson.fromJson(str, mType);
        if (postMessageCreate.getCode() == 0) {
            toast("联赛删除成功！");
            if (BaseService.getActivityByName(LeagueDetail.class
                    .getSimpleName()) != null) {
                BaseService.getActivityByName(LeagueDetail.class
                        .getSimpleName()).finish();
            }
            finish();
        } else {
            toast(postMessageCreate.getMemo());
        }
    }

    /**
     * Code 0 stores the token and starts the upload. Any other code still saves the league through
     * loadData, just without sending a new logo.
     */
    private void processingDataToken(String str) {
        Logger.d("token", str);
        Type mType;
        Gson gson = new Gson();
        mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessage = gson.fromJson(str, mType);
        if (postMessage.getCode() == 0) {
            qiniuToken = postMessage.getValue();
            uploadImage();
        } else { //获取七牛token失败
            loadData();
        }
    }

    private void uploadImage() {
        // Builds the remote key, for example a date path followed by the local file name such as
        // "x.jpg".
        uploadPath = StringUtils.getDatePath();
        uploadPath = uploadPath + StringUtils.getFileName(imagePath);

        // Constants.getUploadZone() picks the upload region. It has to match the bucket the token was
        // issued for.
        Configuration config = new Configuration.Builder()
                .zone(Constants.getUploadZone())
                .build();

        UploadManager uploadManager = new UploadManager(config);

        uploadManager.put(imagePath, uploadPath, qiniuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        Logger.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        // The league is saved whether or not the upload succeeded; isFaceUpload
                        // alone decides whether loadData sends the new logo key.
                        isFaceUpload = info != null && info.isOK();
                        loadData();
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            // Progress is only logged; nothing on screen shows it.
                            public void progress(String key, double percent) {
                                Logger.i("qiniu", key + ": " + percent);
                            }
                        }, null));
    }


    private void selectCity() {
        ChooseTwoCityUtil cityUtil = new ChooseTwoCityUtil();
        // The current city text is split on "-" so the dialog opens on the earlier choice. It is
        // the same form that sure() writes, for example "A" and "B" become "A-B".
        leagueCity = league_city.getText().toString();

        String[] oldCityArray = null;
        if (!StringUtils.isEmpty(leagueCity)) {
            oldCityArray = leagueCity.split("-");
        }

        cityUtil.createDialog(CreateLeague.this, oldCityArray, new ChooseCityInterface() {
            @Override
            public void sure(String[] newCityArray, Integer[] newCityIdArray) {
                leagueCity = newCityArray[0] + "-" + newCityArray[1];
                league_city.setText(leagueCity);
            }
        });
    }

    private void selectType() {
        ChooseOneUtil cityUtil = new ChooseOneUtil();
        String teamTypeStr = league_type.getText().toString();
        // The dialog preselects the current text, and the chosen id is stored directly as
        // leagueType, which is then sent as "type".
        cityUtil.createDialog(CreateLeague.this, Constants.LEAGUE_TYPE_ARRAY, teamTypeStr, new ChooseOneInterface() {
            @Override
            public void sure(String newSelected, int newSelectedId) {
                league_type.setText(newSelected);
                leagueType = newSelectedId;
                Logger.d(TAG, "leagueType : " + leagueType);
            }
        });
    }

    private void selectMode() {
        ChooseOneUtil cityUtil = new ChooseOneUtil();
        String teamTypeStr = league_mode.getText().toString();
        // Same dialog for versus mode. The chosen id goes into leagueMode, and loadData sends
        // versusMode only when that id is positive.
        cityUtil.createDialog(CreateLeague.this, Constants.LEAGUE_MODE_ARRAY, teamTypeStr, new ChooseOneInterface() {
            @Override
            public void sure(String newSelected, int newSelectedId) {
                league_mode.setText(newSelected);
                leagueMode = newSelectedId;
                Logger.d(TAG, "leagueMode : " + leagueMode);
            }
        });
    }


    /**
     * Opens a year-month-day picker limited to this year through 50 years ahead. The start date is
     * clamped so it is not before today. The end date is clamped so it is not before the chosen
     * start date, but only when a start date exists.
     */
    public void selectDate(final boolean isStart) {
        Calendar calendarNow = Calendar.getInstance();
        if (isStart) {
            minYear = calendarNow.get(Calendar.YEAR);
            minMonth = calendarNow.get(Calendar.MONTH);
            minDay = calendarNow.get(Calendar.DATE);
        }

        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setRange(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.YEAR) + 50);
        if (isStart) {
            // Opens on the stored date when there is one, otherwise on today.
            pvTime.setTime(StringUtils.isEmpty(leagueStartTime) ? new Date() : StringUtils.getDateDate(leagueStartTime));
        } else {
            pvTime.setTime(StringUtils.isEmpty(leagueEndTime) ? new Date() : StringUtils.getDateDate(leagueEndTime));
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(date);
                if (isStart) {
                    // The picker starts at the current year, so only month and day need clamping.
                    // Example: today is month index 5, day 15, and the user picks month 3, day 10
                    // of this year; the month is raised to 5, and then day 10 is raised to 15.
                    if (calendarDate.get(Calendar.YEAR) == minYear && calendarDate.get(Calendar.MONTH) < minMonth) {
                        calendarDate.set(Calendar.MONTH, minMonth);
                    }
                    if (calendarDate.get(Calendar.YEAR) == minYear && calendarDate.get(Calendar.MONTH) == minMonth && calendarDate.get(Calendar.DATE) < minDay) {
                        calendarDate.set(Calendar.DATE, minDay);
                    }
                    date = calendarDate.getTime();

                    leagueStartTime = StringUtils.friendly_time_date(date);
                    league_start_time.setText(leagueStartTime);
                } else {
                    if (!StringUtils.isEmpty(leagueStartTime)) {
                        Calendar calendarStartDate = Calendar.getInstance();
                        Date startDate = StringUtils.getDateDate(leagueStartTime);
                        calendarStartDate.setTime(startDate);
                        // Same two-step clamp against the start date: first the month in the start
                        // year, then the day in the start month. An earlier year than the start's
                        // is left unchanged.
                        if (calendarDate.get(Calendar.YEAR) == calendarStartDate.get(Calendar.YEAR) && calendarDate.get(Calendar.MONTH) < calendarStartDate.get(Calendar.MONTH)) {
                            calendarDate.set(Calendar.MONTH, calendarStartDate.get(Calendar.MONTH));
                        }
                        if (calendarDate.get(Calendar.YEAR) == calendarStartDate.get(Calendar.YEAR) && calendarDate.get(Calendar.MONTH) == calendarStartDate.get(Calendar.MONTH) && calendarDate.get(Calendar.DATE) < calendarStartDate.get(Calendar.DATE)) {
                            calendarDate.set(Calendar.DATE, calendarStartDate.get(Calendar.DATE));
                        }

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
        // Taps that come too soon after the last one are ignored, so one tap cannot open two
        // pickers or dialogs.
        if (Util.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.league_logo:
                // The selector opens only if write-storage permission is already granted.
                // Otherwise a toast is shown and no permission request is made.
                if (this.getPackageManager()
                        .checkPermission(permission.WRITE_EXTERNAL_STORAGE,
                                this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    selectPhoto();
                } else {

                    ToastUtils.showToast(R.string.permission_storage_write_never_askagain);
                }
                break;
            case R.id.league_type:
                selectType();
                break;
            case R.id.league_city:
                selectCity();
                break;
            case R.id.league_start_time:
                selectDate(true);
                break;
            case R.id.league_end_time:
                selectDate(false);
                break;
            case R.id.league_mode:
                selectMode();
                break;
            case R.id.league_accept:
                // Disabled before validation so a second tap cannot send a duplicate request.
                // accept, processingData and a failed request turn it back on.
                league_accept.setEnabled(false);
                accept();
                break;
            default:
                break;
        }
    }

    /**
     * Updates the counter label under the description field after each change, for example 42
     * characters show "42/300".
     */
    class TextWatcher implements android.text.TextWatcher {
        private TextView view;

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
            // The counter view is looked up again on every change and stored in the view field.
            view = (TextView) findViewById(R.id.league_description_number);
            int num = s.length();
            view.setText(num + "/300");
        }

    }


    /**
     * Runs getData replies on the main thread and dispatches them by comparing
     * activity.getMethod() with the four method names this activity passes to getData.
     */
    private static class DataHandler extends Handler {
        // WeakReference to the outer activity to avoid a memory leak
        private final WeakReference<CreateLeague> mActivity;

        public DataHandler(CreateLeague activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateLeague activity = mActivity.get();
            // If the activity has already been collected, the reply is dropped and nothing is
            // updated.
            if (activity != null) {
                activity.dismissLoadingDialog();
                // Only what == 1 is handled. Any other message closes the loading dialog and
                // enables the accept button again.
                switch (msg.what) {
                    case 1:
                        String dataType = activity.getMethod();
                        if (dataType.equals("createLeague")) {
                            activity.processingData(activity.getResultStr());
                        } else if (dataType.equals("updateLeagueInfo")) {
                            activity.processingDataEdit(activity.getResultStr());
                        } else if (dataType.equals("removeLeague")) {
                            activity.processingDataDelete(activity.getResultStr());
                        } else if (dataType.equals("getQiniuUploadToken")) {
                            activity.processingDataToken(activity.getResultStr());
                        }
                        break;
                    default:
                        activity.league_accept.setEnabled(true);
                        break;
                }
            }
        }
    }
}
