/* Host stand-in: a property of a data entity type, read and written on DynamicObject values. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    String getAlias();

    Class<?> getPropertyType();

    IDataEntityType getParent();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    boolean isDbIgnore();

    /** Whether the field may stay empty (no value instead of zero); only decimal fields say so. */
    default boolean isEnableNull() {
        return false;
    }
}
