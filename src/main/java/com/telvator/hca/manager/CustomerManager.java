/*
 * Caches the current user's customers in memory, keyed by customer number, and mirrors each add,
 * update and removal to the customer store. initialize must run after an account is set, because
 * it reads the user name from AccountManager. clear empties only the cache and leaves the store as
 * it is.
 */
package com.telvator.hca.manager;

import android.content.Context;

import com.telvator.hca.HcaApplication;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.dao.CustomerDao;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CustomerManager {

    private CustomerDao dao;

    // Customers Cache
    private ConcurrentHashMap<String, Customer> customers;

    CustomerManager(Context context) {
        dao = new CustomerDao(context);
        customers = new ConcurrentHashMap<>();
    }

    public static CustomerManager getInstance() {
        return Lazy.instance;
    }

    public void initialize() {
        // If the loaded list holds duplicate numbers, the last one put wins in the map.
        List<Customer> customers = dao.findAll(AccountManager.getInstance().getCurrentAccount().getUserName());
        synchronized (customers) {
            this.customers.clear();
            for (Customer customer : customers) {
                this.customers.put(customer.getNumber(), customer);
            }
        }
    }

    public void clear() {
        customers.clear();
    }

    /**
     * Returns the map's live values view, so later cache changes show through it.
     */
    public Collection<Customer> getCustomers() {
        return customers.values();
    }

    public void remove(Customer customer) {
        customers.remove(customer.getNumber());
        dao.delete(customer);
    }

    /**
     * Looks only in the cache: a number that is not cached is neither removed nor deleted from the
     * store.
     */
    public void remove(String number) {
        Customer customer = getCustomer(number);
        if (customer != null) {
            remove(customer);
        }
    }

    public Customer getCustomer(String number) {
        return customers.get(number);
    }

    public boolean contains(Customer customer) {
        return customers.containsKey(customer.getNumber());
    }

    public boolean contains(String number) {
        return customers.containsKey(number);
    }

    /**
     * replace changes the cache only when the number is already cached, but the store update runs
     * either way.
     */
    public void update(Customer customer) {
        // Update Cache.
        customers.replace(customer.getNumber(), customer);
        // Update DB.
        dao.update(customer);
    }

    /**
     * An existing cached entry with the same number is overwritten before the store insert.
     */
    public void add(Customer customer) {
        // Add to Cache.
        synchronized (customers) {
            customers.put(customer.getNumber(), customer);
        }

        // Add to Db.
        dao.add(customer);
    }

    static class Lazy {
        static CustomerManager instance = new CustomerManager(HcaApplication.getInstance());
    }
}
