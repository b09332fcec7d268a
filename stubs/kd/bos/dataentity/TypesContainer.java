// Stand-in of the host framework (plain, in memory): creates objects of classes known by name.
package kd.bos.dataentity;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TypesContainer {

    /** A new instance of the named class, made with its public no-argument constructor. */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException(e, BosErrorCode.systemError, "Cannot create an instance of " + className);
        }
    }
}
