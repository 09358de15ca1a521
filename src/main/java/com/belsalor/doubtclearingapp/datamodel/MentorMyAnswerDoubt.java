package com.belsalor.doubtclearingapp.datamodel;

/**
 * A Question the mentor answered; its acceptance and rating are the Question's own.
 */
public class MentorMyAnswerDoubt extends Question {
}
