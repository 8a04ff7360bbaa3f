/*
 * Runs the settings panel of MusicActivity. It finds the buttons and the volume SeekBar, handles
 * every click in one onClick, and sets the volume either on the device's music stream through
 * AudioManager or by sending UDP volume commands to the addresses typed into the host button. The
 * flag in actvity.PlayerData chooses the path: true means local playback. Switching it rescales
 * the bar to the stream maximum or to 0–100. The seek listener is detached while the bar is
 * rescaled and reattached in a finally block, so those setProgress calls send no command.
 */
package com.valdelio.wifimusic;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.valdelio.udpserver.UDPSendPackage;
import com.valdelio.udpserver.UDPServer;
import com.valdelio.views.search.QHistoryMenu;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SetPage implements View.OnClickListener {
	//设置界
	private MusicActivity actvity;
	private ImageButton bnSearch;
	public Button mHostIpEdit;
	public Button bnTimeSet;
	public Button bnModeSet;
	private Button bnWifi;
	public SeekBar soundBar;
	QHistoryMenu SearchMenu;
	AudioManager audioManager;
	/**
	 * Reused by the touch listener, which refreshes it on every touch before reading widthPixels.
	 */
	DisplayMetrics DM=new DisplayMetrics();
	Handler hUDPFeedBack;

	public SetPage(MusicActivity actvity)
	{
		this.actvity=actvity; 
		audioManager = (AudioManager) actvity.getSystemService(Context.AUDIO_SERVICE);
		// Bound to the main looper so UDP feedback can update the UI. UDPTIMEOUT means the target did
		// not respond and carries an InetAddress; UDPFAIL means sending the command failed.
		this.hUDPFeedBack= new Handler(actvity.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what){
					case UDPServer.UDPTIMEOUT: 
						//目标无响应
						{
							String ip="";
							if(msg.obj instanceof InetAddress)
			    			ip=((InetAddress)msg.obj).getHostAddress();

							MusicActivity.msg.showMessageOther(ip, R.string.no_response);
							break;
						}
					case UDPServer.UDPFAIL:
						//命令发送失败
						MusicActivity.msg.showMessageOther(R.string.cmd_fail);
						break;				
				}
			}
		};
		initViews();
	}

	private void initViews()// 控件初始化
	{ 
		LinearLayout lySet = (LinearLayout)actvity.findViewById(R.id.setpage);
		lySet.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				actvity.getWindowManager().getDefaultDisplay().getMetrics(DM) ;
				// Touches within 10 px of either side edge are not consumed and so can reach other
				// handlers; all other touches are swallowed. For example, with a width of 1080,
				// x=5 and x=1075 return false, while x=500 returns true.
				if(event.getX() < 10 || (DM.widthPixels - 10)<event.getX()) return false;
				return true;
			}
		});

		// 定义查询图标按钮
		bnSearch= ((ImageButton) actvity.findViewById(R.id.bnSearch));
		bnWifi= ((Button) actvity.findViewById(R.id.bnWifi));
		mHostIpEdit= (Button) actvity.findViewById(R.id.etTargetIP);
		bnTimeSet= (Button) actvity.findViewById(R.id.bnTimeSet);
		bnModeSet= (Button) actvity.findViewById(R.id.cbMode);
		//定义事件监听器
		bnSearch.setOnClickListener(this);
		bnWifi.setOnClickListener(this);
		bnTimeSet.setOnClickListener(this);
		bnModeSet.setOnClickListener(this);

		// The search icon and the host button both open this menu, which is given the host button.
		SearchMenu= new QHistoryMenu(actvity, mHostIpEdit);
		soundBar= ((SeekBar) actvity.findViewById(R.id.seekBarSound));
		// Shows the stored target address, or the default from Utils.getIP when none has been
		// saved.
		mHostIpEdit.setText(Utils.newInstance().getIP(actvity));
		mHostIpEdit.setOnClickListener(this);
		// The saved play mode chooses the scale: the device stream range when local, 0–100 when
		// remote.
		if(Utils.newInstance().getPlayMode(actvity))
		{
			bnModeSet.setText(R.string.lbPlayLocal);
			//获得设备当前音量
			soundBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			soundBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}else{
			bnModeSet.setText(R.string.lbPlayWIFI);
			soundBar.setMax(100);
			soundBar.setProgress(Utils.newInstance().getSoundVal(actvity));
		}
		soundBar.setProgress(Utils.newInstance().getSoundVal(actvity));
		// Attached only after all the setProgress calls above, so starting up sends no volume
		// command and does not change the stream.
		soundBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}

	/**
	 * Forces local mode and loads the device's current music volume into the bar without firing
	 * the listener.
	 */
	public void setToLocalMode()
	{
		actvity.PlayerData.setMode(true);
		bnModeSet.setText(R.string.lbPlayLocal);
		//获得设备当前音量
		soundBar.setOnSeekBarChangeListener(null);
		try
		{
			soundBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			soundBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}finally
		{
			soundBar.setOnSeekBarChangeListener(seekBarChangeListener);
		}
	}

	/**
	 * Reloads the bar from the device music stream whatever the current mode is, again without
	 * firing the listener.
	 */
	public void initVol()
	{
		//获得设备当前音量
		soundBar.setOnSeekBarChangeListener(null);
		try
		{
			soundBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			soundBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}finally
		{
			soundBar.setOnSeekBarChangeListener(seekBarChangeListener);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==bnSearch)
		{
			SearchMenu.search(); 
		}
		else if(v==mHostIpEdit)
		{
			SearchMenu.search(); 
		}
		else if(v==bnWifi)
		{
			actvity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		}
		else if(v==bnTimeSet)
		{
			Intent mIntent=new Intent();
			mIntent.setClass(actvity, TimeSetActivity.class);
			// TimeSetActivity finishes with RESULT_OK when back is pressed; request code 1
			// identifies it to the activity.
			actvity.startActivityForResult (mIntent, 1);
		}
		else if(v==bnModeSet)
		{
			actvity.PlayerData.setMode(!actvity.PlayerData.getMode());
			if(actvity.PlayerData.getMode())
			{
				bnModeSet.setText(R.string.lbPlayLocal);
				//获得设备当前音量
				soundBar.setOnSeekBarChangeListener(null);
				try
				{
					soundBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					soundBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				}finally
				{
					soundBar.setOnSeekBarChangeListener(seekBarChangeListener);
				}
			}else{
				soundBar.setOnSeekBarChangeListener(null);
				try
				{
					soundBar.setMax(100);
					soundBar.setProgress(Utils.newInstance().getSoundVal(actvity));
				}finally
				{
					soundBar.setOnSeekBarChangeListener(seekBarChangeListener);
				}
				bnModeSet.setText(R.string.lbPlayWIFI);
			}
			// Persists the toggled mode so that initViews restores the same scale the next time.
			Utils.newInstance().setPlayMode(actvity, actvity.PlayerData.getMode());
		}
	}

	/**
	 * Moves the bar one step and clamps it to 0..max. Going down at 0 returns early. Going up at
	 * max leaves the value as it is but still carries on, so in remote mode the current level is
	 * sent again. For example, with max 100 and progress 100, up sends 100.
	 */
	public void volAbj(boolean up) {
		if(up){
			if(soundBar.getProgress()<soundBar.getMax())
				soundBar.setProgress(soundBar.getProgress()+1);
		}else
		{
			if(soundBar.getProgress()>0)
				soundBar.setProgress(soundBar.getProgress()-1);
			else
				return;
		}
		// In remote mode this uses the same ID_VOLM remove-then-send pair as onProgressChanged,
		// but with the single address from getIp. A name that cannot be resolved returns without
		// sending or saving.
		if(!actvity.PlayerData.getMode())
		{
			ArrayList<InetAddress> ips= new ArrayList<InetAddress>();
			try {
				ips.add(InetAddress.getByName(getIp()));
			} catch (UnknownHostException e) {
				return;
			}
			byte[] cmd = UDPServer.packageCmd(soundBar.getProgress());
			// Saved here because key presses never reach onStopTrackingTouch.
			Utils.newInstance().setSoundVal(actvity, soundBar.getProgress());

			MusicActivity.udpServer.remvePackage(UDPSendPackage.ID_VOLM);
			MusicActivity.udpServer.sendPackage(UDPSendPackage.ID_VOLM, hUDPFeedBack, cmd, 0, ips);
		}
	}
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(actvity.PlayerData.getMode())
			{
				// Flag 0 sets the stream level without asking the system to show its volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);
				MusicActivity.msg.showMessage(MusicActivity.msg.getString(R.string.lbVolumeleve)+" : "+progress);
			}
			else{
				MusicActivity.msg.showMessage(MusicActivity.msg.getString(R.string.volume)+" : "+progress+"%");
				// An empty list, for example when no token resolves, sends nothing.
				ArrayList<InetAddress> ips= getIps();
				if(ips.size()!=0){
					byte[] cmd = UDPServer.packageCmd(progress);
					MusicActivity.udpServer.remvePackage(UDPSendPackage.ID_VOLM);
					MusicActivity.udpServer.sendPackage(UDPSendPackage.ID_VOLM ,hUDPFeedBack, cmd, 0 , ips  );
				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// In remote mode the level is saved only when the drag ends, so preferences are not
			// written on every step.
			if(!actvity.PlayerData.getMode())
			{
				//保存音量值
				Utils.newInstance().setSoundVal(actvity, soundBar.getProgress());
			}
		}};


		/**
		 * @return 目标设备IP
		 */

		public String getIp() {
			// The raw button text, which may hold several addresses separated by commas or spaces.
			return mHostIpEdit.getText().toString();
		}

		/**
		 * @return 多目标IP地址
		 */
		public ArrayList<InetAddress>  getIps() {
			ArrayList<InetAddress> addrs= new ArrayList<InetAddress>();
			String[] ips= mHostIpEdit.getText().toString().split("[, ]");
			for(int i=0; i<ips.length; i++)
			{
				// 跳过分隔符之间的空项，否则会解析为本机地址
				if(ips[i].isEmpty()) continue;
				InetAddress addr;
				try {
					// A token that fails to resolve is skipped without notice, so the list may be
					// shorter than the number of tokens.
					addr= InetAddress.getByName(ips[i]);
				} catch (Exception e) {continue;}
				addrs.add(addr);
			}
			return addrs;
		}
}
