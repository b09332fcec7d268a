package kd.bos.filter;

/**
 * A column of the advanced scheme filter view. A must-input column left without a value stops the
 * search: the filter panel names it to the user.
 */
public class SchemeFilterColumn extends FilterColumn {

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
