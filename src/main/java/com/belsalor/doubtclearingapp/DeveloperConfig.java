/*
 * Static flags; EntutoServerCallHelper logs only when allLogEnabled and entutoservercallhelper are
 * both true.
 */
package com.belsalor.doubtclearingapp;

public class DeveloperConfig {

    public static boolean allLogEnabled;

    public static boolean entutoservercallhelper;
    public static boolean serverconnectorlog =   true;
    public static int rowsPerPage = 20;
    public static boolean productionUrl =  true;

}
