// Stand-in for the maker's shared library (not served): languages marked supported, those of them
// turned on, and a default that select falls back to.
package jp.naver.android.commons.util;

import java.util.EnumSet;
import java.util.Locale;

public class LocaleSelectSetImpl implements LocaleSelectSet {
    private final EnumSet<LocaleFlag> supported;
    private final EnumSet<LocaleFlag> enabled;
    private LocaleFlag defaultFlag;

    /** Starts with every language supported, none turned on and English as default. */
    public LocaleSelectSetImpl() {
        supported = EnumSet.allOf(LocaleFlag.class);
        enabled = EnumSet.noneOf(LocaleFlag.class);
        defaultFlag = LocaleFlag.en;
    }

    public LocaleSelectSetImpl(LocaleSelectSetImpl source) {
        supported = EnumSet.copyOf(source.supported);
        enabled = source.enabled.isEmpty() ? EnumSet.noneOf(LocaleFlag.class) : EnumSet.copyOf(source.enabled);
        defaultFlag = source.defaultFlag;
    }

    public void unsetSupportedAll() {
        supported.clear();
        enabled.clear();
    }

    public void setSupported(LocaleFlag flag) {
        supported.add(flag);
    }

    /** Turns on every supported language. */
    public void setAll() {
        enabled.addAll(supported);
    }

    public void setDefault(LocaleFlag flag) {
        defaultFlag = flag;
    }

    /** The wanted locale's language when it is turned on, else the default's locale. */
    @Override
    public Locale select(Locale locale) {
        LocaleFlag flag = LocaleFlag.getInstance(locale);
        if (flag != null && enabled.contains(flag)) {
            return flag.locale;
        }
        return defaultFlag.locale;
    }
}
