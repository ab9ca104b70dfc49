/*
 * Wraps the Governorate list given to its constructor and returns that same reference from its
 * getter.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class GovernoratesList {

    private ArrayList<Governorate> governates_list;

    public GovernoratesList(ArrayList<Governorate> governates_list) {
        this.governates_list = governates_list;
    }

    public ArrayList<Governorate> getGovernates_list() {
        return governates_list;
    }

}
