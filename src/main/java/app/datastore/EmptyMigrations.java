/*
 * Shared stateless function that returns an empty migration list for any context; DataStoreFactory
 * uses it when no migrations are passed.
 */
package app.datastore;

import android.content.Context;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EmptyMigrations extends Lambda implements Function1 {
    public static final EmptyMigrations INSTANCE = new EmptyMigrations();

    EmptyMigrations() {
        super(1);
    }

    public final List invoke(Context context) {
        Intrinsics.checkNotNullParameter(context, "");
        return CollectionsKt.emptyList();
    }

    /**
     * Bridge for untyped Function1 callers; the argument must be a Context or the cast throws.
     */
    @Override
    public Object invoke(Object context) {
        return invoke((Context) context);
    }
}
