package com.belsalor.doubtclearingapp.mentor.account;

import com.belsalor.doubtclearingapp.apihandlers.EntutoServerCallHelper;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.datamodel.MentorSubject;
import com.belsalor.doubtclearingapp.datamodel.Topic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountPresenter implements EntutoServerCallHelper.ResponseListener {

    private ArrayList<MentorSubject> mentorSubjects;
    private AccountListener listener;


    public AccountPresenter(AccountListener listener) {
        this.listener = listener;
    }

    /*Server Call for Get Topic list*/
    //Getting all the subject and topics of the mentor
    public void getMentorSubjects(){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_seq", String.valueOf(CachedData.getInstance().getLoggedInUser().getUserSeq()));
        new EntutoServerCallHelper(listener.getActivityContext(),
                "GET_MENTOR_SUBJECTS_TOPICS", "MENTOR")
                .processRequest(params, this,null);
    }

    @Override
    public void onSuccess(JSONObject response, String requestType, Object requestData) {
        if(requestType.equals("GET_MENTOR_SUBJECTS_TOPICS")){
            try{
                //Grouping the subjects and its topics
                //Getting topic list and listing it from GET_MENTOR_SUBJECTS_TOPICS API
                JSONArray mentorSubjectTopic = response.getJSONArray("data");
                mentorSubjects = new ArrayList<>();
                for(int arrayIdx = 0; arrayIdx < mentorSubjectTopic.length(); arrayIdx++){
                    JSONObject mentorSubjectTopicObj = mentorSubjectTopic.getJSONObject(arrayIdx);

                    //Getting subject id and checking already in the list
                    // if it is not there then adding it to the list
                    int subjectPosition = getSubjectPosition(mentorSubjectTopicObj.getInt("subject_seq"));
                    if(subjectPosition == -1){
                        MentorSubject mentorSubject = new MentorSubject();
                        mentorSubject.setSubjectSeq(mentorSubjectTopicObj.getInt("subject_seq"));
                        mentorSubject.setSubjectName(mentorSubjectTopicObj.getString("subject_name"));
                        mentorSubjects.add(mentorSubject);
                        subjectPosition = mentorSubjects.size()-1; //subject position to add respective topic list
                    }

                    //Adding the topic to contain with the subjects
                    if(mentorSubjectTopicObj.getInt("topic_seq") != -1){ //excluding topic which is -1
                        //if the topic is already there then it will be not added to the list
                        if(getSubjectTopicPosition(subjectPosition,mentorSubjectTopicObj.getInt("topic_seq")) == -1) {
                            mentorSubjects.get(subjectPosition).addTopic(
                                    new Topic(
                                            mentorSubjectTopicObj.getInt("topic_seq"),
                                            mentorSubjectTopicObj.getString("topic_name")
                                    ));
                        }
                    }
                }

                listener.setSubjectTopics(mentorSubjects);

            }catch (Exception ex){

            }
        }
    }

    @Override
    public void onFailure(String errorCode, String requestType, JSONObject jsonObject, Object requestData) {

    }

    //Position of the subject in the list, or -1 if not found
    private int getSubjectPosition(int subjectSeq){
        int position = 0;
        if(mentorSubjects != null){
            for(MentorSubject subject: mentorSubjects){
                if(subject.getSubjectSeq() == subjectSeq)
                    return position;
                position = position + 1;
            }
        }
        return -1;
    }

    private int getSubjectTopicPosition(int subjectPosition, int topicSeq){

        int position = 0;
        //Position of the topic within the subject, or -1 if not found
        if(mentorSubjects.get(subjectPosition).getTopicArrayList() != null){
            for(Topic topic: mentorSubjects.get(subjectPosition).getTopicArrayList()){
                if(topic.getTopicSeq() == topicSeq){
                    return position;
                }
                position = position + 1;
            }
        }
        return -1;
    }
}
