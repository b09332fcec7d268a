package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

/**
 * Asked when a list sets up its model; a listener may hand the list a data provider of its own
 * through the args, which the model then uses.
 */
public interface CreateListDataProviderListener {

    void createListDataProvider(BeforeCreateListDataProviderArgs args);
}
