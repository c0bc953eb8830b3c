package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The libraries one can sign in through, as the web API lists them. */
public class LibraryList {

    /** One library: the code sent with a library sign-in and the name the spinner shows. */
    public static class Library {
        private final String code;
        private final String name;

        public Library(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    private final List<Library> libraries = new ArrayList<>();

    /** Reads {"libraries": [{"code", "name"}, ...]}. */
    public static LibraryList parse(String json) throws JSONException {
        LibraryList list = new LibraryList();
        JSONArray a = new JSONObject(json).getJSONArray("libraries");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            list.libraries.add(new Library(o.getString("code"), o.optString("name")));
        }
        return list;
    }

    public List<Library> getLibraries() {
        return libraries;
    }
}
