/*
 * Shows ItemOption entries as single-line rows, writing each option's name into the tvNamaItem
 * TextView of the layout passed to the constructor. Recycled rows keep their ViewHolder in the
 * view tag, so inflation and view lookup happen only for new rows.
 */
package com.lanretia.hia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanretia.hia.Object.ItemOption;
import com.lanretia.hia.R;

import java.util.ArrayList;

public class AdapterOption extends ArrayAdapter<ItemOption> {
    private int listItemLayout;
    public AdapterOption(Context context, int listItemLayout, ArrayList<ItemOption> ItemOptionList){
        super(context, listItemLayout, ItemOptionList);

        this.listItemLayout = listItemLayout;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        ItemOption itemOption = getItem(position);
        // Any convertView handed in must come from this adapter, since its tag is cast to
        // ViewHolder without a check.
        if (convertView == null){
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(this.listItemLayout, parent, false);

            holder.item = (TextView) view.findViewById(R.id.tvNamaItem);
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        holder.item.setText(itemOption.getName_option());

        return view;
    }

    private static class ViewHolder{
        TextView item;
    }
}
