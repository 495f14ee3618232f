package com.lanretia.hia.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The last item is the prompt: it can be selected by code but is left out of the dropdown.
 */
public class AdapterSpinner extends ArrayAdapter<String> {
    public AdapterSpinner(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }
}
