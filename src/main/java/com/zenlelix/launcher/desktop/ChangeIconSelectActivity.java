/*
 * Reads the item entries of another package's appfilter XML into a list of drawables, shows them
 * in a grid and returns the one tapped. onCreate fills the list once, before the adapter is set.
 * The adapter and onItemClick both index that list by grid position, so each cell matches its
 * entry.
 */
package com.zenlelix.launcher.desktop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenlelix.launcher.IconUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The icons of an icon pack (extras package_name, app_name): the drawables that its
 * res/xml/appfilter.xml names, in a grid. A tap returns the icon as PNG bytes in the extra "icon".
 */
public class ChangeIconSelectActivity extends Activity implements AdapterView.OnItemClickListener {
    private final ArrayList<Drawable> icons = new ArrayList<Drawable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("app_name"));
        String pkg = getIntent().getStringExtra("package_name");
        ArrayList<String> names = new ArrayList<String>();
        try {
            Resources res = getPackageManager().getResourcesForApplication(pkg);
            // If the pack has no appfilter, getIdentifier gives 0 and getXml throws; the catch
            // below then leaves the grid empty.
            XmlResourceParser parser = res.getXml(res.getIdentifier("appfilter", "xml", pkg));
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only start tags named item give a name, taken from their drawable attribute;
                // every other parse event yields null.
                String name = type == XmlPullParser.START_TAG && "item".equals(parser.getName())
                        ? parser.getAttributeValue(null, "drawable") : null;
                // A name already taken is skipped, so a drawable listed for several apps shows
                // once: items a, a, b give two icons. A name with no drawable resource gives id 0
                // and is skipped.
                int id = name == null || names.contains(name) ? 0 : res.getIdentifier(name, "drawable", pkg);
                if (id != 0) {
                    names.add(name);
                    icons.add(res.getDrawable(id));
                }
            }
        } catch (Exception e) {
            // A pack that cannot be read shows no icons.
        }
        final int size = IconUtils.getIconSize(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        // Each cell is one and a half icon sizes wide, so an icon size of 48 gives 72-pixel cells.
        grid.setColumnWidth(size * 3 / 2);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return icons.size();
            }

            public Object getItem(int position) {
                return icons.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused and only get a new size and image.
                ImageView image = convertView == null ? new ImageView(ChangeIconSelectActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(size * 3 / 2, size * 3 / 2));
                image.setImageDrawable(icons.get(position));
                return image;
            }
        });
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The drawable is drawn into a bitmap at the launcher's icon size and compressed as PNG.
        // PNG is lossless, so 100 only fills the quality argument.
        IconUtils.createIconBitmap(icons.get(position), this).compress(Bitmap.CompressFormat.PNG, 100, out);
        setResult(RESULT_OK, new Intent().putExtra("icon", out.toByteArray()));
        finish();
    }
}
