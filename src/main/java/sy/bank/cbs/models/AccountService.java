package sy.bank.cbs.models;

/**
 * One operation offered on an account with its state and fees, all kept as text. Fields are only
 * set by deserialization.
 */
public class AccountService {

    private String service_id;
    private String status;
    private String cost;
    /**
     * Like cost, stays null when the reply leaves it out; no number parsing happens here.
     */
    private String min_cost;

    public String getService_id() {
        return service_id;
    }

    public String getStatus() {
        return status;
    }

    public String getCost() {
        return cost;
    }

    public String getMin_cost() {
        return min_cost;
    }
}
