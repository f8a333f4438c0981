/* Stand-in for the host platform: metadata cache, read from standin.Metadata. */
package kd.bos.entity;

import standin.Metadata;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityId) {
        return Metadata.type(entityId);
    }
}
