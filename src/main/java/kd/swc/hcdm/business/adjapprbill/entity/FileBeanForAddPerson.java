/*
 * One adjustment file selected when persons are added to a bill, handed back to the caller by its
 * number.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.io.Serializable;

/**
 * 添加人员的档案信息
 */
public class FileBeanForAddPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 档案编号
     */
    private final String number;

    public FileBeanForAddPerson(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
