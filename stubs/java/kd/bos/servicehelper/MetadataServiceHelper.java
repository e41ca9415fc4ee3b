/* Host stand-in: the metadata service helper; entity types come from the metadata files. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Meta;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.get(entityNumber);
    }
}
