/*
 * Feeds case titles to a list in array order, each title shown as one row of the platform's
 * built-in single-line text layout.
 */
package com.melbelio.FindCam.data;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * List rows for the case titles, one text row per title.
 */
public class CaseListAdapter extends ArrayAdapter<String> {

	public CaseListAdapter(Context context, String[] caseTitles) {
		super(context, android.R.layout.simple_list_item_1, caseTitles);
	}
}
