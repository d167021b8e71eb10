package com.privivex.android.umeeting.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.privivex.android.umeeting.activity.R;

/**
 * Drop-down of the saved meeting passwords. As an ArrayAdapter it filters by the typed prefix.
 */
public class AutoCompleteTextViewArrayAdapter extends ArrayAdapter<String> {
	
	public AutoCompleteTextViewArrayAdapter(Context context, String[] array) {
		super(context, R.layout.item_autocompletetextview, array);
	}
}
