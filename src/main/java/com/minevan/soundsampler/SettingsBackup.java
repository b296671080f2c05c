/*
 * Resets and imports the default SharedPreferences, each value carried as a key, a value and a
 * type tag. resetPreferences snapshots the keys it keeps, clears the store, writes the XML
 * defaults and then puts the snapshot back. Each import method reads a tab-separated file twice: a
 * first pass picks out numberbuttons, then the file is reopened through activity.projectPicker for
 * a second pass that writes either keys with "_" or keys without it. Callers must open reader on
 * the file before an import, and the import leaves reader pointing at its own closed second
 * reader.
 */
package com.minevan.soundsampler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Map;

public class SettingsBackup {

    /**
     * Must be opened by the caller before an import; while it is still null, readLine throws and
     * the import returns false.
     */
    BufferedReader reader = null;
    Context context;
    MainActivity activity;
    String exportFolder = "export";
    String importFileName = "import.txt";
    String message;

    /**
     * Returns false only if reading, clearing or rewriting fails as a whole; a single entry that
     * fails is silently dropped.
     */
    public boolean resetPreferences() {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            ArrayList<String[]> snapshot = new ArrayList<>();
            for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
                try {
                    if (entry.getValue() == null) continue;

                    String[] values = new String[3];

                    // Since && binds before ||, entries whose key contains "license" or "_" are
                    // not saved, so they do not survive the clear below.
                    if (entry.getKey().contains("license") || (entry.getKey().contains("_")) && (!entry.getKey().equals("numberbuttons")) && (!entry.getKey().equals("firstrun1")) && (!entry.getKey().equals("currentfolder")))
                        continue;

                    // Values of other types, such as string sets or longs, are dropped.
                    if (entry.getValue() instanceof String) {
                        values[0] = entry.getKey();
                        values[1] = entry.getValue().toString();
                        values[2] = "String";
                    } else if (entry.getValue() instanceof Boolean) {
                        values[0] = entry.getKey();
                        values[1] = entry.getValue().toString();
                        values[2] = "Boolean";
                    } else if (entry.getValue() instanceof Integer) {
                        values[0] = entry.getKey();
                        values[1] = entry.getValue().toString();
                        values[2] = "Integer";
                    } else if (entry.getValue() instanceof Float) {
                        values[0] = entry.getKey();
                        values[1] = entry.getValue().toString();
                        values[2] = "Float";
                    } else continue;

                    snapshot.add(values);


                } catch (Exception e) {
                }
            }

            // commit writes synchronously, so the steps below start from an empty store;
            // setDefaultValues with readAgain true then writes the defaults from R.xml.prefs.
            pref.edit().clear().commit();
            PreferenceManager.setDefaultValues(context, R.xml.prefs, true);

            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            // Saved values overwrite those defaults, so only keys missing from the snapshot end up
            // at their default.
            for (String[] saved : snapshot) {
                try {
                    switch (saved[2]) {
                        case "String":
                            prefsEditor.putString(saved[0], saved[1]);
                            break;
                        case "Boolean":
                            prefsEditor.putBoolean(saved[0], Boolean.parseBoolean(saved[1]));
                            break;
                        case "Integer":
                            prefsEditor.putInt(saved[0], Integer.parseInt(saved[1]));
                            break;
                        case "Float":
                            prefsEditor.putFloat(saved[0], Float.parseFloat(saved[1]));
                    }
                } catch (Exception e) {
                }
            }
            prefsEditor.commit();
            return true;

        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns true once both passes finish, even if no line was usable; lines with fewer than
     * three tab-separated fields throw inside the loop and are skipped.
     */
    public boolean importFromIntent(Intent intent) {

        try {
            String key, value, type;
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Used when the file has no valid numberbuttons line, so no suffix below 1000 is
            // filtered.
            int buttonCount = 1000;
            while (true) {
                String s = reader.readLine();
                try {
                    if (s == null) break;
                    key = s.split("\t")[0].trim();
                    value = s.split("\t")[1].trim();
                    type = s.split("\t")[2].trim();
                    if (key.equals("numberbuttons")) {
                        buttonCount = Integer.parseInt(value);
                        prefsEditor.putString(key, value);
                        prefsEditor.commit();
                    }
                } catch (Exception e) {
                }
            }
            reader.close();
            // The first pass consumed the reader, so the same file is opened again for the second
            // pass.
            reader = activity.projectPicker.readSelectedFile(intent);
            while (true) {
                String s = reader.readLine();
                try {
                    if (s == null) break;
                    key = s.split("\t")[0].trim();
                    value = s.split("\t")[1].trim();
                    type = s.split("\t")[2].trim();
                    if (!key.contains("_")) continue;

                    // keys without a numeric suffix are stored as well
                    boolean store = true;
                    try {
                        // The suffix after the last "_" is the index checked against buttonCount;
                        // e.g. numberbuttons 12 keeps "x_11" and drops "x_12".
                        int current = Integer.parseInt(key.substring(key.lastIndexOf("_") + 1));
                        if (current >= buttonCount) store = false;
                    } catch (Exception e) {
                    }

                    // An unknown type tag stores nothing.
                    if (store) {
                        if (type.equals("String")) {
                            prefsEditor.putString(key, value);
                        } else if (type.equals("Boolean")) {
                            prefsEditor.putBoolean(key, Boolean.parseBoolean(value));
                        } else if (type.equals("Integer"))
                            prefsEditor.putInt(key, Integer.parseInt(value));
                        else if (type.equals("Float"))
                            prefsEditor.putFloat(key, Float.parseFloat(value));
                    }
                } catch (Exception e) {
                }
            }
            prefsEditor.commit();
            reader.close();
            return true;

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same two-pass read as importFromIntent, but the second pass writes only keys without "_",
     * with no index check.
     */
    public boolean importLegacy(Intent intent) {
        try {

            String key, value, type;
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            while (true) {
                String s = reader.readLine();

                try {
                    if (s == null) break;
                    key = s.split("\t")[0].trim();
                    value = s.split("\t")[1].trim();
                    type = s.split("\t")[2].trim();
                    if (key.equals("numberbuttons")) {
                        // Parsed only to check that it is an integer; a non-numeric value throws
                        // and is not stored.
                        Integer.parseInt(value);
                        prefsEditor.putString(key, value);
                        prefsEditor.commit();
                    }
                } catch (Exception e) {
                }
            }
            reader.close();
            reader = activity.projectPicker.readSelectedFile(intent);
            while (true) {
                String s = reader.readLine();
                try {
                    if (s == null) break;
                    key = s.split("\t")[0].trim();
                    value = s.split("\t")[1].trim();
                    type = s.split("\t")[2].trim();
                    // numberbuttons has no "_", so its line is written again here with its own
                    // type tag.
                    if (key.contains("_")) continue;
                    if (type.equals("String")) {
                        prefsEditor.putString(key, value);
                    } else if (type.equals("Boolean")) {
                        prefsEditor.putBoolean(key, Boolean.parseBoolean(value));
                    } else if (type.equals("Integer"))
                        prefsEditor.putInt(key, Integer.parseInt(value));
                    else if (type.equals("Float"))
                        prefsEditor.putFloat(key, Float.parseFloat(value));

                } catch (Exception e) {
                }
            }
            prefsEditor.commit();
            reader.close();
            return true;


        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The Context must be a MainActivity, or the cast throws ClassCastException.
     */
    public SettingsBackup(Context c) {
        context = c;
        activity = (MainActivity) c;
        message = "";
    }
}
