/*
 * Reports the default locale as a BCP 47 tag; the single instance holds no state.
 */
package app.datastore;

import java.util.Locale;

/**
 * The app's locale as requests report it.
 */
public final class LocaleCompat {
    public static final LocaleCompat instance = new LocaleCompat();

    /** The default locale as an Accept-Language value, e.g. "zh-CN". */
    public String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
