/* Host stand-in: marks a property that is a field of a form; the field's copy, export and import settings. */
package kd.bos.entity.property;

public interface IFieldHandle {
    boolean isCopyable();

    boolean isExportable();

    boolean isImportable();
}
