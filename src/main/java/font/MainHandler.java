package font;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler for replies: the calling thread's looper, or the main looper if it has none.
 */
abstract class MainHandler {
    static Handler get() {
        Looper looper = Looper.myLooper();
        return new Handler(looper == null ? Looper.getMainLooper() : looper);
    }
}
