/*
 * Collects the rest of a new account's profile (nickname, gender, player position, city and an
 * optional avatar) after the previous step passes phone, password and verification code as intent
 * extras, then registers the user. Pressing accept runs login(), which either sends "registerUser"
 * at once or first asks for an upload token. DataHandler routes each server reply by method name:
 * a token leads to a Qiniu upload whose completion sends the registration, and a registration
 * reply is parsed into LoginInfo. The avatar path runs picker result, then a downscaled JPEG
 * written by WriteFileEx, then the ImageCrop screen, then the crop result.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.Constants;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LoginInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SegmentControlView;
import com.norbelia.android.widget.citychoose.ChooseCityInterface;
import com.norbelia.android.widget.citychoose.ChooseCityUtil;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every tappable view on the form is registered with this activity, so all clicks arrive in
 * onClick.
 */
public class ActivityRegisterProfile extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ActivityRegisterProfile.class.getSimpleName();

    /**
     * Read from the input box only when accept is pressed, so edits up to that moment are
     * included.
     */
    private String nickName;  //用户名称
    /**
     * phone, pwd and verify come unchanged from intent extras and are sent only inside the
     * registration body.
     */
    private String phone;      //手机号
    private String pwd;        //密码
    private String verify;     //手机验证码
    private CircularImageView user_logo;   //用户头像
    private EditText user_name; //昵称
    private Button user_accept;      //接受按钮
    private SegmentControlView user_sex_seg;  //性别选择
    /**
     * Starts at 1 and is set to segment index plus one, so the first segment gives 1 and the
     * second gives 2; it is sent as an unquoted number.
     */
    private int userSex = 1;   //用户性别
    private TextView user_position; //球员位置
    private TextView user_city;  //城市
    private ImageButton user_logo_btn;  //头像按钮

    /**
     * Labels offered by the position dialog; the chosen label itself is the value sent to the
     * server.
     */
    private String[] userPositionArray={"得分后卫","组织后卫","小前锋","大前锋","中锋"};

    private String userPosition;  //位置
    private String userCity;      //城市
    /**
     * userCity keeps every level joined by "-" to preselect the dialog, while userCityTemp drops
     * the first level and is both shown and sent as location.
     */
    private String userCityTemp;  //城市展示
    /**
     * Local path of the written JPEG; null or empty makes login() register without uploading an
     * avatar.
     */
    private String imagePath = null;  //头像地址
    /**
     * Set only by the upload completion handler; when true, loadData adds the avatar key to the
     * body.
     */
    private boolean isFaceUpload = false;   //是否修改头像

    private LoginInfo mLoginInfo;
    private String qiniuToken;
    private PostMessage<String> postMessage;
    /**
     * Storage key of the uploaded avatar, reused as the avatar value in the registration body.
     */
    private String uploadPath;

    private ArrayList<String> mSelectPath;

    /**
     * Request codes that tell onActivityResult whether a result came from the picker or from the
     * crop screen.
     */
    private static final int PHOTOGET = 11;
    private static final int PHOTO_CROP = 12;

    /**
     * Created during construction, so the handler is bound to the looper of the thread creating
     * the activity, and results from getData are handled there.
     */
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity in memory; a
     * message arriving after collection is dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<ActivityRegisterProfile> mActivity;

        public DataHandler(ActivityRegisterProfile activity) {
            mActivity = new WeakReference<ActivityRegisterProfile>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityRegisterProfile activity = mActivity.get();
            if (activity != null) {
                // Closes the dialog opened in login() before any dispatch, so every reply,
                // including an unexpected what value, hides it.
                activity.dismissLoadingDialog();
                switch (msg.what) {
                    case 1:
                        // Dispatches on the name getMethod() returns, matching the names login()
                        // and loadData() pass to getData; any other name is ignored.
                        String dataType=activity.getMethod();
                        if (dataType.equals("registerUser")) {
                            activity.processingData(activity.getResultStr());
                        }else if (dataType.equals("getQiniuUploadToken")){
                            activity.processingDataToken(activity.getResultStr());
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        setContentView(R.layout.fragment_register_profile);
        initActionBar();
        // Missing extras leave these null, and loadData calls trim() on phone and verify.
        phone=getIntent().getStringExtra("phone");
        pwd=getIntent().getStringExtra("pwd");
        verify=getIntent().getStringExtra("verify");
        user_logo = (CircularImageView) findViewById(R.id.user_logo);
        user_sex_seg = (SegmentControlView) findViewById(R.id.user_sex_seg);
        user_name = (EditText) findViewById(R.id.user_name);
        user_position = (TextView) findViewById(R.id.user_position);
        user_city = (TextView) findViewById(R.id.user_city);
        user_logo_btn = (ImageButton) findViewById(R.id.user_logo_btn);
        user_accept = (Button) findViewById(R.id.user_accept);
        user_logo_btn.setOnClickListener(this);
        user_logo.setOnClickListener(this);
        user_city.setOnClickListener(this);
        user_position.setOnClickListener(this);
        user_accept.setOnClickListener(this);

        //选择性别
        user_sex_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Segment index 0 maps to 1 and index 1 to 2.
                userSex=newSelectedIndex+1;
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Lets the layout draw under the system bars instead of being padded for them.
        activity_container.setFitsSystemWindows(false);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setTitle("创建个人信息");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key finishes this screen and still passes the event on to the base
                // class.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void login() {
        nickName = user_name.getText().toString();
        // An empty nickname stops here with a toast; nothing is sent and no dialog is shown.
        if (StringUtils.isEmpty(nickName)) {
            toast("请输入用户名");
        } else {
            showLoadingDialog();
            // Without a local image registration goes out at once; otherwise a token is fetched
            // first and the flow continues in processingDataToken.
            if (StringUtils.isEmpty(imagePath)){
                loadData();
            }else{
                getData(myHandler, "getQiniuUploadToken", DataParamsUtil.params(ActivityRegisterProfile.this, ""));
            }
        }
    }

    private void loadData(){
        String userAvatar="";
        if (isFaceUpload) {
            // Placed first with a trailing comma so the fixed fields can follow it.
            userAvatar = "\"avatar\":\"" + uploadPath + "\",";
        }
        // Builds the body as JSON members without outer braces; nickName and pwd are escaped and
        // quoted by JSONObject.quote, gender stays numeric, and a null position or location
        // becomes "". With no avatar, no position, no city and gender 1 the text starts with
        // "mobile" and ends with "position":"","location":"","gender":1.
        String dataParams = userAvatar + "\"mobile\":\"" +phone.trim() + "\",\"nickName\":" + JSONObject.quote(nickName) + ",\"password\":" + JSONObject.quote(pwd) + ",\"validateCode\":\"" + verify.trim() + "\",\"position\":\"" + (userPosition == null ? "" : userPosition) + "\",\"location\":\"" + (userCityTemp == null ? "" : userCityTemp) + "\",\"gender\":" + userSex;
        getData(myHandler, "registerUser", DataParamsUtil.params(ActivityRegisterProfile.this,dataParams));
    }

    private void processingData(String str){
        Logger.d("Register", str);
        Gson gson = new Gson();
        Type mType = new TypeToken<LoginInfo>() {
        }.getType();
        // Parses the whole reply into LoginInfo; initUserInfo then decides success or failure from
        // its code.
        mLoginInfo = gson.fromJson(str, mType);
        initUserInfo();
    }

    private void processingDataToken(String str){
        Logger.d("token", str);
        Gson gson = new Gson();
        postMessage = gson.fromJson(str, PostMessage.class);
        // Code 0 carries the token and starts the upload; any other code registers at once without
        // adding an avatar.
        if (postMessage.getCode() == 0) {
            qiniuToken = postMessage.getValue();
            uploadImage();
        }else{
            loadData();
        }
    }

    private void uploadImage() {
        // The key is the date path followed by the local file's name.
        uploadPath = StringUtils.getDatePath();
        uploadPath = uploadPath + StringUtils.getFileName(imagePath);
        Configuration config = new Configuration.Builder()
                .zone(Constants.getUploadZone())
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // Uploads the local file under uploadPath; the options only attach a progress logger, and
        // the completion handler sends the registration whether or not the upload worked.
        uploadManager.put(imagePath, uploadPath, qiniuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        Logger.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        // This handler runs when the upload ends. Registration is sent only from
                        // here, so the avatar key is set beforehand when the upload succeeded.
                        isFaceUpload = info != null && info.isOK();
                        loadData();
                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        Logger.i("qiniu", key + ": " + percent);
                    }
                }, null));
    }

    /**
     * 创建个人所在区域对话框，省份，城市，区域
     */
    private void selectCity() {
        ChooseCityUtil cityUtil = new ChooseCityUtil();
        String[] oldCityArray=null;
        // A previous choice "A-B-C" is split back into its levels so the dialog opens on it; the
        // first time, null is passed.
        if (!StringUtils.isEmpty(userCity)) {
            oldCityArray = userCity.split("-");
        }
        cityUtil.createDialog(ActivityRegisterProfile.this, oldCityArray, new ChooseCityInterface() {
            @Override
            public void sure(String[] newCityArray, Integer[] newCityIdArray) {
                // A third level counts only when the dialog returns one that is not null.
                if (newCityArray.length > 2 && newCityArray[2] != null) {
                    // For ["A","B","C"] this gives "B-C"; for ["A","B"] or a null third level it
                    // gives "B".
                    userCityTemp = newCityArray[1] + "-" + newCityArray[2];
                } else {
                    userCityTemp = newCityArray[1];
                }
                // Kept as "A-B-C" (or "A-B" without a district) so the next split at "-" gives
                // the levels back.
                userCity = newCityArray[0] + "-" + newCityArray[1] + (newCityArray.length > 2 && newCityArray[2] != null ? "-" + newCityArray[2] : "");

                // Shows the city without its first level, the same text that is sent as location.
                user_city.setText(userCityTemp);
            }
        });
    }

    /**
     * 创建位置选择框
     */
    private void selectPosition() {
        ChooseOneUtil chooseOneUtil = new ChooseOneUtil();
        // The label currently shown is passed so the dialog can preselect it.
        String positionText=user_position.getText().toString();
        chooseOneUtil.createDialog(ActivityRegisterProfile.this,
                userPositionArray,
                positionText,
                new ChooseOneInterface() {
                    @Override
                    public void sure(String newSelected,int newSelectedId) {
                        user_position.setText(newSelected);
                        // Stored for loadData; until a choice is made, position is sent as an
                        // empty string.
                        userPosition=newSelected;
                    }
                });
    }

    private void initUserInfo() {
        // A positive code means registration failed; the server memo is shown and the screen stays
        // open so the user can retry.
        if (mLoginInfo.getCode() > 0) {
            toast(mLoginInfo.getMemo());
        } else {
            // Saves the session token under "data_token" before any later screen needs it.
            Util.setBallData(ActivityRegisterProfile.this,"data_token",mLoginInfo.getValue().getToken());
            String pushAK="YOUR_BAIDU_PUSH_API_KEY";

            // Starts push registration with the application context, so it is not tied to this
            // activity.
            PushManager.startWork(getApplicationContext(),
                    0,
                    pushAK);

            mApplication.setUserInfo(mLoginInfo.getValue().getUserInfo());
            toast("欢迎回来："+mLoginInfo.getValue().getUserInfo().getNickName());

            // Finishes the login and registration screens still registered in BaseService, so
            // leaving this one does not return to them.
            if (BaseService.getActivityByName(ActivityLogin.class.getSimpleName())!=null){
                BaseService.getActivityByName(ActivityLogin.class.getSimpleName()).finish();
            }

            if (BaseService.getActivityByName(ActivityRegister.class.getSimpleName())!=null){
                BaseService.getActivityByName(ActivityRegister.class.getSimpleName()).finish();
            }

            // Finishes this screen last.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, including the call to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (PHOTOGET):
                    // The picker returns a list, and only its first path is used because the
                    // picker was limited to one image.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    StringBuilder sb = new StringBuilder();
                    for (String p : mSelectPath) {
                        sb.append(p);
                        sb.append("\n");
                    }
                    Logger.e(TAG, sb.toString());
                    File sourceFile = new File(mSelectPath.get(0));
                    // A path that no longer exists is skipped, which leaves imagePath unchanged.
                    if (sourceFile.exists()) {
                        WriteFileEx(mSelectPath.get(0));
                    }
                    break;
                case (PHOTO_CROP):
                    // Without the "cropped" flag the image is treated as rejected.
                    boolean editCroppedImage = data.getBooleanExtra("cropped", false);
                    Logger.d(TAG, "cropped : " + editCroppedImage);
                    if (editCroppedImage) {
                        if (imagePath != null) {
                            mApplication.loadImage(user_logo, imagePath);
                        }
                    } else {
                        // Clearing the path makes login() register without uploading an avatar.
                        imagePath = null;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectPhoto() {
        // Opens the picker in single mode with a camera option.
        Intent intent = new Intent(ActivityRegisterProfile.this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", true);
        // max select image amount
        intent.putExtra("max_select_count", 1);
        // select mode (single)
        intent.putExtra("select_count_mode", 0);
        // default select images (support array list)
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // Passes the previous selection so it appears already chosen.
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, PHOTOGET);
    }

    private void WriteFileEx(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        options.inJustDecodeBounds = false;
        // Truncates width divided by 554: a 2000-pixel-wide image gives 3, which BitmapFactory
        // rounds down to 2, while any width under 554 gives 0 and becomes 1.
        int inSampleSize = (int) (options.outWidth / 554.0F);
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        Bitmap bmpFromFile = BitmapFactory.decodeFile(picturePath, options);
        // A timestamp-based name gives each pick a new file in the app's pictures directory.
        String str = StringUtils.createJpegName(System.currentTimeMillis());
        imagePath = StringUtils.getDirectory(ActivityRegisterProfile.this, "pictures/") + "/" + str + ".jpg";
        // 建立文件输出流
        FileOutputStream mFOS = null;
        File imageFile = new File(imagePath);
        boolean saved = false;
        try {
            mFOS = new FileOutputStream(imageFile);
            // Writes at JPEG quality 100; the stream is flushed and closed here only when compress
            // reports success.
            if (bmpFromFile.compress(Bitmap.CompressFormat.JPEG, 100, mFOS)) {
                mFOS.flush();
                mFOS.close();
                saved = true;
            }
        } catch (Exception e) {
        } finally {
            // Closes the stream only when the success path above did not already close it.
            if (!saved && mFOS != null) {
                try {
                    mFOS.close();
                } catch (Exception e) {
                }
            }
        }
        // Any failure, including an exception, clears imagePath and skips cropping.
        if (!saved) {
            imagePath = null;
            return;
        }
        // Sends the written file to the crop screen, whose result arrives as PHOTO_CROP.
        Intent imageCropIntent = new Intent(ActivityRegisterProfile.this, ImageCrop.class);
        imageCropIntent.putExtra("imgPath", imagePath);
        startActivityForResult(imageCropIntent, PHOTO_CROP);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so dialogs and requests
        // do not open twice.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.user_logo:
                case R.id.user_logo_btn:
                    // Both avatar views open the picker only when external storage write
                    // permission is already granted; otherwise a toast explains why.
                    if (ActivityRegisterProfile.this.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName())==PackageManager.PERMISSION_GRANTED) {
                        selectPhoto();
                    }else{
                        toast(R.string.permission_storage_write_never_askagain);
                    }
                    break;
                case R.id.user_city:
                    selectCity();
                    break;
                case R.id.user_position:
                    selectPosition();
                    break;
                case R.id.user_accept:
                    login();
                    break;
            }
        }
    }
}
