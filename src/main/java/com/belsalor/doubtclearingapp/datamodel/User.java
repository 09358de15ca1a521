/*
 * Holds the signed-in user's account fields and the batches they belong to. The batch list stays
 * inside and is reached only through clearBatch, addBatch and getBatchNameList.
 */
package com.belsalor.doubtclearingapp.datamodel;

import java.util.ArrayList;

/**
 * The logged-in user as APP_LOGIN returns it, with the credentials typed on the login screen.
 */
public class User {

    private int userSeq;
    private String emailId;
    private String password;
    private String userRoles;
    private String name;
    private String picturePath;
    private String studentClass;
    /**
     * Starts empty rather than null, so getBatchNameList works before any batch is added.
     */
    private ArrayList<Batch> batchList = new ArrayList<>();

    public int getUserSeq() {
        return userSeq;
    }

    public void setUserSeq(int userSeq) {
        this.userSeq = userSeq;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(String userRoles) {
        this.userRoles = userRoles;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getStudentClass() {
        return studentClass;
    }

    public void setStudentClass(String studentClass) {
        this.studentClass = studentClass;
    }

    public void clearBatch() {
        batchList.clear();
    }

    /**
     * No duplicate check: the same batch added twice lists its name twice, so refilling the list
     * needs clearBatch first.
     */
    public void addBatch(int batchSeq, String batchName) {
        batchList.add(new Batch(batchSeq, batchName));
    }

    /**
     * The batch names joined by ", ".
     */
    public String getBatchNameList() {
        // Example: batches "A" then "B" give "A, B"; an empty list gives "". The separator goes
        // only before the second and later names.
        StringBuilder names = new StringBuilder();
        for (Batch batch : batchList) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(batch.getBatchName());
        }
        return names.toString();
    }
}
