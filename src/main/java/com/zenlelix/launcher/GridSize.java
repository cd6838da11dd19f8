package com.zenlelix.launcher;

/**
 * Rows and columns of a desktop page.
 */
public final class GridSize {
    public final int numRows;
    public final int numColumns;

    public GridSize(int numRows, int numColumns) {
        this.numRows = numRows;
        this.numColumns = numColumns;
    }
}
