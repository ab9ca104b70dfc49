/*
 * Wraps a list of Service items given to its constructor, under services_items.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class ServiceList {

    private ArrayList<Service> services_items;

    public ServiceList(ArrayList<Service> services_items) {
        this.services_items = services_items;
    }

    public ArrayList<Service> getServices_items() {
        return services_items;
    }
}
