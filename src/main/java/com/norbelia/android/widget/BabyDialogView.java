/*
 * Layout root for BabyDialog. After inflation it looks up the title panel, title text, body text,
 * body container and two buttons by id, and its setters switch which of them are visible. Body
 * text and a custom body view exclude each other: setting text hides the container, and setting a
 * view hides the text.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.android.R;

public class BabyDialogView extends RelativeLayout {
    private LinearLayout dialog_title_panel;
    private LinearLayout dialog_view_panel;
    private LinearLayout viewLayout;
    private TextView itemTitle;
    private TextView viewText;
    private Button bt_yes;
    private Button bt_no;

    public BabyDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabyDialogView(Context context) {
        super(context);
    }

    /**
     * Runs once the XML children exist, so these lookups happen before any setter can use the
     * fields; a layout missing one of these ids leaves that field null.
     */
    protected void onFinishInflate() {
        this.dialog_title_panel = ((LinearLayout) findViewById(R.id.dialog_title_panel));
        this.itemTitle = ((TextView) findViewById(R.id.dialog_title));
        this.viewText = ((TextView) findViewById(R.id.dialog_view_text));
        this.viewLayout = ((LinearLayout) findViewById(R.id.dialog_view_layout));
        this.dialog_view_panel = ((LinearLayout) findViewById(R.id.dialog_view_panel));
        this.bt_yes = ((Button) findViewById(R.id.dialog_yes));
        this.bt_no = ((Button) findViewById(R.id.dialog_no));
        super.onFinishInflate();
    }

    public void setTitle(int TitleId) {
        this.itemTitle.setText(TitleId);
    }

    public void setTitle(CharSequence title) {
        this.itemTitle.setText(title);
    }
    
    public void setNoTitle() {
        // 8 is View.GONE, so the hidden panel takes no space.
        this.dialog_title_panel.setVisibility(8);
    }

    public void setNoView() {
        this.dialog_view_panel.setVisibility(8);
    }

    public void setViewText(int textId) {
        this.viewText.setText(textId);
        this.viewLayout.setVisibility(8);
    }

    public void setViewText(CharSequence title) {
        this.viewText.setText(title);
        this.viewLayout.setVisibility(8);
    }

    public void setViewLayout(View view) {
        // Each call adds to the container without removing earlier views, so calling it twice
        // shows both views.
        this.viewText.setVisibility(8);
        this.viewLayout.setVisibility(0);
        this.viewLayout.addView(view);
    }

    /**
     * Hides dialog_yes or dialog_no by id; any other id changes nothing.
     */
    public void HiddenButton(int ButtonId) {
        if (ButtonId == R.id.dialog_yes) {
            this.bt_yes.setVisibility(8);
        } else if (ButtonId == R.id.dialog_no) {
            this.bt_no.setVisibility(8);
        }
    }
}
