/*
 * Signs a user in against the server in the background and stores the returned profile as the
 * current account. onPreExecute shows progress on the LoginActivity, and doInBackground logs in
 * with the given name and password. On success it builds an Account from the credentials plus the
 * server's name, mobile and birthday, persists it through AccountDao and sets it in
 * AccountManager. onPostExecute passes the result code to loginCompleted.
 */
package com.telvator.hca.task;

import android.os.AsyncTask;

import com.telvator.hca.activity.LoginActivity;
import com.telvator.hca.api.ApiClient;
import com.telvator.hca.api.LoginResult;
import com.telvator.hca.api.Result;
import com.telvator.hca.bean.Account;
import com.telvator.hca.dao.AccountDao;
import com.telvator.hca.manager.AccountManager;

public class LoginTask
        extends AsyncTask<String, String, Integer> {

    private LoginActivity activity;
    private ApiClient client;

    public LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer resultCode;
        if (params.length < 1) {
            resultCode = null;
        }
        else {
            String userName = params[0];
            String password = params[1];
            client = new ApiClient(userName, password);
            try {
                LoginResult result = client.login();
                if (result.getResultCode() == Result.RESULT_CODE_OK) {
                    Account account = new Account(userName,
                            password,
                            result.getAccount().getName(),
                            result.getAccount().getMobile(),
                            result.getAccount().getBirthday());
                    save(account);
                }
                resultCode = result.getResultCode();
            }
            catch (Exception ex) {
                resultCode = Result.RESULT_CODE_ERROR;
            }
        }
        return resultCode;
    }

    private void save(Account account) {
        // Upserts by user name: an existing row is updated, so signing in again with the same name
        // refreshes its password and profile instead of adding a second row. The account becomes
        // current only after it has been saved.
        AccountDao dao = new AccountDao(activity);
        if (dao.exist(account.getUserName())) {
            dao.update(account);
        }
        else {
            dao.add(account);
        }
        AccountManager.getInstance().setCurrentAccount(account);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (values.length > 0) {
            activity.updateProgress(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.loginCompleted(result);
    }

    @Override
    protected void onCancelled() {
        activity.dismissProgress();
    }
}
