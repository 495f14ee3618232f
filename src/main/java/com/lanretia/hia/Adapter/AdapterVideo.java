/*
 * Binds ItemVideo entries into item_vid rows that show only the video title. The title becomes
 * "N/A" when the stored value is the literal "null" in any case; otherwise it is shown as is.
 */
package com.lanretia.hia.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretia.hia.Object.ItemVideo;
import com.lanretia.hia.R;

import java.util.List;

public class AdapterVideo extends RecyclerView.Adapter<AdapterVideo.ViewHolder> {
    List<ItemVideo> videos;
    private Context context;

    public AdapterVideo(List<ItemVideo> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vid, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemVideo itemVideo = videos.get(position);

        // getJudul_video must return a non-null String; a Java null here throws
        // NullPointerException, unlike the text "null", which is handled.
        if (itemVideo.getJudul_video().equalsIgnoreCase("null")){
            holder.tvJudul.setText("N/A");
        }
        else {
            holder.tvJudul.setText(itemVideo.getJudul_video());
        }

    }

    /**
     * The row count follows the list size, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvJudul;
        public ViewHolder(View v) {
            super(v);
            tvJudul = (TextView) v.findViewById(R.id.tvJudul);
        }
    }
}
