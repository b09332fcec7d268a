// Stand-in of the host framework (plain, in memory): the data a control binds to.
package kd.bos.form;

public class BindingContext {
}
