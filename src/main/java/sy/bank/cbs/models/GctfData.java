/*
 * Bundles two lists, governorates and service types, each read through its own getter; nothing in
 * the class sets them.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class GctfData {

    private ArrayList<Governorate> governates_list;

    private ArrayList<ServiceType> servicetypes_list;

    public ArrayList<Governorate> getGovernates_list() {
        return governates_list;
    }

    public ArrayList<ServiceType> getServicetypes_list() {
        return servicetypes_list;
    }
}
