/*
 * Builder that wraps one BabyDialog created in its constructor, instead of the dialog
 * AlertDialog.Builder would build. Its setters write straight to that dialog, and most return the
 * builder for chaining. create returns that same instance every time, so calls made after create
 * still change the dialog already handed out.
 */
package com.norbelia.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * 描述:宝贝时间自定义的dialog
 * 名称:BabyDialogBuilder
 */
public class BabyDialogBuilder extends AlertDialog.Builder {
    private BabyDialog dialog;
    private Context context;

    public BabyDialogBuilder(Context context) {
        super(context);
        this.dialog = new BabyDialog(context);
        this.context = context;
        // Dialogs start out not closing on an outside touch; setCanceledOnTouchOutside(true) turns
        // that back on.
        this.dialog.setCanceledOnTouchOutside(false);
    }

    public BabyDialogBuilder setTitle(int titleId) {
        // Resource ids are resolved to strings here with the builder's context.
        this.dialog.setTitle(this.context.getResources().getString(titleId));
        return this;
    }

    public BabyDialogBuilder setTitle(CharSequence title) {
        this.dialog.setTitle(title);
        return this;
    }

    public BabyDialogBuilder setNoTitle() {
        this.dialog.setNoTitle();
        return this;
    }
    public BabyDialogBuilder setNoView(){
        this.dialog.setNoView();
        return this;
    }

    public BabyDialogBuilder setViewText(int titleId) {
        this.dialog.setViewText(this.context.getResources().getString(titleId));
        return this;
    }

    public BabyDialogBuilder setViewText(CharSequence title) {
        this.dialog.setViewText(title);
        return this;
    }

    public BabyDialogBuilder setView(View view) {
        this.dialog.setView(view);
        return this;
    }

    /**
     * Positive maps to setButton3, the dialog_yes button; negative maps to setButton, the
     * dialog_no button.
     */
    public BabyDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        this.dialog.setButton3(this.context.getResources().getString(textId), listener);
        return this;
    }

    public BabyDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.dialog.setButton3(text, listener);
        return this;
    }

    public BabyDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        this.dialog.setButton(this.context.getResources().getString(textId), listener);
        return this;
    }

    public BabyDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.dialog.setButton(text, listener);
        return this;
    }
    /**获取window*/
    public Window getWindow(){
        return this.dialog.getWindow();
    }
    /**设置点击外部区域 消失对话框*/
    public void setCanceledOnTouchOutside(boolean cancel){
        this.dialog.setCanceledOnTouchOutside(cancel);
    }
    
    public boolean isShowing(){
        // Reports whether the wrapped dialog is on screen.
        return this.dialog != null ? this.dialog.isShowing() : false;
    }
    
    /**
     * No new dialog is built here; the caller still has to show the one returned.
     */
    public BabyDialog create() {
        return this.dialog;
    }
}
