/*
 * AlertDialog whose content is an inflated BabyDialogView. The title, body and button setters
 * forward to that view rather than to AlertDialog's own layout. Each button setter shows one of
 * the view's two buttons, labels it, and makes a click run the listener and then dismiss the
 * dialog. The view is built in the constructor, so setters can be called before onCreate installs
 * it as the content view.
 */
package com.norbelia.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.norbelia.android.R;

public class BabyDialog extends AlertDialog {
    private LayoutInflater mInflater;
    private BabyDialogView view;
    private Context context;

    protected BabyDialog(Context context) {
        super(context);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        // Inflated with no parent; the view is attached only when onCreate sets it as content.
        this.view = (BabyDialogView) this.mInflater.inflate(R.layout.ui_baby_dialog, null);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling setContentView after super.onCreate puts the custom view in place of the layout
        // AlertDialog set up.
        setContentView(this.view);
    }

    public void setTitle(CharSequence title) {
        this.view.setTitle(title);
    }

    public void setView(View viewLayout) {
        this.view.setViewLayout(viewLayout);
    }

    public void setViewText(CharSequence title) {
        this.view.setViewText(title);
    }

    public void setNoTitle(){
        this.view.setNoTitle();
    }

    public void setNoView() {
        this.view.setNoView();
    }

    public void setButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        Button button = (Button) this.view.findViewById(R.id.dialog_no);
        button.setText(text);
        // 0 is View.VISIBLE.
        button.setVisibility(0);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives which = BUTTON_NEGATIVE. The dialog closes
                    // after it even when the listener is null.
                    listener.onClick(BabyDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                BabyDialog.this.dismiss();
            }
        });
        // -2 is BUTTON_NEGATIVE, so AlertDialog also records the same text and listener for its
        // own negative button.
        super.setButton(-2, text, listener);
    }

    /**
     * Works like setButton, but for the dialog_yes button, and reports BUTTON_POSITIVE.
     */
    public void setButton3(CharSequence text, final DialogInterface.OnClickListener listener) {
        Button button = (Button) this.view.findViewById(R.id.dialog_yes);
        button.setText(text);
        button.setVisibility(0);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(BabyDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                BabyDialog.this.dismiss();
            }
        });
        // -1 is BUTTON_POSITIVE.
        super.setButton(-1, text, listener);
    }

    public Window getWindow() {
        return super.getWindow();
    }
    
    public void setCanceledOnTouchOutside(boolean cancel){
        super.setCanceledOnTouchOutside(cancel);
    }
}
