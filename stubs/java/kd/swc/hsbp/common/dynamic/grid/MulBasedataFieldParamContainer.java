/* Payroll base stand-in: a multiple base data column of a dynamic entry grid, with the parameter that names its row ids. */
package kd.swc.hsbp.common.dynamic.grid;

public class MulBasedataFieldParamContainer extends FieldParamContainer {
    private String baseEntityId;
    private Object fieldIdGenerationParam;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public Object getFieldIdGenerationParam() {
        return fieldIdGenerationParam;
    }

    public void setFieldIdGenerationParam(Object fieldIdGenerationParam) {
        this.fieldIdGenerationParam = fieldIdGenerationParam;
    }
}
