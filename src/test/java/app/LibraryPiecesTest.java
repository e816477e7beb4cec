/*
 * Exercises several library-backed pieces under Robolectric, each test standing on its own: a
 * preferences DataStore written and read back through coroutine builders, Material's text
 * measuring helper, a map cache, ripple color lists, a measurement binder stub, parcel round trips
 * and a key-to-value array lookup. The binder tests follow one order: write the interface token,
 * then a parcelable, call transact with a code, and read the reply's exception slot before its
 * value. The only shared state is the text delegate field, and only the text measuring test sets
 * and reads it.
 */
package app;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcel;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import com.google.android.gms.measurement.internal.AppMetadata;
import com.google.android.gms.measurement.internal.ConditionalUserPropertyParcel;
import com.google.android.gms.measurement.internal.EventParams;
import com.google.android.gms.measurement.internal.EventParcel;
import com.google.android.gms.measurement.internal.UserAttributeParcel;
import com.google.android.material.internal.TextMeasureHelper;
import com.google.android.material.resources.TextAppearance;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.colors.ColorStateHelper;
import app.datastore.DataStoreFactory;
import app.datastore.PreferencesSerializer;
import app.service.ArrayLookup;
import app.service.BundleWrapper;
import app.service.MeasurementServiceStub;
import binder.ParcelHelper;
import cache.MapCache;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
	/**
	 * Set and read only by textHelperMeasuresWithATextAppearance; a field outlives the local scope
	 * of that method's body.
	 */
	private TextMeasureHelper.TextDrawableDelegate textDelegate;

	@Test
	public void preferencesDataStoreOpensWritesAndReadsBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Builds the DataStore for the file name settings and resolves it for the application
		// context through a property reference named dataStore; the raw DataStore cast lets the
		// lambdas below pass Preferences values without generics.
		DataStore store = (DataStore) DataStoreFactory.createDataStoreWithDefaults$default("settings", null, null, null, 14, null)
				.getValue(context, Reflection.property1(new PropertyReference1Impl(Context.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1)));
		Preferences.Key<String> key = PreferencesKeys.stringKey("host");
		// runBlocking waits for the suspending updateData call, so the write has finished before
		// the read below starts.
		BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> store.updateData((prefs, c2) -> {
			MutablePreferences edited = ((Preferences) prefs).toMutablePreferences();
			edited.set(key, "127.0.0.1");
			return edited;
		}, c));
		// first() takes the flow's current value, so the read sees the preferences just written.
		Preferences read = (Preferences) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> FlowKt.first(store.getData(), c));
		assertEquals("127.0.0.1", read.get(key));
		// The store persists under the files directory as datastore/settings.preferences_pb, so
		// the write reached disk and not only memory.
		assertTrue(new File(context.getFilesDir(), "datastore/settings.preferences_pb").isFile());

		// Three bytes that don't form a preferences proto must raise CorruptionException with this
		// exact message; fail() is reached only if parsing succeeds.
		try {
			PreferencesSerializer.DEFAULT.readFrom(new ByteArrayInputStream(new byte[]{(byte) 0xff, 1, 2}));
			fail();
		} catch (CorruptionException e) {
			assertEquals("Unable to parse preferences proto.", e.getMessage());
		}
	}

	/**
	 * Native graphics so the paint measures real glyphs; the width and height asserted below must
	 * come out positive.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textHelperMeasuresWithATextAppearance() {
		Context context = RuntimeEnvironment.getApplication();
		int[] notified = new int[1];
		// TextMeasureHelper holds its delegate weakly, so the test keeps it reachable
		textDelegate = new TextMeasureHelper.TextDrawableDelegate() {
			public int[] getState() { return new int[0]; }
			public boolean onStateChange(int[] states) { return false; }
			public void onTextSizeChange() { notified[0]++; }
		};
		TextMeasureHelper helper = new TextMeasureHelper(textDelegate);
		TextAppearance appearance = new TextAppearance(context, com.google.android.material.R.style.TextAppearance_MaterialComponents_Headline4);
		helper.setTextAppearance(appearance, context);
		// Setting the appearance notifies the delegate's onTextSizeChange exactly once.
		assertEquals(1, notified[0]);
		assertEquals(appearance.getTextSize(), helper.getTextPaint().getTextSize(), 0.01f);
		assertEquals(helper.getTextPaint().measureText("Hello"), helper.getTextWidth("Hello"), 0.01f);
		assertTrue(helper.getTextWidth("Hello") > 0);
		// The height reported is the absolute value of the font's ascent, which is negative in
		// Android font metrics.
		assertEquals(Math.abs(helper.getTextPaint().getFontMetrics().ascent), helper.getTextHeight("Hello"), 0.01f);
		assertTrue(helper.getTextHeight("Hello") > 0);
	}

	/**
	 * put returns the previous value or null; lookupEntry(k) gives the entry put just before k, so
	 * "b" finds "a" and the first key finds nothing. Once "a" is removed, "b" has no predecessor,
	 * and removing "a" again returns null.
	 */
	@Test
	public void mapCachePutsContainsRemovesAndFindsTheEntryBefore() {
		MapCache cache = new MapCache();
		assertNull(cache.put("a", 1));
		assertNull(cache.put("b", 2));
		assertEquals(1, cache.put("a", 3));
		assertTrue(cache.contains("b"));
		assertEquals("a", cache.lookupEntry("b").getKey());
		assertNull(cache.lookupEntry("a"));
		assertEquals(1, cache.remove("a"));
		assertFalse(cache.contains("a"));
		assertNull(cache.lookupEntry("b"));
		assertNull(cache.remove("a"));
	}

	/**
	 * Each alpha is doubled: pressed 0x40ff0000 becomes 0x80ff0000 and focused 0x300000ff becomes
	 * 0x600000ff. The default and a state matching neither listed state both give the doubled
	 * pressed color, not a doubled 0x10000000.
	 */
	@Test
	public void rippleColorsDoubleTheAlphaAndNullIsTransparent() {
		ColorStateList colors = new ColorStateList(
				new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {}},
				new int[]{0x40ff0000, 0x300000ff, 0x10000000});
		ColorStateList ripple = ColorStateHelper.createRippleColorStateList(colors);
		assertEquals(0x80ff0000, ripple.getDefaultColor());
		assertEquals(0x600000ff, ripple.getColorForState(new int[]{android.R.attr.state_focused}, 0));
		assertEquals(0x80ff0000, ripple.getColorForState(new int[]{android.R.attr.state_selected}, 0));

		// null yields a list whose default is 0, fully transparent; a non-null list passes through
		// ensureDefaultColor as the same instance.
		assertEquals(0, ColorStateHelper.createRippleColorStateList(null).getDefaultColor());
		assertEquals(0, ColorStateHelper.ensureDefaultColor(null).getDefaultColor());
		assertSame(colors, ColorStateHelper.ensureDefaultColor(colors));
	}

	/**
	 * Code 11 reaches getAppInstanceId, so the reply holds no exception followed by "instance-1";
	 * code 3 is not dispatched and transact returns false.
	 */
	@Test
	public void measurementStubDispatchesKnownCodesAndRefusesOthers() throws Exception {
		MeasurementServiceStub stub = new Measurement();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("com.google.android.gms.measurement.internal.IMeasurementService");
		ParcelHelper.writeParcelable(data, new AppMetadata());
		assertTrue(stub.transact(11, data, reply, 0));
		reply.readException();
		assertEquals("instance-1", reply.readString());

		assertFalse(stub.transact(3, data, Parcel.obtain(), 0));
	}

	/**
	 * Both objects go into one parcel and are read back in the same order; dataAvail of 0 at the
	 * end shows the two reads consumed exactly what was written.
	 */
	@Test
	public void bundleWrapperAndEventSurviveAParcelRoundTrip() {
		Bundle bundle = new Bundle();
		bundle.putString("item", "file");
		Parcel parcel = Parcel.obtain();
		new BundleWrapper(bundle).writeToParcel(parcel, 0);
		new EventParcel("transfer", new EventParams(bundle), "app", 42L).writeToParcel(parcel, 0);
		// Rewinds so the reads start at the first object written.
		parcel.setDataPosition(0);

		assertEquals("file", BundleWrapper.CREATOR.createFromParcel(parcel).bundle.getString("item"));
		EventParcel event = (EventParcel) EventParcel.CREATOR.createFromParcel(parcel);
		assertEquals("transfer", event.name);
		assertEquals("file", event.params.bundle.getString("item"));
		assertEquals("app", event.origin);
		assertEquals(42L, event.timeMillis);
		assertEquals(0, parcel.dataAvail());
	}

	@Test
	public void arrayLookupMapsAValue() {
		// The key's index in the first array picks the value at the same index: "_e" is at 1,
		// giving "user_engagement"; an absent key gives null.
		assertEquals("user_engagement", ArrayLookup.lookupString("_e", new String[]{"_s", "_e"}, new String[]{"session_start", "user_engagement"}));
		assertNull(ArrayLookup.lookupString("_x", new String[]{"_s"}, new String[]{"session_start"}));
	}

	/**
	 * Only getAppInstanceId returns something; the other methods are empty bodies so the stub can
	 * be instantiated.
	 */
	private static class Measurement extends MeasurementServiceStub {
		public String getAppInstanceId(AppMetadata appData) { return "instance-1"; }
		public void logEvent(EventParcel event, AppMetadata appData) {}
		public void setUserProperty(UserAttributeParcel property, AppMetadata appData) {}
		public void registerApp(AppMetadata appData) {}
		public void logEventForApp(EventParcel event, String appId, String origin) {}
		public void resetData(AppMetadata appData) {}
		public List getAllUserProperties(AppMetadata appData, boolean includeAll) { return null; }
		public byte[] getEventBytes(EventParcel event, String appId) { return null; }
		public void logCustomEvent(long timestamp, String name, String detail, String appId) {}
		public void setConditionalUserProperty(ConditionalUserPropertyParcel property, AppMetadata appData) {}
		public void clearConditionalUserProperty(ConditionalUserPropertyParcel property) {}
		public List getUserProperties(String origin, String property, boolean includeDisabled, AppMetadata appData) { return null; }
		public List getFilteredUserProperties(String appId, String origin, String property, boolean includeDisabled) { return null; }
		public List getConditionalUserProperties(String origin, String property, AppMetadata appData) { return null; }
		public List getConditionalUserPropertiesForApp(String appId, String origin, String property) { return null; }
		public void beginSession(AppMetadata appData) {}
		public void setDefaultEventParameters(Bundle bundle, AppMetadata appData) {}
		public void endSession(AppMetadata appData) {}
		public BundleWrapper getSessionBundle(AppMetadata appData) { return null; }
		public List queryTriggeredEvents(AppMetadata appData, Bundle bundle) { return null; }
	}
}
