/*
 * Looks up, for a batch of adjustment files, the value each configured contrast property has for
 * that file, and builds the extra query filters used when those properties are picked or imported.
 * loadContrastPropValue hands the event's inputs to getContrastPropValue. That method loads the
 * files, then the depemp and empposorgrel rows they point to, then the job, position and
 * stdposition rows those point to, and keeps each in a map keyed by file id. It then walks the
 * configured property ids and reads one field per file, calling tryGet helpers that load further
 * tables into maps shared across the loop. The result maps file id to property id to value.
 * onGetCustomerQFilter sends three scene names to one filter builder, and
 * findOneHisVersionWithDate picks one history row by date and creation time.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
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
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.salarystandard.AppliedRangeHelper;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Keeps no per-call state in fields: every lookup map is created inside one getContrastPropValue
 * call and dropped when it returns, so separate calls never see each other's data.
 */
@Deprecated
public class HcdmContrastPropPlugin implements IHcdmContrastPropExtPlugin {

    /**
     * Used only to log the finished property map after each load.
     */
    private static final Log log = LogFactory.getLog(HcdmContrastPropPlugin.class);

    /**
     * Fills the event with values for every requested file: the event's config list, file ids and
     * version flag go to getContrastPropValue, and its returned map replaces the event's property
     * values.
     */
    @Override
    public void loadContrastPropValue(ContrastPropLoadEvent event) {
        final Map<Long, Map<Long, Object>> result =
            getContrastPropValue(event.getPropCfgList(), event.getAdjFileIdList(), event.isVersion());
        event.setPropValues(result);
        // Logs the whole result map at info level, so the output grows with the number of files
        // times the number of properties.
        log.info("loadContrastPropValue result = {}", result);
    }

    /**
     * Chooses filters by the scene string on the event; a scene other than the three listed leaves
     * the event's customer filter map untouched, and a null scene makes the String switch throw
     * NullPointerException.
     */
    public void onGetCustomerQFilter(OnGetCustomerQFilterEvent event) {
        String scene = event.getScene();
        switch (scene) {
            case "beforeF7Select":
                prepareQFilterForBeforeF7(event);
                break;
            // The download and import scenes reach the same builder as F7 selection through the
            // two wrappers below, so any change to prepareQFilterForBeforeF7 changes all three
            // scenes at once.
            case "downloadTemplate":
                prepareQFilterForBeforeDownloadTpl(event);
                break;
            case "importValidate":
                prepareQFilterForBeforeImportValidate(event);
                break;
        }
    }

    /**
     * For each property config, reads the metadata of the entity named by its object type id and
     * adds a filter for each standard field that entity actually has, so entities lacking these
     * fields get no such filter. Config-specific filters are then added for ids 1050, 1060 and
     * 1130. The list is stored under the config id, replacing any earlier list for that id.
     */
    private void prepareQFilterForBeforeF7(OnGetCustomerQFilterEvent event) {
        for (ContrastPropConfigEntity configEntity : event.getPropCfgList()) {
            final String entityName = configEntity.getObjectTypeIId();
            // Metadata is fetched once per config on every call; nothing here caches it between
            // configs or calls.
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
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
            // Unlike the three checks above, which only need the field to exist, initstatus must
            // also not be marked isDbIgnore before a filter on it is added.
            IDataEntityProperty initStatusProp = allFields.get("initstatus");
            if (initStatusProp != null && !initStatusProp.isDbIgnore()) {
                qFilters.add(new QFilter("initstatus", "in", new String[]{"2", " "}));
            }

            // getId() is a Long compared with an autoboxed literal, so the match is by value; the
            // allowed joblevelscm ids come from AppliedRangeHelper for the named entity.
            if (configEntity.getId().equals(1050L)) {// 层级
                Set<Long> levelscmhrIds = AppliedRangeHelper.queryGradeOrLevelIds("hbjm_joblevelscmhr");
                qFilters.add(new QFilter("joblevelscm", "in", levelscmhrIds));

            }
            // Works like the 1050 branch, but limits jobgradescm to the ids AppliedRangeHelper
            // returns for the grade-scheme entity.
            if (configEntity.getId().equals(1060L)) {// 职等
                Set<Long> gradescmhrIds = AppliedRangeHelper.queryGradeOrLevelIds("hbjm_jobgradescmhr");
                qFilters.add(new QFilter("jobgradescm", "in", gradescmhrIds));

            }
            // Only the 1130 config gets the createmode exclusion; the field-presence filters above
            // still apply to it too.
            if (configEntity.getId().equals(1130L)) {// 岗位：按创建方式过滤
                qFilters.add(new QFilter("createmode", "!=", "3"));
            }
            // An empty list is never stored, so the caller sees no entry at all for configs that
            // need no filtering.
            if (!qFilters.isEmpty()) {
                event.getCustomerQFilter().put(configEntity.getId(), qFilters);
            }
        }
    }

    private void prepareQFilterForBeforeDownloadTpl(OnGetCustomerQFilterEvent event) {
        // Delegates unchanged, so the download template offers the same choices as F7 selection.
        prepareQFilterForBeforeF7(event);
    }

    private void prepareQFilterForBeforeImportValidate(OnGetCustomerQFilterEvent event) {
        // Delegates unchanged, so import validation accepts the same records that F7 selection
        // would show.
        prepareQFilterForBeforeF7(event);
    }

    /**
     * Returns file id to property id to value. The work is done in batches: each linked table is
     * queried once with an "in" filter over the collected ids rather than once per file. Base
     * records are loaded up front; tables needed by only some properties are loaded inside the
     * property loop by the tryGet helpers. When isVersion is true, the finished map goes through
     * ContrastDataHelper.convertToVersion.
     */
    private Map<Long, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propCfg,
        List<Long> fileIds, boolean isVersion) {

        Map<Long, Map<Long, Object>> resultMap =
            Maps.newHashMapWithExpectedSize(fileIds.size());
        // Seeds an empty inner map for every requested id, including ids that match no stored
        // file, so every resultMap.get(fileId) below returns a map and never null. Duplicate ids
        // in the list collapse into one entry.
        fileIds.forEach(fileId -> resultMap.computeIfAbsent(fileId, key -> Maps.newHashMap()));
        // Holds only files that were actually found; ids missing from storage stay out of it but
        // keep their empty entry in resultMap.
        Map<Long, DynamicObject> fileMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        // These id sets gather the keys for the batched queries below, one set per linked table.
        Set<Long> depempIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> empposorgrelIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> jobIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> stdPositionIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> companyAdminOrgIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        Set<Long> departmentAdminOrgIds = Sets.newHashSetWithExpectedSize(fileIds.size());
        // These maps link each file id to the linked row chosen for it. They are filled in the
        // second pass over fileMap, after all referenced rows have been queried.
        Map<Long, DynamicObject> fileIdToDepempMap =
            Maps.newHashMapWithExpectedSize(fileIds.size());
        Map<Long, DynamicObject> fileIdToEmpposorgrelMap =
            Maps.newHashMapWithExpectedSize(fileIds.size());
        Map<Long, DynamicObject> fileIdToJobMap =
            Maps.newHashMapWithExpectedSize(fileIds.size());
        Map<Long, DynamicObject> fileIdToPositionMap =
            Maps.newHashMapWithExpectedSize(fileIds.size());
        Map<Long, DynamicObject> fileIdToStdPositionMap =
            Maps.newHashMapWithExpectedSize(fileIds.size());
        // Loads whole adjfileinfo objects, unlike the field-list queries below, because later
        // branches read several of the file's own references (depemp, person, employee,
        // empposorgrel, depcytype, country).
        SWCDataServiceHelper fileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] fileObjArr = fileService.loadDynamicObjectArray(
            new QFilter[] {new QFilter("id", "in", fileIds)});
        for (DynamicObject fileObj : fileObjArr) {
            final long fileId = fileObj.getLong("id");
            fileMap.put(fileId, fileObj);

            // Ids are added here without the > 0 check used later, so non-positive ids can reach
            // the "in" filters of the following queries.
            depempIds.add(fileObj.getLong("depemp.id"));
            personIds.add(fileObj.getLong("person.id"));
            employeeIds.add(fileObj.getLong("employee.id"));
            empposorgrelIds.add(fileObj.getLong("empposorgrel.id"));

        }
        // 员工任职信息
        SWCDataServiceHelper depempService = new SWCDataServiceHelper("hrpi_depemp");
        // The depemp query adds BaseDataHisHelper.getHisCurrFilter() to the id filter, while the
        // empposorgrel query below has no history filter and matches purely by id.
        DynamicObject[] depempObjArr = depempService
            .query("id,employee,otclassify,orgteam,adminorg",
                new QFilter[] {BaseDataHisHelper.getHisCurrFilter(), new QFilter("id", "in", depempIds)});

        // Collectors.toMap throws IllegalStateException on a repeated key unless it has a merge
        // function; this one keeps the later row. The same pattern recurs for every lookup map in
        // this class.
        Map<Long, DynamicObject> depempMap = Arrays.stream(depempObjArr).collect(
            Collectors.toMap(o -> o.getLong("id"), Function.identity(), (o, o2) -> o2));

        // 任职经历信息
        SWCDataServiceHelper empposorgrelService = new SWCDataServiceHelper("hrpi_empposorgrel");
        DynamicObject[] empposorgrelObjArr = empposorgrelService.query(
            "id,job,postype,adminorg,position,employee,workplace,stdposition,company,startdate",
            new QFilter[] {new QFilter("id", "in", empposorgrelIds)});

        Map<Long, DynamicObject> empposorgrelMap = Arrays.stream(empposorgrelObjArr).collect(
            Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o, o2) -> o2));


        // 遍历档案，获取任职经历中的职位id、岗位id与自定义标准化岗位id
        for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
            // This first pass only collects job, position and stdposition ids, because those rows
            // must be queried before the second pass can link them to files.
            long empposorgrelId = entry.getValue().getLong("empposorgrel.id");
            // Ids of zero or below are treated as "no record" throughout this method and are
            // skipped.
            if (empposorgrelId <= 0){
                continue;
            }
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj == null) {
                continue;
            }
            jobIds.add(empposorgrelObj.getLong("job.id"));
            positionIds.add(empposorgrelObj.getLong("position.id"));
            stdPositionIds.add(empposorgrelObj.getLong("stdposition.id"));
        }


        // 职位信息
        SWCDataServiceHelper jobService = new SWCDataServiceHelper("hbjm_jobhr");
        // jobscm, jobseq, jobfamily and jobclass are the fields read by property branches 1310,
        // 1010, 1020 and 1030; id is read by 1040.
        DynamicObject[] jobObjArr = jobService.query("id,number,name,jobscm,jobseq,jobfamily,jobclass",
            new QFilter[] {new QFilter("id", "in", jobIds)});

        Map<Long, DynamicObject> jobMap = Arrays.stream(jobObjArr)
            .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o, o2) -> o2));

        // 岗位
        SWCDataServiceHelper positionService = new SWCDataServiceHelper("hbpm_positionhr");
        // Position rows only need jobscm here, because they are read only by the 1310 fallback.
        DynamicObject[] positionObjArr = positionService.query("id,number,name,jobscm",
            new QFilter[] {new QFilter("id", "in", positionIds)});

        Map<Long, DynamicObject> positionMap = Arrays.stream(positionObjArr)
            .collect(
                Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o, o2) -> o2));

        //自定义标准化岗位
        SWCDataServiceHelper stpositionService = new SWCDataServiceHelper("hbpm_stposition");
        // Standardized position rows are also read only for jobscm, as the last fallback of the
        // 1310 branch.
        DynamicObject[] stpositionObjArr = stpositionService.query("id,number,name,jobscm",
            new QFilter[] {new QFilter("id", "in", stdPositionIds)});

        Map<Long, DynamicObject> stpositionMap = Arrays.stream(stpositionObjArr)
            .collect(
                Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o, o2) -> o2));

        // 遍历档案，关联其任职信息与任职经历
        for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
            // In the second pass each file is linked to its depemp and empposorgrel rows, and
            // through empposorgrel to its job, position and stdposition rows. The admin org ids
            // needed by the organization branches are gathered at the same time.
            long depempId = entry.getValue().getLong("depemp.id");
            long empposorgrelId = entry.getValue().getLong("empposorgrel.id");
            // 获取员工任职
            if (depempId > 0){
                DynamicObject depempObj = depempMap.get(depempId);
                if (depempObj != null) {
                    // Each file id appears once in fileMap, so putIfAbsent here acts like put.
                    fileIdToDepempMap.putIfAbsent(entry.getKey(), depempObj);
                    // These department admin org ids feed both tryGetAdminOrgDepartment (1110) and
                    // tryGetDepartment (1120).
                    departmentAdminOrgIds.add(depempObj.getLong("adminorg.id"));
                }
            }
            if (empposorgrelId > 0){
                DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
                if (empposorgrelObj != null) {
                    fileIdToEmpposorgrelMap.putIfAbsent(entry.getKey(), empposorgrelObj);
                    // The company id of the employment record is gathered as an admin org id,
                    // because tryGetAdminOrgCompany matches it against the adminorg field of
                    // company rows.
                    companyAdminOrgIds.add(empposorgrelObj.getLong("company.id"));
                    long jobId = empposorgrelObj.getLong("job.id");
                    long positionId = empposorgrelObj.getLong("position.id");
                    long stdpositionId = empposorgrelObj.getLong("stdposition.id");
                    // The job, position and stdposition links are each made on their own, so a
                    // file can have a position link but no job link. The 1310 branch depends on
                    // this when it falls back.
                    if (jobId > 0){
                        DynamicObject jobObj = jobMap.get(jobId);
                        if (jobObj != null) {
                            // Same row as jobObj, fetched from jobMap a second time.
                            fileIdToJobMap.putIfAbsent(entry.getKey(), jobMap.get(jobId));
                        }
                    }
                    if (positionId > 0){
                        DynamicObject positionObj = positionMap.get(positionId);
                        if (positionObj != null) {
                            fileIdToPositionMap.putIfAbsent(entry.getKey(), positionObj);
                        }
                    }
                    if (stdpositionId > 0){
                        DynamicObject stpositionObj = stpositionMap.get(stdpositionId);
                        if (stpositionObj != null) {
                            fileIdToStdPositionMap.putIfAbsent(entry.getKey(), stpositionObj);
                        }
                    }

                }
            }

        }


        // 定级调级
        Map<Long, DynamicObject> fileIdToEmpjobrelMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());

        // 行政组织
        Map<Long, DynamicObject> fileIdToDepartmentMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        // 雇佣关系
        Map<Long, DynamicObject> fileIdToEmpentrelMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());

        // The maps from here on are filled lazily by the tryGet helpers. Because they are declared
        // outside the property loop, two properties that need the same table share one query: when
        // 1200 and 1210 are both configured, the first fills fileIdToPerocpqualMap and the second
        // finds it non-empty and skips the query. If the first load links nothing, the map stays
        // empty and the next property queries again.
        Map<Long, DynamicObject> fileIdToPernontspropMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        Map<Long, DynamicObject> fileIdToPerregionMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        Map<Long, DynamicObject> fileIdToPereduexpMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        Map<Long, DynamicObject> fileIdToCollegeMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        Map<Long, DynamicObject> fileIdToPerocpqualMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        Map<Long, DynamicObject> fileIdToPerpractqualMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        Map<Long, DynamicObject> fileIdToPerprotitleMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        Map<Long, DynamicObject> fileIdToProtitletypeMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());
        // Workplace rows, filled only when property 1300 is configured.
        Map<Long, DynamicObject> fileIdToWorkplaceMap = Maps.newHashMapWithExpectedSize(
            fileIds.size());


        // 遍历指标
        for (ContrastPropConfigEntity cfg : propCfg) {
            // 职位体系
            if (cfg.getId().longValue() == 1310L) {
                // Each configured property id picks one branch of the chain; ids that match no
                // branch add nothing. Every branch uses putIfAbsent, so a property listed twice
                // keeps its first value. For 1310 the job's scheme wins, then the position's, then
                // the stdposition's: a job with jobscm 0 and a position with jobscm 7 give 7, and
                // if all three are 0 no entry is written.
                for (Long fileId : fileIds) {
                    final DynamicObject job = fileIdToJobMap.get(fileId);
                    if (job != null && job.getLong("jobscm.id") > 0) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobscm.id"));
                    } else {
                        //职位无值时，从岗位中获取
                        final DynamicObject positionObj = fileIdToPositionMap.get(fileId);
                        // Both fallback rows are read even when the job row exists, because the
                        // job may be linked but have no scheme.
                        final DynamicObject stdpositionObj = fileIdToStdPositionMap.get(fileId);
                        if (positionObj != null && positionObj.getLong("jobscm.id") > 0) {
                            resultMap.get(fileId)
                                .putIfAbsent(cfg.getId(), positionObj.getLong("jobscm.id"));
                        } else if (stdpositionObj != null && stdpositionObj.getLong("jobscm.id") > 0){
                            //岗位无值时，以自定义标准化岗位为准
                            resultMap.get(fileId)
                                    .putIfAbsent(cfg.getId(), stdpositionObj.getLong("jobscm.id"));
                        }
                    }
                }
            } else if (cfg.getId().longValue() == 1010L) {
                // 职位序列
                for (Long fileId : fileIds) {
                    // The job-derived branches (1010, 1020, 1030) write only positive ids, so a
                    // file whose job lacks the field gets no entry for that property.
                    final DynamicObject job = fileIdToJobMap.get(fileId);
                    if (job != null && job.getLong("jobseq.id") > 0) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobseq.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1020L) {
                // 职位族
                for (Long fileId : fileIds) {
                    final DynamicObject job = fileIdToJobMap.get(fileId);
                    if (job != null && job.getLong("jobfamily.id") > 0) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobfamily.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1030L) {
                // 职位类别
                for (Long fileId : fileIds) {
                    final DynamicObject job = fileIdToJobMap.get(fileId);
                    if (job != null && job.getLong("jobclass.id") > 0) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobclass.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1040L) {
                // 职位
                for (Long fileId : fileIds) {
                    // Stores the job's own id; any linked job qualifies, because it was linked
                    // only when its id was positive.
                    final DynamicObject job = fileIdToJobMap.get(fileId);
                    if (job != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1070L) {
                // 职能部门
                // 任职信息
                for (Long fileId : fileIds) {
                    // Reads the admin org straight from the depemp row linked to the file; no
                    // organization table is queried for this property.
                    final DynamicObject depemp = fileIdToDepempMap.get(fileId);
                    if (depemp != null && depemp.getLong("adminorg.id") > 0) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), depemp.getLong("adminorg.id"));
                    }


                }
            } else if (cfg.getId().longValue() == 1050L) {
                // 层级
                // 定级调级
                tryLoadEmpjobrel(fileMap, employeeIds, fileIdToEmpjobrelMap,
                    fileIdToEmpposorgrelMap);
                // The grade change row is picked by tryLoadEmpjobrel as the version in force on
                // the employment record's start date; this branch and 1060 share
                // fileIdToEmpjobrelMap.
                for (Long fileId : fileIds) {
                    final DynamicObject empjobrel = fileIdToEmpjobrelMap.get(fileId);
                    if (empjobrel != null && empjobrel.getLong("joblevel.id") > 0) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), empjobrel.getLong("joblevel.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1060L) {
                // 职等
                // 定级调级
                tryLoadEmpjobrel(fileMap, employeeIds, fileIdToEmpjobrelMap,
                    fileIdToEmpposorgrelMap);
                // Reads jobgrade from the same empjobrel row chosen for 1050, so both properties
                // describe one version of the grading record.
                for (Long fileId : fileIds) {
                    final DynamicObject empjobrel = fileIdToEmpjobrelMap.get(fileId);
                    if (empjobrel != null && empjobrel.getLong("jobgrade.id") > 0) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), empjobrel.getLong("jobgrade.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1080L) {
                // 业务团队
                for (Long fileId : fileIds) {
                    // Like 1070, reads directly from the linked depemp row and writes only
                    // positive ids.
                    final DynamicObject depemp = fileIdToDepempMap.get(fileId);
                    if (depemp != null && depemp.getLong("orgteam.id") > 0) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), depemp.getLong("orgteam.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1100L) {
                // 行业大类（组织信息 公司）
                Map<Long, DynamicObject> fileIdToAdminorgcompanyMap =
                    Maps.newHashMapWithExpectedSize(fileIds.size());
                // Uses a fresh local map, and tryGetAdminOrgCompany has no emptiness check, so
                // this branch queries haos_adminorgcompany every time it runs. From here on,
                // branches write whatever getLong returns once a linked row exists, without the >
                // 0 check the job branches use.
                tryGetAdminOrgCompany(fileIdToEmpposorgrelMap, companyAdminOrgIds,
                    fileIdToAdminorgcompanyMap);
                for (Long fileId : fileIds) {
                    final DynamicObject adminorgcompanyObj = fileIdToAdminorgcompanyMap.get(fileId);
                    if (adminorgcompanyObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(),
                            adminorgcompanyObj.getLong("industrytype.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1110L) {
                // 部门类型(组织信息 部门)
                Map<Long, DynamicObject> fileIdToAdminorgdepartmentMap =
                    Maps.newHashMapWithExpectedSize(fileIds.size());
                // Like 1100, fills a fresh local map through a helper that queries on every call,
                // matching departments by the depemp admin org id.
                tryGetAdminOrgDepartment(fileIdToDepempMap, departmentAdminOrgIds,
                    fileIdToAdminorgdepartmentMap);
                for (Long fileId : fileIds) {
                    final DynamicObject adminorgdepartmentObj =
                        fileIdToAdminorgdepartmentMap.get(fileId);
                    if (adminorgdepartmentObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(),
                            adminorgdepartmentObj.getLong("departmenttype.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1120L) {
                // 部门城市
                // 行政组织
                tryGetDepartment(fileIdToDepempMap, departmentAdminOrgIds, fileIdToDepartmentMap);
                // Uses the shared fileIdToDepartmentMap, which is filled at most once with a
                // non-empty result, and writes the city of the admin org linked through depemp.
                for (Long fileId : fileIds) {
                    final DynamicObject departmentObj = fileIdToDepartmentMap.get(fileId);
                    if (departmentObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), departmentObj.getLong("city.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1130L) {
                // 岗位
                for (Long fileId : fileIds) {
                    // Reads position.id from the employment record itself, not from the position
                    // row linked earlier, so the value is written even when that position row was
                    // not found.
                    final DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(fileId);
                    if (empposorgrelObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), empposorgrelObj.getLong("position.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1135L) {
                // 自定义标准岗位
                for (Long fileId : fileIds) {
                    // Like 1130, takes stdposition.id straight from the employment record.
                    final DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(fileId);
                    if (empposorgrelObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), empposorgrelObj.getLong("stdposition.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1140L) {
                // 劳动关系类型
                tryGetEmpentrel(fileMap, employeeIds, fileIdToEmpentrelMap,
                    fileIdToEmpposorgrelMap);
                // 1140 and 1150 read two fields of one employment relation row, chosen by
                // tryGetEmpentrel as the version in force on the employment record's start date.
                for (Long fileId : fileIds) {
                    final DynamicObject empentrelObj = fileIdToEmpentrelMap.get(fileId);
                    if (empentrelObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), empentrelObj.getLong("laborreltype.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1150L) {
                // 劳动关系状态
                tryGetEmpentrel(fileMap, employeeIds, fileIdToEmpentrelMap,
                    fileIdToEmpposorgrelMap);
                // The shared map is usually already filled by 1140, in which case tryGetEmpentrel
                // returns without querying.
                for (Long fileId : fileIds) {
                    final DynamicObject empentrelObj = fileIdToEmpentrelMap.get(fileId);
                    if (empentrelObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), empentrelObj.getLong("laborrelstatus.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1160L) {
                // 个人非职位信息(人员信息 国籍)
                tryGetPernontsprop(fileMap, personIds, fileIdToPernontspropMap);
                // The non-position property row is matched by the file's person id; the 1170 to
                // 1260 branches use the same person-keyed approach.
                for (Long fileId : fileIds) {
                    final DynamicObject pernontspropObj = fileIdToPernontspropMap.get(fileId);
                    if (pernontspropObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), pernontspropObj.getLong("nationality.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1170L) {
                // 宗教信仰（人员信息 宗教信仰）
                tryGetPerregion(fileMap, personIds, fileIdToPerregionMap);
                // Religion comes from the perregion row matched by person id; a person with no
                // current row gets no entry.
                for (Long fileId : fileIds) {
                    final DynamicObject perregionObj = fileIdToPerregionMap.get(fileId);
                    if (perregionObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), perregionObj.getLong("religion.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1180L) {
                // 最高学历（人员信息 教育状况 最高学历是）
                // 个人学历与经历
                tryGetPereduexp(fileMap, personIds, fileIdToPereduexpMap);
                // Only rows marked as highest degree are loaded, so education here is that of the
                // highest-degree record.
                for (Long fileId : fileIds) {
                    final DynamicObject pereduexpObj = fileIdToPereduexpMap.get(fileId);
                    if (pereduexpObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), pereduexpObj.getLong("education.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1190L) {
                // 院校属性（教育状况 院校信息）教育状况（教育经历里勾选最高学历是 院校ID->院校属性）
                // 个人学历与经历
                tryGetPereduexp(fileMap, personIds, fileIdToPereduexpMap);
                // 院校
                tryGetCollege(fileIdToPereduexpMap, fileIdToCollegeMap);
                // The chain runs file to highest-degree record to graduate school to college. The
                // value is the list of fbasedataid_id entries in the college's collegecharact
                // collection: a college with characteristics 11 and 12 gives [11, 12]. This is the
                // only property whose value is a list rather than a single id.
                for (Long fileId : fileIds) {
                    final DynamicObject collegeObj = fileIdToCollegeMap.get(fileId);
                    if (collegeObj != null) {
                        final DynamicObjectCollection collection =
                            collegeObj.getDynamicObjectCollection("collegecharact");
                        // A null collection writes nothing, while an empty collection writes an
                        // empty list.
                        if (collection != null) {
                            resultMap.get(fileId).putIfAbsent(cfg.getId(),
                                (Object)collection.stream()
                                    .map(object -> object.getLong("fbasedataid_id"))
                                    .collect(Collectors.toList()));
                        }
                    }

                }
            } else if (cfg.getId().longValue() == 1200L) {
                // 资格名称（职业资格与证书 职业资格 职业资格ID->资格名称)

                tryGetPerocpqual(fileMap, personIds, fileIdToPerocpqualMap);
                // 1200 and 1210 read two fields of one perocpqual row, loaded once per call when
                // the first matching row is found.
                for (Long fileId : fileIds) {
                    final DynamicObject perocpqualObj = fileIdToPerocpqualMap.get(fileId);
                    if (perocpqualObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(),
                            perocpqualObj.getLong("qualification.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1210L) {
                // 资格等级（职业资格与证书 职业资格 职业资格ID->资格等级)
                // 个人资格证件信息
                tryGetPerocpqual(fileMap, personIds, fileIdToPerocpqualMap);
                // Reads the qualification level from the same perocpqual row linked for 1200.
                for (Long fileId : fileIds) {
                    final DynamicObject perocpqualObj = fileIdToPerocpqualMap.get(fileId);
                    if (perocpqualObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), perocpqualObj.getLong("qualevel.id"));
                    }
                }
            } else if (cfg.getId().longValue() == 1220L) {
                // 资格名称（职业资格与证书 执业资格 执业资格ID-资格名称)
                // 个人执业资格
                tryGetPerpractqual(fileMap, personIds, fileIdToPerpractqualMap);
                // 1220 and 1230 read two fields of one perpractqual row, shared through
                // fileIdToPerpractqualMap.
                for (Long fileId : fileIds) {
                    final DynamicObject perpractqualObj = fileIdToPerpractqualMap.get(fileId);
                    if (perpractqualObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(),
                            perpractqualObj.getLong("qualification.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1230L) {
                // 资格等级（职业资格与证书 执业资格 执业资格ID-资格等级)
                // 个人执业资格
                tryGetPerpractqual(fileMap, personIds, fileIdToPerpractqualMap);
                // Reads the level field from the same perpractqual row as 1220.
                for (Long fileId : fileIds) {
                    final DynamicObject perpractqualObj = fileIdToPerpractqualMap.get(fileId);
                    if (perpractqualObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), perpractqualObj.getLong("qualevel.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1240L) {
                // 专业名称（专业技术资格与证书 ishigh=true 专业技术资格ID->专业名称）
                // 个人专业技术资格
                tryGetPerprotitle(fileMap, personIds, fileIdToPerprotitleMap);
                // The perprotitle rows are limited to ishigh true, so 1240, 1250 and 1260 all
                // describe that one title record.
                for (Long fileId : fileIds) {
                    final DynamicObject perprotitleObj = fileIdToPerprotitleMap.get(fileId);
                    if (perprotitleObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), perprotitleObj.getLong("professional.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1250L) {
                // 资格等级（专业技术资格与证书 ishigh=true 专业技术资格ID->资格等级)
                // 个人专业技术资格
                tryGetPerprotitle(fileMap, personIds, fileIdToPerprotitleMap);
                // Reads prolevel from the same perprotitle row linked for 1240.
                for (Long fileId : fileIds) {
                    final DynamicObject perprotitleObj = fileIdToPerprotitleMap.get(fileId);
                    if (perprotitleObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), perprotitleObj.getLong("prolevel.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1260L) {
                // 职务类别（专业技术资格与证书 ishigh=true 专业技术资格ID->专业/职务类别)
                // 个人专业技术资格
                tryGetPerprotitle(fileMap, personIds, fileIdToPerprotitleMap);
                // Must run after tryGetPerprotitle: tryGetProtitletype reads the professional ids
                // from fileIdToPerprotitleMap, and with that map empty it would link nothing.
                tryGetProtitletype(fileIdToPerprotitleMap, fileIdToProtitletypeMap);
                for (Long fileId : fileIds) {
                    final DynamicObject protitletypObj = fileIdToProtitletypeMap.get(fileId);
                    if (protitletypObj != null) {
                        resultMap.get(fileId)
                            .putIfAbsent(cfg.getId(), protitletypObj.getLong("protitletype.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1270L) {
                // 岗位分类
                // 任职经历

                for (Long fileId : fileIds) {
                    // Reads the position category straight from the employment record.
                    final DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(fileId);
                    if (empposorgrelObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), empposorgrelObj.getLong("postype.id"));
                    }

                }
            } else if (cfg.getId().longValue() == 1280L) {
                // 直接取档案中的depcytype
                for (Map.Entry<Long, DynamicObject> entry :
                    fileMap.entrySet()) {
                    // Iterates fileMap rather than fileIds, so only files that were actually found
                    // get a value, read from the file's own depcytype reference.
                    resultMap.get(entry.getKey()).putIfAbsent(cfg.getId(), entry.getValue().getLong("depcytype.id"));
                }

            } else if (cfg.getId().longValue() == 1290L) {
                // 国家，直接取档案中的country
                for (Map.Entry<Long, DynamicObject> entry :
                    fileMap.entrySet()) {
                    // Like 1280, reads the file's own country reference, only for files that were
                    // found.
                    resultMap.get(entry.getKey()).putIfAbsent(cfg.getId(), entry.getValue().getLong("country.id"));
                }
            } else if (cfg.getId().longValue() == 1300L) {
                // 任职城市
                // 任职经历
                tryGetWorkplace(fileIdToEmpposorgrelMap, fileIdToWorkplaceMap);
                // Links each employment record's workplace to its city; files without an
                // employment record get no entry.
                for (Long fileId : fileIds) {
                    final DynamicObject workplaceIObj = fileIdToWorkplaceMap.get(fileId);
                    if (workplaceIObj != null) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), workplaceIObj.getLong("city.id"));
                    }

                }
            }

        }
        // 按版本转换
        if (isVersion) {
            // Conversion is done by ContrastDataHelper using the same config list; the raw id map
            // is returned unchanged when isVersion is false.
            return ContrastDataHelper.convertToVersion(propCfg, resultMap);
        }
        return resultMap;
    }

    /**
     * Runs only while the target map is empty. It collects workplace ids from every linked
     * employment record, queries them in one batch, and links each file to its workplace row.
     */
    private void tryGetWorkplace(Map<Long, DynamicObject> fileIdToEmpposorgrelMap,
        Map<Long, DynamicObject> fileIdToWorkplaceMap) {
        if (fileIdToWorkplaceMap.isEmpty()) {
            Set<Long> workplaceIds = fileIdToEmpposorgrelMap.values().stream()
                .map(object -> object.getLong("workplace.id"))
                .collect(Collectors.toSet());
            DynamicObject[] workplaceObjArr = new SWCDataServiceHelper("hbss_workplace")
                .query("id,city", new QFilter[] {new QFilter("id", "in", workplaceIds)});
            Map<Long, DynamicObject> workplaceMap = Arrays.stream(workplaceObjArr).collect(
                Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileIdToEmpposorgrelMap.entrySet()) {
                final long workplaceId = entry.getValue().getLong("workplace.id");
                final DynamicObject workplaceObj = workplaceMap.get(workplaceId);
                if (workplaceObj != null) {
                    fileIdToWorkplaceMap.putIfAbsent(entry.getKey(), workplaceObj);
                }
            }
        }
    }

    /**
     * Depends on fileIdToPerprotitleMap already being filled: it maps each title record's
     * professional id to an hbss_protitle row, whose protitletype the 1260 branch reads.
     */
    private void tryGetProtitletype(Map<Long, DynamicObject> fileIdToPerprotitleMap,
        Map<Long, DynamicObject> fileIdToProtitletypeMap) {
        if (fileIdToProtitletypeMap.isEmpty()) {
            Set<Long> protitleIds = fileIdToPerprotitleMap.values().stream()
                .map(object -> object.getLong("professional.id"))
                .collect(Collectors.toSet());
            DynamicObject[] protitleObjArr = new SWCDataServiceHelper("hbss_protitle")
                .query("id,protitletype", new QFilter[] {new QFilter("id", "in", protitleIds)});
            Map<Long, DynamicObject> protitleMap = Arrays.stream(protitleObjArr).collect(
                Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileIdToPerprotitleMap.entrySet()) {
                final long protitleId = entry.getValue().getLong("professional.id");
                final DynamicObject protitleObj = protitleMap.get(protitleId);
                if (protitleObj != null) {
                    fileIdToProtitletypeMap.putIfAbsent(entry.getKey(), protitleObj);
                }
            }
        }
    }

    /**
     * Loads current-history title rows with ishigh true for all persons in one query, keyed by
     * person id. When a person has several such rows, the last one returned by the query wins,
     * through the toMap merge function.
     */
    private void tryGetPerprotitle(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
        Map<Long, DynamicObject> fileIdToPerprotitleMap) {
        if (fileIdToPerprotitleMap.isEmpty()) {
            DynamicObject[] perprotitleObjArr = new SWCDataServiceHelper("hrpi_perprotitle")
                .query("id,professional,prolevel,person",
                    new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                        new QFilter("person.id", "in", personIds), new QFilter("ishigh", "=", true)});
            Map<Long, DynamicObject> perprotitleMap = Arrays.stream(perprotitleObjArr).collect(
                Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long personId = entry.getValue().getLong("person.id");
                final DynamicObject perprotitleObj = perprotitleMap.get(personId);
                if (perprotitleObj != null) {
                    fileIdToPerprotitleMap.putIfAbsent(entry.getKey(), perprotitleObj);
                }
            }
        }
    }

    /**
     * Same pattern as tryGetPerprotitle without the ishigh filter: one current-history row per
     * person, the last returned when several match.
     */
    private void tryGetPerpractqual(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
        Map<Long, DynamicObject> fileIdToPerpractqualMap) {
        if (fileIdToPerpractqualMap.isEmpty()) {
            DynamicObject[] PerpractqualObjArr = new SWCDataServiceHelper("hrpi_perpractqual")
                .query("id,qualevel,qualification,person",
                    new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                        new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perpractqualMap = Arrays.stream(PerpractqualObjArr).collect(
                Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long personId = entry.getValue().getLong("person.id");
                final DynamicObject perpractqualObject = perpractqualMap.get(personId);
                if (perpractqualObject != null) {
                    fileIdToPerpractqualMap.putIfAbsent(entry.getKey(), perpractqualObject);
                }
            }
        }
    }

    /**
     * Same pattern for perocpqual rows: filtered to current history, keyed by person id, later
     * rows replacing earlier ones for the same person.
     */
    private void tryGetPerocpqual(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
        Map<Long, DynamicObject> fileIdToPerocpqualMap) {
        if (fileIdToPerocpqualMap.isEmpty()) {
            DynamicObject[] perocpqualObjArr = new SWCDataServiceHelper("hrpi_perocpqual")
                .query("id,qualevel,qualification,person",
                    new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                        new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perocpqualMap = Arrays.stream(perocpqualObjArr).collect(
                Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long personId = entry.getValue().getLong("person.id");
                final DynamicObject perocpqualObject = perocpqualMap.get(personId);
                if (perocpqualObject != null) {
                    fileIdToPerocpqualMap.putIfAbsent(entry.getKey(), perocpqualObject);
                }
            }
        }
    }

    /**
     * Depends on fileIdToPereduexpMap: it maps each highest-degree record's graduate school id to
     * an hbss_college row, loading collegecharact for the 1190 branch.
     */
    private void tryGetCollege(Map<Long, DynamicObject> fileIdToPereduexpMap,
        Map<Long, DynamicObject> fileIdToCollegeMap) {
        if (fileIdToCollegeMap.isEmpty()) {
            Set<Long> collegeIds = fileIdToPereduexpMap.values().stream()
                .map(object -> object.getLong("graduateschool.id"))
                .collect(Collectors.toSet());
            DynamicObject[] collegeObjArr = new SWCDataServiceHelper("hbss_college").query(
                "id,collegecharact", new QFilter[] {new QFilter("id", "in", collegeIds)});
            Map<Long, DynamicObject> collegeMap = Arrays.stream(collegeObjArr).collect(
                Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileIdToPereduexpMap.entrySet()) {
                final long graduateschoolId = entry.getValue().getLong("graduateschool.id");
                final DynamicObject collegeObject = collegeMap.get(graduateschoolId);
                if (collegeObject != null) {
                    fileIdToCollegeMap.putIfAbsent(entry.getKey(), collegeObject);
                }
            }
        }
    }

    /**
     * The ishighestdegree filter passes the char '1', unlike the string values used in other
     * filters; rows are keyed by person id, last row winning.
     */
    private void tryGetPereduexp(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
        Map<Long, DynamicObject> fileIdToPereduexpMap) {
        if (fileIdToPereduexpMap.isEmpty()) {
            DynamicObject[] pereduexpObjArr = new SWCDataServiceHelper("hrpi_pereduexp").query(
                "id,education,edunature,graduateschool,ishighestdegree,person",
                new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                    new QFilter("person.id", "in", personIds),
                    new QFilter("ishighestdegree", "=", '1')});
            Map<Long, DynamicObject> pereduexpMap = Arrays.stream(pereduexpObjArr).collect(
                Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long personId = entry.getValue().getLong("person.id");
                final DynamicObject pereduexp = pereduexpMap.get(personId);
                if (pereduexp != null) {
                    fileIdToPereduexpMap.putIfAbsent(entry.getKey(), pereduexp);
                }
            }
        }
    }

    /**
     * Loads current-history perregion rows for all persons at once and links each file through its
     * person id.
     */
    private void tryGetPerregion(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
        Map<Long, DynamicObject> fileIdToPerregionMap) {
        if (fileIdToPerregionMap.isEmpty()) {
            DynamicObject[] perregionObjArr = new SWCDataServiceHelper("hrpi_perregion").query(
                "id,religion,person",
                new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                    new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> perregionMap = Arrays.stream(perregionObjArr).collect(
                Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long personId = entry.getValue().getLong("person.id");
                final DynamicObject perregion = perregionMap.get(personId);
                if (perregion != null) {
                    fileIdToPerregionMap.putIfAbsent(entry.getKey(), perregion);
                }
            }
        }
    }

    /**
     * Same person-keyed pattern for pernontsprop, read by 1160 for nationality.
     */
    private void tryGetPernontsprop(Map<Long, DynamicObject> fileMap, Set<Long> personIds,
        Map<Long, DynamicObject> fileIdToPernontspropMap) {
        if (fileIdToPernontspropMap.isEmpty()) {
            DynamicObject[] pernontspropObjArr = new SWCDataServiceHelper("hrpi_pernontsprop").query(
                "id,nationality,person",
                new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                    new QFilter("person.id", "in", personIds)});
            Map<Long, DynamicObject> pernontspropMap = Arrays.stream(pernontspropObjArr).collect(
                Collectors.toMap(object -> object.getLong("person.id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long personId = entry.getValue().getLong("person.id");
                final DynamicObject pernontsprop = pernontspropMap.get(personId);
                if (pernontsprop != null) {
                    fileIdToPernontspropMap.putIfAbsent(entry.getKey(), pernontsprop);
                }
            }
        }
    }

    /**
     * Unlike the person helpers, this keeps every version per employee, using groupingBy with a
     * datastatus filter instead of the current-history filter. It then chooses the version whose
     * bsed to bsled range covers the employment record's start date, so the value reflects the
     * state at that start date.
     */
    private void tryGetEmpentrel(Map<Long, DynamicObject> fileMap, Set<Long> employeeIds,
        Map<Long, DynamicObject> fileIdToEmpentrelMap, Map<Long, DynamicObject> fileIdToEmpposorgrelMap) {
        if (fileIdToEmpentrelMap.isEmpty()) {
            DynamicObject[] empentrelObjArr = new SWCDataServiceHelper("hrpi_empentrel").query(
                "id,laborreltype,laborrelstatus,employee,bsed,bsled,createtime",
                new QFilter[] {
                    new QFilter("datastatus", "in", Lists.newArrayList("0", "1", "2")),
                    new QFilter("employee.id", "in", employeeIds)});
            Map<Long, List<DynamicObject>> empentrelMap = Arrays.stream(empentrelObjArr).collect(
                Collectors.groupingBy(object -> object.getLong("employee.id")));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long employeeId = entry.getValue().getLong("employee.id");
                final DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(entry.getKey());
                // A file needs both an employment record, for the start date, and a positive
                // employee id; otherwise it gets no relation row.
                if (empposorgrelObj == null || employeeId <= 0) {
                    continue;
                }
                List<DynamicObject> arr = empentrelMap.get(employeeId);
                if(!CollectionUtils.isEmpty(arr)){
                    final DynamicObject obj =
                        findOneHisVersionWithDate(arr, "bsed", "bsled", "createtime",
                            empposorgrelObj.getDate("startdate"));
                    if (obj != null) {
                        fileIdToEmpentrelMap.putIfAbsent(entry.getKey(), obj);
                    }
                }
            }
        }
    }

    /**
     * Queries admin org rows by the department ids gathered from depemp, without a history filter,
     * and links files whose depemp admin org id is positive.
     */
    private void tryGetDepartment(Map<Long, DynamicObject> fileIdToDepempMap,
        Set<Long> departmentAdminOrgIds, Map<Long, DynamicObject> fileIdToDepartmentMap) {
        if (fileIdToDepartmentMap.isEmpty()) {
            DynamicObject[] departmentObjArr = new SWCDataServiceHelper("haos_adminorghr").query(
                "id,name,number,city",
                new QFilter[] {new QFilter("id", "in", departmentAdminOrgIds)});
            Map<Long, DynamicObject> departmentMap = Arrays.stream(departmentObjArr).collect(
                Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

            for (Map.Entry<Long, DynamicObject> entry : fileIdToDepempMap.entrySet()) {
                final long adminorgId = entry.getValue().getLong("adminorg.id");
                if (adminorgId > 0) {
                    DynamicObject dynamicObject = departmentMap.get(adminorgId);
                    if (dynamicObject != null) {
                        fileIdToDepartmentMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Has no emptiness guard and writes with put, so every call queries again and overwrites the
     * entries for the given map. Department rows are keyed by their adminorg id, and the
     * current-history filter applies.
     */
    private void tryGetAdminOrgDepartment(Map<Long, DynamicObject> fileIdToDepempMap,
        Set<Long> departmentAdminOrgIds, Map<Long, DynamicObject> fileIdToAdminorgdepartmentMap) {
        DynamicObject[] adminorgdepartmentObjArr =
            new SWCDataServiceHelper("haos_adminorgdepartment").query(
                "id,adminorg,departmenttype",
                new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                    new QFilter("adminorg.id", "in", departmentAdminOrgIds)});
        Map<Long, DynamicObject> adminorgdepartmentMap = Arrays.stream(adminorgdepartmentObjArr)
            .collect(Collectors.toMap(object -> object.getLong("adminorg.id"), Function.identity(),
                (o1, o2) -> o2));
        for (Map.Entry<Long, DynamicObject> entry : fileIdToDepempMap.entrySet()) {
            final long departmentAdminOrgId = entry.getValue().getLong("adminorg.id");
            if (departmentAdminOrgId > 0) {
                DynamicObject dynamicObject = adminorgdepartmentMap.get(departmentAdminOrgId);
                if (dynamicObject != null) {
                    fileIdToAdminorgdepartmentMap.put(entry.getKey(), dynamicObject);
                }
            }
        }
    }

    /**
     * Matches employment company ids against the adminorg field of current-history company rows.
     * As with the department helper, it queries on each call and overwrites entries with put.
     */
    private void tryGetAdminOrgCompany(Map<Long, DynamicObject> fileIdToEmpposorgrelMap,
        Set<Long> adminOrgIds, Map<Long, DynamicObject> fileIdToAdminorgcompanyMap) {
        DynamicObject[] adminorgcompanyObjArr = new SWCDataServiceHelper("haos_adminorgcompany").query(
            "id,industrytype,adminorg",
            new QFilter[] {BaseDataHisHelper.getHisCurrFilter(),
                new QFilter("adminorg.id", "in", adminOrgIds)});
        Map<Long, DynamicObject> adminorgcompanyMap = Arrays.stream(adminorgcompanyObjArr)
            .collect(Collectors.toMap(object -> object.getLong("adminorg.id"), Function.identity(),
                (o1, o2) -> o2));
        for (Map.Entry<Long, DynamicObject> entry : fileIdToEmpposorgrelMap.entrySet()) {
            final long companyAdminOrgId = entry.getValue().getLong("company.id");
            if (companyAdminOrgId > 0) {
                DynamicObject dynamicObject = adminorgcompanyMap.get(companyAdminOrgId);
                if (dynamicObject != null) {
                    fileIdToAdminorgcompanyMap.put(entry.getKey(), dynamicObject);
                }
            }
        }
    }

    /**
     * Loads every grading version per employee, filtered by datastatus and businessstatus "1",
     * then picks for each file the version whose startdate to enddate covers the employment
     * record's start date.
     */
    private void tryLoadEmpjobrel(Map<Long, DynamicObject> fileMap, Set<Long> employeeIds,
        Map<Long, DynamicObject> fileIdToEmpjobrelMap, Map<Long, DynamicObject> fileIdToEmpposorgrelMap) {
        if (fileIdToEmpjobrelMap.isEmpty()) {
            DynamicObject[] empjobrelObjArr = new SWCDataServiceHelper("hrpi_empjobrel").query(
                "id,joblevel,jobgrade,employee,startdate,enddate,createtime",
                new QFilter[] {
                    new QFilter("datastatus", "in", Lists.newArrayList("0", "1", "2")),
                    new QFilter("employee.id", "in", employeeIds),
                    new QFilter("businessstatus", "=", "1")
                    });
            Map<Long, List<DynamicObject>> empjobrelMap = Arrays.stream(empjobrelObjArr)
                .collect(Collectors.groupingBy(object -> object.getLong("employee.id")));

            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                final long employeeId = entry.getValue().getLong("employee.id");
                final DynamicObject empposorgrelObj = fileIdToEmpposorgrelMap.get(entry.getKey());
                if (empposorgrelObj == null || employeeId <= 0) {
                    continue;
                }
                List<DynamicObject> arr = empjobrelMap.get(employeeId);
                if(!CollectionUtils.isEmpty(arr)){
                    final DynamicObject obj =
                        findOneHisVersionWithDate(arr, "startdate", "enddate", "createtime",
                            empposorgrelObj.getDate("startdate"));
                    if (obj != null) {
                        fileIdToEmpjobrelMap.putIfAbsent(entry.getKey(), obj);
                    }
                }
            }
        }
    }

    /**
     * Returns the row whose period covers date, preferring the latest createtime when several
     * cover it, or null when none does. Example: row A covers days 1 to 100 and was created at t1;
     * row B starts on day 50 with no end and was created at t2 later than t1. For day 60 both
     * cover, so B is returned.
     */
    public static DynamicObject findOneHisVersionWithDate(List<DynamicObject> arr,
        String startdateKey, String enddateKey, String createTimeKey, Date date) {
        DynamicObject result = null;
        for (DynamicObject obj : arr) {
            Date begin = obj.getDate(startdateKey);
            Date end = obj.getDate(enddateKey);
            // Rows without a start date can never cover the date and are ignored.
            if (begin == null) {
                continue;
            }

            // 无结束日期时取最大日期
            if (end == null) {
                // An open end is treated as SWCDateTimeUtils.getMaxBsled(), so a row with no end
                // date covers every date from its start onward.
                end = SWCDateTimeUtils.getMaxBsled();
            }
            if (SWCDateTimeUtils.isCover(date, begin, end)) {
                // 确认创建时间最新值
                if (result == null) {
                    result = obj;
                } else {
                    // Rows that cover the date are expected to carry a creation time, since both
                    // values are dereferenced here. Because after is strict, on equal creation
                    // times the row found first is kept.
                    Date createTime1 = result.getDate(createTimeKey);
                    Date createTime2 = obj.getDate(createTimeKey);
                    if (createTime2.after(createTime1)) {
                        result = obj;
                    }
                }
            }
        }
        return result;
    }
}
