/*
 * Shows the image at a given file path in a crop view and reports the user's choice to the host
 * activity. newInstance sets the path, a Handler and a scale on fields, and onCreateView decodes
 * the file and passes all three to a CropImage. Accept saves the crop over the same path and
 * returns cropped=true, while cancel returns cropped=false. Both use RESULT_OK, so callers must
 * read the extra.
 */
package com.norbelia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.norbelia.android.R;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.cropimage.CropImage;
import com.norbelia.android.widget.cropimage.CropImageView;

public class CropFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private Button publisher_cancel;
    private Button publisher_accept;
    String imgPath = null;

    private CropImage mCrop;
    private Handler mHandler;
    private CropImageView mImageView;
    private Bitmap mBitmap;
    private float scale = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.TAG = CropFragment.class.getSimpleName();
    }

    /**
     * Values are set directly on the fields and read later by init and resetImageView.
     */
    public static CropFragment newInstance(String imgPath, Handler mHandler,float scale) {
        CropFragment fragment = new CropFragment();
        fragment.imgPath = imgPath;
        fragment.mHandler = mHandler;
        fragment.scale = scale;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ui_crop_view, container, false);

        publisher_cancel = (Button) rootView.findViewById(R.id.publisher_cancel);
        publisher_accept = (Button) rootView.findViewById(R.id.publisher_accept);
        mImageView = (CropImageView) rootView.findViewById(R.id.image_pre);

        publisher_cancel.setOnClickListener(this);
        publisher_accept.setOnClickListener(this);
        init();
        return rootView;
    }

    /**
     * A null decode or any exception shows a "picture not found" toast and finishes the host
     * activity, so the crop view is never set up.
     */
    private void init() {

        mBitmap = BitmapFactory.decodeFile(imgPath);
        try {

            mBitmap = BitmapFactory.decodeFile(imgPath);
            if (mBitmap == null) {
                Toast.makeText(getActivity(), "没有找到图片", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                resetImageView(mBitmap);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "没有找到图片", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Clears any previous image before showing this one, then builds a new CropImage whose scale
     * is set before crop starts.
     */
    private void resetImageView(Bitmap b) {
        mImageView.clear();
        mImageView.setImageBitmap(b);
        mImageView.setImageBitmapResetBase(b, true);
        mCrop = new CropImage(getActivity(), mImageView, mHandler);
        mCrop.setScale(scale);
        mCrop.crop(b);
    }

    @Override
    public void onClick(View v) {
        // 快速点击无效
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.publisher_cancel:
                // The crop is cancelled before the result is set and the activity closes.
                mCrop.cropCancel();
                Intent data = new Intent();
                data.putExtra("cropped", false);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
            case R.id.publisher_accept:
                // The cropped image overwrites the file at imgPath, which is the path the caller
                // reloads.
                mCrop.saveToLocal(mCrop.cropAndSave(), imgPath);
                Intent data2 = new Intent();
                data2.putExtra("cropped", true);
                getActivity().setResult(Activity.RESULT_OK, data2);
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
