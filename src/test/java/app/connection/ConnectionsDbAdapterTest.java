package app.connection;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vnc.ImageQuality;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsDbAdapterTest {

	@Test
	public void savesListsReadsAndDeletesAConnection() {
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(RuntimeEnvironment.getApplication()).open();
		String id = db.saveConnection(new ConnectionSettings("10.0.0.5", 5901, 3, ImageQuality.HIGH_QUALITY, 2, "office",
				null, null, 22, null, false));
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME).exists());

		List<?> all = db.getAllConnections();
		assertEquals(1, all.size());
		ConnectionSettings listed = (ConnectionSettings) all.get(0);
		assertEquals(id, listed.getId());
		assertEquals("10.0.0.5 (port 5901, Tight)", listed.getDescription());

		ConnectionSettings read = db.getConnection(id);
		assertEquals("office", read.getName());
		assertEquals(5901, read.getPort());
		assertEquals(ImageQuality.HIGH_QUALITY, db.getBppById(id));

		db.deleteById(id);
		assertNull(db.getConnection(id));
		assertTrue(db.getAllConnections().isEmpty());
	}
}
