/*
 * Pairs a subtopic sequence number with its name; the no-argument constructor leaves the number at
 * 0 and the name null, while the two-argument constructor sets both.
 */
package com.belsalor.doubtclearingapp.datamodel;

/**
 * Represents a subtopic within a topic
 */

public class SubTopic{
    private int subTopicSeq;
    private String subTopicName;

    public SubTopic() {
    }

    public SubTopic(int subTopicSeq, String subTopicName) {
        this.subTopicSeq = subTopicSeq;
        this.subTopicName = subTopicName;
    }

    public int getSubTopicSeq() {
        return subTopicSeq;
    }

    public void setSubTopicSeq(int subTopicSeq) {
        this.subTopicSeq = subTopicSeq;
    }

    public String getSubTopicName() {
        return subTopicName;
    }

    public void setSubTopicName(String subTopicName) {
        this.subTopicName = subTopicName;
    }
}
