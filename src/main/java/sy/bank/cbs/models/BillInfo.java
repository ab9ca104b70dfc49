/*
 * Immutable holder for one mobile bill inquiry result: the paying account, the mobile number and
 * the bill amount, all as strings.
 */
package sy.bank.cbs.models;

public class BillInfo {
    private String account_source;
    private String account_number;
    private String mobile_number;
    private String bill_amount;

    /**
     * Stores the four arguments unchanged; the amount is text and is neither checked nor parsed
     * here.
     */
    public BillInfo(String account_source, String account_number, String mobile_number, String bill_amount) {
        this.account_source = account_source;
        this.account_number = account_number;
        this.mobile_number = mobile_number;
        this.bill_amount = bill_amount;
    }

    public String getAccount_source() {
        return account_source;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getBill_amount() {
        return bill_amount;
    }


}
