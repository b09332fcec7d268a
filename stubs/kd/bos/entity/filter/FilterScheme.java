// Stand-in of the host framework (plain, in memory): a saved filter scheme of a list.
package kd.bos.entity.filter;

public class FilterScheme {

    private String id;

    private long userId;

    private boolean fixed;

    public void setId(String id) {
        this.id = id;
    }

    /** The user who owns the scheme. */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** Whether the scheme is a fixed (preset) one that users do not change. */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
