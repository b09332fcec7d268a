// Stand-in of the host framework (plain, in memory): told before a filter column's base data picker opens (a type only here).
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
}
