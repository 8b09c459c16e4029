/*
 * Turns each UserDataGameInfo row into one view per column of the game stats table.
 * getDefaultCellView maps column indexes 0 to 10 to a render method, each builds a display string,
 * and renderString wraps that string in a fixed-style, centered, single-line TextView. Long-press
 * cells are rendered exactly like default cells. Shot columns show a made count, a dash, and a
 * second total, such as 4-9.
 */
package com.norbelia.android.widget.userdatatable;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.domain.UserDataGameInfo;
import com.norbelia.android.utils.StringUtils;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.util.List;

public class GameInfoAdapter extends LongPressAwareTableDataAdapter<UserDataGameInfo> {

  /**
   * Cell text size in sp, one step larger than the header's 11.
   */
  private static final int TEXT_SIZE = 12;

  public GameInfoAdapter(Context context,
                         List<UserDataGameInfo> data,
                         TableView<UserDataGameInfo> tableView) {
    super(context, data, tableView);
  }

  @Override
  public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
    UserDataGameInfo info = getRowData(rowIndex);
    View renderedView = null;
    // Column order must match the header array in SortableGameTableView; an index outside 0 to 10
    // matches no case and returns null.
    switch (columnIndex) {
      case 0:
        renderedView = renderName(info);
        break;
      case 1:
        renderedView = renderTotalPoints(info);
        break;
      case 2:
        renderedView = renderTotalRebounds(info);
        break;
      case 3:
        renderedView = renderTotalAsserts(info);
        break;
      case 4:
        renderedView = renderTotalTwoPoints(info);
        break;
      case 5:
        renderedView = renderTotalThreePoints(info);
        break;
      // Despite its name, renderTotalFouls renders the free-throw pair, matching the header at
      // index 6.
      case 6:
        renderedView = renderTotalFouls(info);
        break;
      case 7:
        renderedView = renderTotalSteals(info);
        break;
      case 8:
        renderedView = renderTotalBlocks(info);
        break;
      case 9:
        renderedView = renderTurns(info);
        break;
      case 10:
        renderedView = renderFouls(info);
        break;
    }
    return renderedView;
  }

  @Override
  public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
    UserDataGameInfo rowData = getRowData(rowIndex);
    // Long press produces the same cell as the default view.
    return getDefaultCellView(rowIndex, columnIndex, parentView);
  }

  /**
   * Builds a single-line EditText prefilled with the guest name, padded 20px horizontally and 10px
   * vertically.
   */
  private View renderEditableCatName(UserDataGameInfo info) {
    final EditText editText = new EditText(getContext());
    editText.setText(info.getGuestName());
    editText.setPadding(20, 10, 20, 10);
    editText.setTextSize(TEXT_SIZE);
    editText.setSingleLine();
    return editText;
  }

  private View renderName(UserDataGameInfo info) {
    // Concatenating with "" turns a null name into the text "null" instead of throwing.
    return renderString("" + info.getGuestName());
  }

  private View renderTotalPoints(UserDataGameInfo info) {
    return renderString("" + info.getTotalPoints());
  }

  private View renderTotalRebounds(UserDataGameInfo info) {
    return renderString("" + info.getTotalRebounds());
  }

  private View renderTotalAsserts(UserDataGameInfo info) {
    return renderString("" + info.getTotalAssists());
  }

  private View renderDate(UserDataGameInfo info) {
    return renderString(StringUtils.friendly_time_date(info.getDate()));
  }

  private View renderTotalTwoPoints(UserDataGameInfo info) {
    // Produces strings such as "4-9": the made count, a dash, then getTotalTwoPoints.
    return renderString(info.getTotalTwoPtsMade() + "-" + info.getTotalTwoPoints());
  }

  private View renderTotalThreePoints(UserDataGameInfo info) {
    return renderString(info.getTotalThreePtsMade() + "-" + info.getTotalThreePoints());
  }

  private View renderTotalFouls(UserDataGameInfo info) {
    return renderString(info.getTotalFreeThrowMade() + "-" + info.getTotalFreeThrows());
  }

  private View renderTotalSteals(UserDataGameInfo info) {
    return renderString("" + info.getTotalSteals());
  }

  private View renderTotalBlocks(UserDataGameInfo info) {
    return renderString("" + info.getTotalBlocks());
  }

  private View renderTurns(UserDataGameInfo info) {
    return renderString("" + info.getTurns());
  }

  private View renderFouls(UserDataGameInfo info) {
    return renderString("" + info.getFouls());
  }

  private View renderString(final String value) {
    final TextView textView = new TextView(getContext());
    // Minimum height is 36dp converted to pixels, the same as the header cells' minimum, so body
    // rows and the header line up.
    textView.setMinHeight(StringUtils.dip2px(getContext(), 36));
    textView.setBackgroundResource(R.drawable.bg_border_corner_tableview_gray);
    textView.setText(value);
    // One line with an end ellipsis, so a long name is cut short instead of making the row taller.
    textView.setMaxLines(1);
    textView.setTextColor(getContext().getResources().getColor(R.color.black));
    textView.setGravity(Gravity.CENTER);
    // setPadding takes raw pixels, unlike the dp-based minimum height above.
    textView.setPadding(6, 10, 6, 10);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    textView.setTextSize(TEXT_SIZE);

    return textView;
  }
}
