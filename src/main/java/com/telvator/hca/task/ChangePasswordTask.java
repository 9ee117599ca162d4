/*
 * Changes the signed-in user's password on the server off the UI thread and reports the outcome to
 * a PasswordActivity. onPreExecute shows progress, doInBackground calls the API with the old
 * credentials and, on success, writes the new password into the current account held by
 * AccountManager. onPostExecute then hands the result code back to the activity through completed.
 */
package com.telvator.hca.task;

import android.os.AsyncTask;

import com.telvator.hca.activity.PasswordActivity;
import com.telvator.hca.api.ApiClient;
import com.telvator.hca.api.ChangePasswordResult;
import com.telvator.hca.api.Result;
import com.telvator.hca.bean.Account;
import com.telvator.hca.manager.AccountManager;

public class ChangePasswordTask
        extends AsyncTask<String, String, Integer> {

    private PasswordActivity activity;
    private ApiClient client;

    public ChangePasswordTask(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer resultCode;
        if (params.length < 1) {
            resultCode = null;
        } else {
            String userName = params[0];
            String password = params[1];
            String newPassword = params[2];

            client = new ApiClient(userName, password);
            try {
                ChangePasswordResult result = client.changePassword(newPassword);
                // The local account changes only after the server accepts the change, so a refused
                // change leaves the stored password matching the server.
                if (result.getResultCode() == Result.RESULT_CODE_OK) {
                    update(newPassword);
                }
                resultCode = result.getResultCode();
            }
            catch (Exception ex) {
                resultCode = Result.RESULT_CODE_ERROR;
            }
        }
        return resultCode;
    }

    private void update(String newPassword) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            account.setPassword(newPassword);
        }
        AccountManager.getInstance().update(account);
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
        activity.completed(result);
    }

    @Override
    protected void onCancelled() {
        activity.dismissProgress();
    }
}
