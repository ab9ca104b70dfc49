/*
 * Immutable holder for one balance result: account identity, balance and currency as strings, the
 * account type in English and Arabic, and the account owner.
 */
package sy.bank.cbs.models;

public class BalanceInquiry {

    private String account_source;
    private String account_number;
    private String balance;
    private String currency;
    private String account_type_en;
    private String account_type_ar;
    private String owner_account;

    /**
     * Stores the seven strings unchanged; the balance stays text, so any arithmetic or formatting
     * must parse it first, and a null argument comes back as null from its getter.
     */
    public BalanceInquiry(String account_source, String account_number, String balance, String currency, String account_type_en, String account_type_ar, String owner_account) {
        this.account_source = account_source;
        this.account_number = account_number;
        this.balance = balance;
        this.currency = currency;
        this.account_type_en = account_type_en;
        this.account_type_ar = account_type_ar;
        this.owner_account = owner_account;
    }

    public String getAccount_source() {
        return account_source;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAccount_type_en() {
        return account_type_en;
    }

    public String getAccount_type_ar() {
        return account_type_ar;
    }

    public String getOwner_account() {
        return owner_account;
    }
}
