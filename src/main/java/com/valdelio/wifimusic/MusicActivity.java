/*
 * Runs a three-page swipe screen for music, playlist and settings, with a rolling navigation bar
 * kept in step with the page view in both directions. It builds the page objects, a UDP control
 * object and a TCP data object, and keeps a partial wake lock and a full Wi-Fi lock for network
 * playback. Broadcast receivers turn a timer broadcast into starting the playlist, screen-off into
 * a repeat of the lock step, and call events into UI_PHORUN or UI_PHOIDLE messages on
 * PlayerData.hUICtrl. onCreate builds pages, handler and locks before registering the receivers
 * that use them, and shows the saved timer settings as a one-line summary on the settings page.
 */
package com.valdelio.wifimusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.w.song.widget.navigation.RollNavigationBar;
import cn.w.song.widget.navigation.RollNavigationBar.NavigationBarListener;
import cn.w.song.widget.scroll.SlidePageView;
import cn.w.song.widget.scroll.SlidePageView.OnPageViewChangedListener;

import com.valdelio.data.MyNavigationBarAdapter;
import com.valdelio.data.QMessage;
import com.valdelio.udpserver.UDPServer;
import com.valdelio.views.dialog.QPopupWindow;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The static fields udpServer, msg and quitDailog are reassigned in each onCreate, so the most
 * recently created instance owns them.
 */
public class MusicActivity extends Activity {
	private String TAG = "MusicActivity";
	/**
	 * Values for hMsg's Message.what. handleMessage has branches only for PLAY_ON, LIST_ON and
	 * WIFI_ACQ; the two OFF codes reach the default case and do nothing.
	 */
	public static final int STATE_CHANGE_PLAY_ON = 1;
	public static final int STATE_CHANGE_PLAY_OFF = 2;
	public static final int STATE_CHANGE_LIST_ON = 3;
	public static final int STATE_CHANGE_LIST_OFF = 4;
	public final static int WIFI_ACQ = 5;
	public PlayerDataTCP PlayerData;
	public static UDPServer udpServer;
	public SetPage setPage;
	public ListPage listPage;
	public PlayPage playPage;
	public ContentResolver mContentResolver;
	public static QMessage msg;
	public PlayerCtrlUDP playerCtrl;
	private PowerManager mPowerManager;

	public PowerManager.WakeLock mWakeLock;
	public WifiManager mWifiManager;
	public WifiManager.WifiLock mWifiLock;

	/**
	 * The three arrays are parallel: index i gives the label, icon and selected icon of navigation
	 * item i, which matches page i of spv. The loop reads photo[i] and photoSelected[i] up to
	 * title.length, so all three must have the same length.
	 */
	private int[] title = { R.string.music, R.string.lbPlaylist, R.string.setting };
	private int[] photo = { R.drawable.nav_menu_home, R.drawable.nav_menu_hot,
			R.drawable.nav_menu_category };
	private int[] photoSelected = { R.drawable.nav_menu_home_selected, R.drawable.nav_menu_hot_selected,
			R.drawable.nav_menu_category_active };
	public SlidePageView spv;
	public RollNavigationBar rnb;
	public Handler hMsg;
	public Boolean screenClr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		rnb = (RollNavigationBar) findViewById(R.id.uiademo_ui_RollNavigationBar);
		spv = (SlidePageView) findViewById(R.id.uiademo_ui_SlidePageView);
		// Each map carries the keys "title", "photo" and "photoSelected", one per navigation item
		// in page order, and the list is handed to MyNavigationBarAdapter.
		List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(title[i]));
			map.put("photo", photo[i]);
			map.put("photoSelected", photoSelected[i]);
			list.add(map);
		}
		rnb.setSelecterMoveContinueTime(0.1f);
		rnb.setSelecterDrawableSource(R.drawable.nav_menu_bg);
		// Item 0 starts selected to match the first page the SlidePageView shows.
		rnb.setSelectedChildPosition(0);

		final MyNavigationBarAdapter adapter = new MyNavigationBarAdapter(this, list);
		rnb.setAdapter(adapter);
		rnb.setNavigationBarListener(new NavigationBarListener() {

			@Override
			public void onNavigationBarClick(int currChildPositon, View currChildView,
					MotionEvent event) {
				switch (event.getAction()) {
				// 当你在自定义的NavigationBar里的某个子图标里加入了其他的View，那么点击该View时也会触发该方法
				case MotionEvent.ACTION_DOWN:
					// spv的setCurrPagePosition(int)方法可以直接跳转到指定的页面
					spv.setCurrPagePosition(currChildPositon);
					// spv的CurrPageScrollToScreenCenter()方法可以使当前的页面慢慢的移动到选中区域(就是屏幕中央)
					spv.CurrPageScrollToScreenCenter();
					break;
				}
			}
		});

		// 设置在滑动SlidePageView时，NavigationBar会跟着SlidePageView一起滚动(接下来的代码)
		
		OnPageViewChangedListener pvcl = new OnPageViewChangedListener() {
			/*
			 * 这是自定义的SlidePageView里的方法， 当SlidePageView里某一页的绝对位置改变时方法会被触发
			 * （这和当某一页的相对位置改变时触发的方法有很大不同）
			 */
			@Override
			public void OnPageViewChanged(int currPagePosition, View currPageView) {
				// 使NavigationBar的选中区域的位置和SlidePageView当前页位置相对应
				rnb.setSelectedChildPosition(currPagePosition);
				// 更新NavigationBar里各视图的显示
				rnb.refreshView(adapter);
	
			}
		};
		// Together with the bar's click listener, this links the two widgets both ways: tapping
		// the bar moves the pages, and swiping the pages moves the bar.
		spv.setOnPageViewChangedListener(pvcl);
		/*
		 * PageViewChangedListener事件的触发条件：
		 *此方法会在SlidePageView的内容由一个整体平移变为逐个页面滚动 当SlidePageView的内容不断发生变化时一直被触发
		 * （触发时currPageView显示的是某一页的局部视图）； 当滚动结束时，SlidePageView的内容也不发生变化时触发
		 * （触发时currPageView显示的是某一页的整体视图）
		 */
		
		mContentResolver = getContentResolver();
		// msg and udpServer are created before the three pages, which are each given this
		// activity.
		msg = new QMessage(this);
		udpServer = new UDPServer();

		setPage = new SetPage(this);
		listPage = new ListPage(this);
		playPage = new PlayPage(this);

		// The handler is created on the UI thread in onCreate, so handleMessage runs on that
		// thread. Its WIFI_ACQ case calls acquire only on a lock that is already held; with
		// reference counting off, that leaves it held once.
		hMsg = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STATE_CHANGE_PLAY_ON:
					listPage.setPlayState(false);
					break;
				case STATE_CHANGE_LIST_ON:
					playPage.setPlayState(false);
					break;
				case WIFI_ACQ:
					if (mWakeLock.isHeld()) {
						mWakeLock.acquire();
					}
					if (mWifiLock.isHeld()) {
						mWifiLock.acquire();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		createQuitDialog();

		// 申请电源管理服务
		mPowerManager = (PowerManager) this.getSystemService(
				Context.POWER_SERVICE);
		mWakeLock = this.mPowerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "MYWIFIWAKE_LOCK");
		// With reference counting off, acquiring a held lock changes nothing, and a single release()
		// in setWifiOn(false) or onDestroy frees it.
		mWakeLock.setReferenceCounted(false);
		// 申请wifi管理服务
		mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = this.mWifiManager
				.createWifiLock(
						WifiManager.WIFI_MODE_FULL,
						"MYWIFIWAKE_LOCK_NEVER_SLEEP");
		// Same counting rule as the wake lock.
		mWifiLock.setReferenceCounted(false);	
		// Thread priority 3 is below Thread.NORM_PRIORITY (5); this is the UI thread running
		// onCreate.
		Thread.currentThread().setPriority(3);
		// 打开ffmpeg客户端
		try {
			// The FFMpeg object is created only for its constructor and is not kept. On
			// FFMpegException the trace is printed and startup continues.
			new FFMpeg();
		} catch (FFMpegException e) {
			e.printStackTrace();
		}
		playerCtrl = new PlayerCtrlUDP(this);
		PlayerData = new PlayerDataTCP(this);

		// The timer receiver listens only for the app's own "com.valdelio.timingRev" action.
		timingRev = new TimeBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
	
		filter.addAction("com.valdelio.timingRev");
		registerReceiver(timingRev, filter);
		
		sceenRev = new SceenOffBroadcastReceiver();
		IntentFilter sceenfilter = new IntentFilter();
	
		sceenfilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(sceenRev, sceenfilter);
	
		// An extra named "timing" in the launch intent starts the playlist at once; any other
		// launch sends the alarm reset broadcast. listPage was assigned above, so the early return
		// is not taken and the steps below still run.
		Bundle bundle = getIntent().getExtras();
		if ((bundle != null) && bundle.containsKey("timing")) {
			if (listPage == null)
				return;
			listPage.playList();
		} else {
			sendBroadcast(new Intent("android.alarm.valdelio.reset"));
		}
		setPage.bnTimeSet.setText(getTimeInfor());

		// PlayerData already exists here, and every call event is forwarded to its hUICtrl
		// handler.
		phoneReceiver = new PhoneReceiver();
		IntentFilter phofilter = new IntentFilter();
		phofilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		phofilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneReceiver, phofilter);

	}

	/**
	 * Reads the default shared preferences written under TimeSetActivity's keys. If the timer is
	 * off, it returns the lbTimeDisable string. If it is on, it starts from the stored time
	 * (default "8:30") and appends a space and a day label for each enabled week key in order 0 to
	 * 6. Example: time "7:00" with only Week1 and Week5 set gives "7:00 " + lbWeek1 + " " +
	 * lbWeek5.
	 */
	public String getTimeInfor() {

		boolean en = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(TimeSetActivity.KEYSTART, false);
		String res;
		if (!en)
			res = getString(R.string.lbTimeDisable);
		else {
			res = PreferenceManager.getDefaultSharedPreferences(this)
					.getString(TimeSetActivity.KEYTIME, "8:30");
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TimeSetActivity.KEYWeek0, false))
				res += " " + getString(R.string.lbWeek0);
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TimeSetActivity.KEYWeek1, false))
				res += " " + getString(R.string.lbWeek1);
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TimeSetActivity.KEYWeek2, false))
				res += " " + getString(R.string.lbWeek2);
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TimeSetActivity.KEYWeek3, false))
				res += " " + getString(R.string.lbWeek3);
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TimeSetActivity.KEYWeek4, false))
				res += " " + getString(R.string.lbWeek4);
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TimeSetActivity.KEYWeek5, false))
				res += " " + getString(R.string.lbWeek5);
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(TimeSetActivity.KEYWeek6, false))
				res += " " + getString(R.string.lbWeek6);
		}
		return res;
	}

	/**
	 * An outgoing-call broadcast posts UI_PHORUN directly. Any other action it receives, here
	 * PHONE_STATE, registers the shared listener with TelephonyManager for call-state changes.
	 */
	public class PhoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("android.intent.action.NEW_OUTGOING_CALL")) {
	
				String phoneNumber = intent
						.getStringExtra("android.intent.extra.PHONE_NUMBER");

				// Removing before sending keeps at most one UI_PHORUN queued, even when several
				// call broadcasts arrive close together.
				PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_PHORUN);
				PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_PHORUN);

				Log.d(TAG, "call OUT:" + phoneNumber);

			} else {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Service.TELEPHONY_SERVICE);
				tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}

		/**
		 * IDLE maps to UI_PHOIDLE and RINGING to UI_PHORUN; OFFHOOK has no case. Each send is
		 * preceded by a remove of the same code, so at most one of it stays queued. onDestroy
		 * detaches this listener with LISTEN_NONE.
		 */
		PhoneStateListener listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
		
					PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_PHOIDLE);
					PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_PHOIDLE);

					break;

				case TelephonyManager.CALL_STATE_RINGING:
			
					PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_PHORUN);
					PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_PHORUN);
					break;
				}
			}
		};
	}
	
	/**
	 * Starts the playlist whenever the timer action arrives, both at launch and while the activity
	 * runs.
	 */
	private class TimeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listPage != null)
				listPage.playList();
		}
	}

	private class SceenOffBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!PlayerData.localMode){
				// Posts WIFI_ACQ so the lock step runs once more one second after the screen goes
				// off. None of this happens while PlayerData.localMode is true.
				hMsg.sendEmptyMessageDelayed(WIFI_ACQ, 1000);
				// These two calls act only on locks that are already held, so a lock that was
				// never acquired stays free after the screen goes off.
				if (mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}
				if (mWifiLock.isHeld()) {
					mWifiLock.acquire();
				}
			}
		}
	}
	 /**
	  * All three are assigned in onCreate and unregistered both in onDestroy and in the quit
	  * dialog's positive branch.
	  */
	 PhoneReceiver phoneReceiver; 
	 
	 TimeBroadcastReceiver timingRev;
	
	SceenOffBroadcastReceiver sceenRev;
	

	/**
	 * Only resultCode is checked; requestCode is ignored. RESULT_OK sends the alarm reset
	 * broadcast and rebuilds the timer label from the preferences. Any other result changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (resultCode) {
		case RESULT_OK:
			sendBroadcast(new Intent("android.alarm.valdelio.reset"));
			setPage.bnTimeSet.setText(getTimeInfor());
			break;
		default:
	
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the cases in onOptionsItemSelected and must stay in step with
		// it. The order value 1 puts About after the other two.
		menu.add(0, 0, 0, R.string.load_music);
		menu.add(0, 1, 0, R.string.lbSearch);
		menu.add(0, 2, 1, R.string.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			playPage.loadAudioData();
			break;
		case 1:
			playPage.MusicSearch.menuDialog.show();
			break;
		case 2:
			createaboutWindow();
			break;
		default:
			break;
		}
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each lock is released only if it is held, so calling release on an unheld lock is
		// avoided here.
		if ((mWifiLock != null) && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
		if ((mWakeLock != null) && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		unregisterReceiver(timingRev);
		unregisterReceiver(sceenRev);
		unregisterReceiver(phoneReceiver);
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneReceiver.listener,
				PhoneStateListener.LISTEN_NONE);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the Wi-Fi warning appears again each time the activity returns
		// while Wi-Fi is off. The volume is re-read only when Utils' play mode returns true.
		if (!mWifiManager.isWifiEnabled()) {
			msg.showMessage(R.string.wifi_unenable);
		}
		if (Utils.newInstance().getPlayMode(MusicActivity.this))
			if (setPage != null)
				setPage.initVol();
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume keys are consumed on key-up as well as key-down, so the framework's own volume
		// handling never sees them; onKeyDown routes them to setPage.volAbj instead.
		if (KeyEvent.ACTION_UP == event.getAction()) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back shows the quit dialog instead of finishing the activity. The repeat-count test
		// means holding the key reacts only to its first event.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				quitDailog.show();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 按下了音量增加键
				setPage.volAbj(true);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 按下了音量减小键
				setPage.volAbj(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * true acquires both locks. false releases each lock only if it is held.
	 */
	public void setWifiOn(boolean on) {
		if (on) {
			// Each call with true holds each lock; one release frees it.
			mWifiLock.acquire();
			mWakeLock.acquire();
		} else {
			if ((mWifiLock != null) && mWifiLock.isHeld()) {
				mWifiLock.release();
			}
			if ((mWifiLock != null) && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

	}

	static AlertDialog quitDailog;

	/**
	 * The positive button queues UI_STOP, saves the host IP text and the sound bar position
	 * through Utils, and unregisters the three receivers. It then sleeps 800 ms on the calling
	 * thread and ends the process with System.exit(0), so onDestroy's cleanup is not relied on.
	 * The negative button only dismisses the dialog.
	 */
	public void createQuitDialog() {
		DialogInterface.OnClickListener OnCL = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				if (i == DialogInterface.BUTTON_POSITIVE) {
					PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_STOP);
					PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_STOP);
					Utils.newInstance().setIp(MusicActivity.this, setPage.mHostIpEdit
							.getText().toString());
					Utils.newInstance().setSoundVal(MusicActivity.this, setPage.soundBar.getProgress());
					unregisterReceiver(timingRev);
					unregisterReceiver(sceenRev);
					unregisterReceiver(phoneReceiver);
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.exit(0);
				} else if (i == DialogInterface.BUTTON_NEGATIVE) {
					quitDailog.dismiss();
				}
			}
		};
		quitDailog = new AlertDialog.Builder(this).setTitle(R.string.tileQuit)
				.setNegativeButton(R.string.lbCancle, OnCL)
				.setPositiveButton(R.string.lbQuit, OnCL).create();
	}

 
	 	
	/**
	 * The popup is sized against the root view's current width, for example 720 px × 0.8 gives 576
	 * px, and is centred vertically. Tapping the address line starts an ACTION_SENDTO mailto
	 * intent; any exception from startActivity, such as having no mail app, is silently ignored.
	 */
	protected QPopupWindow createaboutWindow() {

		View view = findViewById(R.id.lymain);
		LinearLayout lout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.about, null);

		QPopupWindow popupWindow = new QPopupWindow(lout,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

		TextView tv3 = (TextView) lout.findViewById(R.id.textView3);
		tv3.setText(Html.fromHtml("<u>mailto:support@mail.example</u>"));
		tv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("mailto:support@mail.example");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(it);
				} catch (Exception e) {

				}
			}
		});

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.update();

		popupWindow.setWidth((int) (view.getWidth() * 0.8));

		popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);

		
		return popupWindow;
	}


	
}
