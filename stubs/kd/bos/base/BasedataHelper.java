// Stand-in of the host framework (plain, in memory): creates the controller plug-ins of base data.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

public class BasedataHelper {

    /** A new instance of each named controller class (public no-argument constructor), in order. */
    public static List<IBasedataController> createPlugin(List<String> controllerClassNames) {
        List<IBasedataController> controllers = new ArrayList<>();
        for (String className : controllerClassNames) {
            try {
                controllers.add((IBasedataController) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create base data controller " + className, e);
            }
        }
        return controllers;
    }
}
