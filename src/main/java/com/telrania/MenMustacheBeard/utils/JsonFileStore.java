/*
 * Keeps one JSON object per tag as <tag>.json in the app's files directory. The private
 * preferences file json_file_store holds, under the same tag, the change tag that copy was saved
 * with. isPreferenceMatching compares a given change tag with that record and checks that the file
 * exists; readJsonFile parses the stored copy; saveJsonFile writes a new copy and then records its
 * change tag.
 */
package com.telrania.MenMustacheBeard.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

// A stored copy of a json file per tag, valid while the server's change tag (kept in preferences) is the same
public class JsonFileStore {
    private static final String PREFS = "json_file_store";

    private static File file(String tag, Context context) {
        return new File(context.getFilesDir(), tag + ".json");
    }

    /**
     * False when nothing was recorded for tag (saved is null) or when the file is gone; changeTag
     * must not be null, because equals is called on it.
     */
    public boolean isPreferenceMatching(String tag, String changeTag, Context context) {
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(tag, null);
        return changeTag.equals(saved) && file(tag, context).exists();
    }

    public JSONObject readJsonFile(String tag, Context context) {
        File f = file(tag, context);
        // A missing file has length 0, so the FileInputStream below throws and null is returned,
        // as it is for contents that don't parse.
        byte[] data = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(data);
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveJsonFile(String tag, String changeTag, JSONObject json, Context context) {
        try (FileOutputStream out = new FileOutputStream(file(tag, context))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after a successful write, so a failed write keeps the previous change tag;
        // apply() stores it asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(tag, changeTag).apply();
    }
}
