/*
 * Sets up a sortable table view for GameInfoScores rows with five equally wide columns. Headers
 * read 1 to 4, plus a total-score column at index 4. Every constructor funnels into the
 * three-argument one, which applies the header styling and the column weights once per instance.
 * The cells themselves come from a data adapter such as ScoreQuartersAdapter, which renders the
 * total score at index 4 when a row has four or fewer quarters.
 */
package com.norbelia.android.widget.competition;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.norbelia.android.R;
import com.norbelia.android.domain.GameInfoScores;
import com.norbelia.android.utils.StringUtils;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class QuarterTableView extends SortableTableView<GameInfoScores> {

    public QuarterTableView(final Context context) {
        this(context, null);
    }

    public QuarterTableView(final Context context, final AttributeSet attributes) {
        this(context, attributes, android.R.attr.listViewStyle);
    }

    /**
     * Only this constructor calls super and init; the other two pass null attributes and the
     * listViewStyle default down to it.
     */
    public QuarterTableView(final Context context, final AttributeSet attributes, final int styleAttributes) {
        super(context, attributes, styleAttributes);
        init(context);
    }

    private void init(final Context context) {
        // Array order fixes the column indexes, so the fifth label sits over column 4, where the
        // adapter places the total score.
        String[] headers = {"1", "2", "3", "4", "总分"};
        final SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(context, headers);
        simpleTableHeaderAdapter.setTextColor(ContextCompat.getColor(context, R.color.table_header_text));
        simpleTableHeaderAdapter.setTextSize(12);
        // StringUtils.dip2px turns 36 dp into pixels, the same minimum height the adapter gives
        // its body cells.
        simpleTableHeaderAdapter.setTextViewMinHeight(StringUtils.dip2px(context, 36));
        simpleTableHeaderAdapter.setTextViewBackground(R.drawable.bg_border_corner_tableview);
        setHeaderAdapter(simpleTableHeaderAdapter);

        // Five columns of weight 1 each, so every column takes one fifth of the width; the count
        // equals the five header labels.
        final TableColumnWeightModel tableColumnWeightModel = new TableColumnWeightModel(5);
        tableColumnWeightModel.setColumnWeight(0, 1);
        tableColumnWeightModel.setColumnWeight(1, 1);
        tableColumnWeightModel.setColumnWeight(2, 1);
        tableColumnWeightModel.setColumnWeight(3, 1);
        tableColumnWeightModel.setColumnWeight(4, 1);
        setColumnModel(tableColumnWeightModel);
    }
}
