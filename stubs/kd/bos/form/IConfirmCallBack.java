// Stand-in of the host framework (plain, in memory): a control told when a message box it showed closes.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {

    void confirmCallBack(MessageBoxClosedEvent e);
}
