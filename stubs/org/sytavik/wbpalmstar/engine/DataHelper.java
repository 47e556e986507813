package org.sytavik.wbpalmstar.engine;

import com.google.gson.Gson;

/** Stand-in for the hybrid engine's shared JSON helper (the engine is not in the tree). */
public class DataHelper {

    public static Gson gson = new Gson();
}
