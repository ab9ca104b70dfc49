/*
 * Wraps one TransactionsList under the field transaction_info.
 */
package sy.bank.cbs.models;

public class TransactionsResponse {

    private TransactionsList transaction_info;

    public TransactionsList getTransaction_info() {
        return transaction_info;
    }
}
