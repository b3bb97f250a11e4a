/*
 * One answer choice of a question, with correctness and the image flag kept as strings;
 * QuestionData counts a choice as correct when mIsCorrectChoice equals "true" ignoring case.
 */
package com.selnelor.core.data;

public class QuestionChoicesData {

	public int mQuestionId;
	public int mChoiceId;
	public String mChoice;
	public String mIsCorrectChoice;
	public String mImage;
	public String mIsImage;

	public QuestionChoicesData(){};

	public QuestionChoicesData(int choiceId,String choice,String isCorrectChoice,String isImage,int questionId,String imageString){
		this.mQuestionId=questionId;
		this.mChoiceId=choiceId;
		this.mChoice=choice;
		this.mIsCorrectChoice=isCorrectChoice;
		this.mIsImage=isImage;
		this.mImage=imageString;
	}
}
