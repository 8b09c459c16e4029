/*
 * TextView that shortens text longer than its estimated capacity into a head, "...", and a tail,
 * once setRightTextLength has set a nonzero tail length. Capacity is the content width divided by
 * the text size, which counts every character as one text-size wide.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class AutoLengthTextView extends TextView {

    /**
     * Number of trailing characters kept when shortening; 0 turns shortening off.
     */
    private int rightTextLength = 0;

    public AutoLengthTextView(Context context) {
        this(context, null);
    }

    public AutoLengthTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLengthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置右边文字展示的长度
     *
     * @param length
     */
    public void setRightTextLength(int length) {
        this.rightTextLength = length;
        // invalidate only redraws. Text already set is not shortened again until setText is next
        // called.
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        int showMaxNum = getWidth() - getPaddingLeft() - getPaddingRight();
        // With 300 px of content and 30 px text, 10 characters fit. Before the first layout the
        // width is 0, so maxLength is 0 or less and the text is left whole.
        int maxLength = (int) Math.floor(showMaxNum / getTextSize());
        if (rightTextLength != 0 && text != null && maxLength < text.length()) {
            // With room for 10 and a tail of 4, the first 6 and last 4 characters are kept, making
            // 13 with "...". If the tail alone would fill the room, the text is left whole.
            if (rightTextLength < maxLength) {
                int leftTextLength = maxLength - rightTextLength;
                String leftMsg = text.toString().substring(0, leftTextLength);
                String rightMsg = text.toString().substring(text.length() - rightTextLength, text.length());
                text = leftMsg + "..." + rightMsg;
            }
        }
        super.setText(text, type);
    }

    private void init() {

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                float textLength = getPaint().measureText(String.valueOf(getText()));
                int showMaxNum = getWidth() - getPaddingLeft() - getPaddingRight();
                float textSize = getTextSize();
                if (showMaxNum < textLength) {
                    textSize = textSize * (showMaxNum / textLength);
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

}
