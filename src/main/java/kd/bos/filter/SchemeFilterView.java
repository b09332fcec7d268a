package kd.bos.filter;

/**
 * The advanced scheme view of a filter panel, whose columns are SchemeFilterColumns.
 */
public class SchemeFilterView extends AbstractFilterGridView {
}
