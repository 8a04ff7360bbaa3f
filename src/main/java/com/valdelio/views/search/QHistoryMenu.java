package com.valdelio.views.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valdelio.udpserver.UDPRevPackage;
import com.valdelio.udpserver.UDPSendPackage;
import com.valdelio.udpserver.UDPServer;
import com.valdelio.wifimusic.MusicActivity;
import com.valdelio.wifimusic.R;
import com.valdelio.wifimusic.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

public class QHistoryMenu {
	Button etext;

	QHistoryList data;

	AlertDialog menuDialog;
	RelativeLayout menuView;
	QMulSelList singleList;

	MusicActivity mct;
	public ProgressDialog mypDialog;
	AlertDialog modeDialog;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it, so this
	 * menu has to be constructed on a thread with a looper, normally the UI thread.
	 */
	Handler hUDPFeedBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UDPServer.UDPSEND: // search started
				clrData();
				mypDialog = new ProgressDialog(mct);
				mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mypDialog.setMessage(mct.getResources().getString(
						R.string.msg10));
				mypDialog.setIndeterminate(false);
				mypDialog.setCancelable(false);
				mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mypDialog.show();

				break;
			case UDPServer.UDPDATA: // reply received
				UDPRevPackage rev = (UDPRevPackage) msg.obj;
				// A reply whose feedback is exactly the sent payload is not listed. Any other
				// reply adds its sender's address.
				if (Arrays.equals(SecurtCode, rev.fback) == false) {
					// Entries start with sel false, so nothing counts as chosen until a row is
					// selected.
					addItem(new QMulSelitem(rev.net.getHostAddress(), false));
				}
				break;
			case UDPServer.UDPTIMEOUT: // search finished
				// mypDialog is created only for UDPSEND, so UDPTIMEOUT and UDPFAIL rely on that
				// message arriving first.
				mypDialog.dismiss();
				if (getSize() == 0) {
					// When PlayerData.getMode() is false, the user is offered the switch to local
					// mode; otherwise only msg13 is shown.
					if (!mct.PlayerData.getMode()) {
						createModeDialog();
						modeDialog.show();
					} else {
						MusicActivity.msg.showMessage(R.string.msg13);
					}
					break;
				}
				// With exactly one reply, row 0 is selected before getSelData reads the selection.
				// That address is stored and the picker is closed without user input.
				if (getSize() == 1) {
					// 自动选择
					singleList.setSeltionItem(0);
					String selIp = getSelData();
					etext.setText(selIp);
					Utils.newInstance().setIp(mct,selIp);
					menuDialog.dismiss();
					MusicActivity.msg.showMessageOther(getSelData());
				} else
					menuDialog.show();

				MusicActivity.msg.showMessage(R.string.msg12);
				break;
			case UDPServer.UDPFAIL: // send failed
				MusicActivity.msg.showMessageOther(R.string.cmd_fail);
				mypDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public QHistoryMenu(final MusicActivity mct, Button etext) {
		this.mct = mct;
		menuDialog = new AlertDialog.Builder(mct).create();
		menuView = (RelativeLayout) View.inflate(mct,
				R.layout.history, null);
		menuDialog.setView(menuView);

		Button bnOk = (Button) menuView.findViewById(R.id.bnOK);
		bnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelData can be an empty string, or a comma-joined list if several rows are
				// flagged; the value is stored as it comes.
				String selIp = getSelData();
				QHistoryMenu.this.etext.setText(selIp);
				Utils.newInstance().setIp(QHistoryMenu.this.mct,selIp);
				menuDialog.dismiss();
			}
		});
		Button bnCancel = (Button) menuView.findViewById(R.id.bnCancel);
		bnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		singleList = (QMulSelList) menuView.findViewById(R.id.listSel);
		this.etext = etext;
		// The fresh, empty history becomes the field through setData, which also empties the list
		// view.
		QHistoryList data = new QHistoryList();
		setData(data);

		singleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				singleList.setSeltionItem(position);
			}
		});

	}

	/**
	 * Payload of the search broadcast, also used for UDPDATA to filter replies.
	 */
	static byte[] SecurtCode = new byte[]{68,65,84,65,32,85,-86,0 ,10,0,-10};
	/**
	 * Builds a new dialog on each call and keeps it in modeDialog so the button listeners can
	 * dismiss it. The positive button switches the settings page to local mode.
	 */
	public void createModeDialog() {
		modeDialog = new AlertDialog.Builder(mct)
				.setTitle(R.string.lbSearchNone1)
				.setMessage(R.string.lbSearchNone2)
				.setNegativeButton(R.string.lbCancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								modeDialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								mct.setPage.setToLocalMode();

								modeDialog.dismiss();

							}
						}).create();
	}

	public void setData(QHistoryList data) {
		// The view is cleared before the history's values are copied in, so calling this twice
		// does not duplicate rows.
		QMulSelList singleList = (QMulSelList) menuView
				.findViewById(R.id.listSel);
		singleList.clearAll();
		singleList.AddItems(data.getValues());
		this.data = data;
	}

	public String getSelData() {
		QMulSelList singleList = (QMulSelList) menuView
				.findViewById(R.id.listSel);
		String data = singleList.getSeltionClient();
		if (data == null)
			data = "";
		return data;
	}

	/**
	 * Empties both the list view and the QHistoryList it was filled from.
	 */
	public boolean clrData() {
		QMulSelList singleList = (QMulSelList) menuView
				.findViewById(R.id.listSel);
		singleList.clearAll();
		data.clear();
		return true;
	}

	/**
	 * Adds to the list view only; the QHistoryList is left unchanged, and getSize counts the
	 * view's rows.
	 */
	public boolean addItem(QMulSelitem data) {
		QMulSelList singleList = (QMulSelList) menuView
				.findViewById(R.id.listSel);
		singleList.AddItem(data);
		return true;
	}

	public int getSize() {
		return singleList.getSize();
	}

	/**
	 * If the broadcast address cannot be resolved, nothing is sent and the handler receives no
	 * messages.
	 */
	public void search() {
		ArrayList<InetAddress> ips = new ArrayList<InetAddress>();
		try {
			ips.add(InetAddress.getByName("255.255.255.255"));
		} catch (UnknownHostException e) {
			return;
		}

		// The earlier ID_SEARCH package is removed through remvePackage before the new one is
		// sent.
		MusicActivity.udpServer.remvePackage(UDPSendPackage.ID_SEARCH);
		MusicActivity.udpServer.sendPackage(UDPSendPackage.ID_SEARCH, hUDPFeedBack,
				SecurtCode, 0, ips);
	}

}
