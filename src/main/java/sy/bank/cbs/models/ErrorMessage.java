/*
 * Carries one message string, readable only through its getter.
 */
package sy.bank.cbs.models;

public class ErrorMessage {

    private String message;

    public String getMessage() {
        return message;
    }

}
