// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// a click on a column's header sorts the rows by that column's comparator, again to reverse.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.util.Collections;
import java.util.Comparator;

public class SortableTableView<T> extends TableView<T> {
    private final SparseArray<Comparator<T>> comparators = new SparseArray<>();
    private int sortedColumn = -1;
    private boolean ascending;

    public SortableTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
    }

    public void setColumnComparator(int columnIndex, Comparator<T> comparator) {
        comparators.put(columnIndex, comparator);
    }

    @Override
    protected void onHeaderClicked(int columnIndex) {
        Comparator<T> comparator = comparators.get(columnIndex);
        if (comparator == null || dataAdapter == null) {
            return;
        }
        ascending = columnIndex != sortedColumn || !ascending;
        sortedColumn = columnIndex;
        dataAdapter.sort(ascending ? comparator : Collections.reverseOrder(comparator));
    }
}
