/* Host stand-in: the metadata service; entity types come from the stand-in's metadata files. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Meta;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return Meta.get(entity);
    }
}
