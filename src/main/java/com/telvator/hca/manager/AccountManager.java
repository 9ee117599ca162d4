/*
 * Keeps one shared holder for the signed-in account, cached in memory and backed by the last user
 * name saved in preferences, which is used to reload the account from the account store.
 */
package com.telvator.hca.manager;

import android.content.Context;
import android.text.TextUtils;

import com.telvator.hca.HcaApplication;
import com.telvator.hca.bean.Account;
import com.telvator.hca.dao.AccountDao;
import com.telvator.hca.preferences.HcaPreferences;

public class AccountManager {

    private HcaPreferences preferences;

    private Account currentAccount;

    private AccountDao dao;


    AccountManager(Context context) {
        this.preferences = new HcaPreferences(context);
        this.dao = new AccountDao(context);
    }

    public static AccountManager getInstance() {
        return Lazy.instance;
    }

    /**
     * Loads lazily: when the cache is null and a name is saved, the dao is queried, and if that
     * still yields null the next call queries again.
     */
    public Account getCurrentAccount() {
        if (currentAccount == null) {
            String userName = preferences.getLastUserName();
            if (!TextUtils.isEmpty(userName)) {
                currentAccount = dao.find(userName);
            }
        }
        return currentAccount;
    }

    /**
     * Passing null clears only the cached account; the saved name stays, so the next
     * getCurrentAccount reloads that same user.
     */
    public void setCurrentAccount(Account account) {
        currentAccount = account;
        if (account != null) {
            preferences.setLastUserName(account.getUserName());
        }
    }

    /**
     * Writes to the store only; the cached currentAccount is not replaced.
     */
    public void update(Account account) {
        dao.update(account);
    }

    static class Lazy {
        static AccountManager instance = new AccountManager(HcaApplication.getInstance());
    }
}
