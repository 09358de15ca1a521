/*
 * Process-wide singleton, created lazily on the first getInstance call, holding the logged-in User
 * and one Object passed between screens. clearLoginData drops only the user and leaves the
 * transfer object in place.
 */
package com.belsalor.doubtclearingapp.datamodel;

public class CachedData {

    private User loggedInUser;
    private Object transferObject;
    private static CachedData instance = null;
    private CachedData() {
    }

    public static CachedData getInstance() {

        if(instance == null) {
            instance = new CachedData();
        }
        return instance;
    }

    public User getLoggedInUser() {
        return loggedInUser;
    }

    public void setLoggedInUser(User loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public void clearLoginData() {
        loggedInUser = null;
    }

    public Object getTransferObject() {
        return transferObject;
    }

    public void setTransferObject(Object transferObject) {
        this.transferObject = transferObject;
    }
}
