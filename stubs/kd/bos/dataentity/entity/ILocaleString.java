// Stand-in of the host framework (plain, in memory): a text with one value per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    /** The value in the current language. */
    String getLocaleValue();
}
