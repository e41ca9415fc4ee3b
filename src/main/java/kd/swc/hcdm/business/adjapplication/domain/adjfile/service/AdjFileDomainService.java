/*
 * Reads salary adjustment files, their decided adjustment records and related personnel data such
 * as position relations, job relations, contacts and qualifications, and reshapes the rows into
 * maps keyed by file, person, employee or depemp id. File queries go through one helper bound to
 * the main entity. Record, related-person and event work is handed to three injected entity
 * services, which must be set before the methods that use them run. Most record lookups follow one
 * pattern: query by files and items, sort by bsed, group by file id, then scan each group in date
 * order to pick a version. Event tokens are made by beginEvent and later closed through endEvent
 * or endEventWithReturn.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.LastDecAdjSalaryParam;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalEventService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalaryService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.RelPersonService;
import kd.swc.hcdm.business.adjapprbill.AdjApprovalGridHelper;
import kd.swc.hcdm.business.his.BdHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no per-call state beyond the injected services and the file helper, so every method builds
 * its own filters, sets and maps from its arguments and returns fresh collections.
 */
@HrDomainEntity
public class AdjFileDomainService {

    /**
     * Entity number the shared serviceHelper is bound to; file queries here run against it unless
     * a method builds a separate helper for another entity.
     */
    public static final String MAIN_ENTITY_NUMBER = "hcdm_adjfileinfo";

    private static final String DELIMITER = "_";


    /**
     * Used for diagnostics in the date-matching and SQL paths; getLatestDecAdjSalaryByBsed logs
     * its whole input map at info level.
     */
    private static final Log logger = LogFactory.getLog(AdjFileDomainService.class);

    /**
     * Shared helper for the main file entity; methods that read other entities create their own
     * SWCDataServiceHelper instead of reusing this one.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(MAIN_ENTITY_NUMBER);

    /**
     * Injected record service; every record query, save, delete and key generation in this class
     * delegates to it, so it must be set before those calls or they fail with a
     * NullPointerException.
     */
    private DecideAdjSalaryService decideAdjSalaryService;

    /**
     * Injected related-person service, used by saveRelPerson, genRelPersonPkId and
     * queryRelPersonDyObjs.
     */
    private RelPersonService relPersonService;

    /**
     * Injected event service; event key generation, lookup, save and status updates all delegate
     * to it.
     */
    private DecideAdjSalEventService eventService;

    public DecideAdjSalEventService getEventService() {
        return eventService;
    }

    public void setEventService(DecideAdjSalEventService eventService) {
        this.eventService = eventService;
    }

    public RelPersonService getRelPersonService() {
        return relPersonService;
    }

    public void setRelPersonService(RelPersonService relPersonService) {
        this.relPersonService = relPersonService;
    }

    public DecideAdjSalaryService getDecideAdjSalaryService() {
        return decideAdjSalaryService;
    }

    public void setDecideAdjSalaryService(DecideAdjSalaryService decideAdjSalaryService) {
        this.decideAdjSalaryService = decideAdjSalaryService;
    }

    /**
     * Maps each file id to its person id in a single in-query; files not found are simply absent,
     * and because toMap has no merge function, two rows with the same id would throw
     * IllegalStateException.
     */
    public Map<Long, Long> queryHrPersonId(List<Long> adjFileIds) {
        DynamicObject[] fileObjs = this.serviceHelper.query("id,person.id", new QFilter[]{new QFilter(
                "id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("id"));
        }, (o1) -> {
            return Long.valueOf(o1.getLong("person.id"));
        }));
    }

    /**
     * Same shape as queryHrPersonId but reads employee.id, and accepts any collection of file ids
     * rather than only a list.
     */
    public Map<Long, Long> queryEmployeeId(Collection<Long> adjFileIds) {
        DynamicObject[] fileObjs = this.serviceHelper.query("id,employee.id", new QFilter[]{new QFilter("id",
                "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("id"));
        }, (o1) -> {
            return Long.valueOf(o1.getLong("employee.id"));
        }));
    }

    /**
     * Returns file id to empposorgrel id; this is the first hop of the two-step lookups in
     * getWorkplaceByFile, getEmpposorgrelObjByFileId and getDepartmentByFile.
     */
    public Map<Long, Long> queryEmpposorgrelId(List<Long> adjFileIds) {
        DynamicObject[] fileObjs = this.serviceHelper.query("id,empposorgrel.id", new QFilter[]{new QFilter(
                "id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("id"));
        }, (o1) -> {
            return Long.valueOf(o1.getLong("empposorgrel.id"));
        }));
    }

    public Map<Long, DynamicObject> queryPersonContactInfo(List<Long> hrPersonIds, String fields) {
        SWCDataServiceHelper contactServiceHelper = new SWCDataServiceHelper("hrpi_percontact");
        String personField = "person.id";
        // person.id is prepended when absent because the map key is read from that field; the
        // check is a plain substring test on the caller's field list.
        if (!fields.contains(personField)) {
            fields = personField + "," + fields;
        }
        QFilter filter = new QFilter(personField, "in", hrPersonIds);
        // Only current-version contact rows with datastatus 0, 1 or 2 are kept; if a person still
        // has several, the merge function keeps the first row returned.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and("datastatus", "in", Sets.newHashSet(new String[]{"0", "1", "2"}));
        DynamicObject[] objects = contactServiceHelper.query(fields, new QFilter[]{filter, qFilter});
        return Arrays.stream(objects).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong(personField));
        }, Function.identity(), (key1, key2) -> {
            return key1;
        }));
    }

    /**
     * Same as queryPersonContactInfo but against hrpi_pernontsprop and without the datastatus
     * restriction, so only the current-version filter narrows the rows.
     */
    public Map<Long, DynamicObject> queryPersonPernontsprop(List<Long> hrPersonIds, String fields) {
        SWCDataServiceHelper contactServiceHelper = new SWCDataServiceHelper("hrpi_pernontsprop");
        String personField = "person.id";
        if (!fields.contains(personField)) {
            fields = personField + "," + fields;
        }
        QFilter filter = new QFilter(personField, "in", hrPersonIds);
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] objects = contactServiceHelper.query(fields, new QFilter[]{filter, qFilter});
        return Arrays.stream(objects).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong(personField));
        }, Function.identity(), (key1, key2) -> {
            return key1;
        }));
    }

    /**
     * Reads depemp.employee.id, the employee reached through the file's depemp link, rather than
     * the file's own employee field used by queryEmployeeId.
     */
    public Map<Long, Long> queryEmployeePersonId(Collection<Long> adjFileIds) {
        DynamicObject[] fileObjs = this.serviceHelper.query("id,depemp.employee.id", new QFilter[]{new QFilter(
                "id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("id"));
        }, (o1) -> {
            return Long.valueOf(o1.getLong("depemp.employee.id"));
        }));
    }

    /**
     * The caller chooses the fields, but id must be among them because it is the map key;
     * duplicate ids keep the first row.
     */
    public Map<Long, DynamicObject> queryFileBizInfo(Collection<Long> adjFileIds, String fields) {
        DynamicObject[] fileObjs = this.serviceHelper.query(fields, new QFilter[]{new QFilter("id", "in",
                adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("id"));
        }, Function.identity(), (key1, key2) -> {
            return key1;
        }));
    }

    /**
     * Deduplicates the ids into a set and returns whatever AdjApprovalGridHelper.queryEmpJobRel
     * gives back for them.
     */
    public Map<Long, DynamicObject> queryJobLevel(List<Long> employeePersonIds, String fields) {
        return AdjApprovalGridHelper.queryEmpJobRel(new HashSet<>(employeePersonIds));
    }

    /**
     * Loads records with all properties for the given files; withCurrentVersion is passed through
     * unchanged to the record service.
     */
    public DynamicObject[] queryDecideAdjSalaryObj(Collection<Long> fileKeySet, boolean withCurrentVersion) {
        return this.decideAdjSalaryService.queryAllPropertyByFile(fileKeySet, withCurrentVersion);
    }

    /**
     * Like the overload above, but only the caller's selectFields are loaded.
     */
    public DynamicObject[] queryDecideAdjSalaryObj(String selectFields, Collection<Long> fileKeySet,
                                                   boolean withCurrentVersion) {
        return this.decideAdjSalaryService.querySelectPropertyByFile(selectFields, fileKeySet, withCurrentVersion);
    }

    public DynamicObject[] queryDecAdjReocrdByFileBOIds(Collection<Long> fileKeySet, boolean withCurrentVersion) {
        return this.decideAdjSalaryService.queryDecAdjReocrdByFileBOIds(fileKeySet, withCurrentVersion);
    }


    public DynamicObject[] queryAllVersionDecideAdjSalaryObjsByFileBoId(Set<Long> BoIdSet) {
        return this.decideAdjSalaryService.queryAllVersionDecideAdjSalaryObjsByFileBoId(BoIdSet);
    }

    public DynamicObject generateEmptyDecideAdjSalary() {
        return this.decideAdjSalaryService.generateEmptyEntity();
    }

    /**
     * Empty input returns an immutable empty map without querying, so callers must not add to the
     * result.
     */
    public Map<Long, DynamicObject> getEmpposorgrelData(Set<Long> empIds) {
        if (empIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empposorgrel");
        DynamicObject[] objects = service.query("id, datastatus,company, adminorg, position, job,"
                + "workplace,startdate", new QFilter[]{new QFilter("id", "in", empIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        // putIfAbsent keeps the first row for each id, so a duplicate row never overwrites an
        // earlier one.
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("id"), object);
        }
        return data;
    }

    /**
     * Loads display names of org, country, depcytype and adminorg plus the employee number and
     * empposorgrel for each file; empty input returns an immutable empty map without a query.
     */
    public Map<Long, DynamicObject> getAdjFileInfoData(Set<Long> adjFileIds) {
        if (adjFileIds.isEmpty()) {
            return Collections.emptyMap();
        }
        DynamicObject[] objects = this.serviceHelper.query("id, org.name, country.name, depcytype.name, "
                + "adminorg.name, employee.empnumber,empposorgrel", new QFilter[]{new QFilter("id", "in",
                adjFileIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);

        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("id"), object);
        }

        return data;
    }

    /**
     * Calls the hrpi microservice IHRPIPersonService.getUserIdByPersonInfo with the person ids
     * under the "person" key.
     */
    public Map<Long, Long> queryBosUserIdByHrPersonId(List<Long> hrPersonIds) {
        Map<String, List<Long>> idMaps = Collections.singletonMap("person", hrPersonIds);
        Map<String, Object> result = (Map) SWCMServiceUtils.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        // A response whose success flag is false yields an empty map instead of an exception, so
        // callers see every user as missing rather than an error.
        if (!(Boolean) result.get("success")) {
            return Collections.emptyMap();
        } else {
            // The payload maps each person id to an inner map; only its "user" entry is kept, e.g.
            // {5 -> {user -> 900}} becomes {5 -> 900}.
            Map<Long, Map<String, Long>> hrToBosUserMap = (Map) result.get("data");
            Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(hrPersonIds.size());

            for (Map.Entry<Long, Map<String, Long>> entry : hrToBosUserMap.entrySet()) {
                resultMap.put(entry.getKey(), entry.getValue().get("user"));
            }

            return resultMap;
        }
    }


    /**
     * Orders records by bsed ascending; callers that need the newest first use reversed(). Every
     * compared record needs a non-null bsed because compareTo is called on it directly.
     */
    private Comparator<DynamicObject> getBsedComparator() {
        return new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Date o1Date = o1.getDate("bsed");
                Date o2Date = o2.getDate("bsed");
                return o1Date.compareTo(o2Date);
            }
        };
    }


    /**
     * Two lookups: file to empposorgrel id, then the relation rows, then workplace.id for each
     * file; a file whose relation id or row is not found is left out of the result.
     */
    public Map<Long, Long> getWorkplaceByFile(Set<Long> fileIds) {
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds);
        Map<Long, Long> empposorgrelIds = this.queryEmpposorgrelId(fileIdList);
        // Wrapping the ids in a HashSet drops duplicates when several files point at the same
        // relation, so the second query asks for each relation once.
        Map<Long, DynamicObject> empposorgrelMap = this.getEmpposorgrelData(new HashSet<>(empposorgrelIds.values()));
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());

        for (Long fileId : fileIds) {
            Long empposorgrelId = empposorgrelIds.get(fileId);
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj != null) {
                resultMap.put(fileId, empposorgrelObj.getLong("workplace.id"));
            }
        }

        return resultMap;
    }

    /**
     * Same two-step lookup as getWorkplaceByFile, but returns the whole empposorgrel row per file.
     */
    public Map<Long, DynamicObject> getEmpposorgrelObjByFileId(Collection<Long> fileIds) {
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds);
        Map<Long, Long> empposorgrelIds = this.queryEmpposorgrelId(fileIdList);
        Map<Long, DynamicObject> empposorgrelMap = this.getEmpposorgrelData(new HashSet<>(empposorgrelIds.values()));
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());

        for (Long fileId : fileIds) {
            Long empposorgrelId = empposorgrelIds.get(fileId);
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj != null) {
                resultMap.put(fileId, empposorgrelObj);
            }
        }

        return resultMap;
    }

    /**
     * Same two-step lookup as getWorkplaceByFile, returning adminorg.id per file instead of the
     * workplace.
     */
    public Map<Long, Long> getDepartmentByFile(Set<Long> fileIds) {
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds);
        Map<Long, Long> empposorgrelIds = this.queryEmpposorgrelId(fileIdList);
        Map<Long, DynamicObject> empposorgrelMap = this.getEmpposorgrelData(new HashSet<>(empposorgrelIds.values()));
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());

        for (Long fileId : fileIds) {
            Long empposorgrelId = empposorgrelIds.get(fileId);
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj != null) {
                resultMap.put(fileId, empposorgrelObj.getLong("adminorg.id"));
            }
        }

        return resultMap;
    }

    /**
     * Uses the current relation per depemp from queryLatestEmpPosOrgRelByDepEmpId and reads its
     * workplace.id; depemps without a relation are omitted.
     */
    public Map<Long, Long> getWorkplaceByDepEmp(Set<Long> depempIds) {
        Map<Long, DynamicObject> depEmpToEmpPosOrgRelMap = this.queryLatestEmpPosOrgRelByDepEmpId(depempIds);
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(depempIds.size());

        for (Long depempId : depempIds) {
            DynamicObject empposorgrelObj = depEmpToEmpPosOrgRelMap.get(depempId);
            if (empposorgrelObj != null) {
                resultMap.put(depempId, empposorgrelObj.getLong("workplace.id"));
            }
        }

        return resultMap;
    }

    /**
     * Same as getWorkplaceByDepEmp, but reads adminorg.id.
     */
    public Map<Long, Long> getDepartmentByDepEmp(Set<Long> depempIds) {
        Map<Long, DynamicObject> depEmpToEmpPosOrgRelMap = this.queryLatestEmpPosOrgRelByDepEmpId(depempIds);
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(depempIds.size());

        for (Long depempId : depempIds) {
            DynamicObject empposorgrelObj = depEmpToEmpPosOrgRelMap.get(depempId);
            if (empposorgrelObj != null) {
                resultMap.put(depempId, empposorgrelObj.getLong("adminorg.id"));
            }
        }

        return resultMap;
    }

    /**
     * Returns a new list sorted by bsed ascending; the collection passed in keeps its own order.
     */
    public List<DynamicObject> getSortedBsedByAsc(DynamicObjectCollection dynamicObjectCollection) {
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        return (List) dynamicObjectCollection.stream().sorted(bsedSortCompare).collect(Collectors.toList());
    }

    public List<DynamicObject> getSortedBsedByAsc(DynamicObject[] dynamicObjectArray) {
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        return Arrays.stream(dynamicObjectArray).sorted(bsedSortCompare).collect(Collectors.toList());
    }

    public void saveRelPerson(List<DynamicObject> saveList) {
        this.relPersonService.save(saveList);
    }

    /**
     * Saves through the record service's operation path tagged with the event id and returns its
     * OperationResult so callers can check for failures.
     */
    public OperationResult saveItemDataByOperate(List<DynamicObject> saveItemList, Long eventId) {
        return this.decideAdjSalaryService.saveByOperate(saveItemList, eventId);
    }

    /**
     * Pre-allocates size primary keys for related-person rows before they are built and saved.
     */
    public long[] genRelPersonPkId(int size) {
        return this.relPersonService.genRelPersonPkId(size);
    }

    /**
     * Pre-allocates size primary keys for event rows.
     */
    public long[] genEventPkId(int size) {
        return this.eventService.genEventPkId(size);
    }

    public DynamicObject queryByEvent(String event) {
        return this.eventService.queryByEvent(event);
    }

    public void saveDecAdjEvent(List<DynamicObject> saveList) {
        this.eventService.save(saveList);
    }

    public DynamicObject generateEmptyDecideAdjEvent() {
        return this.eventService.generateEmptyEntity();
    }

    /**
     * Builds an event token from the type, an ampersand and a random UUID, e.g. type "adj" gives
     * "adj&" followed by the 36-character UUID; nothing is stored here.
     */
    public String beginEvent(String type) {
        return type + "&" + UUID.randomUUID();
    }

    /**
     * Marks the given tokens done through the event service; the tokens are those produced by
     * beginEvent.
     */
    public void endEvent(Collection<String> event) {
        this.eventService.updateStatusDone(event);
    }

    /**
     * Same as endEvent, but returns the collection the event service reports back.
     */
    public Collection<String> endEventWithReturn(Collection<String> event) {
        return this.eventService.updateStatusDoneWithReturn(event);
    }

    /**
     * Uses the full select property list of hcdm_salaryadjrecord and delegates to the overload
     * below.
     */
    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(Map<Long, Set<Long>> fileItemIdMap,
                                                                     boolean isQueryLatest) {
        return this.getLatestDecAdjSalary(SWCHisBaseDataHelper.getSelectProperties("hcdm_salaryadjrecord"), fileItemIdMap,
                isQueryLatest);
    }

    /**
     * Picks one record version per file and item: all requested files and items are fetched in one
     * query, sorted by bsed descending, grouped by file, and each item then scans its file's group
     * from the newest date down.
     */
    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(String selProps,
                                                                     Map<Long, Set<Long>> fileItemIdMap, boolean isQueryLatest) {
        HashSet<Long> fileIds = new HashSet<>(16);
        HashSet<Long> itemParamIds = new HashSet<>(16);

        // Files and items are unioned across entries, so the query can return items not asked for
        // a given file; the per-file scan below checks the item again.
        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            fileIds.add(entry.getKey());
            itemParamIds.addAll(entry.getValue());
        }

        DynamicObject[] decideAdjSalaryObjs = this.decideAdjSalaryService.queryRecordByFileAndItem(selProps, fileIds,
                itemParamIds, true);
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObjs)
                .sorted(bsedSortCompare.reversed())
                .collect(Collectors.groupingBy((o1) -> {
                    return Long.valueOf(o1.getLong("salaryadjfile.id"));
                }));
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(fileItemIdMap.size());

        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            Long fileId = entry.getKey();
            Set<Long> itemIds = entry.getValue();
            // Every requested file gets an entry even when nothing matches, so callers see an
            // empty inner map rather than null.
            Map<Long, DynamicObject> subMapOfCurFile = resultMap.computeIfAbsent(fileId, (obj) -> {
                return Maps.newHashMap();
            });
            List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjAfterSort.get(fileId);
            if (salaryObjOfCurFiles != null) {
                for (Long itemId : itemIds) {
                    // Item id 0 is skipped and never gets an entry.
                    if (itemId != 0L) {
                        for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                            // isQueryLatest chooses the version test,
                            // BdHisHelper.checkAvailableVersion when true and
                            // checkEffectingVersion otherwise; in both branches the first passing
                            // record in descending bsed order wins and the scan stops.
                            if (isQueryLatest) {
                                if (itemId == salaryObjVersion.getLong("standarditem.id") && BdHisHelper
                                        .checkAvailableVersion(salaryObjVersion)) {
                                    subMapOfCurFile.put(itemId, salaryObjVersion);
                                    break;
                                }
                            } else if (itemId == salaryObjVersion.getLong("standarditem.id") && BdHisHelper
                                    .checkEffectingVersion(salaryObjVersion)) {
                                subMapOfCurFile.put(itemId, salaryObjVersion);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * For each param of file, item and date, picks the record in force on that date, falling back
     * to the newest record that ended before it; null or empty params return an empty mutable map.
     */
    public Map<Long, Map<Long, DynamicObject>> getLastDecAdjSalary(String selProps,
                                                                   List<LastDecAdjSalaryParam> params) {
        if (params != null && !params.isEmpty()) {
            Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(params.size());
            HashSet<Long> fileIds = new HashSet<>(16);
            HashSet<Long> itemParamIds = new HashSet<>(16);

            for (LastDecAdjSalaryParam param : params) {
                fileIds.add(param.getAdjFileBoId());
                itemParamIds.add(param.getStdItemId());
            }

            // One query covers every file and item named in the params; its results are sorted by
            // bsed descending and grouped by file.
            DynamicObject[] decideAdjSalaryObjs = this.decideAdjSalaryService.queryRecordsByFileAndItem(fileIds,
                    itemParamIds);
            Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
            Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObjs)
                    .sorted(bsedSortCompare.reversed()).collect(Collectors
                            .groupingBy((o1) -> {
                                return Long.valueOf(o1.getLong("salaryadjfile.id"));
                            }));

            for (LastDecAdjSalaryParam param : params) {
                Long fileId = param.getAdjFileBoId();
                Long itemId = param.getStdItemId();
                Date bsed = param.getBsed();
                // Each param's file gets an entry even if no record is found, so the result has a
                // key for every distinct file in params.
                Map<Long, DynamicObject> subMapOfCurFile = resultMap.computeIfAbsent(fileId, (obj) -> {
                    return Maps.newHashMap();
                });
                List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjAfterSort.get(fileId);
                if (salaryObjOfCurFiles != null) {
                    boolean isFind = false;

                    // First pass: the newest record of the item whose period satisfies
                    // isGetLessThanLatestBsed. Example: records start day 10 (ending day 19) and
                    // day 20 (open-ended); a param date of day 15 fails the day-20 record and
                    // takes the day-10 one.
                    for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                        if (itemId == salaryObjVersion.getLong("standarditem.id") && this
                                .isGetLessThanLatestBsed(bsed, salaryObjVersion.getDate("bsed"), salaryObjVersion
                                        .getDate("bsled"))) {
                            subMapOfCurFile.put(itemId, salaryObjVersion);
                            isFind = true;
                            break;
                        }
                    }

                    // Fallback when no period holds the date: the newest record of the item whose
                    // bsled is strictly before the date, compared by day. Example: a single record
                    // for day 1 to day 5 and a date of day 9 selects that record.
                    if (!isFind) {
                        for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                            if (itemId == salaryObjVersion.getLong("standarditem.id") && bsed != null && salaryObjVersion
                                    .getDate("bsled") != null && SWCDateTimeUtils
                                    .getDayDate(bsed)
                                    .after(SWCDateTimeUtils.getDayDate(salaryObjVersion
                                            .getDate("bsled")))) {
                                subMapOfCurFile.put(itemId, salaryObjVersion);
                                break;
                            }
                        }
                    }
                }
            }

            return resultMap;
        } else {
            return new HashMap<>(16);
        }
    }

    /**
     * Works like getLastDecAdjSalary on a nested map of file to item to pair, taking the pair's
     * date as the target date; type only appears in the log. Null or empty input returns an
     * immutable empty map.
     */
    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalaryByBsed(
            Map<Long, Map<Long, Pair<Long, Date>>> fileItemRecordIdBsedMap, String type) {
        if (MapUtils.isEmpty(fileItemRecordIdBsedMap)) {
            return ImmutableMap.of();
        } else {
            Map<Long, Map<Long, DynamicObject>> resultMap = Maps
                    .newHashMapWithExpectedSize(fileItemRecordIdBsedMap.size());
            logger.info("getLatestDecAdjSalaryByBsed params is [{}] ,type is [{}]", JSON
                    .toJSONString(fileItemRecordIdBsedMap), type);
            // File and item ids are gathered across all entries so a single record query serves
            // every file.
            HashSet<Long> fileBoIdSet = Sets.newHashSetWithExpectedSize(fileItemRecordIdBsedMap.size());
            HashSet<Long> itemIdSet = Sets.newHashSetWithExpectedSize(16);

            for (Map.Entry<Long, Map<Long, Pair<Long, Date>>> entry : fileItemRecordIdBsedMap.entrySet()) {
                fileBoIdSet.add(entry.getKey());
                itemIdSet.addAll(entry.getValue().keySet());
            }

            DynamicObject[] decideAdjSalaryObjArray = this.decideAdjSalaryService.queryRecordsByFileAndItem(fileBoIdSet, itemIdSet);
            Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
            // Records are sorted by bsed descending before grouping, so within each file group the
            // first match found is the newest.
            Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObjArray)
                    .sorted(bsedSortCompare.reversed()).collect(Collectors.groupingBy((o1) -> {
                        return o1.getLong("salaryadjfile.id");
                    }));
            logger.info("getLatestDecAdjSalaryByBsed decideAdjSalaryObjAfterSort is {}", decideAdjSalaryObjAfterSort);

            for (Map.Entry<Long, Map<Long, Pair<Long, Date>>> entry : fileItemRecordIdBsedMap.entrySet()) {
                Long fileBoId = entry.getKey();
                Map<Long, Pair<Long, Date>> itemIdToRecordIdDateMap = entry.getValue();
                Set<Long> itemIds = entry.getValue().keySet();
                Map<Long, DynamicObject> subMapOfCurFile = resultMap.computeIfAbsent(fileBoId, (obj) -> {
                    return Maps.newHashMap();
                });
                List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjAfterSort.get(fileBoId);
                // Files with no records keep the empty inner map already created by
                // computeIfAbsent and are skipped.
                if (salaryObjOfCurFiles == null) {
                    continue;
                }

                for (Long itemId : itemIds) {
                    // Item id 0 is ignored, as in getLatestDecAdjSalary.
                    if (itemId == 0L || CollectionUtils.isEmpty(salaryObjOfCurFiles)) {
                        continue;
                    }

                    Pair<Long, Date> longDatePair = itemIdToRecordIdDateMap.get(itemId);
                    // An item with no pair, or whose pair has a null date, is skipped and gets no
                    // entry in the inner map.
                    if (longDatePair == null) {
                        continue;
                    }
                    Date focusBsed = (Date) longDatePair.getValue();
                    if (Objects.isNull(focusBsed)) {
                        continue;
                    }

                    boolean isFind = false;
                    // Same two-pass choice as getLastDecAdjSalary: first the newest record whose
                    // period covers focusBsed (start exclusive, end inclusive), otherwise the
                    // newest record that ended before it.
                    for (DynamicObject decAdjRecordDy : salaryObjOfCurFiles) {
                        Date bsed = decAdjRecordDy.getDate("bsed");
                        Date bsled = decAdjRecordDy.getDate("bsled");
                        if (itemId == decAdjRecordDy.getLong("standarditem.id")
                                && this.isGetLessThanLatestBsed(focusBsed, bsed, bsled)) {
                            subMapOfCurFile.put(itemId, decAdjRecordDy);
                            isFind = true;
                            break;
                        }
                    }

                    if (!isFind) {
                        for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                            if (itemId == salaryObjVersion.getLong("standarditem.id") && salaryObjVersion
                                    .getDate("bsled") != null && SWCDateTimeUtils
                                    .getDayDate(focusBsed).after(SWCDateTimeUtils
                                            .getDayDate(salaryObjVersion.getDate("bsled")))) {
                                subMapOfCurFile.put(itemId, salaryObjVersion);
                                break;
                            }
                        }
                    }
                }
            }

            return resultMap;
        }
    }

    /**
     * Groups records by file and then by item; each list is in ascending bsed order because
     * sorting happens before grouping and groupingBy keeps encounter order.
     */
    public Map<Long, Map<Long, List<DynamicObject>>> getSortedAdjFileBoIdToItemIdToRecordList(
            Set<Long> salaryAdjFileBoidSet, Set<Long> itemIdSet) {
        DynamicObject[] recordDys = this.decideAdjSalaryService.queryRecordsByFileAndItem(salaryAdjFileBoidSet, itemIdSet);
        return Arrays.stream(recordDys)
                .sorted(Comparator.comparing((o2) -> o2.getDate("bsed")))
                .collect(Collectors.groupingBy((o1) -> o1.getLong("salaryadjfile.id"), Collectors.groupingBy((o1) -> o1.getLong("standarditem.id"))));
    }

    /**
     * For each revision entry, collects the existing records of the same file and item whose
     * periods overlap the entry's revised bsed_r to bsled_r period.
     */
    public Map<String, List<DynamicObject>> getInfluencedHisDataByFileBoidAndItemId(
            List<DynamicObject> dynamicObjects) {
        // File BO ids and item ids are gathered across the entries of all objects so that one
        // record query serves every entry.
        Set<Long> salaryAdjFileBoidSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("salaryadjfile_r.boid")).collect(Collectors.toSet());
        Set<Long> itemIdSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("standarditem_r.id")).collect(Collectors.toSet());
        Map<Long, Map<Long, List<DynamicObject>>> decideAdjSalaryObjAfterSort = getSortedAdjFileBoIdToItemIdToRecordList(
                salaryAdjFileBoidSet, itemIdSet);
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection entryDys = dynamicObject.getDynamicObjectCollection("revisionentry");
            for (DynamicObject entryDy : entryDys) {
                long fileBoid = entryDy.getLong("salaryadjfile_r.boid");
                Map<Long, List<DynamicObject>> itemIdToRecordsMap = decideAdjSalaryObjAfterSort.get(fileBoid);
                // Entries whose file or item has no records are skipped and add no key to the
                // result.
                if (CollectionUtils.isEmpty(itemIdToRecordsMap)) {
                    continue;
                }
                long itemId = entryDy.getLong("standarditem_r.id");

                List<DynamicObject> recordList = itemIdToRecordsMap.get(itemId);
                if (CollectionUtils.isEmpty(recordList)) {
                    continue;
                }
                Date mBsed = entryDy.getDate("bsed_r");
                Date mBsled = entryDy.getDate("bsled_r");
                // The key is the file BO id digits followed directly by the item id digits, with
                // no separator, e.g. file 12 and item 345 give "12345"; entries with the same key
                // add to the same list.
                String key = String.valueOf(fileBoid) + String.valueOf(itemId);
                List<DynamicObject> influencedRecordList = result.computeIfAbsent(key,
                        obj -> Lists.newArrayList());
                for (DynamicObject recordDy : recordList) {
                    Date bsed = recordDy.getDate("bsed");
                    Date bsled = recordDy.getDate("bsled");

                    // keep records whose period overlaps the revised period
                    if (bsled.compareTo(mBsed) >= 0 && mBsled.compareTo(bsed) >= 0) {
                        // Bounds are inclusive. Example: revised period day 10 to day 20 and a
                        // record from day 18 to day 30 give 30 ≥ 10 and 20 ≥ 18, so it is kept; a
                        // record ending on day 9 fails the first test.
                        influencedRecordList.add(recordDy);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Records come from the record service; isHistoryPage and itemId are passed to it and also
     * decide the grouping key below.
     */
    public Map<Long, List<DynamicObject>> getCurDateItemVersion(Collection<Long> fileIds, Object isHistoryPage,
                                                                Long itemId) {
        DynamicObject[] curDateItemVersions = this.decideAdjSalaryService.queryCurDateItemVersion(fileIds,
                isHistoryPage, itemId);

        // When isHistoryPage is non-empty and no item id is given, records are grouped by
        // salaryadjfilevid.id; in every other case they are grouped by salaryadjfile.id.
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            if (SWCObjectUtils.isEmpty(itemId)) {
                return Arrays.stream(curDateItemVersions).collect(Collectors.groupingBy((o1) -> o1.getLong(
                        "salaryadjfilevid.id")));
            } else {
                return Arrays.stream(curDateItemVersions).collect(Collectors.groupingBy((o1) -> o1.getLong(
                        "salaryadjfile.id")));
            }
        } else {
            return Arrays.stream(curDateItemVersions).collect(Collectors.groupingBy((o1) -> o1.getLong(
                    "salaryadjfile.id")));
        }
    }

    /**
     * Returns, per file, the bsed of its newest qualifying record, or
     * SWCBaseUtils.getMinEffectDate() when none qualifies.
     */
    public Map<Long, Date> getMaxBsedOfFile(Collection<Long> fileIds) {
        DynamicObject[] decideAdjSalaryObjs = this.decideAdjSalaryService.querySelectPropertyByFile("id,datastatus,enable,bsed,"
                + "salaryadjfile.id", fileIds, false);
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObjs)
                .sorted(bsedSortCompare.reversed()).collect(Collectors
                        .groupingBy((o1) -> {
                            return o1.getLong("salaryadjfile.id");
                        }));
        Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());

        for (Long fileId : fileIds) {
            List<DynamicObject> salaryObjOfCurFile = decideAdjSalaryObjAfterSort.get(fileId);
            // The default is written first and replaced on a match, so every requested file always
            // has a value.
            resultMap.put(fileId, SWCBaseUtils.getMinEffectDate());
            if (salaryObjOfCurFile != null) {
                for (DynamicObject itemObj : salaryObjOfCurFile) {
                    // A record qualifies when enable is "1" and datastatus is neither "-2" nor
                    // "-4"; since the group is sorted by bsed descending, the first qualifying
                    // record holds the largest bsed.
                    if (!SWCStringUtils.equals("-2", itemObj.getString("datastatus")) && SWCStringUtils
                            .equals("1", itemObj.getString("enable")) && !SWCStringUtils
                            .equals("-4", itemObj.getString("datastatus"))) {
                        resultMap.put(fileId, itemObj.getDate("bsed"));
                        break;
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * Builds one single-entry map per distinct bsed, newest first, each listing every version
     * whose period contains that date.
     */
    public List<Map<Date, List<DynamicObject>>> getAllDateVersion(Long filId, boolean isShowLogicdelete,
                                                                  Object isHistoryPage) {
        DynamicObject[] recordDyns = this.decideAdjSalaryService.queryAllHisVerision(filId, isShowLogicdelete,
                isHistoryPage);
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        List<DynamicObject> sortedVersions = Arrays.stream(recordDyns).sorted(bsedSortCompare.reversed())
                .collect(Collectors.toList());
        List<Date> allDateList = Lists.newArrayListWithExpectedSize(10);

        // Distinct dates are kept in descending order; contains uses Date.equals, so two bsed
        // values on the same day but at different times count as separate dates.
        for (DynamicObject sortedVersion : sortedVersions) {
            Date date = sortedVersion.getDate("bsed");
            if (!allDateList.contains(date)) {
                allDateList.add(date);
            }
        }

        List<Map<Date, List<DynamicObject>>> resultList = Lists.newArrayListWithExpectedSize(allDateList.size());

        // A version is listed under a date when its start is on or before that day and its end on
        // or after it. Example: A from day 1 to day 10 and B from day 5 to day 20 give dates day 5
        // and day 1; day 5 lists A and B, day 1 only A.
        for (Date date : allDateList) {
            Map<Date, List<DynamicObject>> dateVersionMap = Maps.newHashMapWithExpectedSize(1);
            List<DynamicObject> itemDyns = dateVersionMap.computeIfAbsent(date, (obj) -> {
                return Lists.newArrayList();
            });

            for (DynamicObject sortedVersion : sortedVersions) {
                Date bsed = sortedVersion.getDate("bsed");
                Date bsled = sortedVersion.getDate("bsled");
                if ((SWCDateTimeUtils.dayBefore(bsed, date) || SWCDateTimeUtils.dayEquals(bsed, date)) && (SWCDateTimeUtils
                        .dayAfter(bsled, date) || SWCDateTimeUtils.dayEquals(bsled, date))) {
                    itemDyns.add(sortedVersion);
                }
            }

            resultList.add(dateVersionMap);
        }

        return resultList;
    }

    /**
     * Looks for the person's file among status C, enabled, current-version rows; no rows gives
     * null and exactly one row is returned directly.
     */
    public DynamicObject queryAdjFileByPersonId(String selectProperties, Long personId) {
        QFilter statusFilter = new QFilter("status", "=", "C");
        statusFilter.and(new QFilter("enable", "=", "1"));
        statusFilter.and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObjectCollection col = this.serviceHelper.queryOriginalCollection(selectProperties, new QFilter[]{
                statusFilter, new QFilter("person", "=", personId)});
        if (col.isEmpty()) {
            return null;
        } else if (col.size() == 1) {
            return (DynamicObject) col.get(0);
        } else {
            // With several files, asks hrpi IHRPIPersonService.getPrimaryEmpposorgrel for the
            // person's primary relation and re-queries by its depemp_id, returning a file only
            // when exactly one matches and null otherwise.
            Map<String, Object> data = (Map) SWCMServiceUtils.invokeHRMPService("hrpi",
                    "IHRPIPersonService", "getPrimaryEmpposorgrel", new Object[]{personId});
            Long depempId = (Long) data.get("depemp_id");
            col = this.serviceHelper.queryOriginalCollection(selectProperties, new QFilter[]{statusFilter,
                    new QFilter("depemp", "=", depempId)});
            return col.size() == 1 ? (DynamicObject) col.get(0) : null;
        }
    }

    /**
     * Uses the same status, enable and current-version filters as queryAdjFileByPersonId, but by
     * employee, and returns every match without narrowing.
     */
    public DynamicObjectCollection queryAdjFileColByEmployeeId(String selectFields, Long employeeId) {
        QFilter statusFilter = new QFilter("status", "=", "C");
        statusFilter.and(new QFilter("enable", "=", "1"));
        statusFilter.and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObjectCollection col = this.serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{
                statusFilter, new QFilter("employee", "=", employeeId)});
        return col;
    }

    /**
     * Adds status A and datastatus other than -2 to the caller's filter before querying records.
     */
    public DynamicObject[] queryDecAdjRecordByInitbatchId(String selectProperties, QFilter qFilter) {
        QFilter statusFilter = new QFilter("status", "=", "A");
        QFilter dataStatusFilter = new QFilter("datastatus", "!=", "-2");
        QFilter[] qFilters = new QFilter[]{qFilter, statusFilter, dataStatusFilter};
        return this.decideAdjSalaryService.queryDataByFilter(selectProperties, qFilters);
    }

    public DynamicObject[] queryRelPersonDyObjs(String selectProperties, Collection<Long> pkIds) {
        return this.relPersonService.queryRelPersonDyObjs(selectProperties, pkIds);
    }

    /**
     * Record primary keys come from the record service's genEventPkId.
     */
    public long[] getDecAdjPkId(int size) {
        return this.decideAdjSalaryService.genEventPkId(size);
    }

    /**
     * Returns a table of (file, item) to all record versions of that pair, each list in ascending
     * bsed order.
     */
    public Table<Long, Long, List<DynamicObject>> getAllDecAdjSalaryEffectVersion(
            Map<Long, Set<Long>> fileItemIdMap) {
        HashSet<Long> fileIds = new HashSet<>(16);
        HashSet<Long> itemParamIds = new HashSet<>(16);

        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            fileIds.add(entry.getKey());
            itemParamIds.addAll(entry.getValue());
        }

        DynamicObject[] decideAdjSalaryObjs = this.decideAdjSalaryService.queryRecordsByFileAndItem(fileIds,
                itemParamIds);
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        // Unlike the lookups above, records are sorted ascending, so versions are appended oldest
        // first.
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObjs)
                .sorted(bsedSortCompare).collect(Collectors
                        .groupingBy((o1) -> {
                            return Long.valueOf(o1.getLong("salaryadjfile.id"));
                        }));
        Table<Long, Long, List<DynamicObject>> resultTable = HashBasedTable.create();

        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            Long fileId = entry.getKey();
            Set<Long> itemIds = entry.getValue();
            List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjAfterSort.get(fileId);
            if (salaryObjOfCurFiles != null) {
                for (Long itemId : itemIds) {
                    // Null and 0 item ids are skipped.
                    if (itemId != null && itemId != 0L) {
                        for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                            if (itemId == salaryObjVersion.getLong("standarditem.id")) {
                                // The list is fetched, created if absent, appended and put back;
                                // putting the same list again keeps one list per cell.
                                List<DynamicObject> dynamicObjects = resultTable.get(fileId, itemId);
                                if (dynamicObjects == null) {
                                    dynamicObjects = new ArrayList<>(10);
                                }

                                dynamicObjects.add(salaryObjVersion);
                                resultTable.put(fileId, itemId, dynamicObjects);
                            }
                        }
                    }
                }
            }
        }

        return resultTable;
    }

    /**
     * Runs raw SQL joining records to their related persons, filtered by employee numbers, orgs,
     * countries, standard scheme versions and items, then loads the full records and groups them
     * under a composite key per person and item.
     */
    public Map<String, List<DynamicObject>> getAllDecAdjSalaryEffectVersion(Set<String> empNumbers, Set<Long> orgIds,
                                                                            Set<Long> countryIds, Set<Long> stdScmVids,
                                                                            Set<Long> itemIds,
                                                                            Map<Long, Long> stdScmVidToBOMap) {
        StringBuilder querySql = new StringBuilder();
        querySql.append("select e.fid as id, e.fstandarditemid as itemid, t.fempnumber "
                + "as fempnumber, t.forgid as forgid, t.fcountryid as fcountryid, t.fstdscmvid "
                + "as fstdscmvid ");
        querySql.append("from t_hcdm_salaryadjrecord e left join t_hcdm_decadjrelperson t "
                + "on e.frelpersonid = t.fid ");
        querySql.append("where ");
        // Employee numbers are bound as ? placeholders, while the long id sets are written into
        // the SQL as literal lists from getSqlInParamsFormLong.
        querySql.append("t.fempnumber in (").append(getParamsByData(empNumbers));
        querySql.append(") and t.forgid in ").append(getSqlInParamsFormLong(orgIds));
        querySql.append(" and t.fcountryid in ").append(getSqlInParamsFormLong(countryIds));
        querySql.append(" and t.fstdscmvid in ").append(getSqlInParamsFormLong(stdScmVids));
        querySql.append(" and e.fstandarditemid in ").append(getSqlInParamsFormLong(itemIds));
        // Only rows with fenable '1', fstatus 'C', fdatastatus '0', '1' or '2' and
        // fiscurrentversion '0' are selected.
        querySql.append(" and e.fenable = '1'").append(" and e.fstatus = 'C'")
                .append(" and e.fdatastatus in ('0','1','2')");
        querySql.append(" and e.fiscurrentversion = '0'");

        // The parameter array follows the set's iteration order, and getParamsByData writes one
        // placeholder per element, so the counts match.
        Object[] params = new Object[empNumbers.size()];
        empNumbers.toArray(params);
        // Collects record ids per composite key; a key can gather several ids when more than one
        // record shares the same person and item attributes.
        Map<String, Set<Long>> keyAndRecordIds = Maps.newHashMapWithExpectedSize(empNumbers.size());
        DataSet queryDataSet;
        try {
            queryDataSet = HCDMDbHelper.queryDataSet(querySql.toString(), params);
            Throwable primaryException = null;
            // The DataSet is closed in finally; if reading threw, a failure during close is
            // attached as suppressed to the original exception instead of replacing it.
            try {
                while (queryDataSet.hasNext()) {
                    Row row = queryDataSet.next();
                    Long pkid = row.getLong("id");
                    Long standardItemId = row.getLong("itemid");
                    String empNumber = row.getString("fempnumber");
                    Long orgId = row.getLong("forgid");
                    Long countryId = row.getLong("fcountryid");
                    Long stdscmvid = row.getLong("fstdscmvid");

                    // Scheme version ids are turned into BO ids through stdScmVidToBOMap; a
                    // version with no entry puts the text "null" into the key.
                    Long stdScmBOId = stdScmVidToBOMap.get(stdscmvid);
                    // Example: employee number "E1", org 10, country 20, scheme BO 30 and item 40
                    // give the key "E1_10_20_30_40".
                    String combinesKey = generateKey(empNumber, String.valueOf(orgId),
                            String.valueOf(countryId), String.valueOf(stdScmBOId), String.valueOf(standardItemId));
                    Set<Long> itemMap = keyAndRecordIds.computeIfAbsent(combinesKey, mapKey -> Sets.newHashSet());
                    itemMap.add(pkid);
                }
            } catch (Throwable readException) {
                primaryException = readException;
                throw readException;
            } finally {
                if (queryDataSet != null) {
                    if (primaryException != null) {
                        try {
                            queryDataSet.close();
                        } catch (Throwable suppressedException) {
                            primaryException.addSuppressed(suppressedException);
                        }
                    } else {
                        queryDataSet.close();
                    }
                }
            }
        } catch (Exception exc) {
            // Any query failure is logged and the method carries on with the keys gathered so far,
            // which may be none.
            logger.error("error in queryDataSet ", exc);
        }

        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        Set<Long> recordIds = Sets.newHashSetWithExpectedSize(16);
        keyAndRecordIds.values().forEach(recordIds::addAll);
        QFilter pkidFilter = new QFilter("id", "in", recordIds);
        DynamicObject[] noFileBatchDyObjs = null;
        Map<String, List<DynamicObject>> result = new HashMap<>(16);
        try {
            // Full records are fetched by id in batches of 500 through the multithreaded query
            // service, using every property of hcdm_salaryadjrecord.
            noFileBatchDyObjs = service.getData("hcdm_salaryadjrecord",
                    getRecordSelectProperties(), new QFilter[]{pkidFilter}, "", 500);
        } catch (InterruptedException e) {
            // On interruption the interrupt flag is restored and, with no records loaded, the
            // result stays empty.
            Thread.currentThread().interrupt();
            logger.error("Thread interrupt Error in AdjFileDomainService#getAllDecAdjSalaryEffectVersion {}",
                    e.getMessage());
        }

        if (noFileBatchDyObjs != null) {
            for (DynamicObject noFileBatchDyObj : noFileBatchDyObjs) {
                long id = noFileBatchDyObj.getLong("id");

                // Each record goes to the first key whose id set contains it, so an id under
                // several keys is placed only once, in HashMap iteration order.
                for (Map.Entry<String, Set<Long>> entry : keyAndRecordIds.entrySet()) {
                    String key = entry.getKey();
                    if (entry.getValue().contains(id)) {
                        List<DynamicObject> recordDys = result.computeIfAbsent(key, mapKey -> Lists.newArrayList());
                        recordDys.add(noFileBatchDyObj);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Joins the elements with underscores; a null element appears as the text "null".
     */
    public String generateKey(String... keyElements) {
        StringJoiner sj = new StringJoiner("_");

        for (String keyElement : keyElements) {
            sj.add(keyElement);
        }

        return sj.toString();
    }

    /**
     * Full property list of hcdm_salaryadjrecord, used for the batch load above.
     */
    public String getRecordSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties("hcdm_salaryadjrecord");
    }

    /**
     * Writes one ? per element joined by commas, e.g. three numbers give "?,?,?"; an empty set
     * gives a single space.
     */
    private static String getParamsByData(Set<String> params) {
        StringBuilder param = new StringBuilder();
        if (params.isEmpty()) {
            return param.append(' ').toString();
        } else {
            params.forEach((key) -> {
                param.append('?').append(',');
            });
            return param.substring(0, param.length() - 1);
        }
    }

    /**
     * Writes the ids as decimal literals in parentheses, e.g. {7, 9} gives "(7,9)"; an empty set
     * gives "()".
     */
    public String getSqlInParamsFormLong(Set<Long> params) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');

        for (Long param : params) {
            sb.append(param);
            sb.append(',');
        }

        if (!params.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }

        sb.append(')');
        return sb.toString();
    }

    /**
     * Passes the caller's filters straight to the record service's delete of init data.
     */
    public void deleteDecAdjInitDataByFilter(QFilter[] filters) {
        this.decideAdjSalaryService.deleteInitDataByFilter(filters);
    }

    /**
     * Files with status A, C or D that are enabled and current, keyed by depemp id; when several
     * match, the later row in the result replaces the earlier one.
     */
    public Map<Long, DynamicObject> queryLatestAdjFileByDepempId(String selectFields, Collection<Long> depEmpIds) {
        QFilter statusFilter = new QFilter("status", "in", new String[]{"A", "C", "D"});
        statusFilter.and(new QFilter("enable", "=", "1"));
        statusFilter.and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject[] col = this.serviceHelper.query(selectFields, new QFilter[]{statusFilter,
                new QFilter("depemp.id", "in", depEmpIds)});
        Map<Long, DynamicObject> collect = Arrays.stream(col).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("depemp.id"));
        }, Function.identity(), (o1, o2) -> {
            return o2;
        }));
        return collect;
    }


    /**
     * Like queryLatestAdjFileByDepempId, but filters on datastatus 0 to 2 instead of current
     * version, so any one qualifying version per depemp is returned.
     */
    public Map<Long, DynamicObject> queryOneAdjfileVersionByDepemp(String selectFields,
                                                                   Collection<Long> depEmpIds) {
        QFilter statusFilter = new QFilter("status", "in", new String[]{"A", "C", "D"});
        statusFilter.and(new QFilter("enable", "=", "1"));
        statusFilter.and(new QFilter("datastatus", "in",
                Lists.newArrayList(new String[]{"0", "1", "2"})));
        DynamicObject[] col = this.serviceHelper.query(selectFields, new QFilter[]{statusFilter,
                new QFilter("depemp.id", "in", depEmpIds)});
        Map<Long, DynamicObject> collect = Arrays.stream(col).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("depemp.id"));
        }, Function.identity(), (o1, o2) -> {
            return o2;
        }));
        return collect;
    }

    /**
     * Status C only; the query sorts by modifytime ascending and the merge keeps the later row, so
     * each depemp maps to its most recently modified file.
     */
    public Map<Long, DynamicObject> queryOneAdjFileBoByDepemp(String selectFields, Collection<Long> depEmpIds) {
        QFilter statusFilter = new QFilter("status", "=", "C");
        statusFilter.and(new QFilter("enable", "=", "1"));
        statusFilter.and(new QFilter("datastatus", "in",
                Lists.newArrayList(new String[]{"0", "1", "2"})));
        statusFilter.and(new QFilter("depemp.id", "in", depEmpIds));
        DynamicObject[] col = this.serviceHelper.query(selectFields, statusFilter.toArray(),
                "modifytime asc");
        Map<Long, DynamicObject> collect = Arrays.stream(col).collect(Collectors.toMap((o1) -> {
            return Long.valueOf(o1.getLong("depemp.id"));
        }, Function.identity(), (o1, o2) -> {
            return o2;
        }));
        return collect;
    }

    /**
     * Loads full current-version relation objects whose datastatus is not -1; when one depemp has
     * several, the later row wins.
     */
    public Map<Long, DynamicObject> queryLatestEmpPosOrgRelByDepEmpId(Set<Long> depEmpIdSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empposorgrel");
        QFilter personFilter = new QFilter("depemp.id", "in", depEmpIdSet);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        QFilter datastatus = new QFilter("datastatus", "!=", "-1");
        QFilter[] filters = new QFilter[]{personFilter, isCurrentVersionFilter, datastatus};
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(filters);
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap((key) -> {
            return key.getLong("depemp.id");
        }, (value) -> {
            return value;
        }, (o1, o2) -> {
            return o2;
        }));
    }

    /**
     * Non-current versions with status C, enable 0 and datastatus 0, one per BO id; a later row
     * replaces an earlier one.
     */
    public Map<Long, DynamicObject> queryAdjFileVersionsByWaiteffectAndDisable(Collection<Long> fileBoIds) {
        QFilter statusFilter = new QFilter("status", "=", "C");
        statusFilter.and(new QFilter("enable", "=", "0"));
        statusFilter.and(new QFilter("iscurrentversion", "=", "0"));
        statusFilter.and(new QFilter("boid", "in", fileBoIds));
        statusFilter.and(new QFilter("datastatus", "=", "0"));
        DynamicObject[] fileVersions = this.serviceHelper.query("id,boid,bsed,bsled", new QFilter[]{statusFilter});
        return Arrays.stream(fileVersions).collect(Collectors.toMap((key) -> {
            return key.getLong("boid");
        }, (value) -> {
            return value;
        }, (o1, o2) -> {
            return o2;
        }));
    }

    /**
     * Same version filters as above but with datastatus 0 to 2 and all versions kept; each list
     * stays in ascending bsed order because the query sorts and groupingBy keeps that order.
     */
    public Map<Long, List<DynamicObject>> queryAdjFileDisableVersions(Collection<Long> fileBoIds) {
        QFilter statusFilter = new QFilter("status", "=", "C");
        statusFilter.and(new QFilter("enable", "=", "0"));
        statusFilter.and(new QFilter("iscurrentversion", "=", "0"));
        statusFilter.and(new QFilter("boid", "in", fileBoIds));
        statusFilter.and(new QFilter("datastatus", "in", new String[]{"2", "1", "0"}));
        DynamicObject[] fileDisableVersions = this.serviceHelper.query("id,boid,bsed,bsled",
                new QFilter[]{statusFilter}, "bsed asc");
        return Arrays.stream(fileDisableVersions).collect(Collectors.groupingBy((dy) -> {
            return dy.getLong("boid");
        }));
    }

    /**
     * Delegates with isMatchUnEffect false, so only status C versions are returned.
     */
    public Map<Long, List<DynamicObject>> queryAllAdjFileVersions(String selectStringFields, Collection<Long> fileBoIds) {
        return this.queryAllAdjFileVersions(selectStringFields, fileBoIds, false);
    }


    /**
     * isMatchUnEffect widens status from C to C or D; a null field list selects every property of
     * hcdm_adjfileinfo. Lists are grouped by BO id in ascending bsed order.
     */
    public Map<Long, List<DynamicObject>> queryAllAdjFileVersions(String selectStringFields, Collection<Long> fileBoIds, boolean isMatchUnEffect) {
        QFilter vFilter = new QFilter("iscurrentversion", "=", "0");
        if (isMatchUnEffect) {
            vFilter.and(new QFilter("status", "in", new String[]{"C", "D"}));
        } else {
            vFilter.and(new QFilter("status", "=", "C"));
        }

        vFilter.and(new QFilter("boid", "in", fileBoIds));
        vFilter.and(new QFilter("datastatus", "in", new String[]{"2", "1", "0"}));
        String selectField = null == selectStringFields ? SWCHisBaseDataHelper.getSelectProperties("hcdm_adjfileinfo") : selectStringFields;
        DynamicObject[] fileDisableVersions = this.serviceHelper.query(selectField,
                new QFilter[]{vFilter}, "bsed asc");
        return Arrays.stream(fileDisableVersions).collect(Collectors.groupingBy((dy) -> {
            return dy.getLong("boid");
        }));
    }

    /**
     * Returns disabled, non-current file versions of any file whose period overlaps bsed to bsled
     * inclusively: a version qualifies when it starts on or before bsled and ends on or after
     * bsed.
     */
    public DynamicObject[] queryUsableDataStatusVersionDisabledInBsed(Date bsed, Date bsled) {
        QFilter versionQfilter = new QFilter("iscurrentversion", "=", "0");
        versionQfilter.and(new QFilter("datastatus", "in", new String[]{"2", "1", "0"}));
        versionQfilter.and(new QFilter("bsed", "<=", bsled));
        versionQfilter.and(new QFilter("bsled", ">=", bsed));
        versionQfilter.and(new QFilter("enable", "=", "0"));
        return this.serviceHelper.query("id,boid,bsed,bsled", new QFilter[]{versionQfilter});
    }

    /**
     * True when focusBsed's day is strictly after the start day and not after the end day.
     * Example: a record from day 10 to day 19 gives false for day 10, true for day 15 and day 19,
     * and false for day 20.
     */
    private boolean isGetLessThanLatestBsed(Date focusBsed, Date bsed, Date bsled) {
        // A null end is treated as SWCDateTimeUtils.getMaxBsled(), making the record open-ended,
        // and an error is logged.
        if (bsled == null) {
            bsled = SWCDateTimeUtils.getMaxBsled();
            logger.error("getLastDecAdjSalary bsled = null, set MaxBsled");
        }

        // A null focus date or null start date makes the record never match; the three dates are
        // logged.
        if (focusBsed != null && bsed != null) {
            return SWCDateTimeUtils.getDayDate(focusBsed).after(SWCDateTimeUtils.getDayDate(bsed)) && !SWCDateTimeUtils
                    .getDayDate(focusBsed).after(SWCDateTimeUtils.getDayDate(bsled));
        } else {
            logger.error("getLastDecAdjSalary focusBsed = {}, bsed = {}, bsled = {}", new Object[]{focusBsed, bsed,
                    bsled});
            return false;
        }
    }

    /**
     * History filter: non-current versions with datastatus 0 to 2 and initstatus blank or "2",
     * matched on fieldKey.
     */
    private QFilter[] getCommonHisFilter(String fieldKey, Collection<Long> bizIds) {
        QFilter bizFilter = new QFilter(fieldKey, "in", bizIds);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1", "2"});
        QFilter initStatusFilter = new QFilter("initstatus", "in", new String[]{" ", "2"});
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "0");
        return new QFilter[]{bizFilter, dataStatusFilter, initStatusFilter, curVersionFilter};
    }

    /**
     * Current-version filter with initstatus blank or "2" and no datastatus restriction.
     */
    private QFilter[] getCommonCurFilter(String fieldKey, Collection<Long> bizIds) {
        QFilter bizFilter = new QFilter(fieldKey, "in", bizIds);
        QFilter initStatusFilter = new QFilter("initstatus", "in", new String[]{" ", "2"});
        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return new QFilter[]{bizFilter, initStatusFilter, curVersionFilter};
    }

    /**
     * Like getCommonCurFilter, plus datastatus 0 to 2 and businessstatus 1 only for
     * hrpi_empjobrel; those conditions are and-ed onto the id filter.
     */
    private QFilter[] getCommonCurFilterWithDataStatus(String entity, String fieldKey, Collection<Long> bizIds) {
        QFilter bizFilter = new QFilter(fieldKey, "in", bizIds);
        QFilter initStatusFilter = new QFilter("initstatus", "in", new String[]{" ", "2"});
        if (StringUtils.isNotBlank(entity) && "hrpi_empjobrel".equals(entity)) {
            bizFilter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
            bizFilter.and(new QFilter("businessstatus", "=", "1"));
        }

        QFilter curVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return new QFilter[]{bizFilter, initStatusFilter, curVersionFilter};
    }

    /**
     * Queries an entity by ids on fieldKey, using history filters when isHisSeq is true and
     * current filters otherwise, appends any extra filters, and groups rows by the id value.
     */
    private Map<Long, List<DynamicObject>> queryBizData(String entity, String fieldKey, String selProps,
                                                        Collection<Long> bizIds, boolean isHisSeq, QFilter... filters) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject[] dys = null;
        QFilter[] commonHisFilter = isHisSeq ? this.getCommonHisFilter(fieldKey, bizIds) : this
                .getCommonCurFilterWithDataStatus(entity, fieldKey, bizIds);
        QFilter[] allFilters = (QFilter[]) ArrayUtils.addAll(commonHisFilter, filters);
        dys = helper.query(selProps, allFilters);
        if (dys != null && dys.length > 0) {
            String groupKey = fieldKey;
            // Reference fields are grouped by their .id, e.g. "depemp" becomes "depemp.id", while
            // id and boid are used as they are.
            if (!"id".equals(fieldKey) && !"boid".equals(fieldKey)) {
                groupKey = fieldKey + ".id";
            }

            String finalGroupKey = groupKey;
            return Arrays.stream(dys)
                    .collect(Collectors.groupingBy((dy) -> dy
                            .getLong(finalGroupKey),
                            () -> new HashMap<>(16),
                            Collectors.toCollection
                                    (() -> new ArrayList<>(10))));
        } else {
            // An empty result gives a mutable empty map, so callers can add to it.
            return new HashMap<>(16);
        }
    }

    /**
     * Historical relation versions per depemp, with job, organization, position, post type and
     * workplace plus their bsed and bsled.
     */
    public Map<Long, List<DynamicObject>> queryEmpposorgrelVObjs(Collection<Long> depempIds) {
        String selProps = "bsed,bsled,depemp,job,adminorg,position,stdposition,postype,workplace";
        return this.queryBizData("hrpi_empposorgrel", "depemp", selProps, depempIds, true);
    }


    /**
     * Current job relations per employee, carrying job level and grade with start and end dates.
     */
    public Map<Long, List<DynamicObject>> queryEmpjobrelVObjs(Collection<Long> employeeIds) {
        String selProps = "joblevel,jobgrade,employee,startdate,enddate";
        QFilter bizFilter = new QFilter("businessstatus", "=", "1");
        return this.queryBizData("hrpi_empjobrel", "employee", selProps, employeeIds, false, bizFilter);
    }

    /**
     * Historical employment relation versions per employee, with labor relation type, status and
     * start date.
     */
    public Map<Long, List<DynamicObject>> queryEmpentrelVObjs(Collection<Long> employeeIds) {
        String selProps = "bsed,bsled,employee,laborreltype,laborrelstatus,startdate";
        return this.queryBizData("hrpi_empentrel", "employee", selProps, employeeIds, true);
    }


    /**
     * Current contract work locations per employee, with agreed location and its start and end
     * dates.
     */
    public Map<Long, List<DynamicObject>> queryContrworklocVObjs(Collection<Long> employeeIds) {
        String selProps = "agreedlocation,employee,startdate,enddate";
        return this.queryBizData("hrpi_contrworkloc", "employee", selProps, employeeIds, false);
    }


    /**
     * Historical depemp versions grouped by boid, with orgteam and period dates.
     */
    public Map<Long, List<DynamicObject>> queryDepempVObjs(Collection<Long> depempIds) {
        String selProps = "bsed,bsled,orgteam,boid";
        return this.queryBizData("hrpi_depemp", "boid", selProps, depempIds, true);
    }


    /**
     * Historical admin org versions grouped by boid, carrying industry type, city and department
     * type.
     */
    public Map<Long, List<DynamicObject>> queryAdminorgVObjs(Collection<Long> adminorgIds) {
        String selProps = "bsed,bsled,id,industrytype,city,boid,departmenttype";
        return this.queryBizData("haos_adminorghr", "boid", selProps, adminorgIds, true);
    }

    /**
     * Historical company-side admin org versions per admin org, with industry type.
     */
    public Map<Long, List<DynamicObject>> queryAdminorgCompanyVObjs(Collection<Long> adminorgIds) {
        String selProps = "bsed,bsled,adminorg,industrytype";
        return this.queryBizData("haos_adminorgcompany", "adminorg", selProps, adminorgIds, true);
    }

    /**
     * Historical department-side admin org versions per admin org, with department type.
     */
    public Map<Long, List<DynamicObject>> queryAdminorgDepartmentVObjs(Collection<Long> adminorgIds) {
        String selProps = "bsed,bsled,adminorg,departmenttype";
        return this.queryBizData("haos_adminorgdepartment", "adminorg", selProps, adminorgIds, true);
    }

    /**
     * Current education rows per person, restricted to ishighestdegree "1".
     */
    public Map<Long, List<DynamicObject>> queryPereduexpVObjs(Collection<Long> personIds) {
        String selProps = "person,education,graduateschool";
        QFilter bizFilter = new QFilter("ishighestdegree", "=", "1");
        return this.queryBizData("hrpi_pereduexp", "person", selProps, personIds, false, bizFilter);
    }

    /**
     * Current nationality rows per person.
     */
    public Map<Long, List<DynamicObject>> queryPernontspropVObjs(Collection<Long> personIds) {
        String selProps = "person,nationality";
        return this.queryBizData("hrpi_pernontsprop", "person", selProps, personIds, false);
    }

    /**
     * Current religion rows per person.
     */
    public Map<Long, List<DynamicObject>> queryPerregionVObjs(Collection<Long> personIds) {
        String selProps = "person,religion";
        return this.queryBizData("hrpi_perregion", "person", selProps, personIds, false);
    }

    /**
     * Current occupational qualifications per person, restricted to ismajor true.
     */
    public Map<Long, List<DynamicObject>> queryPerocpqualVObjs(Collection<Long> personIds) {
        String selProps = "person,qualification,qualevel";
        return this.queryBizData("hrpi_perocpqual", "person", selProps, personIds, false,
                new QFilter("ismajor", "=", Boolean.TRUE));
    }

    /**
     * Current practice qualifications per person, restricted to ismajor true.
     */
    public Map<Long, List<DynamicObject>> queryPerpractqualVObjs(Collection<Long> personIds) {
        String selProps = "person,qualification,qualevel";
        return this.queryBizData("hrpi_perpractqual", "person", selProps, personIds, false,
                new QFilter("ismajor", "=", Boolean.TRUE));
    }

    /**
     * Current professional titles per person, restricted to ishigh true.
     */
    public Map<Long, List<DynamicObject>> queryPerprotitleVObjs(Collection<Long> personIds) {
        String selProps = "person,professional,prolevel";
        return this.queryBizData("hrpi_perprotitle", "person", selProps, personIds, false,
                new QFilter("ishigh", "=", Boolean.TRUE));
    }

    /**
     * Historical trial period versions per employee, with probation length, unit and the actual
     * regular date.
     */
    public Map<Long, List<DynamicObject>> queryTrialperiodVObjs(Collection<Long> employeeIds) {
        String selProps = "bsed,bsled,employee,probation,probationunit,realregulardate";
        return this.queryBizData("hrpi_trialperiod", "employee", selProps, employeeIds, true);
    }
}
