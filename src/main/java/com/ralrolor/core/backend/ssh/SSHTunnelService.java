/*
 * Runs an SSH tunnel as an Android service. onStartCommand builds a ServerProfile from intent
 * extras and starts a worker thread. That thread connects, authenticates and opens a local port
 * forward to the target host and port. It stores the chosen port in AppState.localPort and
 * broadcasts "ssh-is-connected". When a host key or password needs the user, the worker posts to
 * uiHandler, which opens a dialog activity and registers responseReceiver, and the worker blocks
 * on authLock until the receiver or onDestroy wakes it. Failures are stored in
 * LoginActivity.connectionError and stop the service, and a dropped link broadcasts "ssh-is-lost".
 */
package com.ralrolor.core.backend.ssh;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.ConnectionMonitor;
import ch.ethz.ssh2.InteractiveCallback;
import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.LocalPortForwarder;
import ch.ethz.ssh2.ServerHostKeyVerifier;

import ch.ethz.ssh2.channel.LocalAcceptThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ralrolor.core.LoginActivity;
import com.ralrolor.core.ui.dialogs.FingerPrintDialog;
import com.ralrolor.core.ui.dialogs.SSHPasswordDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import app.rating.AppState;
import vnc.ServerProfile;
import app.connection.ConnectionsDbAdapter;

/**
 * Acts as host key verifier, keyboard-interactive callback and connection monitor, so the
 * Connection calls back into this instance.
 */
public class SSHTunnelService extends Service implements ServerHostKeyVerifier, InteractiveCallback, ConnectionMonitor {
		private Connection sshClient;
	    private LocalPortForwarder portForward;
	    private ServerProfile session;
	    /**
	     * The worker thread waits on this lock while a dialog is open. notifyAll from
	     * responseReceiver or onDestroy releases it.
	     */
	    private static final Object authLock = new Object();
	    /**
	     * Starts from the stored fingerprint check and is overwritten by the dialog answer. Its
	     * final value is the verifier's result.
	     */
	    private boolean fingerprintAccepted = false;
	    /**
	     * Set once the handshake succeeds and cleared by closeConnections. Authentication runs
	     * only while it is true.
	     */
	    private volatile boolean connected = false;
	    /**
	     * Static flags for code outside the service. disconnecting is true while the teardown
	     * thread runs, and connecting is true while the worker thread runs.
	     */
	    public static volatile boolean disconnecting = false;
	    public static volatile boolean connecting = false;
	    
	    /**
	     * Stores the dialog's answer where the waiting worker reads it, wakes the worker, then
	     * unregisters itself, so one registration serves one answer.
	     */
	    final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	if(intent.getAction().equals("finger-print-action")){
	        		if(intent.getBooleanExtra("finger-print-action-accept", false)){
	        			fingerprintAccepted = true;
					    synchronized (authLock) {
					    	authLock.notifyAll();
				        }
	        		} else {
	        			fingerprintAccepted = false;
					    synchronized (authLock) {
					    	authLock.notifyAll();
				        }
	        		}
	        	}
	        	if(intent.getAction().equals("request-password-action")){
	        		// A missing extra counts as canceled. The worker is woken with the password
	        		// unchanged and the service stops.
	        		boolean canceled = intent.getBooleanExtra("cancel-password-extra", true);
	        		if(canceled) {
	        			synchronized (authLock) {
					    	authLock.notifyAll();
				        }
	        			SSHTunnelService.this.stopSelf();
	        		} else {
	        			String pwd = intent.getStringExtra("received-password-extra");
	        			// The password is stored before notifyAll, so the woken worker reads it in
	        			// authenticate.
	        			session.setPassword(pwd);
					    synchronized (authLock) {
					    	authLock.notifyAll();
				        }
	        		}
	        	}
	        	unregisterReceiver(responseReceiver);
	        }
	    };
	    
	    /**
	     * Built without a Looper argument, so it uses the looper of the thread creating the
	     * service, the main thread. Messages posted from the worker therefore start dialogs and
	     * register the receiver there.
	     */
	    final Handler uiHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		Bundle bundle = msg.getData();
	    		Intent intent;
	    		IntentFilter filter;
	    		// 1988 asks for the SSH password, anything else for a host key decision
	    		if(bundle.getInt("message-type")!=1988){
	    			intent = new Intent (SSHTunnelService.this, FingerPrintDialog.class);
	    			filter = new IntentFilter("finger-print-action");
	    		} else {
	    			intent = new Intent (SSHTunnelService.this, SSHPasswordDialog.class);
	    			filter = new IntentFilter("request-password-action");
	    		}
			    // Needed because the activity is started from a Service context rather than from
			    // an Activity.
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		// The dialog gets the whole bundle, including the fingerprint and state value.
	    		intent.putExtras(bundle);
				startActivity(intent);
				// RECEIVER_NOT_EXPORTED, available from API 33, restricts these actions to
				// broadcasts from this app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(responseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(responseReceiver, filter);
				}
	    	}
	    };
	    
		/**
		 * Tries none, then password, then keyboard-interactive, and returns at the first success.
		 * Failures only log and set LoginActivity.connectionError. connect then checks
		 * isAuthenticationComplete to decide the outcome.
		 */
		private void authenticate() {
	        Bundle bundle;
	        Message msg;
	        try {
	            sshClient.getRemainingAuthMethods(session.getSshUser());
	            if (sshClient.authenticateWithNone(session.getSshUser())) {
	                Log.d("Remote Ripple. SSH", "Authenticate with none");
	                return;
	            }
	        } catch (Exception e) {
	                Log.d("Remote Ripple. SSH", "Host does not support 'none' authentication.");
	        }
	        try {
	            if (sshClient.isAuthMethodAvailable(session.getSshUser(), "password")) {
	                // Only a null or empty password opens the dialog. The thread blocks until the
	                // answer arrives or onDestroy wakes it.
	                if(session.getPassword()==null || session.getPassword().equals("")){
	                	bundle = new Bundle();
	                	bundle.putInt("message-type", 1988);
	                	msg = new Message();
	                	msg.setData(bundle);
	                	uiHandler.sendMessage(msg);
	                	synchronized (authLock) {
	                		authLock.wait();
	                	}
	                }
	                if (sshClient.authenticateWithPassword(session.getSshUser(), session.getPassword())) {
	                    Log.d("Remote Ripple. SSH", "Authenticate with password");
	                    return;
	                }
	                // After a rejected password, the keyboard-interactive attempt below still
	                // runs.
	                LoginActivity.connectionError = "SSH authentication error!";
	            }
	        } catch (IllegalStateException e) {
	            Log.e("Remote Ripple. SSH", "Connection went away while we were trying to authenticate", e);
	            LoginActivity.connectionError =	"SSH authentication error: " + e.getLocalizedMessage();
	        } catch (Exception e) {
	            Log.e("Remote Ripple. SSH", "Problem during handleAuthentication()", e);
	            LoginActivity.connectionError = "SSH authentication error: " + e.getLocalizedMessage();
	        }
	        try{
	            if (sshClient.isAuthMethodAvailable(session.getSshUser(), "keyboard-interactive")) {
	                // The return value is ignored. connect checks isAuthenticationComplete
	                // instead.
	                sshClient.authenticateWithKeyboardInteractive(session.getSshUser(), this);
	                return;
	            }
	        } catch (Exception e) {
	                Log.d("Remote Ripple. SSH", "Host does not support 'Keyboard-Interactive' authentication.");
	                LoginActivity.connectionError = e.getLocalizedMessage();
	        }
	    }
	    
	    /**
	     * The forwarder listens on a port the system picks. Reflection reads its private accept
	     * thread and that thread's ServerSocket to learn the port. Missing or inaccessible fields
	     * are rethrown as IOException.
	     */
	    private int findLocalPort(final LocalPortForwarder portForward) throws IOException {
	        try {
	            // HACK. DON'T TOUCH THIS UNLESS YOU KNOW WHAT YOU ARE DOING
	            Field field = portForward.getClass().getDeclaredField("lat");
	            field.setAccessible(true);
	            LocalAcceptThread thread = (LocalAcceptThread) field.get(portForward);

	            field = thread.getClass().getDeclaredField("ss");
	            field.setAccessible(true);
	            ServerSocket ss = (ServerSocket) field.get(thread);
	            // HACK END

	            return ss.getLocalPort();
	        } catch (NoSuchFieldException e) {
	            throw new IOException(e.getMessage());
	        } catch (IllegalAccessException e) {
	            throw new IOException(e.getMessage());
	        }
	    }
	    
	    /**
	     * Closes the forwarder before the connection it runs over. Both fields are set to null, so
	     * a second call does nothing.
	     */
	    private void closeConnections() {
	        connected = false;
	        try {
	            if (portForward != null) {
	                portForward.close();
	                portForward = null;
	            }
	        } catch (IOException e) {}
	        if (sshClient != null) {
	            sshClient.close();
	            sshClient = null;
	        }
	    }

		/**
		 * Gives the stored password to each prompt containing "password" in any letter case and
		 * leaves other answers null. Prompts ["Password:", "OTP:"] give [password, null].
		 */
		@Override
		public String[] replyToChallenge(String name, String instruction,
				int numPrompts, String[] prompt, boolean[] echo) {
			String[] answers = new String[numPrompts];
			for (int i = 0; i < numPrompts; i++)
	            if (prompt[i].toLowerCase().contains("password"))
	                answers[i] = session.getPassword();
			return answers;
		}

		/**
		 * Only broadcasts the loss, leaving teardown to the receiver of "ssh-is-lost".
		 */
		@Override
		public void connectionLost(Throwable reason) {
			Log.d("Remote Ripple. SSH", "Connection Lost");
			Intent intent = new Intent("ssh-is-lost");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		
	    /**
	     * Compares the key's hex fingerprint with the one stored for AppState.connectionId. A
	     * match is accepted without asking. No stored value or a different one opens the dialog
	     * with different state values and blocks the thread. If onDestroy wakes it instead of an
	     * answer, the result stays false.
	     */
	    @Override
	    public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey) throws InterruptedException {
	    	String fingerPrint = KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey);
	        Bundle bundle;
	        Message msg;
	        // The database is opened and closed around this single read.
	        ConnectionsDbAdapter db = new ConnectionsDbAdapter(this);
	        db.open();
	        String oldFingerPrint = db.getSshFingerprint(AppState.connectionId);
	        db.close();
	        fingerprintAccepted = fingerPrint.equals(oldFingerPrint);
	        if(oldFingerPrint==null){
				bundle = new Bundle();
	        	bundle.putString("finger-print", fingerPrint);
	        	bundle.putInt("finger-print-state", 121);
	        	msg = new Message();
	        	msg.setData(bundle);
	        	uiHandler.sendMessage(msg);
			    synchronized (authLock) {
			    	authLock.wait();
		        }
			} else {
				if(!fingerprintAccepted){
					bundle = new Bundle();
		        	bundle.putString("finger-print", fingerPrint);
		        	bundle.putInt("finger-print-state", 12);
		        	msg = new Message();
		        	msg.setData(bundle);
		        	uiHandler.sendMessage(msg);
				    synchronized (authLock) {
				    	authLock.wait();
			        }
				}
			}
	        return fingerprintAccepted;
	    }
		
	    /**
	     * Runs on the worker thread and blocks there during dialogs. Handshake, authentication and
	     * port forwarding each catch their own exceptions and return false with a message in
	     * LoginActivity.connectionError.
	     */
	    public boolean connect() {
	        try {
	            sshClient = new Connection(session.getSshHost(), session.getSshPort());
	            sshClient.addConnectionMonitor(this);
	            // Registers this instance as host key verifier. The two values are the connect
	            // timeout and the key-exchange timeout, in milliseconds.
	            sshClient.connect(this, 10000, 20000);
	            connected = true;
	            // Clears the earlier error, so a later message comes from this attempt.
	            LoginActivity.connectionError = "";
	        } catch (Exception e) {
	            Log.e("Remote Ripple. SSH", "Problem in SSH connection thread during connecting", e);
	            LoginActivity.connectionError = "SSH Error: " + e.getLocalizedMessage();
	            return false;
	        }

	        try {
	            if (connected && !sshClient.isAuthenticationComplete()){
	                authenticate();
	            }
	        } catch (Exception e) {
	            Log.e("Remote Ripple. SSH", "Problem in SSH connection thread during authentication", e);
	            LoginActivity.connectionError = "SSH Error: " + e.getLocalizedMessage();
	            return false;
	        }

	        try {
	        	// "ssh-is-connected" starts the session, which reads the forwarded port
	        	if(sshClient.isAuthenticationComplete() && setupPortForward()){
			        Intent intent = new Intent("ssh-is-connected");
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	        		return true;
	        	} else return false;
	        } catch (Exception e) {
	            Log.e("Remote Ripple. SSH", "Problem in SSH connection thread during enabling port", e);
	            LoginActivity.connectionError = "SSH Error: " + e.getLocalizedMessage();
	            return false;
	        }
	    }
	    
	    public boolean setupPortForward() {
	        try {
	            // Local port 0 lets the system choose a free port. findLocalPort reads which one,
	            // and AppState.localPort carries it onward.
	            portForward = sshClient.createLocalPortForwarder(0, session.getHost(), session.getPort());
	            AppState.localPort = findLocalPort(portForward);
	        } catch (Exception e) {
	            Log.e("Remote Ripple. SSH", "Could not create local port forward", e);
	            LoginActivity.connectionError = "SSH Error: Could not create local port forward: " + e.getLocalizedMessage();
	            return false;
	        }
	        return true;
	    }

		/**
		 * Returns true whenever getActiveNetworkInfo yields a network object.
		 */
		public boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager
		          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo != null;
		}
	
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onDestroy() {
			// closeConnections runs on a new thread, off the main thread, while disconnecting is
			// true. It is skipped when onStartCommand never created a session.
			if(session!=null){
				disconnecting = true;
				Thread thread = new Thread() {
					@Override
					public void run() {
						closeConnections();
		        		disconnecting = false;
					}
				};
				thread.start();
			}
			// Wakes a worker still blocked on a dialog, so it does not stay waiting after the
			// service is destroyed.
			synchronized (authLock) {
				authLock.notifyAll();
			}
			// The receiver is registered only while a dialog is pending, so unregistering can
			// throw IllegalArgumentException, which is ignored here.
			try {
				unregisterReceiver(responseReceiver);
			} catch (IllegalArgumentException e) {}
			super.onDestroy();
		}


		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// A null intent carries no settings, so the service stops and asks not to be
			// restarted.
			if (intent == null) {
				stopSelf();
				return START_NOT_STICKY;
			}
	        String host = intent.getStringExtra("host");
	        // Missing extras fall back to 5900 for the target port and 22 for SSH.
	        int port = intent.getIntExtra("port", 5900);
	        String sshHost = intent.getStringExtra("ssh_host");
	        int sshPort = intent.getIntExtra("ssh_port", 22);
	        String sshUser = intent.getStringExtra("ssh_username");
	        String sshPassword = intent.getStringExtra("ssh_password");
	        intent.getStringExtra("ssh_fingerprint");
	        session = new ServerProfile(host, port, true, sshHost, sshPort, sshUser);
	        session.setPassword(sshPassword);
			// connect blocks on the network and on dialog waits. Running it on the main thread
			// would stall uiHandler, which must open the dialogs that end those waits.
			new Thread(new Runnable() {
				@Override
				public void run() {
					connecting = true;
					if(isNetworkAvailable()){
						// On any failure stopSelf leads to onDestroy, which closes whatever was
						// already opened.
						if(!connect()){
							connected = false;
							stopSelf();
						}
					} else {
						connected = false;
						stopSelf();
					}
					connecting = false;
				}
			}).start();
			return super.onStartCommand(intent, flags, startId);
		}

}
