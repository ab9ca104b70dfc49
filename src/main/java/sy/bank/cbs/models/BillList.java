/*
 * Wraps a list of Bill records read through getBillingsRec.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class BillList {

    private ArrayList<Bill> billingsRec;

    public ArrayList<Bill> getBillingsRec() {
        return billingsRec;
    }
}
