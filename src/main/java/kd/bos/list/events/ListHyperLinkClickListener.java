package kd.bos.list.events;

/**
 * Told of a click on one link of a multi-link cell of a list.
 */
public interface ListHyperLinkClickListener {

    void hyperLinkClick(ListHyperLinkClickEvent evt);
}
