/*
 * A question with its list of choices, filled by LAppData and sortable by id through compareTo.
 * Two of the three constructors default mImage to an empty string.
 */
package com.selnelor.core.data;

import java.util.ArrayList;

public class QuestionData implements Comparable<QuestionData>{

	public ArrayList<QuestionChoicesData> mQuestionChoices;
	public String mQuestion;
	public String mFeedback;
	public int mId;
	public String mQuestionCode;
	public int mDisplayQustionNo;
	public int mSectionId;
	public String mImage;

	public QuestionData(){
		this.mQuestionChoices=new ArrayList<QuestionChoicesData>();
		this.mImage="";
	}

	public QuestionData(int id,String question,String feedback){
		this.mQuestionChoices=new ArrayList<QuestionChoicesData>();
		this.mImage="";
		this.mId=id;
		this.mQuestion=question;
		this.mFeedback=feedback;
	}

	public QuestionData(int id,String question,String feedback,int sectionId,String image){
		this.mQuestionChoices=new ArrayList<QuestionChoicesData>();
		this.mId=id;
		this.mQuestion=question;
		this.mFeedback=feedback;
		this.mSectionId=sectionId;
		this.mImage=image;
	}

	/**
	 * Counts choices whose mIsCorrectChoice equals "true" ignoring case, so a LAppData sample
	 * question yields 1; every choice must have that field set.
	 */
	public int getNoMultipleChoices(){
		int mult=0;	
		for(int i=0;i<mQuestionChoices.size();i++){
			if(mQuestionChoices.get(i).mIsCorrectChoice.equalsIgnoreCase("true")){
				mult++;
			}

		}
		return mult;
	}

	public void setImage(String image){
		this.mImage=image;
	}

	public String getImage(){
		return mImage;
	}

	/**
	 * Orders ascending by mId using comparisons rather than subtraction, so extreme ids cannot
	 * overflow.
	 */
	@Override
	public int compareTo(QuestionData another) {
		if(this.mId>another.mId)
			return 1;
		else if(this.mId<another.mId)
			return -1;
		else
			return 0;
	}

}
