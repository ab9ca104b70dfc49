/*
 * Wraps the Account list given to its constructor; the getter returns that same list reference,
 * not a copy.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class AccountsList {

    private ArrayList<Account> accounts_list;

    public AccountsList(ArrayList<Account> accounts_list) {
        this.accounts_list = accounts_list;
    }

    public ArrayList<Account> getAccounts_list() {
        return accounts_list;
    }


}
