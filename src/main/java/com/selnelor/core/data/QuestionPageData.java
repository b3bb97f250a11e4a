/*
 * Groups sections, questions, StatsData values in a Hashtable keyed by integer, and stored
 * TestState entries. The constructor creates every collection empty, so none is null afterwards.
 */
package com.selnelor.core.data;

import java.util.ArrayList;
import java.util.Hashtable;

//data to go onto the question page
public class QuestionPageData {

	public ArrayList<SectionData> mSectionData;
	public ArrayList<QuestionData> mQuestions;
	public Hashtable<Integer,StatsData> mQStats;
	public ArrayList<TestState> mStoredQuestions;

	public QuestionPageData(){
		this.mSectionData=new ArrayList<SectionData>();
		this.mQuestions=new ArrayList<QuestionData>();
		this.mQStats=new Hashtable<Integer, StatsData>();
		this.mStoredQuestions=new ArrayList<TestState>();

	}
}
