/*
 * Runs the UDP command chain that starts playback on remote devices, and sends the stop command.
 * initPlay snapshots the device addresses and sends a volume packet tagged with the next step's
 * id, which hUDPFeedBack reads back as msg.arg1 on each reply. After checking the reply text, it
 * passes that id to sendComman, so the chain runs volume, then sample rate, then play command,
 * then startPlay, which opens the data connections. busy blocks a new initPlay while a chain is in
 * progress. Timeouts drop the silent device from ipMains. stopPlay clears every queued step before
 * sending the stop.
 */
package com.valdelio.wifimusic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valdelio.udpserver.UDPRevPackage;
import com.valdelio.udpserver.UDPSendPackage;
import com.valdelio.udpserver.UDPServer;

import java.net.InetAddress;
import java.util.ArrayList;

public class PlayerCtrlUDP {
	/**
	 * The top bit marks a user value as data; the handler chains to a next command only when
	 * masking with it gives USRDATA_CMD. For example, USRDATA_DATA|20 = 0x80000014 masks to
	 * 0x80000000, so no command follows.
	 */
	public final static int USRDATA_DATA = 0x80000000;
	public final static int USRDATA_CMD  = 0;
	
	public static int CMD_START;
	public static int CMD_PLAY;
	public static int STATE_VOLM = 0;
	public static int STATE_SAMPLE = 1;
	public static int STATE_START = 2;
	public static int STATE_STOP = 3;
	public static int STATE_IDLE = 32;
	
	private String TAG = "PlayerACT";
	/**
	 * True from a successful initPlay until the chain ends or fails; while true, initPlay does
	 * nothing.
	 */
	public boolean busy = false;
	/**
	 * Empty until initPlay assigns it; removeIP, sendSample, sendPlay and sendSoundDefault use it.
	 */
	ArrayList<InetAddress> ipMains = new ArrayList<InetAddress>();
	MusicActivity activity;

	public PlayerCtrlUDP(MusicActivity activity){
		this.activity = activity;
    }
    
	/**
	 * A null argument clears the list, so the loop finds nothing and 0 is returned. A
	 * non-InetAddress leaves the list unchanged. Otherwise the first equal address is removed; for
	 * example, two addresses with one removed returns 1.
	 */
	public int removeIP(Object ad) {
		if (ad == null) {
			ipMains.clear();
		} else {
			if (!(ad instanceof InetAddress)) return ipMains.size();
		}
		int i;
		for (i=0;i<ipMains.size();i++) {
			if (ipMains.get(i).equals(ad)) {
				ipMains.remove(i);
				break;
			}
		}
		return ipMains.size();
	}
	
    /**
     * Maps a chained step id to its action; an id matching none of them does nothing, and the
     * result is true in every case.
     */
    private boolean sendComman(int pkgID) {
		if (pkgID == UDPSendPackage.ID_VOLM_PLAY) {
			initPlay();
		} else
    	if (pkgID == UDPSendPackage.ID_SAMPLE_PLAY) {
    		sendSample();
    	} else
    	if (pkgID == UDPSendPackage.ID_SEND_PLAY) {
    		sendPlay();
    	} else
    	if (pkgID == UDPSendPackage.ID_START_PLAY) {
    		startPlay();
    	} else
    	if (pkgID == UDPSendPackage.ID_STOP_PLAY) {
    		stopPlay();
    	} else
    	if (pkgID == UDPSendPackage.ID_NULL_PLAY) {
    		;
    	}
		return true;
	}

    private void sendSample() {
    	// A shallow copy is handed to udpServer, so later removals from ipMains do not change the
    	// list being sent to.
    	ArrayList<InetAddress> ips = (ArrayList<InetAddress>) ipMains.clone();
    	if (ips.size() == 0) {
    		activity.msg.showMessageOther (R.string.lbDevIPError);
    		return;
    	} else {
    		byte[] freqcmd = String.format(Utils.SOUND_LRCLK, 44100).getBytes();
    		// Removing the queued package first makes a repeat of this step replace the pending
    		// send instead of adding a second one.
    		activity.udpServer.remvePackage(UDPSendPackage.ID_SAMPLE_PLAY);
    		activity.udpServer.sendPackage(UDPSendPackage.ID_SAMPLE_PLAY, 
    						hUDPFeedBack, freqcmd, 
    						UDPSendPackage.ID_SEND_PLAY, ips);
    	}
    };
    
    private void sendPlay() {
    	ArrayList<InetAddress> ips = (ArrayList<InetAddress>) ipMains.clone();
    	if (ips.size() == 0) {
    		activity.msg.showMessageOther (R.string.lbDevIPError);
    		return;
    	} else {
	    	//创建发送命令包   
	    	byte[] playcmd = Utils.SOUND_START.getBytes();
	    	
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_SEND_PLAY);
			activity.udpServer.sendPackage(UDPSendPackage.ID_SEND_PLAY, 
					hUDPFeedBack, playcmd, 
					UDPSendPackage.ID_START_PLAY, ips);
    	}
    };
    
    /**
     * Final step of the chain: the data connections are opened and a new initPlay is allowed
     * again.
     */
    private void startPlay() {
    	activity.PlayerData.conManage.initConnects();
    	busy = false;
    }
    
    public void stopPlay() {
    	// The addresses come straight from the settings page rather than ipMains, so the stop also
    	// reaches devices dropped after a timeout or never started.
    	ArrayList<InetAddress> ips =  activity.setPage.getIps();
    	if (ips.size() == 0) {
    		activity.msg.showMessageOther (R.string.lbDevIPError);
    		return;
    	} else {
	    	//创建发送命令包   
	    	byte[] playcmd = Utils.SOUND_STOP.getBytes();
	    	// Every queued step id is removed, so no pending part of a running chain is sent after
	    	// the stop.
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_VOLM_PLAY);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_SAMPLE_PLAY);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_START_PLAY);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_SEND_PLAY);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_STOP_PLAY);
			activity.udpServer.sendPackage(UDPSendPackage.ID_STOP_PLAY, hUDPFeedBack, playcmd, 0, ips);
    	}
    };
    
    public void initPlay() {
    	// Repeat calls are ignored while a sequence runs. busy is cleared by startPlay, by a
    	// failed or unknown reply, by the stop's reply, or once every device has timed out.
    	if ( !busy) {
	    	// ipMains is replaced on each start, so devices dropped by earlier timeouts are tried
	    	// again.
	    	ipMains = activity.setPage.getIps();
	    	
			ArrayList<InetAddress> ips = (ArrayList<InetAddress>) ipMains.clone() ;
			if (ips.size()==0) {
				 activity.msg.showMessageOther(R.string.lbDevIPError);
				 return;
			}
			// busy is set only after the empty-list check, so a start with no devices leaves it
			// false.
			busy = true;
	    	byte[] playcmd = UDPServer.packageCmd(0);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_VOLM_PLAY);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_SAMPLE_PLAY);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_START_PLAY);
			activity.udpServer.remvePackage(UDPSendPackage.ID_SEND_PLAY);
	    	activity.udpServer.remvePackage(UDPSendPackage.ID_STOP_PLAY);
			activity.udpServer.sendPackage(UDPSendPackage.ID_VOLM_PLAY, 
					hUDPFeedBack, playcmd, 
					UDPSendPackage.ID_SAMPLE_PLAY, ips);
    	}
    }
    
    public void sendSoundDefault() {
        int time= 500;
        
        int volmdefault = Utils.newInstance().getSoundVal(activity);
        // The volume is sent in multiples of 4, with a 200 ms gap starting at 500. For a setting
        // of 18, cnt is 4, so values 0, 4, 8, 12 and 16 go at 500 to 1300, then 18 goes at 1500
        // because 18 % 4 = 2. Every value is tagged USRDATA_DATA, so its replies never chain a
        // command.
        int cnt = volmdefault/4;
        
    	int i;
    	activity.udpServer.remvePackage(UDPSendPackage.ID_VOLM_PLAY);
    	
    	// raise the volume in steps of 4, 200ms apart
    	for (i = 0; i <= cnt; i++) {
    		ArrayList<InetAddress> ips = (ArrayList<InetAddress>) ipMains.clone() ;
    		if (ips.size()==0) {
    			 activity.msg.showMessageOther(R.string.lbDevIPError);
    			 return;
    		}    		
    		if (i>0) {
    			byte[] cmd = UDPServer.packageCmd(i*4);
    			activity.udpServer.sendPackage(UDPSendPackage.ID_VOLM_PLAY, 
    					hUDPFeedBack, cmd, 
    					USRDATA_DATA|(i*4), ips, time);
    		} else {
    			byte[] cmd = UDPServer.packageCmd(0);
    			activity.udpServer.sendPackage(UDPSendPackage.ID_VOLM_PLAY, 
    					hUDPFeedBack, cmd, 
    					USRDATA_DATA, ips, time);
    		}
    		time += 200;
    	}
   		if ((volmdefault%4)>0) {
   			ArrayList<InetAddress> ips = (ArrayList<InetAddress>) ipMains.clone() ;
	    	if (ips.size()==0) {
				 activity.msg.showMessageOther(R.string.lbDevIPError);
			} else {
				byte[]  cmd = UDPServer.packageCmd(volmdefault);
		    	activity.udpServer.sendPackage(UDPSendPackage.ID_VOLM_PLAY, 
						  		hUDPFeedBack, cmd, 
						  		USRDATA_DATA|volmdefault, ips, time);
			};
    	}    	
    };
    
    
    Handler hUDPFeedBack = new Handler() {
    	
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// send started
				case UDPServer.UDPSEND:
				{	 
					UDPSendPackage pag = (UDPSendPackage) msg.obj;	 
					// The progress bar is shown for every send except volume packets, so the
					// volume ramp does not show it.
					if (pag.id != UDPSendPackage.ID_VOLM_PLAY)
						activity.playPage.showProgressBar(true);
					
				}
				break;
				// reply received
				case UDPServer.UDPDATA: 	
				{ 
					activity.playPage.showProgressBar(false);
					UDPRevPackage rev = (UDPRevPackage) msg.obj;	 
					// The reply bytes are decoded with the platform default charset before being
					// compared with the expected replies.
					String fb = new String(rev.fback,0,rev.fback.length);
					if (msg.arg2 == UDPSendPackage.ID_VOLM_PLAY) 
					{ ;
					} else
					if (msg.arg2 == UDPSendPackage.ID_SAMPLE_PLAY) 
					{ 	
						// OK and NOK both let the chain continue; any other reply ends it and
						// clears busy.
						if (fb.equals(Utils.SOUND_OK) || fb.equals(Utils.SOUND_NOK)) {;
					    } else {
				    	
				    		activity.msg.showMessageOther(R.string.cmd_sample_rate_fail);
				        
				    		busy = false;
				    		return;
				    	}
					} else
					if (msg.arg2 == UDPSendPackage.ID_SEND_PLAY) 
					{
						if (fb.equals(Utils.SOUND_OK) || fb.equals(Utils.SOUND_NOK)) {;
						}else {				
							activity.msg.showMessageOther(R.string.cmd_start_fail);
							busy = false;
							return;
						}
					} else
					if (msg.arg2 == UDPSendPackage.ID_STOP_PLAY) 
					{ 
						// Only an exact OK is accepted for a stop; any other reply reports
						// failure.
						if (fb.equals(Utils.SOUND_OK)) {;
						}else {
							activity.msg.showMessageOther(R.string.cmd_stop_fail);
							busy = false;
							return;
						}
						
						activity.playPage.mMsgTextView.setText("");
						// The stop removed any pending step, so no sequence runs any more.
						busy = false;
					} else
					{
						// A reply for an unknown package ends the chain.
						busy=false;
						return;
					};
			   	   
					// A volume reply from initPlay carries ID_SAMPLE_PLAY here and so triggers
					// sendSample, while ramp replies carry the data bit and are ignored.
					int val = msg.arg1;
					
					// arg1 holds the next command unless it is marked as data
					if ((val & USRDATA_DATA) == USRDATA_CMD) 
						sendComman(val);
				}
		    	break;
		    	// send or receive timeout
		    	case UDPServer.UDPTIMEOUT:
		    	case UDPServer.UDPFAIL:
		    	{
		    		Log.v(TAG,"UDPTIMEOUT");
		    		String ip = "";
					// A device is removed only when the failure names its address and the packet
					// was a command. Data packets from the volume ramp time out without pruning.
					// Removing the last device clears busy.
					if (msg.obj instanceof InetAddress) {
						ip = ((InetAddress) msg.obj).getHostAddress();
						int val = msg.arg1;
						if ((val & USRDATA_DATA) == USRDATA_CMD) {
							removeIP(msg.obj);
							if (ipMains.size() == 0) busy = false;
						}
					}
					
					if (msg.arg2 == UDPSendPackage.ID_VOLM_PLAY) 
					{ 
						// All queued volume packets are dropped, not only the one for the silent
						// device.
						activity.udpServer.remvePackage(UDPSendPackage.ID_VOLM_PLAY);
						activity.msg.showMessageOther(ip,R.string.cmd_start_no_response);
					} else
					if (msg.arg2 == UDPSendPackage.ID_SAMPLE_PLAY) 
					{ 
						activity.msg.showMessageOther(ip,R.string.cmd_sample_rate_no_response);
				    	
					} else
					if (msg.arg2 == UDPSendPackage.ID_SEND_PLAY) 
					{
						activity.msg.showMessageOther(ip,R.string.cmd_start_no_response);
					}  else
					if (msg.arg2 == UDPSendPackage.ID_STOP_PLAY) 
					{ 
						activity.msg.showMessageOther(ip,R.string.cmd_stop_no_response);
					};
					activity.playPage.showProgressBar(false);
		    	}
		    };
		};
    };
}
