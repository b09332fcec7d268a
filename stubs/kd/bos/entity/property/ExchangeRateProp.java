// Stand-in of the host framework (plain, in memory): an exchange rate field.
package kd.bos.entity.property;

public class ExchangeRateProp extends DecimalProp {

    private static final long serialVersionUID = 1L;
}
