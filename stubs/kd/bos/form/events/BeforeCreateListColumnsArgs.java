// Stand-in of the host framework (plain, in memory): args through which listeners add columns before a list builds them.
package kd.bos.form.events;

public class BeforeCreateListColumnsArgs {
}
