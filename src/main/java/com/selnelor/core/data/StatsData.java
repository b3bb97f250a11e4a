/*
 * Per-question outcome built by OverallProgressData: question and section ids, correct and wrong
 * flags that it sets to 0 or 1, and the chosen choice ids.
 */
package com.selnelor.core.data;

import java.util.ArrayList;

public class StatsData {

	private int mQId;
	private int mSectionId;
	private int mCorrect;
	private int mWrong;
	private ArrayList<Integer> mGotChoises=new ArrayList<Integer>();

	public StatsData(int qId,int secId,int correct,int wrong,ArrayList<Integer> gotChoises){
		this.mQId=qId;
		this.mSectionId=secId;
		this.mCorrect=correct;
		this.mWrong=wrong;
		// The list is stored as passed, not copied, so it stays shared with whoever built it;
		// getGotChoices returns that same list.
		this.mGotChoises=gotChoises;
	}

	public int getQId(){
		return this.mQId;
	}

	public int getSectionId(){
		return this.mSectionId;
	}

	public int getCorrect(){
		return this.mCorrect;
	}

	public int getWrong(){
		return this.mWrong;
	}

	public void setQId(int qId){
		this.mQId=qId;
	}

	public void setSectionId(int secId){
		this.mSectionId=secId;
	}

	public void setCorrect(int correct){
		this.mCorrect=correct;
	}

	public void setWrong(int wrong){
		this.mWrong=wrong;
	}

	public ArrayList<Integer> getGotChoices(){
		return this.mGotChoises;
	}

	public void setGotChoices(ArrayList<Integer> gotChoices){
		this.mGotChoises=gotChoices;
	}
}
