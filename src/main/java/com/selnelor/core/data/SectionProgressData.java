/*
 * Plain holder for one section's tally: entry and section ids, correct, wrong and out-of counts,
 * and a time. With no constructor, each field starts at 0 or false until it is set.
 */
package com.selnelor.core.data;

public class SectionProgressData {

	int 	mEntryId;	    
	int		mSectionId;
	int		mCorrect;
	int		mOutOf;
	long	mTime;
	int mWrong;
	boolean mPracticeTest;
	
	public int getEntryId(){
		return this.mEntryId;
	}
	
	public int getSectionId(){
		return this.mSectionId;
	}
	
	public int getCorrect(){
		return this.mCorrect;
	}
	
	public int getOutOf(){
		return this.mOutOf;
	}
	
	public int getWrong(){
		return this.mWrong;
	}
	
	public long getTime(){
		return this.mTime;
	}
	
	public void setTime(long time){
		this.mTime=time;
	}
	
	public void setEntryId(int id){
		this.mEntryId=id;
	}
	
	public void setSectionId(int id){
		this.mSectionId=id;
	}
	
	public void setCorrect(int corr){
		this.mCorrect=corr;
	}
	
	public void setOutOf(int outOf){
		this.mOutOf=outOf;
	}
	
	public void setWrong(int wrong){
		this.mWrong=wrong;
	}
}
