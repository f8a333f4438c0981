/* Stand-in for the host platform: a field that references records of another entity (basedata, mulbasedata). */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String type, String displayName, String baseEntityId) {
        super(name, type, displayName, null);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
