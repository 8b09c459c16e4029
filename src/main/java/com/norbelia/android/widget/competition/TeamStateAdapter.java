/*
 * Renders each GameInfoTeamStats.BallerStats row as single-line, centred TextView cells.
 * getDefaultCellView maps column indexes 0 to 11 onto one stat each through a switch. Each render
 * method formats its value as a string and hands it to renderString. Plain counts are shown by
 * string concatenation. Shooting stats are shown as two numbers joined by a dash. A long press
 * produces the same cell as the default view.
 */
package com.norbelia.android.widget.competition;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.domain.GameInfoTeamStats;
import com.norbelia.android.utils.StringUtils;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.util.List;

public class TeamStateAdapter extends LongPressAwareTableDataAdapter<GameInfoTeamStats.BallerStats> {

    /**
     * Passed to setTextSize, so this is 12 sp, two sp smaller than ScoreQuartersAdapter's cells.
     */
    private static final int TEXT_SIZE = 12;

    public TeamStateAdapter(final Context context, final List<GameInfoTeamStats.BallerStats> data,
                            final TableView<GameInfoTeamStats.BallerStats> tableView) {
        super(context, data, tableView);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final GameInfoTeamStats.BallerStats credit = getRowData(rowIndex);

        // Stays null unless one of the cases below matches the column index.
        View renderedView = null;

        // The case number is the column index. Reordering cases moves stats between columns
        // without touching the table's headers.
        switch (columnIndex) {
            case 0:
                renderedView = renderTotalPoints(credit);

                break;
            case 1:
                renderedView = renderTotalRebounds(credit);
                break;
            case 2:
                // renderTotalAsserts displays getTotalAssists.
                renderedView = renderTotalAsserts(credit);
                break;
            case 3:
                // Columns 3 and 4 show a made/total pair, for example 5 and 9 render as "5-9".
                renderedView = renderTotalTwoPoints(credit);
                break;
            case 4:
                renderedView = renderTotalThreePoints(credit);

                break;
            case 5:
                // Despite its name, renderTotalFouls displays the free-throw pair; the getFouls
                // count is shown in column 11 by renderFouls.
                renderedView = renderTotalFouls(credit);

                break;
            case 6:
                renderedView = renderTotalSteals(credit);

                break;
            case 7:
                renderedView = renderTotalBlocks(credit);

                break;
            case 8:
                renderedView = renderTotalOffRebounds(credit);

                break;
            case 9:
                renderedView = renderTotalDefRebounds(credit);

                break;
            case 10:
                // Column 10 shows getTurns as a plain count.
                renderedView = renderTurns(credit);

                break;
            case 11:
                renderedView = renderFouls(credit);

                break;
        }

        // Any index outside 0 to 11 matches no case, so null is returned.
        return renderedView;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final GameInfoTeamStats.BallerStats rowData = getRowData(rowIndex);

        // Long-press cells are rendered exactly like default cells.
        return getDefaultCellView(rowIndex, columnIndex, parentView);
    }

    private View renderUserName(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getUserName() + "/" + ballerStats.getJerseyNumber() + "号");
    }

    private View renderTotalPoints(final GameInfoTeamStats.BallerStats ballerStats) {
        // Concatenating with "" turns the getter's value into its string form for renderString.
        return renderString(ballerStats.getTotalPoints() + "");
    }

    private View renderTotalSteals(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getTotalSteals() + "");
    }

    private View renderTotalRebounds(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getTotalRebounds() + "");
    }

    private View renderTotalAsserts(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getTotalAssists() + "");
    }

    private View renderTotalTwoPoints(final GameInfoTeamStats.BallerStats ballerStats) {
        // Joins getTotalTwoPtsMade and getTotalTwoPoints with a dash.
        return renderString(ballerStats.getTotalTwoPtsMade() + "-" + ballerStats.getTotalTwoPoints());
    }

    private View renderTotalThreePoints(final GameInfoTeamStats.BallerStats ballerStats) {
        // Same dash format for getTotalThreePtsMade and getTotalThreePoints.
        return renderString(ballerStats.getTotalThreePtsMade() + "-" + ballerStats.getTotalThreePoints());
    }

    private View renderTotalFouls(final GameInfoTeamStats.BallerStats ballerStats) {
        // Free-throw pair: getTotalFreeThrowMade, a dash, then getTotalFreeThrows.
        return renderString(ballerStats.getTotalFreeThrowMade() + "-" + ballerStats.getTotalFreeThrows());
    }

    private View renderTotalBlocks(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getTotalBlocks() + "");
    }

    private View renderTotalDefRebounds(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getTotalDefRebounds() + "");
    }

    private View renderTotalOffRebounds(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getTotalOffRebounds() + "");
    }

    private View renderTurns(final GameInfoTeamStats.BallerStats ballerStats) {
        return renderString(ballerStats.getTurns() + "");
    }

    private View renderFouls(final GameInfoTeamStats.BallerStats ballerStats) {
        // getFouls here is a different getter from the free-throw values used by renderTotalFouls.
        return renderString(ballerStats.getFouls() + "");
    }

    /**
     * Creates a fresh TextView on every call; nothing is reused between cells.
     */
    private View renderString(final String value) {
        final TextView textView = new TextView(getContext());
        textView.setMinHeight(StringUtils.dip2px(getContext(), 36));
        textView.setBackgroundResource(R.drawable.bg_border_corner_tableview_gray);
        textView.setText(value);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // With one line and end ellipsizing, a value wider than its column is cut and ends in an
        // ellipsis instead of wrapping.
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(6, 10, 6, 10);
        textView.setTextSize(TEXT_SIZE);
        // The text is forced to the black color resource, while the grey bordered background
        // matches ScoreQuartersAdapter.
        textView.setTextColor(getContext().getResources().getColor(R.color.black));
        return textView;
    }

}
