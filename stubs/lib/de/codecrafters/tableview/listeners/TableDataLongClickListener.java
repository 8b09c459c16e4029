// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// told of a long click on a row; true consumes it.
package de.codecrafters.tableview.listeners;

public interface TableDataLongClickListener<T> {
    boolean onDataLongClicked(int rowIndex, T clickedData);
}
