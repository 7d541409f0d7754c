// Stand-in for the platform's entity metadata: only the entity number that a DynamicObject belongs to.
package kd.bos.dataentity.entity;

public class DataEntityType {

    private final String name;

    public DataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
