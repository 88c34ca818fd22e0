/*
 * Holds app-wide static state shared across classes: an output path, a Settings reference, an
 * activity flag, left menu entries, a progress value, and a path and name pair.
 */
package com.dorsalia.ffmpeg;

import android.support.annotation.NonNull;

import com.dorsalia.audioeditor.LeftMenuList;

import java.util.ArrayList;
import java.util.List;

public class MyResources {


    @NonNull
    public static String Myoutputpath = "";
    static Settings settings;
    public static boolean activity = true;
    @NonNull
    public static List<LeftMenuList> listLeftmenu = new ArrayList<>();
    public static int progressVal;
    public static String strVidPath = "", strname = "";

}
