// Stand-in of the host framework (plain, in memory): number formats of a page of data, by column.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class NumberFormatProvider {

    private final Map<String, Integer> colfmt = new HashMap<>();

    private final Map<String, Integer> currencyfmt = new HashMap<>();

    private final Map<String, Integer> unitfmt = new HashMap<>();

    /** Decimal places by column field key. */
    public Map<String, Integer> getColfmt() {
        return colfmt;
    }

    /** Decimal places of amount columns (formatted by currency), by column field key. */
    public Map<String, Integer> getCurrencyfmt() {
        return currencyfmt;
    }

    /** Decimal places of quantity columns (formatted by unit), by column field key. */
    public Map<String, Integer> getUnitfmt() {
        return unitfmt;
    }
}
