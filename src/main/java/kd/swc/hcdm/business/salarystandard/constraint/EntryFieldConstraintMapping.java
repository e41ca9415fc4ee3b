/*
 * The decimal constraint of a field in a standard's cell. A cell's values are kept to the decimal
 * places of its item; a cell with no known item or rank has no constraint. Answers are cached per
 * standard, item, rank and field sequence for the life of the mapping.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.converter.DecimalConverter;

public class EntryFieldConstraintMapping {
    private final Map<String, DecimalConverter> cache = new HashMap<>();

    /** The constraint of field seq in the cell of this item and rank, or null when there is none. */
    public DecimalConverter getConstraintWithCache(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item,
                                                   SalaryRankEntity rank, int seq) {
        if (item == null || rank == null) {
            return null;
        }
        String key = (baseEntity == null ? null : baseEntity.getId()) + "-" + item.getItemIdentity() + "-"
                + rank.getRankIdentity() + "-" + seq;
        return cache.computeIfAbsent(key, k -> new DecimalConverter(item.getScale()));
    }
}
