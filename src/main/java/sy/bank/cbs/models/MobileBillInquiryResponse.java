/*
 * Wraps one BillInfo under the field bill_info.
 */
package sy.bank.cbs.models;

public class MobileBillInquiryResponse {
    private BillInfo bill_info;

    public BillInfo getBill_info() {
        return bill_info;
    }
}
