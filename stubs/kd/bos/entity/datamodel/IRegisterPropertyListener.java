// Stand-in of the host framework (plain, in memory): a listener that adds properties to the row
// type a list query returns (e.g. the fields of an extended flex dimension).
package kd.bos.entity.datamodel;

public interface IRegisterPropertyListener {
}
