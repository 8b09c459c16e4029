/*
 * Builds one TextView per GameInfoScores cell. For every cell it rebuilds a list from the row's
 * quarters. It pads that list to four entries with Quarter objects whose score is null, indexed by
 * their position. Then it appends a Quarter at index 4 that carries the total score as a string,
 * and returns the entry at the requested column. A long press shows the same view as a normal
 * cell.
 */
package com.norbelia.android.widget.competition;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.domain.GameInfoScores;
import com.norbelia.android.utils.StringUtils;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScoreQuartersAdapter extends LongPressAwareTableDataAdapter<GameInfoScores> {

    /**
     * A single-argument setTextSize reads this as scaled pixels (sp).
     */
    private static final int TEXT_SIZE = 14;

    public ScoreQuartersAdapter(final Context context, final List<GameInfoScores> data,
                                final TableView<GameInfoScores> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final GameInfoScores credit = getRowData(rowIndex);
        // new ArrayList copies the quarters, so the padding below never changes the row's own
        // list; a null list starts as an empty copy.
        ArrayList<GameInfoScores.Quarter> mList = credit.getQuarters() == null ? null : new ArrayList<>(credit.getQuarters());
        if (mList == null) {
            mList = new ArrayList<>();
        }
        int mListCount = mList.size();
        // Example: with two quarters, entries 2 and 3 are added with null scores and the total
        // goes at index 4, giving five entries for five columns.
        if (mListCount < 4) {
            for (int i = mListCount; i < 4; i++) {
                // A copy of the list returned by getQuarters is extended.
                GameInfoScores.Quarter q = credit.new Quarter(i, null);
                mList.add(q);
            }
            // credit was already dereferenced by getQuarters above, so requireNonNull cannot fail
            // here; the + "" turns the total into its string form.
            GameInfoScores.Quarter quarter = Objects.requireNonNull(credit).new Quarter(4, credit.getTotalScore() + "");
            mList.add(quarter);
        } else {
            GameInfoScores.Quarter quarter = Objects.requireNonNull(credit).new Quarter(4, credit.getTotalScore() + "");
            mList.add(quarter);
        }


        // The list is rebuilt on each call, so rendering a five-column row repeats this work five
        // times.
        return renderData(mList.get(columnIndex));
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final GameInfoScores rowData = getRowData(rowIndex);

        // Long-press cells reuse the default rendering, so a long press shows no different view.
        return getDefaultCellView(rowIndex, columnIndex, parentView);
    }

    private View renderData(GameInfoScores.Quarter v) {
        // An empty score shows as "-", which marks quarters with no recorded score.
        String result = StringUtils.isEmpty(v.getScore()) ? "-" : v.getScore();
        return renderString(result);
    }

    private View renderString(final String value) {
        final TextView textView = new TextView(getContext());
        // Same 36 dp minimum as the QuarterTableView header, so header and body cells start at one
        // height.
        textView.setMinHeight(StringUtils.dip2px(getContext(), 36));
        textView.setBackgroundResource(R.drawable.bg_border_corner_tableview_gray);
        textView.setText(value);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, not dp.
        textView.setPadding(6, 10, 6, 10);
        textView.setTextSize(TEXT_SIZE);
        return textView;
    }

}
