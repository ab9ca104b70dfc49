package sy.bank.cbs.models;

import com.google.gson.JsonElement;

/**
 * Envelope of every reply except login: the status flag decides success, and data carries the
 * payload as a JSON tree.
 */
public class ServerResponse {

    /**
     * A primitive, so a reply without it reads as false and counts as a failure.
     */
    private boolean status;
    private int code;
    private String message;
    /**
     * May be an object, an array or JSON null; each caller converts it to its own model.
     */
    private JsonElement data;

    public boolean isStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
