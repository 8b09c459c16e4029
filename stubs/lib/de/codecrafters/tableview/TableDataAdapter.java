// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// the data adapter; each row is built from getCellView per column.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {
    TableView<T> tableView;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, -1, data);
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return tableView.buildRow(position);
    }
}
