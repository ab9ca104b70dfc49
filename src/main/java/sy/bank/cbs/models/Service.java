package sy.bank.cbs.models;

/**
 * One service or loan. Icon and image are URLs; the body is HTML text. Fields are only set by
 * deserialization.
 */
public class Service {

    private String id;
    private String title;
    private String icon;
    private String image;
    /**
     * HTML markup, so it must be rendered as HTML rather than shown as plain text.
     */
    private String body;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getBody() {
        return body;
    }
}
