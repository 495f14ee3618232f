/*
 * Binds DataInfo records into item_info rows, the same layout AdapterInfo uses, but copies the
 * date and subject text straight into the views. No "null" check or date formatting is applied, so
 * a stored "null" string or an unformatted timestamp appears exactly as received.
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

import java.util.List;

public class CardInfoAdapter extends RecyclerView.Adapter<CardInfoAdapter.ViewHolder> {

    List<DataInfo> dataInfo;
    private Context context;

    public CardInfoAdapter(List<DataInfo> dataInfo, Context context){
        this.dataInfo = dataInfo;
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
        final DataInfo dataInfos = dataInfo.get(position);

        holder.tvTgl.setText(dataInfos.getTgl());
        holder.tvSubject.setText(dataInfos.getSubject());
    }

    @Override
    public int getItemCount() {
        return dataInfo.size();
    }

    /**
     * Both views are found once per created row. item_info must contain tvTgl and tvSubject, or
     * binding throws NullPointerException.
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
