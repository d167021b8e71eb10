/*
 * Supplies gallery pages from an array of image resources, one image per page. Only the last page
 * shows its enter button, which is also stored in the public buttonStartUse field and sends its
 * clicks to the UsualActivity passed in.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.activity.UsualActivity;
import com.privivex.android.umeeting.model.LogicData;

public class UsualGalleryAdapter extends BaseAdapter {
	public Button buttonStartUse;
	private int[] resId;
	private LayoutInflater inflater;
	private UsualActivity activity;
	
	public UsualGalleryAdapter(UsualActivity activity, int[] resId) {
		this.activity = activity;
		this.resId = resId;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return resId.length;
	}

	@Override
	public Object getItem(int position) {
		return resId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder item;
		if (view == null) {
			item = new Holder();
			view = inflater.inflate(R.layout.item_usual, null);
			item.intro = (ImageView)view.findViewById(R.id.imageViewIntro);
			item.enter = (Button)view.findViewById(R.id.buttonEnter);
			view.setTag(item);
		} else {
			item = (Holder)view.getTag();
		}
		item.intro.setImageResource(resId[position]);
		// The field is repointed each time the last page is bound, so it always refers to the most
		// recently bound last-page button.
		if (position == resId.length - 1) {
			buttonStartUse = item.enter;
			// Bottom margin scaled from a 1920px-high reference layout
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)buttonStartUse.getLayoutParams();
			// For example, a LogicData.HEIGHT of 960 gives 240 × 0.5 = 120 pixels. The cast
			// requires the button's parent to be a LinearLayout.
			params.bottomMargin = (int)(60 * 4 * (LogicData.HEIGHT / 1920.0));
			buttonStartUse.setLayoutParams(params);
			buttonStartUse.setVisibility(View.VISIBLE);
			buttonStartUse.setOnClickListener(activity);
		} else {
			// Hiding the button here matters, because a recycled view that last showed the final
			// page would otherwise keep its button visible.
			item.enter.setVisibility(View.GONE);
		}
		return view;
	}
	
	private class Holder {
		ImageView intro;
		Button enter;
	}
}
