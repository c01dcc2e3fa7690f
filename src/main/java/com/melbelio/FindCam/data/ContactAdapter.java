/*
 * Feeds a list of Contact objects into list rows, one row per contact, showing name, number, date
 * and last call. getView reuses a recycled row when given one and otherwise inflates
 * list_view_item. It then looks up the four text views and fills them from the contact at that
 * position.
 */
package com.melbelio.FindCam.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelio.qiaozhi2.R;

import java.util.List;

@SuppressWarnings("ALL")
public class ContactAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Contact> contacts;

	public ContactAdapter(Context context, List<Contact> contacts) {
		mContext = context;
		// Keeps the caller's list itself, so later changes to that list change what getCount and
		// getView report.
		this.contacts = contacts;

	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given one, so inflation happens only for new rows.
		View itemView = convertView;
		if (convertView == null) {
			itemView = View.inflate(mContext, R.layout.list_view_item, null);
		}

		TextView tv_name, tv_phone, tv_date, tv_recent;
		tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
		tv_date = (TextView) itemView.findViewById(R.id.tv_date);
		tv_recent = (TextView) itemView.findViewById(R.id.tv_recent);

		Contact contact = contacts.get(position);
		tv_name.setText(contact.getName());
		// String.valueOf turns a null number into the text "null".
		tv_phone.setText(String.valueOf(contact.getNumber()));
		tv_date.setText(contact.getDate());
		tv_recent.setText(contact.getLastCall());

		return itemView;
	}
}
