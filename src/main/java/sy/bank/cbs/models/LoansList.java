/*
 * Wraps a list of Service items, here named loans_items, given to its constructor.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class LoansList{

    private ArrayList<Service> loans_items;

    public LoansList(ArrayList<Service> loans_items) {
        this.loans_items = loans_items;
    }

    public ArrayList<Service> getLoans_items() {
        return loans_items;
    }
}
