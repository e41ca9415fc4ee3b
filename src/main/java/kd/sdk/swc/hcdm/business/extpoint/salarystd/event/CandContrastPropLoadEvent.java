/*
 * The caller fills the configs, the candidate-to-bill map and the version flag, passes the event
 * to IHcdmContrastPropForCandExtPlugin.loadContrastPropValueForCand, then reads getPropValues for
 * what plug-ins wrote back.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 候选人对照属性取值事件：入参为属性配置、候选人id -> 定薪单据、是否转为版本；结果为 候选人id -> 配置id -> 属性值
 */
public class CandContrastPropLoadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private List<ContrastPropConfigEntity> propCfg;

    private Map<Long, DynamicObject> candidateToDysMap;

    /**
     * A primitive boolean, so it reads false when the caller never sets it.
     */
    private boolean version;

    /**
     * Starts null; a plug-in must set a map of its own, or add to one the caller set first, since
     * getPropValues returns null otherwise.
     */
    private Map<Long, Map<Long, Object>> propValues;

    public CandContrastPropLoadEvent(Object source) {
        super(source);
    }

    public List<ContrastPropConfigEntity> getPropCfg() {
        return propCfg;
    }

    public void setPropCfg(List<ContrastPropConfigEntity> propCfg) {
        this.propCfg = propCfg;
    }

    public Map<Long, DynamicObject> getCandidateToDysMap() {
        return candidateToDysMap;
    }

    public void setCandidateToDysMap(Map<Long, DynamicObject> candidateToDysMap) {
        this.candidateToDysMap = candidateToDysMap;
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
