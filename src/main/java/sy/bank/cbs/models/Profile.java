package sy.bank.cbs.models;

/**
 * The signed-in user's details; fields are only set by deserialization.
 */
public class Profile {

    /**
     * Any field the reply leaves out stays null; code that shows it must handle that.
     */
    private String name;
    private String mobile;
    private String email;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
