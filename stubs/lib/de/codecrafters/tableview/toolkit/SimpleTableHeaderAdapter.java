// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// one centred text cell per header string.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Unlike the library's class, which extends TableHeaderAdapter, this stub extends nothing, so it
 * cannot be passed where a TableHeaderAdapter is expected.
 */
public class SimpleTableHeaderAdapter {
    private final Context context;
    private final String[] headers;
    private int textColor = 0x99000000;
    private int textSize = 18;
    private int minHeight;
    private int backgroundRes;

    public SimpleTableHeaderAdapter(Context context, String... headers) {
        this.context = context;
        this.headers = headers;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextViewMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setTextViewBackground(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        if (columnIndex >= headers.length) {
            return null;
        }
        TextView textView = new TextView(context);
        textView.setText(headers[columnIndex]);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setMinHeight(minHeight);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (backgroundRes != 0) {
            textView.setBackgroundResource(backgroundRes);
        }
        return textView;
    }
}
