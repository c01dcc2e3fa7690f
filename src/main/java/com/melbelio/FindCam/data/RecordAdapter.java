/*
 * List adapter that shows one row per Contact from the list it was given, reusing recycled row
 * views. The list is held by reference, so the count and rows follow later changes to it once the
 * view is refreshed.
 */
package com.melbelio.FindCam.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelio.qiaozhi2.R;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private final List<Contact> records;
    private final Context mContext;

    public RecordAdapter(Context context, List<Contact> records) {
        mContext = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    /**
     * Always null, and getItemId always 0, so click handlers must index the records list
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates list_view_item0 only when no recycled row is given; tv_age shows the record's type
     * and tv_count its count as text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_view_item0, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView age = (TextView) convertView.findViewById(R.id.tv_age);
        TextView count = (TextView) convertView.findViewById(R.id.tv_count);
        TextView date = (TextView) convertView.findViewById(R.id.tv_recent);

        Contact record = records.get(position);
        name.setText(record.getName());
        age.setText(String.valueOf(record.getType()));
        count.setText(String.valueOf(record.getCount()));
        date.setText(record.getDate());

        return convertView;
    }
}
