/*
 * Resolves contrast property values for a batch of people and supplies extra query filters for the
 * F7 selection, template download and import validation scenes. Each request is reduced to depemp
 * ids plus the effective dates asked for, either taken directly or reached through the adjustment
 * file's depemp link. About a dozen source readers each query only when a config id they handle is
 * requested, and each builds a depempId → date → config id → value map. These maps are merged into
 * one, optionally versioned, and then read back per request parameter, with the result keyed by
 * the original parameter object.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salarystandard.AppliedRangeHelper;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Plugin for IHcdmContrastPropExtPlugin. Apart from the lazily obtained application service it
 * keeps no state between calls. Every working map is built inside one call and dropped when that
 * call returns.
 */
public class HcdmContrastPropPluginNew implements IHcdmContrastPropExtPlugin {

    private static final Log log = LogFactory.getLog(HcdmContrastPropPluginNew.class);

    /**
     * Set on the first call to getAdjFileApplicationService and reused after that. The readers
     * never touch the field directly; each one takes a local copy through the getter, so the lazy
     * lookup always runs first.
     */
    private AdjFileApplicationService adjFileApplicationService;

    @Override
    public void loadContrastPropValue(ContrastPropLoadEvent event) {
        Map<PersonQueryParam, Map<Long, Object>> result =
            getContrastPropValue(event.getPropCfgList(), event.getPersonQueryParams(),
                event.isVersion());
        event.setPropValuesNew(result);
        log.info("loadContrastPropValue result = {}", result);
    }

    /**
     * Dispatches on the scene string. All three known scenes end in prepareQFilterForBeforeF7, so
     * F7 selection, template download and import validation restrict data in the same way. Any
     * other scene falls to the default branch and leaves the event's filter map untouched.
     */
    public void onGetCustomerQFilter(OnGetCustomerQFilterEvent event) {
        String scene = event.getScene();
        switch (scene) {
            case "beforeF7Select":
                prepareQFilterForBeforeF7(event);
                break;
            case "downloadTemplate":
                prepareQFilterForBeforeDownloadTpl(event);
                break;
            case "importValidate":
                prepareQFilterForBeforeImportValidate(event);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one filter list per config, using only the fields that the config's entity actually
     * declares. An entity without an iscurrentversion field, for example, gets no filter on it, so
     * no query is built against a column the entity lacks.
     */
    private void prepareQFilterForBeforeF7(OnGetCustomerQFilterEvent event) {
        for (ContrastPropConfigEntity configEntity : event.getPropCfgList()) {
            // 按参数项对应实体的字段，限定可选数据的状态
            String entityName = configEntity.getObjectTypeIId();
            // Entity metadata is read once per config. getAllFields provides the field-name lookup
            // that the containsKey checks below depend on.
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
            // 数据有效, 已审核, 当前版本，初始化状态
            ArrayList<QFilter> qFilters = Lists.newArrayList();
            if (allFields.containsKey("enable")) {
                qFilters.add(new QFilter("enable", "=", "1"));
            }
            if (allFields.containsKey("status")) {
                qFilters.add(new QFilter("status", "=", "C"));
            }
            if (allFields.containsKey("iscurrentversion")) {
                qFilters.add(new QFilter("iscurrentversion", "=", "1"));
            }
            // initstatus is fetched as a property instead of being tested by key, because a field
            // marked DB-ignored has no column to filter on. It gets the filter only when the field
            // exists and is stored.
            IDataEntityProperty initStatusProp = allFields.get("initstatus");
            if (initStatusProp != null && !initStatusProp.isDbIgnore()) {
                qFilters.add(new QFilter("initstatus", "in", new String[]{"2", " "}));
            }
            // 处理其它特殊情况
            if (configEntity.getId().equals(1050L)) {
                // 职级限定在可用的职级方案内
                Set<Long> levelscmhrIds = AppliedRangeHelper.queryGradeOrLevelIds("hbjm_joblevelscmhr");
                // The allowed scheme ids come from AppliedRangeHelper. The filter is added
                // whatever that set holds, including when it is empty.
                qFilters.add(new QFilter("joblevelscm", "in", levelscmhrIds));
            }
            if (configEntity.getId().equals(1060L)) {
                // 职等限定在可用的职等方案内
                Set<Long> gradescmhrIds = AppliedRangeHelper.queryGradeOrLevelIds("hbjm_jobgradescmhr");
                qFilters.add(new QFilter("jobgradescm", "in", gradescmhrIds));
            }
            if (configEntity.getId().equals(1130L)) {
                // 排除创建方式为3的职位
                qFilters.add(new QFilter("createmode", "!=", "3"));
            }
            // Only configs with at least one filter get an entry. A config whose entity has none
            // of the checked fields and no special case leaves any existing entry for its id
            // unchanged rather than clearing it.
            if (!qFilters.isEmpty()) {
                event.getCustomerQFilter().put(configEntity.getId(), qFilters);
            }
        }
    }

    private void prepareQFilterForBeforeDownloadTpl(OnGetCustomerQFilterEvent event) {
        // Delegates so that the downloaded template offers the same set of choices as F7
        // selection.
        prepareQFilterForBeforeF7(event);
    }

    private void prepareQFilterForBeforeImportValidate(OnGetCustomerQFilterEvent event) {
        // Delegates again, so imported values are checked against the same set of data that F7
        // would have offered.
        prepareQFilterForBeforeF7(event);
    }

    /**
     * 按首个参数的人员类型取值：类型"1"按调薪档案ID查询，类型"2"按任职经历ID查询
     */
    private Map<PersonQueryParam, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propCfg,
        List<PersonQueryParam> personQueryParams, boolean isVersion) {
        // A null or empty param list returns at once without any query. The map returned then is
        // the immutable empty map, not a fresh HashMap.
        if (CollectionUtils.isEmpty(personQueryParams)) {
            return Collections.emptyMap();
        }

        // 查档案的depempId参数
        Map<Long, Set<Date>> depempQueryParamMap = Maps.newHashMapWithExpectedSize(personQueryParams.size());
        // 档案ID 与 任职经历ID的映射
        Map<Long, Long> fileToDepempIdMap = Maps.newHashMapWithExpectedSize(personQueryParams.size());
        // Only the first param's person type is read. The whole batch is handled either by file or
        // by depemp, so every param in a mixed list is read by the rule of the first one.
        PersonQueryParam firstParam = personQueryParams.get(0);
        boolean withFile = StringUtils.equals(firstParam.getPersonType(), "1");
        boolean withDepemp = StringUtils.equals(firstParam.getPersonType(), "2");
        // 查询档案的depemp
        if (withFile) {
            // File mode loads every requested file's id and depemp link in one query. Files whose
            // depemp id is 0 get no mapping and later drop out of returnDataForFileParam with an
            // error log.
            SWCDataServiceHelper fileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
            DynamicObject[] fileObjArr = fileService.query("id,depemp",
                new QFilter[] {new QFilter("id", "in",
                    personQueryParams.stream().map(PersonQueryParam::getAdjFileId).collect(Collectors.toSet()))});
            for (DynamicObject fileObj : fileObjArr) {
                long fileId = fileObj.getLong("id");
                long depempId = fileObj.getLong("depemp.id");
                if (depempId > 0) {
                    fileToDepempIdMap.put(fileId, depempId);
                }
            }
            // Collects the requested dates per depemp. Params that reach the same depemp share one
            // date set: files 10 and 12 both linked to depemp 100, with bsed d1 and d2, give {100:
            // {d1, d2}} and a single lookup per source. A param with a null or non-positive file
            // id is skipped here.
            for (PersonQueryParam personQueryParam : personQueryParams) {
                if (personQueryParam.getAdjFileId() != null && personQueryParam.getAdjFileId() > 0) {
                    Long depempId = fileToDepempIdMap.get(personQueryParam.getAdjFileId());
                    if (depempId != null) {
                        Set<Date> dates =
                            depempQueryParamMap.computeIfAbsent(depempId, val -> Sets.newHashSetWithExpectedSize(16));
                        dates.add(personQueryParam.getBsed());
                    }
                }
            }

        } else if (withDepemp) {
            // Depemp mode uses each param's own depemp id. Ids that are null or not positive are
            // skipped here and reported later by returnDataForDepempParam.
            for (PersonQueryParam personQueryParam : personQueryParams) {
                if (personQueryParam.getDepEmpId() != null && personQueryParam.getDepEmpId() > 0) {
                    Set<Date> dates = depempQueryParamMap.computeIfAbsent(personQueryParam.getDepEmpId(),
                        val -> Sets.newHashSetWithExpectedSize(16));
                    dates.add(personQueryParam.getBsed());
                }
            }
        }

        // 获取各个实体的数据， 格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> valueResult = getValueByDepemp(depempQueryParamMap, propCfg);
        if (isVersion) {
            // The converted map replaces valueResult. It is read back below with the same depempId
            // and bsed keys, so the conversion has to keep that nesting.
            valueResult = ContrastDataHelper.convertToVersionWithDate(propCfg, valueResult);
        }

        // 拿personQueryParams按顺序查询valueResult
        // 按档案查询
        if (withFile) {
            // Worked case: params P1 (file 10, bsed d1), P2 (file 11, bsed d1) and P3 (file 10,
            // bsed d2), with file 10 linked to depemp 100 and file 11 having no depemp. The
            // queries cover {100: {d1, d2}}. P1 and P3 get the value maps for d1 and d2, while P2
            // is logged and left out.
            return returnDataForFileParam(personQueryParams, valueResult, fileToDepempIdMap);
        }
        // 按任职经历查询
        if (withDepemp) {
            return returnDataForDepempParam(personQueryParams, valueResult);
        }
        // Reached only when the first param's type is neither "1" nor "2".
        return Collections.emptyMap();
    }

    /**
     * Walks the params in list order only so the error log can report each index; the returned
     * HashMap has no order. A param is dropped when it has no file id, when its file has no
     * depemp, when its depemp has no data, or when nothing was found for its exact bsed.
     */
    private Map<PersonQueryParam, Map<Long, Object>> returnDataForFileParam(List<PersonQueryParam> personQueryParams,
        Map<Long, Map<Date, Map<Long, Object>>> valueResult, Map<Long, Long> fileToDepempIdMap) {
        Map<PersonQueryParam, Map<Long, Object>> result = Maps.newHashMapWithExpectedSize(personQueryParams.size());
        for (int i = 0; i < personQueryParams.size(); i++) {
            PersonQueryParam queryParam = personQueryParams.get(i);
            Long adjfileId = queryParam.getAdjFileId();
            if (adjfileId == null || adjfileId == 0L) {
                log.error("returnDataForFileParam getAdjFileId is empty ,param index = {}", i);
                continue;
            }
            Long depempId = fileToDepempIdMap.get(adjfileId);
            if (depempId == null || depempId == 0L) {
                log.error("returnDataForFileParam fileToDepempIdMap.get(adjfileId) is empty ,adjfileId = {} ,param index = {}", adjfileId, i);
                continue;
            }

            // A depemp can have an entry here with no dates in it. Each reader creates a depemp's
            // outer entry before checking for source rows, and joinToResult carries that empty
            // entry over. The date lookup below filters such entries out.
            Map<Date, Map<Long, Object>> dateValueMap = valueResult.get(depempId);
            if (dateValueMap == null) {
                continue;
            }
            // Dates are matched with Date equality, so bsed must be the same instant that was
            // collected into depempQueryParamMap. That holds because both values come from the
            // same param object.
            Map<Long, Object> valueMap = dateValueMap.get(queryParam.getBsed());
            if (valueMap == null) {
                continue;
            }
            // The value stored is the very map instance held in valueResult. Params that share a
            // depemp and a bsed therefore share one map, and changing it for one param changes it
            // for the others.
            result.put(queryParam, valueMap);
        }
        return result;
    }

    /**
     * Same lookup as returnDataForFileParam, but keyed straight by the param's depemp id with no
     * file hop. Params without a depemp id are logged by index, and params whose depemp or date
     * found nothing are left out silently.
     */
    private Map<PersonQueryParam, Map<Long, Object>> returnDataForDepempParam(List<PersonQueryParam> personQueryParams,
        Map<Long, Map<Date, Map<Long, Object>>> valueResult) {
        Map<PersonQueryParam, Map<Long, Object>> result = Maps.newHashMapWithExpectedSize(personQueryParams.size());
        for (int i = 0; i < personQueryParams.size(); i++) {
            PersonQueryParam queryParam = personQueryParams.get(i);
            Long depEmpId = queryParam.getDepEmpId();
            if (depEmpId == null || depEmpId == 0L) {
                log.error("returnDataForDepempParam getDepEmpId is empty ,param index = {}", i);
                continue;
            }
            Map<Date, Map<Long, Object>> dateValueMap = valueResult.get(depEmpId);
            if (dateValueMap == null) {
                continue;
            }
            Map<Long, Object> valueMap = dateValueMap.get(queryParam.getBsed());
            if (valueMap == null) {
                continue;
            }
            result.put(queryParam, valueMap);
        }

        return result;
    }

    /**
     * 获得各个实体的勾选数据，统一按任职经历ID汇总
     *
     * @param depempQueryParamMap 任职经历ID与日期
     * @return depempId, bsed, keys, values
     */
    private Map<Long, Map<Date, Map<Long, Object>>> getValueByDepemp(Map<Long, Set<Date>> depempQueryParamMap,
        List<ContrastPropConfigEntity> propCfg) {
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap =
            Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());

        // Loads every requested depemp once, with its employee and person links. Most sources are
        // stored per employee or per person, and this row is the hop that matches their records
        // back to a depemp.
        SWCDataServiceHelper depempService = new SWCDataServiceHelper("hrpi_depemp");
        DynamicObject[] depempObjArr =
            depempService.query("id,employee,person", new QFilter[] {new QFilter("id", "in", depempQueryParamMap.keySet())});
        // When ids repeat, the last row is kept. A depemp that is not found is simply missing from
        // the map; getBaseDataIdFormDynimicObj turns that into id 0, so such a depemp gets no
        // person- or employee-based values.
        Map<Long, DynamicObject> depempMap = Arrays.stream(depempObjArr).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // HRPI_EMPJOBREL
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiEmpjobrel =
            getContrastValueFromHrpiEmpjobrel(depempQueryParamMap, propCfg, depempMap);
        // Each reader handles its own set of config ids, and no id appears in two sets. The putAll
        // merge in joinToResult therefore never replaces one source's value with another's, and
        // the order of these calls does not change the result.
        joinToResult(resultMap, valueFromHrpiEmpjobrel);
        // HRPI_EMPENTREL
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiEmpentrel =
            getContrastValueFromHrpiEmpentrel(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiEmpentrel);
        // HRPI_EMPPOSORGREL
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiEmpposorgrel =
            getContrastValueFromHrpiEmpposorgrel(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiEmpposorgrel);
        // HRPI_PEREDUEXP
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiPereduexp =
            getContrastValueFromHrpiPereduexp(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiPereduexp);
        // HRPI_PERNONTSPROP
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiPernontsprop =
            getContrastValueFromHrpiPernontsprop(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiPernontsprop);
        // HRPI_PERREGION
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiPerregion =
            getContrastValueFromHrpiPerregion(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiPerregion);
        // HRPI_PEROCPQUAL
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiPerocpqual =
            getContrastValueFromHrpiPerocpqual(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiPerocpqual);
        // HRPI_PERPRACTQUAL
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiPerpractqual =
            getContrastValueFromHrpiPerpractqual(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiPerpractqual);
        // HRPI_PERPROTITLE
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiPerprotitle =
            getContrastValueFromHrpiPerprotitle(depempQueryParamMap, propCfg, depempMap);
        joinToResult(resultMap, valueFromHrpiPerprotitle);
        // HRPI_DEPEMP
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHrpiDepemp =
            getContrastValueFromHrpiDepemp(depempQueryParamMap, propCfg);
        // The depemp reader and the adjustment-file reader key their service queries by depemp id
        // directly, so they need no depempMap hop.
        joinToResult(resultMap, valueFromHrpiDepemp);
        // HCDM_ADJFILEINFO
        Map<Long, Map<Date, Map<Long, Object>>> valueFromHcdmAdjfileinfo =
            getContrastValueFromHcdmAdjfileinfo(depempQueryParamMap, propCfg);
        joinToResult(resultMap, valueFromHcdmAdjfileinfo);

        return resultMap;
    }

    /**
     * Handles config ids 1280 and 1290. It reads depcytype.id and country.id from the record that
     * queryAdjfileByDepempIdBsed returns for each depemp and each requested date.
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHcdmAdjfileinfo(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg) {
        Set<Long> handlePropCfgId =
            Sets.newHashSet(1280L, 1290L);
        // When neither id is requested, the service is never called and an empty map is returned,
        // so joinToResult adds nothing.
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        Map<Long, Map<Date, DynamicObject>> depempDateToAdjfileVobjMap =
            adjFileApplicationService.queryAdjfileByDepempIdBsed(depempQueryParamMap);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            // The outer entry is created before the data check. A depemp with no file record
            // therefore still leaves an empty date map, which the final lookup skips.
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // key = bsed
            Map<Date, DynamicObject> dateToAdjfileVobjMap = depempDateToAdjfileVobjMap.get(depempId);
            // The service result has no entry, or an empty map, for depemps without any record. In
            // that case only the empty outer entry remains.
            if (CollectionUtils.isEmpty(dateToAdjfileVobjMap)) {
                continue;
            }
            for (Date date : bsedSet) {
                DynamicObject adjfileVobj = dateToAdjfileVobjMap.get(date);
                if (adjfileVobj == null) {
                    continue;
                }
                Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                // Loops over every config because propCfg also holds ids meant for other readers.
                // Only 1280 and 1290 write here; every other id is ignored.
                for (ContrastPropConfigEntity cfg : propCfg) {
                    if (cfg.getId() == 1280L) {
                        resultOfOneDepempOneDate.put(cfg.getId(), adjfileVobj.getLong("depcytype.id"));
                    } else if (cfg.getId() == 1290L) {
                        resultOfOneDepempOneDate.put(cfg.getId(), adjfileVobj.getLong("country.id"));
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Handles only config 1080, taking orgteam.id from the depemp record that
     * queryDepempByDepIdBsed returns for each requested date.
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiDepemp(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg) {
        Set<Long> handlePropCfgId = Sets.newHashSet(1080L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        Map<Long, Map<Date, DynamicObject>> depempDateToDepempVobjMap =
            adjFileApplicationService.queryDepempByDepIdBsed(depempQueryParamMap);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // key = bsed
            Map<Date, DynamicObject> dateToDepempVobjMap = depempDateToDepempVobjMap.get(depempId);
            if (CollectionUtils.isEmpty(dateToDepempVobjMap)) {
                continue;
            }
            for (Date date : bsedSet) {
                DynamicObject depempVobj = dateToDepempVobjMap.get(date);
                if (depempVobj == null) {
                    continue;
                }
                Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                for (ContrastPropConfigEntity cfg : propCfg) {
                    if (1080L == cfg.getId()) {
                        resultOfOneDepempOneDate.put(cfg.getId(), depempVobj.getLong("orgteam.id"));
                        // The loop can stop at the first 1080 config because no other id is
                        // written by this reader.
                        break;
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Handles configs 1240, 1250 and 1260 from perprotitle records, which are keyed by person.
     * Title ids from all persons and dates are gathered first, so that a single hbss_protitle
     * query fills the title-to-type map used for 1260.
     */
    private Map<Long, Map<Date, Map<Long, Object>>> getContrastValueFromHrpiPerprotitle(
        Map<Long, Set<Date>> depempQueryParamMap, List<ContrastPropConfigEntity> propCfg,
        Map<Long, DynamicObject> depempMap) {
        Set<Long> handlePropCfgId =
            Sets.newHashSet(1240L, 1250L, 1260L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        // Depemps of the same person are merged into one date set here. Each depemp still reads
        // back only its own bsed values from the person's records.
        Map<Long, Set<Date>> personDateParam = constructPersonDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> personDateToPerprotitleMap =
            adjFileApplicationService.queryPerprotitleByPersonIdBsed(personDateParam);
        // 收集professional的id 查职称类别
        HashSet<Long> protitileIds = Sets.newHashSetWithExpectedSize(16);
        // Only positive professional ids are collected. A record with no professional title adds
        // nothing, which keeps the type query from asking for id 0.
        for (Map<Date, DynamicObject> values : personDateToPerprotitleMap.values()) {
            List<Long> tempProtitleIds = values.values().stream()
                .map(perprotitleObj -> perprotitleObj.getLong("professional.id")).filter(id -> id > 0)
                .collect(Collectors.toList());
            protitileIds.addAll(tempProtitleIds);
        }
        Map<Long, Long> protitleToTypeMap = getProtitleType(protitileIds);
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // A depemp that was not loaded, or that has no person, yields 0 here. Its whole block
            // is then skipped, leaving only its empty outer entry.
            Long personId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "person.id");
            if (personId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToPerprotitleMap = personDateToPerprotitleMap.get(personId);
                if (CollectionUtils.isEmpty(dateToPerprotitleMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject perprotitleObj = dateToPerprotitleMap.get(date);
                    if (perprotitleObj == null) {
                        continue;
                    }
                    long proptitleId = perprotitleObj.getLong("professional.id");
                    // The type defaults to 0 when the title id is 0 or is missing from
                    // hbss_protitle. For example, title 42 with no protitle row gives 1240 → 42
                    // and 1260 → 0, while 1250 still takes prolevel.id from the record.
                    Long proptitleTypeId = 0L;
                    if (proptitleId > 0) {
                        proptitleTypeId = protitleToTypeMap.getOrDefault(proptitleId, 0L);
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (cfg.getId() == 1240L) {
                            resultOfOneDepempOneDate.put(cfg.getId(), proptitleId);
                        } else if (cfg.getId() == 1250L) {
                            resultOfOneDepempOneDate.put(cfg.getId(),
                                perprotitleObj.getLong("prolevel.id"));
                        } else if (cfg.getId() == 1260L) {
                            resultOfOneDepempOneDate.put(cfg.getId(), proptitleTypeId);
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Handles configs 1220 and 1230 from perpractqual records keyed by person, writing
     * qualification.id and qualevel.id respectively. A depemp is matched through its person id as
     * in the other person-based readers.
     */
    private Map<Long, Map<Date, Map<Long, Object>>> getContrastValueFromHrpiPerpractqual(
        Map<Long, Set<Date>> depempQueryParamMap, List<ContrastPropConfigEntity> propCfg,
        Map<Long, DynamicObject> depempMap) {
        Set<Long> handlePropCfgId =
            Sets.newHashSet(1220L, 1230L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        Map<Long, Set<Date>> personDateParam = constructPersonDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> personDateToPerpractqualMap =
            adjFileApplicationService.queryPerpractqualByPersonIdBsed(personDateParam);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // A missing depemp row or an empty person gives 0. The depemp is then skipped, and its
            // empty outer entry is later dropped during read-back.
            Long personId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "person.id");
            if (personId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToPerpractqualMap = personDateToPerpractqualMap.get(personId);
                if (CollectionUtils.isEmpty(dateToPerpractqualMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject perpractqualObj = dateToPerpractqualMap.get(date);
                    if (perpractqualObj == null) {
                        continue;
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (cfg.getId() == 1220L) {
                            resultOfOneDepempOneDate.put(cfg.getId(),
                                perpractqualObj.getLong("qualification.id"));
                        } else if (cfg.getId() == 1230L) {
                            resultOfOneDepempOneDate.put(cfg.getId(),
                                perpractqualObj.getLong("qualevel.id"));
                        }
                    }
                }
            }
        }
        return resultMap;

    }

    /**
     * Handles configs 1200 and 1210 from the records returned by queryPerocpqualByPersonIdBsed.
     * These read the same field names, qualification.id and qualevel.id, as the perpractqual
     * reader but come from a different query.
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiPerocpqual(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> depempMap) {
        Set<Long> handlePropCfgId = Sets.newHashSet(1200L,
            1210L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        Map<Long, Set<Date>> personDateParam = constructPersonDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> personDateToPerocpqualMap =
            adjFileApplicationService.queryPerocpqualByPersonIdBsed(personDateParam);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // Same person hop as the other person-based readers. Without a positive person id, no
            // value is written for any date of this depemp.
            Long personId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "person.id");
            if (personId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToPerocpqualMap = personDateToPerocpqualMap.get(personId);
                if (CollectionUtils.isEmpty(dateToPerocpqualMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject perocpqualObj = dateToPerocpqualMap.get(date);
                    if (perocpqualObj == null) {
                        continue;
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (cfg.getId() == 1200L) {
                            resultOfOneDepempOneDate.put(cfg.getId(),
                                perocpqualObj.getLong("qualification.id"));
                        } else if (cfg.getId() == 1210L) {
                            resultOfOneDepempOneDate.put(cfg.getId(), perocpqualObj.getLong("qualevel.id"));
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Handles only config 1170, writing religion.id from the perregion record found for the
     * depemp's person at each requested date.
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiPerregion(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> depempMap) {
        Set<Long> handlePropCfgId = Sets.newHashSet(1170L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        Map<Long, Set<Date>> personDateParam = constructPersonDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> personDateToPerregionMap =
            adjFileApplicationService.queryPerregionByPersonIdBsed(personDateParam);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            Long personId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "person.id");
            if (personId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToPerregionMap = personDateToPerregionMap.get(personId);
                if (CollectionUtils.isEmpty(dateToPerregionMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject perregionObj = dateToPerregionMap.get(date);
                    if (perregionObj == null) {
                        continue;
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (1170L == cfg.getId()) {
                            resultOfOneDepempOneDate.put(cfg.getId(), perregionObj.getLong("religion.id"));
                            // Stops after the first 1170 config, since this reader writes nothing
                            // else.
                            break;
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Handles only config 1160, writing nationality.id from the pernontsprop record found for the
     * depemp's person at each requested date.
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiPernontsprop(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> depempMap) {
        Set<Long> handlePropCfgId = Sets.newHashSet(1160L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        Map<Long, Set<Date>> personDateParam = constructPersonDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> personDateToPernontspropMap =
            adjFileApplicationService.queryPernontspropByPersonIdBsed(personDateParam);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            Long personId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "person.id");
            if (personId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToPernontspropMap = personDateToPernontspropMap.get(personId);
                if (CollectionUtils.isEmpty(dateToPernontspropMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject pernontspropObj = dateToPernontspropMap.get(date);
                    if (pernontspropObj == null) {
                        continue;
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (1160L == cfg.getId()) {
                            resultOfOneDepempOneDate.put(cfg.getId(), pernontspropObj.getLong("nationality.id"));
                            break;
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Handles configs 1180 and 1190 from pereduexp records keyed by person. 1180 is the record's
     * education.id. 1190 needs a second hop from graduateschool to hbss_college, which is why
     * school ids are gathered before the main loop.
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiPereduexp(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> depempMap) {
        Set<Long> handlePropCfgId = Sets.newHashSet(1180L, 1190L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        Map<Long, Set<Date>> personDateParam = constructPersonDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> personDateToPereduexpMap =
            adjFileApplicationService.queryPereduexpByPersonIdBsed(personDateParam);
        // college单独处理
        Set<Long> collegeIds = Sets.newHashSetWithExpectedSize(16);
        // Gathers every positive graduateschool id across all persons and dates, so hbss_college
        // is queried once for the whole batch instead of once per record.
        for (Map<Date, DynamicObject> map : personDateToPereduexpMap.values()) {
            for (DynamicObject object : map.values()) {
                long graduateschoolId = object.getLong("graduateschool.id");
                if (graduateschoolId > 0) {
                    collegeIds.add(graduateschoolId);
                }
            }
        }
        Map<Long, DynamicObject> collegeIdObjMap = queryCollege(collegeIds);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            Long personId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "person.id");
            if (personId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToPereduexpMap = personDateToPereduexpMap.get(personId);
                if (CollectionUtils.isEmpty(dateToPereduexpMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject pereduexpObj = dateToPereduexpMap.get(date);
                    DynamicObject collegeObj = null;
                    if (pereduexpObj == null) {
                        continue;
                    }
                    long graduateschoolId = pereduexpObj.getLong("graduateschool.id");
                    if (graduateschoolId > 0) {
                        collegeObj = collegeIdObjMap.get(graduateschoolId);
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (cfg.getId() == 1180L) {
                            resultOfOneDepempOneDate.put(cfg.getId(), pereduexpObj.getLong("education.id"));
                        } else if (cfg.getId() == 1190L && collegeObj != null) {
                            List<Long> collegecharacts = getMulBasedataPropIdValue(collegeObj,
                                "collegecharact");
                            resultOfOneDepempOneDate.put(cfg.getId(), collegecharacts);
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 将任职经历ID与日期转换为人员ID与日期
     *
     * @param depempQueryParamMap 任职经历ID与日期
     * @param depempMap 任职经历ID与任职经历对象
     * @return 人员ID与日期
     */
    private Map<Long, Set<Date>> constructPersonDateParam(Map<Long, Set<Date>> depempQueryParamMap,
        Map<Long, DynamicObject> depempMap) {
        // Merges the dates of all depemps that share a person. For example, depemps 100 {d1} and
        // 101 {d2} of person 7 become {7: {d1, d2}}. Readers later take only each depemp's own
        // dates from the person's results, so the extra date is only queried, never assigned.
        // Depemps without a positive person id are left out.
        Map<Long, Set<Date>> paramMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> entry : depempQueryParamMap.entrySet()) {
            Long depempId = entry.getKey();
            DynamicObject depempObj = depempMap.get(depempId);
            long personId = getBaseDataIdFormDynimicObj(depempObj, "person.id");
            if (personId > 0) {
                Set<Date> dates = paramMap.computeIfAbsent(personId, val -> Sets.newHashSetWithExpectedSize(16));
                dates.addAll(entry.getValue());
            }
        }
        return paramMap;
    }

    /**
     * With no school ids there is no query and an empty map is returned. When ids repeat, the last
     * row is kept.
     */
    private Map<Long, DynamicObject> queryCollege(Collection<Long> collegeIds) {
        if (CollectionUtils.isEmpty(collegeIds)) {
            return Collections.emptyMap();
        }
        DynamicObject[] collegeObjArr =
            new SWCDataServiceHelper("hbss_college").query("id,collegecharact",
                new QFilter[] {new QFilter("id", "in", collegeIds)});
        return Arrays.stream(collegeObjArr)
            .collect(Collectors.toMap(object -> Long.valueOf(object.getLong("id")),
                Function.identity(), (o1, o2) -> o2));
    }

    /**
     * Reads a multi-select base data property. Each row of the collection carries the referenced
     * id under fbasedataid_id, and the ids come back in collection order. A null collection yields
     * an empty list rather than null.
     */
    private List<Long> getMulBasedataPropIdValue(DynamicObject dynamicObject, String property) {
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection(property);
        if (collection != null) {
            return collection.stream().map(object -> Long.valueOf(object.getLong("fbasedataid_id")))
                .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * HRPI_EMPPOSORGREL, 人员任职信息
     *
     * @return depempId, bsed, keys, values
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiEmpposorgrel(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> depempMap) {
        // This union of every id this reader serves is only the outer gate. Each secondary lookup
        // below has its own narrower gate, so for example a request for 1040 alone runs the emppos
        // query and none of the org, workplace or job queries.
        Set<Long> handlePropCfgId =
            Sets.newHashSet(1040L, 1070L,
                1100L, 1110L,
                1120L, 1130L,
                1135L, 1270L,
                1300L, 1310L, 1010L,
                1020L, 1030L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        // key = depempId
        Map<Long, Map<Date, DynamicObject>> depempIdDateToEmpposorgrelMap =
            adjFileApplicationService.queryEmpposorgrelByDepIdBsed(depempQueryParamMap);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        // These start as empty maps so that any lookup that does not run yields null or no entry
        // in the loop below, with no extra flags to track which queries ran.
        Map<Long, Map<Date, DynamicObject>> adminorgIdDateToAdminorgVObjMap = Collections.emptyMap();
        Map<Long, Map<Date, DynamicObject>> adminorgIdDateToAdminorgCompanyVObjMap = Collections.emptyMap();
        Map<Long, Map<Date, DynamicObject>> adminorgIdDateToAdminorgDepartmentVObjMap = Collections.emptyMap();
        Map<Long, DynamicObject> jobMap = Collections.emptyMap();
        Map<Long, DynamicObject> positionMap = Collections.emptyMap();
        Map<Long, DynamicObject> stdPositionMap = Collections.emptyMap();
        Map<Long, Long> workPlaceToCity = Collections.emptyMap();

        // Built from every emppos record as a map from adminorg id to the dates it was in effect.
        // Depemp 100 with adminorg 9 at d1 and d2 gives {9: {d1, d2}}, so each org is asked for
        // the same bsed keys as the person.
        Map<Long, Set<Date>> adminOrgDateParam = constructAdminOrgDateParam(depempIdDateToEmpposorgrelMap);
        // 行政组织
        if (!isNotNeedQuery(propCfg, Sets.newHashSet(1120L))) {
            // Each of the three org queries is gated by its own config, so they run independently
            // of one another, using the shared adminOrgDateParam.
            adminorgIdDateToAdminorgVObjMap = adjFileApplicationService.queryAdminorgByAdminOrgIdBsed(adminOrgDateParam);
        }
        // 公司
        if (!isNotNeedQuery(propCfg, Collections.singleton(1100L))) {
            adminorgIdDateToAdminorgCompanyVObjMap =
                adjFileApplicationService.queryAdminorgCompanyByAdminOrgIdBsed(adminOrgDateParam);
        }
        // 部门
        if (!isNotNeedQuery(propCfg, Collections.singleton(1110L))) {
            adminorgIdDateToAdminorgDepartmentVObjMap =
                adjFileApplicationService.queryAdminorgDepartmentByAdminOrgIdBsed(adminOrgDateParam);
        }
        // 工作地要特殊处理
        if (!isNotNeedQuery(propCfg, Collections.singleton(1300L))) {
            Set<Long> workplaceIds = Sets.newHashSetWithExpectedSize(16);
            for (Map<Date, DynamicObject> map : depempIdDateToEmpposorgrelMap.values()) {
                Set<Long> tempWorkplaceIdSet = map.values().stream()
                    .map(object -> object.getLong("workplace.id")).collect(Collectors.toSet());
                workplaceIds.addAll(tempWorkplaceIdSet);
            }
            workPlaceToCity = getWorkPlaceToCity(workplaceIds);
        }

        // Job, position and standard position rows are needed for the 1310 fallback and for the
        // job attributes behind 1010, 1020 and 1030. Only positive ids are gathered, and each of
        // the three queries skips itself when its id set is empty.
        if (!isNotNeedQuery(propCfg,
            Sets.newHashSet(1310L, 1010L, 1020L,
                1030L))) {
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(16);
            Set<Long> positionIds = Sets.newHashSetWithExpectedSize(16);
            Set<Long> stdPositionIds = Sets.newHashSetWithExpectedSize(16);
            for (Map<Date, DynamicObject> map : depempIdDateToEmpposorgrelMap.values()) {
                for (DynamicObject empposorgrelObj : map.values()) {
                    long jobId = empposorgrelObj.getLong("job.id");
                    long positionId = empposorgrelObj.getLong("position.id");
                    long stdpositionId = empposorgrelObj.getLong("stdposition.id");
                    if (jobId > 0) {
                        jobIds.add(jobId);
                    }
                    if (positionId > 0) {
                        positionIds.add(positionId);
                    }
                    if (stdpositionId > 0) {
                        stdPositionIds.add(stdpositionId);
                    }
                }
            }
            jobMap = queryHislineBaseDataCurrentVersion(jobIds, "hbjm_jobhr",
                "jobscm,jobseq,jobfamily,jobclass");
            positionMap = queryHislineBaseDataCurrentVersion(positionIds, "hbpm_positionhr", "jobscm");
            stdPositionMap = queryHislineBaseDataCurrentVersion(stdPositionIds, "hbpm_stposition", "jobscm");
        }

        // Per-depemp loop. For each requested date it takes the emppos record that
        // queryEmpposorgrelByDepIdBsed chose, then picks the org versions, the city and the
        // job-related rows that belong to that record and date.
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // key = bsed
            Map<Date, DynamicObject> dateToEmpposorgrelMap = depempIdDateToEmpposorgrelMap.get(depempId);
            // A depemp with no emppos record keeps only its empty outer entry.
            if (CollectionUtils.isEmpty(dateToEmpposorgrelMap)) {
                continue;
            }
            for (Date date : bsedSet) {
                DynamicObject empposorgrelObj = dateToEmpposorgrelMap.get(date);
                if (empposorgrelObj == null) {
                    continue;
                }
                DynamicObject adminOrgVObj = null;
                DynamicObject adminorgCompanyVObj = null;
                DynamicObject adminorgDepartmentVObj = null;
                long adminorgId = empposorgrelObj.getLong("adminorg.id");
                if (adminorgId > 0) {
                    // Org versions are matched by the same bsed as the emppos record, so company
                    // and department values reflect the org as of that date. Maps that were never
                    // queried give null through getValueFromDateMapByDate.
                    adminOrgVObj = getValueFromDateMapByDate(adminorgIdDateToAdminorgVObjMap.get(adminorgId), date);
                    adminorgCompanyVObj =
                        getValueFromDateMapByDate(adminorgIdDateToAdminorgCompanyVObjMap.get(adminorgId), date);
                    adminorgDepartmentVObj =
                        getValueFromDateMapByDate(adminorgIdDateToAdminorgDepartmentVObjMap.get(adminorgId), date);
                }
                // When 1300 is requested it always gets a value: cityId stays 0 if the workplace
                // is 0 or has no city mapping. This differs from 1100, 1110 and 1120, which are
                // left out when their org version is missing.
                long cityId = 0L;
                long workplaceId = empposorgrelObj.getLong("workplace.id");
                if (workplaceId > 0) {
                    Long cityValueId = workPlaceToCity.get(workplaceId);
                    if (cityValueId != null) {
                        cityId = cityValueId;
                    }
                }
                // These ids are read again from the record instead of reused from the gathering
                // loop, because that loop ran over all depemps at once.
                long jobId = empposorgrelObj.getLong("job.id");
                long positionId = empposorgrelObj.getLong("position.id");
                long stdpositionId = empposorgrelObj.getLong("stdposition.id");
                DynamicObject jobObj = null;
                DynamicObject positionObj = null;
                DynamicObject stdPositionObj = null;
                if (jobId > 0) {
                    jobObj = jobMap.get(jobId);
                }
                if (positionId > 0) {
                    positionObj = positionMap.get(positionId);
                }
                if (stdpositionId > 0) {
                    stdPositionObj = stdPositionMap.get(stdpositionId);
                }

                Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                // Configs 1040, 1070, 1130, 1135 and 1270 copy ids straight from the emppos
                // record, so they are written even when the reference is empty. The org-based and
                // job-based ids depend on the rows resolved above.
                for (ContrastPropConfigEntity cfg : propCfg) {
                    if (cfg.getId() == 1040L) {
                        resultOfOneDepempOneDate.put(cfg.getId(), empposorgrelObj.getLong("job.id"));
                    } else if (cfg.getId() == 1070L) {
                        resultOfOneDepempOneDate.put(cfg.getId(), empposorgrelObj.getLong("adminorg.id"));
                    } else if (cfg.getId() == 1100L) {
                        if (adminorgCompanyVObj != null) {
                            resultOfOneDepempOneDate.put(cfg.getId(),
                                adminorgCompanyVObj.getLong("industrytype.id"));
                        }
                    } else if (cfg.getId() == 1110L) {
                        if (adminorgDepartmentVObj != null) {
                            resultOfOneDepempOneDate.put(cfg.getId(),
                                adminorgDepartmentVObj.getLong("departmenttype.id"));
                        }
                    } else if (cfg.getId() == 1120L) {
                        if (adminOrgVObj != null) {
                            resultOfOneDepempOneDate.put(cfg.getId(), adminOrgVObj.getLong("city.id"));
                        }
                    } else if (cfg.getId() == 1130L) {
                        resultOfOneDepempOneDate.put(cfg.getId(), empposorgrelObj.getLong("position.id"));
                    } else if (cfg.getId() == 1135L) {
                        resultOfOneDepempOneDate.put(cfg.getId(), empposorgrelObj.getLong("stdposition.id"));
                    } else if (cfg.getId() == 1270L) {
                        resultOfOneDepempOneDate.put(cfg.getId(),
                            empposorgrelObj.getLong("postype.id"));
                    } else if (cfg.getId() == 1300L) {
                        resultOfOneDepempOneDate.put(cfg.getId(), cityId);
                    } else if (cfg.getId() == 1310L) {
                        // 依次取职务、职位、标准岗位上的jobscm
                        if (jobObj != null && jobObj.getLong("jobscm.id") > 0) {
                            // For example, a job whose jobscm is 0 and a position whose jobscm is
                            // 55 give 55. When all three rows are missing or have 0, 1310 is not
                            // written at all.
                            resultOfOneDepempOneDate.put(cfg.getId(), jobObj.getLong("jobscm.id"));
                        } else if (positionObj != null && positionObj.getLong("jobscm.id") > 0) {
                            resultOfOneDepempOneDate.put(cfg.getId(), positionObj.getLong("jobscm.id"));
                        } else if (stdPositionObj != null && stdPositionObj.getLong("jobscm.id") > 0) {
                            resultOfOneDepempOneDate.put(cfg.getId(), stdPositionObj.getLong("jobscm.id"));
                        }
                    } else if (cfg.getId() == 1010L) {
                        // 1010, 1020 and 1030 come only from the job row and are written only when
                        // positive. Position and standard position are not consulted for them.
                        if (jobObj != null && jobObj.getLong("jobseq.id") > 0) {
                            resultOfOneDepempOneDate.put(cfg.getId(), jobObj.getLong("jobseq.id"));
                        }
                    } else if (cfg.getId() == 1020L) {
                        if (jobObj != null && jobObj.getLong("jobfamily.id") > 0) {
                            resultOfOneDepempOneDate.put(cfg.getId(), jobObj.getLong("jobfamily.id"));
                        }
                    } else if (cfg.getId() == 1030L) {
                        if (jobObj != null && jobObj.getLong("jobclass.id") > 0) {
                            resultOfOneDepempOneDate.put(cfg.getId(), jobObj.getLong("jobclass.id"));
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Fetches rows of the given entity by id alone, with the fields named in selectProperty. An
     * empty id set skips the query. When ids repeat, the last row is kept.
     */
    private Map<Long, DynamicObject>
        queryHislineBaseDataCurrentVersion(Set<Long> pkIds, String entityNumber, String selectProperty) {
        if (CollectionUtils.isEmpty(pkIds)) {
            return Collections.emptyMap();
        }
        DynamicObject[] arr =
            new SWCDataServiceHelper(entityNumber).query(selectProperty, new QFilter[] {new QFilter("id", "in", pkIds)});
        return Arrays.stream(arr).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 从任职信息中收集行政组织ID与日期
     *
     * @param depempIdDateToEmpposorgrelMap 任职经历ID、日期与任职信息
     * @return 行政组织ID与日期
     */
    private Map<Long, Set<Date>>
        constructAdminOrgDateParam(Map<Long, Map<Date, DynamicObject>> depempIdDateToEmpposorgrelMap) {
        // The dates collected are the keys of the emppos maps, that is, the requested bsed values
        // for which a record was found. Orgs with id 0 are left out, so no org query asks for id
        // 0.
        Map<Long, Set<Date>> paramMap = Maps.newHashMapWithExpectedSize(depempIdDateToEmpposorgrelMap.size());
        for (Map<Date, DynamicObject> dateMap : depempIdDateToEmpposorgrelMap.values()) {
            for (Entry<Date, DynamicObject> entry : dateMap.entrySet()) {
                DynamicObject empposorgrelObj = entry.getValue();
                long adminOrgId = empposorgrelObj.getLong("adminorg.id");
                if (adminOrgId > 0) {
                    Set<Date> dates = paramMap.computeIfAbsent(adminOrgId, val -> Sets.newHashSetWithExpectedSize(16));
                    dates.add(entry.getKey());
                }
            }
        }
        return paramMap;
    }

    /**
     * Null-tolerant lookup. A secondary map has no entry for an org it was not asked about, and it
     * is the empty default when its query did not run; either way the caller gets null.
     */
    private DynamicObject getValueFromDateMapByDate(Map<Date, DynamicObject> dateDynamicObjectMap, Date date) {
        return CollectionUtils.isEmpty(dateDynamicObjectMap) ? null : dateDynamicObjectMap.get(date);
    }

    /**
     * HRPI_EMPENTREL, 人员聘用信息
     *
     * @return depempId, bsed, keys, values
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiEmpentrel(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> depempMap) {
        // Handles configs 1140 and 1150 from empentrel records keyed by employee, writing
        // laborreltype.id and laborrelstatus.id respectively.
        Set<Long> handlePropCfgId =
            Sets.newHashSet(1140L, 1150L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        // key = employeeId
        Map<Long, Set<Date>> empDateParam = constructEmpDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> empDateToEmpentrelMap =
            adjFileApplicationService.queryEmpentrelByEmpIdBsed(empDateParam);

        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // A missing depemp row or an empty employee gives 0, so no value is written for any
            // date of this depemp.
            Long employeeId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "employee.id");
            if (employeeId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToEmpentrelMap = empDateToEmpentrelMap.get(employeeId);
                if (CollectionUtils.isEmpty(dateToEmpentrelMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject EmpentrelObj = dateToEmpentrelMap.get(date);
                    if (EmpentrelObj == null) {
                        continue;
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (cfg.getId() == 1140L) {
                            resultOfOneDepempOneDate.put(cfg.getId(), EmpentrelObj.getLong("laborreltype.id"));
                        } else if (cfg.getId() == 1150L) {
                            resultOfOneDepempOneDate.put(cfg.getId(),
                                EmpentrelObj.getLong("laborrelstatus.id"));
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Merges one reader's output into resultMap in place, creating the depemp and date levels as
     * needed. A later call overwrites a value that has the same config id. An empty date map from
     * a reader still creates a depemp entry, which the final date lookup then skips.
     */
    private void joinToResult(Map<Long, Map<Date, Map<Long, Object>>> resultMap,
        Map<Long, Map<Date, Map<Long, Object>>> partOfPropValues) {
        for (Entry<Long, Map<Date, Map<Long, Object>>> mapEntry : partOfPropValues.entrySet()) {
            Long depempId = mapEntry.getKey();
            Map<Date, Map<Long, Object>> dateValueMap = mapEntry.getValue();
            Map<Date, Map<Long, Object>> onePersonResult = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            for (Entry<Date, Map<Long, Object>> dateMapEntry : dateValueMap.entrySet()) {
                Date bsed = dateMapEntry.getKey();
                Map<Long, Object> contrastPropValues = dateMapEntry.getValue();
                Map<Long, Object> originalPropValues = onePersonResult.computeIfAbsent(bsed,
                    val -> Maps.newHashMapWithExpectedSize(16));
                originalPropValues.putAll(contrastPropValues);
            }
        }
    }

    /**
     * HRPI_EMPJOBREL, 人员工作记录
     *
     * @return depempId, bsed, keys, values
     */
    private Map<Long, Map<Date, Map<Long, Object>>>
        getContrastValueFromHrpiEmpjobrel(Map<Long, Set<Date>> depempQueryParamMap,
            List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> depempMap) {
        // Handles configs 1050 and 1060 from empjobrel records keyed by employee, writing
        // joblevel.id and jobgrade.id for each requested date.
        Set<Long> handlePropCfgId =
            Sets.newHashSet(1050L, 1060L);
        boolean notNeedQuery = isNotNeedQuery(propCfg, handlePropCfgId);
        if (notNeedQuery) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService = getAdjFileApplicationService();
        // key = employeeId
        Map<Long, Set<Date>> empDateParam = constructEmpDateParam(depempQueryParamMap, depempMap);
        Map<Long, Map<Date, DynamicObject>> empDateToEmpjobrelMap =
            adjFileApplicationService.queryEmpjobrelByEmpIdBsed(empDateParam);
        // result格式： depempId, bsed, keys, values
        Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> depempQueryParamMapEntry : depempQueryParamMap.entrySet()) {
            Long depempId = depempQueryParamMapEntry.getKey();
            Map<Date, Map<Long, Object>> resultOfOneDepemp = resultMap.computeIfAbsent(depempId,
                val -> Maps.newHashMapWithExpectedSize(16));
            // bsedSet ,是去重过的
            Set<Date> bsedSet = depempQueryParamMapEntry.getValue();
            // Same employee hop as the empentrel reader. A depemp without a positive employee id
            // gets no job level or grade value.
            Long employeeId = getBaseDataIdFormDynimicObj(depempMap.get(depempId), "employee.id");
            if (employeeId > 0) {
                // key = bsed
                Map<Date, DynamicObject> dateToEmpjobrelMap = empDateToEmpjobrelMap.get(employeeId);
                if (CollectionUtils.isEmpty(dateToEmpjobrelMap)) {
                    continue;
                }
                for (Date date : bsedSet) {
                    DynamicObject empjobrelObj = dateToEmpjobrelMap.get(date);
                    if (empjobrelObj == null) {
                        continue;
                    }
                    Map<Long, Object> resultOfOneDepempOneDate = resultOfOneDepemp.computeIfAbsent(date, val -> Maps.newHashMapWithExpectedSize(16));
                    for (ContrastPropConfigEntity cfg : propCfg) {
                        if (cfg.getId() == 1050L) {
                            resultOfOneDepempOneDate.put(cfg.getId(), empjobrelObj.getLong("joblevel.id"));
                        } else if (cfg.getId() == 1060L) {
                            resultOfOneDepempOneDate.put(cfg.getId(), empjobrelObj.getLong("jobgrade.id"));
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns true when no config in propCfg has an id in handlePropCfgId, which includes the case
     * of an empty propCfg. For example, configs {1050, 1180} checked against {1240, 1250, 1260}
     * give true, so the perprotitle reader returns without any query.
     */
    private boolean isNotNeedQuery(List<ContrastPropConfigEntity> propCfg, Set<Long> handlePropCfgId) {
        boolean notNeedQuery = true;
        for (ContrastPropConfigEntity cfg : propCfg) {
            if (handlePropCfgId.contains(cfg.getId())) {
                notNeedQuery = false;
                break;
            }
        }
        return notNeedQuery;
    }

    /**
     * 将任职经历ID与日期转换为员工ID与日期
     *
     * @param depempQueryParamMap 任职经历ID与日期
     * @param depempMap 任职经历ID与任职经历对象
     * @return 员工ID与日期
     */
    private Map<Long, Set<Date>> constructEmpDateParam(Map<Long, Set<Date>> depempQueryParamMap,
        Map<Long, DynamicObject> depempMap) {
        // Same merge as constructPersonDateParam, but keyed by employee.id: depemps of one
        // employee pool their dates, and depemps without a positive employee id are left out.
        Map<Long, Set<Date>> paramMap = Maps.newHashMapWithExpectedSize(depempQueryParamMap.size());
        for (Entry<Long, Set<Date>> entry : depempQueryParamMap.entrySet()) {
            Long depempId = entry.getKey();
            DynamicObject depempObj = depempMap.get(depempId);
            long employeeId = getBaseDataIdFormDynimicObj(depempObj, "employee.id");
            if (employeeId > 0) {
                Set<Date> dates = paramMap.computeIfAbsent(employeeId, val -> Sets.newHashSetWithExpectedSize(16));
                dates.addAll(entry.getValue());
            }
        }
        return paramMap;
    }

    /**
     * Maps each title id to its protitletype id with a single query. An empty input returns an
     * empty map without querying. When ids repeat, the last row wins.
     */
    private Map<Long, Long> getProtitleType(Set<Long> protitleIds) {
        if (!CollectionUtils.isEmpty(protitleIds)) {
            DynamicObject[] protitleObjArr =
                new SWCDataServiceHelper("hbss_protitle").query("id,protitletype",
                    new QFilter[] {new QFilter("id", "in", protitleIds)});
            return Arrays.stream(protitleObjArr)
                .collect(Collectors.toMap(object -> Long.valueOf(object.getLong("id")),
                    val -> val.getLong("protitletype.id"), (o1, o2) -> o2));
        }
        return Collections.emptyMap();
    }

    /**
     * Maps each workplace id to its city id with a single query. An empty input returns an empty
     * map without querying, and workplaces that are not found are simply absent.
     */
    private Map<Long, Long> getWorkPlaceToCity(Set<Long> workplaceIds) {
        if (!CollectionUtils.isEmpty(workplaceIds)) {
            DynamicObject[] workplaceObjArr = new SWCDataServiceHelper("hbss_workplace")
                .query("id,city", new QFilter[] {new QFilter("id", "in", workplaceIds)});
            return Arrays.stream(workplaceObjArr)
                .collect(Collectors.toMap(object -> Long.valueOf(object.getLong("id")),
                    val -> val.getLong("city.id"), (o1, o2) -> o2));
        }
        return Collections.emptyMap();
    }

    /**
     * Returns 0 for a depemp row that was not loaded. Every caller treats that as "no person or
     * employee" through its greater-than-zero check.
     */
    private Long getBaseDataIdFormDynimicObj(DynamicObject dynamicObject, String property) {
        return dynamicObject == null ? 0L : dynamicObject.getLong(property);
    }

    /**
     * Picks the record in arr whose begin–end range covers date according to
     * SWCDateTimeUtils.isCover. Records without a begin date are skipped, and a missing end is
     * read as SWCDateTimeUtils.getMaxBsled(). When several records cover the date, the later
     * create time wins; on an equal create time the earlier record in the list stays, because only
     * a strictly later time replaces it. Returns null when no record covers the date.
     */
    public static DynamicObject findOneHisVersionWithDate(List<DynamicObject> arr, String startdateKey,
        String enddateKey, String createTimeKey, Date date) {
        DynamicObject result = null;
        for (DynamicObject obj : arr) {
            Date begin = obj.getDate(startdateKey);
            Date end = obj.getDate(enddateKey);
            if (begin == null) {
                continue;
            }
            if (end == null) {
                end = SWCDateTimeUtils.getMaxBsled();
            }
            // Example: A spans day 1 onward with no end and was created at T1; B spans day 5 to
            // day 10 and was created later than T1. For day 7 both cover, so B is returned. For
            // day 12 only A covers.
            if (SWCDateTimeUtils.isCover(date, begin, end)) {
                if (result == null) {
                    result = obj;
                    continue;
                }
                // 有多个就取创建时间最新的
                Date createTime1 = result.getDate(createTimeKey);
                Date createTime2 = obj.getDate(createTimeKey);
                if (createTime2.after(createTime1)) {
                    result = obj;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the service from DomainFactory on first use and caches it in the field, so all
     * readers within one plugin instance share one service object.
     */
    private AdjFileApplicationService getAdjFileApplicationService() {
        if (adjFileApplicationService == null) {
            adjFileApplicationService =
                (AdjFileApplicationService) DomainFactory.getInstance(AdjFileApplicationService.class);
        }
        return adjFileApplicationService;
    }

}
