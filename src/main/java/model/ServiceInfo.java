package model;

import org.json.JSONObject;

/** A service of the signed-in account with its name, as the sign-in answer lists it. */
public class ServiceInfo extends Service {

    private final String name;

    public ServiceInfo(String id, String name) {
        super(id);
        this.name = name;
    }

    public static ServiceInfo parse(JSONObject o) {
        return new ServiceInfo(o.optString("id"), o.optString("name"));
    }

    public String getName() {
        return name;
    }
}
