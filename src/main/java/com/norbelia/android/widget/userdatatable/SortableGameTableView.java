/*
 * Sortable table view preset for game statistics rows, with eleven column headers and relative
 * column widths. The one- and two-argument constructors chain to the three-argument one, which
 * styles a header adapter, installs it, and then sets a weight model that sizes the columns.
 */
package com.norbelia.android.widget.userdatatable;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.norbelia.android.R;
import com.norbelia.android.domain.UserDataGameInfo;
import com.norbelia.android.utils.StringUtils;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class SortableGameTableView extends SortableTableView<UserDataGameInfo> {

  public SortableGameTableView(Context context) {
    this(context, null);
  }

  public SortableGameTableView(Context context, AttributeSet attributes) {
    // Uses the platform list view style attribute as the default style.
    this(context, attributes, android.R.attr.listViewStyle);
  }

  public SortableGameTableView(Context context, AttributeSet attributes, int styleAttributes) {
    super(context, attributes, styleAttributes);
    // Header order must match the column switch in GameInfoAdapter: index 0 is the matchup name
    // and indexes 4 to 6 are the two-point, three-point and free-throw pairs.
    String[] headers = {"对阵", "得分", "篮板", "助攻", "2分", "3分", "罚球", "抢断", "盖帽", "失误", "犯规"};
    SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(context, headers);
    simpleTableHeaderAdapter.setTextColor(ContextCompat.getColor(context, R.color.table_header_text));
    simpleTableHeaderAdapter.setTextSize(11);
    // Same 36dp minimum height as the body cells, so header and rows align.
    simpleTableHeaderAdapter.setTextViewMinHeight(StringUtils.dip2px(context, 36));
    simpleTableHeaderAdapter.setTextViewBackground(R.drawable.bg_border_corner_tableview);
    setHeaderAdapter(simpleTableHeaderAdapter);

    // The weights sum to 12, so the name column gets 2/12 of the width and each of the other ten
    // columns gets 1/12.
    TableColumnWeightModel tableColumnWeightModel = new TableColumnWeightModel(11);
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
    setColumnModel(tableColumnWeightModel);
  }
}
