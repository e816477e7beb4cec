package com.velsalix.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;

/**
 * The app's background service. LoginActivity and DesktopActivity start and bind it and talk to it
 * through a Messenger: 1 registers and 2 unregisters the sender's replyTo, 100 reports a connected
 * desktop session and 102 its disconnect.
 */
public class ViewerMainService extends Service {
	private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	private boolean sessionConnected = false;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					clients.add(msg.replyTo);
					break;
				case 2:
					clients.remove(msg.replyTo);
					break;
				case 100:
					sessionConnected = true;
					break;
				case 102:
					sessionConnected = false;
					break;
				default:
					super.handleMessage(msg);
			}
			Log.d("ViewerMainService", "message " + msg.what + ", clients " + clients.size() + ", session " + sessionConnected);
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
