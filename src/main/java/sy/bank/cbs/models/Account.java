/*
 * Immutable holder for one account: its id and number, its type and branch each as an id plus a
 * display value, and its source, all as strings.
 */
package sy.bank.cbs.models;

public class Account {

    private String account_id;
    private String account_number;
    private String account_type_id;
    private String account_type;
    private String account_source;
    private String account_branch_id;
    private String account_branch;

    /**
     * All seven values are stored as given, with no validation, so a null argument is simply
     * returned as null by its getter; the ids and their display values are kept side by side and
     * nothing checks that they match.
     */
    public Account(String account_id, String account_number, String account_type_id, String account_type, String account_source, String account_branch_id, String account_branch) {
        this.account_id = account_id;
        this.account_number = account_number;
        this.account_type_id = account_type_id;
        this.account_type = account_type;
        this.account_source = account_source;
        this.account_branch_id = account_branch_id;
        this.account_branch = account_branch;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getAccount_type_id() {
        return account_type_id;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getAccount_source() {
        return account_source;
    }

    public String getAccount_branch_id() {
        return account_branch_id;
    }

    public String getAccount_branch() {
        return account_branch;
    }
}
