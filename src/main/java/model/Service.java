package model;

/** A service (a book collection) the signed-in account subscribes to. */
public class Service {

    private final String id;

    public Service(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
