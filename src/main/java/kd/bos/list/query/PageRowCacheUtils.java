/*
 * The page row cache of list controls. Before a list query, the list names the page and control
 * whose rows the data provider packages next (a per-thread context, reset by initTouch); the
 * provider keeps the packaged rows under that pair so rows can be formatted again later without a
 * new query. The list drops a pair's rows whenever it starts over.
 */
package kd.bos.list.query;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;

public final class PageRowCacheUtils {

    private static final ThreadLocal<Context> CONTEXT = ThreadLocal.withInitial(Context::new);

    private static final DistributeSessionlessCache ROW_CACHE = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("PageRowCache", new DistributeCacheHAPolicy(true, true));

    private static final class Context {
        private boolean touch;
        private String pageId;
        private String controlKey;
    }

    private PageRowCacheUtils() {
    }

    /**
     * Starts a new context for this thread: no page or control named yet.
     */
    public static void initTouch() {
        Context context = new Context();
        context.touch = true;
        CONTEXT.set(context);
    }

    public static void setPageId(String pageId) {
        CONTEXT.get().pageId = pageId;
    }

    public static void setControlKey(String controlKey) {
        CONTEXT.get().controlKey = controlKey;
    }

    /**
     * Drops the rows kept for exactly this page and control; other controls of the page keep
     * theirs, and nothing happens when none are kept.
     */
    public static void clearPageRowcache(String pageId, String controlKey) {
        ROW_CACHE.remove(cacheKey(pageId, controlKey));
    }

    private static String cacheKey(String pageId, String controlKey) {
        return pageId + "." + controlKey;
    }
}
