/*
 * Holds branch entries, each typed as Atm, read through getBranches.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class BranchesList {

    private ArrayList<Atm> branches;


    public ArrayList<Atm> getBranches() {
        return branches;
    }
}
