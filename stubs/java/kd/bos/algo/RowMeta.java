/* Host stand-in: the field names and data types of the rows of an algo result set. */
package kd.bos.algo;

public class RowMeta {
    private final String[] fieldNames;
    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public DataType[] getDataTypes() {
        return dataTypes;
    }
}
