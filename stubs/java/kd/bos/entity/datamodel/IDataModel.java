/* Host stand-in: the data model behind a form; the host's form supplies it. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {
    IDataEntityProperty getProperty(String name);

    void setValue(String name, Object value, int rowIndex);

    Object getValue(String name, int rowIndex);
}
