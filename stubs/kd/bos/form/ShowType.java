// Stand-in of the host framework (plain, in memory): how a form is opened.
package kd.bos.form;

public enum ShowType {
    /** A dialog over the opening page. */
    Modal,
    /** Inside a container control of the opening page, named by the open style's target key. */
    InContainer
}
