/*
 * Tracks one question's chosen and correct choice ids and grades them. Choices are added without
 * duplicates and removed by value, and questionCorrect compares the two lists to return CORRECT,
 * WRONG or NOT_ANSWERED.
 */
package com.selnelor.core.data;

import java.util.ArrayList;

public class QuestionResult {

	int mQuestionId;
	int mSectionId;
	ArrayList<Integer> mCorrectChoiceId;
	ArrayList<Integer> mGotChoiceId;
	/**
	 * Codes 1 and 2 match the status values that OverallProgressData reads as correct and wrong.
	 */
	public static final int CORRECT=1;
	public static final int WRONG=2;
	public static final int NOT_ANSWERED=4;


	public QuestionResult(int questionId,ArrayList<Integer> correctChoiceId,ArrayList<Integer> gotChoiceId){
		this.mCorrectChoiceId=new ArrayList<Integer>();
		this.mGotChoiceId=new ArrayList<Integer>();
		this.mQuestionId=questionId;
		this.mCorrectChoiceId=correctChoiceId;
		this.mGotChoiceId=gotChoiceId;

	}
	
	public QuestionResult(int questionId,ArrayList<Integer> gotChoiceId){
		this.mCorrectChoiceId=new ArrayList<Integer>();
		this.mGotChoiceId=new ArrayList<Integer>();
		this.mQuestionId=questionId;
		this.mGotChoiceId=gotChoiceId;

	}

	public QuestionResult(int questionId,int sectionId){
		this.mCorrectChoiceId=new ArrayList<Integer>();
		this.mGotChoiceId=new ArrayList<Integer>();
		this.mQuestionId=questionId;
		this.mSectionId=sectionId;

	}

	public int getQuestionId(){
		return this.mQuestionId;
	}

	public int getSectionId(){
		return this.mSectionId;
	}

	/**
	 * Order does not matter: with correct [1, 3], got [3, 1] is CORRECT, got [1, 2] is WRONG
	 * because 2 is not found, got [1] is WRONG by size, and an empty or null list gives
	 * NOT_ANSWERED.
	 */
	public int questionCorrect(){
		if(this.mGotChoiceId==null || this.mCorrectChoiceId==null)
			return NOT_ANSWERED;
		if(this.mGotChoiceId.size()==0)
			return NOT_ANSWERED;
		if(this.mGotChoiceId.size()!=this.mCorrectChoiceId.size())
			return WRONG;

		boolean found=false;
		for(int i=0;i<this.mGotChoiceId.size();i++){
			for(int j=0;j<this.mCorrectChoiceId.size();j++){
				if(this.mGotChoiceId.get(i).equals(this.mCorrectChoiceId.get(j))){
					found=true;
					break;
				}
			}
			if(found)
				found=false;
			else
				return WRONG;
		}
		return CORRECT;
	}

	public void addGotChoice(int choice){
		boolean found=false;
		for (int i = 0; i < this.mGotChoiceId.size(); i++) {
			if(this.mGotChoiceId.get(i).intValue()==choice)
				found=true;
		}
		if(!found){
			this.mGotChoiceId.add(Integer.valueOf(choice));
		}
	}

	public void removeGotChoice(int choice){
		// Boxing selects remove(Object), so this removes the value choice rather than the element
		// at that index; an absent value is ignored.
		this.mGotChoiceId.remove(Integer.valueOf(choice));
	}

	public void addCorrectChoice(int choice){
		boolean found=false;
		for (int i = 0; i < this.mCorrectChoiceId.size(); i++) {
			if(this.mCorrectChoiceId.get(i).intValue()==choice)
				found=true;
		}
		if(!found){
			this.mCorrectChoiceId.add(Integer.valueOf(choice));
		}
	}

	/**
	 * Returns the live list, so changes a caller makes alter the grading.
	 */
	public ArrayList<Integer> getGotChoices(){
		return this.mGotChoiceId;
	}

	public ArrayList<Integer> getCorrectChoices(){
		return this.mCorrectChoiceId;
	}

}
