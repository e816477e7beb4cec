/*
 * Builds DataStoreDelegate property delegates, either from explicit arguments or, through the
 * $default entry point, with defaults filled in for the arguments flagged in a bit mask. The
 * defaults are no corruption handler, EmptyMigrations, and a fresh IO-dispatcher scope.
 */
package app.datastore;

import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadOnlyProperty;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class DataStoreFactory {
    public static final ReadOnlyProperty createDataStore(String name, ReplaceFileCorruptionHandler corruptionHandler, Function1 produceMigrations, CoroutineScope scope) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(produceMigrations, "produceMigrations");
        Intrinsics.checkNotNullParameter(scope, "scope");
        return new DataStoreDelegate(name, corruptionHandler, produceMigrations, scope);
    }

    // Replaces the arguments flagged in mask with their default values
    public static ReadOnlyProperty createDataStoreWithDefaults$default(String name, ReplaceFileCorruptionHandler corruptionHandler, Function1 produceMigrations, CoroutineScope scope, int mask, Object marker) {
        // Bit 2 marks the handler, 4 the migrations and 8 the scope; the name has no default. A
        // mask of 12 keeps the given handler and replaces the migrations and the scope, and marker
        // is not read.
        if ((mask & 2) != 0) {
            corruptionHandler = null;
        }
        if ((mask & 4) != 0) {
            produceMigrations = EmptyMigrations.INSTANCE;
        }
        if ((mask & 8) != 0) {
            // SupervisorJob stops one failed child from cancelling the whole scope; each call that
            // defaults the scope gets its own new scope.
            scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        }
        return createDataStore(name, corruptionHandler, produceMigrations, scope);
    }
}
