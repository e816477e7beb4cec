/*
 * Supplies the DataStore's file lazily: PreferenceDataStoreFactory invokes it when it needs the
 * file, which is built by preferencesDataStoreFile from the application context and the delegate's
 * name, giving a name-based file in the app's datastore directory.
 */
package app.datastore;

import android.content.Context;

import androidx.datastore.preferences.PreferenceDataStoreFile;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DataStoreFileProvider extends Lambda implements Function0 {
    final Context context;
    final DataStoreDelegate delegate;

    DataStoreFileProvider(Context context, DataStoreDelegate dataStoreDelegate) {
        super(0);
        this.context = context;
        this.delegate = dataStoreDelegate;
    }

    @Override
    public final File invoke() {
        Context context = this.context;
        Intrinsics.checkNotNullExpressionValue(context, "applicationContext");
        return PreferenceDataStoreFile.preferencesDataStoreFile(context, DataStoreDelegate.getName(this.delegate));
    }
}
