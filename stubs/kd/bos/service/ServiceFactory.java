// Stand-in of the host framework (plain, in memory): one shared instance per service class.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /**
     * The user and base data services are interfaces: the host's are the in-memory ones.
     */
    static {
        SERVICES.put(IUserService.class, new StandInUserService());
        SERVICES.put(IBaseDataService.class, new StandInBaseDataService());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.computeIfAbsent(type, ServiceFactory::create);
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No service " + type.getName(), e);
        }
    }
}
