package kd.bos.list;

import kd.bos.form.IMobileView;

/**
 * The view of a list page on a mobile client, whose rows load as the list scrolls.
 */
public interface IMobileListView extends IListView, IMobileView {
}
