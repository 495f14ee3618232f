/*
 * Binds a list of ItemBeritaPilleg records into RecyclerView rows that show a sender, a title, a
 * creation date and an image fetched over the network. onCreateViewHolder inflates
 * item_berita_pilleg, and the ViewHolder caches its four views. onBindViewHolder then fills them
 * for each position, treating the literal text "null" in any case as a missing value and
 * substituting the text_not_avail string or a placeholder image name. Image URLs are built from
 * the domain and path_image string resources plus a file name, and are loaded through the shared
 * ImageLoader from CustomVolleyRequest.
 */
package com.lanretia.hia.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lanretia.hia.CustomVolleyRequest;
import com.lanretia.hia.Object.ItemBeritaPilleg;
import com.lanretia.hia.R;
import com.lanretia.hia.Utils.Formater;

import java.util.List;

public class AdapterBeritaPilleg extends RecyclerView.Adapter<AdapterBeritaPilleg.ViewHolder> {
    /**
     * Backing list read by position in onBindViewHolder and sized by getItemCount; the adapter
     * keeps the caller's list rather than a copy.
     */
    List<ItemBeritaPilleg> listBerita;
    private Context context;
    private Formater formater;
    private ImageLoader imageLoader;

    public AdapterBeritaPilleg(List<ItemBeritaPilleg> listBerita, Context context) {
        this.listBerita = listBerita;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_berita_pilleg, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ItemBeritaPilleg itemBeritaPilleg = listBerita.get(position);
        // A new Formater is created on every bind and stored in the field; only the date
        // formatting below uses it.
        formater = new Formater();

        // Checked in order. The first test looks only at nama and namaUser, so namaJaringan is
        // shown whenever both of those are "null". The getters must not return Java null, or
        // equalsIgnoreCase throws.
        if (itemBeritaPilleg.getNama().equalsIgnoreCase("null")
                && itemBeritaPilleg.getNamaUser().equalsIgnoreCase("null")) {
            holder.textNama.setText("Pengirim : " + "Jaringan " + itemBeritaPilleg.getNamaJaringan());
        }
        else if (itemBeritaPilleg.getNama().equalsIgnoreCase("null")
                && itemBeritaPilleg.getNamaJaringan().equalsIgnoreCase("null")) {
            holder.textNama.setText("Pengirim : " + itemBeritaPilleg.getNamaUser());
        }
        else if (itemBeritaPilleg.getNamaUser().equalsIgnoreCase("null")
                && itemBeritaPilleg.getNamaJaringan().equalsIgnoreCase("null")) {
            holder.textNama.setText("Pengirim : " + itemBeritaPilleg.getNama());
        }
        else{
            // Reached when no pair of name fields is both "null", so at least two of the three are
            // filled. For example, with nama and namaUser both set, no single sender is picked and
            // text_not_avail is shown.
            holder.textNama.setText("Pengirim : " + context.getString(R.string.text_not_avail));
        }
        holder.textJudul.setText(itemBeritaPilleg.getJudul());
        if (itemBeritaPilleg.getDateCreate().equalsIgnoreCase("null")){
            holder.tvDate.setText(context.getString(R.string.text_not_avail));
        }
        else{
            holder.tvDate.setText(formater.Date_Time_Formater(itemBeritaPilleg.getDateCreate()));
        }

        String url;
        // A "null" image name falls back to the not_avail resource as the file name, so the
        // request still targets the same domain and path.
        if (itemBeritaPilleg.getImageUrl().equalsIgnoreCase("null")){
            url = context.getString(R.string.domain) + context.getString(R.string.path_image) + context.getString(R.string.not_avail);
        }
        else {
            url = context.getString(R.string.domain) + context.getString(R.string.path_image) + itemBeritaPilleg.getImageUrl();
        }

        // The listener from getImageListener puts ic_gallery on the NetworkImageView as the
        // default and ic_error on failure. setImageUrl on the following step then binds the same
        // URL to the view through the same loader.
        imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
        imageLoader.get(url, ImageLoader.getImageListener(holder.imageView,
                R.drawable.ic_gallery, R.drawable.ic_error));

        holder.imageView.setImageUrl(url, imageLoader);
    }

    @Override
    public int getItemCount() {
        return listBerita.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textNama;
        public TextView textJudul;
        public NetworkImageView imageView;
        public TextView tvDate;

        public ViewHolder(View v) {
            super(v);

            // Views are looked up once per holder. item_berita_pilleg must contain all four ids,
            // or the fields stay null and binding throws NullPointerException.
            imageView = (NetworkImageView) v.findViewById(R.id.imageLaporan);
            textNama = (TextView) v.findViewById(R.id.tvNama);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            textJudul = (TextView) v.findViewById(R.id.tvJudul);

        }
    }
}
