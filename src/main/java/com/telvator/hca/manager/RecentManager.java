/*
 * Keeps the current user's recent entries in memory, loaded from the recent store when the shared
 * instance is first built. Each add, update, read reset and removal is mirrored to the store
 * before RecentListeners are notified. The manager also listens to NoticeManager so that deleting
 * notices drops the matching recent entry. Entries are matched by Recent.equals, except in
 * remove(userName, topic), which compares names case-insensitively.
 */
package com.telvator.hca.manager;

import android.content.Context;

import com.telvator.hca.HcaApplication;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.dao.RecentDao;

import java.util.ArrayList;
import java.util.List;

public class RecentManager {

    public interface RecentListener {

        void onChanged(Recent recent);
    }

    private RecentDao dao;

    private List<Recent> recents;

    private List<RecentListener> listeners;

    private RecentManager(Context context) {
        init(context);
    }

    /**
     * Runs during the first getInstance call, so an account must already be current, because the
     * load reads its user name.
     */
    private void init(Context context) {
        listeners = new ArrayList<>();
        dao = new RecentDao(context);
        recents = new ArrayList<>();

        List<Recent> recentList = dao.findAll(AccountManager.getInstance().getCurrentAccount().getUserName());
        if (!recentList.isEmpty()) {
            recents.addAll(recentList);
        }

        NoticeManager.getInstance().addListener(new NoticeManager.NoticeListener() {

            @Override
            public void onAdded(Notice message) {

            }

            @Override
            public void onDeleted(Notice message) {
                // Type 1 selects the notice key in find. The entry is removed only when it still
                // points at the deleted notice's id, so deleting an older notice of the topic
                // keeps it.
                Recent recent = find(1, message.getUsername(), message.getTopic());
                if (recent != null &&
                        recent.getMessageId() == message.getId()) {
                    remove(recent);
                }
            }

            @Override
            public void onDeletedAll(String username, String topic) {
                // Clearing a whole topic removes its entry whatever message it points at.
                Recent recent = find(1, username, topic);
                if (recent != null) {
                    remove(recent);
                }
            }
        });
    }

    /**
     * Matches by Recent.equals against a probe keyed like the message of this type and topic.
     * Returns null when nothing matches.
     */
    public Recent find(int messageType, String userName, String topic) {
        Recent probe = new Recent(messageType, userName, topic);
        probe.setKey(messageType == 1 ? Notice.getKey(topic) : Announce.getKey(topic));
        int index = recents.indexOf(probe);
        return (index < 0) ? null : recents.get(index);
    }

    public static RecentManager getInstance() {
        return RecentManager.Lazy.instance;
    }

    public void addListener(RecentListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(RecentListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Hands out the live list itself, not a copy.
     */
    public List<Recent> getRecents() {
        return recents;
    }

    /**
     * The unread count is bumped before caching and storing, and no check is made for an equal
     * entry already in the list.
     */
    public void add(Recent recent) {
        recent.incrementUnread();

        // Add to Cache.
        synchronized (recents) {
            recents.add(recent);
        }

        // Add to Db.
        dao.add(recent);

        // Fire Changed Event.
        fireChangedEvent(recent);
    }

    /**
     * Merges the incoming values into the cached instance, bumps its unread count, and then stores
     * and announces that cached object. An entry that is not cached is ignored rather than added.
     */
    public void update(final Recent recent) {
        int index = recents.indexOf(recent);
        if (index >= 0) {
            Recent temp = recents.get(index);
            if (temp != null) {
                temp.update(recent);
                temp.incrementUnread();

                dao.update(temp);
                fireChangedEvent(temp);
            }
        }
    }

    /**
     * Store-only write that leaves the cache and the listeners untouched.
     */
    public void updateDirect(Recent recent) {
        dao.update(recent);
    }

    /**
     * The store delete and the event run even if the list held no equal entry.
     */
    public void remove(Recent recent) {
        if (recent != null) {
            synchronized (recents) {
                recents.remove(recent);
            }
            dao.delete(recent);

            fireChangedEvent(recent);
        }
    }

    /**
     * Only the first case-insensitive match is removed, and the store delete and the event happen
     * outside the lock.
     */
    public void remove(String userName, String topic) {
        Recent recent = null;
        synchronized (recents) {
            for (Recent item : recents) {
                if (item.getUserName().equalsIgnoreCase(userName) && item.getTopic().equalsIgnoreCase(topic)) {
                    recent = item;
                    break;
                }
            }
            if (recent != null) {
                recents.remove(recent);
            }
        }

        if (recent != null) {
            dao.delete(recent);
            fireChangedEvent(recent);
        }
    }

    /**
     * The empty check returns before taking the lock.
     */
    public boolean exist(Recent recent) {
        if (recents.isEmpty()) {
            return false;
        }
        synchronized (recents) {
            return recents.contains(recent);
        }
    }

    /**
     * A count of zero or less causes no write and no event.
     */
    public void updateRead(Recent recent) {
        if (recent != null) {
            if (recent.getUnread() > 0) {
                recent.setDefaultUnread();
                dao.updateUnread(recent);

                fireChangedEvent(recent);
            }
        }
    }

    /**
     * Listeners run while the listeners lock is held, so add and remove calls from other threads
     * wait until dispatch ends.
     */
    private void fireChangedEvent(Recent recent) {
        synchronized (listeners) {
            for (RecentListener listener : listeners) {
                listener.onChanged(recent);
            }
        }
    }

    /**
     * Built once on the first getInstance call, which also loads the recents and subscribes to
     * notices.
     */
    static class Lazy {
        static RecentManager instance = new RecentManager(HcaApplication.getInstance());
    }

}
