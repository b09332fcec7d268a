/*
 * The designer's multi-currency settings of a list: the amount fields it lists, each enabled or
 * not for per-currency totals. A listed field that is not enabled gets no per-currency total;
 * fields not listed keep theirs.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.MulCurrencyField;

public class MulCurrencyFields {

    /**
     * Never null, so the list can read its size and iterate it directly.
     */
    private List<MulCurrencyField> mulCurrencyFields = new ArrayList<>();

    public List<MulCurrencyField> getMulCurrencyFields() {
        return mulCurrencyFields;
    }
}
