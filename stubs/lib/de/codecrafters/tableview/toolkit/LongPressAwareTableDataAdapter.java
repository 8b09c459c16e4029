// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// a long-pressed row is drawn with getLongPressCellView until a row is clicked.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import de.codecrafters.tableview.TableDataAdapter;
import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;

public abstract class LongPressAwareTableDataAdapter<T> extends TableDataAdapter<T> {
    private int longPressedRow = -1;

    public LongPressAwareTableDataAdapter(Context context, List<T> data, TableView<T> tableView) {
        super(context, data);
        tableView.addDataLongClickListener(new TableDataLongClickListener<T>() {
            @Override
            public boolean onDataLongClicked(int rowIndex, T clickedData) {
                longPressedRow = rowIndex;
                notifyDataSetChanged();
                return true;
            }
        });
        tableView.addDataClickListener(new TableDataClickListener<T>() {
            @Override
            public void onDataClicked(int rowIndex, T clickedData) {
                if (longPressedRow != -1) {
                    longPressedRow = -1;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public abstract View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    public abstract View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return rowIndex == longPressedRow ? getLongPressCellView(rowIndex, columnIndex, parentView)
                : getDefaultCellView(rowIndex, columnIndex, parentView);
    }
}
