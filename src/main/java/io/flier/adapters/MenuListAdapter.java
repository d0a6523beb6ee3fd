/*
 * Supplies list rows that pair a text label with a drawable icon, taking both from two parallel
 * arrays by position. getCount follows the text array, so the icon array must be at least as long.
 * Each getView call inflates a new row.
 */
package io.flier.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.flier.flierapp.R;

/**
 * This adapter is used to show the menu rows, each with a text and an icon.
 */

public class MenuListAdapter extends BaseAdapter {

    private Context con;
    private String[] items;
    private Integer[] itemsIcons;

    public MenuListAdapter(Context con, String[] items, Integer[] icons) {
        super();

        this.con = con;
        this.items = items;
        this.itemsIcons = icons;
    }

    @Override
    public int getCount() { return this.items.length; }

    @Override
    public Object getItem(int position) { return this.items[position]; }

    @Override
    public long getItemId(int position) { return position;    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_menu, parent, false);

        TextView rowText = (TextView) rowView.findViewById(R.id.row_menu_text);
        ImageView rowImg = (ImageView) rowView.findViewById(R.id.row_menu_img);

        String itemText = this.items[position];
        rowText.setText(itemText);
        // Labels longer than 20 characters drop to size 16. For example, "Settings" (8 characters)
        // renders at 20, while a 25-character label renders at 16.
        rowText.setTextSize(itemText.length() > 20 ? 16 : 20);
        rowText.setTextColor(Color.WHITE);

        rowImg.setImageResource(this.itemsIcons[position]);
        return rowView;
    }
}
