/*
 * The parameter a multi-base-data column of the dynamic detail grid uses to generate the ids of
 * its value rows: the column's key ("dy_" + field).
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;

/**
 * 动态表格多选基础资料字段id生成参数
 */
public class MulDynamicGridFieldIdGenerationParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    public MulDynamicGridFieldIdGenerationParam(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
