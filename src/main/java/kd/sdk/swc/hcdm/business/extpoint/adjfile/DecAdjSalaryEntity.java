/*
 * The salary adjustment records of one adjustment file that a business (an approval bill, an
 * import) hands to AdjFileApplicationService to cut record versions: the file, the business id
 * written onto each record, the bill type that picks the versioning, and the data source.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import java.io.Serializable;
import java.util.List;

/**
 * 定调薪档案待保存的定调薪记录
 */
public class DecAdjSalaryEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 定调薪档案id
     */
    private Long salaryadjfileId;

    /**
     * 业务单据id
     */
    private Long bussinessId;

    /**
     * 单据归属类型：定薪/调薪
     */
    private AdjAttributionType billType;

    /**
     * 数据来源
     */
    private String datasource;

    /**
     * 定调薪记录及关联人员
     */
    private List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities;

    public Long getSalaryadjfileId() {
        return salaryadjfileId;
    }

    public void setSalaryadjfileId(Long salaryadjfileId) {
        this.salaryadjfileId = salaryadjfileId;
    }

    public Long getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(Long bussinessId) {
        this.bussinessId = bussinessId;
    }

    public AdjAttributionType getBillType() {
        return billType;
    }

    public void setBillType(AdjAttributionType billType) {
        this.billType = billType;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public List<SalaryAdjRecordRelPersonDynEntity> getSalaryAdjRecordRelPersonDynEntities() {
        return salaryAdjRecordRelPersonDynEntities;
    }

    public void setSalaryAdjRecordRelPersonDynEntities(List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities) {
        this.salaryAdjRecordRelPersonDynEntities = salaryAdjRecordRelPersonDynEntities;
    }
}
