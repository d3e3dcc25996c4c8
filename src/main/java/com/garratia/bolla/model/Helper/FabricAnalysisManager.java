package com.garratia.bolla.model.Helper;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * This class keep tracking of a list of fragments and tell crashlytics
 * to save them as keys to determine later which fragment has just been opened
 * before the app cashed
 */
public class FabricAnalysisManager {
    public static ArrayList<String> fabricList = new ArrayList<>();

    public static void addNewView(String fragmentName) {
        // Only the ten most recent names are kept, oldest dropped first. The whole list is
        // rewritten under one Crashlytics key on every call.
        if (fabricList.size() >= 10) {
            fabricList.remove(0);
        }
        fabricList.add(fragmentName);

        Crashlytics.setString("TAG_FRAGMENT_NAME", fabricList.toString());
    }
}
