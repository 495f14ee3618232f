/*
 * Binds DataInfo records into item_info rows that show a formatted date and a subject line. Each
 * text field gets the text_not_avail string when the record's value is the literal "null" in any
 * case. Otherwise a subject gets a "Perihal : " prefix, and a date goes through
 * Formater.Date_Time_Formater.
 */
package com.lanretia.hia.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretia.hia.Object.DataInfo;
import com.lanretia.hia.R;
import com.lanretia.hia.Utils.Formater;

import java.util.List;

public class AdapterInfo extends RecyclerView.Adapter<AdapterInfo.ViewHolder>{
    List<DataInfo> listInfo;
    private Context context;
    private Formater formater;

    public AdapterInfo(List<DataInfo> listInfo, Context context) {
        this.listInfo = listInfo;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DataInfo dataInfo = listInfo.get(position);
        // A fresh Formater is made on every bind. getTgl and getSubject must not return a Java
        // null, or equalsIgnoreCase throws NullPointerException.
        formater = new Formater();

        if (dataInfo.getTgl().equalsIgnoreCase("null")){
            holder.tvTgl.setText(context.getString(R.string.text_not_avail));
        }
        else{
            holder.tvTgl.setText(formater.Date_Time_Formater(dataInfo.getTgl()));
        }
        if (dataInfo.getSubject().equalsIgnoreCase("null")){
            holder.tvSubject.setText(context.getString(R.string.text_not_avail));
        }
        else {
            holder.tvSubject.setText("Perihal : " + dataInfo.getSubject());
        }


    }

    @Override
    public int getItemCount() {
        return listInfo.size();
    }

    /**
     * Holds the two TextViews, looked up once when the row is created, so rebinding a recycled row
     * skips findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvTgl;
        public TextView tvSubject;

        public ViewHolder(View v) {
            super(v);
            tvTgl = (TextView) v.findViewById(R.id.tvTgl);
            tvSubject = (TextView) v.findViewById(R.id.tvSubject);

        }
    }
}
