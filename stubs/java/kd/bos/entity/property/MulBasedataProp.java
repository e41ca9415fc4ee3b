/* Host stand-in: a multiple base data field; rows carry fbasedataid, the column keeps the ids comma-separated. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {
    private String baseEntityId;
    private boolean mustInput;
    private boolean copyable = true;
    private boolean exportable = true;
    private boolean importable = true;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The base data reference of a row (its fbasedataid property). */
    public BasedataProp getRefBaseProp() {
        return (BasedataProp) getDynamicCollectionItemPropertyType().getProperty("fbasedataid");
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public boolean isCopyable() {
        return copyable;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    @Override
    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    @Override
    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    @Override
    public String sqlType() {
        return "VARCHAR(4000)";
    }
}
