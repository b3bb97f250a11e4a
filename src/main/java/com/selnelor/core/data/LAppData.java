/*
 * Builds an in-memory set of sample sections, each holding two questions with three choices where
 * only the third is marked correct. Two counters, mQIdCount and mSectionIdCount, advance on every
 * insert, so question and section ids stay distinct within one instance. Each insert method
 * appends its finished section to mSections, and getQuestionCount then walks those sections to
 * total the questions.
 */
package com.selnelor.core.data;

import java.util.ArrayList;

public class LAppData {

	/**
	 * Filled only by the appends in insertQuestionsChoices and insertSectionQs; a section passed
	 * in twice is listed twice.
	 */
	public ArrayList<SectionData> mSections;
	public int mTotalNumberOfQuestions;
	public static int MAX_TEST_QUESTIONS=5;
	/**
	 * Next question id, read and then incremented for each new question, so a fresh instance hands
	 * out 53, 54, 55 and so on.
	 */
	int mQIdCount=53;
	int mSectionIdCount=6;
	public boolean mLappFormat;

	public LAppData(){
		this.mSections=new ArrayList<SectionData>();
		this.mTotalNumberOfQuestions=0;
		this.mLappFormat=true;
	}

	/**
	 * Adds two questions to section, with ids taken in order from mQIdCount, then appends section
	 * to mSections; section.mQuestions must be non-null. Choice ids restart at 1 for each
	 * question, and correctness is the string "true" or "false", which is later matched ignoring
	 * case.
	 */
	public void insertQuestionsChoices(SectionData section,String appender){
		QuestionData q1=new QuestionData();
		q1.mId=mQIdCount++;
		q1.mQuestion=appender+" and some text ?";
		q1.mQuestionChoices=new ArrayList<QuestionChoicesData>();
		q1.mFeedback=" ";

		QuestionChoicesData o1=new QuestionChoicesData();
		o1.mChoiceId=1;
		o1.mIsCorrectChoice="false";
		o1.mChoice="a) choice for Q"+q1.mId+" false "+appender;
		q1.mQuestionChoices.add(o1);

		QuestionChoicesData o2=new QuestionChoicesData();
		o2.mChoiceId=2;
		o2.mIsCorrectChoice="false";
		o2.mChoice="b) choice for Q"+q1.mId+" false "+appender;
		q1.mQuestionChoices.add(o2);

		QuestionChoicesData o3=new QuestionChoicesData();
		o3.mChoiceId=3;
		o3.mIsCorrectChoice="true";
		o3.mChoice="c) choice for Q"+q1.mId+" true "+appender;
		q1.mQuestionChoices.add(o3);

		section.mQuestions.add(q1);

		QuestionData q2=new QuestionData();
		q2.mId=mQIdCount++;
		q2.mQuestion=appender+" and some text ?";
		q2.mQuestionChoices=new ArrayList<QuestionChoicesData>();
		q2.mFeedback=" ";

		QuestionChoicesData o4=new QuestionChoicesData();
		o4.mChoiceId=1;
		// Unlike the first question's choices, these labels embed the question text rather than
		// appender.
		o4.mChoice="a) choice for Q"+q2.mId+" false "+q2.mQuestion;
		o4.mIsCorrectChoice="false";
		q2.mQuestionChoices.add(o4);

		QuestionChoicesData o5=new QuestionChoicesData();
		o5.mChoiceId=2;
		o5.mIsCorrectChoice="false";
		o5.mChoice="b) choice for Q"+q2.mId+" false "+q2.mQuestion;
		q2.mQuestionChoices.add(o5);

		QuestionChoicesData o6=new QuestionChoicesData();
		o6.mChoiceId=3;
		o6.mIsCorrectChoice="true";
		o6.mChoice="c) choice for Q"+q2.mId+" true "+q2.mQuestion;
		q2.mQuestionChoices.add(o6);	

		section.mQuestions.add(q2);
		mSections.add(section);

	}
	
	/**
	 * On a fresh instance this creates sections 6 and 7, holding questions 53, 54 and 55, 56
	 * respectively.
	 */
	public void insertDefaultData(){
		SectionData section1=new SectionData();
		section1.mSectionId=mSectionIdCount++;
		section1.mSectionName="Section - Questions";
		section1.mQuestions=new ArrayList<QuestionData>();
		insertQuestionsChoices(section1, " this is a question ");

		SectionData section2=new SectionData();
		section2.mSectionId=mSectionIdCount++;
		section2.mSectionName="Section - More Questions ";
		section2.mQuestions=new ArrayList<QuestionData>();
		insertQuestionsChoices(section2, " this is another question ");
	}

	public void insertDefaultMoreData(){

		SectionData section1=new SectionData();
		section1.mSectionId=mSectionIdCount++;
		section1.mSectionName="Section - Questions Data";
		section1.mQuestions=new ArrayList<QuestionData>();
		insertQuestionsChoices(section1, " this is question data");

		SectionData section2=new SectionData();
		section2.mSectionId=mSectionIdCount++;
		section2.mSectionName="Section - More Questions Data";
		section2.mQuestions=new ArrayList<QuestionData>();
		insertQuestionsChoices(section2, " this is another question data");

	}

	/**
	 * Same shape as insertQuestionsChoices, with two questions of three choices, ids from
	 * mQIdCount and the section appended at the end, but the choice text is fixed and name is
	 * spliced into each question.
	 */
	public void insertSectionQs(SectionData section, String name){
		QuestionData q1=new QuestionData();
		q1.mId=mQIdCount++;
		q1.mQuestion="what is "+name+" name???";
		q1.mQuestionChoices=new ArrayList<QuestionChoicesData>();
		q1.mFeedback=" ";

		QuestionChoicesData o1=new QuestionChoicesData();
		o1.mChoiceId=1;
		o1.mChoice="a)) my name";
		q1.mQuestionChoices.add(o1);

		QuestionChoicesData o2=new QuestionChoicesData();
		o2.mChoiceId=2;
		o2.mChoice="b)) his middle name";
		q1.mQuestionChoices.add(o2);

		QuestionChoicesData o3=new QuestionChoicesData();
		o3.mChoiceId=3;
		o3.mChoice="c)) my surname";
		q1.mQuestionChoices.add(o3);

		section.mQuestions.add(q1);

		QuestionData q2=new QuestionData();
		q2.mId=mQIdCount++;
		q2.mQuestion="what is "+name+" DOB???";
		q2.mQuestionChoices=new ArrayList<QuestionChoicesData>();
		q2.mFeedback=" ";
		
		QuestionChoicesData o4=new QuestionChoicesData();
		o4.mChoiceId=1;
		o4.mChoice="a)) his age";
		q2.mQuestionChoices.add(o4);

		QuestionChoicesData o5=new QuestionChoicesData();
		o5.mChoiceId=2;
		o5.mChoice="b)) my DOB";
		q2.mQuestionChoices.add(o5);

		QuestionChoicesData o6=new QuestionChoicesData();
		o6.mChoiceId=3;
		o6.mChoice="c)) his name";
		q2.mQuestionChoices.add(o6);	

		section.mQuestions.add(q2);
		mSections.add(section);

	}

	public void insertSection2(){

	}

	/**
	 * Both sections get the same name, so only their ids from mSectionIdCount tell them apart.
	 */
	public void insertDefaultMoreData2(){

		SectionData section1=new SectionData();
		section1.mSectionId=mSectionIdCount++;
		section1.mSectionName="Section - More Questions Data";
		section1.mQuestions=new ArrayList<QuestionData>();
		insertQuestionsChoices(section1, " this is more question data");

		SectionData section2=new SectionData();
		section2.mSectionId=mSectionIdCount++;
		section2.mSectionName="Section - More Questions Data";
		section2.mQuestions=new ArrayList<QuestionData>();
		insertQuestionsChoices(section2, " this is even question data");

	}

	/**
	 * Counts by visiting every question in every section, so the result equals the sum of the
	 * section sizes and is 0 when there are no sections.
	 */
	public int getQuestionCount(){
		int noQuestions=0;
		for (int j = 0; j < mSections.size(); j++) {
			for(int k=0;k<mSections.get(j).mQuestions.size();k++){
				noQuestions++;
			}
		}
		return noQuestions;
	}
	
	public void clearUp(){
	}

}
