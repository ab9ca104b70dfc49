/*
 * Wraps a list of Service items given to its constructor, under the name service_info.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class ServiceInfo{

    private ArrayList<Service> service_info;

    public ServiceInfo(ArrayList<Service> service_info) {
        this.service_info = service_info;
    }

    public ArrayList<Service> getService_info() {
        return service_info;
    }
}
