/*
 * Binds a list of HistoryData entries to rows built from the history_list layout. Each row shows
 * the entry's street address and its time-and-date text.
 */
package com.oblerio.whereismycar.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblerio.whereismycar.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<HistoryData> {
    private ArrayList<HistoryData> historyDataList;

    public HistoryAdapter(Context context, ArrayList<HistoryData> objects) {
        // Resource id 0 is passed because getView inflates its own layout. The same list is kept
        // so that getView can index into it.
        super(context, 0, objects);
        historyDataList = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Only a null convertView triggers inflation, and recycled rows are reused. Both text
        // views are rewritten for every position, so no stale text from a recycled row remains.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.history_list, parent, false);
        }

        HistoryData historyData = historyDataList.get(position);
        TextView textStreetAddress = convertView.findViewById(R.id.street_address);
        textStreetAddress.setText(historyData.getStreetAddress());
        TextView textTimeAndDate = convertView.findViewById(R.id.time_and_date);
        textTimeAndDate.setText(historyData.getTimeAndDate());

        return convertView;
    }
}
