package com.alrelix.flussonicmonitor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alrelix.flussonicmonitor.objects.Tariff;

import java.util.List;

/**
 * One row per tariff; the row layout is a TextView that shows the tariff's toString, its name.
 */
public class TariffListAdapter extends ArrayAdapter<Tariff> {

    /**
     * resource must be a layout whose root is a TextView, since ArrayAdapter throws when it builds
     * a row from any other layout.
     */
    public TariffListAdapter(Context context, int resource, List<Tariff> tariffList) {
        super(context, resource, tariffList);
    }
}
