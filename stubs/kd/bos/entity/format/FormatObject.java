// Stand-in of the host framework (plain, in memory): a user's display formats.
package kd.bos.entity.format;

public class FormatObject {

    private final long userId;

    FormatObject(long userId) {
        this.userId = userId;
    }
}
