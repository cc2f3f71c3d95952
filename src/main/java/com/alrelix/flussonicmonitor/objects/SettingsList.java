/*
 * Keeps the server entries in one static, lazily loaded list shared by all callers. The list is
 * read from and written to Storage under the key "SETTINGS_LIST" as Gson JSON. get must run first,
 * because add and remove use the list without loading it.
 */
package com.alrelix.flussonicmonitor.objects;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import lt.pririno.storage.Storage;

public class SettingsList implements Serializable {

    private static ArrayList<Settings> list;


    private static void Load(Context mContext){
       Storage storage = new Storage(mContext);
       Gson gson = new Gson();
       String json = storage.load("SETTINGS_LIST");

       if(json != null){

           java.lang.reflect.Type listType = new TypeToken< ArrayList<Settings>>(){}.getType();
           list = gson.fromJson(json, listType);

           Log.d("JSON_SIZE",Integer.toString(list.size()));
       }else {
            list = new ArrayList<Settings>();
        }
    }

    public static ArrayList<Settings> get(Context mContext){
        // After loading, an empty list gets one default entry, and the list is written back to
        // storage on every call.
        if(list == null) Load(mContext);

        if(list.size() == 0)add();

        save(mContext);

        return list;
    }

    public static void add(){

        Settings settings = new Settings();

        // Names the entry by its future position: with two entries present, the new one is "Server
        // 03".
        settings.setName("Server " + String.format("%02d",(list.size() + 1)));

        list.add(settings);
    }

    private static String serialize(){

        Gson gson = new Gson();

        return gson.toJson(list);
    }

    public static void save(Context mContext){

        Storage storage = new Storage(mContext);

        storage.save("SETTINGS_LIST",serialize());

    }

    public static void remove(int selected,Context mContext){

        // Refuses to remove the last remaining entry, so the list never drops below one; selected
        // must be a valid index.
        if(list.size() <= 1) return;

        list.remove(selected);

        save(mContext);
    }

}
