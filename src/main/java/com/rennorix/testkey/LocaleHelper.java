package com.rennorix.testkey;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    /**
     * The device's preferred locale, taken from the system resources rather than from the app's
     * own configuration, which an earlier setAppLocale may have changed.
     */
    public static Locale getCurrentSystemLocale(Context context) {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * Makes locale the default and returns a context whose configuration carries it; the caller
     * pushes that configuration into its own resources.
     */
    public static Context setAppLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
