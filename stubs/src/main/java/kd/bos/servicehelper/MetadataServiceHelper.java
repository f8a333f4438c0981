/* Stand-in for the host platform: metadata service, read from standin.Metadata. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityId) {
        return Metadata.type(entityId);
    }
}
