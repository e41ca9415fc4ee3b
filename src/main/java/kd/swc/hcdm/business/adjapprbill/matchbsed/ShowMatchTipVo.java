/*
 * What a salary-standard match tip names: the adjustment file, the person (name and number), the
 * salary item, or the grid row when there is no item.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

import java.io.Serializable;

/**
 * 匹配提示值对象
 */
public class ShowMatchTipVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 档案编号
     */
    private String fileNumber;

    /**
     * 姓名
     */
    private String personName;

    /**
     * 工号
     */
    private String personNumber;

    /**
     * 定调薪项目名称
     */
    private String itemName;

    /**
     * 行号
     */
    private Integer seq;

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
