/*
 * Holds a batch's sequence number and name; the no-argument constructor leaves batchSeq at 0 and
 * batchName null until the setters run.
 */
package com.belsalor.doubtclearingapp.datamodel;

public class Batch {

    private int batchSeq;
    private String batchName;

    public Batch() {
    }

    public Batch(int batchSeq, String batchName) {
        this.batchSeq = batchSeq;
        this.batchName = batchName;
    }

    public int getBatchSeq() {
        return batchSeq;
    }

    public void setBatchSeq(int batchSeq) {
        this.batchSeq = batchSeq;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }
}
