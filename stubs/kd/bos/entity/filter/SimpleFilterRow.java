// Stand-in of the host framework (plain, in memory): one row of a configured filter: field,
// compare type (the operator, see FilterBuilder), values, brackets and the logic joining it to the
// row before.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFilterRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private String compareType;

    private List<Object> values = new ArrayList<>();

    private String leftBracket = "";

    private String rightBracket = "";

    private String logic = "AND";

    public SimpleFilterRow() {
    }

    public SimpleFilterRow(String fieldName, String compareType, Object... values) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public List<Object> getValues() {
        return values;
    }

    /** Opening brackets before the row, e.g. "((". */
    public String getLeftBracket() {
        return leftBracket;
    }

    /** Closing brackets after the row, e.g. ")". */
    public String getRightBracket() {
        return rightBracket;
    }

    /** "AND" or "OR": how the row joins the row before it. */
    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
