/*
 * Holds the app key sent as AppKey in every install and download report.
 */
package com.galriria.app.wall;

/**
 * AppWall常量类
 */
public class AppWallConstants {
    public static final String APP_KEY = "YOUR_APP_KEY";

}
