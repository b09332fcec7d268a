// Stand-in of the host framework (plain, in memory): the user's number and date formats, looked up by name by BillList.
package kd.bos.servicehelper.inte;

import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;

public class InteServiceHelper {

    public static FormatObject getUserFormat(Long userId) {
        return FormatFactory.getFormat(userId);
    }
}
