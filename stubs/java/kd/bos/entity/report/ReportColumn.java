/* Host stand-in: a column of a report list, its field key and the field property it shows. */
package kd.bos.entity.report;

import kd.bos.entity.property.FieldProp;

public class ReportColumn {
    private String fieldKey;
    private FieldProp fieldProperty;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public FieldProp getFieldProperty() {
        return fieldProperty;
    }

    public void setFieldProperty(FieldProp fieldProperty) {
        this.fieldProperty = fieldProperty;
    }
}
