package drawing.core.model;

/**
 * An element drawn on a page (a signature, a stroke, a shape), with the user who owns it.
 */
public class DrawElement {
    private final String ownerId;

    public DrawElement(String ownerId) {
        this.ownerId = ownerId;
    }

    /** The user id of the element's owner: for a signature field, its signee. */
    public String getOwnerId() {
        return ownerId;
    }
}
