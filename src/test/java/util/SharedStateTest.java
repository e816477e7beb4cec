package util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connection.ConnectionsDbAdapter;
import app.rating.AppState;
import encoding.EncodingType;

@RunWith(RobolectricTestRunner.class)
public class SharedStateTest {

	@Test
	public void monitorCountStoredByTheReceiverIsTheOneTheDesktopReads() {
		AppConfig2.getInstance().setMonitorCount((byte) 2);
		assertEquals(2, AppConfig.getInstance().getMonitorCount());
		AppConfig2.getInstance().setMonitorCount((byte) 0);
	}

	@Test
	public void resetLeavesAConnectionIdTheDatabaseCanLookUp() {
		AppState.connectionId = "7";
		AppState.reset();
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(RuntimeEnvironment.getApplication()).open();
		assertNull(db.getConnection(AppState.connectionId));
		db.close();
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownEncodingIdIsRejected() {
		EncodingType.fromId(99);
	}

	@Test
	public void fileTransferNumbersAreLittleEndianAndRfbNumbersBigEndian() {
		byte[] b = new byte[4];
		ByteUtil.writeInt(0x01020304, b, 0);
		assertArrayEquals(new byte[]{4, 3, 2, 1}, b);
		assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtil.intToBytes(0x01020304));
		assertEquals(0x01020304L, ByteUtil.toUnsignedInt(new byte[]{1, 2, 3, 4}, 0));
	}
}
