// Stand-in of the host framework (plain, in memory): how an entity's permissions are controlled.
package kd.bos.entity;

public class PermissionControlType {

    private String dataDimensionField;

    private boolean controlFunction;

    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public boolean isControlFunction() {
        return controlFunction;
    }
}
