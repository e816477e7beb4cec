/*
 * Checks FontLoader's synchronous path when no font provider exists and its cached path, both
 * reporting through a FontResultDispatcher. The dispatcher posts results to a main-looper Handler,
 * and a callback records each typeface or failure reason in order.
 */
package font;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
	/**
	 * Holds a Typeface or an Integer failure reason per callback, in the order delivered.
	 */
	private final List<Object> results = new ArrayList<>();
	private final FontResultDispatcher dispatcher = new FontResultDispatcher(new FontRequestCallback() {
		@Override
		public void onTypefaceRetrieved(Typeface typeface) {
			results.add(typeface);
		}

		@Override
		public void onTypefaceRequestFailed(int reason) {
			results.add(reason);
		}
	}, new Handler(Looper.getMainLooper()));

	@Test
	public void withoutAFontProviderReportsProviderNotFound() {
		Context context = RuntimeEnvironment.getApplication();
		// No provider for this authority is installed under Robolectric, so getFontSync returns
		// null and the failure comes through the dispatcher.
		FontRequest request = new FontRequest("com.example.fonts", "com.example.fonts", "name=Lato", new ArrayList<>());
		assertNull(FontLoader.getFontSync(context, request, dispatcher, Typeface.NORMAL, -1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND), results);
	}

	@Test
	public void aCachedTypefaceIsReturnedAtOnce() {
		FontRequest request = new FontRequest("com.example.fonts", "com.example.fonts", "name=Roboto", new ArrayList<>());
		// The cache key is the request identifier, "-", then the style. A typeface stored under it
		// is returned by getFontAsync at once and is also delivered to the callback.
		FontLoader.cache.put(request.getIdentifier() + "-" + Typeface.BOLD, Typeface.DEFAULT_BOLD);
		assertSame(Typeface.DEFAULT_BOLD, FontLoader.getFontAsync(RuntimeEnvironment.getApplication(), request, Typeface.BOLD, null, dispatcher));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Typeface.DEFAULT_BOLD), results);
	}
}
