// Stand-in of the host framework (plain, in memory): the type of a base data entity (rows chosen
// by other entities' base data fields, identified by number and name).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class BasedataEntityType extends MainEntityType {

    private static final long serialVersionUID = 1L;

    private String numberProperty = "number";

    private String nameProperty = "name";

    private int masteridType;

    private final List<String> basedataControllersProp = new ArrayList<>();

    public BasedataEntityType(String name) {
        super(name);
    }

    /** The key of the number field ("number" unless set). */
    public String getNumberProperty() {
        return numberProperty;
    }

    /** The key of the name field ("name" unless set). */
    public String getNameProperty() {
        return nameProperty;
    }

    /** How the master id is kept (0 = none; 2 = rows share the master id of another row). */
    public int getMasteridType() {
        return masteridType;
    }

    /** Class names of the base data controller plug-ins (live list). */
    public List<String> getBasedataControllersProp() {
        return basedataControllersProp;
    }
}
