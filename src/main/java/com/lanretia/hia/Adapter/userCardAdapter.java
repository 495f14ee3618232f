/*
 * Binds DataUser records into people_item cards that show name, phone, address, an identity number
 * and a photo, and opens ActivityProfile for the tapped user. onBindViewHolder replaces any field
 * whose value is the literal "null" in any case with the text_not_avail string. It passes the
 * identity number through Formater.replace_string, and builds the photo URL from the domain and
 * path_image resources before handing it to Formater.load_image. The click listener is set anew on
 * every bind and captures the user at that position, so a recycled card always opens the profile
 * of the user it currently shows.
 */
package com.lanretia.hia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.hia.ActivityProfile;
import com.lanretia.hia.Object.DataUser;
import com.lanretia.hia.R;
import com.lanretia.hia.Utils.Formater;

import java.util.List;

public class userCardAdapter extends RecyclerView.Adapter<userCardAdapter.ViewHolder> {

    List<DataUser> dataUser;
    private Context context;
    private Formater formater;
    public userCardAdapter(List<DataUser> dataUser,Context context){
        this.dataUser = dataUser;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.people_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DataUser users = dataUser.get(position);
        // Every getter checked below must return a non-null String, since equalsIgnoreCase on a
        // Java null throws NullPointerException.
        formater = new Formater();

        if (users.getNama().equalsIgnoreCase("null")){
            holder.textNama.setText(context.getString(R.string.text_not_avail));
        }
        else {
            holder.textNama.setText(users.getNama());
        }
        if (users.getTelp().equalsIgnoreCase("null")){
            holder.textTelp.setText(context.getString(R.string.text_not_avail));
        }
        else{
            holder.textTelp.setText(users.getTelp());
        }
        if (users.getAlamat().equalsIgnoreCase("null")){
            holder.textAlamat.setText(context.getString(R.string.text_not_avail));
        }
        else{
            holder.textAlamat.setText(users.getAlamat());
        }
        if (users.getNoKTP().equalsIgnoreCase("null")){
            holder.textKTP.setText(context.getString(R.string.text_not_avail));
        }
        else{
            holder.textKTP.setText(formater.replace_string(users.getNoKTP()));
        }

        String url;
        // A "null" image name becomes the not_avail resource, so the card still requests an image
        // from the same domain and path.
        if (users.getImageUrl().equalsIgnoreCase("null")){
            url = context.getString(R.string.domain) + context.getString(R.string.path_image) + context.getString(R.string.not_avail);
        }
        else {
            url = context.getString(R.string.domain) + context.getString(R.string.path_image) + users.getImageUrl();
        }
        formater.load_image(url, holder.imageView, context);

        holder.card_view_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityProfile receives the extras myProfile, set to false, and UserID, set to
                // this row's id; these keys must match the ones it reads.
                Intent intent = new Intent(context, ActivityProfile.class);
                intent.putExtra("myProfile", false);
                intent.putExtra("UserID", users.getId());
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return dataUser.size();
    }

    /**
     * Looks up the card, the photo and the four text views once per created row; people_item must
     * contain all six ids.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView textNama;
        public TextView textTelp;
        public TextView textAlamat;
        public TextView textKTP;
        public CardView card_view_people;

        public ViewHolder(View v) {
            super(v);
            card_view_people = (CardView) v.findViewById(R.id.card_view_people);
            imageView = (ImageView) v.findViewById(R.id.imagePeople);
            textNama = (TextView) v.findViewById(R.id.tvNama);
            textTelp = (TextView) v.findViewById(R.id.tvPhone);
            textAlamat = (TextView) v.findViewById(R.id.tvAlamat);
            textKTP = (TextView) v.findViewById(R.id.tvNoKTP);

        }
    }
}
