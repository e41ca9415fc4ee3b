/*
 * Turns the adjustment-detail report's query parameters into an AdjDetailRptQueryInfo holding
 * filters, column layout, row metadata, sort order and selected fields. handleRptQueryParam is the
 * entry point and runs a fixed sequence. It builds filters from the filter panel, lets an
 * extension plugin add filters, parses the chosen display scheme into column infos, and derives
 * row metadata and the field-type map from those columns. Last, it rewrites "EMPTY" equality
 * filters using that type map. Filter building narrows records by fixed status rules, an
 * employee-group list, a date overlap, organisation permissions, data rules and version ids of
 * selected base data. Static helpers also set decimal and amount column display properties.
 */
package kd.swc.hcdm.business.report;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.report.IAdjDetailRptExtService;
import kd.sdk.swc.hcdm.business.extpoint.report.event.AdjDetailQueryParamEvent;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.report.entity.AdjDetailRptColumnInfo;
import kd.swc.hcdm.business.report.entity.AdjDetailRptQueryInfo;
import kd.swc.hcdm.business.report.service.AdjDetailRptQueryExtService;
import kd.swc.hcdm.common.enums.AdjFileStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless apart from constants, so one instance can serve any number of queries; subclasses can
 * override the protected parse and hook methods to change columns or filters.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdjDetailRptHelper {

    // Report entity code recorded in the query info; the query and permission code below is a
    // different entity.
    private static final String HCDM_ADJDETAILREPORT = "hcdm_adjdetailreport";


    // Used both as the entity that rows are queried from and as the entity that permissions and
    // data rules are checked against.
    private static final String HCDM_ADJRECORDRPTQENTITY = "hcdm_adjrecordrptqentity";

    private static final Log logger = LogFactory.getLog(AdjDetailRptHelper.class);
    // Precision and scale applied by updateSalaryColumn to the percentage and range decimal
    // columns, giving up to 23 digits with 4 after the point.
    public static final int DECIMAL_PRECISION = 23;
    public static final int DECIMAL_SCALE = 4;

    // Filter panel key for organisations; FieldMappingHelper.FILTER_ITEMS_MAP maps it to the
    // queried org property.
    public static final String KEY_ORG = "org";

    // Page id comes from the custom parameter "pageid" and is stored unchanged.
    public AdjDetailRptQueryInfo handleRptQueryParam(ReportQueryParam queryParam) {
        AdjDetailRptQueryInfo salRptQueryInfo = new AdjDetailRptQueryInfo();
        salRptQueryInfo.setReportEntityCode(HCDM_ADJDETAILREPORT);
        salRptQueryInfo.setQueryEntityCode(HCDM_ADJRECORDRPTQENTITY);
        salRptQueryInfo.setPermEntityCode(HCDM_ADJRECORDRPTQENTITY);

        FilterInfo filterInfo = queryParam.getFilter();
        salRptQueryInfo.setPageId((String) queryParam.getCustomParam().get("pageid"));
        // Filters are built before the extension call so a plugin sees the standard conditions and
        // can add to the same list.
        buildFilters(filterInfo, salRptQueryInfo);
        //补充filter
        addExtFilter(queryParam, salRptQueryInfo.getFilters());
        // Columns must be parsed before afterSetColumnInfoList, which reads the column list to
        // build the row meta and data-type map that buildEmptyFilters relies on.
        setColumnInfoList(filterInfo, salRptQueryInfo);
        afterSetColumnInfoList(salRptQueryInfo);
        this.buildEmptyFilters(salRptQueryInfo);
        return salRptQueryInfo;
    }

    // Runs last because it needs the field-type map produced from the display scheme columns; it
    // looks at each top-level filter and at its nested filters one level down.
    private void buildEmptyFilters(AdjDetailRptQueryInfo salRptQueryInfo) {
        Map<String, String> dataTypeMap = salRptQueryInfo.getDataTypeMap();
        List<QFilter> filters = salRptQueryInfo.getFilters();
        for (QFilter filter : filters) {
            // Entries that SWCObjectUtils.isEmpty treats as empty are skipped rather than
            // inspected.
            if(SWCObjectUtils.isEmpty(filter)) {
                continue;
            }
            this.emptyQuery(filter, dataTypeMap);
            // Nested conditions (and/or parts) can also carry an "EMPTY" value, so each nest's
            // filter is rewritten the same way as the top-level one.
            List<QFilter.QFilterNest> nests = filter.getNests(true);
            if (nests != null && !nests.isEmpty()) {
                for (QFilter.QFilterNest nest : nests) {
                    this.emptyQuery(nest.getFilter(), dataTypeMap);
                }
            }
        }
    }

    // Rewrites in place an equality filter whose value text is "EMPTY". Property and value are
    // read once up front, so both checks below use the filter's values from before any rewrite.
    private void emptyQuery(QFilter filter, Map<String, String> dataTypeMap) {
        String property = filter.getProperty();
        String cp = filter.getCP();
        Object value = filter.getValue();
        if (SWCStringUtils.equals("EMPTY", String.valueOf(value)) && SWCStringUtils.equals("=", cp)) {
            // Example: "org.name" = "EMPTY" where the type map holds "" for "org.name" becomes
            // "org.id" = 0.
            if (StringUtils.endsWith(property, ".name") && SWCStringUtils.equals("", dataTypeMap.get(property))) {
                filter.__setProperty(property.replace(".name", ".id"));
                filter.__setValue(0L);
            }
        }
        if(SWCStringUtils.equals("EMPTY", String.valueOf(value)) && SWCStringUtils.equals("=", cp)) {
            // For combo fields the "EMPTY" equality is widened with OR conditions, so rows holding
            // an empty string or a single space also match.
            if (SWCStringUtils.equals("combofield", dataTypeMap.get(property))) {
                filter.or(property, "=", "");
                filter.or(property, "=", " ");
            }
        }
    }

    // The event carries the original query parameter and the filter list passed in, so a plugin
    // receives the conditions built so far. The proxy is created around a default
    // AdjDetailRptQueryExtService. The lambda's null return is only there to satisfy the
    // callback's return type.
    private void addExtFilter(ReportQueryParam queryParam, List<QFilter> filters) {
        AdjDetailQueryParamEvent event = new AdjDetailQueryParamEvent(queryParam,filters);
        HRPluginProxy<IAdjDetailRptExtService> pluginProxy = HRPlugInProxyFactory.create(new AdjDetailRptQueryExtService(),
                IAdjDetailRptExtService.class, "kd.sdk.swc.hcdm.business.extpoint.report.IAdjDetailRptExtService#addExtFilter", null);
        pluginProxy.callReplaceIfPresent(plugin -> {
            plugin.addExtFilter(event);
            return null;
        });
    }


    // Chooses how filters are assembled from the panel's "openway" value: "1" builds them from
    // individual filter items plus the common filter, and "2" or any other value takes the panel's
    // ready-made QFilters as they are.
    private void buildFilters(FilterInfo filterInfo, AdjDetailRptQueryInfo salRptQueryInfo) {
        List<QFilter> filters;
        String openWay = filterInfo.getString("openway");
        if (openWay == null) {
            // 为空自动设置为常用方式
            openWay = "1";
        }
        switch (openWay) {
            case "1":
                // parseFilters returns a fresh mutable list, so the common filter from
                // parseMoreFilters can be appended when present.
                filters = parseFilters(filterInfo, salRptQueryInfo);
                QFilter qFilter = parseMoreFilters(filterInfo, salRptQueryInfo);
                if (qFilter != null) {
                    filters.add(qFilter);
                }
                break;
            case "2":
            default:
                filters = filterInfo.getQFilters();
                break;
        }

        // The resolved open way is stored even when it was defaulted to "1" from a missing value.
        salRptQueryInfo.setOpenWay(openWay);
        salRptQueryInfo.setFilters(filters);
    }

    // 解析常用方式查询的各个过滤条件
    protected List<QFilter> parseFilters(FilterInfo filterInfo, AdjDetailRptQueryInfo adjDetailRptQueryInfo) {
        // 最终拼装的过滤条件list
        List<QFilter> filters = Lists.newArrayListWithCapacity(10);

        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();

        // These five conditions are always present and restrict every query to records with these
        // status, init, data status, enable and current-version values.
        filters.add(new QFilter("status", "not in", new String[]{"E","F"}));
        filters.add(new QFilter("initstatus", "in", new String[]{" ", "2"}));
        filters.add(new QFilter("datastatus", "in", CommonHcdmBizHelper.VALIDATE_DATA_STATUS));
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("iscurrentversion", "=", "0"));
        // 当前用户是否超级管理员
        boolean superUser = SWCPermissionServiceHelper.isSuperUser();

        // Holds "start" and "end" dates filled from the date_startdate and date_enddate items and
        // read by the bsed/bsled filter below.
        Map<String, Date> map = new HashMap<>(2);

        for (FilterItemInfo filterItem : filterItems) {
            dealDataPermQFilter(filterItem, filters, superUser, map);
        }
        Set<String> removeFieldSet = new HashSet<>(5);

        // Must run before the permission step so removeFieldSet is filled before the generic
        // filter-item loop checks it.
        this.dealObgToVersionFilter(filterItems, filters, map, removeFieldSet);

        logger.info("[removeFieldSet={}] parseFilters", JSON.toJSONString(removeFieldSet));
        //按应用获取可用的empgroup
        List<Long> empgoupIds = (List)SWCMServiceUtils.invokeHRMPService("hbss",
                "IHBSSService", "getEmpgroupByAppNumber", new Object[]{"hcdm"});
        // Restricts rows to the employee groups that the hbss service returns for the "hcdm"
        // application number.
        QFilter qFilter = new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get("empgroup"), "in", empgoupIds);
        filters.add(qFilter);
        // Keeps records whose bsed..bsled span overlaps the selected start..end span: a record is
        // kept when it starts on or before the range end and ends on or after the range start.
        filters.add(new QFilter("bsed", "<=", map.get("end")).and(new QFilter("bsled", ">=",
                map.get("start"))));

        this.dealDataPermQFilter(filterInfo, adjDetailRptQueryInfo, superUser, filters, removeFieldSet);

        return filters;
    }

    // For company, admin org, salary structure, job and position items, looks up version ids of
    // the selected records and filters on those instead of the raw ids. A field is added to
    // removeFieldSet only when at least one version id is found. Otherwise the generic loop later
    // filters it by the raw selected ids.
    private void dealObgToVersionFilter(List<FilterItemInfo> filterItemInfos, List<QFilter> filters, Map<String, Date> map,
                                        Set<String> removeFieldSet) {
        List<QFilter> addFilters = Lists.newArrayListWithCapacity(10);
        Iterator<FilterItemInfo> iterator = filterItemInfos.iterator();
        while (iterator.hasNext()) {
            FilterItemInfo filterItemInfo = iterator.next();
            String propName = filterItemInfo.getPropName();
            Object value = filterItemInfo.getValue();

            String property = FieldMappingHelper.FILTER_ITEMS_MAP.get(propName);
            if (null == property) {
                continue;
            }
            // Switches on the mapped property name, not the panel key, so only panel keys that
            // FieldMappingHelper maps to these five properties are converted.
            switch (property){
                case ("hcdm_decadjrelperson.company"):
                case ("hcdm_decadjrelperson.adminorg"):
                    //获取行政组织对象
                    if (null != value) {
                        List<Long> adminOrgVIds = getVersionOfAll("haos_adminorghr", toCollection(value),
                                map);
                        if (!adminOrgVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", adminOrgVIds));
                            removeFieldSet.add(propName);
                        }
                    }
                    break;
                case ("hcdm_decadjrelperson.stdscm"):
                    //薪酬体系
                    if (null != value) {
                        List<Long> stdsScmVIds = getVersionOfAll("hcdm_stdscm", toCollection(value), map);
                        if(!stdsScmVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", stdsScmVIds));
                            removeFieldSet.add(propName);
                        }
                    }
                    break;
                case ("hcdm_decadjrelperson.job"):
                    //职位
                    if (null != value) {
                        List<Long> jobVIds = getVersionOfAll("hbjm_jobhr", toCollection(value), map);
                        if(!jobVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", jobVIds));
                            removeFieldSet.add(propName);
                        }
                    }
                    break;
                case ("hcdm_decadjrelperson.position"):
                    //岗位
                    if (null != value) {
                        List<Long> positionVIds = getVersionOfAll("hbpm_positionhr", toCollection(value), map);
                        if(!positionVIds.isEmpty()) {
                            addFilters.add(new QFilter(property, "in", positionVIds));
                            removeFieldSet.add(propName);
                        }
                    }
                    break;
            }

        }
        // New filters are collected separately and appended after the loop, keeping the filter
        // list unchanged while the items are walked.
        filters.addAll(addFilters);
    }

    // Extracts "id" values from a multi-select collection or a single base data object; any other
    // value type yields an empty list.
    private Collection toCollection(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection values = (DynamicObjectCollection) value;
            return values.stream().map(dy -> dy.getLong("id")).collect(
                    Collectors.toList());
        }else if (value instanceof DynamicObject) {
            DynamicObject val = (DynamicObject) value;
            return Collections.singletonList(val.getLong("id"));
        }
        return Collections.EMPTY_LIST;
    }

    // Queries the given entity for rows whose boid is in pkIds and whose status equals the AUDIT
    // code, and returns those rows' ids. An empty pkIds collection makes an "in" filter with no
    // values.
    public static List<Long> getVersionOfAll(String entityNumber, Collection pkIds, Map<String, Date> map) {
        QFilter qFilter = new QFilter("boid", "in", pkIds);
        qFilter.and(new QFilter("status", "=", AdjFileStatusEnum.AUDIT.getCode()));
        DynamicObject[] objArr = new SWCDataServiceHelper(entityNumber).query("id",
                new QFilter[]{qFilter});
        return Arrays.stream(objArr).map(object -> object.getLong("id")).collect(Collectors.toList());
    }


    /**
     * 处理组织权限、扩展权限规则及过滤项过滤条件
     *
     */
    private void dealDataPermQFilter(FilterInfo filterInfo, AdjDetailRptQueryInfo adjDetailRptQueryInfo,
                                     boolean isSuperUser, List<QFilter> filters, Set<String> removeFieldSet) {
        // Organisation filter first; buildOrgFilter may return a constant comparison instead of an
        // org list for super users.
        QFilter orgFilter = buildOrgFilter(filterInfo, adjDetailRptQueryInfo, isSuperUser);
        if (orgFilter != null) {
            filters.add(orgFilter);
        }

        // 扩展权限规则
        List<QFilter> authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W",adjDetailRptQueryInfo.getPermEntityCode(),"47150e89000000ac");
        // Data rule filters for the permission entity are added only when the permission service
        // returns some.
        if (!CollectionUtils.isEmpty(authorizedDataRuleQFilter)) {
            filters.addAll(authorizedDataRuleQFilter);
        }


        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();

        for (FilterItemInfo filterItem : filterItems) {
            Object value = filterItem.getValue();
            String propName = filterItem.getPropName();
            // Items with no value add no condition; neither do fields already converted to version
            // ids or fields without a mapped property.
            if (value == null) {
                continue;
            }
            logger.info("[propName={}]", propName);
            if(!CollectionUtils.isEmpty(removeFieldSet) && removeFieldSet.contains(propName)) {
                continue;
            }

            if(SWCObjectUtils.isEmpty(FieldMappingHelper.FILTER_ITEMS_MAP.get(propName))) {
                continue;
            }

            // Multi-select values become an "in" filter on their ids and single base data becomes
            // "=" on its id. Any other value type, such as a date or text, is ignored here.
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection values = (DynamicObjectCollection) value;
                filters.add(new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get(propName), "in", values.stream().map(
                        dy -> dy.getLong("id")).collect(Collectors
                        .toList())));
            }else if (value instanceof DynamicObject) {
                DynamicObject val = (DynamicObject) value;
                filters.add(new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get(propName), "=",
                        val.getLong("id")));
            }
        }
    }

    /**
     * 构建组织过滤条件，按用户有权限的组织收窄
     *
     * @param filterInfo      过滤面板
     * @param salaryQueryInfo 查询属性
     * @param isSuperUser     是否超级管理员
     * @return {@link QFilter}
     */
    public static QFilter buildOrgFilter(FilterInfo filterInfo, AdjDetailRptQueryInfo salaryQueryInfo, boolean isSuperUser) {
        // Starts from the organisations chosen in the panel under the "org" key.
        Set<Long> orgList = AdjDetailRptHelper.getIdListFromFilterInfo(filterInfo, AdjDetailRptHelper.KEY_ORG);
        // A super user with no organisation chosen gets the constant comparison 1 != 1 instead of
        // an org "in" filter.
        if (isSuperUser && CollectionUtils.isEmpty(orgList)) {
            return new QFilter("1", "!=", 1);
        }
        // 获取当前用户有权限的组织
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("0VO5EV13=I9W", salaryQueryInfo.getPermEntityCode());
        // Users without all-org permission are limited to permitted orgs. Example: chosen {1,2,3}
        // and permitted {2,3,4} give {2,3}; nothing chosen gives {2,3,4}; a null permitted list
        // gives an empty set.
        if (!permOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgList = permOrgs.getHasPermOrgs();
                if (hasPermOrgList != null) {
                    Set<Long> hasPermOrgs = new HashSet<>(hasPermOrgList);
                    if (CollectionUtils.isEmpty(orgList)) {
                        orgList = hasPermOrgs;
                    } else {
                        orgList = orgList.stream().filter(obj -> hasPermOrgs.contains(obj)).collect(Collectors.toSet());
                    }
                } else {
                    orgList = new HashSet<>(0);
                }

        }
        // With all-org permission the chosen set is used unchanged, which can be empty when
        // nothing was chosen.
        return new QFilter(FieldMappingHelper.FILTER_ITEMS_MAP.get(KEY_ORG), "in", orgList);
    }

    /**
     * 通过多选基础资料获取ID列表
     * @param filterInfo 过滤面板
     * @param formFieldCode 表单字段标识
     * @param filterFieldCode 过滤字段标识
     * @return 过滤条件，无ID时为null
     */
    public static QFilter buildBaseDataIdFilter(FilterInfo filterInfo, String formFieldCode, String filterFieldCode) {
        // Returns null instead of a filter when nothing is selected, so callers must check before
        // adding it.
        Set<Long> baseDataIds = AdjDetailRptHelper.getIdListFromFilterInfo(filterInfo, formFieldCode);
        if (CollectionUtils.isEmpty(baseDataIds)) {
            return null;
        }
        return new QFilter(filterFieldCode, "in", baseDataIds);
    }

    /**
     * 从FilterInfo获取ID列表
     * @param filterInfo 过滤面板
     * @param key 字段标识
     * @return ID集合
     */
    public static Set<Long> getIdListFromFilterInfo(FilterInfo filterInfo, String key) {
        // Starts with an empty set, so a missing item or an unsupported value type returns an
        // empty set, never null; duplicate ids collapse in the set.
        Set<Long> idList = Sets.newHashSetWithExpectedSize(16);
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (!Objects.isNull(filterItemInfo)) {
            if (filterItemInfo.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection values = (DynamicObjectCollection) filterItemInfo.getValue();
                if (!Objects.isNull(values)) {
                    idList = values.stream().map(item -> item.getLong("id"))
                            .collect(Collectors.toSet());
                }
            } else if (filterItemInfo.getValue() instanceof DynamicObject) {
                DynamicObject value = (DynamicObject) filterItemInfo.getValue();
                if (!Objects.isNull(value)) {
                    idList.add(value.getLong("id"));
                }
            }
        }
        return idList;
    }

    /**
     * 处理单个过滤项：记录日期范围，添加数据状态及人员过滤条件
     *
     */
    private void dealDataPermQFilter(FilterItemInfo filterItem, List<QFilter> qFilterfilters, boolean superUser, Map<String, Date> map) {

        // Runs once per filter item before the generic filters are built; it stores dates and adds
        // only data status and person conditions.
        String propName = filterItem.getPropName();
        Object value = filterItem.getValue();

        // Only these three keys are translated to their mapped property before the name checks
        // below; other keys are compared as they stand.
        if (SWCStringUtils.equals("empgroup", propName) || SWCStringUtils.equals("department", propName) ||
                SWCStringUtils.equals("stdscm", propName)) {
            propName = FieldMappingHelper.FILTER_ITEMS_MAP.get(propName);
        }

        if (SWCStringUtils.equals("displayscheme", propName)) {
            return;
        }

        if (SWCStringUtils.equals("date_startdate", propName)) {
            // The value is cast to Date, so the date items must hold Date values.
            map.put("start", (Date) value);
        }

        if (SWCStringUtils.equals("date_enddate", propName)) {
            map.put("end", (Date) value);
        }

        // 这里是用来填充到了filters中
        if (!SWCObjectUtils.isEmpty(propName) && null != value) {

            // 数据状态
            if (SWCStringUtils.equals("datastatus", propName) && !SWCStringUtils.equals("", (String) value)) {
                Set<String> dataStatusSet = AdjDetailRptHelper.getStrListFromFilterInfo((String) value);
                qFilterfilters.add(new QFilter("datastatus", "in", dataStatusSet));
                return;
            }

            // The person field's text value is handed to
            // AdjDetailReportDisplayHelper.buildPersonFilter to build the person condition.
            if ("personfield".equals(propName)) {
                qFilterfilters.add(AdjDetailReportDisplayHelper.buildPersonFilter(value.toString()));
                return;
            }

            return;

        }
    }

    /**
     * 将逗号分隔的字符串拆分为集合，为空时默认为"0"、"1"、"2"
     * @param values 逗号分隔的字符串
     * @return 字符串集合
     */
    public static Set<String> getStrListFromFilterInfo(String values) {
        // Splits on commas and drops empty pieces. Example: "1,,2" gives {"1","2"}, while "" or
        // ",," leaves nothing and falls back to {"0","1","2"}.
        Set<String> strSet = Sets.newHashSetWithExpectedSize(16);
        if (!kd.bos.dataentity.utils.StringUtils.isEmpty(values)) {
            String[] split = values.split(",");
            strSet = Arrays.stream(split).filter(str -> !kd.bos.dataentity.utils.StringUtils.isEmpty(str))
                    .collect(Collectors.toSet());
        }

        if (CollectionUtils.isEmpty(strSet)) {
            strSet = Sets.newHashSet("0", "1", "2");
        }

        return strSet;
    }


    // 解析更多过滤方式查询各个过滤条件
    protected QFilter parseMoreFilters(FilterInfo filterInfo, AdjDetailRptQueryInfo salRptQueryInfo) {
        // Picks the common filter registered for the query entity code; an empty filter is turned
        // into null so the caller adds nothing.
        QFilter qFilter = filterInfo.getCommFilter().get(salRptQueryInfo.getQueryEntityCode());
        if (SWCObjectUtils.isEmpty(qFilter)) {
            return null;
        }
        return qFilter;
    }



    // 设置报表列信息list
    protected void setColumnInfoList(FilterInfo filterInfo, AdjDetailRptQueryInfo salRptQueryInfo) {
        // The list may be null when the scheme has no entries, and afterSetColumnInfoList then
        // returns without building row meta.
        List<AdjDetailRptColumnInfo> columnInfoList = parseReportScheme(filterInfo);
        salRptQueryInfo.setSalaryRptColumnInfoList(columnInfoList);
    }

    // 解析报表显示方案，获取报表列信息
    protected List<AdjDetailRptColumnInfo> parseReportScheme(FilterInfo filterInfo) {
        // A deleted or unknown scheme id makes the lookup return null, which is reported to the
        // user as a business exception.
        long reportSchemeId = filterInfo.getLong("displayscheme");
        DynamicObject reportScheme = AdjDetailReportDisplayHelper.queryRptDisplaySchemeObj(reportSchemeId);
        if (reportScheme == null) {
            String msg = ResManager.loadKDString("该显示方案已被删除，请重新选择新的方案。", "AdjDetailRptHelper_0",
                    "swc-hcdm-business", new Object[0]);
            throw new KDBizException(msg);
        }
        DynamicObjectCollection schemeEntries = reportScheme.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(schemeEntries)) {
            return null;
        }

        final List<AdjDetailRptColumnInfo> columnInfos = Lists.newArrayListWithCapacity(schemeEntries.size());
        // Each scheme entry becomes one column, in entry order, and the afterCreateColumnInfo hook
        // can adjust it before it is added.
        for (DynamicObject schemeEntry : schemeEntries) {
            AdjDetailRptColumnInfo columnInfo = createColumnInfo(schemeEntry);
            afterCreateColumnInfo(columnInfo, schemeEntry);
            columnInfos.add(columnInfo);
        }

        return columnInfos;
    }

    private AdjDetailRptColumnInfo createColumnInfo(DynamicObject schemeEntry) {
        AdjDetailRptColumnInfo columnInfo = new AdjDetailRptColumnInfo();
        String fieldCode = schemeEntry.getString("fieldalias");
        columnInfo.setFieldCode(fieldCode);
        columnInfo.setCaption(schemeEntry.getString("displayname"));
        columnInfo.setFreeze(schemeEntry.getBoolean("freeze"));
        columnInfo.setColumnWidth(schemeEntry.getInt("columnwidth"));
        columnInfo.setAlignment(schemeEntry.getString("alignment"));
        columnInfo.setSort(schemeEntry.getInt("sort"));
        // A sorttype of 1 means ascending; any other value, including 0, gives descending.
        columnInfo.setSortType(schemeEntry.getInt("sorttype") == 1 ? "ASC" : "DESC");

        // 处理指定表头的构建
        String secondaryHeader = schemeEntry.getString("secondaryheader");
        // A non-empty secondary header becomes the column's single parent header, grouping it
        // under that header.
        if (!StringUtils.isEmpty(secondaryHeader)) {
            List<String> parentHeaders = Lists.newArrayListWithCapacity(2);
            parentHeaders.add(secondaryHeader);
            columnInfo.setParentHeaders(parentHeaders);
        }

        String fieldType = schemeEntry.getString("fieldtype");
        columnInfo.setDataType(fieldType);


        // 项目字段格式：类型_ID
        if (fieldCode.startsWith("item")) {
            String[] splits = fieldCode.split("_");
            String itemType = splits[0];
            long itemId = Long.parseLong(splits[1]);
            columnInfo.setItem(true);
            columnInfo.setItemId(itemId);
            columnInfo.setItemType(itemType);
        }

        return columnInfo;
    }

    /**
     * 子类扩展处理columnInfo
     *
     */
    protected void afterCreateColumnInfo(AdjDetailRptColumnInfo columnInfo, DynamicObject schemeEntry) {
    }

    // 设置其它信息：构建expr所需的fieldNameList和dataTypeList
    protected void afterSetColumnInfoList(AdjDetailRptQueryInfo salRptQueryInfo) {
        List<AdjDetailRptColumnInfo> columnInfoList = salRptQueryInfo.getSalaryRptColumnInfoList();
        if (CollectionUtils.isEmpty(columnInfoList)) {
            return;
        }

        // buildRptColumn 和 执行expr前设置
        List<String> fieldNameList = new ArrayList<>(columnInfoList.size());
        List<DataType> algoDataTypeList = new ArrayList<>(columnInfoList.size());

        Map<String,String> dataTypeMap = Maps.newHashMapWithExpectedSize(columnInfoList.size());

        //报表查询主实体字段（不包括其他实体关联字段）
        List<String> mainSelectFields = Lists.newArrayListWithCapacity(10);

        String[] orderByFieldArry = new String[5];

        for (int i = 0; i < columnInfoList.size(); i++) {
            AdjDetailRptColumnInfo columnInfo = columnInfoList.get(i);
            String dataType = columnInfo.getDataType();

            String fieldCode = columnInfo.getFieldCode();
            String dbFieldCode = columnInfo.getDbFieldCode();
            // Only build columns enter the row meta and type map, so buildEmptyFilters only
            // rewrites filters on those fields.
            if (columnInfo.isBuildColumn()) {
                fieldNameList.add(fieldCode);
                algoDataTypeList.add(AdjDetailReportDisplayHelper.getAlgoDataType(dataType));
                dataTypeMap.put(fieldCode,dataType);
            }

            if (columnInfo.isQuery()) {
                // A column with a database field code is selected by that code; otherwise its
                // field code is used.
                if(!StringUtils.isEmpty(dbFieldCode)) {
                    mainSelectFields.add(dbFieldCode);
                }else {
                    mainSelectFields.add(fieldCode);
                }
            }

            // 处理排序,内部进行回显
            int sort = columnInfo.getSort();
            // Sort position n fills slot n-1 of the five-slot array, so positions 1 to 5 are kept
            // in position order. Example: "amount" with sort 2 and DESC puts "amount&DESC" in slot
            // 1.
            if (sort > 0) {
                String orderField = fieldCode + "&" + columnInfo.getSortType();
                orderByFieldArry[sort - 1] = orderField;
            }

        }

        Map<String, String> orderByFieldMap = Maps.newLinkedHashMapWithExpectedSize(orderByFieldArry.length);
        // Empty slots are skipped. Each "field&TYPE" entry is split at '&' into a map entry in
        // slot order, and a field repeated in two slots keeps its last sort type.
        Arrays.stream(orderByFieldArry).filter(obj -> !StringUtils.isEmpty(obj))
                .forEach(obj -> {
                    String s = orderByFieldMap.put(obj.substring(0, obj.indexOf('&')), obj.substring(obj.indexOf('&') + 1));
                });
        salRptQueryInfo.setOrderByFieldMap(orderByFieldMap);
        salRptQueryInfo.setRowMeta(new RowMeta(fieldNameList.toArray(new String[0]),
                algoDataTypeList.toArray(new DataType[0])));
        salRptQueryInfo.setDataTypeMap(dataTypeMap);
        salRptQueryInfo.setMainSelectFields(mainSelectFields);
    }

    // Adjusts report column properties in place by field key; keys outside the two sets, or with a
    // different property type, are left unchanged.
    public static void updateSalaryColumn(ReportColumn reportColumn) {
        String fieldKey = reportColumn.getFieldKey();

        if (Sets.newHashSet("salarypercent", "salaryseeprate", "suggestminrange","suggestmaxrange","actualrange")
                .contains(fieldKey) && reportColumn.getFieldProperty() instanceof DecimalProp) {
            // Percentage and range columns get null defaults, allow null, show zero, and use the
            // wider precision and four-digit scale.
            DecimalProp decimalProp = (DecimalProp) reportColumn.getFieldProperty();
            updateDecimalProp(decimalProp);
            decimalProp.setScale(DECIMAL_SCALE);
            decimalProp.setPrecision(DECIMAL_PRECISION);
        }

        if (Sets.newHashSet("amount","suggestminamount","suggestmaxamount","actualamount")
                .contains(fieldKey) && reportColumn.getFieldProperty() instanceof AmountProp) {
            // Amount columns get the same null and zero handling, but their precision and scale
            // are left unchanged.
            AmountProp amountProp = (AmountProp) reportColumn.getFieldProperty();
            amountProp.setDefaultValue(null);
            amountProp.setEnableNull(true);
            amountProp.setZeroShow(true);
        }

    }

    // Makes an empty value display as blank instead of a default, while a real zero is still
    // shown.
    public static void updateDecimalProp(DecimalProp decimalProp) {
        decimalProp.setDefaultValue(null);
        decimalProp.setEnableNull(true);
        decimalProp.setZeroShow(true);
    }

}
