/*
 * Holds a list of Atm entries; no constructor or setter fills it.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class AtmList {

    private ArrayList<Atm> atms;


    public ArrayList<Atm> getAtms() {
        return atms;
    }
}
