/*
 * The answer to one AdjFileMatchParam: the matched file version and salary standard scheme version,
 * or why none was found (error kind, message, and the disabled versions in the way).
 */
package kd.sdk.swc.hcdm.common.adjfile;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪档案版本匹配结果
 */
public class AdjfileMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 唯一标识
     */
    private String unionId;

    /**
     * 档案编号
     */
    private String adjFileNumber;

    /**
     * 档案版本
     */
    private DynamicObject adjfileVersion;

    /**
     * 薪酬体系版本
     */
    private DynamicObject stdScmVersion;

    /**
     * 禁用的档案版本
     */
    private List<DynamicObject> unableAdjfileVersions;

    /**
     * 未匹配原因
     */
    private AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum;

    /**
     * 未匹配提示
     */
    private String adjFileNotFoundMsg;

    /**
     * Carries the unionId of the AdjFileMatchParam it answers, so a caller holding many results
     * can find each one by it.
     */
    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAdjFileNumber() {
        return adjFileNumber;
    }

    public void setAdjFileNumber(String adjFileNumber) {
        this.adjFileNumber = adjFileNumber;
    }

    /**
     * Nothing here ties the success fields to the failure fields; a caller tells the outcome apart
     * by which of them are set, for example a null version next to COVER_UNABLE_FILE.
     */
    public DynamicObject getAdjfileVersion() {
        return adjfileVersion;
    }

    public void setAdjfileVersion(DynamicObject adjfileVersion) {
        this.adjfileVersion = adjfileVersion;
    }

    public DynamicObject getStdScmVersion() {
        return stdScmVersion;
    }

    public void setStdScmVersion(DynamicObject stdScmVersion) {
        this.stdScmVersion = stdScmVersion;
    }

    /**
     * The disabled versions that go with COVER_UNABLE_FILE, whose message pattern takes the
     * employee number and the disabled date ranges.
     */
    public List<DynamicObject> getUnableAdjfileVersions() {
        return unableAdjfileVersions;
    }

    public void setUnableAdjfileVersions(List<DynamicObject> unableAdjfileVersions) {
        this.unableAdjfileVersions = unableAdjfileVersions;
    }

    /**
     * One of the four AdjfileNotFoundErrorEnum reasons; each pattern takes different arguments, so
     * the message must be formatted with the ones its reason expects.
     */
    public AdjfileNotFoundErrorEnum getAdjfileNotFoundErrorEnum() {
        return adjfileNotFoundErrorEnum;
    }

    public void setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum) {
        this.adjfileNotFoundErrorEnum = adjfileNotFoundErrorEnum;
    }

    /**
     * The two date errors start with the employee number and a full-width colon;
     * AdjFileApplicationService.msgNoPrefix cuts that prefix off.
     */
    public String getAdjFileNotFoundMsg() {
        return adjFileNotFoundMsg;
    }

    public void setAdjFileNotFoundMsg(String adjFileNotFoundMsg) {
        this.adjFileNotFoundMsg = adjFileNotFoundMsg;
    }
}
