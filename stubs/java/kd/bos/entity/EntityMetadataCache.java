/* Host stand-in: entity types read from the stand-in's metadata files. */
package kd.bos.entity;

import kd.bos.stub.Meta;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return Meta.get(entity);
    }
}
