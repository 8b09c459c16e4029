/*
 * Collects a new user's profile (nickname, sex, playing position, court location and an optional
 * avatar) and registers the account with the phone, password and verification code given to
 * newInstance. An avatar is picked in an image selector, written as a downsampled local JPEG and
 * cropped. On submit it is uploaded to Qiniu storage with a token fetched from the server, and
 * registration follows with or without the avatar key depending on the upload result. Server
 * replies come back through DataHandler, which picks a parser by the name of the last request. A
 * successful registration saves the session, starts push, sets the current user and closes the
 * login and register screens.
 */
package com.norbelia.android.fragments;

import android.Manifest;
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
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LoginInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityLogin;
import com.norbelia.android.ui.ActivityRegister;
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
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterProfileFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult whether a result came from the image selector or
	 * from the crop screen.
	 */
	private static final int PHOTOGET = 11;
	private static final int PHOTO_CROP = 12;
	private View rootView;
    private CircularImageView user_logo;
    private SegmentControlView user_sex_seg;
    private EditText user_name;
    private TextView user_position,user_city;
    private ImageButton user_logo_btn;
    private Button user_accept;

	/**
	 * Set only by newInstance and read when loadData builds the registration body.
	 */
	private String phone, pwd, verify;
	/**
	 * Starts at 1, the value the segment listener gives for index 0.
	 */
	private int userSex = 1;

	private String[] userPositionArray = new String[]{"得分后卫", "组织后卫", "小前锋","大前锋","中锋"};
	
	private String nickName;//昵称
	private String userPosition;//位置
	private String userCity;//球场所在地
	private String userCityTemp;//球场所在地
	private PostMessage<String> postMessage;
	private String qiniuToken;
	private ArrayList<String> mSelectPath;
    /**
     * Path of the local JPEG copy of the chosen avatar; null means no avatar, so login skips the
     * token request and the upload.
     */
    private String imagePath = null;
    /**
     * Storage key the avatar is uploaded under, reused as the avatar value sent at registration.
     */
    private String uploadPath;
    /**
     * Set by the upload callback; loadData adds the avatar field only when it is true.
     */
    private boolean isFaceUpload = false;
    private LoginInfo mLoginInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on, log lines written with TAG carry this class name.
        TAG = RegisterProfileFragment.class.getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

	/**
	 * Stores the credentials gathered earlier in registration as fields of a new fragment.
	 */
	public static RegisterProfileFragment newInstance(String phone, String pwd, String verify){
        RegisterProfileFragment fragment = new RegisterProfileFragment();
        fragment.phone = phone;
        fragment.pwd = pwd;
        fragment.verify = verify;
        return fragment;
    }
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_register_profile, container, false);
        this.user_logo = (CircularImageView) rootView.findViewById(R.id.user_logo);
        this.user_sex_seg = (SegmentControlView) rootView.findViewById(R.id.user_sex_seg);
        this.user_name = (EditText) rootView.findViewById(R.id.user_name);
        this.user_position = (TextView) rootView.findViewById(R.id.user_position);
        this.user_city = (TextView) rootView.findViewById(R.id.user_city);
        this.user_logo_btn = (ImageButton) rootView.findViewById(R.id.user_logo_btn);
        this.user_accept = (Button) rootView.findViewById(R.id.user_accept);

        user_logo_btn.setOnClickListener(this);
        user_logo.setOnClickListener(this);
        user_city.setOnClickListener(this);
        user_position.setOnClickListener(this);
        user_accept.setOnClickListener(this);
        user_sex_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
			@Override
			public void onSegmentChanged(int newSelectedIndex) {
				// userSex always follows the segment that is shown.
				userSex = newSelectedIndex + 1;
			}
		});
		return rootView;
	}

	/**
	 * This submits registration. An empty nickname only shows a toast. Otherwise a loading dialog
	 * is shown; with no avatar registration is sent at once, and with an avatar an upload token is
	 * requested first and registration follows from processingDataToken.
	 */
	private void login(){
		nickName = user_name.getText().toString();
		if (StringUtils.isEmpty(nickName)) {
			toast("请输入用户名");
		}else{
            showLoadingDialog();
            if (StringUtils.isEmpty(imagePath)) {
                loadData();
            }else{
                getData(myHandler, "getQiniuUploadToken",DataParamsUtil.params(getActivity(),""));
            }
		}
	}

	/**
	 * Builds the body as a run of JSON fields handed to DataParamsUtil.params. Nickname and
	 * password go through JSONObject.quote, so quotes and backslashes are escaped; the other
	 * values are placed between literal quotes as they are, and an unset position or location
	 * becomes the text null through string concatenation.
	 */
	private void loadData(){
        String logo = "";
        if (isFaceUpload) {
            // The trailing comma lets the avatar field sit in front of mobile; without an upload
            // the body starts at mobile.
            logo  = "\"avatar\":\""+ uploadPath + "\","; 
        }
        // Gender is written as a bare number, for example "gender":2 after the female segment is
        // chosen.
        String SD = logo + "\"mobile\":\"" + phone.trim() +  "\",\"nickName\":"+ JSONObject.quote(nickName) +  ",\"password\":"+ JSONObject.quote(pwd) +  ",\"validateCode\":\""+ verify.trim() +  "\",\"position\":\""+ userPosition +  "\",\"location\":\"" + userCityTemp +  "\",\"gender\":" + userSex;
		getData(myHandler, "registerUser",DataParamsUtil.params(getActivity(),SD));
	}
	
    /**
     * Holds the fragment through a WeakReference, so a reply that arrives after the fragment is
     * collected is dropped instead of keeping it in memory.
     */
    private final DataHandler myHandler = new DataHandler(this);
    private static class DataHandler extends Handler {
        private final WeakReference<RegisterProfileFragment> mFragment;
        public DataHandler(RegisterProfileFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterProfileFragment fragment = mFragment.get();
            if (fragment != null) {
            	// The loading dialog is dismissed for every message, whatever its what value.
            	fragment.dismissLoadingDialog();
                switch (msg.what) {
                // Only what == 1 is handled; getMethod() names the request last made through the
                // base class, and that name selects the parser.
                case 1:
                    String dataType = fragment.getMethod();
                    if (dataType.equals("registerUser")) {
                        fragment.processingData(fragment.getResultStr());
                    }else if (dataType.equals("getQiniuUploadToken")) {
                    	fragment.processingDataToken(fragment.getResultStr());
					}
                    break;
                }
            }
        }
    }
    
    /**
     * Parses the registration reply into LoginInfo and lets initUser choose between the error and
     * success paths.
     */
    private void processingData(String str){
    	Logger.d("Register", str);
    	Gson gson = new Gson();
    	Type mType = new TypeToken<LoginInfo>(){}.getType();
    	mLoginInfo = gson.fromJson(str, mType);
        initUser();
    }
    
    private void processingDataToken(String str){
    	Logger.d("token", str);
    	Gson gson = new Gson();
    	Type mType = new TypeToken<PostMessage>(){}.getType();
    	postMessage = gson.fromJson(str, mType);
    	// A reply code of 0 means a token was issued, so the avatar is uploaded; any other code
    	// registers without an avatar.
    	if (postMessage.getCode() == 0) {
    		qiniuToken = postMessage.getValue();
    		uploadImage();
		}else{
            loadData();

		}
    }
    
    private void uploadImage(){
        // The upload key is the date-based folder from StringUtils.getDatePath followed by the
        // local file name.
        uploadPath = StringUtils.getDatePath();
		uploadPath = uploadPath + StringUtils.getFileName(imagePath);
		// The zone comes from Constants and has to be the region of the bucket the token was issued for.
		Configuration config = new Configuration.Builder()
	                   .zone(Constants.getUploadZone())
	                   .build();
		UploadManager uploadManager = new UploadManager(config);
		uploadManager.put(imagePath, uploadPath, qiniuToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						// The avatar field is added only when the upload succeeded.
						Logger.i("qiniu", key + ",\r\n " + info + ",\r\n "
								+ res);
                        // Registration runs whether or not the upload worked; a null or failed
                        // ResponseInfo just leaves the avatar out.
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
	 * Opens the city dialog, pre-selected from the last full choice when there is one.
	 */
	private void selectCity(){
		ChooseCityUtil cityUtil = new ChooseCityUtil();
		String []oldCityArray = null;
		if (!StringUtils.isEmpty(userCity)) {
			// userCity is stored as its parts joined by "-", so splitting on "-" rebuilds the
			// dialog's previous selection.
			oldCityArray = userCity.split("-");
		}
		cityUtil.createDialog(getActivity(), oldCityArray, new ChooseCityInterface() {
			
			@Override
			public void sure(String[] newCityArray, Integer[] newCityIdArray) {
            // userCityTemp, the shown and submitted location, drops the first level of the choice.
            // userCity keeps all levels so the dialog can be pre-selected next time.
            if (newCityArray.length != 2 && newCityArray[2] != null) {
				// Example: a choice of A, B, C gives B-C here and A-B-C in userCity; a two-level
				// choice A, B gives B here and A-B in userCity.
				userCityTemp = newCityArray[1] + "-" +  newCityArray[2];
			}else{
				userCityTemp = newCityArray[1];
			}
			userCity = newCityArray[0] + "-" + newCityArray[1] + (newCityArray.length > 2 && newCityArray[2] != null ? "-" +  newCityArray[2] : "");
	        user_city.setText(userCityTemp);
			}
		});
	}
	
	/**
	 * The current label is passed so the dialog opens on the position already chosen; both the
	 * label and userPosition take the new choice.
	 */
	private void selectPosition(){
		ChooseOneUtil cityUtil = new ChooseOneUtil();
		String teamTypeStr = user_position.getText().toString();
		cityUtil.createDialog(getActivity(), userPositionArray, teamTypeStr, new ChooseOneInterface() {
			@Override
			public void sure(String newSelected, int newSelectedId) {
                user_position.setText(newSelected);
				userPosition = newSelected;
			}
		});
	}

    private void initUser(){
        // A positive code is an error whose memo is shown and the user stays on the form; zero or
        // below is treated as success.
        if (mLoginInfo.getCode() > 0) {
        	toast(mLoginInfo.getMemo());
		}else{
            // The session token is saved under data_token before push starts and the user info is
            // stored in the application object.
            Util.setBallData(getActivity(), "data_token", mLoginInfo.getValue().getToken());
            String pushAK = "YOUR_BAIDU_PUSH_API_KEY";
            PushManager.startWork(getActivity().getApplicationContext(), 0, pushAK);
            mApplication.setUserInfo(mLoginInfo.getValue().getUserInfo());
            toast("欢迎回来：" + mLoginInfo.getValue().getUserInfo().getNickName());
            // BaseService finds open activities by simple class name; the login and register
            // screens are finished, then the host, so the whole sign-in flow closes behind the new
            // user.
            if (BaseService.getActivityByName(ActivityLogin.class.getSimpleName()) !=  null) {
                BaseService.getActivityByName(ActivityLogin.class.getSimpleName()).finish();
            }
            if (BaseService.getActivityByName(ActivityRegister.class.getSimpleName()) !=  null) {
                BaseService.getActivityByName(ActivityRegister.class.getSimpleName()).finish();
            }
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; cancelled results are ignored and also skip the super call.
        if (resultCode ==-1) {

            switch (requestCode)
            {
                case PHOTOGET:{
                        mSelectPath = intent.getStringArrayListExtra("select_result");
                        StringBuilder sb = new StringBuilder();
                        for(String p: mSelectPath){
                            sb.append(p);
                            sb.append("\n");
                        }
                        Logger.e(TAG, sb.toString());
                        // Only the first selected path is used, matching the limit of one set in
                        // selectPhoto; a file that does not exist is ignored.
                        File file = new File(mSelectPath.get(0));
                        if(file.exists()){
                        	WriteFileEx(mSelectPath.get(0));
                        }
                   break; }
                   case PHOTO_CROP:{
                	   boolean cropped = intent.getBooleanExtra("cropped", false);
                	   Logger.d(TAG, "cropped : " + cropped );
                	   // A cancelled crop clears imagePath, so a later submit registers without an
                	   // avatar.
                	   if(!cropped){
                		   imagePath = null;
                		   break;
                	   }
                	   if (imagePath != null) {
                    	   // Shows the file that was handed to the crop screen, still at
                    	   // imagePath.
                    	   mApplication.loadImage(user_logo, imagePath);
                       }
                   break; }
                      
              }
           super.onActivityResult(requestCode, resultCode, intent);
          }
    }

    private void selectPhoto() {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置选择模式
        intent.putExtra("select_count_mode", 0);
        // 默认选择
        if(mSelectPath != null && mSelectPath.size()>0){
            intent.putExtra("default_list", mSelectPath);
        }
        // The picked paths come back to onActivityResult under PHOTOGET.
        startActivityForResult(intent, PHOTOGET);
    }

    /**
     * Decodes the picture downsampled, writes it as a JPEG copy in the app's pictures directory,
     * then opens the crop screen on that copy.
     */
    private void WriteFileEx(String picturePath){  
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills in the size in opts and
        // allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, opts); 
        opts.inJustDecodeBounds = false;
        
        // The sample size is the width divided by 554, truncated: a 2000-pixel-wide image gives
        // 3.61, so 3; anything narrower than 554 gives 0, which is raised to 1 for full size.
        float wr = opts.outWidth / 554.0f;
        int sampleSize = (int) wr;
        if (sampleSize <= 0) sampleSize = 1;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap1= BitmapFactory.decodeFile(picturePath,opts);
        
        // The name is built from the current time, so each pick gets a new file.
        String title = StringUtils.createJpegName(System.currentTimeMillis()); 
        imagePath = StringUtils.getDirectory(getActivity(), "pictures/") + "/" + title +".jpg";

        File file=new File(imagePath);  
        FileOutputStream out = null;
        // Stays false if the decode returned null, compression failed, an exception was thrown or
        // closing the stream failed.
        boolean written = false;
        try {  
           out=new FileOutputStream(file);  
           if(bitmap1 != null && bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, out)) {  
               out.flush();  
               written = true;
           }   
        }catch(Exception e){
           Logger.e(TAG, "write image failed: " + e);
        }finally{
           if (out != null) {
               try {
                   out.close();
               } catch (Exception e) {
                   written = false;
               }
           }
        }
        // On any failure imagePath is cleared and no crop is started, so the profile falls back to
        // no avatar.
        if (!written) {
            Logger.e(TAG, "image copy not written: " + picturePath);
            imagePath = null;
            return;
        }
        
        Intent intent = new Intent(getActivity(), ImageCrop.class);
        intent.putExtra("imgPath", imagePath);
        startActivityForResult(intent, PHOTO_CROP);
   } 

	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as repeats are ignored.
		if (!Util.isFastDoubleClick()) {
			int i = v.getId();
			switch (i) {
			case R.id.user_logo_btn:
			case R.id.user_logo:
				// Picking an avatar needs WRITE_EXTERNAL_STORAGE already granted; otherwise only a
				// toast is shown and no picker opens.
				int permissionWriteStorage = getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName());
				if(permissionWriteStorage == PackageManager.PERMISSION_GRANTED){
					selectPhoto();
				}else{
					ToastUtils.showToast(R.string.permission_storage_write_never_askagain);
				}
				break;
			case R.id.user_city:
				this.selectCity();
				break;
			case R.id.user_position:
				this.selectPosition();
				break;
			// Submit goes through login, which performs the registration.
			case R.id.user_accept:
				this.login();
				break;
			}
		}
		
	}
}
