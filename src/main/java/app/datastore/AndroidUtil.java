/*
 * Small platform checks: the running API level, and whether a Uri has both a scheme and a path.
 */
package app.datastore;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public final class AndroidUtil {
    private AndroidUtil() {
    }

    public static boolean isAndroid11OrLater() {
        // R is API level 30, so this is true on 30 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * True for a uri with a scheme and a path, such as "content://media/external/images/1" or
     * "file:///sdcard/a.jpg"; false for null, "file:" without a path, or a bare path.
     */
    public static boolean isValidUri(Uri uri) {
        return uri != null && !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getPath());
    }
}
