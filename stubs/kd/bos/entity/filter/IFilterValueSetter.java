// Stand-in of the host framework (plain, in memory): turns the value of a filter row into the
// value the query compares with.
package kd.bos.entity.filter;

public interface IFilterValueSetter {

    Object getValue(FilterField field, Object value);
}
