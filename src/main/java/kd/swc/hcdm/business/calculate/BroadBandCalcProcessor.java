/*
 * Fills in and derives the figures of a broadband salary standard, grade by grade and item by
 * item. prevCalculate completes the standard-data rows so every grade, rank and item cell used
 * later exists, then rebuilds the context data. It also caches the base entity, item map and rank
 * map that getScale reads, so it must run on the same context before calculate. calculate groups
 * standard-item rows by grade and item, sorts each group by rank index, and hands it, with the
 * next-lower grade's group, to one of three methods picked by the standard's calculation method.
 * Each method derives midpoint, gear difference, width and rank values, then calcDownGrade3Rank
 * fills the increase coefficient, overlap and isometric rate of the lower grade.
 */
package kd.swc.hcdm.business.calculate;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

import org.apache.commons.collections.CollectionUtils;

/**
 * Keeps per-run state in instance fields that prevCalculate overwrites and getScale reads, so one
 * instance should serve one context at a time.
 */
public class BroadBandCalcProcessor extends AbstractCalculateProcessor {
	private static final BigDecimal hundred = SalaryStdCalculateHelper.HUNDRED;
	private static final BigDecimal half = SalaryStdCalculateHelper.HALF;
	private static final BigDecimal onePercent = SalaryStdCalculateHelper.ONE_PERCENT;
	/**
	 * Passed as the int rounding mode to BigDecimal.divide and setScale; in java.math.BigDecimal 4
	 * is ROUND_HALF_UP, so 0.125 kept to two places becomes 0.13.
	 */
	private static final int round = 4;
	/**
	 * 计算结果保留10位小数
	 */
	private static final int CALCSCALE = 10;
	private static final int SAVESCALE = 2;
	/** 字段约束 */
	private EntryFieldConstraintMapping entryFieldConstraintMapping = new EntryFieldConstraintMapping();
	/**
	 * Null until prevCalculate runs; getScale passes it to the decimal-constraint lookup.
	 */
	private SalaryStandardBaseEntity baseEntity;
	/**
	 * Item id to item, rebuilt by prevCalculate; getScale finds a row's item here to pick its
	 * decimal constraint.
	 */
	private Map<Long, SalaryStdItemEntity> itemEntityMap = Maps.newHashMap();
	/**
	 * Rank identity to rank, rebuilt by prevCalculate and used by getScale alongside the item map.
	 */
	private Map<Long, SalaryRankEntity> rankEntityMap = Maps.newHashMap();

	/**
	 * Completes the row set before any arithmetic, so later steps can find a row for every grade,
	 * rank and item they touch.
	 */
	@Override
	protected void prevCalculate(SalaryStdCalcContext calcContext) {
		SalaryStandardEntryData allData = calcContext.getCurrentData();
		//设置基本信息实体
		baseEntity = allData.getStdBaseEntity();
		//设置项目Map
		itemEntityMap = SalaryStdItemHelper.groupById(allData.getItemEntities());
		rankEntityMap = GradeRankHelper.groupByRankIdentity(allData.getRankEntities());
		//取出所有标准数据（并且去重）
		List<SalaryStdDataEntity> entryData = allData.getStdDataEntities();
		// Collecting builds a new list, so the addAll and removeAll calls below change this copy,
		// not the context's list, until buildStdData takes it back; distinct relies on
		// SalaryStdDataEntity.equals.
		entryData = entryData.stream().distinct().collect(Collectors.toList());
		//所有使用的层数
		List<SalaryRankEntity> usedRanks = allData.getRankEntities();
		//浮动项目数据补全
		List<Long> varItemIdentityList = SalaryStdItemHelper.fetchItemIdByVarPredictType(allData.getItemEntities(),
				VarPredictItemType.variable);
		// Variable-predict items get rows for the grade and rank cells they lack; these are
		// appended before the copy step so it sees them.
		List<SalaryStdDataEntity> stdDataOfVarItems = SalaryStdDataHelper.completeStdData(varItemIdentityList, allData.getGradeEntities(),
				usedRanks, entryData);
		entryData.addAll(stdDataOfVarItems);
		//浮动数据其他层数拷贝
		SalaryStdDataHelper.copyVarItemDataToOtherRank(entryData, varItemIdentityList, allData.getGradeEntities(), usedRanks);
		//删掉原有的未固定部分合计项目
		List<SalaryStdDataEntity> oldUnfixedData = SalaryStdDataHelper.getByItemIds(Collections.singleton(
				SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), entryData);
		// Every existing unfixed-total row is dropped; createInitStdData is not given entryData,
		// so the rows it creates carry nothing over from the dropped ones.
		entryData.removeAll(oldUnfixedData);
		//未固定项目数据补全
		List<SalaryStdDataEntity> stdDataOfUnfixTotal = SalaryStdDataHelper.createInitStdData(Collections.singletonList(
				SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), allData.getGradeEntities(), usedRanks);
		//固定项目数据补全
		List<SalaryStdDataEntity> stdDataOfFixedTotal = SalaryStdDataHelper.completeStdData(Collections.singletonList(
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), allData.getGradeEntities(), usedRanks, entryData);
		//合计项目数据补全
		List<SalaryStdDataEntity> stdDataOfTotal = SalaryStdDataHelper.completeStdData(Collections.singletonList(
				SalaryStandardConstants.S_ITEM_TOTAL), allData.getGradeEntities(), usedRanks, entryData);
		// Fixed total, total and standard items are only completed, so their existing rows and
		// values stay.
		List<Long> itemIds = SalaryStdItemHelper.fetchStandardItemIdentity(allData.getItemEntities());
		List<SalaryStdDataEntity> stdDataOfStandardItem = SalaryStdDataHelper.completeStdData(itemIds, allData.getGradeEntities(), allData.getRankEntities(), entryData);
		// All completion results above were computed against the same entryData and are appended
		// only now, so none of those calls saw rows made by another.
		entryData.addAll(stdDataOfUnfixTotal);
		entryData.addAll(stdDataOfFixedTotal);
		entryData.addAll(stdDataOfTotal);
		entryData.addAll(stdDataOfStandardItem);
		//重新组织标准数据
		allData.buildStdData(entryData);
	}

	/**
	 * Reads the context rebuilt by prevCalculate and writes results into the row objects in place;
	 * nothing is returned.
	 */
	@Override
	public void calculate(SalaryStdCalcContext calcContext) {
		// 从数据集合中取出标准数据
		SalaryStandardEntryData stdData = calcContext.getCurrentData();
		List<SalaryStdDataEntity> stdDataEntities = stdData.getStdDataEntities();
		// 层分组
		List<SalaryRankEntity> rankList = stdData.getRankEntities();
		// 级别分组
		List<SalaryGradeEntity> gradeList = stdData.getGradeEntities();
		// 取出可以计算的项目（排除默认项目）
		List<SalaryStdItemEntity> stdItems = SalaryStdItemHelper.fetchStandardItem(stdData.getItemEntities());
		//分组，减少循环次数
		Map<Long, SalaryRankEntity> rankMap = GradeRankHelper.groupByRankIdentity(rankList);
		Map<Long, SalaryGradeEntity> gradeMap = GradeRankHelper.groupByGradeIdentity(gradeList);

		// 取出可以计算的层
		List<SalaryRankEntity> sRanks = GradeRankHelper.fetchStandardRank(rankList);

		// 可计算项目的数据
		List<SalaryStdDataEntity> stdItemData = SalaryStdDataHelper.getByItemIds(stdItems.stream()
				.map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet()), stdDataEntities);
		// Rows are put in grade-index order before grouping; each grade clears its own three
		// coefficient rows and then fills the lower grade's, so values written into a grade
		// survive only if that grade was visited before the one above it.
		SalaryStdDataHelper.sortByGradeIndex(stdItemData, gradeMap);
		// 标准层数
		int rankNum = sRanks.size();
		// The methods read dataList.get(rankNum - 1), so at least one standard rank is required;
		// with none, nothing is calculated.
		if (rankNum <= 0) {
			return;
		}
		// Grade identity to item identity to that cell's rows across ranks.
		Map<Long, Map<Long, List<SalaryStdDataEntity>>> dataMap = SalaryStdDataHelper.groupByGradeItem(stdItemData);
		// 处理标准等级数据
		for (Map.Entry<Long, Map<Long, List<SalaryStdDataEntity>>> item : dataMap.entrySet()) {
			Long gradeId = item.getKey();
			SalaryGradeEntity salaryGradeEntity = gradeMap.get(gradeId);
			if (salaryGradeEntity == null) {
				continue;
			}
			int gradeIndex = salaryGradeEntity.getGradeIndex();
			// 下方等级
			SalaryGradeEntity downGrade = GradeRankHelper.getGradeByIndex(gradeIndex - 1, gradeList);
			//按项目维度取数
			for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : item.getValue().entrySet()) {
				Long itemId = entry.getKey();
				List<SalaryStdDataEntity> dataList = entry.getValue();
				// After this sort position 0 is the lowest standard rank and rankNum - 1 the
				// highest, which every method reads as the minimum and maximum.
				SalaryStdDataHelper.sortByRankIndex(dataList, rankMap);
				// This is the same list object stored in dataMap for the lower grade, so sorting
				// it here and the writes made through it change that grade's rows.
				List<SalaryStdDataEntity> downGradeItemData = downGrade != null ? dataMap.get(downGrade.getGradeIdentity()).get(itemId) : null;
				SalaryStdDataHelper.sortByRankIndex(downGradeItemData, rankMap);
				//标准计算
				dispatchCalcByMethod(stdData.getStdBaseEntity().getCalcMethodEntity(), rankNum, dataList, downGradeItemData);
			}
		}

	}

	/**
	 * The method code is compared as a string; when it matches none of the three, the group is
	 * left unchanged.
	 */
	private void dispatchCalcByMethod(StdCalculationMethodEntity calcMethod, int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
		if (String.valueOf(CalculationMethodEnum.GRADE_RANK.getCode()).equals(calcMethod.getCode())) {
			calcWithMethod_1(rankNum, dataList, downGradeItemData);
		} else if (String.valueOf(CalculationMethodEnum.MEDIAN_WIDTH.getCode()).equals(calcMethod.getCode())) {
			calcWithMethod_2(rankNum, dataList, downGradeItemData);
		} else if (String.valueOf(CalculationMethodEnum.MEDIAN_GEAR.getCode()).equals(calcMethod.getCode())) {
			calcWithMethod_3(rankNum, dataList, downGradeItemData);
		}
	}

	/**
	 * Midpoint and gear difference are inputs taken from their rank rows; every non-special rank
	 * value and then the width are derived from them.
	 */
	private void calcWithMethod_3(int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
		// 中点层数（元）
		List<SalaryStdDataEntity> middleEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_MEDIANVALUE), dataList);
		BigDecimal middleVal = null;
		if (!middleEntDatas.isEmpty()) {
			middleVal = middleEntDatas.get(0).getMin();
		}
		//档差
		BigDecimal gearDiffVal = null;
		//档差
		List<SalaryStdDataEntity> gearDifferenceRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_GEARDIFFERENCE), dataList);
		if (!gearDifferenceRankDatas.isEmpty()) {
			gearDiffVal = gearDifferenceRankDatas.get(0).getMin();
		}
		// Rows whose rank identity is in the broadband special list keep their values; every other
		// row gets the value for its position i in the rank-sorted list.
		List<Long> specialIds = GradeRankHelper.loadSpRankIdentityByType(SalaryStandardTypeEnum.BROADBAND);
		for (int i = 0; i < dataList.size(); i++) {
			SalaryStdDataEntity tempData = dataList.get(i);
			//特殊层次元素不参与中点-档差计算
			if (!specialIds.contains(tempData.getRankIdentity())) {
				tempData.setMin(calcStdRankWithMidAndGearDiff(i, middleVal, gearDiffVal, rankNum, getScale(tempData, 1)));
			}
		}
		List<SalaryStdDataEntity> gradeWidthDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_WIDTH), dataList);
		if (!gradeWidthDatas.isEmpty()) {
			SalaryStdDataEntity gradeWidth = gradeWidthDatas.get(0);
			gradeWidth.setMin(calcWidthWithMidAndGearDiff(middleVal, gearDiffVal, rankNum, getScale(gradeWidth, 1)));
		}
		// Position 0 has just been rewritten by the loop, so the lower grade's coefficients use
		// the new lowest value.
		SalaryStdDataEntity minEntity = dataList.get(0);
		calcDownGrade3Rank(rankNum, dataList, downGradeItemData, middleVal, minEntity);
	}

	/**
	 * Midpoint and width are inputs; the gear difference is derived from them and then drives
	 * every non-special rank value.
	 */
	private void calcWithMethod_2(int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
		// 中点层数（元）
		List<SalaryStdDataEntity> middleEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_MEDIANVALUE), dataList);
		BigDecimal middleVal = null;
		if (!middleEntDatas.isEmpty()) {
			middleVal = middleEntDatas.get(0).getMin();
		}
		//宽带宽度
		List<SalaryStdDataEntity> widthEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_WIDTH), dataList);
		BigDecimal widthVal = null;
		if (!widthEntDatas.isEmpty()) {
			widthVal = widthEntDatas.get(0).getMin();
		}
		//档差
		List<SalaryStdDataEntity> gearDiffEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_GEARDIFFERENCE), dataList);
		//档差
		BigDecimal gearDiffVal = null;
		if (!gearDiffEntDatas.isEmpty()) {
			SalaryStdDataEntity gearDiffEnt = gearDiffEntDatas.get(0);
			gearDiffVal = calcGearDiffWithMidAndWidth(middleVal, widthVal, rankNum, getScale(gearDiffEnt, 1));
			gearDiffEnt.setMin(gearDiffVal);
		} else {
			// Without a gear-difference row there is no constraint to ask, so the value is kept at
			// two decimals and used only for the rank values.
			gearDiffVal = calcGearDiffWithMidAndWidth(middleVal, widthVal, rankNum, 2);
		}
		List<Long> specialIds = GradeRankHelper.loadSpRankIdentityByType(SalaryStandardTypeEnum.BROADBAND);
		for (int i = 0; i < dataList.size(); i++) {
			SalaryStdDataEntity tempData = dataList.get(i);
			//特殊层次元素不参与中点-档差计算
			if (!specialIds.contains(tempData.getRankIdentity())) {
				tempData.setMin(calcStdRankWithMidAndGearDiff(i, middleVal, gearDiffVal, rankNum, getScale(tempData, 1)));
			}
		}
		SalaryStdDataEntity minEntity = dataList.get(0);
		calcDownGrade3Rank(rankNum, dataList, downGradeItemData, middleVal, minEntity);
	}

	/**
	 * The standard rank values are inputs; the midpoint comes from the first rankNum rows, the
	 * gear difference from the two ends, and the width from midpoint and gear difference.
	 */
	private void calcWithMethod_1(int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData) {
		// 第一档（元）
		SalaryStdDataEntity minEntity = dataList.get(0);
		SalaryStdDataEntity maxEntity = dataList.get(rankNum - 1);
		SalaryStdDataEntity midEntity = null;
		SalaryStdDataEntity gearDiffEntity = null;
		SalaryStdDataEntity widthEnt = null;
		// 中点层数（元）
		BigDecimal midVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(dataList.subList(0, rankNum), true);

		List<SalaryStdDataEntity> medianValueRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_MEDIANVALUE), dataList);
		if (!medianValueRankDatas.isEmpty()) {
			midEntity = medianValueRankDatas.get(0);
			midEntity.setMin(midVal);
		}
		//档差
		List<SalaryStdDataEntity> gearDifferenceRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_GEARDIFFERENCE), dataList);
		if (!gearDifferenceRankDatas.isEmpty()) {
			gearDiffEntity = gearDifferenceRankDatas.get(0);
		}
		//档差
		BigDecimal gearDiffVal = null;
		// Both ends are needed; otherwise the gear row is cleared and gearDiffVal stays null,
		// which also makes the width null. Example: lowest 1000, highest 2000, 5 ranks gives (2000
		// - 1000) / 4 = 250.
		if (null != minEntity.getMin() && null != maxEntity.getMin()) {
			if (gearDiffEntity != null) {
				gearDiffVal = calcGearDiffWithMaxAndMin(maxEntity.getMin(), minEntity.getMin(), rankNum, getScale(gearDiffEntity, 1));
				gearDiffEntity.setMin(gearDiffVal);
			} else {
				gearDiffVal = calcGearDiffWithMaxAndMin(maxEntity.getMin(), minEntity.getMin(), rankNum, 2);
			}
		} else {
			if (gearDiffEntity != null) {
				gearDiffEntity.setMin(null);
			}
		}
		List<SalaryStdDataEntity> widthRankDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_WIDTH), dataList);
		if (!widthRankDatas.isEmpty()) {
			widthEnt = widthRankDatas.get(0);
			widthEnt.setMin(calcWidthWithMidAndGearDiff(midVal, gearDiffVal, rankNum, getScale(widthEnt, 1)));
		}
		// The freshly computed midpoint is passed, not the stored median row, so the isometric
		// rate below uses this run's value.
		calcDownGrade3Rank(rankNum, dataList, downGradeItemData, midVal, minEntity);
	}

	/**
	 * 清空本等级的增幅系数、交叉和等位率，并根据本等级的数据计算下方等级的这三项
	 */
	private void calcDownGrade3Rank(int rankNum, List<SalaryStdDataEntity> dataList, List<SalaryStdDataEntity> downGradeItemData, BigDecimal midVal, SalaryStdDataEntity minEntity) {
		//增幅系数
		List<SalaryStdDataEntity> incrEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT), dataList);
		if (!incrEntDatas.isEmpty()) {
			SalaryStdDataEntity incrEnt = incrEntDatas.get(0);
			incrEnt.setMin(null);
		}
		//交叉
		List<SalaryStdDataEntity> overlapEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_OVERLAP), dataList);
		if (!overlapEntDatas.isEmpty()) {
			SalaryStdDataEntity overlapEnt = overlapEntDatas.get(0);
			overlapEnt.setMin(null);
		}
		List<SalaryStdDataEntity> isometricEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_ISOMETRIC), dataList);
		if (!isometricEntDatas.isEmpty()) {
			SalaryStdDataEntity isometricEnt = isometricEntDatas.get(0);
			isometricEnt.setMin(null);
		}
		// The lowest grade stops here with its coefficients cleared; the highest grade gets none
		// written later because no grade lies above it.
		if (CollectionUtils.isEmpty(downGradeItemData)) {
			return;
		}
		SalaryStdDataEntity downGradeMin = downGradeItemData.get(0);
		// The lower grade's list is sorted the same way, so these are its lowest and highest
		// standard ranks.
		SalaryStdDataEntity downGradeMax = downGradeItemData.get(rankNum - 1);
		BigDecimal downGradeMiddleVal = null;
		//下一等级中点值
		List<SalaryStdDataEntity> downGradeMiddleDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_MEDIANVALUE), downGradeItemData);
		if (!downGradeMiddleDatas.isEmpty()) {
			// The lower grade's midpoint is read from its stored median row as it stands when this
			// grade is visited.
			downGradeMiddleVal = downGradeMiddleDatas.get(0).getMin();
		}
		//下一等级的增幅系数
		List<SalaryStdDataEntity> downGradeIncrEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT), downGradeItemData);
		if (!downGradeIncrEntDatas.isEmpty()) {
			SalaryStdDataEntity downGradeIncrEnt = downGradeIncrEntDatas.get(0);
			// Growth from the lower grade's lowest value to this grade's lowest value.
			downGradeIncrEnt.setMin(calcIncrCoef(minEntity.getMin(), downGradeMin.getMin(), getScale(downGradeIncrEnt, 1)));
		}
		//下一等级交叉
		List<SalaryStdDataEntity> downGradeOverlapEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_OVERLAP), downGradeItemData);
		if (!downGradeOverlapEntDatas.isEmpty()) {
			SalaryStdDataEntity downGradeOverlapEnt = downGradeOverlapEntDatas.get(0);
			// Share of the lower grade's range lying above this grade's lowest value.
			downGradeOverlapEnt.setMin(calcOverlap(minEntity.getMin(), downGradeMin.getMin(), downGradeMax.getMin(), getScale(downGradeOverlapEnt, 1)));
		}
		//下一等级等位率
		List<SalaryStdDataEntity> downGradeIsometricEntDatas = SalaryStdDataHelper.getByRankIds(Collections.singleton(
				SalaryStandardConstants.S_RANK_ISOMETRIC), downGradeItemData);
		if (!downGradeIsometricEntDatas.isEmpty()) {
			SalaryStdDataEntity downGradeIsometricEnt = downGradeIsometricEntDatas.get(0);
			// This grade's midpoint is passed as the upper midpoint and the lower grade's as the
			// base.
			downGradeIsometricEnt.setMin(calcIsometric(midVal, downGradeMiddleVal, getScale(downGradeIsometricEnt, 1)));
		}
	}


	/**
	 * 获取精度
	 *
	 * @param entity 标准数据
	 * @param seq    约束序号
	 * @return 精度，无约束时为0
	 */
	private int getScale(SalaryStdDataEntity entity, int seq) {
		// Every caller passes seq 1; the constraint is chosen by base entity, the row's item and
		// the row's rank.
		DecimalConverter constraint = entryFieldConstraintMapping.getConstraintWithCache(baseEntity,
				itemEntityMap.get(entity.getItemIdentity()), rankEntityMap.get(entity.getRankIdentity()), seq);
		// With no constraint the scale is 0, so results are rounded to whole numbers.
		return constraint == null ? 0 : constraint.getScale();
	}

	/**
	 * 计算档差
	 * 档差 = (最高档 - 最低档) / (层数 - 1)
	 *
	 * @param max     最高档
	 * @param min     最低档
	 * @param rankNum 层数
	 * @param scale   精度
	 * @return 档差
	 */
	private BigDecimal calcGearDiffWithMaxAndMin(BigDecimal max, BigDecimal min, int rankNum, int scale) {
		// With one rank there is no gap to divide over; returning zero also avoids division by
		// zero.
		if (rankNum <= 1) {
			return BigDecimal.ZERO;
		}
		// The quotient is kept at 10 places and only then rounded to the field's scale; 1000 over
		// 4 ranks at scale 2 gives 250.00.
		return max.subtract(min).divide(BigDecimal.valueOf(rankNum - 1), CALCSCALE, round).setScale(scale, round);
	}

	/**
	 * 计算档差
	 * 档差 = (中点*宽度比) /（(层数-1)*（1+宽度比/HALF））
	 *
	 * @param midVal   中点
	 * @param widthVal 宽度（百分比）
	 * @param rankNum  层数
	 * @param scale    精度
	 * @return 档差
	 */
	private BigDecimal calcGearDiffWithMidAndWidth(BigDecimal midVal, BigDecimal widthVal, int rankNum, int scale) {
		if (null == midVal || null == widthVal) {
			return null;
		}
		if (rankNum <= 1) {
			return BigDecimal.ZERO;
		}
		// The width arrives as a percent, so 50 becomes 0.5 here.
		widthVal = widthVal.divide(hundred, CALCSCALE, round);
		// Solves the width formula of calcWidthWithMidAndGearDiff for the gear difference, so a
		// width computed from this result returns the input width up to rounding.
		return midVal.multiply(widthVal).divide(BigDecimal.valueOf(rankNum - 1).multiply(BigDecimal.ONE.add(
				widthVal.divide(half, CALCSCALE, round))), CALCSCALE, round).setScale(scale, round);
	}

	/**
	 * 计算等位率
	 *
	 * @param uGradeMidVal 上方等级中点
	 * @param midVal       本方等级中点
	 * @param scale        精度
	 * @return 等位率
	 */
	private BigDecimal calcIsometric(BigDecimal uGradeMidVal, BigDecimal midVal, int scale) {
		if (null == uGradeMidVal || null == midVal) {
			return null;
		}
		//本等级中点值为0时，等位率的计算结果也为0
		if (midVal.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}
		// Percent by which the upper midpoint exceeds this one: upper 1200, this 1000 gives 1200 ×
		// 100 / 1000 - 100 = 20.
		return uGradeMidVal.multiply(hundred).divide(midVal, CALCSCALE, round).subtract(hundred).setScale(scale, round);
	}

	/**
	 * 计算交叉
	 *
	 * @param uGradeMinVal 上方等级最低值
	 * @param minVal       本方等级最低值
	 * @param maxVal       本方等级最高值
	 * @param scale        精度
	 * @return 交叉
	 */
	private BigDecimal calcOverlap(BigDecimal uGradeMinVal, BigDecimal minVal, BigDecimal maxVal, int scale) {
		if (null == uGradeMinVal || null == minVal || null == maxVal) {
			return null;
		}
		//本等级浮动幅度为0时，交叉的计算结果也为0
		if (maxVal.subtract(minVal).compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}
		// Lower grade spanning 1000 to 2000 with the upper grade starting at 1500 gives (2000 -
		// 1500) / (2000 - 1000) × 100 = 50.
		return (maxVal.subtract(uGradeMinVal)).divide(maxVal.subtract(minVal), CALCSCALE, round).multiply(hundred).setScale(scale, round);
	}

	/**
	 * 计算增幅系数
	 *
	 * @param uGradeMinVal 上方等级最低值
	 * @param minVal       本方等级最低值
	 * @param scale        精度
	 * @return 增幅系数
	 */
	private static BigDecimal calcIncrCoef(BigDecimal uGradeMinVal, BigDecimal minVal, int scale) {
		if (null == uGradeMinVal || null == minVal) {
			return null;
		}
		//增幅系数即两个等级间的最低值的涨幅，所以当本等级的最低值为0时增幅系数的结果也应为0
		if (minVal.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}
		// Upper lowest 1100 over this lowest 1000 gives (1100 - 1000) / 1000 × 100 = 10.
		return uGradeMinVal.subtract(minVal).divide(minVal, CALCSCALE, round).multiply(hundred).setScale(scale, round);
	}


	/**
	 * 计算宽带宽度
	 *
	 * @param midVal      中间点
	 * @param gearDiffVal 档差
	 * @param rankNum     层数
	 * @param scale       精度
	 * @return 宽带宽度
	 */
	private static BigDecimal calcWidthWithMidAndGearDiff(BigDecimal midVal, BigDecimal gearDiffVal, int rankNum, int scale) {
		//中间点和档差都存在才能计算
		if (null == midVal || null == gearDiffVal) {
			return null;
		}
		//中间点和档差都不为0才能计算
		if (BigDecimal.ZERO.compareTo(midVal) == 0 || BigDecimal.ZERO.compareTo(gearDiffVal) == 0) {
			return BigDecimal.ZERO;
		}
		BigDecimal rNum = BigDecimal.valueOf(rankNum);
		//计算的公式为 (层数-1)*档差*HALF/(中间值*HALF-(层数-1)*档差)*100
		if (midVal.multiply(half).subtract(rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal)).compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}
		// With ranks from calcStdRankWithMidAndGearDiff, the lowest rank is midVal - (rankNum - 1)
		// × gear / HALF and the spread is (rankNum - 1) × gear, so this equals the spread as a
		// percent of the lowest rank.
		return rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal).multiply(half).divide(midVal.multiply(half).subtract(rNum.subtract(BigDecimal.ONE)
				.multiply(gearDiffVal)), CALCSCALE, round).multiply(hundred).setScale(scale, round);
	}


	/**
	 * 根据中间值和档差计算标准层次值
	 *
	 * @param index       层次
	 * @param midVal      中间点
	 * @param gearDiffVal 档差
	 * @param rankNum     层数
	 * @param scale       精度
	 * @return 标准层次值
	 */
	private static BigDecimal calcStdRankWithMidAndGearDiff(int index, BigDecimal midVal, BigDecimal gearDiffVal, int rankNum, int scale) {
		if (null == midVal || null == gearDiffVal) {
			return null;
		}
		if (BigDecimal.ZERO.compareTo(midVal) == 0) {
			return BigDecimal.ZERO;
		}
		BigDecimal rNum = BigDecimal.valueOf(rankNum);

		// Rank i is the lowest rank midVal - (rankNum - 1) × gear / HALF plus i gear steps; with 5
		// ranks and gear 250, rank 2 is midVal - 1000 / HALF + 500, and a zero gear puts every
		// rank at the midpoint.
		return midVal.subtract(rNum.subtract(BigDecimal.ONE).multiply(gearDiffVal).divide(half, CALCSCALE, round))
				.add(BigDecimal.valueOf(index).multiply(gearDiffVal)).setScale(scale, round);
	}

}
