/*
 * Holds the header, name, phone and checkbox views of one contact row.
 */
package com.privivex.android.umeeting.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ContactsItem
{
	public TextView character;
	public TextView name;
	public TextView phone;
	public ImageView checkBox;
}
