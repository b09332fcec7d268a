// Stand-in of the host framework (plain, in memory): args through which listeners replace a list's data provider.
package kd.bos.form.events;

public class BeforeCreateListDataProviderArgs {
}
