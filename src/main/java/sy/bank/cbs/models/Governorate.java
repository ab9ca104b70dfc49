package sy.bank.cbs.models;

/**
 * The name is shown; the code is what requests send. Both are only set by deserialization.
 */
public class Governorate {

    private String name;
    /**
     * Text, never parsed here, so it is sent back exactly as received.
     */
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
