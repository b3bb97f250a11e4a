/*
 * Wraps one SQLite database for a quiz. It loads parsed question sets into the sections, questions
 * and question_choices tables and reads them back as section and question objects. It saves
 * in-progress answers per screen in test_state, and records finished tests in overall_progress
 * with per-question tallies in stats_progress. Callers create the handler, call open() before
 * other methods and close() when done; every method works through the shared mDb. Question picking
 * has two steps: a filter query collects ids by their stats_progress tallies, then
 * getQuestionsInSections and getQuestionData fetch those questions with their choices and can draw
 * a random subset. Batched writes such as saveTestState and insertTestData run in a transaction so
 * the batch commits together.
 */
package com.selnelor.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelor.core.data.LAppData;
import com.selnelor.core.data.OverallProgressData;
import com.selnelor.core.data.QuestionChoicesData;
import com.selnelor.core.data.QuestionData;
import com.selnelor.core.data.QuestionResult;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.data.StatsData;
import com.selnelor.core.data.TestParseFile;
import com.selnelor.core.data.TestState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class DAOHandler {

	/**
	 * Null until open() and again after close(). Methods that use it outside a try block throw a
	 * NullPointerException when it is null. Methods that use it inside one print the error and
	 * return their default.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Created once per handler and supplies the writable database in open().
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public DAOHandler(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	/**
	 * Opens only when no database is held or the held one was closed, so repeated calls reuse the
	 * same connection.
	 */
	public void open() {
		if (mDb == null || !mDb.isOpen()) {
			mDb = mDbHelper.getWritableDatabase();
		}
	}
	
	/**
	 * The helper is kept, so open() can reopen after close(). mDb is nulled, and closing twice
	 * does no harm.
	 */
	public void close()	{
		if ( mDbHelper != null ){
			mDbHelper.close();
		}
		if ( mDb != null ){
			mDb.close();
			mDb = null;
		}
	}
	
	/**
	 * Replaces the saved answers for one screen: the delete of its old rows and all the inserts
	 * commit together in one transaction. order_field takes the list index i so getSavedTestState
	 * can restore the original order; states for questions 12, 7 and 30 get order_field 0, 1 and
	 * 2.
	 */
	public void saveTestState(ArrayList<TestState> testState, int screenId){
		mDb.beginTransaction();
		mDb.delete("test_state", "screen_id = ?", new String[]{String.valueOf(screenId)});
		
		for (int i = 0; i < testState.size(); i++){
			TestState state = testState.get(i);
			
			ContentValues cv = new ContentValues();
			cv.put("screen_id", screenId);
			cv.put("question_id", state.getId());
			cv.put("selected", state.getSelected());
			cv.put("order_field", i);
			mDb.insert("test_state", null, cv);
			
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	/**
	 * Clears the overall test history only; per-question tallies in stats_progress keep their
	 * rows.
	 */
	public void resetProgress() {
		mDb.delete("overall_progress", null, null);
	}
	
	/**
	 * Deletes the saved answers of one screen, leaving sessions of other screens as they are.
	 */
	public void removeSavedSession(int screenId){
		mDb.beginTransaction();
		mDb.delete("test_state", "screen_id = ?", new String[]{String.valueOf(screenId)});
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	/**
	 * Reports whether any test_state row exists for the screen. Each row only adds an empty
	 * TestState to a local list, and the list size decides the result. A failed query also returns
	 * false, the same as no saved session.
	 */
	public boolean getSavedState(int screenId){
		ArrayList<TestState> testState = new ArrayList<TestState>();
		
		try{			
			Cursor c = mDb.rawQuery("select screen_id from test_state where screen_id = ?" ,  new String [] {String.valueOf(screenId)} ); 
	
		    if (c.moveToFirst()) {
		        do { 
		        	TestState ts = new TestState();
		        	testState.add(ts);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return testState.size() > 0 ? true : false;
	}
	
	/**
	 * Rebuilds a screen's saved answers in the order they were saved by sorting on order_field;
	 * only question_id and selected are read into each TestState. An empty list comes back both
	 * when nothing was saved and when the query fails.
	 */
	public ArrayList<TestState> getSavedTestState(int screenId){
		ArrayList<TestState> testState = new ArrayList<TestState>();
		
		try{
			Cursor c = mDb.rawQuery("select screen_id, question_id, selected, order_field from test_state where screen_id = ? " + " order by order_field asc" ,  new String [] {String.valueOf(screenId)} ); 
			
			int idColumnIndex = c.getColumnIndex("question_id");
			int selectedColumnIndex = c.getColumnIndex("selected");
			
		    if (c.moveToFirst()) {
		        do { 
		        	
		        	int id = c.getInt(idColumnIndex);
		        	String selected = c.getString(selectedColumnIndex);
		        	TestState ts = new TestState(id, selected);
		        	testState.add(ts);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return testState;
	}

	/**
	 * Loads the stats_progress rows for the given questions into a table keyed by question id.
	 * Questions without a row are absent from the result rather than zero-filled.
	 */
	public Hashtable<Integer, StatsData> getQstats(ArrayList<QuestionData> questions ){
		String qIds = "";
		String params = "";
		// The ids are joined with commas into the in clause: questions 4, 9 and 15 give "4,9,15".
		for ( int i = 0; i< questions.size(); i++ ){
			if ( i == 0 ){
				qIds += questions.get(i).mId;
				params += "?";
			}
			else{
				qIds += "," + questions.get(i).mId;
				params += ",?";
			}
		}
		
		Hashtable<Integer, StatsData> results = new Hashtable<Integer, StatsData>();
		Cursor c = null;
		try{
		 	c = mDb.rawQuery("select question_id, section_id, correct_count, wrong_count from stats_progress where question_id in  ("+qIds+") " ,  null); 
			
			int idColumnIndex = c.getColumnIndex("question_id");
			int sectionIdColumnIndex = c.getColumnIndex("section_id");
			int correctColumnIndex = c.getColumnIndex("correct_count");
			int wrongColumnIndex = c.getColumnIndex("wrong_count");
			
		    if (c.moveToFirst()) {
		        do { 
		        	
		        	int qid = c.getInt(idColumnIndex);
		        	StatsData stats = new StatsData(qid, c.getInt(sectionIdColumnIndex), c.getInt(correctColumnIndex), c.getInt(wrongColumnIndex), null);
		        	results.put(qid, stats);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
			if ( c != null){
				c.close();
			}
		}
		return results;
	}
	
	/**
	 * Counts questions with no stats_progress row. insertStats adds a row only once a question has
	 * a correct or wrong answer, so these are questions with no recorded answer since the tallies
	 * were last cleared. count() yields a single row, so the loop sets count once.
	 */
	public int getNotDoneQuestionsCount(){
		int count = 0;
		try{			
			Cursor c = mDb.rawQuery("select count(question_id) from questions"
					+" where question_id not in ( select question_id from stats_progress)" , null ); 
			
		    if (c.moveToFirst()) {
		        do { 
		        	count = c.getInt(0);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts questions answered both right and wrong at least once, meaning both tallies are above
	 * zero.
	 */
	public int getOccaisionllyWrongQuestionsCount(){
		int count = 0;
		try{			
			Cursor c = mDb.rawQuery("select count(question_id) from questions"
					+" where question_id in ( select question_id from stats_progress"
					+" where correct_count > 0 and wrong_count > 0 )", null ); 
			
		    if (c.moveToFirst()) {
		        do { 
		        	count = c.getInt(0);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts questions with at least one wrong answer and no correct one; a null correct_count
	 * counts as zero here.
	 */
	public int getWrongEveryTimeQuestionsCount(){
		int count = 0;
		try{			
			Cursor c = mDb.rawQuery("select count(question_id) from questions"
					+" where question_id in ( select question_id from stats_progress"
					+" where (correct_count == 0  or correct_count is null) and wrong_count > 0 )", null ); 
			
		    if (c.moveToFirst()) {
		        do { 
		        	count = c.getInt(0);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	

	
	/**
	 * Collects the ids of questions with no stats_progress row and maps each id to its section,
	 * then hands the map to getQuestionsInSections to load the questions. A null or empty
	 * sectionIds searches every section; otherwise only the listed sections are searched.
	 */
	public ArrayList<QuestionData> getNotDoneQuestions(String[] sectionIds, int limit, ArrayList<QuestionData> banned){
		Hashtable<Integer, Integer> qsections = new Hashtable<Integer,Integer>();
		
		if ( sectionIds != null && sectionIds.length > 0) {
			
			// One placeholder per section id, bound in order to sectionIds: three ids give
			// "?,?,?".
			String params = "?";
			for (int i =1; i<sectionIds.length; i++){
				params += ",?";
			}
			
			try{			
				Cursor c = mDb.rawQuery("select question_id, section_id from questions"
						+" where section_id in ("+params+") and question_id not in ( select question_id from stats_progress)" , sectionIds); 
				
			    if (c.moveToFirst()) {
			        do { 
			        	qsections.put(c.getInt(0), c.getInt(1));
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else{
			try{			
				Cursor c = mDb.rawQuery("select question_id, section_id from questions"
						+" where question_id not in ( select question_id from stats_progress)" , null ); 
				
			    if (c.moveToFirst()) {
			        do { 
			        	qsections.put(c.getInt(0), c.getInt(1));
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return getQuestionsInSections(sectionIds, qsections, limit, banned);
	}	
	
	/**
	 * Same two-branch shape as getNotDoneQuestions, but keeps questions whose correct and wrong
	 * tallies are both positive.
	 */
	public ArrayList<QuestionData> getOccaisionllyWrongQuestions(String[] sectionIds, int limit, ArrayList<QuestionData> banned){
		Hashtable<Integer, Integer> qsections = new Hashtable<Integer,Integer>();
		
		if ( sectionIds != null && sectionIds.length > 0) {
			
			String params = "?";
			for (int i =1; i<sectionIds.length; i++){
				params += ",?";
			}
			
			try{			
				Cursor c = mDb.rawQuery("select question_id, section_id from questions"
						+" where section_id in ("+params+") and question_id in ( select question_id from stats_progress"
						+" where correct_count > 0 and wrong_count > 0 )" , sectionIds); 
				
			    if (c.moveToFirst()) {
			        do { 
			        	qsections.put(c.getInt(0), c.getInt(1));
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else{
			try{			
				Cursor c = mDb.rawQuery("select question_id, section_id from questions"
						+" where question_id in ( select question_id from stats_progress"
						+" where correct_count > 0 and wrong_count > 0 )" , null ); 
			    if (c.moveToFirst()) {
			        do { 
			        	qsections.put(c.getInt(0), c.getInt(1));
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return getQuestionsInSections(sectionIds, qsections, limit, banned);
	}
	
	/**
	 * Same shape again, selecting questions by the correct_count and wrong_count filter written in
	 * the queries below. The section branch and the all-sections branch use the same filter text.
	 */
	public ArrayList<QuestionData> getWrongEveryTimeQuestions(String[] sectionIds, int limit, ArrayList<QuestionData> banned){
		Hashtable<Integer, Integer> qsections = new Hashtable<Integer,Integer>();
		
		if (sectionIds != null && sectionIds.length > 0) {
			String params = "?";
			for (int i =1; i<sectionIds.length; i++){
				params += ",?";
			}
			
			try{			
				Cursor c = mDb.rawQuery("select question_id, section_id from questions"
						+" where section_id in ("+params+") and question_id in ( select question_id from stats_progress"
						+" where correct_count == 0  or correct_count is null and wrong_count > 0 )" , sectionIds); 
			    if (c.moveToFirst()) {
			        do { 
			        	qsections.put(c.getInt(0), c.getInt(1) );
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else{
			try{			
				Cursor c = mDb.rawQuery("select question_id, section_id from questions"
						+" where question_id in ( select question_id from stats_progress"
						+" where correct_count == 0  or correct_count is null and wrong_count > 0 )" , null); 
			    if (c.moveToFirst()) {
			        do { 
			        	qsections.put(c.getInt(0), c.getInt(1) );
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}

		return getQuestionsInSections(sectionIds, qsections, limit, banned);
	}
	
	/**
	 * Turns the id map into the id array for getQuestionData. Every key of qsections is joined
	 * with commas. Then each question in banned whose id is not already a key is appended, so it
	 * is fetched along with the filtered ones. Example: keys {3, 8} and banned ids 8 and 11 give
	 * "3,8,11", which splits into ["3","8","11"]. banned must not be null; pass an empty list for
	 * none.
	 */
	public ArrayList<QuestionData> getQuestionsInSections(String[] sectionIds, Hashtable<Integer, Integer> qsections, int limit, ArrayList<QuestionData> banned){
		
		Enumeration<Integer> keys = qsections.keys();
		StringBuffer question_ids = new StringBuffer();
		// Shared by both loops so a separator is added only after the first id and the string
		// never starts with a comma.
		boolean first = true;
		while ( keys.hasMoreElements() ) {
			int qid = keys.nextElement();
			
			if ( !first ) question_ids.append(",");
			question_ids.append(qid);
			first = false;
		}
		
		for (int i =0; i< banned.size(); i++){
			int question_id = banned.get(i).mId;
			boolean contains = qsections.containsKey(question_id);
			if ( !contains ){
				if ( !first ) question_ids.append(",");
				question_ids.append(question_id);
				first = false;
			}
		}
		return getQuestionData(question_ids.toString().split(","), limit);
	}
	
	/**
	 * Merges sections from the database into the caller's list. Rows for the given ids are read,
	 * and each one whose mSectionId is not already present is appended; the passed list itself is
	 * changed and returned. Null or empty ids return it unchanged without a query. Example:
	 * sections holds ids 1 and 2 and ids are "2","5", so section 5 is appended and section 2 is
	 * skipped.
	 */
	public ArrayList<SectionData> getSectionsIn(String[] sectionIds, ArrayList<SectionData> sections ){
	
		if ( sectionIds == null || sectionIds.length == 0 ){
			return sections;
		}
		
		ArrayList<SectionData> results = new ArrayList<SectionData>();
		String params = "?";
		for (int i =1; i<sectionIds.length; i++){
			params += ",?";
		}
		
		try{
		 	Cursor c = mDb.rawQuery("select section_id, section_name, section_enabled from sections where section_id in  ("+ params +") " ,  sectionIds); 
		    if (c.moveToFirst()) {
		        do { 
		        	// section_enabled is stored as the text "true" or "false", so the boolean
		        	// comes from a string comparison.
		        	results.add(new SectionData(c.getInt(0), c.getString(1), c.getString(2).equals("true") ? true : false));
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		for ( int i =0; i<results.size(); i++){
			boolean contains = false;
			for ( int j=0; j < sections.size(); j++){
				if ( sections.get(j).mSectionId == results.get(i).mSectionId){
					contains = true;
					break;
				}
			}
			if ( !contains ){
				sections.add( results.get(i));
			}
		}
		return sections;
	}
	
	/**
	 * Finds the distinct sections holding at least one question with no stats row and merges them
	 * into sections through getSectionsIn. If the query fails, ids stays null; if it finds
	 * nothing, ids has length zero. Both cases make getSectionsIn return the list unchanged.
	 */
	public ArrayList<SectionData> getNotDoneQuestionsSections(ArrayList<SectionData> sections){
		String[] ids = null;
		try{			
			Cursor c = mDb.rawQuery("select distinct(section_id) from questions"
					+" where question_id not in ( select question_id from stats_progress)" , null ); 
			// Sized from the cursor's row count so each row fills the next slot in order.
			ids = new String[c.getCount()];
		    if (c.moveToFirst()) {
		    	int i = 0;
		        do { 
		        	ids[i] = Integer.toString(c.getInt(0));
		        	i ++;
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return getSectionsIn(ids, sections);
	}

	/**
	 * Same as getNotDoneQuestionsSections, for sections holding questions whose tallies are both
	 * positive.
	 */
	public ArrayList<SectionData> getOccaisionllyWrongQuestionsSections(ArrayList<SectionData> sections){
		String[] ids = null;
		try{			
			Cursor c = mDb.rawQuery("select distinct(section_id) from questions"
					+" where question_id in ( select question_id from stats_progress"
					+" where correct_count > 0 and wrong_count > 0 )" , null ); 
			ids = new String[c.getCount()];
		    if (c.moveToFirst()) {
		    	int i = 0;
		        do { 
		        	ids[i] = Integer.toString(c.getInt(0));
		        	i ++;
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return getSectionsIn(ids, sections);
	}
	
	/**
	 * Same again, for sections holding questions picked by the wrong-answer filter in the query
	 * below.
	 */
	public ArrayList<SectionData> getWrongEveryTimeQuestionsSections(ArrayList<SectionData> sections){
		String[] ids = null;
		try{			
			Cursor c = mDb.rawQuery("select distinct(section_id) from questions"
					+" where question_id in ( select question_id from stats_progress"
					+" where correct_count == 0  or correct_count is null and wrong_count > 0 )" , null ); 
			ids = new String[c.getCount()];
		    if (c.moveToFirst()) {
		    	int i = 0;
		        do { 
		        	ids[i] = Integer.toString(c.getInt(0));
		        	i ++;
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return getSectionsIn(ids, sections);
	}
	
	/**
	 * Counts one section's questions with no stats row. The cursor's row count is the result, and
	 * distinct keeps each question id once. Returns 0 on error.
	 */
	public int getNotDoneQuestionsSectionStats(int sectionId){
		int count = 0;
		try{
		 	Cursor c = mDb.rawQuery("select distinct(question_id) from questions"
					+" where section_id = ? and question_id not in ( select question_id from stats_progress)" , new String[]{Integer.toString(sectionId)}); 
			count = c.getCount();
			c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts one section's questions whose correct and wrong tallies are both positive; 0 on
	 * error.
	 */
	public int getOccaisionllyWrongQuestionsSectionsStats(int sectionId){
		int count = 0;
		try{
		 	Cursor c = mDb.rawQuery("select distinct(question_id) from questions"
					+" where section_id = ? and question_id in ( select question_id from stats_progress"
					+" where correct_count > 0 and wrong_count > 0 )" , new String[]{Integer.toString(sectionId)}); 
			count = c.getCount();
			c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts one section's questions answered correctly at least once and never wrongly, treating
	 * a null wrong_count as zero.
	 */
	public int getCorrectQuestionsSectionsStats(int sectionId){
		int count = 0;
		try{
		 	Cursor c = mDb.rawQuery("select distinct(question_id) from questions"
					+" where section_id = ? and question_id in ( select question_id from stats_progress"
					+" where correct_count > 0 and ( wrong_count == 0 or wrong_count is null ) )" , new String[]{Integer.toString(sectionId)}); 
			count = c.getCount();
			c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts one section's questions with a wrong answer and no correct one, treating a null
	 * correct_count as zero.
	 */
	public int getWrongEveryTimeQuestionsSectionsStats(int sectionId){
		int count = 0;
		try{			
		 	Cursor c = mDb.rawQuery("select distinct(question_id) from questions"
					+" where section_id = ? and question_id in ( select question_id from stats_progress"
					+" where wrong_count > 0 and (correct_count == 0  or correct_count is null))" , new String[]{Integer.toString(sectionId)}); 
			count = c.getCount();
			c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Reads one stats column for one question. column is put into the SQL text as it is, so it
	 * must be a stats_progress column name such as correct_count or wrong_count. Returns 0 when
	 * the question has no stats row or the query fails, so 0 does not tell those cases from a real
	 * zero tally.
	 */
	public int getCountStats(String column, int qid){
		int count = 0;
		try{			
			Cursor c = mDb.rawQuery("select "+column+" from stats_progress where question_id = "+ qid , null); 
			if ( c.getCount() > 0 && c.moveToFirst() ){
		    	count =  c.getInt(0); 
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts a section's questions through the cursor's row count; the selected columns are never
	 * read. Returns 0 on error.
	 */
	public int getSectionQuestionsCount(int sectionId){
		try{			
		 	Cursor c = mDb.rawQuery("select question_id, question, feedback, image"
		 			+" from questions where section_id = ? " , new String[]{Integer.toString(sectionId)}); 
		 	int count = c.getCount();
		 	c.close();
		 	return count;
		    
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Lists sections: all of them, or only those whose section_enabled text is "true" when
	 * onlyEnabled is set. Returns null, not an empty list, when the table has no rows or the query
	 * fails before the first row, so callers must check for null.
	 */
	public ArrayList<SectionData> getDefaultSections(boolean onlyEnabled){
		
		ArrayList<SectionData> sections = null;
		try{
			Cursor c = mDb.rawQuery("select section_id, section_name, section_enabled"
					+" from sections" , null); 

		    if (c.moveToFirst()) {
		    	sections = new ArrayList<SectionData>();
		        do { 
		        	// Both branches add the same SectionData; only the first one applies the
		        	// enabled filter.
		        	if ( onlyEnabled && c.getString(2).equals("true") ) sections.add( new SectionData( c.getInt(0), c.getString(1), c.getString(2).equals("true") ? true : false) );
		        	else if ( !onlyEnabled ) sections.add( new SectionData( c.getInt(0), c.getString(1), c.getString(2).equals("true") ? true : false) );
		        	
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		    
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return sections;
	}
	
	/**
	 * Inserts the default sections built by LAppData.insertDefaultData inside one transaction,
	 * writing only id and name; section_enabled is not set here.
	 */
	public void insertSectionsData(){
		LAppData results = new LAppData();
		results.insertDefaultData();
		
		mDb.beginTransaction();    
		for (int i = 0 ; i< results.mSections.size(); i ++ ){
			SectionData section = results.mSections.get(i);
			ContentValues cv = new ContentValues();
		    cv.put("section_id", section.mSectionId);
		    cv.put("section_name", section.mSectionName);
		    mDb.insert("sections", null, cv);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	
	/**
	 * Empties all six tables, removing the question content together with every saved session,
	 * test record and tally. The deletes are not wrapped in a transaction, so each one takes
	 * effect on its own.
	 */
	public void clearUp(){
		System.out.println("****cleaning up");
		mDb.delete("question_choices", null, null);
	    mDb.delete("questions", null, null);
	    mDb.delete("sections", null, null);
	    mDb.delete("test_state", null, null);
	    mDb.delete("overall_progress", null, null);
	    mDb.delete("stats_progress", null, null);
	    
	    System.out.println("****done cleaning up");
	}
	
	/**
	 * Empties only the content tables: choices, questions and sections. test_state,
	 * overall_progress and stats_progress keep their rows, so tallies keyed by question_id outlive
	 * a reload of the question data.
	 */
	public void clearDataOnly(){
		System.out.println("****cleaning up data");
		
		mDb.delete("question_choices", null, null);
	    mDb.delete("questions", null, null);
	    mDb.delete("sections", null, null);
		System.out.println("****done cleaning up data");
	}
	
	/**
	 * Parses a question set from stream with TestParseFile and writes every section, question and
	 * choice inside one transaction. A null parse result is logged, and the method returns without
	 * touching the database. Existing rows are not removed here.
	 */
	public void insertTestData(InputStream stream, boolean sectionsDefaultEnabled) {
		TestParseFile parser = new TestParseFile();
		
		LAppData results = parser.generateLAppData(stream);
		
		if ( results == null ) {
			System.out.println("No Data");
			return;
		}
		
		System.out.println("processing...");
		// Sections from index size/2 onward get section_enabled "false" when
		// sectionsDefaultEnabled is true; otherwise every section gets "true". Example: 5 sections
		// give halfSections 2, so indexes 2, 3 and 4 start disabled while 0 and 1 start enabled.
		int halfSections = results.mSections.size() / 2;
		
		mDb.beginTransaction();
		// Choice ids count up from 1 across the whole import, not per question: two questions with
		// 4 and 3 choices get ids 1 to 4 and 5 to 7.
		int questionChoiceId = 0;
		for (int i = 0 ; i< results.mSections.size(); i ++ ){
			SectionData section = results.mSections.get(i);
			ContentValues cv = new ContentValues();
		    cv.put("section_id", section.mSectionId);
		    cv.put("section_name", section.mSectionName);
		    
		    if ( halfSections <= i && sectionsDefaultEnabled  ) cv.put("section_enabled", "false");
		    else cv.put("section_enabled", "true");
		    
		    mDb.insert("sections", null, cv);	    
		    
		    for (int j = 0; j < section.mQuestions.size(); j++ ){    	
		    	QuestionData question = section.mQuestions.get(j);
		    	ContentValues values = new ContentValues();
		    	values.put("question_id", question.mId);
		    	values.put("question", question.mQuestion);
		    	values.put("feedback", question.mFeedback);
		    	values.put("section_id", section.mSectionId);
		    	values.put("image", question.getImage());
		    	values.put("question_code", question.mQuestionCode);
		    	mDb.insert("questions" , null, values);	
		    	
		    	ArrayList<QuestionChoicesData> choices = question.mQuestionChoices;
		    	
		    	
					// For mLappFormat data the choice list is shuffled in place before insertion.
					// Stored order and assigned ids then follow the shuffled order, and the parsed
					// list is reordered too.
					if ( results.mLappFormat )
						Collections.shuffle(choices);
				
		    	
		    	int correctCount = 0;
		    	int count = 0;
		    	for( int k =0; k< choices.size(); k ++ ) {
		    		questionChoiceId ++;
		    		QuestionChoicesData choicesData = choices.get(k);	    		
		    		ContentValues values2 = new ContentValues();
		    		values2.put("question_choice_id", questionChoiceId);
		    		values2.put("question_id", question.mId);
		    		values2.put("question_choice", choicesData.mChoice);
		    		values2.put("correct_choice", choicesData.mIsCorrectChoice);
		    		values2.put("is_image", choicesData.mIsImage);
		    		values2.put("image_name", choicesData.mImage);
		    		mDb.insert("question_choices" , null, values2);
		    		count++;
		    		// A choice counts as correct when its text equals "true" in any letter case;
		    		// mIsCorrectChoice must be non-null for this call.
		    		correctCount += choicesData.mIsCorrectChoice.toLowerCase().equals("true") ? 1 : 0;
		    	}
		    	
		    	// Questions with zero or several correct choices, or with no choices at all, are
		    	// only logged; they stay inserted.
		    	if ( correctCount == 0 || correctCount > 1) {
		    		System.out.println("Question "+question.mId+" has invalid correct choices "+question.mQuestion+" correctCount="+correctCount);
		    	}
		    	
		    	if ( count == 0  ) {
		    		System.out.println("Question "+question.mId+" has no choices "+question.mQuestion);
		    	}
		    	
		    }
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	/**
	 * Returns the overall_progress rows whose test_type is in testTypes. testTypes is put into the
	 * SQL text as it is, so it must already be a comma-separated list such as "1,3". There is no
	 * try block, so a query error reaches the caller.
	 */
	public ArrayList<OverallProgressData> getProgressData(String testTypes){
	
		Cursor c =  mDb.rawQuery("select * from overall_progress where test_type in ("+testTypes+")", null);
		int idColumnIndex = c.getColumnIndex("id");
		int timeColumnIndex = c.getColumnIndex("time");
		int valueColumnIndex = c.getColumnIndex("value");
		int totalColumnIndex = c.getColumnIndex("out_of");
		int testTypeColumnIndex = c.getColumnIndex("test_type");
		int testResultsColumnIndex = c.getColumnIndex("results_str");
		
		ArrayList<OverallProgressData> results = new ArrayList<OverallProgressData>();
		if ( c.moveToFirst() ){
			do{
				long time = c.getLong(timeColumnIndex);
				int id = c.getInt(idColumnIndex);
				int value = c.getInt(valueColumnIndex);
				int total = c.getInt(totalColumnIndex);
				int testType = c.getInt(testTypeColumnIndex);
				String record = c.getString(testResultsColumnIndex);
				results.add( new OverallProgressData(time, id, value, total, testType, record));
			}
			while( c.moveToNext()  );
		}
		
		c.close();
		return results;
	}
	
	
	/**
	 * Deletes every history row of one test type; returns true when at least one row was removed.
	 */
	public boolean removeProgressData(int testType){
		
		return mDb.delete("overall_progress", "test_type"+" = "+testType, null) >= 1 ? true : false;
	}
	
	/**
	 * Deletes stats_progress rows in groups chosen by the flags. All three true deletes every row
	 * in one statement. Otherwise each true flag runs its own delete with the filter shown, and
	 * the deleted counts add up. All false deletes nothing and returns false. A row with a null in
	 * either tally matches none of the three single-flag filters.
	 */
	public boolean removeSectionStats( boolean correctWr, boolean partialCorr, boolean notDone ){
		int count = 0;
		if ( correctWr && partialCorr && notDone ) count = mDb.delete("stats_progress", null, null);
		else if ( correctWr || partialCorr || notDone ){
			
			if ( correctWr ) count+= mDb.delete("stats_progress", "correct_count > 0 and wrong_count == 0", null);
			if ( partialCorr ) count += mDb.delete("stats_progress", "correct_count == 0 and wrong_count > 0", null);
			if ( notDone ) count +=  mDb.delete("stats_progress", "correct_count > 0 and wrong_count > 0", null);
		}
		return count >= 1 ? true : false;
	}
	
	/**
	 * Deletes every stats_progress row; true when the table had any.
	 */
	public boolean removeSectionStats(){
		int count = mDb.delete("stats_progress", null, null);
		return count >= 1 ? true : false;
	}
	
	/**
	 * Records one finished test. First it builds a results string and inserts one overall_progress
	 * row stamped with the current time. Then, if questionIds is not null, it adds this test's
	 * per-question correct and wrong counts to stats_progress. Each StatsData question id must
	 * have an entry in gotResults, because its chosen choices are read without a null check.
	 */
	public void insertStats(int value, int total, ArrayList<StatsData> statsData, int[] questionIds, int testType, Hashtable<Integer, QuestionResult> gotResults, ArrayList<Integer> choices_order ){
   
		// When choices_order is given, the string starts with it joined by "/" plus a comma. Then
		// come entries joined by commas in the form status:section:question:choices, where status
		// is 1 with a correct count, 2 with only a wrong count and 0 otherwise. Chosen choice ids
		// are joined by "!". Example: order [3,1,2], a correct question 17 in section 4 with
		// choice 9, then question 18 with no choices gives "3/1/2,1:4:17:9,0:4:18:".
		StringBuffer choices_selections = new StringBuffer("");
		if ( choices_order!= null && choices_order.size() > 0 ){
			String order = "";
			for(int i=0; choices_order != null && i<choices_order.size(); i++ ){
				order += i==0 ? choices_order.get(i) : "/"+choices_order.get(i);
			}
			choices_selections.append(order+",");
		}
		
		for (int i =0; i<statsData.size(); i++){
			StatsData stats = statsData.get(i);
			
			if ( i> 0 ) choices_selections.append(",");
			
			if ( stats.getCorrect()  > 0 ) choices_selections.append("1:"+stats.getSectionId()+":"+stats.getQId() );
			else if ( stats.getWrong() > 0 ) choices_selections.append("2:"+stats.getSectionId()+":"+stats.getQId());
			else choices_selections.append("0:"+stats.getSectionId()+":"+stats.getQId());
			
			QuestionResult result = gotResults.get(stats.getQId());
			ArrayList<Integer> selected = result.getGotChoices();
			
			choices_selections.append(":");
			for ( int j=0; j < selected.size(); j++ ){
				if ( j > 0 ) {
					choices_selections.append("!"+selected.get(j));
				}
				else{
					choices_selections.append(selected.get(j));
				}
			}
			
		}
		
		// The history row is committed in its own transaction before the tally update, which runs
		// outside any transaction.
		mDb.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis());
		values.put("value", value);
		values.put("out_of", total);
		values.put("test_type", testType );
		values.put("results_str", choices_selections.toString() );
		mDb.insert("overall_progress", null, values);
		
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		
		if ( questionIds == null ) return;
		
		String[] selectionArgs = new String[questionIds.length];
		for( int i =0; i< questionIds.length; i ++ ){
			selectionArgs[i] = Integer.toString(questionIds[i]);
		}
		
		String params = "?";
		for (int i =1; i<questionIds.length; i++){
			params += ",?";
		}
		
		// The current tallies for the test's questions are loaded first so the update adds to them
		// instead of overwriting.
		Hashtable<Integer, StatsData> stats = new Hashtable<Integer, StatsData>();
		Cursor c = null;
		try{
		 	c = mDb.rawQuery("select question_id, section_id, correct_count, wrong_count from stats_progress where question_id in  ("+params+") " ,  selectionArgs); 
			
			int idColumnIndex = c.getColumnIndex("question_id");
			int sectionIdColumnIndex = c.getColumnIndex("section_id");
			int correctColumnIndex = c.getColumnIndex("correct_count");
			int wrongColumnIndex = c.getColumnIndex("wrong_count");
			
		    if (c.moveToFirst()) {
		        do { 
		        	
		        	int qid = c.getInt(idColumnIndex);
		        	StatsData data = new StatsData(qid, c.getInt(sectionIdColumnIndex), c.getInt(correctColumnIndex), c.getInt(wrongColumnIndex), null);
		        	stats.put(qid, data);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
			if ( c != null){
				c.close();
			}
		}
		
		// Existing rows get their tallies raised: a stored 2 correct and 1 wrong plus this test's
		// 1 correct and 0 wrong becomes 3 and 1. Questions without a row get a new one with this
		// test's counts and section. A question with both counts zero in this test is skipped, so
		// it gains no row.
		for ( int i = 0; i< statsData.size(); i++ ){
			StatsData data = statsData.get(i);
			StatsData dbData = stats.get(data.getQId());
			
			if ( dbData!=null && ( data.getCorrect() > 0 || data.getWrong() > 0 )){
				dbData.setCorrect(dbData.getCorrect() + data.getCorrect());
				dbData.setWrong (dbData.getWrong() + data.getWrong());
				
				ContentValues cv = new ContentValues();
				cv.put("correct_count", dbData.getCorrect());
				cv.put("wrong_count", dbData.getWrong());
				
				mDb.update("stats_progress", cv,  "question_id = ?", new String[] {Integer.toString(data.getQId())});
			}
			
			if ( dbData == null && ( data.getCorrect() > 0 || data.getWrong() > 0 ) ){
				ContentValues cv= new ContentValues();
				cv.put("correct_count", data.getCorrect());
				cv.put("wrong_count", data.getWrong());
				cv.put("question_id", data.getQId());
				cv.put("section_id", data.getSectionId() );
				mDb.insert("stats_progress", null, cv);
			}
		}
	}
	
	/**
	 * Counts all question rows; returns -1 on error so callers can tell a failure from an empty
	 * table.
	 */
	public int getTotalQuestions(  ){
		Cursor c = null;
		
		try{			
			c = mDb.rawQuery("select question_id from questions" ,  null ); 
			int count = c.getCount();
			c.close();
			return count;
		}
		catch(Exception ex){
			ex.printStackTrace();
			if ( c != null){
				c.close();
			}
		}
		return -1;
	}
	
	/**
	 * Loads the questions whose ids are in questionIds, then runs one choices query per question
	 * and attaches its rows as mQuestionChoices. Null ids return null. With size above zero, the
	 * list is shuffled and its first size entries are returned, with size clamped to the number
	 * found. Example: 10 questions with size 4 give 4 random ones, and with size 20 give all 10 in
	 * random order. With size zero or less, all found questions come back in query order.
	 */
	public ArrayList<QuestionData> getQuestionData( String[] questionIds, int size ){
		if ( questionIds == null ) return null;
		
		// One placeholder per id, bound in order to questionIds.
		String params = "?";
		for (int i =1; i<questionIds.length; i++){
			params += ",?";
		}
		
		ArrayList<QuestionData> results = new ArrayList<QuestionData>();
		Cursor c = null;
		
		try{
		 	c = mDb.rawQuery("select question_id, question, feedback, section_id, image"
		 			+" from questions where question_id in  ("+ params +") " ,  questionIds); 

			int idColumnIndex = c.getColumnIndex("question_id");
			int questionColumnIndex = c.getColumnIndex("question");
			int feedbackColumnIndex = c.getColumnIndex("feedback");
			int sectionIdColumnIndex = c.getColumnIndex("section_id");
			int imageColumnIndex = c.getColumnIndex("image");
			
		    if (c.moveToFirst()) {
		        do { 
		        	
		        	int id = c.getInt(idColumnIndex);
		        	QuestionData question = new QuestionData(id, c.getString(questionColumnIndex), c.getString(feedbackColumnIndex), 
		        			c.getInt(sectionIdColumnIndex), c.getString(imageColumnIndex) );
		        	results.add(question);
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
			if ( c != null){
				c.close();
			}
		}
		
		for ( int i =0; i< results.size(); i++){
			Cursor c2 = null;
			try{
				QuestionData question = results.get(i);
				c2 = mDb.rawQuery("select question_choice_id, question_choice, correct_choice, is_image, image_name, question_id"
						+" from question_choices"
						+" where question_id = ? " , new String[]{Integer.toString(question.mId)}); 

				int idColumnIndex = c2.getColumnIndex("question_choice_id");
				int choiceColumnIndex = c2.getColumnIndex("question_choice");
				int correctColumnIndex = c2.getColumnIndex("correct_choice");
				int isImageColumnIndex = c2.getColumnIndex("is_image");
				int imageNameColumnIndex = c2.getColumnIndex("image_name");
				
			    if (c2.moveToFirst()) {
			    	// A fresh choices list is made only when the question has at least one choice
			    	// row; otherwise mQuestionChoices stays as the QuestionData constructor left
			    	// it.
			    	question.mQuestionChoices = new ArrayList<QuestionChoicesData>();
			        do { 
			        	
			        	int id = c2.getInt(idColumnIndex);
			        	QuestionChoicesData qchoice = new QuestionChoicesData( id, c2.getString(choiceColumnIndex), c2.getString(correctColumnIndex)
			        			, c2.getString(isImageColumnIndex), question.mId, c2.getString(imageNameColumnIndex) );
			        	question.mQuestionChoices.add(qchoice);
			        }
			        while (c2.moveToNext());
			    } 
			}
			catch(Exception ex){
				ex.printStackTrace();
				if ( c2 != null){
					c2.close();
				}
			}
			
			c2.close();
		}
		
		if ( size > 0 ){
			ArrayList<QuestionData> selected = new ArrayList<QuestionData>();
			if ( size > results.size() ) size = results.size();
			Collections.shuffle(results);
			Collections.shuffle(results);
			for ( int i = 0; i< size; i++ ){
				selected.add(results.get(i));
			}
			return selected;
		}
		return results;
	}
	
	/**
	 * Builds an LAppData tree for the given section ids, or for every section when sectionIds is
	 * null. Sections are read first, then each section's questions, then each question's choices,
	 * with one query per item at each level.
	 */
	public LAppData getQuestions( String[] sectionIds ){
		LAppData results = new LAppData();

		if ( sectionIds!= null ){
			// Placeholders match the array length: one id gives "?" and three give "?,?,?".
			String params = "";
			int start = 0;
			if ( sectionIds.length > 0 ){
				params+="?";
				start = 1;
			}
			for (int i =start; i<sectionIds.length; i++){
				params += ",?";
			}
			Cursor c = null;
			try{
			 	c = mDb.rawQuery("select section_id, section_name, section_enabled"
			 								+" from sections"
			 								+" where section_id in ("+params+")" , sectionIds); 
			    if (c.moveToFirst()) {
			        do { 
			        	results.mSections.add( new SectionData(c.getInt(0), c.getString(1), c.getString(2).equals("true") ? true : false  ) );
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
				if ( c != null){
					c.close();
				}
			}
		}
		else{
			Cursor c = null;
			try{
			 	c = mDb.rawQuery("select section_id, section_name, section_enabled"
			 								+" from sections", null); 
			    if (c.moveToFirst()) {
			        do { 
			        	results.mSections.add( new SectionData(c.getInt(0), c.getString(1), c.getString(2).equals("true") ? true : false  ) );
			        }
			        while (c.moveToNext());
			    } 
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
				if ( c != null){
					c.close();
				}
			}
		
		}
		
		for ( int i = 0; i<results.mSections.size(); i ++ ){
			SectionData section = results.mSections.get(i);
			Cursor c = null;
			try{
			 	c = mDb.rawQuery("select question_id, question, feedback, image"
			 			+" from questions where section_id = ? " , new String[]{Integer.toString(section.mSectionId)}); 

				int idColumnIndex = c.getColumnIndex("question_id");
				int questionColumnIndex = c.getColumnIndex("question");
				int feedbackColumnIndex = c.getColumnIndex("feedback");
				int imageColumnIndex = c.getColumnIndex("image");
				
			    if (c.moveToFirst()) {
			    	section.mQuestions = new ArrayList<QuestionData>();
			        do { 
			        	int id = c.getInt(idColumnIndex);
			        	QuestionData question = new QuestionData(id, c.getString(questionColumnIndex), c.getString(feedbackColumnIndex), 
			        			section.mSectionId, c.getString(imageColumnIndex) );
			        	section.mQuestions.add(question);
			        }
			        while (c.moveToNext());
			    }
			    c.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
				if ( c != null){
					c.close();
				}
			}
			
			for ( int j = 0 ; j< section.mQuestions.size(); j++ ){
				Cursor c2 = null;
				try{			
					QuestionData question = section.mQuestions.get(j);
					c2 = mDb.rawQuery("select question_choice_id, question_choice, correct_choice, is_image, image_name, question_id"
								+" from question_choices"
								+" where question_id = ? " , new String[]{Integer.toString(question.mId)}); 
	
					int idColumnIndex = c2.getColumnIndex("question_choice_id");
					int choiceColumnIndex = c2.getColumnIndex("question_choice");
					int correctColumnIndex = c2.getColumnIndex("correct_choice");
					int isImageColumnIndex = c2.getColumnIndex("is_image");
					int imageNameColumnIndex = c2.getColumnIndex("image_name");
					
				    if (c2.moveToFirst()) {
				    	question.mQuestionChoices = new ArrayList<QuestionChoicesData>();
				        do { 
				        	
				        	int id = c2.getInt(idColumnIndex);
				        	QuestionChoicesData qchoice = new QuestionChoicesData( id, c2.getString(choiceColumnIndex), c2.getString(correctColumnIndex)
				        			, c2.getString(isImageColumnIndex), question.mId, c2.getString(imageNameColumnIndex) );
				        	question.mQuestionChoices.add(qchoice);
				        }
				        while (c2.moveToNext());
				    } 
				    c2.close();
				}
				catch(Exception ex){
					ex.printStackTrace();
					if ( c2 != null){
						c2.close();
					}
				}
			}
		}
		
		ArrayList<QuestionData> mAllQuestions = new ArrayList<QuestionData>();
		
		for( int i =0; i< results.mSections.size(); i ++ ){
			SectionData section = results.mSections.get(i);
			for ( int j = 0; j < section.mQuestions.size(); j++ ){
				QuestionData question = section.mQuestions.get(j);
				mAllQuestions.add(question);
			}
		}
		
		return results;
	}
	
	/**
	 * Lists a section's question ids as strings, the form getQuestionData accepts as questionIds.
	 * Returns an empty array when there are none or the query fails.
	 */
	public String[] getSectionQuestionIds(String sectionId){
		ArrayList<String> results = new ArrayList<String>();
		Cursor c = null;
		
		try{			
			c = mDb.rawQuery("select question_id from questions where section_id = ? " , new String[]{sectionId}); 

			int idColumnIndex = c.getColumnIndex("question_id");
			
		    if (c.moveToFirst()) {
		        do { 
		        	
		        	results.add(Integer.toString(c.getInt(idColumnIndex)));
		        }
		        while (c.moveToNext());
		    } 
		    c.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
			if ( c != null ){
				c.close();
			}
		}
		
		return results.toArray(new String[results.size()]);
	}
	
	/**
	 * Builds a 45-question mock test from enabled sections only. Questions of section 2 form one
	 * pool and those of all other enabled sections form a second pool; each pool is shuffled. The
	 * first 15 of the section-2 pool are followed by the first 30 of the other, and no choices are
	 * loaded. The pools must hold at least 15 and 30 questions, or get throws
	 * IndexOutOfBoundsException.
	 */
	public ArrayList<QuestionData> getNSWMockQuestions(){
		LAppData results = new LAppData();
		// The section read and all question reads share one transaction, marked successful and
		// ended once every section is loaded.
		mDb.beginTransaction();
		Cursor c = null;
		try{
			c = mDb.rawQuery("select section_id, section_name, section_enabled"
					+ " from sections"
					+ " where section_enabled = 'true'",	null);
			if (c.moveToFirst()) {
				do {
					results.mSections.add(new SectionData(c.getInt(0), c
							.getString(1), c.getString(2).equals("true") ? true : false));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (c != null) {
				c.close();
			}
		}

		for (int i = 0; i < results.mSections.size(); i++) {
			Cursor c2 = null;
			try {

				SectionData section = results.mSections.get(i);
				c2 = mDb.rawQuery("select question_id, question, feedback, image"
						+ " from questions"
						+ " where section_id = ? ",
						new String[] { Integer.toString(section.mSectionId) });

				int idColumnIndex = c2.getColumnIndex("question_id");
				int questionColumnIndex = c2
						.getColumnIndex("question");
				int feedbackColumnIndex = c2
						.getColumnIndex("feedback");
				int imageColumnIndex = c2
						.getColumnIndex("image");

				if (c2.moveToFirst()) {
					section.mQuestions = new ArrayList<QuestionData>();
					do {
						int id = c2.getInt(idColumnIndex);
						QuestionData question = new QuestionData(id, c2
								.getString(questionColumnIndex), c2
								.getString(feedbackColumnIndex),
								section.mSectionId, c2
										.getString(imageColumnIndex));
						section.mQuestions.add(question);
					} while (c2.moveToNext());
				}
				c2.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				if (c2 != null) {
					c2.close();
				}
			}
		}

		mDb.setTransactionSuccessful();
		mDb.endTransaction();

		ArrayList<QuestionData> mEasyQuestions = new ArrayList<QuestionData>();
		ArrayList<QuestionData> mDefQuestions = new ArrayList<QuestionData>();

		for (int i = 0; i < results.mSections.size(); i++) {
			SectionData section = results.mSections.get(i);
			// Section id 2 is the only one routed to the 15-question pool; every other enabled
			// section feeds the 30-question pool.
			if ( section.mSectionId == 2 ){
				for (int j = 0; j < section.mQuestions.size(); j++) {
					QuestionData question = section.mQuestions.get(j);
					mDefQuestions.add(question);
				}
			}
			else{
				for (int j = 0; j < section.mQuestions.size(); j++) {
					QuestionData question = section.mQuestions.get(j);
					mEasyQuestions.add(question);
				}
			}
		}
		
		ArrayList<QuestionData> results2 = new ArrayList<QuestionData>();
		Collections.shuffle( mDefQuestions );
		Collections.shuffle( mDefQuestions );
		Collections.shuffle( mEasyQuestions );
		Collections.shuffle( mEasyQuestions);
		for ( int k = 0; k < 15; k ++ ){
			results2.add(mDefQuestions.get(k));
		}
		
		for ( int k = 0; k < 30; k ++ ){
			results2.add(mEasyQuestions.get(k));
		}
		
		return results2;
	}
	
	/**
	 * Gathers questions from the given sections, or from all enabled sections when sectionIds is
	 * null or empty; sections named in sectionIds are read whether or not they are enabled.
	 * Choices are not attached. With size above zero, that many random questions come back,
	 * clamped to the total: 3 sections of 10 with size 25 give 25, and with size 40 give all 30
	 * shuffled. With size zero or less, every question comes back, shuffled only when shuffle is
	 * true and otherwise in section then query order.
	 */
	public ArrayList<QuestionData> getQuestions(String[] sectionIds, int size, boolean shuffle) {
		LAppData results = new LAppData();
		mDb.beginTransaction();
		Cursor c = null;
		try {
			if (sectionIds != null && sectionIds.length > 0) {
				String params = "";
				int start = 0;
				if (sectionIds.length > 0) {
					params += "?";
					start = 1;
				}
				for (int i = start; i < sectionIds.length; i++) {
					params += ",?";
				}
				c = mDb.rawQuery("select section_id, section_name, section_enabled"
						+ " from sections"
						+ " where section_id in ("
						+ params + ")", sectionIds);
			} else {
				// Without ids, only rows whose section_enabled text is 'true' are read.
				c = mDb.rawQuery("select section_id, section_name, section_enabled"
						+ " from sections"
						+ " where section_enabled = 'true'",	null);

			}

			if (c.moveToFirst()) {
				do {
					results.mSections.add(new SectionData(c.getInt(0), c
							.getString(1), c.getString(2).equals("true") ? true
							: false));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (c != null) {
				c.close();
			}
		}

		for (int i = 0; i < results.mSections.size(); i++) {
			Cursor c2 = null;
			try {

				SectionData section = results.mSections.get(i);
				c2 = mDb.rawQuery("select question_id, question, feedback, image"
						+ " from questions"
						+ " where section_id = ? ",
						new String[] { Integer.toString(section.mSectionId) });

				int idColumnIndex = c2.getColumnIndex("question_id");
				int questionColumnIndex = c2
						.getColumnIndex("question");
				int feedbackColumnIndex = c2
						.getColumnIndex("feedback");
				int imageColumnIndex = c2
						.getColumnIndex("image");

				if (c2.moveToFirst()) {
					section.mQuestions = new ArrayList<QuestionData>();
					do {
						int id = c2.getInt(idColumnIndex);
						QuestionData question = new QuestionData(id, c2
								.getString(questionColumnIndex), c2
								.getString(feedbackColumnIndex),
								section.mSectionId, c2
										.getString(imageColumnIndex));
						section.mQuestions.add(question);
					} while (c2.moveToNext());
				}
				c2.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				if (c2 != null) {
					c2.close();
				}
			}
		}
		// The transaction wraps only the reads; it is closed before the in-memory selection below.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();

		ArrayList<QuestionData> mAllQuestions = new ArrayList<QuestionData>();

		for (int i = 0; i < results.mSections.size(); i++) {
			SectionData section = results.mSections.get(i);
			for (int j = 0; j < section.mQuestions.size(); j++) {
				QuestionData question = section.mQuestions.get(j);
				mAllQuestions.add(question);
			}
		}
		ArrayList<QuestionData> selected = new ArrayList<QuestionData>();
		if (size > 0) {
			if (size > mAllQuestions.size())
				size = mAllQuestions.size();
			Collections.shuffle(mAllQuestions);
			Collections.shuffle(mAllQuestions);

			for (int i = 0; i < size; i++) {
				selected.add(mAllQuestions.get(i));
			}

		} else {
			if ( shuffle ){
				Collections.shuffle(mAllQuestions);
				Collections.shuffle(mAllQuestions);
			}
			return mAllQuestions;
		}

		return selected;
	}
	
	
	/**
	 * Returns one question's choices in a new list on each call; empty when it has none or the
	 * query fails.
	 */
	public ArrayList<QuestionChoicesData> getChoices(int questionId){
		ArrayList<QuestionChoicesData> results = new ArrayList<QuestionChoicesData>();
		Cursor c = null;
		try{
		 	c =mDb.rawQuery(	"select question_choice_id, question_choice, correct_choice, question_id, image_name, is_image"
		 						+ " from question_choices"
		 						+ " where question_id = ? ",	new String[] { Integer.toString(questionId) });
			
			int idColumnIndex = c.getColumnIndex("question_choice_id");
			int choiceColumnIndex = c.getColumnIndex("question_choice");
			int correctColumnIndex = c.getColumnIndex("correct_choice");
			int isImageColumnIndex = c.getColumnIndex("is_image");
			int imageNameColumnIndex = c.getColumnIndex("image_name");
			
		    if (c.moveToFirst()) {
		        do {
		        	results.add(new QuestionChoicesData( c.getInt(idColumnIndex), c.getString(choiceColumnIndex), c.getString(correctColumnIndex)
		        			, c.getString(isImageColumnIndex), questionId, c.getString(imageNameColumnIndex) ) );
		        }
		        while (c.moveToNext());
		    }
		    c.close();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			if (c != null) {
				c.close();
			}
		}
		return results;
	}
	
	public void insertDefaultData() {
		LAppData results = new LAppData();
		results.insertDefaultData();
		
		for ( int i = 0 ; i< results.mSections.size(); i ++ ){
		}
	}
	
	
	
	
	public void readAllQuestions() {

	}

}
