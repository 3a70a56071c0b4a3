package com.ixrenix.apaas.engine.message.model;

import android.content.Context;

import com.ixrenix.apaas.service.message.model.MessageBean;

import java.util.List;
import java.util.Map;

/**
 * One category row of the message list (work, notice, store …): its title, icon, message types and
 * last message. A tap opens the delegate when one is set, else the category's message list.
 */
public abstract class AbstractMessageListModel {
    public interface ShowDetailDelegate {
        void onShow(Context context);
    }

    private final String title;
    private int resourse;
    private ShowDetailDelegate onShowDetailDelegate;
    private List<String> messageTypes;

    public AbstractMessageListModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getResourse() {
        return resourse;
    }

    public void setResourse(int resourse) {
        this.resourse = resourse;
    }

    public ShowDetailDelegate getOnShowDetailDelegate() {
        return onShowDetailDelegate;
    }

    public void setOnShowDetailDelegate(ShowDetailDelegate delegate) {
        this.onShowDetailDelegate = delegate;
    }

    public List<String> getMessageTypes() {
        if (messageTypes == null) {
            messageTypes = initMessageTypes();
        }
        return messageTypes;
    }

    /** Opens what a message of the type links to, with the message's data. */
    public abstract void showDetail(Context context, String type, Map<String, Object> data);

    public abstract List<String> initMessageTypes();

    public abstract MessageBean getLastMessage();
}
