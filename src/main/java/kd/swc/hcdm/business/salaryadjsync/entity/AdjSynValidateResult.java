/*
 * Adds an optional AdjSalSynStatusEnum error code to the shared validation result and returns the
 * data already cast to the caller's type.
 */
package kd.swc.hcdm.business.salaryadjsync.entity;

import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.common.model.ValidateResult;

/**
 * 扩展校验结果
 *
 * @param <T> 类型
 */
public class AdjSynValidateResult<T> extends ValidateResult {
    private AdjSalSynStatusEnum errorCode;  //针对需要新增错误码如果配置规则需要在此配

    public AdjSynValidateResult(boolean success, Object data, String message) {
        super(success, data, message);
    }

    public AdjSynValidateResult(boolean success, Object data, String message, AdjSalSynStatusEnum errorCode) {
        super(success, data, message);
        this.errorCode = errorCode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getData() {
        // The cast is unchecked, so a wrong T fails only where the caller uses the value.
        return (T) super.getData();
    }

    public AdjSalSynStatusEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(AdjSalSynStatusEnum errorCode) {
        this.errorCode = errorCode;
    }
}
