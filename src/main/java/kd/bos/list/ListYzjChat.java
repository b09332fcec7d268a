/*
 * Opens the chat client on the bill of the row the user clicked, when the system runs with it:
 * the list's chat listeners hear of it first, then the client is asked to open a chat about the
 * bill (entity and primary key).
 */
package kd.bos.list;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IClientViewProxy;
import kd.bos.list.events.ChatEvent;

class ListYzjChat {

    private final BillList billList;

    ListYzjChat(BillList billList) {
        this.billList = billList;
    }

    /**
     * A click that selected no row opens no chat.
     */
    void chat(ListSelectedRow currentRow) {
        if (currentRow == null || currentRow.getPrimaryKeyValue() == null) {
            return;
        }
        ChatEvent chatEvent = new ChatEvent(billList);
        for (Consumer<ChatEvent> chatListener : billList.chatListeners) {
            chatListener.accept(chatEvent);
        }
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("entityId", billList.getEntityType().getName());
        chat.put("pkId", currentRow.getPrimaryKeyValue());
        IClientViewProxy clientViewProxy = billList.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(billList.getKey(), "openYzjChat", chat);
    }
}
