/*
 * Wraps the announce store in a single shared instance and notifies registered listeners after
 * each add, single delete and per-user delete. Each write goes to the dao first, then every
 * listener is called on the calling thread in registration order. Reads and unread updates reach
 * the dao without any event. The listener list is a plain ArrayList with no locking.
 */
package com.telvator.hca.manager;

import android.content.Context;

import com.telvator.hca.HcaApplication;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.dao.AnnounceDao;

import java.util.ArrayList;
import java.util.List;

public class AnnounceManager {

    public interface AnnounceListener {

        void onAdded(Announce announce);

        void onDeleted(Announce announce);

        void onDeletedAll(String username);
    }

    private AnnounceDao dao;

    private List<AnnounceListener> listeners;

    private AnnounceManager(Context context) {
        dao = new AnnounceDao(context);
        listeners = new ArrayList<>();
    }

    public static AnnounceManager getInstance() {
        return Lazy.instance;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addListener(AnnounceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnnounceListener listener) {
        listeners.remove(listener);
    }

    public void add(Announce message) {
        dao.add(message);
        fireAddedEvent(message);
    }

    /**
     * The deleted event fires whatever the dao returns, so listeners also hear about deletes that
     * removed nothing.
     */
    public boolean delete(Announce message) {
        boolean result = dao.delete(message);
        fireDeletedEvent(message);
        return result;
    }

    public boolean deleteAll(String username) {
        boolean result = dao.deleteAll(username);
        fireDeletedAllEvent(username);
        return result;
    }

    public List<Announce> findAll(String username) {
        return dao.findAll(username);
    }

    /**
     * The paging values go to the dao unchanged, with no range check here.
     */
    public List<Announce> findAll(String username, int limit, int offset) {
        return dao.findAll(username, limit, offset);
    }

    public boolean updateUnread(String username, boolean unread) {
        return dao.updateUnread(username, unread);
    }

    private void fireDeletedEvent(Announce message) {
        for (AnnounceListener listener : listeners) {
            listener.onDeleted(message);
        }
    }

    public boolean updateUnread(Announce announce) {
        return dao.updateUnread(announce);
    }

    private void fireAddedEvent(Announce message) {
        for (AnnounceListener listener : listeners) {
            listener.onAdded(message);
        }
    }

    private void fireDeletedAllEvent(String username) {
        for (AnnounceListener listener : listeners) {
            listener.onDeletedAll(username);
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the instance
     * once with the application context.
     */
    static class Lazy {
        static AnnounceManager instance = new AnnounceManager(HcaApplication.getInstance());
    }
}
