/*
 * Loads downloadable-font Typefaces from a font provider, either blocking or in the background,
 * and reports each outcome through a FontResultDispatcher. Both entry points first look in a
 * 16-entry LRU cache keyed by request identifier and style. On a miss, fetchTypeface queries the
 * provider, turns its status into a FontResult and caches any Typeface it builds. getFontAsync
 * merges concurrent requests for one key: the first schedules a single fetch, and later ones join
 * its waiter list in pendingRequests, which the main-handler reply drains under lock.
 */
package font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.util.Consumer;

abstract class FontLoader {
    /**
     * One background thread at priority 10, Android's background level, which exits after 10
     * seconds idle. Async requests without their own executor share it with every timed sync
     * request, so a timed fetch can wait behind queued ones.
     */
    private static final ExecutorService executor = FontExecutors.createThreadPool(
            "fonts-androidx", 10 /* priority */, 10000 /* keep-alive-time(ms) */);

    static final Object lock = new Object();

    /**
     * Maps a cache key to the list of Consumers waiting on an in-flight async fetch; guarded
     * by lock.
     */
    static final SimpleArrayMap pendingRequests = new SimpleArrayMap();

    /**
     * Holds at most 16 Typefaces, since each entry counts as one, and evicts the least recently
     * used.
     */
    static final LruCache cache = new LruCache(16);

    /**
     * The typeface constructor sets status 0, which isSuccess treats as success; the status
     * constructor leaves typeface null.
     */
    static final class FontResult {
        @Nullable
        final Typeface typeface;
        final int statusCode;

        FontResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        FontResult(@NonNull Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        boolean isSuccess() {
            return statusCode == 0;
        }
    }

    /**
     * For example, identifier id with style 1 gives the key id-1, so each style of one request is
     * cached and de-duplicated separately.
     */
    private static String buildCacheKey(@NonNull FontRequest request,
                                        int style) {
        return request.getIdentifier() + "-" + style;
    }

    /**
     * Maps the provider's family result to a request status code; 0 means every font is usable.
     */
    private static int getResultCode(@NonNull FontFamilyResult fontFamilyResult) {
        if (fontFamilyResult.getStatusCode() != FontFamilyResult.STATUS_OK) {
            // Received error from provider.
            if (fontFamilyResult.getStatusCode() == FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
                return FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
            } else {
                return FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
            }
        }
        FontInfo[] fontArray = fontFamilyResult.getFonts();
        if (fontArray == null || fontArray.length == 0) {
            return FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
        }
        // The first font whose code is not OK decides the result, so one bad entry fails the whole
        // family.
        for (FontInfo entry : fontArray) {
            final int resultCode = entry.getResultCode();
            if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                // Negative codes become the generic error, positive ones are passed on.
                return resultCode < 0 ? FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR : resultCode;
            }
        }

        return 0;
    }

    /**
     * Blocks during the provider query and font building. It checks the cache again because
     * another fetch for the key may have filled it after the caller looked.
     */
    static FontResult fetchTypeface(@NonNull String cacheKey, @NonNull Context context,
                                    @NonNull FontRequest request, int style) {
        // Check cache first
        Typeface typeface = (Typeface) cache.get(cacheKey);
        if (typeface != null) {
            return new FontResult(typeface);
        }

        // Check provider then.
        FontFamilyResult result;
        // A provider package that cannot be found surfaces as NameNotFoundException and is
        // reported as FAIL_REASON_PROVIDER_NOT_FOUND.
        try {
            result = FontsContractCompat.fetchFonts(context, null /* cancellation signal */, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }

        // If failed, return the failure code.
        final int resultCode = getResultCode(result);
        if (resultCode != 0) {
            return new FontResult(resultCode);
        }

        // Build the Typeface and cache it.
        typeface = TypefaceCompat.createFromFontInfo(context,
                null /* CancellationSignal */, result.getFonts(), style);
        // Only a built Typeface is cached, so a failed request is retried on the next call.
        if (typeface != null) {
            cache.put(cacheKey, typeface);
            return new FontResult(typeface);
        }

        return new FontResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }

    /**
     * Returns the Typeface only on a cache hit. Otherwise it returns null, and the result, success
     * or failure, reaches the dispatcher later through its handler.
     */
    static Typeface getFontAsync(final Context context, final FontRequest request, final int style,
                                 @Nullable Executor executor, @NonNull final FontResultDispatcher dispatcher) {
        final String cacheKey = buildCacheKey(request, style);
        Typeface typeface = (Typeface) cache.get(cacheKey);
        if (typeface != null) {
            dispatcher.dispatch(new FontResult(typeface));
            return typeface;
        }

        final Consumer reply = new Consumer() {
            @Override
            public void accept(Object result) {
                deliver((FontResult) result);
            }

            public void deliver(FontResult result) {
                FontResult finalResult;
                // A null result is reported as FAIL_REASON_FONT_LOAD_ERROR; CallableReplyRunnable
                // passes null when the callable throws.
                if (result == null) {
                    finalResult = new FontResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                } else {
                    finalResult = result;
                }
                dispatcher.dispatch(finalResult);
            }
        };

        // If the provided executor is null, use the global fetcher executor.
        final Callable<FontResult> fetcher = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                try {
                    return fetchTypeface(cacheKey, context, request, style);
                } catch (Throwable t) {
                    // Unknown error, send with the generic error code.
                    return new FontResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                }
            }
        };

        // Under lock, a key already in pendingRequests means a fetch is in flight, so this reply
        // joins that list and no second fetch is scheduled. Otherwise a new list is registered
        // before the fetch is queued, so the fetch's reply finds it.
        synchronized (lock) {
            final ArrayList pendingReplies = (ArrayList) pendingRequests.get(cacheKey);
            if (pendingReplies != null) {
                pendingReplies.add(reply);
                return null;  // Already queued, don't need to re-queue, early return;
            }
            final ArrayList newRequestReplyList = new ArrayList<>();
            newRequestReplyList.add(reply);
            pendingRequests.put(cacheKey, newRequestReplyList);
        }

        final Executor targetExecutor = executor == null ?
                FontLoader.executor : executor;

        // This reply runs on the main handler. It removes the waiter list under lock and calls
        // each waiter outside the lock, so a request for the same key that arrives after the
        // removal starts a fresh fetch or hits the cache.
        FontExecutors.runAndReply(targetExecutor, fetcher, new Consumer() {
            @Override
            public void accept(Object result) {
                deliverToWaiters((FontResult) result);
            }

            public void deliverToWaiters(FontResult result) {
                ArrayList replies;
                synchronized (lock) {
                    replies = (ArrayList) pendingRequests.get(cacheKey);
                    if (replies == null) {
                        return;
                    }
                    pendingRequests.remove(cacheKey);
                }
                // Deliver the result to waiters.
                for (int i = 0; i < replies.size(); i++) {
                    ((Consumer) replies.get(i)).accept(result);
                }
            }
        });
        return null;
    }

    /**
     * timeout is in milliseconds, and -1 means fetch on the calling thread with no limit. The
     * result is also dispatched, so the callback fires as well as the Typeface being returned.
     */
    static Typeface getFontSync(final Context context, final FontRequest request,
                                final FontResultDispatcher dispatcher, final int style, final int timeout) {
        final String cacheKey = buildCacheKey(request, style);
        Typeface typeface = (Typeface) cache.get(cacheKey);
        if (typeface != null) {
            dispatcher.dispatch(new FontResult(typeface));
            return typeface;
        }

        if (timeout == -1) {
            FontResult result = fetchTypeface(cacheKey, context, request, style);
            dispatcher.dispatch(result);
            return result.typeface;
        }

        final Callable<FontResult> fetcher = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return fetchTypeface(cacheKey, context, request, style);
            }
        };
        // A timeout or an interruption reports FAIL_REASON_FONT_LOAD_ERROR and returns null. An
        // exception thrown by the fetch is not caught here and reaches the caller as a
        // RuntimeException.
        try {
            FontResult result = (FontResult) FontExecutors.runWithTimeout(
                    FontLoader.executor, fetcher, timeout);
            dispatcher.dispatch(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // Interrupted during fetch, raise with the generic error code.
            dispatcher.dispatch(new FontResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
            return null;
        }
    }
}
