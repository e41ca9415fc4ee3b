/*
 * Serves IHcdmContrastPropExtPlugin.loadContrastPropValue in two modes that share the config list
 * and the version flag: by adjustment file, with adjFileIdList in and propValues out, or by person
 * query, with personQueryParams in and propValuesNew out.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 对照属性取值事件：入参为属性配置、调薪档案id、是否转为版本；结果为 档案id -> 配置id -> 属性值；
 * 按人员查询参数取值时，入参为人员查询参数，结果为 人员查询参数 -> 配置id -> 属性值
 */
public class ContrastPropLoadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private List<ContrastPropConfigEntity> propCfgList;

    private List<Long> adjFileIdList;

    /**
     * A primitive boolean, so it reads false unless the caller sets it.
     */
    private boolean version;

    /**
     * Starts null, as does propValuesNew; a plug-in sets a map or adds to one the caller set.
     */
    private Map<Long, Map<Long, Object>> propValues;

    private List<PersonQueryParam> personQueryParams;

    /**
     * PersonQueryParam keys compare on all four of their fields, so two params with the same file
     * or employment, date and person type reach the same entry; changing a param's fields after it
     * is used as a key breaks the lookup.
     */
    private Map<PersonQueryParam, Map<Long, Object>> propValuesNew;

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

    public List<PersonQueryParam> getPersonQueryParams() {
        return personQueryParams;
    }

    public void setPersonQueryParams(List<PersonQueryParam> personQueryParams) {
        this.personQueryParams = personQueryParams;
    }

    public Map<PersonQueryParam, Map<Long, Object>> getPropValuesNew() {
        return propValuesNew;
    }

    public void setPropValuesNew(Map<PersonQueryParam, Map<Long, Object>> propValuesNew) {
        this.propValuesNew = propValuesNew;
    }
}
