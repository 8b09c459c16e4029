// Small replacement for the de.codecrafters SortableTableView library, which can't be had here:
// the column count and each column's share of the width (weight 1 unless set).
package de.codecrafters.tableview.model;

import java.util.Arrays;

public class TableColumnWeightModel {
    private final int[] weights;

    public TableColumnWeightModel(int columnCount) {
        weights = new int[columnCount];
        Arrays.fill(weights, 1);
    }

    public void setColumnWeight(int columnIndex, int columnWeight) {
        weights[columnIndex] = columnWeight;
    }

    public int getColumnCount() {
        return weights.length;
    }

    public int getColumnWeight(int columnIndex) {
        return weights[columnIndex];
    }
}
