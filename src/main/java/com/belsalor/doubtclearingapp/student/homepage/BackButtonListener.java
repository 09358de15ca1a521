/*
 * Lets a page handle the system back press itself, returning true when it consumed it.
 */
package com.belsalor.doubtclearingapp.student.homepage;

public interface BackButtonListener {
    boolean onBackPressed();
}
