/*
 * Base activity for the app's screens: it wires the title bar and the five-tab bottom bar, shows
 * toasts, puts up a wait dialog during network requests and downloads update files. onCreate
 * registers the activity in ActivityStack and onDestroy removes it, and clearActivityStack and
 * quitApp act on that stack. A network request pairs initHttp, which shows pd and starts a
 * 40-second watchdog thread, with doResponse or doError, which dismiss pd and set it to null so
 * the watchdog stands down. Toasts asked for off the main thread are posted to errorHandler
 * through showInfo. The download thread reports progress, failure and completion to updateHandler.
 */
package com.privivex.android.umeeting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privivex.android.net.HttpListener;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.MeetingListBean;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.util.ActivityStack;
import com.privivex.android.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implements HttpListener so a screen can pass itself to HttpThread. The default doResponse only
 * closes the wait dialog, so a subclass that needs the response data must override it.
 */
public abstract class SuperActivity extends Activity implements View.OnClickListener,HttpListener
{
	//标准请求及响应码
	public static final int CONCATS_LIST_RESULT_CODE = 220;
	/**
	 * Request code that showAddressBook passes to startActivityForResult, so a result carrying 300
	 * comes from AddressBookActivity.
	 */
	protected static final int ADDRESS_BOOK_REQUEST = 300;
	
	//通用程序响应对象
	public LogicData logic;
	public Resources res;

	protected Button buttonTitleRight;			//标题右按钮
	protected ImageView imageViewTitleLeft;		//标题左按钮
	protected TextView textViewTitle;			//标题
	/**
	 * Parallel arrays indexed 0 to 4 in tab order: main menu, conference browsing, meeting
	 * control, address book, more. initBottomBar fills them.
	 */
	private RelativeLayout[] bottomItem = new RelativeLayout[5];		//底部试图内容
	private ImageView[] imageViewItem = new ImageView[5];
	private TextView[] textViewItem = new TextView[5];
	/**
	 * Index of the selected tab, or -1 for none. onClick ignores taps on this tab, and
	 * setCurrIndex sets it.
	 */
	private int index = -1;		//记录底部当前按钮的下标
	protected MeetingListBean meetingListBean;	//会议详情
	
	//网络请求相关内容
	protected HttpThread netThread;							//根据不同请求来访问不同的网络内容
	/**
	 * Volatile because the watchdog thread from initHttp compares it with its own dialog while the
	 * main thread replaces it or sets it to null.
	 */
	protected volatile Dialog pd = null;						//通用网络请求对话图
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		this.res = getResources();
		this.logic = LogicData.getInstance();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Runs on every resume, so the screen size stored in LogicData follows the current
		// display, for example after a rotation recreates the screen.
		getDimension();
	}
	
	/**************************
	 * 
	 * 获取界面尺寸，将其保存在LogicData中
	 * 
	 **************************/
	protected void getDimension() 
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		LogicData.WIDTH = metric.widthPixels;
		LogicData.HEIGHT = metric.heightPixels;
		// Density scale against the 160 dpi baseline: a 320 dpi screen gives dx = 2.0 and a 240
		// dpi screen gives 1.5.
		LogicData.dx = (metric.densityDpi/160d);
	}
	public void initTitleAndBottom()
	{
		initBottomBar();
	}
	
	/**
	 * 
	* @Title: initBottomBar
	* @Description: 初始化底部栏,当需要用到时直接调用即可
	 */
	public void initBottomBar()
	{
		// setContentView must already have set a layout that holds all five bottom items, because
		// the loop below attaches this activity as the click listener of each one.
		bottomItem[0] = (RelativeLayout) findViewById(R.id.relativeLayout100);
		imageViewItem[0] = (ImageView) findViewById(R.id.imageView100);
		textViewItem[0] = (TextView) findViewById(R.id.textView100);
		
		bottomItem[1] = (RelativeLayout) findViewById(R.id.relativeLayout101);
		imageViewItem[1] = (ImageView) findViewById(R.id.imageView101);
		textViewItem[1] = (TextView) findViewById(R.id.textView101);
		
		bottomItem[2] = (RelativeLayout) findViewById(R.id.relativeLayout102);
		imageViewItem[2] = (ImageView) findViewById(R.id.imageView102);
		textViewItem[2] = (TextView) findViewById(R.id.textView102);
		
		bottomItem[3] = (RelativeLayout) findViewById(R.id.relativeLayout103);
		imageViewItem[3] = (ImageView) findViewById(R.id.imageView103);
		textViewItem[3] = (TextView) findViewById(R.id.textView103);
		
		bottomItem[4] = (RelativeLayout) findViewById(R.id.relativeLayout104);
		imageViewItem[4] = (ImageView) findViewById(R.id.imageView104);
		textViewItem[4] = (TextView) findViewById(R.id.textView104);
		
		for(int i=0; i< bottomItem.length; i++)
		{
			bottomItem[i].setOnClickListener(this);
		}
	}
	
	public void onClick(View v)
	{
		// The back image only gets this listener from initTitleBack. If that was never called,
		// imageViewTitleLeft is null and no view matches.
		if(v == imageViewTitleLeft) 
		{
			//返回
			this.finish();
		} 
		else if(bottomItem != null && bottomItem.length > 0)
		{
			for(int i=0; i< bottomItem.length; i++)
			{
				// When a screen marks its own tab with setCurrIndex, tapping that tab starts
				// nothing. For example, with index 3 set on the address book, a tap on item 3 is
				// skipped.
				if(v == bottomItem[i] && i != index)
				{
					//按钮处理
					index = i;
					switch(index)
					{
						case 0:
							//主界面
							clearActivityStack();
							changeActivity(MainMenuActivity.class);
							break;
						case 1:
							//会议浏览界面
							logic.isClearMeeting = true;
							changeActivity(ConferenceActivity.class);
							break;
						case 2:
							//会议控制界面
							changeActivity(MeetingManageActivity.class);
							break;
						case 3:
							//通讯录界面
							changeActivity(AddressBookActivity.class);
							break;
						case 4:
							//更多
							changeActivity(MoreActivity.class);
							break;
					}
					// Stops the scan once the tapped item is found. index has already been set to
					// the new tab, even though this activity stays alive.
					break;
				}
			}
		}
	}
	public void setCurrIndex(int index)
	{
		this.index = index;
		// index is stored even when it is out of range, such as -1 for no tab. The highlight
		// drawable is only set for positions 0 to 4 whose image view was found, and the other
		// items keep their images.
		if(imageViewItem != null && index >= 0 && index < imageViewItem.length && imageViewItem[index] != null)
		{
			int[] image = {
				R.drawable.homes,R.drawable.conferences,R.drawable.meetingcontrols,R.drawable.addressbooks,R.drawable.mores	
			};
			imageViewItem[index].setImageResource(image[index]);
		}
	}
	
	public void changeActivity(Class<?> target)
	{
		Intent intent = new Intent(this,target);
		startActivity(intent);
	}
	
	public void changeActivity(Class<?> target,int type)
	{
		Intent intent = new Intent(this,target);
		// Receivers read the int under the key "type"; showAddressBook uses the same key.
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	public void onDestroy() 
	{
		super.onDestroy();
		ActivityStack.remove(this);
	}
	
	/******************************
	 * 
	 * 网络事件监听
	 * 
	 ******************************/
	public void doError(byte command,String info) 
	{
		// MEETING_STATUS failures are not shown to the user, but the wait dialog is closed for
		// every command.
		if(command != RequestCommand.MEETING_STATUS)
		{
			// showInfo posts to errorHandler, so the error toast appears on the main thread even
			// when doError runs on a network thread.
			showInfo("网络错误:"+info);
		}
		if(pd != null)
		{
			pd.dismiss();
			pd = null;
		}
	}
	
	public void initHttp(byte command)
	{
		String connectStr = "正在处理中,请稍候...";
		
		// Commands not listed here keep the generic processing message.
		switch(command)
		{
			case RequestCommand.UPDATE:
				connectStr = "正在查询版本中,请稍候...";
				break;
			case RequestCommand.QUERY_BALANCE:
				connectStr = "正在查询余额中,请稍候...";
				break;
			case RequestCommand.CONFERENCE:
				connectStr = "正在呼叫中,请稍候...";
				break;
		}
		
		// Assigning pd makes the watchdog of any earlier request see a different dialog and exit
		// without acting.
		pd = new Dialog(this,R.style.customDialog);
		View v = LayoutInflater.from(this)
						.inflate(R.layout.item_dialog,null);
		TextView content = (TextView) v.findViewById(R.id.textViewContent);
		content.setText(connectStr);
		pd.setContentView(v);
		pd.show();
		// Cancelling the dialog does not stop the request here; it only sets isAbandonData on the
		// current netThread.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				if(netThread != null) netThread.isAbandonData = true;
			}
		});
		
		//只看本次请求的对话框,下一个请求的对话框由它自己的线程计时
		final Dialog dialog = pd;
		// The watchdog checks pd once a second for 40 seconds. If doResponse clears pd after 3
		// seconds, the next check sees pd != dialog and returns. If nothing answers within 40
		// checks, it shows the timeout toast, closes this dialog and flags netThread.
		new Thread()
		{
			public void run()
			{
				// This thread's looper is not the main looper, so the timeout showToast below goes
				// through showInfo and errorHandler.
				Looper.prepare();
				//40秒后仍未响应则视为超时
				for(int i=0; i< (8 * 5); i++)
				{
					try
					{
						Thread.sleep(1000);
					} 
					catch (Exception e) 
					{
						// An interrupt ends the wait early and falls through to the timeout
						// handling below.
						break;
					}
					if(pd != dialog)
					{
						// Returning here skips setting isAbandonData, so a request answered in
						// time is left untouched.
						return;
					}
				}
				
				if(pd == dialog)
				{
					showToast("联网超时");
					//dismiss
					dialog.dismiss();
					pd = null;
				}
				
				// netThread is read at this point, so the flag goes to whichever request thread
				// the activity holds now.
				if(netThread != null) netThread.isAbandonData = true;
				
				Looper.myLooper().quit();
			}
		}.start();
	}
	
	public void doResponse(byte command, String response) 
	{
		// Only closes the wait dialog. Setting pd to null is what tells the watchdog thread that
		// the request finished.
		if(pd != null)
		{
			//dismiss
			pd.dismiss();
			pd = null;
		}
	}
	
	/*******************************
	 * 展示消息提示的界面
	 ******************************/
	public void showToast(String info)
	{
		showToast(this,info); 
	}
	public void showToast(int info)
	{
		// res is set in onCreate, so this overload works only after onCreate has run.
		showToast(this,res.getString(info));	
	}
	
	/**
	 * 提供默认模式显示消息框
	 */
	public void showToast(Context context,String info)
	{
		//其它线程(网络请求、超时、下载)的消息交给主线程显示
		if(Looper.myLooper() != Looper.getMainLooper())
		{
			// From a non-main thread the text is posted to errorHandler as message 101, which
			// calls back into this method on the main thread. The context argument is not used on
			// that path.
			showInfo(info);
			return;
		}
		View layout = getLayoutInflater()
		 				.inflate(R.layout.item_custom_toast,null);

		TextView text = (TextView) layout.findViewById(R.id.textViewContent);
		text.setText(info);
		
		Toast toast = new Toast(context);
		
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		toast.show();
	}
	
	/**
	 * 退出程序
	 */
	protected void quitApp()
	{
		ActivityStack.finishProgram();
	}
	
	/**
	 * 通讯录界面
	 * @param isShowCheckBox
	 * @param type
	 */
	protected void showAddressBook(boolean isShowCheckBox,int type)
	{
		Intent intent = new Intent(SuperActivity.this,AddressBookActivity.class);
		intent.putExtra("isShowCheckBox", isShowCheckBox);
		intent.putExtra("type", type);
		// The result comes back in onActivityResult with requestCode ADDRESS_BOOK_REQUEST (300).
		startActivityForResult(intent, ADDRESS_BOOK_REQUEST);
	}
	
	/**
	 * 跳至会议控制界面
	 */
	protected void showMeetingControl() 
	{
		//请求会议列表
		this.netThread = new HttpThread(RequestCommand.MEETING_LIST,
				RequestArgument.getMeetingList(logic.userInfo)
				, this);
	}
	
	/**
	 * 清空所有层次
	 */
	protected void clearActivityStack()
	{
		ActivityStack.clearAll();
	}
	
	/**
	 * 标题栏内容诸如通讯录，通话记录，会议等字符串
	 */
	protected void setTitleString(String info)
	{
		// Looks the title view up on each call, so no earlier init is needed. A layout without
		// textViewTitle is ignored.
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		if(textViewTitle != null)
		{
			textViewTitle.setText(info);
		}
	}
	/**
	 * 标题栏内容诸如通讯录，通话记录，会议等字符串
	 */
	protected void setTitleString(int info)
	{
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		if(textViewTitle != null)
		{
			textViewTitle.setText(info);
		}
	}
	
	/**
	 * 标题栏左按钮--类似于返回
	 */
	protected void initTitleBack()
	{
		// Shows the left title image and sends its taps to onClick, which finishes this activity.
		imageViewTitleLeft = (ImageView) findViewById(R.id.imageViewTitleLeft);
		
		if(imageViewTitleLeft != null)
		{
			imageViewTitleLeft.setVisibility(View.VISIBLE);
			imageViewTitleLeft.setOnClickListener(this);
		}
	}
	
	/**
	 * 标题栏右按钮
	 */
	protected void initTitleRight(String buttonStr)
	{
		// Taps on this button reach onClick, which has no branch for it, so a subclass that uses
		// the button must override onClick.
		buttonTitleRight = (Button) findViewById(R.id.buttonTitleRight);
		if(buttonTitleRight != null)
		{
			buttonTitleRight.setVisibility(View.VISIBLE);
			buttonTitleRight.setText(buttonStr);
			buttonTitleRight.setOnClickListener(this);
		}
	}
		
	/**
	 * 处理下载
	 */
	protected void downloadOrOpenAttachFile(String url)
	{
		// Exceptions raised on this thread, for example from getFileName or while starting the
		// download, end in the download-failed toast. Errors inside the download thread are
		// handled in that thread.
		try 
		{
			//如果有sd卡就走下载流程
			if(SystemUtils.isHasSDCard())
			{
				downloadFile(url);
			}
			else
			{
				SystemUtils.openUrl(SuperActivity.this,url);
			}
		} 
		catch (Exception e) 
		{
			showToast("下载失败");
		}
	}
	
	private ProgressDialog downPd;				//下载处理对话框
	/**
	 * Shared between the main thread and the download thread: the cancel listener sets it, and the
	 * read loop checks it before each 1 KB chunk.
	 */
	private boolean isCancel;					//用户是否取消下载
	
	/**
	 * 文件下载
	 */
	private void downloadFile(final String fileUrl)
	{
		final String filename = SystemUtils.getFileName(fileUrl);
		
		// An empty name from getFileName ends with the invalid-file-name toast, and no thread is
		// started.
		if(filename.length() > 0)
		{
			isCancel = false;
			
			// Indeterminate and cancelable; progress shows only as the message text that
			// updateHandler rewrites.
			downPd = ProgressDialog.show(SuperActivity.this, "正在下载", "已下载0%", true, true);
			downPd.show();
			downPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					showToast("下载已取消");
					isCancel = true;
				}
			});
			
			//下载内容
			new Thread()
			{
				public void run()
				{
					Looper.prepare();
					InputStream is = null;
					HttpURLConnection conn = null;
					FileOutputStream fos = null;
					try 
					{
						//最大值
						int total = 0;
						//当前值
						int downNum = -1;
						//下载比率
						double count = 0d;
						
						//提交连接
						URL url = new URL(fileUrl);
						// getInputStream already opens the connection, so the later connect() call
						// has no further effect.
						conn = (HttpURLConnection) url.openConnection();
						is = conn.getInputStream();
						
						//写入内容并保存流
						String filePath = Environment.getExternalStorageDirectory()+LogicData.FOLDER;
						// Files go to LogicData.FOLDER under external storage, and the folder is
						// created if it is missing.
						File f = new File(filePath);
						if(!f.exists()) f.mkdirs(); //防止文件夹不存在
						// Data is written to name.tmp and renamed only after a complete download,
						// so an interrupted download never carries the final name.
						File f1 = new File(f,filename+".tmp");
						if(!f1.exists()) f1.createNewFile();
						fos = new FileOutputStream(f1);
						byte[] buf = new byte[1024];
						//连接
						conn.connect();
						
						// Codes below 400 count as success. On any other code, total stays 0 and
						// downNum stays -1, so the completion check below fails.
						if(conn.getResponseCode() < 400)
						{
							//取得多少进行下载
							total = conn.getContentLength();
							//0%
							downNum = 0;
							
							int lastPercent = 0;
							// The loop ends on cancel, at end of stream (read returns -1 or 0), or
							// when the stream is null.
							while(!isCancel)
							{
								if(is == null)
								{
									break;
								}
								
								int numRead = is.read(buf);
								if(numRead <= 0)
								{
									break;
								}
								else
								{
									fos.write(buf,0,numRead);
									downNum +=numRead;
									
									if(total > 0)
									{
										// The long multiply avoids int overflow for files larger
										// than about 21 MB. Example: total 2,000,000 and downNum
										// 150,000 give 7.
										int percent = (int) ((downNum * 100L) / total);
										if(percent >= 100)
										{
											percent = 100;
										}
										
										// Progress is posted only after it moves at least 10
										// points past the last post. With lastPercent 0, 7% is
										// skipped and 10% is sent and becomes the new lastPercent.
										if(((percent - lastPercent) < 10) && (count != 100))
										{
											continue;
										}
										else
										{
											count = 0;
											lastPercent = percent;
										}
										//进度更新
										Message msg = new Message();
										// Message 0 carries the percentage in arg1 to
										// updateHandler on the main thread.
										msg.what = 0;
										msg.arg1 = percent;
										updateHandler.sendMessage(msg);
									}
								}
							}
						}
						else
						{
							// Message 1 closes the dialog and shows a failure toast. The extra
							// connection toast goes through showInfo because this is not the main
							// thread.
							updateHandler.sendEmptyMessage(1);
							showToast("连接超时");
						}
						
						//断开连接
						conn.disconnect();
						if(fos != null) fos.close();
						if(is != null) is.close();
						
						//判断是否下载成功(没有内容长度时读完即成功)
						if(total == downNum || (total < 0 && !isCancel))
						{
							// Completion needs every announced byte, or, when Content-Length is
							// unknown (-1), an uncancelled read to end of stream. A download
							// cancelled before all bytes arrive leaves the .tmp file and sends no
							// message.
							Message msg = new Message();
							msg.what = 2;
							msg.obj = filename;
							updateHandler.sendMessage(msg);
						}
						
					} 
					catch (Exception e) 
					{
						//出现异常直接取消进度条
						updateHandler.sendEmptyMessage(1);
						//并关闭流和连接
						try
						{
							// The streams are closed before the connection is dropped, and errors
							// while closing are ignored.
							if(fos != null) fos.close();
							if(is != null) is.close();
						}
						catch (Exception e1)
						{
						}
						if(conn != null) conn.disconnect();
					}
					
					Looper.myLooper().quit();
				}
			}.start();
		}
		else
		{
			showToast("文件名无效");
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * can touch the dialog and start activities.
	 */
	private Handler updateHandler = new Handler()
	{
		public void dispatchMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					//进度提示
					if(downPd != null)
					{
						downPd.setMessage("已下载"+msg.arg1+"%");
					}
					break;
				case 1:
					//失败
					if(downPd != null)
					{
						downPd.dismiss();
						downPd = null;
					}
					showToast("下载失败");
					break;
				// msg.obj holds the bare file name. The .tmp file is renamed to it, and the system
				// is then asked to install the result as an Android package.
				case 2:
					//完毕
					if(downPd != null)
					{
						downPd.dismiss();
						downPd = null;
					}
					
					rename(msg.obj.toString());
					openAPKFile(Environment.getExternalStorageDirectory()+LogicData.FOLDER+msg.obj.toString());
					break;
			}
			super.dispatchMessage(msg);
		};
	};
	//去除.tmp
	private void rename(String fileName)
	{
		// Builds the same path that downloadFile wrote to, without the .tmp suffix.
		String filePath = Environment.getExternalStorageDirectory()+LogicData.FOLDER+fileName;
		File from = new File(filePath+".tmp");
		File to = new File(filePath);
		from.renameTo(to);
	}
	//打开安装文件
	private void openAPKFile(String filePath) 
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(filePath));
		// The package MIME type routes the file to the system package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * 处理网络请求类
	 */
	protected Handler errorHandler = new Handler() 
	{
		// Runs on the main thread. Message 100 shows the dataError string and 101 shows msg.obj as
		// text; other codes get no toast.
		public void dispatchMessage(Message msg)
		{
			switch(msg.what)
			{
				case 100:
					showToast(R.string.dataError);
					break;
				case 101:
					showToast((String)msg.obj);
					break;
			}
			super.dispatchMessage(msg);
		};
	};
	
	/**
	 * 展示异常信息
	 */
	protected void showInfo(String info)
	{
		// Can be called from any thread; showToast builds the toast when errorHandler handles the
		// message.
		Message msg = new Message();
		msg.what = 101;
		msg.obj = info;
		errorHandler.sendMessage(msg);
	}
	
	/**
	 * 显示帮助内容
	 */
	protected void showHelpScreen()
	{
		// The raw help resource is passed as HTML text to WebContentActivity under the content and
		// title keys it reads.
		String helpStr = SystemUtils.loadRaw(this,R.raw.help);
		Intent intent = new Intent(SuperActivity.this,WebContentActivity.class);
		intent.putExtra("content", helpStr);
		intent.putExtra("title", "使用帮助");
		startActivity(intent);
	}
	/**
	 * 系统版本升级服务
	 */
	protected void displayUpdateConfirm(final String url)
	{
		// Confirming runs downloadOrOpenAttachFile with the given url; cancelling only closes the
		// dialog.
		new AlertDialog.Builder(SuperActivity.this)
			.setTitle(res.getString(R.string.app_name))
			.setMessage(R.string.updateInfo)
			.setIcon(R.drawable.icon)
			.setPositiveButton(res.getString(R.string.update), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					downloadOrOpenAttachFile(url);
				}
			})
			.setNegativeButton(res.getString(R.string.cancel),null)
			.show();
	}
	
	/**
	 * 确认框--可以通过requestCode处理相应的事件,并重写onActivityResult
	 */
	protected void showConfirm(String content,int requestCode)
	{
		// CommonConfirmDialogActivity gets the text under "content", and the caller's requestCode
		// comes back in onActivityResult.
		Intent intent = new Intent(SuperActivity.this,CommonConfirmDialogActivity.class);
		intent.putExtra("content", content);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 初始化spinner
	 */
	protected void initSpinner(Spinner spinner,String[] array) 
	{
		ArrayAdapter<String>adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, array);                  
		adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spinner.setAdapter(adapter);
		spinner.setSelection(0);		//默认设置为不指定
	}
	
	/**
	 * 设置默认spinner数据
	 */
	protected void setSpinnerSelect(Spinner spinner,String value)
	{
		// A null or empty value leaves the selection unchanged, as does a value that matches no
		// item. Items are compared by toString, and the first match wins.
		if(value == null || value.length() == 0) return;
		for(int i=0; i< spinner.getCount(); i++)
		{
			if(value.equals(spinner.getItemAtPosition(i).toString()))
			{
				spinner.setSelection(i);
				break;
			}
		}
	}
}
