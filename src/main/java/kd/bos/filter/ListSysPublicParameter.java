/*
 * The system-wide public parameters of lists, read from the JVM's system properties under
 * "list.publicparameter.<key>". "true" and "false" (any case) come back as Boolean, any other text
 * as String, and a parameter that is not set as null.
 */
package kd.bos.filter;

public final class ListSysPublicParameter {

    private static final String PREFIX = "list.publicparameter.";

    private ListSysPublicParameter() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T option(String key) {
        String value = System.getProperty(PREFIX + key);
        if (value == null) {
            return null;
        }
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return (T) Boolean.valueOf(value);
        }
        return (T) value;
    }
}
