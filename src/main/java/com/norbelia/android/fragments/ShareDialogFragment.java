/*
 * Builds a full-width dialog pinned to the bottom of the screen with two WeChat targets. A tap
 * passes the double-click guard and then a check that a web URL was supplied. It then packs the
 * title, description, web URL and image URL into a broadcast, sends it through the context given
 * at construction, and closes the dialog. The receiver tells the two targets apart only by the
 * integer shareType extra, 0 or 1.
 */
package com.norbelia.android.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;

/**
 * Bottom dialog for sharing to WeChat Moments or to a WeChat friend. The choice is passed on as a
 * com.norbelia.android.share.information broadcast that carries the share fields.
 */
public class ShareDialogFragment extends Dialog implements View.OnClickListener {
    private static final String TAG = ShareDialogFragment.class.getSimpleName();

    // 私有属性定义变量
    private Context context;
    /**
     * Only the five-argument constructor sets these fields and context. The other constructors
     * leave webUrl null, so onClick returns early and nothing is sent through the unset context.
     */
    private String shareTitle;
    private String shareDes;
    private String webUrl;
    private String imageUrl;

    /**
     * 实例化一个自定义对话框
     *
     * @param context     上下文
     * @param shareTitle
     * @param shareDes
     * @param webUrl
     * @param imageUrl
     */
    public ShareDialogFragment(Context context, String shareTitle, String shareDes, String webUrl, String imageUrl) {
        super(context, R.style.cancel_dialog_bottom);

        this.context = context;
        this.shareTitle = shareTitle;
        this.shareDes = shareDes;
        this.webUrl = webUrl;
        this.imageUrl = imageUrl;
    }

    /**
     * 实例化一个自定义对话框
     *
     * @param context 上下文
     */
    public ShareDialogFragment(Context context) {
        super(context, R.style.cancel_dialog_bottom);
    }

    /**
     * 实例化一个自定义对话框
     *
     * @param context         上下文
     * @param cancelable      是否可取消
     * @param cancelListener  取消监听
     */
    public ShareDialogFragment(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        // Neither this constructor nor the theme constructor applies the bottom-sheet style, and
        // neither sets the share fields.
        super(context, cancelable, cancelListener);
    }

    /**
     * 实例化一个自定义对话框
     *
     * @param context  上下文
     * @param theme    主题样式
     */
    public ShareDialogFragment(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_dialog_share);

        // Window attributes are changed after setContentView, so the sheet spans the full width,
        // is as tall as its content and is anchored to the bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        // A tap outside the sheet cancels it without sending anything.
        setCanceledOnTouchOutside(true);
        TextView pin_share_weixin_friend_relations = (TextView) findViewById(R.id.pin_share_weixin_friend_relations);//朋友圈
        TextView pin_share_weixin_friend = (TextView) findViewById(R.id.pin_share_weixin_friend);//微信好友

        pin_share_weixin_friend_relations.setOnClickListener(this);
        pin_share_weixin_friend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 按钮防止重复点击
        if (Util.isFastDoubleClick()) {
            return;
        }

        // Without a web URL there is nothing to share, so both targets do nothing.
        if (webUrl == null) {
            return;
        }
        // The two cases differ only in shareType: 0 for the Moments item and 1 for the friend
        // item. Each closes the dialog after sending.
        switch (v.getId()) {
            case R.id.pin_share_weixin_friend_relations:
                Logger.d(TAG, "SHARE_WX");
                Intent intent = new Intent();
                intent.setAction("com.norbelia.android.share.information");
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("shareTitle", shareTitle);
                intent.putExtra("shareDes", shareDes);
                intent.putExtra("shareType", 0);
                context.sendBroadcast(intent);
                dismiss();
                break;
            case R.id.pin_share_weixin_friend:
                Logger.d(TAG, "SHARE_WX_F");
                Intent intent1 = new Intent();
                intent1.setAction("com.norbelia.android.share.information");
                intent1.putExtra("webUrl", webUrl);
                intent1.putExtra("imageUrl", imageUrl);
                intent1.putExtra("shareTitle", shareTitle);
                intent1.putExtra("shareDes", shareDes);
                intent1.putExtra("shareType", 1);
                context.sendBroadcast(intent1);
                dismiss();
                break;
        }
    }

    // 复制到剪切板
    private void copyUrl() {
        String str = webUrl;
        ClipboardManager mClipboard;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", str);
        mClipboard.setPrimaryClip(clip);
        // 显示toast
        ToastUtils.showToast("成功复制到剪切板");
    }

}
