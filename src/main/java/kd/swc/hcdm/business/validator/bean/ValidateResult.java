/*
 * The outcome of a check on the confirmer's input (login, password reset): a level and the error
 * messages collected. A result made with ErrorLevel.Error, or marked failed, is a failure.
 */
package kd.swc.hcdm.business.validator.bean;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

/**
 * 校验结果
 */
public class ValidateResult {

    private ErrorLevel errorLevel;

    private List<String> errorList = new ArrayList<>(10);

    public ValidateResult(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public void addErrorMsg(String errorMsg) {
        errorList.add(errorMsg);
    }

    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }

    /**
     * 标记校验失败
     */
    public void failed() {
        this.errorLevel = ErrorLevel.Error;
    }
}
