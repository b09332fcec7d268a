// Stand-in of the host framework (plain, in memory): where base data is being listed: a list page or a lookup (F7).
package kd.bos.form.field.events;

public enum BasedataControllerSourceEnum {
    LIST,
    F7
}
