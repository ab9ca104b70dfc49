/*
 * Wraps a list of AccountService items, exposed only through a getter.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class AccountServicesList {
    private ArrayList<AccountService> services_list;

    public ArrayList<AccountService> getServices_list() {
        return services_list;
    }
}
