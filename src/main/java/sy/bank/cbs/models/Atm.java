package sy.bank.cbs.models;

/**
 * One ATM or branch. Coordinates are text; callers parse them and skip an entry missing either.
 */
public class Atm {

    private String title;
    /**
     * Null when the reply has no coordinate; callers skip such an entry.
     */
    private String latitude;
    private String longitude;

    public String getTitle() {
        return title;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
