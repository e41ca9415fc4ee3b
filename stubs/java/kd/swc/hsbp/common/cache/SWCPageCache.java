/* Payroll base stand-in: the page cache of a form view; values are kept as JSON text per page and read back as the asked type. */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class SWCPageCache {
    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();

    private final Map<String, String> page;

    public SWCPageCache(IFormView view) {
        this.page = PAGES.computeIfAbsent(view.getPageId(), id -> new ConcurrentHashMap<>());
    }

    public <T> T get(String key, Class<T> type) {
        String text = page.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void put(String key, Object value) {
        if (value == null) {
            page.remove(key);
        } else {
            page.put(key, JSON.toJSONString(value));
        }
    }
}
