/*
 * Event of the variable-fetch extension point: the confirmation persons, the variable numbers to
 * fetch, and the result a plug-in fills (confirmation person id -> variable number -> value).
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.AdjConfirmEntity;

/**
 * 调薪确认变量取值事件
 */
public class OnGetAdjConfirmVarValueEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AdjConfirmEntity> adjConfirmEntity;

    private Set<String> varConfigNumbers;

    /**
     * key：调薪确认人员ID，value：变量编码与变量值
     */
    private Map<Long, Map<String, String>> result = new HashMap<>(16);

    public OnGetAdjConfirmVarValueEvent(List<AdjConfirmEntity> adjConfirmEntity) {
        this.adjConfirmEntity = adjConfirmEntity;
    }

    public void setAdjConfirmEntity(List<AdjConfirmEntity> adjConfirmEntity) {
        this.adjConfirmEntity = adjConfirmEntity;
    }

    public void setVarConfigNumbers(Set<String> varConfigNumbers) {
        this.varConfigNumbers = varConfigNumbers;
    }

    public Map<Long, Map<String, String>> getResult() {
        return result;
    }
}
