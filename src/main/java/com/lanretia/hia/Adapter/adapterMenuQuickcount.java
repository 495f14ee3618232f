/*
 * Lists menuItemQuickcount entries as rows with an icon and a title, looking up the iconQuickcount
 * and namaMenuQuickcount views in the layout passed to the constructor. New rows are inflated and
 * given a ViewHolder as their tag. Recycled rows reuse that tag, so findViewById runs once per
 * row.
 */
package com.lanretia.hia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.hia.R;
import com.lanretia.hia.menuItemQuickcount;

import java.util.ArrayList;

public class adapterMenuQuickcount extends ArrayAdapter<menuItemQuickcount>{
    Context mContext;
    int resourceId;
    ArrayList<menuItemQuickcount> data = new ArrayList<menuItemQuickcount>();

    public adapterMenuQuickcount(Context context, int resource,
                                 ArrayList<menuItemQuickcount> data){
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
            // The layout given as resource must hold both ids; otherwise the holder fields stay
            // null and setImageDrawable or setText throws NullPointerException.
            holder.iconItem = (ImageView) row.findViewById(R.id.iconQuickcount);
            holder.txtItem = (TextView) row.findViewById(R.id.namaMenuQuickcount);
            row.setTag(holder);
        }
        else{
            holder = (ViewHolder) row.getTag();
        }

        // getItem reads from the list passed to the ArrayAdapter constructor, so position must be
        // below its size.
        menuItemQuickcount item = getItem(position);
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
