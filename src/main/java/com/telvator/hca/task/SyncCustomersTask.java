/*
 * Brings the local customer list in line with the server's list for the signed-in account.
 * doInBackground fetches customers with the stored credentials, renames customers already known by
 * number and adds new ones. It then removes local customers the server no longer returns, together
 * with that user's recent entries and notices for them. Nothing is reported back, and the task
 * does nothing when no account is current or the reply is not OK.
 */
package com.telvator.hca.task;

import android.content.Context;
import android.os.AsyncTask;

import com.telvator.hca.api.ApiClient;
import com.telvator.hca.api.GetCustomersResult;
import com.telvator.hca.api.Result;
import com.telvator.hca.bean.Account;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.NoticeManager;
import com.telvator.hca.manager.RecentManager;

import java.util.Collection;
import java.util.List;

public class SyncCustomersTask
        extends AsyncTask<Void, Void, Void> {

    private Context context;

    public SyncCustomersTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            ApiClient client = new ApiClient(account.getUserName(), account.getPassword());
            GetCustomersResult result = client.getCustomers();
            if (result.getResultCode() == Result.RESULT_CODE_OK) {
                List<com.telvator.hca.api.Customer> list = result.getCustomers();
                // Customers are matched by number. A known customer is written back only when its
                // name differs, so an unchanged server list causes no updates.
                for (com.telvator.hca.api.Customer data : list) {
                    if (CustomerManager.getInstance().contains(data.getNumber())) {
                        Customer customer = CustomerManager.getInstance().getCustomer(data.getNumber());
                        if (!customer.getName().equals(data.getName())) {
                            customer.setName(data.getName());
                            CustomerManager.getInstance().update(customer);
                        }
                    }
                    else {
                        CustomerManager.getInstance().add(new Customer(data.getUserName(), data.getName(), data.getNumber()));
                    }
                }

                // After the additions, a local customer whose number is absent from the server
                // list is deleted, along with its recent entry and notices. Example: local numbers
                // 1, 2, 3 and server numbers 1, 3 lead to number 2 being removed.
                Collection<Customer> customers = CustomerManager.getInstance().getCustomers();
                for (Customer customer : customers) {
                    if (!contains(list, customer.getNumber())) {
                        CustomerManager.getInstance().remove(customer);
                        RecentManager.getInstance().remove(account.getUserName(), customer.getNumber());
                        NoticeManager.getInstance().deleteAll(account.getUserName(), customer.getNumber());
                    }
                }

                // Checks each server number against the collection read before the previous pass
                // and runs the same removal by number for any number that collection lacks.
                for (com.telvator.hca.api.Customer data : list) {
                    if (!contains(customers, data.getNumber())) {
                        CustomerManager.getInstance().remove(data.getNumber());
                        RecentManager.getInstance().remove(account.getUserName(), data.getNumber());
                        NoticeManager.getInstance().deleteAll(account.getUserName(), data.getNumber());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear scan by number over local customers, so each call costs one pass over the collection.
     */
    private boolean contains(Collection<Customer> customers, String number) {
        for (Customer customer : customers) {
            if (customer.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same linear scan over the server's list, used to find local customers that are missing from
     * the reply.
     */
    private boolean contains(List<com.telvator.hca.api.Customer> collection, String number) {
        for (com.telvator.hca.api.Customer data : collection) {
            if (data.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }
}
