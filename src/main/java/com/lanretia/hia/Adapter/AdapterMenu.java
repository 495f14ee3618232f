/*
 * Fills an AdapterView with ItemMenu rows, each an icon and a title, using the layout id given to
 * the constructor. getView inflates a row only when no recycled view is passed in. It caches the
 * two child views in a ViewHolder stored as the row's tag, and on reuse reads that tag back
 * instead of searching again.
 */
package com.lanretia.hia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.hia.Object.ItemMenu;
import com.lanretia.hia.R;

import java.util.ArrayList;

public class AdapterMenu extends ArrayAdapter<ItemMenu> {
    Context mContext;
    int resourceId;
    /**
     * The same list is passed to ArrayAdapter, so getItem reads from it; the initial empty list is
     * replaced in the constructor.
     */
    ArrayList<ItemMenu> data = new ArrayList<ItemMenu>();

    public AdapterMenu(Context context, int resource,
                       ArrayList<ItemMenu> data){
        super(context, resource, data);
        this.mContext = context;
        this.resourceId = resource;
        this.data = data;
    }

    public View getView(final int position, View view, ViewGroup parent){
        View row = view;
        ViewHolder holder = null;

        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.iconItem = (ImageView) row.findViewById(R.id.iconMenu);
            holder.txtItem = (TextView) row.findViewById(R.id.namaMenu);
            row.setTag(holder);
        }
        else{
            holder = (ViewHolder) row.getTag();
        }

        ItemMenu item = getItem(position);
        holder.iconItem.setImageDrawable(item.getIcon());
        holder.txtItem.setText(item.getTitle());

        return row;
    }

    static class ViewHolder
    {
        TextView txtItem;
        ImageView iconItem;
    }
}
