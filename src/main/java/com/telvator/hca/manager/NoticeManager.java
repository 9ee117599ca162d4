/*
 * Shares one notice store wrapper across the app and notifies listeners of adds, single deletes,
 * and deletes of a user's topic. Each write reaches the dao before the listeners are called,
 * synchronously and in registration order. Lookups, paging and unread updates emit nothing.
 * RecentManager registers here so that it can drop its entry for a topic when notices are deleted.
 */
package com.telvator.hca.manager;

import android.content.Context;

import com.telvator.hca.HcaApplication;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.dao.NoticeDao;

import java.util.ArrayList;
import java.util.List;

public class NoticeManager {

    public interface NoticeListener {

        void onAdded(Notice message);

        void onDeleted(Notice message);

        /**
         * Reported once per deleteAll call, with the same user and topic that were passed to the
         * dao.
         */
        void onDeletedAll(String username, String topic);
    }

    private NoticeDao dao;

    private List<NoticeListener> listeners;

    private NoticeManager(Context context) {
        dao = new NoticeDao(context);
        listeners = new ArrayList<>();
    }

    public static NoticeManager getInstance() {
        return Lazy.instance;
    }

    /**
     * Stored in a plain ArrayList, with no locking and no duplicate check.
     */
    public void addListener(NoticeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NoticeListener listener) {
        listeners.remove(listener);
    }

    public void add(Notice message) {
        dao.add(message);
        fireAddedEvent(message);
    }

    /**
     * Listeners are notified even when the dao reports false.
     */
    public boolean delete(Notice message) {
        boolean result = dao.delete(message);
        fireDeletedEvent(message);
        return result;
    }

    public boolean deleteAll(String username, String topic) {
        boolean result = dao.deleteAll(username, topic);
        fireDeletedAllEvent(username, topic);
        return result;
    }

    public List<Notice> findAll(String username, String topic) {
        return dao.findAll(username, topic);
    }

    public List<Notice> findAll(String username, String topic, int limit, int offset) {
        return dao.findAll(username, topic, limit, offset);
    }

    /**
     * Passes the user, topic and flag to the dao and fires no event, unlike the delete methods.
     */
    public boolean updateUnread(String username, String topic, boolean unread) {
        return dao.updateUnread(username, topic, unread);
    }

    private void fireDeletedEvent(Notice message) {
        for (NoticeListener listener : listeners) {
            listener.onDeleted(message);
        }
    }

    public boolean updateUnread(Notice notice) {
        return dao.updateUnread(notice);
    }

    private void fireAddedEvent(Notice message) {
        for (NoticeListener listener : listeners) {
            listener.onAdded(message);
        }
    }

    private void fireDeletedAllEvent(String username, String topic) {
        for (NoticeListener listener : listeners) {
            listener.onDeletedAll(username, topic);
        }
    }

    /**
     * Built once by class initialization on the first getInstance call.
     */
    static class Lazy {
        static NoticeManager instance = new NoticeManager(HcaApplication.getInstance());
    }
}
