/*
 * Fills a ContrastPropLoadEvent with property values keyed first by depemp id and then by property
 * config id, and acts only on batches whose first person type is "2". For each depemp it starts
 * from the latest emp-pos-org relation returned by AdjFileApplicationService. It then eagerly
 * loads the depemp row, the latest adj file and the referenced job, position and standard-position
 * rows. Each configured property id is matched against a fixed set of ids, and the matching branch
 * reads one field either from those rows or from a secondary table. The try helpers query those
 * secondary tables lazily, first keyed by person, employee or admin org id, then re-keyed to
 * depemp id. Values are only added when absent, and when versioning is requested the finished map
 * is passed through ContrastDataHelper.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 员工属性对比插件(按任职经历取值)
 */
public class HcdmContrastPropPluginByDepEmp implements IHcdmContrastPropExtPlugin {

    /**
     * 加载属性
     * @param event 加载人员属性事件
     */
    @Override
    public void loadContrastPropValue(ContrastPropLoadEvent event) {
        // A null or empty parameter list returns at once, so the event's prop values are left
        // exactly as they came in.
        List<PersonQueryParam> personQueryParams = event.getPersonQueryParams();
        if (CollectionUtils.isEmpty(personQueryParams)) {
            return;
        }
        // Only the first parameter's person type is checked, and that one check decides for the
        // whole batch. When it is anything other than "2", nothing is loaded, even if later
        // parameters carry type "2".
        String personType = personQueryParams.get(0).getPersonType();
        if(StringUtils.equals(personType,"2")){
            // Every parameter's depemp id is collected in order, duplicates included.
            // getContrastPropValue collapses duplicates because it keys its result map by id.
            List<Long> depempIds = event.getPersonQueryParams().stream().map(PersonQueryParam::getDepEmpId).collect(Collectors.toList());
            Map<Long, Map<Long, Object>> result = this.getContrastPropValue(event.getPropCfgList(), depempIds, event.isVersion());
            // The event's prop values are replaced by the computed map: depemp id to (config id to
            // value). The value is a Long id, or a List of Long for the college property.
            event.setPropValues(result);
        }
    }

    /**
     * 过滤人员
     * @param onGetCustomerQFilterEvent 过滤人员事件
     */
    public void onGetCustomerQFilter(OnGetCustomerQFilterEvent onGetCustomerQFilterEvent) {

    }

    /**
     * 获取员工属性信息
     * @param propCfg 属性配置
     * @param depEmpIdsParam  任职经历id集合
     * @param isVersion 是否版本化
     * @return Map
     */
    private Map<Long, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propCfg, List<Long> depEmpIdsParam, boolean isVersion) {
        // An empty inner map is seeded for every requested id, so the many later
        // resultMap.get(depempId) calls never return null. Duplicate ids collapse: an input of [7,
        // 7, 9] gives two entries. Ids that never gain data still appear, with empty maps.
        Map<Long, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        depEmpIdsParam.forEach(depEmpId -> {
            resultMap.computeIfAbsent(depEmpId, key -> Maps.newHashMap());
        });
        // These sets gather reference ids from the loaded rows and serve as the IN-filter values
        // of the later batch queries, so each table is hit once per call rather than once per
        // depemp.
        Set<Long> depempIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> empposorgrelIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> jobIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> stdPositionIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> companyAdminOrgIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        Set<Long> departmentAdminOrgIds = Sets.newHashSetWithExpectedSize(depEmpIdsParam.size());
        // These three maps link a depemp id directly to its job, position and standard-position
        // row. They are filled in the pass over the parameter list further down and are read by
        // the job-based config branches.
        Map<Long,DynamicObject> depempIdToJobMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToPositionMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToStdPositionMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        // The service is obtained through DomainFactory and is used twice here: once for relations
        // and once for adj files.
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // The latest emp-pos-org relation per depemp is the root of every later lookup. A depemp
        // missing from this map contributes no person, employee, job or company id, so most of its
        // properties stay empty.
        Map<Long, DynamicObject> depempIdToEmpPosOrgRelMap = adjFileApplicationService.queryLatestEmpPosOrgRelByDepEmpId(Sets.newHashSet(depEmpIdsParam));
        for (Map.Entry<Long, DynamicObject> entry: depempIdToEmpPosOrgRelMap.entrySet()) {
            DynamicObject empPosOrgRelObj = entry.getValue();
            // depempIds ends up holding exactly the keys of the relation map. The depemp and adj
            // file queries below are therefore limited to depemps that have a relation, even if
            // more ids were requested.
            depempIds.add(entry.getKey());
            personIds.add(empPosOrgRelObj.getLong("person.id"));
            employeeIds.add(empPosOrgRelObj.getLong("employee.id"));
            empposorgrelIds.add(empPosOrgRelObj.getLong("id"));
        }
        // Only the id, depemp, depcytype and country fields are loaded. The result is read only by
        // the two branches that take values from the adj file.
        Map<Long, DynamicObject> depEmpIdToAdjFileMap = adjFileApplicationService.queryLatestFileByDepempId("id,depemp,depcytype,country", depempIds);

        // The person and employee fields are selected because the try helpers read person.id and
        // employee.id from these depemp rows, not from the relation. The adminorg and orgteam
        // fields feed the admin org branches.
        SWCDataServiceHelper depempService = new SWCDataServiceHelper("hrpi_depemp");
        DynamicObject[] depempObjArr = depempService.query("id,employee,otclassify,orgteam,adminorg,person", new QFilter[]{
                new QFilter("id", "in", depempIds)});
        // The rows are keyed by id, and if the query returned the same id twice the merge function
        // keeps the later row.
        Map<Long, DynamicObject> depempMap = Arrays.stream(depempObjArr).collect(Collectors.toMap(object -> object.getLong("id"),
                Function.identity(), (o1, o2) -> o2));

        // Job, position and standard-position ids are gathered for the three batch queries below.
        // An unset reference yields 0 and still enters the set, but the matching further down
        // skips ids that are not greater than 0.
        for(Long depEmpId : depempIds) {
            DynamicObject empPosOrgRelObj = depempIdToEmpPosOrgRelMap.get(depEmpId);
            if(empPosOrgRelObj != null) {
                jobIds.add(empPosOrgRelObj.getLong("job.id"));
                positionIds.add(empPosOrgRelObj.getLong("position.id"));
                stdPositionIds.add(empPosOrgRelObj.getLong("stdposition.id"));
            }
        }

        // Besides id, number and name, the fields read later are jobscm, jobseq, jobfamily and
        // jobclass.
        SWCDataServiceHelper jobService = new SWCDataServiceHelper("hbjm_jobhr");
        DynamicObject[] jobObjArr = jobService.query("id,number,name,jobscm,jobseq,jobfamily,jobclass",
                new QFilter[] { new QFilter("id", "in", jobIds) });
        Map<Long, DynamicObject> jobMap =
                Arrays.stream(jobObjArr).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // Only jobscm is used from position rows, as the second fallback source for the 1310
        // config.
        SWCDataServiceHelper positionService = new SWCDataServiceHelper("hbpm_positionhr");
        DynamicObject[] positionObjArr = positionService.query("id,number,name,jobscm",
                new QFilter[] { new QFilter("id", "in", positionIds) });
        Map<Long, DynamicObject> positionMap =
                Arrays.stream(positionObjArr).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // Standard-position rows serve only as the last fallback source of jobscm.
        SWCDataServiceHelper stpositionService = new SWCDataServiceHelper("hbpm_stposition");
        DynamicObject[] stpositionObjArr = stpositionService.query("id,number,name,jobscm",
                new QFilter[] { new QFilter("id", "in", stdPositionIds) });
        Map<Long, DynamicObject> stpositionMap =
                Arrays.stream(stpositionObjArr).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // This loop walks the original parameter list, so duplicate ids are visited again.
        // putIfAbsent keeps the first link made for each id. The same pass also collects the
        // department and company admin org ids for the lazy lookups.
        for(Long depEmpId : depEmpIdsParam) {
            DynamicObject empPosOrgRelObj = depempIdToEmpPosOrgRelMap.get(depEmpId);
            DynamicObject depempObj = depempMap.get(depEmpId);
            if(depempObj != null) {
                // Department admin org ids come from the depemp row's adminorg. They are used by
                // the department type branch (1110) and the city branch (1120).
                departmentAdminOrgIds.add(depempObj.getLong("adminorg.id"));
            }
            if(empPosOrgRelObj != null) {
                // Company admin org ids come from the relation's company. They are used only by
                // the industry type branch (1100).
                companyAdminOrgIds.add(empPosOrgRelObj.getLong("company.id"));
                long jobId = empPosOrgRelObj.getLong("job.id");
                long positionId = empPosOrgRelObj.getLong("position.id");
                long stdpositionId = empPosOrgRelObj.getLong("stdposition.id");
                // A job id of 0 means the reference is unset, so no job row is looked up for it.
                // The same guard is applied to position and standard position below.
                if (jobId > 0) {
                    DynamicObject dynamicObject = jobMap.get(jobId);
                    if (dynamicObject != null) {
                        depempIdToJobMap.putIfAbsent(depEmpId, dynamicObject);
                    }
                }
                if (positionId > 0) {
                    DynamicObject dynamicObject = positionMap.get(positionId);
                    if (dynamicObject != null) {
                        depempIdToPositionMap.putIfAbsent(depEmpId, dynamicObject);
                    }
                }
                if (stdpositionId > 0) {
                    DynamicObject dynamicObject = stpositionMap.get(stdpositionId);
                    if (dynamicObject != null) {
                        depempIdToStdPositionMap.putIfAbsent(depEmpId, dynamicObject);
                    }
                }
            }

        }
        // These maps act as per-call caches. They stay empty until a config needs them, and the
        // try helpers fill them only while they are still empty, so configs that share a source
        // table share one query. If a query finds nothing, the map stays empty and the next config
        // that needs it queries again.
        Map<Long, DynamicObject> depempIdToEmpjobrelMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToDepartmentMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToEmpentrelMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToPernontspropMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToPerregionMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToPereduexpMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToCollegeMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToPerocpqualMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToPerpractqualMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToPerprotitleMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToProtitletypeMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
        Map<Long, DynamicObject> depempIdToWorkplaceMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());

        // Each config is served by at most one branch, chosen by its id. An id matching no branch
        // adds nothing. Because every write uses putIfAbsent, a config id listed twice keeps the
        // value from its first pass.
        for (ContrastPropConfigEntity cfg : propCfg) {
            // jobscm falls back from job to position to standard position, and the first positive
            // id wins. For example, if the job's jobscm.id is 0 and the position's is 55, then 55
            // is stored and the standard position is never consulted.
            if (cfg.getId() == 1310L) {// jobscm: 依次取职位、岗位、标准岗位上的值
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject job = depempIdToJobMap.get(depempId);
                    if (job != null && job.getLong("jobscm.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("jobscm.id"));
                        continue;
                    }
                    // Both rows are fetched here, but the standard position is consulted only when
                    // the position row is missing or has no positive jobscm.
                    DynamicObject positionObj = depempIdToPositionMap.get(depempId);
                    DynamicObject stdpositionObj = depempIdToStdPositionMap.get(depempId);
                    if (positionObj != null && positionObj.getLong("jobscm.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), positionObj.getLong("jobscm.id"));
                        continue;
                    }
                    // When none of the three rows has a positive jobscm, no entry is written, so
                    // callers see the key as absent rather than 0.
                    if (stdpositionObj != null && stdpositionObj.getLong("jobscm.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), stdpositionObj.getLong("jobscm.id"));
                    }
                }
                continue;
            }
            // jobseq, jobfamily and jobclass are read only from the job row and have no fallback.
            // A depemp without a linked job gets no value.
            if(cfg.getId() == 1010L) { //jobseq
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject job = depempIdToJobMap.get(depempId);
                    if(job != null && job.getLong("jobseq.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("jobseq.id"));
                    }
                }
                continue;
            }
            if(cfg.getId() == 1020L) { //jobfamily
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject job = depempIdToJobMap.get(depempId);
                    if(job != null && job.getLong("jobfamily.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("jobfamily.id"));
                    }
                }
                continue;
            }
            // The loop variable is named fileId, but it holds depemp ids exactly as in the
            // neighbouring branches.
            if(cfg.getId() == 1030L) { //jobclass
                for (Long fileId : depEmpIdsParam) {
                    DynamicObject job = depempIdToJobMap.get(fileId);
                    if(job != null && job.getLong("jobclass.id") > 0) {
                        resultMap.get(fileId).putIfAbsent(cfg.getId(), job.getLong("jobclass.id"));
                    }
                }
                continue;
            }
            // The job's own id is stored whenever a job row was linked. No further check is
            // needed, because linking already required a positive job id.
            if(cfg.getId() == 1040L) { //job
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject job = depempIdToJobMap.get(depempId);
                    if(job != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), job.getLong("id"));
                    }
                }
                continue;
            }
            // The admin org comes from the depemp row rather than from the relation, and it is
            // stored only when positive.
            if(cfg.getId() == 1070L) { //adminorg
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject depemp = depempMap.get(depempId);
                    if(depemp != null && depemp.getLong("adminorg.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), depemp.getLong("adminorg.id"));
                    }
                }
                continue;
            }
            // Joblevel (1050) and jobgrade (1060) both read the same empjobrel cache. Whichever of
            // them runs first issues the query, and the other reuses its result.
            if(cfg.getId() == 1050L) { //joblevel
                tryLoadEmpjobrel(depempMap, employeeIds, depempIdToEmpjobrelMap,depempIdToEmpPosOrgRelMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject empjobrel = depempIdToEmpjobrelMap.get(depempId);
                    if(empjobrel != null && empjobrel.getLong("joblevel.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), empjobrel.getLong("joblevel.id"));
                    }
                }
                continue;
            }
            if(cfg.getId() == 1060L) { //jobgrade
                tryLoadEmpjobrel(depempMap, employeeIds, depempIdToEmpjobrelMap,depempIdToEmpPosOrgRelMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject empjobrel = depempIdToEmpjobrelMap.get(depempId);
                    if(empjobrel != null && empjobrel.getLong("jobgrade.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), empjobrel.getLong("jobgrade.id"));
                    }
                }
                continue;
            }
            // Orgteam is read from the depemp row and stored only when positive.
            if(cfg.getId() == 1080L) { //orgteam
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject depemp = depempMap.get(depempId);
                    if(depemp != null && depemp.getLong("orgteam.id") > 0) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), depemp.getLong("orgteam.id"));
                    }
                }
                continue;
            }
            // The company map is local to this branch, and tryGetAdminOrgCompany has no emptiness
            // guard, so it queries every time this branch runs. The industrytype id is stored
            // without a greater-than-zero check, so a matched company with no industry type yields
            // 0.
            if(cfg.getId() == 1100L) { //industrytype
                Map<Long, DynamicObject> depempIdToAdminorgcompanyMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
                tryGetAdminOrgCompany(depempIdToEmpPosOrgRelMap, companyAdminOrgIds, depempIdToAdminorgcompanyMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToAdminorgcompanyMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("industrytype.id"));
                    }
                }
                continue;
            }
            // The department type branch works like the industry type branch, but is keyed by the
            // depemp row's adminorg. Its map is local, its query always runs, and
            // departmenttype.id is stored even when it is 0.
            if(cfg.getId() == 1110L) {
                Map<Long, DynamicObject> depempIdToAdminorgdepartmentMap = Maps.newHashMapWithExpectedSize(depEmpIdsParam.size());
                tryGetAdminOrgDepartment(depempMap, departmentAdminOrgIds, depempIdToAdminorgdepartmentMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToAdminorgdepartmentMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("departmenttype.id"));
                    }
                }
                continue;
            }
            // The city is read from the admin org row itself, which is cached in
            // depempIdToDepartmentMap. That cache is filled only once per call.
            if(cfg.getId() == 1120L) { //所在城市
                tryGetDepartment(depempMap, departmentAdminOrgIds, depempIdToDepartmentMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToDepartmentMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("city.id"));
                    }
                }
                continue;
            }
            // The position id is copied straight from the relation whenever one exists, with no
            // positive check, so an unset position stores 0. Unlike the job-based branches, no
            // position row is required.
            if(cfg.getId() == 1130L) {
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToEmpPosOrgRelMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("position.id"));
                    }
                }
                continue;
            }
            // The standard-position id is taken from the relation in the same way: an unset
            // reference yields 0.
            if(cfg.getId() == 1135L) {
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToEmpPosOrgRelMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("stdposition.id"));
                    }
                }
                continue;
            }
            // Labor relation type (1140) and status (1150) share the empentrel cache. The row
            // chosen for each depemp depends on that depemp's relation start date.
            if(cfg.getId() == 1140L) {
                tryGetEmpentrel(depempMap, employeeIds, depempIdToEmpentrelMap,depempIdToEmpPosOrgRelMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToEmpentrelMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("laborreltype.id"));
                    }
                }
                continue;
            }
            if(cfg.getId() == 1150L) {
                tryGetEmpentrel(depempMap, employeeIds, depempIdToEmpentrelMap,depempIdToEmpPosOrgRelMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToEmpentrelMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("laborrelstatus.id"));
                    }
                }
                continue;
            }
            // Nationality is resolved through the depemp row's person id. The value is written
            // even when the nationality field is 0.
            if(cfg.getId() == 1160L) {
                tryGetPernontsprop(depempMap, personIds, depempIdToPernontspropMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPernontspropMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("nationality.id"));
                    }
                }
                continue;
            }
            // The religion value comes from the person-keyed perregion rows, in the same way as
            // nationality.
            if(cfg.getId() == 1170L) {
                tryGetPerregion(depempMap, personIds, depempIdToPerregionMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPerregionMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("religion.id"));
                    }
                }
                continue;
            }
            // Education is read from the person's education row, which the helper restricts to
            // rows with ishighestdegree set to '1'.
            if(cfg.getId() == 1180L) {
                tryGetPereduexp(depempMap, personIds, depempIdToPereduexpMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPereduexpMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("education.id"));
                    }
                }
                continue;
            }
            // This branch is a two-step lookup: first the education rows, then the colleges they
            // name. tryGetCollege depends on the education cache already being filled, so the
            // order of the two calls matters. Unlike every other branch, the value stored is a
            // List, not a single Long.
            if(cfg.getId() == 1190L) {
                tryGetPereduexp(depempMap, personIds, depempIdToPereduexpMap);
                tryGetCollege(depempIdToPereduexpMap, depempIdToCollegeMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToCollegeMap.get(depempId);
                    if(dynamicObject != null) {
                        // Each collegecharact entry contributes its fbasedataid_id. For example,
                        // entries with ids 3 and 8 store [3, 8]. An empty collection stores an
                        // empty list, not an absent key.
                        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("collegecharact");
                        if(collection != null) {
                            resultMap.get(depempId).putIfAbsent(cfg.getId(),
                                    collection.stream().map(object -> object.getLong("fbasedataid_id")).collect(Collectors.toList()));
                        }
                    }
                }
                continue;
            }
            // Occupational qualification (1200) and its level (1210) share the perocpqual cache,
            // so only one query is made for both.
            if(cfg.getId() == 1200L) {
                tryGetPerocpqual(depempMap, personIds, depempIdToPerocpqualMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPerocpqualMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualification.id"));
                    }
                }
                continue;
            }
            if(cfg.getId() == 1210L) {
                tryGetPerocpqual(depempMap, personIds, depempIdToPerocpqualMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPerocpqualMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualevel.id"));
                    }
                }
                continue;
            }
            // Practice qualification (1220) and its level (1230) share the perpractqual cache in
            // the same way.
            if(cfg.getId() == 1220L) {
                tryGetPerpractqual(depempMap, personIds, depempIdToPerpractqualMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPerpractqualMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualification.id"));
                    }
                }
                continue;
            }
            if(cfg.getId() == 1230L) {
                tryGetPerpractqual(depempMap, personIds, depempIdToPerpractqualMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPerpractqualMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("qualevel.id"));
                    }
                }
                continue;
            }
            // Configs 1240, 1250 and 1260 all start from the perprotitle cache, which holds only
            // rows flagged ishigh.
            if(cfg.getId() == 1240L) {
                tryGetPerprotitle(depempMap, personIds, depempIdToPerprotitleMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPerprotitleMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("professional.id"));
                    }
                }
                continue;
            }
            if(cfg.getId() == 1250L) {
                tryGetPerprotitle(depempMap, personIds, depempIdToPerprotitleMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToPerprotitleMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("prolevel.id"));
                    }
                }
                continue;
            }
            // The title type needs the perprotitle cache filled before tryGetProtitletype reads
            // its professional ids. That is why the two calls run in this order.
            if(cfg.getId() == 1260L) {
                tryGetPerprotitle(depempMap, personIds, depempIdToPerprotitleMap);
                tryGetProtitletype(depempIdToPerprotitleMap, depempIdToProtitletypeMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToProtitletypeMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("protitletype.id"));
                    }
                }
                continue;
            }
            // postype is copied from the relation without a positive check.
            if(cfg.getId() == 1270L) {
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToEmpPosOrgRelMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("postype.id"));
                    }
                }
                continue;
            }
            // Both depcytype (1280) and country (1290) come from the latest adj file. Depemps with
            // no relation, or with no file, get nothing.
            if(cfg.getId() == 1280L) {
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject adjFileObj = depEmpIdToAdjFileMap.get(depempId);
                    if(adjFileObj != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), adjFileObj.getLong("depcytype.id"));
                    }
                }
                continue;
            }
            if(cfg.getId() == 1290L) {
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject adjFileObj = depEmpIdToAdjFileMap.get(depempId);
                    if(adjFileObj != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), adjFileObj.getLong("country.id"));
                    }
                }
                continue;
            }
            // The workplace city is found by following the relation's workplace to its row. Being
            // the last branch, it needs no continue.
            if(cfg.getId() == 1300L) {
                tryGetWorkplace(depempIdToEmpPosOrgRelMap, depempIdToWorkplaceMap);
                for (Long depempId : depEmpIdsParam) {
                    DynamicObject dynamicObject = depempIdToWorkplaceMap.get(depempId);
                    if(dynamicObject != null) {
                        resultMap.get(depempId).putIfAbsent(cfg.getId(), dynamicObject.getLong("city.id"));
                    }
                }
            }
        }
        // When versioning is requested, the config list and the raw map are handed to
        // ContrastDataHelper.convertToVersion, and its result is returned in place of resultMap.
        if(isVersion){
            return ContrastDataHelper.convertToVersion(propCfg,resultMap);
        }
        return resultMap;
    }

    /**
     * The helper runs only while the target map is empty. Workplace ids are taken from every
     * relation, including zeros. A single query loads each workplace's city, and depemps are then
     * linked to workplaces whose id is positive and was found.
     */
    private void tryGetWorkplace(Map<Long, DynamicObject> depempIdToEmpPosOrgRelMap, Map<Long, DynamicObject> depempIdToWorkplaceMap) {
        if (depempIdToWorkplaceMap.isEmpty()) {
            Set<Long> workplaceIds = depempIdToEmpPosOrgRelMap.values().stream().map(object -> object.getLong("workplace.id")).collect(Collectors.toSet());
            DynamicObject[] workplaceObjArr = new SWCDataServiceHelper("hbss_workplace").query("id,city",
                    new QFilter[] { new QFilter("id", "in", workplaceIds) });
            Map<Long, DynamicObject> workplaceMap =
                    Arrays.stream(workplaceObjArr).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempIdToEmpPosOrgRelMap.entrySet()) {
                long workplaceId = entry.getValue().getLong("workplace.id");
                if (workplaceId > 0) {
                    DynamicObject dynamicObject = workplaceMap.get(workplaceId);
                    if (dynamicObject != null) {
                        depempIdToWorkplaceMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * This helper reads professional.id from the already-filled perprotitle map. If that map is
     * empty, the IN filter gets an empty set and nothing is linked. The resulting map is keyed by
     * the same depemp ids as its source.
     */
    private void tryGetProtitletype(Map<Long, DynamicObject> fileIdToPerprotitleMap, Map<Long, DynamicObject> fileIdToProtitletypeMap) {
        if (fileIdToProtitletypeMap.isEmpty()) {
            Set<Long> protitleIds = fileIdToPerprotitleMap.values().stream().map(object -> object.getLong("professional.id")).collect(Collectors.toSet());
            DynamicObject[] protitleObjArr = new SWCDataServiceHelper("hbss_protitle").query("id,protitletype",
                    new QFilter[] { new QFilter("id", "in", protitleIds) });
            Map<Long, DynamicObject> protitleMap =
                    Arrays.stream(protitleObjArr).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : fileIdToPerprotitleMap.entrySet()) {
                long protitleId = entry.getValue().getLong("professional.id");
                if (protitleId > 0) {
                    DynamicObject dynamicObject = protitleMap.get(protitleId);
                    if (dynamicObject != null) {
                        fileIdToProtitletypeMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * The query combines the filter from BaseDataHisHelper.getHisCurrFilter() with the person ids
     * and ishigh equal to true. Rows are then linked to depemps through the person id on each
     * depemp row.
     */
    private void tryGetPerprotitle(Map<Long, DynamicObject> depempMap, Set<Long> personIds, Map<Long, DynamicObject> depempIdToPerprotitleMap) {
        if (depempIdToPerprotitleMap.isEmpty()) {
            DynamicObject[] perprotitleObjArr = new SWCDataServiceHelper("hrpi_perprotitle")
                    .query("id,professional,prolevel,person", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("person.id", "in", personIds), new QFilter("ishigh", "=", Boolean.TRUE) });
            // Rows are keyed by person id. If a person has several matching rows, the later one
            // replaces the earlier, so exactly one row per person survives.
            Map<Long, DynamicObject> perprotitleMap = Arrays.stream(perprotitleObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            // The loop walks depempMap, so only depemps whose depemp row was loaded can receive a
            // value. Several depemps of the same person receive the same row.
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perprotitleMap.get(personId);
                    if (dynamicObject != null) {
                        depempIdToPerprotitleMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * The pattern is the same as for professional titles, but without the ishigh restriction.
     * Duplicate rows per person resolve to the last one returned.
     */
    private void tryGetPerpractqual(Map<Long, DynamicObject> depempMap, Set<Long> personIds, Map<Long, DynamicObject> depempIdToPerpractqualMap) {
        if (depempIdToPerpractqualMap.isEmpty()) {
            DynamicObject[] PerpractqualObjArr = new SWCDataServiceHelper("hrpi_perpractqual")
                    .query("id,qualevel,qualification,person", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds) });
            Map<Long, DynamicObject> perpractqualMap = Arrays.stream(PerpractqualObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perpractqualMap.get(personId);
                    if (dynamicObject != null) {
                        depempIdToPerpractqualMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * The parameter named fileMap receives the depemp row map, and fileIdToPerocpqualMap is keyed
     * by depemp id.
     */
    private void tryGetPerocpqual(Map<Long, DynamicObject> fileMap, Set<Long> personIds, Map<Long, DynamicObject> fileIdToPerocpqualMap) {
        if (fileIdToPerocpqualMap.isEmpty()) {
            DynamicObject[] perocpqualObjArr = new SWCDataServiceHelper("hrpi_perocpqual")
                    .query("id,qualevel,qualification,person", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds) });
            Map<Long, DynamicObject> perocpqualMap = Arrays.stream(perocpqualObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : fileMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perocpqualMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPerocpqualMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Graduate school ids come from the education rows already cached. Each depemp is then linked
     * to its college row when the school id is positive and found.
     */
    private void tryGetCollege(Map<Long, DynamicObject> depempIdToPereduexpMap, Map<Long, DynamicObject> fileIdToCollegeMap) {
        if (fileIdToCollegeMap.isEmpty()) {
            Set<Long> collegeIds = depempIdToPereduexpMap.values().stream().map(object -> object.getLong("graduateschool.id")).collect(Collectors.toSet());
            DynamicObject[] collegeObjArr = new SWCDataServiceHelper("hbss_college").query("id,collegecharact",
                    new QFilter[] { new QFilter("id", "in", collegeIds) });
            Map<Long, DynamicObject> collegeMap =
                    Arrays.stream(collegeObjArr).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempIdToPereduexpMap.entrySet()) {
                long graduateschoolId = entry.getValue().getLong("graduateschool.id");
                if (graduateschoolId > 0) {
                    DynamicObject dynamicObject = collegeMap.get(graduateschoolId);
                    if (dynamicObject != null) {
                        fileIdToCollegeMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * The highest-degree flag is compared with the character '1', and rows are keyed by person id
     * so that one education row per person remains.
     */
    private void tryGetPereduexp(Map<Long, DynamicObject> depempMap, Set<Long> personIds, Map<Long, DynamicObject> fileIdToPereduexpMap) {
        if (fileIdToPereduexpMap.isEmpty()) {
            DynamicObject[] pereduexpObjArr = new SWCDataServiceHelper("hrpi_pereduexp")
                    .query("id,education,edunature,graduateschool,ishighestdegree,person", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(),
                            new QFilter("person.id", "in", personIds), new QFilter("ishighestdegree", "=", '1') });
            Map<Long, DynamicObject> pereduexpMap = Arrays.stream(pereduexpObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = pereduexpMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPereduexpMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * The perregion rows are limited to the current-history filter and the collected person ids.
     * They are re-keyed from person to depemp.
     */
    private void tryGetPerregion(Map<Long, DynamicObject> depempMap, Set<Long> personIds, Map<Long, DynamicObject> fileIdToPerregionMap) {
        if (fileIdToPerregionMap.isEmpty()) {
            DynamicObject[] perregionObjArr = new SWCDataServiceHelper("hrpi_perregion")
                    .query("id,religion,person", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds) });
            Map<Long, DynamicObject> perregionMap = Arrays.stream(perregionObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = perregionMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPerregionMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * The pernontsprop rows are loaded and re-keyed the same way, and supply the nationality
     * branch.
     */
    private void tryGetPernontsprop(Map<Long, DynamicObject> depempMap, Set<Long> personIds, Map<Long, DynamicObject> fileIdToPernontspropMap) {
        if (fileIdToPernontspropMap.isEmpty()) {
            DynamicObject[] pernontspropObjArr = new SWCDataServiceHelper("hrpi_pernontsprop")
                    .query("id,nationality,person", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(), new QFilter("person.id", "in", personIds) });
            Map<Long, DynamicObject> pernontspropMap = Arrays.stream(pernontspropObjArr).collect(Collectors.toMap(object -> object.getLong("person.id"),
                    Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long personId = entry.getValue().getLong("person.id");
                if (personId > 0) {
                    DynamicObject dynamicObject = pernontspropMap.get(personId);
                    if (dynamicObject != null) {
                        fileIdToPernontspropMap.putIfAbsent(entry.getKey(), dynamicObject);
                    }
                }
            }
        }
    }

    /**
     * Unlike the person helpers, this query has no current-history filter. It loads every
     * empentrel row of the listed employees whose datastatus is "0", "1" or "2", so several
     * versions per employee can come back.
     */
    private void tryGetEmpentrel(Map<Long, DynamicObject> depempMap, Set<Long> employeeIds, Map<Long, DynamicObject> fileIdToEmpentrelMap, Map<Long, DynamicObject> depempIdToEmpPosOrgRelMap) {
        if (fileIdToEmpentrelMap.isEmpty()) {
            DynamicObject[] empentrelObjArr =
                    new SWCDataServiceHelper("hrpi_empentrel")
                            .query("id,laborreltype,laborrelstatus,employee,bsed,bsled,createtime",
                                    new QFilter[] {
                                            new QFilter("datastatus", "in",
                                                    Lists.newArrayList("0", "1", "2")),
                                            new QFilter("employee.id", "in", employeeIds) });
            // groupingBy keeps all versions of each employee instead of collapsing them, so that
            // one can be picked by date below.
            Map<Long, List<DynamicObject>> empentrelMap = Arrays.stream(empentrelObjArr).collect(Collectors.groupingBy(object -> object.getLong("employee.id")));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long employeeId = entry.getValue().getLong("employee.id");
                DynamicObject empposorgrelObj = depempIdToEmpPosOrgRelMap.get(entry.getKey());
                // A relation is required because its startdate is the reference date, and a
                // positive employee id is required to find the rows.
                if (empposorgrelObj != null && employeeId > 0) {
                    List<DynamicObject> arr = empentrelMap.get(employeeId);
                    if (!CollectionUtils.isEmpty(arr)) {
                        // The choice among versions is left to
                        // HcdmContrastPropPlugin.findOneHisVersionWithDate, given bsed, bsled and
                        // createtime as the field names. A null result leaves the depemp without a
                        // labor relation value.
                        DynamicObject obj = HcdmContrastPropPlugin.findOneHisVersionWithDate(arr, "bsed","bsled","createtime", empposorgrelObj.getDate("startdate"));
                        if(obj != null) {
                            fileIdToEmpentrelMap.putIfAbsent(entry.getKey(), obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Admin org rows are loaded by the department ids gathered from depemp rows, and only city is
     * read from them later. Depemps are linked through their own adminorg.id.
     */
    private void tryGetDepartment(Map<Long, DynamicObject> depempMap, Set<Long> departmentAdminOrgIds, Map<Long, DynamicObject> fileIdToDepartmentMap) {
        if (fileIdToDepartmentMap.isEmpty()) {
            DynamicObject[] departmentObjArr = new SWCDataServiceHelper("haos_adminorghr").query("id,name,number,city",
                    new QFilter[] { new QFilter("id", "in", departmentAdminOrgIds) });
            Map<Long, DynamicObject> departmentMap =
                    Arrays.stream(departmentObjArr).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long adminorgId = entry.getValue().getLong("adminorg.id");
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
     * This helper has no emptiness guard and uses put, so each call queries again and overwrites
     * entries. Each caller passes a fresh map, so nothing carries over between calls.
     */
    private void tryGetAdminOrgDepartment(Map<Long,DynamicObject> depempMap, Set<Long> departmentAdminOrgIds, Map<Long, DynamicObject> fileIdToAdminorgdepartmentMap) {
        DynamicObject[] adminorgdepartmentObjArr = new SWCDataServiceHelper("haos_adminorgdepartment")
                .query("id,adminorg,departmenttype", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(),
                        new QFilter("adminorg.id", "in", departmentAdminOrgIds) });
        // Rows are keyed by adminorg id, and the last row wins when one admin org has several
        // current rows.
        Map<Long, DynamicObject> adminorgdepartmentMap = Arrays.stream(adminorgdepartmentObjArr).collect(Collectors.toMap(object -> object.getLong("adminorg.id"),
                Function.identity(), (o1, o2) -> o2));
        for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
            long departmentAdminOrgId = entry.getValue().getLong("adminorg.id");
            if (departmentAdminOrgId > 0) {
                DynamicObject dynamicObject = adminorgdepartmentMap.get(departmentAdminOrgId);
                if (dynamicObject != null) {
                    fileIdToAdminorgdepartmentMap.put(entry.getKey(), dynamicObject);
                }
            }
        }
    }

    /**
     * This helper iterates the relation map rather than depempMap, because the company comes from
     * the relation's company.id. It always queries, and it overwrites entries with put.
     */
    private void tryGetAdminOrgCompany(Map<Long, DynamicObject> depempIdToEmpPosOrgRelMap, Set<Long> adminOrgIds, Map<Long, DynamicObject> fileIdToAdminorgcompanyMap) {
        DynamicObject[] adminorgcompanyObjArr = new SWCDataServiceHelper("haos_adminorgcompany")
                .query("id,industrytype,adminorg", new QFilter[] { BaseDataHisHelper.getHisCurrFilter(),
                        new QFilter("adminorg.id", "in", adminOrgIds) });
        Map<Long, DynamicObject> adminorgcompanyMap = Arrays.stream(adminorgcompanyObjArr).collect(Collectors.toMap(object -> object.getLong("adminorg.id"),
                Function.identity(), (o1, o2) -> o2));
        for (Map.Entry<Long, DynamicObject> entry : depempIdToEmpPosOrgRelMap.entrySet()) {
            long companyAdminOrgId = entry.getValue().getLong("company.id");
            if (companyAdminOrgId > 0) {
                DynamicObject dynamicObject = adminorgcompanyMap.get(companyAdminOrgId);
                if (dynamicObject != null) {
                    fileIdToAdminorgcompanyMap.put(entry.getKey(), dynamicObject);
                }
            }
        }
    }

    /**
     * This helper follows the empentrel pattern on hrpi_empjobrel, additionally requiring
     * businessstatus "1". It uses startdate, enddate and createtime as the version fields for
     * picking one row per depemp.
     */
    private void tryLoadEmpjobrel(Map<Long,DynamicObject> depempMap, Set<Long> employeeIds, Map<Long, DynamicObject> fileIdToEmpjobrelMap, Map<Long, DynamicObject> depempIdToEmpPosOrgRelMap) {
        if (fileIdToEmpjobrelMap.isEmpty()) {
            DynamicObject[] empjobrelObjArr =
                    new SWCDataServiceHelper("hrpi_empjobrel").query("id,joblevel,jobgrade,employee,startdate,enddate,createtime",
                            new QFilter[] {
                                    new QFilter("datastatus", "in", Lists.newArrayList("0", "1", "2")),
                                    new QFilter("employee.id", "in", employeeIds),
                                    new QFilter("businessstatus", "=", "1") });
            // All job relation versions are kept per employee, so the date-based pick below can
            // see each of them.
            Map<Long, List<DynamicObject>> empjobrelMap = Arrays.stream(empjobrelObjArr)
                    .collect(Collectors.groupingBy(object -> object.getLong("employee.id")));
            for (Map.Entry<Long, DynamicObject> entry : depempMap.entrySet()) {
                long employeeId = entry.getValue().getLong("employee.id");
                DynamicObject empposorgrelObj = depempIdToEmpPosOrgRelMap.get(entry.getKey());
                if(empposorgrelObj != null && employeeId > 0){
                    List<DynamicObject> arr = empjobrelMap.get(employeeId);
                    if(!CollectionUtils.isEmpty(arr)) {
                        // The relation's startdate is the reference date for the pick. When no
                        // version is returned, joblevel and jobgrade are both absent for that
                        // depemp.
                        DynamicObject obj = HcdmContrastPropPlugin.findOneHisVersionWithDate(arr, "startdate", "enddate","createtime", empposorgrelObj.getDate("startdate"));
                        if(obj != null) {
                            fileIdToEmpjobrelMap.putIfAbsent(entry.getKey(), obj);
                        }
                    }
                }
            }
        }
    }
}
