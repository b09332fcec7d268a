// Stand-in of the host framework (plain, in memory): the availability policy of a distributed cache region.
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    private final boolean failover;

    private final boolean replicated;

    public DistributeCacheHAPolicy(boolean failover, boolean replicated) {
        this.failover = failover;
        this.replicated = replicated;
    }
}
