/* Host stand-in: resource texts; the stand-in has one language, so the given text is returned. */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0}") ? java.text.MessageFormat.format(text, args) : String.format(text, args);
    }

    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String text, String key, String project) {
        return new kd.bos.dataentity.entity.LocaleString(text);
    }
}
