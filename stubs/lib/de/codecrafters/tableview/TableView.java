// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// a header row from the header adapter over a list of rows from the data adapter, cells sized by
// the column weights, with row click and long click listeners.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class TableView<T> extends LinearLayout {
    private final LinearLayout header;
    private final ListView rows;
    private final List<TableDataClickListener<T>> clickListeners = new ArrayList<>();
    private final List<TableDataLongClickListener<T>> longClickListeners = new ArrayList<>();
    /**
     * The stub starts with zero columns and reads no column count from the layout attributes,
     * unlike the library's TableView, which takes it from its columnCount attribute; until
     * setColumnModel is called, neither the header nor any row gets a cell.
     */
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);
    private SimpleTableHeaderAdapter headerAdapter;
    TableDataAdapter<T> dataAdapter;

    public TableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows = new ListView(context);
        rows.setDivider(null);
        rows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (TableDataClickListener<T> l : new ArrayList<>(clickListeners)) {
                    l.onDataClicked(position, dataAdapter.getRowData(position));
                }
            }
        });
        rows.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = false;
                for (TableDataLongClickListener<T> l : new ArrayList<>(longClickListeners)) {
                    handled |= l.onDataLongClicked(position, dataAdapter.getRowData(position));
                }
                return handled;
            }
        });
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeader();
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        renderHeader();
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.tableView = this;
        rows.setAdapter(dataAdapter);
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        clickListeners.add(listener);
    }

    public void removeDataClickListener(TableDataClickListener<T> listener) {
        clickListeners.remove(listener);
    }

    public void addDataLongClickListener(TableDataLongClickListener<T> listener) {
        longClickListeners.add(listener);
    }

    /** Rows are never pulled to refresh here, so there is nothing to switch. */
    public void setSwipeToRefreshEnabled(boolean enabled) {
    }

    /**
     * Plain TableView ignores header clicks; only the SortableTableView stub overrides this to
     * sort, and no sort-direction indicator is drawn in the header, unlike the library's sortable
     * table.
     */
    protected void onHeaderClicked(int columnIndex) {
    }

    private void renderHeader() {
        header.removeAllViews();
        if (headerAdapter == null) {
            return;
        }
        for (int c = 0; c < columnModel.getColumnCount(); c++) {
            final int column = c;
            addCell(header, c, headerAdapter.getHeaderView(c, header)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClicked(column);
                }
            });
        }
    }

    View buildRow(int rowIndex) {
        LinearLayout row = new LinearLayout(getContext());
        for (int c = 0; c < columnModel.getColumnCount(); c++) {
            addCell(row, c, dataAdapter.getCellView(rowIndex, c, row));
        }
        return row;
    }

    private View addCell(LinearLayout row, int columnIndex, View cell) {
        if (cell == null) {
            cell = new View(getContext());
        }
        row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, columnModel.getColumnWeight(columnIndex)));
        return cell;
    }
}
