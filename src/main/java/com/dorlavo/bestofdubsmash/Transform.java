/*
 * Reads and writes the favorites list as JSON in data.json under the app's files directory, using
 * Jackson. The context-only constructor is for reading with toObject, and the list constructor
 * writes a given list with toJSON. The map constructor reads the current file and appends the map,
 * so a following toJSON saves the old entries plus the new one.
 */
package com.dorlavo.bestofdubsmash;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Transform {
    private List<HashMap<String,String>> list;
    private HashMap<String,String> map;
    ObjectMapper mapper;
    private File file;

    public Transform(Context context) {
        file = new File(context.getFilesDir(), "data.json");
    }

    public Transform(Context context, List<HashMap<String,String>> list) {
        this.list = list;
        file = new File(context.getFilesDir(), "data.json");
    }

    public Transform(Context context, HashMap<String,String> map) {
        file = new File(context.getFilesDir(), "data.json");
        // toObject returns an empty list rather than null, so add works even before the file
        // exists.
        list = toObject();
        list.add(map);
    }

    protected void toJSON(){
        mapper = new ObjectMapper();
        try {

            // Replaces the file's whole content with list.
            mapper.writeValue(file, list);
            System.out.println(mapper.writeValueAsString(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry saved under id. It is found by id, as its other fields may differ
     * from the row's.
     */
    static void removeId(List<HashMap<String,String>> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            // Uses equals, so only an exact id match is removed; with no match the list is left
            // unchanged.
            if (id.equals(list.get(i).get("id"))) {
                list.remove(i);
                return;
            }
        }
    }

    /**
     * Returns an empty list when no file exists or reading fails.
     */
    protected List<HashMap<String,String>> toObject() {
        mapper = new ObjectMapper();
        try {
            if(file.exists()){
                list = mapper.readValue(file, new TypeReference<List<HashMap<String, String>>>(){});
                System.out.println(list);
            }
            else
                list = new ArrayList<HashMap<String, String>>();
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<HashMap<String, String>>();
        }
    }
}
