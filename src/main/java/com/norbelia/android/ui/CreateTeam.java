/*
 * Runs the create-team form: it collects the team fields and an optional logo, then sends them to
 * the server. A logo picked in MultiImageSelectorActivity is scaled and saved as a JPEG by
 * WriteFileEx, and then cropped in ImageCrop. Both request codes come back through
 * onActivityResult, which leaves the saved file path in imagePath. On accept the form is checked
 * first. With no image, loadData posts "createTeam" at once. With an image, an upload token is
 * requested first, and uploadImage sends the file to Qiniu before calling loadData. Replies reach
 * DataHandler, which routes them by the stored method name to processingDataToken or
 * processingData.
 */
package com.norbelia.android.ui;

import android.app.Activity;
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
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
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

public class CreateTeam extends BaseActivity implements View.OnClickListener{

	private static final String TAG = CreateTeam.class.getSimpleName();
	
	private CircularImageView team_logo;
	private ImageButton team_logo_btn;
	private EditText team_name;
	private EditText team_number;
	private EditText team_code;
	private TextView team_city;
	private TextView team_type;
	private ToggleButton team_verify;
	private TextView team_accept;
	
	private RelativeLayout tips_layout;
	private TextView team_code_tip;
	
	/**
	 * Request codes that onActivityResult uses to tell the picker's result from the cropper's.
	 */
	private static final int PHOTOGET = 11;
    private static final int PHOTO_CROP = 12;
	
	private PostMessage<String> postMessage;
	private PostMessage<Integer> postMessageCreate;

	private ArrayList<String> mSelectPath;
	private String qiniuToken;
	private String uploadPath;
	
	private String teamName;
	/**
	 * accept overwrites these from the views before loadData reads them; teamType and teamVerify
	 * change only through the chooser and the toggle.
	 */
	private String teamNumber = "0";
	private String teamCode;
	private String teamCity;
	private int teamType = 1;
	private boolean teamVerify = true;
	/**
	 * Labels for the type chooser; the first one is shown at start, and teamType keeps 1 until
	 * selectType stores the id the chooser reports.
	 */
	private String[] teamTypeArray = new String[] {"校园", "企业", "民间", "官方", "机构"};
	
	/**
	 * Path of the scaled local JPEG, or null when there is no usable logo; accept uploads only
	 * when it is non-empty.
	 */
	private String imagePath = null;
	/**
	 * Set only in the upload callback, and true only for a successful upload; loadData adds the
	 * logo key only when it is true.
	 */
	private boolean isFaceUpload = false;
	
    /**
     * The handler holds the activity through a WeakReference, so a reply that arrives after the
     * activity is collected is dropped instead of touching dead views.
     */
    private Handler myHandler = new DataHandler(this);
	private static class DataHandler extends Handler {
		private final WeakReference<CreateTeam> mActivity; 
		
		public DataHandler(CreateTeam activity) {
			mActivity = new WeakReference<CreateTeam>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CreateTeam activity = mActivity.get();
			if (activity != null) {
				// Every message closes the loading dialog, even one whose what is not 1, so a
				// dialog opened by accept is never left showing.
				activity.dismissLoadingDialog();
		        switch (msg.what) {
		            case 1:
		            	// One handler serves both requests, so the method name that the activity
		            	// last stored decides whether the reply is a token or a create result.
		            	String dataType = activity.getMethod();
		            	if (dataType.equals("createTeam")) {
		            		activity.processingData(activity.getResultStr());
		            	} else if (dataType.equals("getQiniuUploadToken")) {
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
		setContentView(R.layout.fragment_create_team);
		BaseService.addActivity(this, TAG);
		
		team_name = (EditText)findViewById(R.id.team_name);
		team_number = (EditText)findViewById(R.id.team_number);
		team_code = (EditText)findViewById(R.id.team_code);
		team_logo = (CircularImageView)findViewById(R.id.team_logo);
		team_logo_btn = (ImageButton)findViewById(R.id.team_logo_btn);
		team_city = (TextView)findViewById(R.id.team_city);
		team_type = (TextView)findViewById(R.id.team_type);
		team_code_tip = (TextView)findViewById(R.id.team_code_tip);
		team_verify = (ToggleButton)findViewById(R.id.team_verify);
		team_accept = (TextView)findViewById(R.id.team_accept);
		tips_layout = (RelativeLayout)findViewById(R.id.tips_layout);
		
		team_type.setText(teamTypeArray[0]);
		
		team_logo.setOnClickListener(this);
		team_logo_btn.setOnClickListener(this);
		team_type.setOnClickListener(this);
		team_city.setOnClickListener(this);
		team_accept.setOnClickListener(this);
		team_code_tip.setOnClickListener(this);
		tips_layout.setOnClickListener(this);
		// The toggle is the only writer of teamVerify, which loadData sends as the text "true" or
		// "false".
		team_verify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.d(TAG, "是否需要审核？" + isChecked);
				teamVerify = isChecked;
			}
		});
	}

    @Override
    protected void initActionBar() {
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setTitle("创建球队");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	super.onBackPressed();
	        	break;
	        default:
	        	retVal = super.onOptionsItemSelected(item);
	        	break;
        }
        return retVal;
    }
	
	/**
	 * Back finishes the activity directly; any upload callback that is still running can then call
	 * loadData on a finished activity.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e(TAG, "requestCode : " + requestCode + " , resultCode : " + resultCode);
		// A cancelled picker or cropper is ignored completely, including the super call below.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
				case PHOTOGET:
					mSelectPath = data.getStringArrayListExtra("select_result");
					StringBuilder sb = new StringBuilder();
					for(String p: mSelectPath) {
						sb.append(p).append("\n");
					}
					Logger.e(TAG, sb.toString());
					// The picker is limited to one image, so only the first path is used, and a
					// path whose file is gone is skipped without any message.
					File file = new File(mSelectPath.get(0));
					if (file.exists()) WriteFileEx(mSelectPath.get(0));
					break;
	                
				case PHOTO_CROP:
					// ImageCrop's back path returns RESULT_OK with cropped false, so that case
					// clears imagePath and accept then creates the team without a logo.
					boolean cropped = data.getBooleanExtra("cropped", false);
					Logger.d(TAG, "cropped : " + cropped);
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
		Intent intent = new Intent(CreateTeam.this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", 1);
		intent.putExtra("select_count_mode", 0);
		// Passes the previous selection back so the picker opens with it already marked.
		if(mSelectPath != null && mSelectPath.size()>0) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, PHOTOGET);
	}
    
	/**
	 * Reads only the image bounds first, then decodes at a reduced size. It writes a JPEG into the
	 * app's pictures directory and opens ImageCrop on that file. On any failure imagePath becomes
	 * null and the cropper is not started.
	 */
	private void WriteFileEx(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inJustDecodeBounds = true;  
        BitmapFactory.decodeFile(picturePath, options); // 此时返回bm为空  
        
        options.inJustDecodeBounds = false;  
        //计算缩放比  
        int sampleSize = (int) (options.outWidth / (float) 554);  
        if (sampleSize <= 0)  
            sampleSize = 1;  
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);  
        //存储到指定路径并压缩，等待上传  
        String title = StringUtils.createJpegName(System.currentTimeMillis()); 
		imagePath = StringUtils.getDirectory(this, "pictures/") + "/" + title + ".jpg";
		File file = new File(imagePath);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// If decoding returned null, compress throws here; the outer catch treats that
				// like a failed write.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
				} else {
					imagePath = null;
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			imagePath = null;
		}
		if (imagePath == null) {
			toast("图片处理失败");
			return;
		}
		
		Intent intent = new Intent(CreateTeam.this, ImageCrop.class);
		intent.putExtra("imgPath", imagePath);
		startActivityForResult(intent, PHOTO_CROP);
	}
	/**
	 * The submit button is disabled by onClick before this runs. Each failed check re-enables it,
	 * and a request that is started leaves it disabled until processingData answers.
	 */
	private void accept() {
		teamName = team_name.getText().toString();
		teamNumber = team_number.getText().toString();
		teamCode = team_code.getText().toString();
		teamCity = team_city.getText().toString();
		
		if (StringUtils.isEmpty(teamName)) {
			toast("请输入队名");
			team_accept.setEnabled(true);
			return;
		} else if (StringUtils.isEmpty(teamCity)) {
			toast("请选择所在地区");
			team_accept.setEnabled(true);
			return;
		} else if (StringUtils.isEmpty(teamNumber)) {
			toast("请输入球衣号码");
			team_accept.setEnabled(true);
			return;
		} else if (!StringUtils.isEmpty(teamCode) && teamCode.length() != 4) {
			toast("请输入四位球队口令");
			team_accept.setEnabled(true);
			return;
		}
		
		showLoadingDialog();
        // With an image, the create request is sent only after the token round trip and the upload
        // attempt, so the logo key can be included.
        if (StringUtils.isEmpty(imagePath)) {
        	loadData();
        } else {
            getData(myHandler, "getQiniuUploadToken", DataParamsUtil.params(CreateTeam.this, ""));
        }
	}
	
	/**
	 * Builds the body as a comma-joined list of quoted key/value pairs. With no logo and no code
	 * it looks like "name":"A","number":"7","needVerify":"true","type":"1","city":"X-Y". The logo
	 * and code entries each end with their own comma, so they can be put in front.
	 */
	private void loadData() {
		String logo = "";
		String code = "";
		// uploadPath is read here, so this must run after uploadImage has set it.
		if (isFaceUpload) {
			logo = "\"logo\":\"" + uploadPath + "\",";
		}
		if (!StringUtils.isEmpty(teamCode) && teamCode.length() == 4) {
			code = "\"code\":\"" + teamCode + "\",";
		}
		String fields = logo + code + 
				"\"name\":\"" + teamName + "\"," +
				"\"number\":\"" + teamNumber + "\"," +
				"\"needVerify\":\"" + teamVerify + "\"," + 
				"\"type\":\"" + teamType + "\"," +
				"\"city\":\"" + teamCity + "\"";
                
        getData(myHandler, "createTeam", DataParamsUtil.params(this, fields));
	}

    /**
     * Handles the create reply: the button is re-enabled first, even when str is null. Code 0
     * opens MyData with dataType 4 and editing allowed, then closes this screen. Any other code
     * shows the server memo.
     */
    private void processingData(String str) {
    	team_accept.setEnabled(true);
    	Logger.d("CREATE_TEAM", str);
        if (str != null) {
            Gson gson = new Gson();
            Type mType = new TypeToken<PostMessage>(){}.getType();
            postMessageCreate = gson.fromJson(str, mType);
            if (postMessageCreate.getCode() == 0) {
            	ToastUtils.showToast("球队创建成功！");
            	Intent intent = new Intent(this, MyData.class);
	            intent.putExtra("dataType", 4);
				intent.putExtra("userInfo", mApplication.getUserInfo());
				intent.putExtra("canEdited", true);
	            startActivity(intent);
	            finish();
            } else {
            	ToastUtils.showToast(postMessageCreate.getMemo());
            }
        }
    }
    
	/**
	 * A token failure does not stop the flow; the team is created without a logo.
	 */
	private void processingDataToken(String str) {
    	Logger.d("token", str);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>(){}.getType();
        postMessage = gson.fromJson(str, mType);
        if (postMessage.getCode() == 0) {
        	qiniuToken = postMessage.getValue();
        	uploadImage();
        } else {
        	loadData();
        }
    }
	
    /**
     * The upload key is a date-based path plus the local file name. Success or failure both end in
     * loadData, and only isFaceUpload records whether the logo is attached.
     */
    private void uploadImage() {
    	uploadPath = StringUtils.getDatePath();
    	uploadPath += StringUtils.getFileName(imagePath);
    	Configuration config = new Configuration.Builder().zone(Constants.getUploadZone()).build();
    	UploadManager uploadManager = new UploadManager(config);
    	uploadManager.put(imagePath, uploadPath, qiniuToken, new UpCompletionHandler(){
			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				Logger.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
				// A null info counts as a failure, so a missing response never attaches a logo
				// key.
				CreateTeam.this.isFaceUpload = info != null && info.isOK();

				loadData();
			}
		}, new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				Logger.i("qiniu", key + ": " + percent); 
			}
		}, null));
    }

	/**
	 * Pre-fills the chooser by splitting the current text on "-", which is the same separator that
	 * sure writes back, for example "A-B".
	 */
	private void selectCity() {
		ChooseTwoCityUtil cityUtil = new ChooseTwoCityUtil();
		String oldCityArray[] = null;
		teamCity = team_city.getText().toString();
		if (!StringUtils.isEmpty(teamCity)) {
			oldCityArray = teamCity.split("-");
		}
		cityUtil.createDialog(this, oldCityArray, new ChooseCityInterface() {
			@Override
			public void sure(String[] newCityArray, Integer[] newCityIdArray) {
				team_city.setText(newCityArray[0] + "-" + newCityArray[1]);
			}
		});
	}
	
	private void selectType() {
		ChooseOneUtil cityUtil = new ChooseOneUtil();
		String teamTypeStr = team_type.getText().toString();
		cityUtil.createDialog(this, teamTypeArray, teamTypeStr, new ChooseOneInterface() {
			@Override
			public void sure(String newSelected, int newSelectedId) {
				team_type.setText(newSelected);
				// Stores the id reported by the chooser, not the label's position in
				// teamTypeArray.
				teamType = newSelectedId;
				Logger.d(TAG, "teamType : " + teamType);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Ignores taps that come too soon after the last one, so the submit button cannot fire
		// accept twice.
		if (Util.isFastDoubleClick()) return;
		int id = v.getId();
		switch(id) {
			case R.id.tips_layout:
				tips_layout.setVisibility(View.GONE);
				team_accept.setEnabled(true);
				break;
			case R.id.team_code_tip:
				// Showing the tips overlay disables submit, and tapping the overlay hides it and
				// re-enables submit.
				tips_layout.setVisibility(View.VISIBLE);
				team_accept.setEnabled(false);
				break;
			case R.id.team_type:
				selectType();
				break;
			case R.id.team_city:
				selectCity();
				break;
			case R.id.team_logo_btn:
			case R.id.team_logo:
				// The picker is opened only when write-storage permission is already granted;
				// otherwise a toast is shown and no permission request is made.
				if(getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", 
						getPackageName()) ==  PackageManager.PERMISSION_GRANTED) {
					selectPhoto();
				} else {
					ToastUtils.showToast(R.string.permission_storage_write_never_askagain);
				}
				break;
			case R.id.team_accept:
				team_accept.setEnabled(false);
				accept();
				break;
		}
	}
}
