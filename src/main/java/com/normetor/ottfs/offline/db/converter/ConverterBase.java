/*
 * Content protections become a JSON array of objects with schemeIdUri and pssh, the pssh bytes as
 * single-line Base64. Each from/to pair must agree on that layout for stored rows to read back. A
 * JSONException during reading or writing surfaces as an IllegalArgumentException wrapping it.
 */
package com.normetor.ottfs.offline.db.converter;

import android.util.Base64;

import androidx.room.TypeConverter;

import com.normetor.ottfs.offline.dash.ContentProtection;
import com.normetor.ottfs.offline.model.Download;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Room column converters of DownloadEntity: the state by name, lists as JSON arrays.
 */
public abstract class ConverterBase {
    @TypeConverter
    public static String fromState(Download.State state) {
        return state.name();
    }

    @TypeConverter
    public static Download.State toState(String name) {
        // valueOf throws IllegalArgumentException for a stored name with no matching constant.
        return Download.State.valueOf(name);
    }

    @TypeConverter
    public static String fromStrings(List<String> strings) {
        return new JSONArray(strings).toString();
    }

    @TypeConverter
    public static List<String> toStrings(String json) {
        try {
            JSONArray array = new JSONArray(json);
            List<String> strings = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.getString(i));
            }
            return strings;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @TypeConverter
    public static String fromContentProtections(List<? extends ContentProtection> protections) {
        try {
            JSONArray array = new JSONArray();
            for (ContentProtection protection : protections) {
                array.put(new JSONObject()
                        .put("schemeIdUri", protection.schemeIdUri)
                        .put("pssh", Base64.encodeToString(protection.pssh, Base64.NO_WRAP)));
            }
            return array.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @TypeConverter
    public static List<? extends ContentProtection> toContentProtections(String json) {
        try {
            JSONArray array = new JSONArray(json);
            List<ContentProtection> protections = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Passes the stored Base64 text, not decoded bytes, to the two-string
                // ContentProtection constructor.
                protections.add(new ContentProtection(object.getString("schemeIdUri"), object.getString("pssh")));
            }
            return protections;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
