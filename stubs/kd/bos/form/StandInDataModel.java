// Stand-in of the host framework (plain, in memory): the data model of a stand-in page; user settings go to the page's user service.
package kd.bos.form;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.service.IUserService;

public class StandInDataModel implements IDataModel {

    private final IUserService userService;

    public StandInDataModel(IUserService userService) {
        this.userService = userService;
    }

    @Override
    public String getCurrUserSetting(String key) {
        return userService.getSetting(RequestContext.get().getCurrUserId(), key);
    }

    @Override
    public void setCurrUserSetting(long userId, String key, String value) {
        userService.setSetting(userId, key, value);
    }
}
