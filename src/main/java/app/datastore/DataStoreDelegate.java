/*
 * Lazily builds one preferences DataStore per delegate instance the first time a property backed
 * by it is read, and returns that same store on every later read. getValue turns the caller's
 * Context into the application context and runs produceMigrations on it. It then hands the
 * corruption handler, the migrations, the scope and a DataStoreFileProvider to
 * PreferenceDataStoreFactory, and the provider reads the name back through getName to locate the
 * file. Creation is guarded by double-checked locking on lock over the volatile cachedStore field.
 */
package app.datastore;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.CoroutineScope;

public final class DataStoreDelegate implements ReadOnlyProperty {
    /**
     * Volatile so that threads taking the unlocked fast path see a store published inside the lock
     * fully built; it stays null until the first getValue.
     */
    private volatile DataStore cachedStore;
    private final String name;
    private final Function1 produceMigrations;
    private final CoroutineScope scope;
    private final ReplaceFileCorruptionHandler corruptionHandler;
    private final Object lock;

    public DataStoreDelegate(String name, ReplaceFileCorruptionHandler corruptionHandler, Function1 produceMigrations, CoroutineScope scope) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(produceMigrations, "produceMigrations");
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.name = name;
        this.corruptionHandler = corruptionHandler;
        this.produceMigrations = produceMigrations;
        this.scope = scope;
        this.lock = new Object();
    }

    /**
     * Static accessor used by DataStoreFileProvider, which needs the name to build the store's
     * file.
     */
    public static final String getName(DataStoreDelegate dataStoreDelegate) {
        return dataStoreDelegate.name;
    }

    /**
     * Bridge for the untyped ReadOnlyProperty contract; thisRef must be a Context or the cast
     * throws ClassCastException.
     */
    @Override
    public Object getValue(Object thisRef, KProperty property) {
        return getValue((Context) thisRef, property);
    }

    public DataStore getValue(Context context, KProperty property) {
        Intrinsics.checkNotNullParameter(context, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // Local copy so the fast path reads the volatile field only once.
        DataStore cachedStore = this.cachedStore;
        if (cachedStore == null) {
            synchronized (this.lock) {
                // Re-checked under the lock: a thread that waited here finds the store built by
                // the first thread and skips creating a second store on the same file.
                if (this.cachedStore == null) {
                    // The application context feeds the migrations and the file provider, so the
                    // cached store does not hold on to the caller's context.
                    Context applicationContext = context.getApplicationContext();
                    PreferenceDataStoreFactory factory = PreferenceDataStoreFactory.INSTANCE;
                    ReplaceFileCorruptionHandler handler = this.corruptionHandler;
                    Function1 migrations = this.produceMigrations;
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                    this.cachedStore = factory.create(handler, (List) migrations.invoke(applicationContext), this.scope, new DataStoreFileProvider(applicationContext, this));
                }
                DataStore store = this.cachedStore;
                Intrinsics.checkNotNull(store);
                cachedStore = store;
            }
        }
        return cachedStore;
    }
}
