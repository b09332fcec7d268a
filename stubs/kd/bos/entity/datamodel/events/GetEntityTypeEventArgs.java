// Stand-in of the host framework (plain, in memory): args through which listeners may replace a list's entity type.
package kd.bos.entity.datamodel.events;

public class GetEntityTypeEventArgs {
}
