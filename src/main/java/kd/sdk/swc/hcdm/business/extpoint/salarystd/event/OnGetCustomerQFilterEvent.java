/*
 * Scene and configs are fixed at construction; only the filter map changes while plug-ins run
 * through IHcdmContrastPropExtPlugin.onGetCustomerQFilter.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 对照属性附加过滤条件事件：场景（beforeF7Select、downloadTemplate、importValidate）与属性配置；
 * 插件把过滤条件写入 customerQFilter（配置id -> 过滤条件）
 */
public class OnGetCustomerQFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String scene;

    private final List<ContrastPropConfigEntity> propCfgList;

    /**
     * Created empty and final, so plug-ins add through getCustomerQFilter rather than replace the
     * map; putting a new list for a config id replaces any list an earlier plug-in left there,
     * while appending to the existing list keeps it.
     */
    private final Map<Long, List<QFilter>> customerQFilter = new HashMap<>(16);

    public OnGetCustomerQFilterEvent(Object source, String scene, List<ContrastPropConfigEntity> propCfgList) {
        super(source);
        this.scene = scene;
        this.propCfgList = propCfgList;
    }

    public String getScene() {
        return scene;
    }

    public List<ContrastPropConfigEntity> getPropCfgList() {
        return propCfgList;
    }

    public Map<Long, List<QFilter>> getCustomerQFilter() {
        return customerQFilter;
    }
}
