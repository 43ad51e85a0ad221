/*
 * Only the language is compared, so every Chinese region counts, whatever the country.
 */
package com.tencent.mobileqq.shell.utils;

import java.util.Locale;

public class LocaleUtils {

    /** True when the default locale's language is Chinese. */
    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
