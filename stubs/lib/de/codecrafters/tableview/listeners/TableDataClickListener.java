// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// told of a click on a row.
package de.codecrafters.tableview.listeners;

public interface TableDataClickListener<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
