/*
 * Turns a list of ItemMenu entries into icon-and-title rows using the layout id passed in, reading
 * the views with ids iconMenu and namaMenu. getView inflates only when no recycled row is passed
 * and stores a ViewHolder in the new row's tag. On later calls it reuses that holder, then fills
 * the icon and title from getItem(position).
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

public class adapterKategori extends ArrayAdapter<ItemMenu>{
    Context mContext;
    int resourceId;
    ArrayList<ItemMenu> data = new ArrayList<ItemMenu>();

    public adapterKategori(Context context, int resource,
                           ArrayList<ItemMenu> data){
        super(context, resource, data);
        this.mContext = context;
        this.resourceId = resource;
        this.data = data;
    }

    public View getView(final int position, View view, ViewGroup parent){
        View row = view;
        ViewHolder holder = null;

        // A recycled row is assumed to come from this adapter's layout, since its tag is cast to
        // ViewHolder unchecked. A row inflated elsewhere would throw ClassCastException or
        // NullPointerException.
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
