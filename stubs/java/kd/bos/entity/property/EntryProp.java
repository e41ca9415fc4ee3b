/* Host stand-in: an entry (child rows in their own table). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class EntryProp extends DynamicCollectionProperty {
}
