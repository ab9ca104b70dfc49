/*
 * Wraps one BalanceInquiry under the field balance_info, read through its getter.
 */
package sy.bank.cbs.models;

public class BalanceInquiryResponse {

    private BalanceInquiry balance_info;

    public BalanceInquiry getBalance_info() {
        return balance_info;
    }
}
