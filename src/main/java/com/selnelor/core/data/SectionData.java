/*
 * A named, numbered section holding its questions. Both constructors create an empty question
 * list, and getFullString joins id and name, so 6 and "Section - Questions" give "6 Section -
 * Questions".
 */
package com.selnelor.core.data;

import java.util.ArrayList;

public class SectionData {

	public ArrayList<QuestionData> mQuestions;
	public int mSectionId;
	public String mSectionName;
	public boolean mEnabled;

	public SectionData(){
		this.mQuestions=new ArrayList<QuestionData>();
	}

	public SectionData(int id,String name, boolean enabled){
		this.mSectionId=id;
		this.mSectionName=name;
		this.mEnabled=enabled;
		this.mQuestions=new ArrayList<QuestionData>();
	}

	public String getFullString(){
		return this.mSectionId+" "+this.mSectionName;
	}

}
