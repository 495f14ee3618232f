/*
 * Turns a Volley error into a user-facing message from string resources, choosing the message by
 * the error's class. fragment_partai shows the result in a toast.
 */
package com.lanretia.hia.Utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanretia.hia.R;

public class ErrorHandler {
    public String Handle_Error(VolleyError volleyError, Context context) {
        String message = null;

        // Order matters: NoConnectionError is a subclass of NetworkError in Volley, so testing it
        // first gives the timeout message rather than the network one.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            message = context.getString(R.string.msgTimeOut);
        } else if (volleyError instanceof AuthFailureError) {
            message = context.getString(R.string.msgAuthFail);
        } else if (volleyError instanceof ServerError) {
            message = context.getString(R.string.msgServerDown);
        } else if (volleyError instanceof NetworkError) {
            message = context.getString(R.string.msgNetworkError);
        } else if (volleyError instanceof ParseError) {
            message = context.getString(R.string.msgParseError);
        }
        // Any other error class, such as a plain VolleyError, matches no branch and yields null.
        return message;
    }
}
