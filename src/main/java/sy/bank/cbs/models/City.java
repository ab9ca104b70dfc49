package sy.bank.cbs.models;

/**
 * The id is text and is sent back as is when asking for a city's ATMs or branches.
 */
public class City {

    /**
     * Kept as text, so leading zeros or letters survive the round trip.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
