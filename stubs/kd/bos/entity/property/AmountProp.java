// Stand-in of the host framework (plain, in memory): an amount field, formatted by the currency held in another field.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    private static final long serialVersionUID = 1L;

    private String controlPropName;

    /** The key of the currency field that controls this amount's precision. */
    public String getControlPropName() {
        return controlPropName;
    }
}
