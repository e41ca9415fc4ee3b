/* Host stand-in: a multilingual text, kept here as the text of the current language. */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
    public static final String DEFAULT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString text = new LocaleString();
        text.putAll(map);
        return text;
    }

    /**
     * This stub always reads the zh_CN entry; the platform's LocaleString reads the current
     * language's entry.
     */
    public String getLocaleValue() {
        return get(DEFAULT);
    }

    public void setLocaleValue(String value) {
        put(DEFAULT, value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
