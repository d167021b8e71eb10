/*
 * Holds the image and title views of one list row.
 */
package com.privivex.android.umeeting.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MoreItem
{
	public ImageView image;
	public TextView title;
}
