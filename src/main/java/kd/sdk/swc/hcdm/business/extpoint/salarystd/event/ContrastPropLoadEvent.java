package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 对照属性取值事件：入参为属性配置、调薪档案id、是否转为版本；结果为 档案id -> 配置id -> 属性值
 */
public class ContrastPropLoadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private List<ContrastPropConfigEntity> propCfgList;

    private List<Long> adjFileIdList;

    private boolean version;

    private Map<Long, Map<Long, Object>> propValues;

    public ContrastPropLoadEvent(Object source) {
        super(source);
    }

    public List<ContrastPropConfigEntity> getPropCfgList() {
        return propCfgList;
    }

    public void setPropCfgList(List<ContrastPropConfigEntity> propCfgList) {
        this.propCfgList = propCfgList;
    }

    public List<Long> getAdjFileIdList() {
        return adjFileIdList;
    }

    public void setAdjFileIdList(List<Long> adjFileIdList) {
        this.adjFileIdList = adjFileIdList;
    }

    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }

    public Map<Long, Map<Long, Object>> getPropValues() {
        return propValues;
    }

    public void setPropValues(Map<Long, Map<Long, Object>> propValues) {
        this.propValues = propValues;
    }
}
