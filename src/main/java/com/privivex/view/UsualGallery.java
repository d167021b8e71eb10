/*
 * Turns any fling into a single DPAD key press, so Gallery's own key handling moves exactly one
 * item.
 */
package com.privivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 产品简介翻页控件: a Gallery that moves exactly one page per fling.
 */
public class UsualGallery extends Gallery {
	
	public UsualGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑显示下一页, 向右滑显示上一页
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Returning true without calling super keeps the fling speed from scrolling past several
		// pages.
		return true;
	}
}
