/*
 * Checks that buildClient hands the context, looper and settings it receives to the SignInClient
 * it builds, with its last three arguments null.
 */
package app.auth;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.signin.SignInClient;
import common.ClientSettings;

@RunWith(RobolectricTestRunner.class)
public class SignInClientFactoryTest {

	@Test
	public void buildClientReturnsAClientForTheContextLooperAndSettings() {
		Context context = RuntimeEnvironment.getApplication();
		ClientSettings settings = new ClientSettings();
		SignInClient client = (SignInClient) new SignInClientFactory().buildClient(context, Looper.getMainLooper(), settings, null, null, null);
		// assertSame checks identity, so the client must hold the very objects it was given.
		assertSame(context, client.getContext());
		assertSame(Looper.getMainLooper(), client.getLooper());
		assertSame(settings, client.getClientSettings());
	}
}
