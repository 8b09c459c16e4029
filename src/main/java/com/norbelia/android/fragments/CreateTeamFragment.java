/*
 * Collects a new team's name, jersey number, region, type, review flag and optional logo, then
 * sends them as a "createTeam" request. A logo passes through two screens first. The image picker
 * returns a path, WriteFileEx saves a shrunken JPEG copy into imagePath, and the crop screen
 * reports whether that copy was cropped. On submit, accept checks the fields. With a logo it asks
 * for an upload token, uploads the file and only then calls loadData, so the requests run token,
 * upload, create. DataHandler routes each reply by request name, and the submit button stays
 * disabled until a reply or a failed check re-enables it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityLoginFroget;
import com.norbelia.android.ui.ImageCrop;
import com.norbelia.android.ui.MultiImageSelectorActivity;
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
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class CreateTeamFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private ImageButton team_logo_btn;

    private EditText team_name;

    private EditText team_number;

    private CircularImageView team_logo;

    private TextView team_city;

    private TextView team_type;

    private ToggleButton team_verify;

    private Button team_accept;

    private String teamName;

    /**
     * Overwritten from the input field by accept before any request uses it.
     */
    private String teamNumber = "0";

    /**
     * Type id sent as "type"; replaced by the id the type chooser reports in selectType.
     */
    private int teamType = 1;

    private String teamCity;

    /**
     * Mirrors the review toggle through its change listener and is sent as the string "true" or
     * "false".
     */
    private boolean teamVerify = true;

    /**
     * Parsed reply of the upload-token request; its value is the token when its code is 0.
     */
    private PostMessage<String> postMessage;

    private PostMessage<Integer> postMessageCreate;

    /**
     * Choices passed to the type dialog; the first entry is shown as the initial label.
     */
    private String[] teamTypeArray = new String[]{"校园", "企业", "民间", "官方", "机构"};

    /**
     * Request codes that let onActivityResult tell the picker's result from the crop screen's.
     */
    private static final int PHOTOGET = 11;

    private static final int PHOTO_CROP = 12;

    /**
     * Paths the picker returned, handed back to it on the next visit so they show as preselected.
     */
    private ArrayList<String> mSelectPath;

    /**
     * 七牛的token
     */
    private String qiniuToken;

    /**
     * 上传完毕服务器的path
     */
    private String uploadPath;

    /**
     * Local path of the saved logo copy; null or empty means the team is created without a logo,
     * and accept uses this to skip the upload steps.
     */
    private String imagePath = null;

    /**
     * Set by the upload callback and true only when the upload reply is OK; loadData adds the
     * "logo" member only then.
     */
    private boolean isFaceUpload = false;

    /**
     * 处理网络请求后UI刷新
     */
    private final DataHandler myHandler = new DataHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.TAG = CreateTeamFragment.class.getSimpleName();
    }

    public static CreateTeamFragment newInstance() {
        CreateTeamFragment fragment = new CreateTeamFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_team, container, false);
        team_name = (EditText) rootView.findViewById(R.id.team_name);
        team_number = (EditText) rootView.findViewById(R.id.team_number);
        team_logo = (CircularImageView) rootView.findViewById(R.id.team_logo);
        team_logo_btn = (ImageButton) rootView.findViewById(R.id.team_logo_btn);
        team_city = (TextView) rootView.findViewById(R.id.team_city);
        team_type = (TextView) rootView.findViewById(R.id.team_type);
        team_verify = (ToggleButton) rootView.findViewById(R.id.team_verify);
        team_accept = (Button) rootView.findViewById(R.id.team_accept);

        // Sets only the label; teamType keeps its default of 1 until the chooser reports an id.
        team_type.setText(teamTypeArray[0]);

        team_logo.setOnClickListener(this);
        team_logo_btn.setOnClickListener(this);
        team_type.setOnClickListener(this);
        team_city.setOnClickListener(this);
        team_accept.setOnClickListener(this);

        team_verify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.d(TAG, "是否需要审核？" + isChecked);
                // teamVerify starts true and changes only when the toggle's checked state changes.
                teamVerify = isChecked;
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled picker, are ignored entirely,
        // including the super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTOGET:
                    // The picker is limited to one image, so only the first path is used; the loop
                    // only logs every returned path.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    StringBuilder sb = new StringBuilder();
                    for (String p : mSelectPath) {
                        sb.append(p);
                        sb.append("\n");
                    }
                    Logger.e(TAG, sb.toString());
                    File file = new File(mSelectPath.get(0));
                    // If the file is missing, the save and crop steps are skipped and imagePath
                    // stays as it was.
                    if (file.exists()) {
                        WriteFileEx(mSelectPath.get(0));
                    }
                    break;

                case PHOTO_CROP:
                    // The crop screen returns RESULT_OK for both accept and cancel, so this extra
                    // tells them apart. An accepted crop is written over imagePath, so reloading
                    // that path shows the cropped logo.
                    final boolean cropped = data.getBooleanExtra("cropped", false);
                    Logger.d(TAG, "cropped : " + cropped);
                    if (cropped) {
                        if (imagePath != null) {
                            mApplication.loadImage(team_logo,
                                    imagePath);
                        }
                    } else {
                        // A cancelled crop drops the logo, so accept will not upload the uncropped
                        // copy.
                        imagePath = null;
                    }
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectPhoto() {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", 0);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // Passing the earlier selection back lets the picker show it as already chosen.
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, PHOTOGET);
    }

    /**
     * Decodes the picked image at reduced size, saves it as a quality-100 JPEG under the app's
     * pictures directory and opens the crop screen on that copy. If saving fails, imagePath
     * becomes null and no crop screen opens.
     */
    private void WriteFileEx(String picturePath) {
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth without allocating pixels, and the sample size below
        // needs that width.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(picturePath, options); // 此时返回bm为空
        options.inJustDecodeBounds = false;
        // 计算缩放比
        int scale = (int) (options.outWidth / (float) 554);
        // Example: a width of 2000 gives 2000 / 554 = 3.61, which truncates to 3. Any width under
        // 554 gives 0, which is raised to 1 so the image decodes at full size.
        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        b = BitmapFactory.decodeFile(picturePath, options);
        String Name = StringUtils.createJpegName(System.currentTimeMillis());
        imagePath = StringUtils.getDirectory(getActivity(), "pictures/") + "/"
                + Name + ".jpg";

        File file = new File(imagePath);
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file);
            // written stays false if compress reports failure or throws. A null bitmap from a
            // failed decode also throws here, is caught, and leaves written false.
            if (b.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                written = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "" + e);
        } finally {
            // The finally block closes the stream whether or not compression succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (!written) {
            imagePath = null;
            return;
        }
        Intent intent = new Intent(getActivity(), ImageCrop.class);
        intent.putExtra("imgPath", imagePath);
        startActivityForResult(intent, PHOTO_CROP);
    }

    /**
     * Reads the three inputs. On the first empty one it shows a message and re-enables the button
     * that onClick disabled. Checks run in the order name, region, number, so each tap shows at
     * most one message.
     */
    private void accept() {
        teamName = team_name.getText().toString();
        teamNumber = team_number.getText().toString();
        teamCity = team_city.getText().toString();

        if (StringUtils.isEmpty(teamName)) {
            toast("请输入队名");
            team_accept.setEnabled(true);
            return;
        }

        if (StringUtils.isEmpty(teamCity)) {
            toast("请选择所在地区");
            team_accept.setEnabled(true);
            return;
        }

        if (StringUtils.isEmpty(teamNumber)) {
            toast("请输入球衣号码");
            team_accept.setEnabled(true);
            return;
        }
        // DataHandler dismisses this dialog when the reply arrives.
        showLoadingDialog();
        // Without a logo, the create request goes out directly; otherwise the token request starts
        // the token, upload, create sequence.
        if (StringUtils.isEmpty(imagePath)) {
            loadData();
        } else {
            getData(myHandler, "getQiniuUploadToken",
                    DataParamsUtil.params(getActivity(), ""));
        }
    }

    /**
     * Builds the body as comma-separated JSON members without surrounding braces, with the logo
     * member in front only after a successful upload. Example: no logo, name A, number 7, review
     * on, type 1 and region X-Y give
     * "name":"A","number":"7","needVerify":"true","type":"1","city":"X-Y".
     */
    private void loadData() {
        String logo = "";
        if (isFaceUpload) {
            // The trailing comma lets this member sit directly before "name".
            logo = "\"logo\":" + "\"" + uploadPath + "\",";
        }
        // 用户输入的文字需转义后再拼入JSON
        String body = logo + "\"name\":" + JSONObject.quote(teamName) + ",\"number\":" + JSONObject.quote(teamNumber) + ",\"needVerify\":" + "\"" + teamVerify + "\",\"type\":" + "\"" + teamType + "\",\"city\":" + JSONObject.quote(teamCity);
        getData(myHandler, "createTeam",
                DataParamsUtil.params(getActivity(), body));
    }

    private void processingData(String str) {
        // Every create reply re-enables the submit button, even a null one.
        team_accept.setEnabled(true);
        Logger.d("CREATE_TEAM", str);
        if (str != null) {
            Gson gson = new Gson();
            Type mType = new TypeToken<PostMessage>() {
            }.getType();
            postMessageCreate = (PostMessage) gson.fromJson(str, mType);
            // Code 0 means success and closes the host activity; any other code shows the server's
            // memo text.
            if (postMessageCreate.getCode() == 0) {
                ToastUtils.showToast("球队创建成功！");
                getActivity().finish();
            } else {
                ToastUtils.showToast(postMessageCreate.getMemo());
            }
        }
    }

    /**
     * Code 0 stores the token and starts the upload. Any other code skips the upload and sends the
     * create request right away.
     */
    private void processingDataToken(String str) {
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessage = (PostMessage) gson.fromJson(str, mType);
        // Gson returns null for a null or empty reply. The sequence then stops here with the
        // button re-enabled.
        if (postMessage == null) {
            team_accept.setEnabled(true);
            return;
        }
        if (postMessage.getCode() == 0) {
            qiniuToken = postMessage.getValue();
            uploadImage();
        } else {
            loadData();
        }
    }

    /**
     * Uploads imagePath to Qiniu under a key made from a date-based path plus the local file name.
     * When the upload completes, the create request is sent whatever the outcome.
     */
    private void uploadImage() {
        // uploadPath is both the upload key and the logo value that loadData sends, so the two
        // always match.
        uploadPath = StringUtils.getDatePath();
        uploadPath = uploadPath + StringUtils.getFileName(imagePath);
        Configuration config = new Configuration.Builder()
                .zone(Constants.getUploadZone()).build();
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(imagePath, uploadPath, qiniuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        Logger.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        // A failed upload still creates the team, just without the logo member.
                        isFaceUpload = info != null && info.isOK();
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
     * Preselects the current region by splitting its "first-second" text on "-"; empty text passes
     * null instead. The chosen pair is written back in the same form, e.g. ["A","B"] becomes
     * "A-B".
     */
    private void selectCity() {
        ChooseTwoCityUtil cityUtil = new ChooseTwoCityUtil();
        String[] oldCityArray = null;
        teamCity = team_city.getText().toString();
        if (!StringUtils.isEmpty(teamCity)) {
            oldCityArray = teamCity.split("-");
        }
        cityUtil.createDialog(getActivity(), oldCityArray, new ChooseCityInterface() {
            @Override
            public void sure(String[] newCityArray, Integer[] newCityIdArray) {
                team_city.setText(newCityArray[0] + "-" + newCityArray[1]);
            }
        });
    }

    /**
     * Preselects the current label. The id the dialog reports is stored in teamType, which is the
     * value the create request sends.
     */
    private void selectType() {
        ChooseOneUtil cityUtil = new ChooseOneUtil();
        String teamTypeStr = team_type.getText().toString();
        cityUtil.createDialog(getActivity(), teamTypeArray, teamTypeStr, new ChooseOneInterface() {
            @Override
            public void sure(String newSelected, int newSelectedId) {
                team_type.setText(newSelected);
                teamType = newSelectedId;
                Logger.d(TAG, "teamType : " + teamType);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped before any branch runs.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.team_accept:
                // Disabled before the checks so a second tap cannot send a duplicate request;
                // accept and the reply handlers re-enable it.
                team_accept.setEnabled(false);
                accept();
                break;
            case R.id.team_logo_btn:
            case R.id.team_logo:
                // 选择图片
                if (getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity()
                        .getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    selectPhoto();
                } else {
                    com.norbelia.android.utils.ToastUtils.showToast(R.string.permission_storage_write_never_askagain);
                }

                break;
            case R.id.team_city:
                selectCity();
                break;
            case R.id.team_type:
                selectType();
                break;
            case R.id.forget_tv:
                Intent forget = new Intent(getActivity(), ActivityLoginFroget.class);
                getActivity().startActivity(forget);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep a destroyed
     * fragment in memory. Once the fragment is gone, messages are dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<CreateTeamFragment> mFragment;

        public DataHandler(CreateTeamFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateTeamFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every message dismisses the loading dialog, whatever its what value.
                fragment.dismissLoadingDialog();
                switch (msg.what) {
                    case 1:
                        String dataType = fragment.getMethod();
                        // The name returned by getMethod decides which parser receives the result
                        // string.
                        if (dataType.equals("createTeam")) {
                            fragment.processingData(fragment.getResultStr());
                        } else if (dataType.equals("getQiniuUploadToken")) {
                            fragment.processingDataToken(fragment.getResultStr());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
