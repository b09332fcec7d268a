package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListColumnsArgs;

/**
 * Asked before a list builds its columns; a listener may add or change columns through the args.
 */
public interface CreateListColumnsListener {

    void createListColumns(BeforeCreateListColumnsArgs e);
}
