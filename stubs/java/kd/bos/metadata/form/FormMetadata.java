/* Host stand-in: the design metadata of a form: its controls. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadata {
    private String key;
    private LocaleString name;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
