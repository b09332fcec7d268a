package kd.bos.filter;

/**
 * The fast search grid of a filter panel. Its columns take part both in the common filter and in
 * the advanced scheme filter.
 */
public class FastSearchGridView extends AbstractFilterGridView {
}
