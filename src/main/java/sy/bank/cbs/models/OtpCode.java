/*
 * Pairs a transaction id with a code, readable only through getters.
 */
package sy.bank.cbs.models;

public class OtpCode {

    private String transId;
    private String code;

    public String getTransId() {
        return transId;
    }

    public String getCode() {
        return code;
    }
}
