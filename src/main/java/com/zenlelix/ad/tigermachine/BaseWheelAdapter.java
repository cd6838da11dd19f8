/*
 * Gives ItemAdapter implementations an observer list that is created on the first registration.
 * Duplicates are added again, and unregistering before any registration does nothing.
 */
package com.zenlelix.ad.tigermachine;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseWheelAdapter implements ItemAdapter{
	private List<DataSetObserver> observers;

	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer); // 结果实际上完成了对于观察者的添加~~~
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}
}
