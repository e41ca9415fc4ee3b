/*
 * Fills a candidate event with per-candidate property values read from each candidate's document.
 * The public entry point passes the event to a private builder, which reads the
 * candidate-to-document map, the property configuration list and the version flag from it. The
 * builder produces a nested map: candidate id, then property config id, then value. It pre-creates
 * one inner map per candidate, then walks the configuration list and copies the matching field of
 * each candidate's document into that candidate's inner map. The finished map, optionally passed
 * through ContrastDataHelper.convertToVersion, is written back onto the same event.
 */
package kd.swc.hcdm.business.matchprop;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropForCandExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;

/**
 * @Description 候选人获取属性值 扩展点
 */
public class HcdmContrastPropPluginForCand implements IHcdmContrastPropForCandExtPlugin {
	/**
	 * Extension-point callback: it computes the values and stores them back on the event, so
	 * callers read the result from the event object after this returns rather than from a return
	 * value.
	 */
	@Override
	public void loadContrastPropValueForCand(CandContrastPropLoadEvent candContrastPropLoadEvent) {
		Map<Long, Map<Long, Object>> result = getContrastPropValueFromParams(candContrastPropLoadEvent);
		// Always overwrites the event's property values. On an empty candidate map the builder
		// returns the event's own current values, so this call then just sets the same map back.
		candContrastPropLoadEvent.setPropValues(result);
	}

	/**
	 * 从单据获取对照属性值
	 */
	private Map<Long, Map<Long, Object>> getContrastPropValueFromParams(CandContrastPropLoadEvent candContrastPropLoadEvent) {
		// Keys are candidate ids and values are their documents. A null document is allowed; every
		// branch below skips it, leaving that candidate with an empty inner map.
		Map<Long, DynamicObject> candidateToDysMap = candContrastPropLoadEvent.getCandidateToDysMap();
		boolean isVersion = candContrastPropLoadEvent.isVersion();
		List<ContrastPropConfigEntity> propCfg = candContrastPropLoadEvent.getPropCfg();
		// With no candidates there is nothing to read, so whatever the event already held is
		// handed back untouched instead of a new empty map.
		if (CollectionUtils.isEmpty(candidateToDysMap)) {
			return candContrastPropLoadEvent.getPropValues();
		}
		// Sized to the candidate count, because it gets exactly one entry per candidate key.
		Map<Long, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(candidateToDysMap.size());
		// 初始化内嵌Map
		candidateToDysMap.keySet().forEach(candidateKey -> {
			// Every candidate gets an inner map up front so that the later
			// resultMap.get(candidateId) calls never return null. Candidates whose fields are all
			// missing therefore still appear in the result with an empty map. The 64 is only a
			// capacity hint and does not limit how many properties may be stored.
			Map<Long, Object> map = resultMap.computeIfAbsent(candidateKey, k -> Maps.newHashMapWithExpectedSize(64));
		});

		// Each configuration entry is matched by id to one source field, and the matching branch
		// then visits every candidate. Work is therefore configurations times candidates. An id
		// that matches no branch adds nothing, so that property is simply absent from every inner
		// map. Worked example: candidates 101 mapped to document A and 102 mapped to null, and
		// config ids 1040 then 1290. Suppose A's first person entry has job.boid 7 and A's
		// country.id is 0. The result is then {101: {1040: 7}, 102: {}}.
		for (ContrastPropConfigEntity cfg : propCfg) {
			if (cfg.getId() == 1310L) {//职位体系
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						// The documents must carry at least one candsetsalperson entry, because
						// index 0 is read directly without a size check. Later entries in the
						// collection never contribute a value.
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// 只取第一条人员分录
						long jobScmId = personEntryDys.get(0).getLong("jobscm.id");
						// Only positive ids are stored. A zero or negative value leaves no key at
						// all, so a consumer sees "absent" rather than a zero id.
						if (jobScmId > 0L) {
							// putIfAbsent means that if the same config id appears twice in the
							// configuration list, the first stored value wins. Because both passes
							// read the same field, the outcome is identical either way.
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), jobScmId);
						}
					}
				}
			} else if (cfg.getId() == 1010L) {//职位序列
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// Branches differ only in the field path read from the person entry. Some
						// paths end in .id and others in .boid, so a maintainer adding a new id
						// must copy the exact path for that property rather than assume one
						// suffix.
						long jobSeqId = personEntryDys.get(0).getLong("jobseq.boid");
						if (jobSeqId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), jobSeqId);
						}
					}
				}
			} else if (cfg.getId() == 1020L) {//职位族
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long jobFamilyId = personEntryDys.get(0).getLong("jobfamily.boid");
						if (jobFamilyId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), jobFamilyId);
						}
					}
				}
			} else if (cfg.getId() == 1030L) {//职位类
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long jobClassBoId = personEntryDys.get(0).getLong("jobclass.boid");
						if (jobClassBoId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), jobClassBoId);
						}
					}
				}
			} else if (cfg.getId() == 1040L) {//职位
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long jobId = personEntryDys.get(0).getLong("job.boid");
						if (jobId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), jobId);
						}
					}
				}
			} else if (cfg.getId() == 1070L) {//所属部门
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// The value is read from the department.boid path of the first person
						// entry. It is stored under this branch's config id, just like the other
						// single-id branches.
						long orgId = personEntryDys.get(0).getLong("department.boid");
						if (orgId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), orgId);
						}
					}
				}
			} else if (cfg.getId() == 1050L) {//职级
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// This branch and the next read .id paths (joblevel, jobgrade), unlike the
						// .boid paths used by the job and department branches above.
						long jobLevelId = personEntryDys.get(0).getLong("joblevel.id");
						if (jobLevelId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), jobLevelId);
						}
					}
				}
			} else if (cfg.getId() == 1060L) {//职等
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long jobGradeId = personEntryDys.get(0).getLong("jobgrade.id");
						if (jobGradeId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), jobGradeId);
						}
					}
				}
			} else if (cfg.getId() == 1100L) {//行业
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long industryTypeId = personEntryDys.get(0).getLong("industrytype.id");
						if (industryTypeId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), industryTypeId);
						}
					}
				}
			} else if (cfg.getId() == 1110L) {//部门性质
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long depTypeId = personEntryDys.get(0).getLong("departmenttype.id");
						if (depTypeId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), depTypeId);
						}
					}
				}
			} else if (cfg.getId() == 1120L) {//地域
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// This branch reads departmentcity.id, which is a different source from
						// the baselocation city read under config id 1300 further down. The two
						// ids can therefore hold different cities for the same candidate.
						long cityId = personEntryDys.get(0).getLong("departmentcity.id");
						if (cityId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), cityId);
						}
					}
				}
			} else if (cfg.getId() == 1130L) {//岗位
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// position.boid and stdposition.boid in the next branch are separate
						// fields, each stored under its own config id.
						long positionId = personEntryDys.get(0).getLong("position.boid");
						if (positionId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), positionId);
						}
					}
				}
			} else if (cfg.getId() == 1135L) {//标准岗位
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long stdPositionId = personEntryDys.get(0).getLong("stdposition.boid");
						if (stdPositionId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), stdPositionId);
						}
					}
				}
			} else if (cfg.getId() == 1140L) {//用工类型
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long laborRelTypeId = personEntryDys.get(0).getLong("laborreltype.id");
						if (laborRelTypeId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), laborRelTypeId);
						}
					}
				}
			} else if (cfg.getId() == 1150L) {//用工状态
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// The same pattern applies: a positive laborrelstatus.id is stored, and
						// otherwise the key is left out.
						long laborRelStatusId = personEntryDys.get(0).getLong("laborrelstatus.id");
						if (laborRelStatusId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), laborRelStatusId);
						}
					}
				}
			} else if (cfg.getId() == 1160L) {//国籍
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long nationalityId = personEntryDys.get(0).getLong("nationality.id");
						if (nationalityId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), nationalityId);
						}
					}
				}
			} else if (cfg.getId() == 1180L) {//学历
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long educationId = personEntryDys.get(0).getLong("education.id");
						if (educationId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), educationId);
						}
					}
				}
			} else if (cfg.getId() == 1190L) {//毕业院校类型
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// This is the only branch that reads a multi-valued field, which is why
						// the inner map's value type is Object and not Long.
						DynamicObjectCollection schoolTypes = personEntryDys.get(0).getDynamicObjectCollection("schooltype");
						if (!CollectionUtils.isEmpty(schoolTypes)) {
							// The stored value is a List of the fbasedataid_id values in
							// collection order. For example, two schooltype rows with ids 5 and 9
							// store [5, 9]. Unlike the single-id branches, no positivity filter is
							// applied to the list elements; only an empty collection is skipped.
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), schoolTypes.stream()
									.map(object -> object.getLong("fbasedataid_id"))
									.collect(Collectors.toList()));
						}
					}
				}
			} else if (cfg.getId() == 1200L) {//职业资格
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long ocpQualId = personEntryDys.get(0).getLong("ocpqual.id");
						if (ocpQualId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), ocpQualId);
						}
					}
				}
			} else if (cfg.getId() == 1210L) {//职业资格等级
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long pocpQualLevelId = personEntryDys.get(0).getLong("pocpquallevel.id");
						if (pocpQualLevelId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), pocpQualLevelId);
						}
					}
				}
			} else if (cfg.getId() == 1270L) {//任职类型
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long posTypeId = personEntryDys.get(0).getLong("postype.id");
						if (posTypeId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), posTypeId);
						}
					}
				}
			} else if (cfg.getId() == 1280L) {//抚养类型
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						long depcyTypeId = personEntryDys.get(0).getLong("depcytype.id");
						if (depcyTypeId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), depcyTypeId);
						}
					}
				}
			} else if (cfg.getId() == 1290L) {//国家地区
				// 国家取自单据头而非人员分录
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						// Because this value is read from the document itself, this branch never
						// touches candsetsalperson. It does not depend on the person collection
						// having a first entry.
						long countryId = candSetSalaryApplDy.getLong("country.id");
						if (countryId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), countryId);
						}
					}
				}
			} else if (cfg.getId() == 1300L) {//工作地点城市
				for (Map.Entry<Long, DynamicObject> entry : candidateToDysMap.entrySet()) {
					Long candidateId = entry.getKey();
					DynamicObject candSetSalaryApplDy = entry.getValue();
					if (Objects.nonNull(candSetSalaryApplDy)) {
						DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
						// 这里是baselocation.city.id
						long cityId = personEntryDys.get(0).getLong("baselocation.city.id");
						if (cityId > 0L) {
							resultMap.get(candidateId).putIfAbsent(cfg.getId(), cityId);
						}
					}
				}
			}
		}
		// The flag is read from the event before any lookups but only acts here, after every
		// configuration entry has been processed on the plain map.
		if (isVersion) {
			// When the flag is set, the finished plain map and the full configuration list go to
			// ContrastDataHelper.convertToVersion. Its return value, not resultMap itself, becomes
			// the event's property values.
			return ContrastDataHelper.convertToVersion(propCfg, resultMap);
		}
		// When the flag is not set, the caller receives the candidate-id to config-id map exactly
		// as built above, including empty inner maps for candidates with no stored values.
		return resultMap;
	}
}
