package com.pelveRo.LinkLink;

import android.app.Application;

/**
 * The app's Application: holds the screen size LinkLink measures and the folder of the save files.
 */
public class TApplication extends Application {
    public static int stageWidth;
    public static int stageHeight;
    public static String FilePath;

    @Override
    public void onCreate() {
        super.onCreate();
        FilePath = getFilesDir().getAbsolutePath();
    }
}
