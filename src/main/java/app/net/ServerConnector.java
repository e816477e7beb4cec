/*
 * Keeps one process-wide connector that runs a fixed exchange with a host over a BlastSocket and
 * returns the relay address the host assigns. init creates the instance from a host and port.
 * connectToHost then opens the socket, receives the AES key and walks through numbered commands,
 * checking each host reply against an expected code. An unexpected reply ends the call with an
 * "ERRORn" string. On success the reported name and port are stored in hostName and port and
 * returned as "name:port".
 */
package app.net;

import android.util.Log;

import util.AppConfig;
import util.AppConfig2;
import util.ByteUtil;

public class ServerConnector 
{
	private BlastSocket cryptSocket;
	private AppConfig2 settings;
	private int configValue;
	public boolean verbose = false;
	private boolean active;
	
	public String hostName;
	public int port ; 
	
	private String serverName;
	public static long serverNum;
	private boolean relayMode;
	private boolean asViewer;
	
	private int listenPort; 
	private int mappedPort; 
	
	private String host; 
	private int hostPort; 
	private String localHost;
	
	private static volatile ServerConnector instance = null;

	/**
	 * Returns the instance made by init, or null if init has not run yet.
	 */
	public static ServerConnector getInstance() 
	{
		try 
		{
			if ( instance == null ) 
			{
	            synchronized (ServerConnector.class) 
	            {
	            	return null; 
	            }
			}
		} 
		catch ( Exception e ) 
		{
	         Log.e("Dorn", "getInstance()");
	    }
		return instance;
	}
	
	/**
	 * Only the first call creates the instance; later calls return it and ignore their arguments.
	 */
	public static ServerConnector init(String host, int port) 
	{
		if ( instance == null ) 
		{
            synchronized (ServerConnector.class) 
            {
            	instance = new ServerConnector(host, port);
            }
		}
		return instance;
	}
	
	private ServerConnector(String host, int port)
	{
		this.active = true;
		this.relayMode = false;
		// The listen and mapped ports both start at 443 and are what the listen-ready message
		// reports when the host asks for them.
		this.listenPort = 443; 
		this.mappedPort = 443; 
		this.serverName = "";
		this.host = host; 
		this.hostPort = port; 
		Log.d("Dorn", "" + this.host + " " + this.hostPort); 
		settings = AppConfig2.getInstance();
		configValue = settings.getConfigValue();
	}

	/**
	 * mode 0 sends a viewer-info block and mode 1 a single relay command, and any other mode sends
	 * neither before the next host command is awaited.
	 */
	public synchronized String connectToHost(int serverNum, int mode)
	{
		Log.e("Dorn", "connectToHost Start");
		String serveraddress = "";
		
		try
		{
			// Any failure while connecting or setting up, including the 3-second connect timeout,
			// returns ERROR1; replies must then arrive within 15 seconds.
			cryptSocket = new BlastSocket(host, hostPort);	
			localHost = cryptSocket.getLocalAddress();
			cryptSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY);
			cryptSocket.setReadTimeout(15000);		// buffer에 read할때의 시간respond
		}
		catch(Exception e)
		{
			Log.e("Dorn", "m_ConnectSock init exception : " + e);
			return "ERROR1";
		}
		
		ServerConnector.serverNum = serverNum;
		Log.d("Dorn", "serverNum : " + ServerConnector.serverNum);
		Log.d("Dorn", "" + this.host + " " + this.hostPort); 
		if ( mode == 0 )
		{
			this.asViewer = true;
		}
		else if ( mode == 1 )
		{
			this.relayMode = true;
		}		
		
		// Each command is a little-endian unsigned short; the exchange opens by sending 333 and
		// requires 334 back, otherwise ERROR2.
		short command = 0;
		
		// 1
		cryptSocket.writeShort((short)333);
		
		// 2
		command = (short)cryptSocket.readUnsignedShort();					// 334
		
		// 3
		if ( 334 != command )			// NMS_C_MOBILE_START_OK
		{
			Log.e("Dorn", "[ERRO] NMS_C_MOBILE_START_OK command = "
					+ command + " error");
			return "ERROR2";
		}	
		Log.d("Dorn", "2 " + "NMS_C_MOBILE_START_OK");
		
		// 4 - ServerNum
		byte msg_mobile_serverNum[] = ByteUtil.concat(ByteUtil.concat(new byte[]{(byte)331, (byte)(331 >> 8)},
				new byte[]{(byte)serverNum, (byte)(serverNum >> 8)}),
				new byte[]{(byte)(serverNum >> 16), (byte)(serverNum >> 24)});
		
		// The message is command 331 followed by serverNum as four little-endian bytes, 6 bytes
		// sent with no length header; the host must answer 332.
		Log.e("Dorn", "connectToHost  write serverNum " + serverNum +" byte "+ msg_mobile_serverNum[2] + ", " + msg_mobile_serverNum[3] + ", " + msg_mobile_serverNum[4] 
	    		+ ", " + msg_mobile_serverNum[5]);
		cryptSocket.write(msg_mobile_serverNum);
		Log.d("Dorn", "[SEND] NMS_C_MOBILE_SERVERNUM command = "
				+ 331
				+ ", msg_mobile_serverNum" + msg_mobile_serverNum 
				+ ", m_serverNum = " + ServerConnector.serverNum);
		
		// 8
		command = (short)cryptSocket.readUnsignedShort();
		Log.d("Dorn", "[RECV] NMS_C_MOBILE_SERVERNUM_OK command = " + command);
		if ( 332 != command )			// NMS_C_MOBILE_SERVERNUM_OK
		{
			Log.v("Dorn", "recv NMS_C_MOBILE_SERVERNUM_OK ("
					+ command + ") error");
			return "ERROR3";
		}
		Log.d("Dorn", "2 " + "NMS_C_MOBILE_SERVERNUM_OK");
		
		// 10 
		int MAX_NMS_USER_ID = 20, MAX_NMS_USER_HOST = 16;
		byte msg_viewer_info[] = new byte[MAX_NMS_USER_HOST + 56];

		String myID = "";
		myID = "???";

		String tmpName = "";
		
		// The 72-byte viewer block has 94 and 1 in its first two bytes, the user id at offset 2, a
		// name at 22, "false" at 40 and the local address at 56.
		if(asViewer)
		{
			msg_viewer_info[0] = (byte) 94;
			msg_viewer_info[1] = (byte) 1;
		
			ByteUtil.putString(myID, msg_viewer_info, 2);
			ByteUtil.putString(tmpName, msg_viewer_info, 2 + MAX_NMS_USER_ID);
			ByteUtil.sliceShort(msg_viewer_info, 38);
			ByteUtil.shortToBytes((short)0);
			ByteUtil.putString("false",msg_viewer_info, 40);
			ByteUtil.putString(localHost, msg_viewer_info, 56);
		
			cryptSocket.write(msg_viewer_info);
		}	
		else if(relayMode)
		{
			// Relay mode sends only command 324 instead of a viewer block.
			cryptSocket.writeShort((short)324);
		}
		Log.d("Dorn", "2 " + "send Viewer Info");	
		
		// 13		NMS_C_INCOMMING_TEST or NMS_C_INCOMMING_TEST_SKIP
		command = (short)cryptSocket.readUnsignedShort();
		Log.d("Dorn", "[RECV] NMS_C_INCOMMING_TEST_SKIP or NMS_C_INCOMMING_TEST command = " + command);
		
		// 14		NMS_C_LISTEN_READY
		byte msg_listen_ready[] = new byte[MAX_NMS_USER_HOST + 52];
		// Reply 325 gets a 68-byte block carrying only the command byte and a 1; reply 326 also
		// sets a flag and puts listenPort at bytes 4-7 and mappedPort at bytes 8-11,
		// little-endian; any other reply returns ERROR4.
		if ( command == 325 ) 
		{
			msg_listen_ready[0] = (byte) 327;	// NMS_C_LISTEN_READY
			msg_listen_ready[1] = (byte) 1;
			cryptSocket.write(msg_listen_ready);
		} 
		else if ( command == 326 ) 
		{
			msg_listen_ready[0] = (byte) 327;	// NMS_C_LISTEN_READY
			msg_listen_ready[1] = (byte) 1;
			msg_listen_ready[2] = (byte) 1;
				
			// listen_port
			int value = (listenPort) & 0xFFFFFFFF;
			msg_listen_ready[3] = (byte) 0x00;
			msg_listen_ready[4] = (byte) (value & 0xFF);					// port 전송
			msg_listen_ready[5] = (byte) ((value >> 8) & 0xFF);
			msg_listen_ready[6] = (byte) ((value >> 16) & 0xFF);
			msg_listen_ready[7] = (byte) ((value >> 24) & 0xFF);

			// mapped_port
			value = (mappedPort) & 0xFFFFFFFF;					//  mapport 전송
			msg_listen_ready[8] = (byte) (value & 0xFF);
			msg_listen_ready[9] = (byte) ((value >> 8) & 0xFF);
			msg_listen_ready[10] = (byte) ((value >> 16) & 0xFF);
			msg_listen_ready[11] = (byte) ((value >> 24) & 0xFF);
			
			cryptSocket.write(msg_listen_ready);
			Log.i("Dorn", "[SEND] NMS_C_LISTEN_READY command = "
					+ 327);
		}
		else 
		{
			Log.e("Dorn", "[ERRO] send NMS_C_LISTEN_READY");
			return "ERROR4";
		}
		// 15
		Log.d("Dorn", "2 " + "NMS_C_N2N_SERVER start");		
		int MAX_NMS_N2N_SERVER_NAME = 20, MAX_NMS_N2N_SERVER_HOST = 16, MAX_NMS_N2N_SERVER_IP = 16;
		byte msg_n2_server[] = new byte[MAX_NMS_N2N_SERVER_HOST + 56], server_name[] = new byte[MAX_NMS_N2N_SERVER_NAME];
		byte server_host[] = new byte[MAX_NMS_N2N_SERVER_HOST]; 
		byte server_port[] = new byte[MAX_NMS_N2N_SERVER_IP];
		byte server_ip[] = new byte[MAX_NMS_N2N_SERVER_IP];
		// The server message is a fixed 72-byte block: command at 0 (must be 330), name at 2 for
		// 20 bytes, host at 22 for 16, port at 38, and 16-byte fields at 40 and 56.
		msg_n2_server = cryptSocket.read(msg_n2_server);
		
		int r = 0;
		short server_command = (short) ByteUtil.getUnsignedShort(msg_n2_server, 0);
		Log.i("Dorn", "[RECV] NMS_C_N2N_SERVER command = "	
				+ server_command + " msg length "
						+ msg_n2_server.length);
		
		if ( server_command != 330 )			// NMS_C_N2N_SERVER
		{
			Log.e("Dorn", "[ERRO] rev NMS_C_N2N_SERVER command = "
					+ server_command);
			return "ERROR5";
		}
		
		r = 2;
		server_name = ByteUtil.copyFrom(msg_n2_server, server_name,r);
		Log.i("Dorn", "NMS_C_N2N_SERVER 330 server_name " + server_name.length );
		
		// msg_n2_server.m_nms_n2n_server_host
		r += MAX_NMS_N2N_SERVER_NAME;
		server_host = ByteUtil.copyFrom(msg_n2_server, server_host,r);
		Log.i("Dorn", "NMS_C_N2N_SERVER 330 server_name " + server_host.length );
		
		// msg_n2_server.port
		r += MAX_NMS_N2N_SERVER_HOST;
		byte shortByte[] = ByteUtil.sliceShort(msg_n2_server, r);
		int relayPort = ByteUtil.toShort(shortByte) & 0xFFFF;
		
		// msg_n2_server.m_nms_n2n_server_ip
		r += 2;
		server_port = ByteUtil.copyFrom(msg_n2_server, server_port, r);
		server_ip = ByteUtil.copyFrom(msg_n2_server, server_ip,r + MAX_NMS_N2N_SERVER_IP);
		
		// The masked port lies in 0 to 65535, so this only catches 0; it becomes 7002 when
		// useFixedPort is set, and the next message replaces this value anyway.
		if(relayPort <= 0) {
			if(AppConfig.useFixedPort)
				relayPort = 7002;		
		}

		Log.d("Dorn", "" + server_name
				+ " port : " + server_port);
		
		// 16 NMS_C_CTOS/NMS_C_STOC/NMS_C_CSTONMS	
		byte msg_client_server[] = new byte[MAX_NMS_USER_HOST + 56];
		// A second 72-byte block carries the final command and the relay port at offset 38; a zero
		// port falls back to 7002 with fixed ports, otherwise to the host port.
		msg_client_server = cryptSocket.read(msg_client_server);

		short get_msg_command = (short) ByteUtil.getUnsignedShort(msg_client_server, 0);
		byte msg_server_host_name[] = ByteUtil.copyFrom(msg_client_server, server_host, MAX_NMS_N2N_SERVER_NAME + 2);
		shortByte = ByteUtil.sliceShort(msg_client_server, 2 + MAX_NMS_N2N_SERVER_NAME + MAX_NMS_N2N_SERVER_HOST);
		relayPort = ByteUtil.toShort(shortByte) & 0xFFFF;

		if ( relayPort <= 0 ) 
		{
			if(AppConfig.useFixedPort)
				relayPort = 7002;
			else
				relayPort = hostPort;
		}
			
		Log.d("Dorn", "read server info port : " + relayPort);		
		
		// A timeout of 0 makes later reads block with no time limit.
		cryptSocket.setReadTimeout(0);

		// Only 343 yields an address; 341, 342 and any other code return ERROR6.
		switch ( get_msg_command )
		{
		case 341:			// NMS_C_CTOS
			Log.d("Dorn", "NMS_C_CTOS command = "
					+ get_msg_command);
			Log.d("Dorn", "");
			return "ERROR6";
			
		case 342:			// NMS_C_STOC
			Log.d("Dorn", "NMS_C_STOC command = "
					+ get_msg_command);
			Log.d("Dorn", "");
			return "ERROR6";
			
		case 343:			// NMS_C_CSTONMS
			Log.d("Dorn", "NMS_C_CSTONMS command = "
					+ get_msg_command);
			// The name is copied from offset 22 of this block and trimmed of padding; port keeps
			// the resolved relay port.
			serverName = hostName = (new String(msg_server_host_name)).trim();
			port = relayPort;
			
			serveraddress += serverName + ":" + relayPort;
			
			Log.d("Dorn", "2 " + "NMS_C_CSTONMS : "
					+ serveraddress);
			return serveraddress;
			
		default:
			Log.d("Dorn", "");
			return "ERROR6";		
		}	
	}
}
