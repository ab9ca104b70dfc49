/*
 * Wraps the ExchangePrice list given to its constructor; the getter returns that same list, so
 * changes made through it are shared.
 */
package sy.bank.cbs.models;

import java.util.ArrayList;

public class ExchangePriceList{
    private ArrayList<ExchangePrice> exchange_items;

    public ExchangePriceList(ArrayList<ExchangePrice> exchange_items) {
        this.exchange_items = exchange_items;
    }

    public ArrayList<ExchangePrice> getExchange_items() {
        return exchange_items;
    }
}
