/*
 * Reports a FontLoader.FontResult to a FontRequestCallback. dispatch picks the success or the
 * failure call by the status code, and each call is posted, so the callback runs on the handler's
 * thread whichever thread calls dispatch.
 */
package font;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.annotation.NonNull;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Posts a font request result to a FontRequestCallback on the given handler.
 */
class FontResultDispatcher {
    private final FontRequestCallback callback;
    private final Handler handler;

    FontResultDispatcher(@NonNull final FontRequestCallback callback,
                         @NonNull Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    private void notifyError(final int statusCode) {
        final FontRequestCallback callback = this.callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTypefaceRequestFailed(statusCode);
            }
        });
    }

    private void notifySuccess(@NonNull final Typeface typeface) {
        final FontRequestCallback callback = this.callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTypefaceRetrieved(typeface);
            }
        });
    }

    /**
     * Each call posts exactly one Runnable; the success path relies on the typeface constructor
     * having set a non-null Typeface.
     */
    void dispatch(@NonNull FontLoader.FontResult result) {
        if (result.isSuccess()) {
            notifySuccess(result.typeface);
        } else {
            notifyError(result.statusCode);
        }
    }
}
