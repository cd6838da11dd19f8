/*
 * Gives an item count and a view per position, optionally reusing convertView, plus data-change
 * observer registration.
 */
package com.zenlelix.ad.tigermachine;

import android.database.DataSetObserver;
import android.view.View;

public interface ItemAdapter {
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getCount();

    View getView(int position, View convertView);
}
