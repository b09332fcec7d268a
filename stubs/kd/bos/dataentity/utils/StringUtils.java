// Stand-in of the host framework (plain, in memory): string checks the controls call.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static String removeEnd(String s, String remove) {
        if (isEmpty(s) || isEmpty(remove) || !s.endsWith(remove)) {
            return s;
        }
        return s.substring(0, s.length() - remove.length());
    }

    /** True for a value whose text is not blank. */
    public static boolean isNotBlank(Object o) {
        return o != null && isNotBlank(o.toString());
    }
}
