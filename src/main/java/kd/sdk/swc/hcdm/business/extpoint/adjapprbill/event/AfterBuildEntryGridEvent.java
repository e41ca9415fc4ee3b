/*
 * Event after the detail grid of the approval bill is built: a plug-in puts column key ("dy_" +
 * field) -> Boolean hidden flag into the param map.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建明细表格后事件
 */
public class AfterBuildEntryGridEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> paramMap = new HashMap<>(16);

    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}
