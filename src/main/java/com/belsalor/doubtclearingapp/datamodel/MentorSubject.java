/*
 * Subject subclass holding a list of topics that is created on the first addTopic.
 */
package com.belsalor.doubtclearingapp.datamodel;

import java.util.ArrayList;

public class MentorSubject extends Subject {

    ArrayList<Topic> topicArrayList;

    /**
     * Reports 0 before any topic is added, while getTopicArrayList still returns null then.
     */
    public int getTopicArrayListCount() {
        return topicArrayList == null ? 0 : topicArrayList.size();
    }

    public void addTopic(Topic topic) {
        if(topicArrayList == null) {
            topicArrayList = new ArrayList<Topic>();
        }

        topicArrayList.add(topic);
    }


    public ArrayList<Topic> getTopicArrayList() {
        return topicArrayList;
    }
}
