/*
 * Holds a transaction list together with the account source, number and balance it belongs to;
 * there is no constructor or setter, so all four fields are set only from outside the class.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class TransactionsList {

    private ArrayList<Transaction> transactions;

    private String account_source;
    private String account_number;
    private String balance;

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public String getAccount_source() {
        return account_source;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getBalance() {
        return balance;
    }
}
