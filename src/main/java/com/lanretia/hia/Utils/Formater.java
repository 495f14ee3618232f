/*
 * Holds small stateless helpers used by screens: scaling a bitmap, reformatting a server
 * timestamp, loading an image with placeholders, masking a string's tail, flattening HTML to text,
 * testing for a leading zero and deleting a file. Each method works only on its arguments, so an
 * instance can be created and used anywhere.
 */
package com.lanretia.hia.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;

import com.lanretia.hia.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formater {
    /**
     * Height comes before width in the parameters. Scales each axis on its own, so aspect ratio is
     * not kept. For example, 200x100 resized to width 50 and height 25 gives factors 0.25 and
     * 0.25. Filtering is off.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Rewrites "yyyy-MM-dd HH:mm:ss" into "dd-MMM-yyyy hh:mm a", a 12-hour form. The month name
     * and AM/PM marker follow the device's default locale.
     */
    public String Date_Time_Formater(String param) {
        // date formater
        SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(param);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A value in another form is shown as it came.
        return date == null ? param : df2.format(date) ;
    }

    /**
     * Shows ic_gallery while the image loads and ic_error if loading fails.
     */
    public void load_image(String param, ImageView imageHolder, Context context){
        Picasso.with(context)
                .load(param)
                .placeholder(R.drawable.ic_gallery)
                .error(R.drawable.ic_error)
                .into(imageHolder);

    }

    //untuk mengganti 4 karakter terakhir dengan xxxx
    public String replace_string(String param){
        // Keeps all but the last four characters, e.g. "12345678" becomes "1234xxxx". Input
        // shorter than four characters makes substring throw.
        return param.substring(0, param.length() - 4) + "xxxx";
    }


    /**
     * Same HTML-to-plain-text conversion as fragment_partai's convert_html, using toString instead
     * of String.valueOf.
     */
    public String html_string(String param){
        String result = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(param, Html.FROM_HTML_MODE_COMPACT).toString();
        } else {
            result = Html.fromHtml(param).toString();
        }
        return result;
    }

    public boolean check_zero(String param) {
        // Looks only at the first character, so an empty string throws.
        return param.charAt(0) == '0';
    }



    public void delete_img(String path){
        // A gallery photo leaves no file of its own (null path): nothing to delete.
        if (path == null) {
            return;
        }
        File fDel = new File(path);
        // A path that does not exist is skipped silently. Both delete outcomes are logged at error
        // level under the "deleted" tag.
        if(fDel.exists()){
            if (fDel.delete()){
                Log.e("deleted", path + " has deleted");
            } else {
                Log.e("deleted", path + " has not deleted");
            }
        }
    }

}
