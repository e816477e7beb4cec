package app.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectorTest
{
	@Test
	public void lookupReturnsTheRelayAddress() throws Exception
	{
		RelayServer server = RelayServer.shared();
		String result = ServerConnector.init(RelayServer.HOST, server.getKmsPort()).connectToHost(70000, 0);
		assertEquals(RelayServer.HOST + ":" + server.getRelayPort(), result);
		assertEquals(70000, server.lastServerNum);
	}

	@Test
	public void lookupErrorRepliesComeBackAsErrorCodes() throws Exception
	{
		RelayServer server = RelayServer.shared();
		try
		{
			for (String error : new String[] {"ERROR2", "ERROR3", "ERROR4", "ERROR5", "ERROR6"})
			{
				server.lookupError = error;
				assertEquals(error, ServerConnector.init(RelayServer.HOST, server.getKmsPort()).connectToHost(1, 0));
			}
		}
		finally
		{
			server.lookupError = null;
		}
	}
}
