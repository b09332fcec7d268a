// Stand-in of the host framework (plain, in memory): a text with one value per language, kept as a
// map from language code to text (so it reads and writes as a plain JSON object).
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    /** The stand-in runs in one language. */
    public static final String CURRENT_LANGUAGE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT_LANGUAGE);
    }

    public void setLocaleValue(String value) {
        put(CURRENT_LANGUAGE, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
