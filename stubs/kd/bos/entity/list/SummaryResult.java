// Stand-in of the host framework (plain, in memory): the summary value of one list field.
package kd.bos.entity.list;

import java.math.BigDecimal;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class SummaryResult {

    private String fieldName;

    private BigDecimal value;

    /** A SummaryType value. */
    private int summary;

    /**
     * Not written to JSON; a decoded result starts with a fresh one.
     */
    private NumberPrecision numberPrecision = new NumberPrecision();

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    @JsonIgnore
    public NumberPrecision getNumberPrecision() {
        return numberPrecision;
    }

    /**
     * The total as shown: the plain number, without trailing zeros when the precision says so;
     * empty when there is no value.
     */
    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        return (numberPrecision.isStripTrailingZeros() ? value.stripTrailingZeros() : value).toPlainString();
    }
}
