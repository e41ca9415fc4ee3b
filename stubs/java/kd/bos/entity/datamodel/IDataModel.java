/* Host stand-in: the data model behind a form; the host's form supplies it. kd.bos.stub.DataModel is the stand-in's model over one object. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    IDataEntityProperty getProperty(String name);

    void setValue(String name, Object value, int rowIndex);

    Object getValue(String name, int rowIndex);

    /** A field of the object itself, or of the first row of the entry that holds it. */
    Object getValue(String name);

    /** The object of the form. */
    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /** The stored object of this type and id, read as that type; null where there is none. */
    DynamicObject loadReferenceData(DynamicObjectType type, Object pk);

    Object getContextVariable(String key);

    void putContextVariable(String key, Object value);
}
