// Stand-in of the host framework (plain, in memory): date helpers.
package kd.bos.service;

import java.util.Date;

public class KDDateUtils {

    /** The server's current time. */
    public static Date now() {
        return new Date();
    }
}
