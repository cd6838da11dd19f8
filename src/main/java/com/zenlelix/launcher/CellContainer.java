package com.zenlelix.launcher;

/**
 * One page of icons in the app pickers.
 */
interface CellContainer {
    void clearCells();

    int getCellCount();
}
