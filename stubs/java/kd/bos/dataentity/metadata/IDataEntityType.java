/* Host stand-in: a data entity type (main entity, entry or base data). */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    DataEntityPropertyCollection getProperties();

    IDataEntityType getParent();

    String getAlias();

    IDataEntityProperty getPrimaryKey();

    /** A new, empty object of this type. */
    Object createInstance();
}
