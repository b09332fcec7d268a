/*
 * A grid view that shows the list's data as an analysis view rather than as rows. It keeps the
 * columns it was designed with: wherever the list hands its columns to its grid views, it leaves
 * this kind out.
 */
package kd.bos.list;

public class QingView extends ListGridView {
}
