/*
 * Immutable holder for one exchange rate row: an id, a title, the price change and the buy and
 * sale prices.
 */
package sy.bank.cbs.models;

public class ExchangePrice {

    private String id;
    private String title;
    private String price_change;
    private String buy;
    private String sale;

    /**
     * Prices and change are kept as unparsed strings, so any numeric use must convert them first.
     */
    public ExchangePrice(String id, String title, String price_change, String buy, String sale) {
        this.id = id;
        this.title = title;
        this.price_change = price_change;
        this.buy = buy;
        this.sale = sale;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice_change() {
        return price_change;
    }

    public String getBuy() {
        return buy;
    }

    public String getSale() {
        return sale;
    }
}
