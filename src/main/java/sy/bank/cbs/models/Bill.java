/*
 * Represents one bill record with billing identifiers, status, amounts, dates and payment limits,
 * all held as strings. Two flags, for selection and expansion, are the only fields here that can
 * be changed after creation.
 */
package sy.bank.cbs.models;

public class Bill {

    private String billingNo;
    private String billNo;
    private String billStatus;
    private String dueAmount;
    private String feeAmount;
    private String issueDate;
    private String openDate;
    private String dueDate;
    private String expiryDate;
    private String closeDate;
    private String serviceType;
    private String billType;
    /**
     * The permission and limit values for partial and over payment are strings, so callers must
     * compare or parse them themselves; this class enforces no relation between the lowest and
     * highest amounts.
     */
    private String allowPart;
    private String lowestToPay;
    private String highestToPay;
    private String allowOver;
    private String highestToOverPay;
    private String message;
    /**
     * Primitive flag, so it starts false and can never be null.
     */
    private boolean isSelected;
    /**
     * Starts false, but as a boxed Boolean it can be set to null through setExpanded, and unboxing
     * that null in a condition would throw a NullPointerException.
     */
    private Boolean expanded = false;


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public String getBillingNo() {
        return billingNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getOpenDate() {
        return openDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getBillType() {
        return billType;
    }

    public String getAllowPart() {
        return allowPart;
    }

    public String getLowestToPay() {
        return lowestToPay;
    }

    public String getHighestToPay() {
        return highestToPay;
    }

    public String getAllowOver() {
        return allowOver;
    }

    public String getHighestToOverPay() {
        return highestToOverPay;
    }

    public String getMessage() {
        return message;
    }
}
