// Stand-in for the platform's entry collection: a plain list of DynamicObject rows.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection() {
        super();
    }
}
