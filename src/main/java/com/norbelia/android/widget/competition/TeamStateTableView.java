/*
 * Sets up a sortable table view for GameInfoTeamStats.BallerStats rows with thirteen columns. The
 * player column is twice as wide as each of the twelve stat columns. The one- and two-argument
 * constructors delegate to the three-argument one. That constructor calls super and then
 * configures the header labels, styling and column weights inline.
 */
package com.norbelia.android.widget.competition;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.norbelia.android.R;
import com.norbelia.android.domain.GameInfoTeamStats;
import com.norbelia.android.utils.StringUtils;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class TeamStateTableView extends SortableTableView<GameInfoTeamStats.BallerStats> {

    public TeamStateTableView(final Context context) {
        this(context, null);
    }

    public TeamStateTableView(final Context context, final AttributeSet attributes) {
        this(context, attributes, android.R.attr.listViewStyle);
    }

    /**
     * All header and column setup happens here after super, so any constructor path gets the same
     * configuration.
     */
    public TeamStateTableView(final Context context, final AttributeSet attributes, final int styleAttributes) {
        super(context, attributes, styleAttributes);
        // Thirteen labels; their order fixes column indexes 0 to 12 and must match
        // TableColumnWeightModel(13) below.
        String[] headers = {"球员", "得分", "篮板", "助攻", "2分", "3分", "罚球", "抢断", "盖帽", "前板", "后板", "失误", "犯规"};
        final SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(context, headers);
        simpleTableHeaderAdapter.setTextColor(ContextCompat.getColor(context, R.color.table_header_text));
        // Header text is 11, one step smaller than the 12 used by QuarterTableView, to fit
        // thirteen columns.
        simpleTableHeaderAdapter.setTextSize(11);
        // 36 dp converted to pixels, the same minimum height used by the adapter's cells.
        simpleTableHeaderAdapter.setTextViewMinHeight(StringUtils.dip2px(context, 36));
        simpleTableHeaderAdapter.setTextViewBackground(R.drawable.bg_border_corner_tableview);
        setHeaderAdapter(simpleTableHeaderAdapter);

        // Weights total 2 + 12 × 1 = 14, so column 0 gets 2/14 (one seventh) of the width and
        // every other column 1/14.
        final TableColumnWeightModel tableColumnWeightModel = new TableColumnWeightModel(13);
        tableColumnWeightModel.setColumnWeight(0, 2);
        tableColumnWeightModel.setColumnWeight(1, 1);
        tableColumnWeightModel.setColumnWeight(2, 1);
        tableColumnWeightModel.setColumnWeight(3, 1);
        tableColumnWeightModel.setColumnWeight(4, 1);
        tableColumnWeightModel.setColumnWeight(5, 1);
        tableColumnWeightModel.setColumnWeight(6, 1);
        tableColumnWeightModel.setColumnWeight(7, 1);
        tableColumnWeightModel.setColumnWeight(8, 1);
        tableColumnWeightModel.setColumnWeight(9, 1);
        tableColumnWeightModel.setColumnWeight(10, 1);
        tableColumnWeightModel.setColumnWeight(11, 1);
        tableColumnWeightModel.setColumnWeight(12, 1);
        // The column model is applied after the header adapter; both use the same thirteen-column
        // count.
        setColumnModel(tableColumnWeightModel);
    }
}
