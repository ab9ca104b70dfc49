/*
 * Immutable holder for one transaction line: a line value, a date, an amount and a transaction
 * code, all strings.
 */
package sy.bank.cbs.models;

public class Transaction {

    private String line;
    private String date;
    private String amount;
    private String transCode;

    /**
     * The date and amount are stored as given, unparsed and unchecked.
     */
    public Transaction(String line, String date, String amount, String transCode) {
        this.line = line;
        this.date = date;
        this.amount = amount;
        this.transCode = transCode;
    }

    public String getLine() {
        return line;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransCode() {
        return transCode;
    }
}
