// Stand-in of the host framework (plain, in memory): marks the view of a page shown on a mobile client.
package kd.bos.form;

public interface IMobileView {
}
