/*
 * Plain holder pairing a subject's number with its name.
 */
package com.belsalor.doubtclearingapp.datamodel;

/**
 * Holds a subject's sequence number and name.
 */
public class Subject {

    private int subjectSeq;
    private String subjectName;

    /**
     * Leaves subjectSeq at 0 and subjectName null until the setters run.
     */
    public Subject() {
    }

    /**
     * Sets both fields at once, for a subject whose number and name are already known.
     */
    public Subject(int subjectSeq, String subjectName) {
        this.subjectSeq = subjectSeq;
        this.subjectName = subjectName;
    }

    public int getSubjectSeq() {
        return subjectSeq;
    }

    public void setSubjectSeq(int subjectSeq) {
        this.subjectSeq = subjectSeq;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
