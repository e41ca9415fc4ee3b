/*
 * Reads the configuration of the salary-adjustment confirmation node template. It pulls enabled,
 * audited, visible variables of one fixed variable group from hcdm_adjvarcfg, property names of
 * the hcdm_adjapprperson entity from metadata, and template rows from hcdm_adjconfirmtpl.
 * createVarParamMap builds on queryVarConfigDyColl, while both template queries use the shared
 * serviceHelper field bound to the template entity. No call changes state, so the methods can be
 * called in any order.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪确认节点模板服务类
 */
@HrDomainEntity
public class AdjConfirmTemplateService{

    /**
     * 调薪确认节点表单名
     */
    public static final String ENTITY_NUMBER = "hcdm_adjconfirmtpl";

    /**
     * 调薪变量组表单名
     */
    private static final String HCDM_ADJVARCFG = "hcdm_adjvarcfg";

    /**
     * 调薪确认节点变量组ID
     */
    public static final Long GROUP_ID_ADJ_CONFIRM_TPL = 1849239408788640768L;

    /**
     * 调薪审批人表单名
     */
    public static final String HCDM_ADJAPPRPERSON = "hcdm_adjapprperson";

    /**
     * 目标变量组
     */
    private static final String targetFlexApKey = "varflexpanelap";

    /**
     * ISV标识
     */
    private static final String ISV_KINGDEE = "kingdee";

    private static final String FIELD_SUFFIX = "_l";

    /**
     * 数据服务类
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    private static final Log logger = LogFactory.getLog(AdjConfirmTemplateService.class);



    /**
     * 构建变量-文案map
     *
     * @return map
     */
    public Map<String, String> createVarParamMap() {
        // A LinkedHashMap keeps the sortindex ascending order of the query, so callers see the
        // variables in configured order. If two rows share a number, the later name replaces the
        // earlier one and the key keeps its first position.
        Map<String, String> varParamMap = new LinkedHashMap<>();
        // Passing null skips the number condition, so every matching variable of the group is
        // returned.
        DynamicObjectCollection varCfgDyColl = queryVarConfigDyColl(null);
        if (varCfgDyColl == null || varCfgDyColl.isEmpty()) {
            return varParamMap;
        }
        for (DynamicObject varCfgDy : varCfgDyColl) {
            varParamMap.put(varCfgDy.getString("number"), varCfgDy.getString("name"));
        }
        return varParamMap;
    }

    /**
     * 查询变量配置
     *
     * @param numbers 编码集合
     * @return 结果集合
     */
    public DynamicObjectCollection queryVarConfigDyColl(List<String> numbers) {
        // This local helper targets the variable config entity and hides the serviceHelper field,
        // which is bound to the template entity.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(HCDM_ADJVARCFG);
        QFilter qFilter = new QFilter("enable", QCP.equals, "1");
        qFilter.and("status", QCP.equals, "C");
        qFilter.and("defhidden", QCP.equals, "0");
        qFilter.and("group", QCP.equals, GROUP_ID_ADJ_CONFIRM_TPL);
        // A null or empty list adds no number condition, so it widens the result to the whole
        // group instead of returning nothing.
        if (numbers != null && !numbers.isEmpty()) {
            qFilter.and("number", QCP.in, numbers);
        }
        return serviceHelper.queryOriginalCollection(
                "number,name,sortindex,gettype,entity,entityfield,issyspreset",
                qFilter.toArray(),
                "sortindex asc");
    }

    /**
     * Collects the property names of the approver entity header under the key mainFields and those
     * of its entryentity child under entityFields. If the metadata or its properties are missing,
     * the map is empty. If only entryentity is missing, entityFields is an empty set.
     */
    public Map<String, Set<String>> queryAdjApprFieldKeysFromMeta() {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(HCDM_ADJAPPRPERSON);
        Map<String, Set<String>> result = new HashMap<>(16);
        if (mainType != null && mainType.getProperties() != null) {
            Set<String> mainFieldKeys = new HashSet<>(220);
            for (IDataEntityProperty property : mainType.getProperties()) {
                mainFieldKeys.add(property.getName());
            }
            Set<String> entityFieldKeys = new HashSet<>(220);
            EntityType type = mainType.getAllEntities().get("entryentity");
            if (type != null && type.getProperties() != null) {
                for (IDataEntityProperty property : type.getProperties()) {
                    entityFieldKeys.add(property.getName());
                }
            }
            result.put("mainFields",mainFieldKeys);
            result.put("entityFields",entityFieldKeys);
        }
        return result;
    }

    /**
     * 查询确认节点模板的消息模板编码
     *
     * @param adjConfirmTemplateIds 确认节点模板ID
     * @return 消息模板编码
     */
    public Map<Long, String> queryMsgTemplateNumber(Collection<Long> adjConfirmTemplateIds){
        Map<Long, String> res = new HashMap<>(16);
        // The query runs before the input check below, so the ids reach the filter as given. Only
        // afterwards does a null or empty id collection, or an empty result, return the empty map.
        DynamicObject[] dataObjs = serviceHelper.query("id,msgtemplate.number", new QFilter[]{new QFilter("id", QCP.in, adjConfirmTemplateIds)});
        if (adjConfirmTemplateIds == null || adjConfirmTemplateIds.isEmpty() || dataObjs == null || dataObjs.length == 0) {
            return res;
        }
        // Each found template id maps to its message template number; ids with no matching row are
        // simply absent.
        return Arrays.stream(dataObjs).collect(Collectors.toMap(object -> object.getLong("id"), object -> object.getString("msgtemplate.number")));
    }

    /**
     * 查询多张数据实体
     *
     * @param adjConfirmTemplateIds 确认节点模板ID
     * @return 实体集合
     */
    public Map<Long, DynamicObject> queryAdjConfirmTemplate(Set<Long> adjConfirmTemplateIds) {
        // Only the four listed properties are loaded, so callers must not read other fields from
        // these objects. Ids with no matching row are absent from the map.
        DynamicObject[] dataObjs = serviceHelper.query("id, msgtemplate.number, buttonselect, content", new QFilter[]{new QFilter("id", QCP.in, adjConfirmTemplateIds)});
        return Arrays.stream(dataObjs).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }
}
