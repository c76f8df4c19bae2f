package com.fenrivik.canewspapers.util;

import android.content.Context;
import android.content.res.Configuration;

import com.fenrivik.canewspapers.Settings;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Gives a context in the language Settings holds, and makes it the default Locale.
     */
    public static Context onAttach(Context context) {
        Locale locale = new Locale(new Settings(context).getChooseLanguageCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Stores the language code and gives a context in it.
     */
    public static Context setLocale(Context context, String languageCode) {
        new Settings(context).setChooseLanguageCode(languageCode);
        return onAttach(context);
    }
}
