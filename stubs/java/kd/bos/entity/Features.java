/* Host stand-in: the copy, export and import features of a form field (all on unless set off). */
package kd.bos.entity;

public class Features {
    private boolean copyable = true;
    private boolean exportable = true;
    private boolean importable = true;

    public boolean isCopyable() {
        return copyable;
    }

    public void setCopyable(boolean copyable) {
        this.copyable = copyable;
    }

    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }
}
