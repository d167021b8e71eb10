/*
 * Shows four intro images in a gallery. Leaving it, by a click on buttonEnter that reaches onClick
 * or by a leftward swipe on the last image, closes the screen and opens the main menu if
 * logic.isLogin is set, and the login screen otherwise. onItemSelected keeps currIndex in step
 * with the gallery, so onTouch only reacts on the last position. onCreate stores "true" under
 * "isShowProductIntroV1.1" through SPUtils.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.privivex.android.umeeting.adapter.UsualGalleryAdapter;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.view.UsualGallery;

public class UsualActivity extends SuperActivity implements AdapterView.OnItemSelectedListener,View.OnTouchListener
{
	private UsualGalleryAdapter adapter;			//产品简介图片的数据
	private UsualGallery galleryLogo;
	private int currIndex;					//当前焦点
	private float downX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usual);
		
		initUI();
		
		//用于判断是否设置产品简介
		SPUtils.saveString(UsualActivity.this, "isShowProductIntroV1.1", "true");
	}
	
	
	/*******************************
	 * 
	 * 初始化界面
	 *  
	 ******************************/
	protected void initUI() 
	{
		initGallery();
	}
	
	/**
	 * 用于展示产品简介内容
	 */
	private void initGallery()
	{
		galleryLogo = (UsualGallery) findViewById(R.id.usual);
		galleryLogo.setOnItemSelectedListener(this);
		adapter = new UsualGalleryAdapter(this
									, new int[]{
											R.drawable.intro0,
											R.drawable.intro1,
											R.drawable.intro2,
											R.drawable.intro3
									});
		galleryLogo.setAdapter(adapter);
		galleryLogo.setOnTouchListener(this);
	}

	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,long id) 
	{
		if(parent == galleryLogo)
		{
			currIndex = position;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {}

	
	/****************************
	 * 
	 * 处理过滑事件
	 *  
	 ****************************/
	public boolean onTouch(View v, MotionEvent event) 
	{
		// With four images the swipe counts only at position 3. ACTION_DOWN records the start x
		// and each MOVE compares against it: a down at 300 and a move to 230 gives 70, which is at
		// least 60. Returning false otherwise leaves the gallery's own scrolling intact.
		if(currIndex == (galleryLogo.getCount()-1))
		{
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					// isFinishing stops later MOVE events of the same gesture from opening a
					// second screen after finish().
					if((downX - x) >= 60f && !isFinishing())
					{
						showScreen();
						return true;
					}
					break;
			}
		}
		return false;
	}
	
	private void showScreen()
	{
		this.finish();
		if(logic.isLogin)
		{
			changeActivity(MainMenuActivity.class);
		}
		else
		{
			changeActivity(LoginActivity.class);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Replaces SuperActivity's onClick, so the title-back and bottom-bar handling do not apply
		// here.
		if(v.getId() == R.id.buttonEnter)
		{
			showScreen();
		}
	}
}
