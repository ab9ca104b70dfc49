/*
 * Holds a name and code pair; nothing in the class sets them.
 */
package sy.bank.cbs.models;

public class ServiceType{

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
