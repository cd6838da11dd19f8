/*
 * Backs a list with a list of strings: each row is inflated from the list_dialog_item layout,
 * shows its string in the text view and carries that same string as the row view's tag, so a click
 * handler can read the chosen string straight from the clicked view.
 */
package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlelix.launcher.R;

import java.util.List;

/**
 * 字符串列表适配器
 */
public final class StringListAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;

    /**
     * The list is kept by reference, so changes made to it by the caller appear once the adapter
     * is told its data changed.
     */
    public StringListAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id moves with its row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a missing row is inflated, which is why the
        // text and tag are set again on every call below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_dialog_item, null);
        }
        String item = items.get(position);

        ((TextView) convertView.findViewById(R.id.text)).setText(item);
        convertView.setTag(item);

        return convertView;
    }
}
