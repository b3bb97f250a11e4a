/*
 * Holds one recorded attempt and unpacks its comma-separated results string into a list of
 * StatsData, one per entry. The constructor also reads an optional leading slash-separated list of
 * choice ids into mOrderedChoices, while setResultsString re-parses a new string but replaces only
 * the stats. The int practice code maps to two flags: 1 sets practice, 3 sets by-section, and any
 * other value leaves both false.
 */
package com.selnelor.core.data;

import java.util.ArrayList;

public class OverallProgressData {
	long mTime;
	int mAttempt;
	int mValue;
	int mOutOf;
	boolean mPractice;
	boolean mBySection;
	String mResultsList;
	ArrayList<StatsData> mStatsData=new ArrayList<StatsData>();
	String mCorrectList;
	String mWrongList;
	ArrayList<Integer> mOrderedChoices;
	
	public OverallProgressData(long time,int attempt,int value,int outOf,int practice, String results){
		this.mTime=time;
		this.mAttempt=attempt;
		this.mValue=value;
		this.mOutOf=outOf;
		this.mPractice=practice==1;
		this.mBySection=practice==3;
		this.mResultsList=results;
		this.mOrderedChoices=new ArrayList<Integer>();
		String[] details=this.mResultsList.split(",");
		int startPos=0;
		// The check scans the whole string, but only details[0] is parsed as the ordered list; for
		// example "3/1/2,1:6:53:3" gives [3, 1, 2] and one stats entry.
		if(mResultsList.contains("/")){
			String[] stringVals=details[0].split("/");
			for(int j=0;j<stringVals.length;j++){
				mOrderedChoices.add(Integer.parseInt(stringVals[j]));
			}
			startPos=1;//skip the ordered choices
		}
		for(int q=startPos;q<details.length;q++){
			// Each entry reads status:sectionId:questionId[:choices]; status "1" is correct, "2"
			// is wrong, and any other value counts as neither.
			String[] detailsval=details[q].split(":");
			boolean correct=detailsval[0].equals("1");
			boolean wrong=detailsval[0].equals("2");
			ArrayList<Integer> gotChoices=new ArrayList<Integer>();
			
			if(detailsval.length>3){
				// Several chosen ids are joined by "!" and empty pieces are skipped, so "1!!3"
				// yields [1, 3]; with no fourth field the list stays empty.
				if(detailsval[3].contains("!")){
					String[] gotC=detailsval[3].split("!");
					for(int j=0;j<gotC.length;j++){

						if(gotC[j]!=null && gotC[j].trim().length()>0){
							gotChoices.add(Integer.parseInt(gotC[j]));
						}

					}
				}else{
					gotChoices.add(Integer.parseInt(detailsval[3]));
				}
			}
			
			this.mStatsData.add(new StatsData(Integer.parseInt(detailsval[2]), Integer.parseInt(detailsval[1]), correct?1:0, wrong?1:0,gotChoices));
		}
	}
	
	public void setTime(long time){
		this.mTime=time;
	}
	
	public void setAttempt(int attempt){
		this.mAttempt=attempt;
	}
	
	public void setValue(int value){
		this.mValue=value;
	}
	
	
	public long getTime(){
		return this.mTime;
	}
	
	public int getAttempt(){
		return this.mAttempt;
	}
	
	public int getValue(){
		return this.mValue;
	}
	
	public int getOutOf(){
		return this.mOutOf;
	}
	
	public boolean getPractice(){
		return this.mPractice;
	}
	
	public boolean getBySection(){
		return this.mBySection;
	}
	
	public void setOutOf(int val){
		mOutOf=val;
	}
	
	
	public void setPractice(int value){
		this.mPractice=value==1;
	}
	
	public void setSection(int val){
		this.mBySection=val==3;
	}
	
	public void setPractice(boolean value){
		this.mPractice=value;
	}
	
	public void setResultsString(String value){
		this.mResultsList=value;
		
		// Unlike the constructor, this requires every entry to have four fields and has no
		// ordered-choice prefix. It splits choices on "|", escaped because split takes a regex,
		// and leaves mOrderedChoices unchanged.
		String[] details=this.mResultsList.split(",");
		this.mStatsData.clear();
		for(int q=0;q<details.length;q++){
			String[] detailsval=details[q].split(":");
			boolean correct=detailsval[0].equals("1");
			boolean wrong=detailsval[0].equals("2");
			ArrayList<Integer> gotChoices=new ArrayList<Integer>();
			if(detailsval[3].contains("|")){
				String[] gotC=detailsval[3].split("\\|");
				for(int j=0;j<gotC.length;j++){
					gotChoices.add(Integer.parseInt(gotC[j]));
				}
			}else{
				gotChoices.add(Integer.parseInt(detailsval[3]));
			}
			this.mStatsData.add(new StatsData(Integer.parseInt(detailsval[2]), Integer.parseInt(detailsval[1]), correct?1:0, wrong?1:0,gotChoices));
		}
	}
	
	public String getResultsString(){
		return this.mResultsList;
	}
	
	public ArrayList<StatsData> getStatsDetails(){
		return this.mStatsData;
	}
	
	public void setCorrectList(String corretLIst){
		this.mCorrectList=corretLIst;
	}
	
	public String getCorrectList(){
		return this.mCorrectList;
	}
	
	public void setWrongList(String wrongList){
		this.mWrongList=wrongList;
	}
	
	public String getWrongList(){
		return this.mWrongList;
	}
	
	/**
	 * Requires setCorrectList to have been called first; the ids come back as strings split on
	 * commas.
	 */
	public String[] getCorrectIds(){
		String correct=getCorrectList();
		return correct.split(",");
	}
	
	public String[] getWrongIds(){
		String correct=getWrongList();
		return correct.split(",");
	}
	
	public ArrayList<Integer> getChoiceOrder(){
		return this.mOrderedChoices;
	}
	
	
}
