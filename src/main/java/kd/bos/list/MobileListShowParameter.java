/*
 * The show parameter of a list opened on a mobile client. The list treats such a page as mobile
 * (scroll loading, card selection) and otherwise reads it as any list show parameter.
 */
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
