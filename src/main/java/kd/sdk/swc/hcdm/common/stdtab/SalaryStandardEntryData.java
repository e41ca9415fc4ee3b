/* A salary standard as one value: its head, items, grades, ranks and cells. */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalaryStandardEntryData implements Serializable {
    private static final long serialVersionUID = 1L;
    private SalaryStandardBaseEntity stdBaseEntity;
    private List<SalaryStdItemEntity> itemEntities = new ArrayList<>();
    private List<SalaryGradeEntity> gradeEntities = new ArrayList<>();
    private List<SalaryRankEntity> rankEntities = new ArrayList<>();
    private List<SalaryStdDataEntity> stdDataEntities = new ArrayList<>();

    public SalaryStandardEntryData() {
    }

    public SalaryStandardEntryData(SalaryStandardBaseEntity stdBaseEntity, List<SalaryStdItemEntity> itemEntities,
                                   List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities,
                                   List<SalaryStdDataEntity> stdDataEntities) {
        this.stdBaseEntity = stdBaseEntity;
        this.itemEntities = itemEntities;
        this.gradeEntities = gradeEntities;
        this.rankEntities = rankEntities;
        buildStdData(stdDataEntities);
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public List<SalaryStdItemEntity> getItemEntities() {
        return itemEntities;
    }

    public List<SalaryGradeEntity> getGradeEntities() {
        return gradeEntities;
    }

    public List<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public List<SalaryStdDataEntity> getStdDataEntities() {
        return stdDataEntities;
    }

    /** Makes these cells the standard's cells; the list is kept as the standard's own, so later adds go into it. */
    public void buildStdData(List<SalaryStdDataEntity> stdDataEntities) {
        this.stdDataEntities = stdDataEntities == null ? new ArrayList<>() : new ArrayList<>(stdDataEntities);
    }
}
