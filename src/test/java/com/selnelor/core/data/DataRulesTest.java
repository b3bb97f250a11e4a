/*
 * Plain JUnit tests, with no Android runner, of parsing a question bank and scoring an answer.
 * TestParseFile.generateLAppData reads windows-1252 bytes, in a pipe form or a bracket markup,
 * into sections, questions and choices; QuestionResult compares chosen ids with the right ones.
 */
package com.selnelor.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class DataRulesTest {

	/**
	 * Builds one CRLF-ended pipe record: code, section, answer letter, question, an empty field,
	 * the choices, an explanation, empty fields and a final 1.
	 */
	private static String record(String code, String section, String answer, String question, String... choices) {
		return code + "|" + section + "|" + answer + "|" + question + "||" + String.join("|", choices)
				+ "|Because.||||||||||1|\r\n";
	}

	@Test
	public void thePipeBankGroupsSectionsInOrderAndMarksTheAnswer() {
		String bank = record("AA01", "Road safety", "b", "Q1", "one", "two", "three", "four")
				+ record("BB01", "General", " C ", "Q2", "one", "", "three", "four")
				+ record("AA02", " road SAFETY", "A", "Q3", "one", "two", "three", "four");
		LAppData data = new TestParseFile().generateLAppData(
				new ByteArrayInputStream(bank.getBytes(Charset.forName("windows-1252"))));

		assertEquals(2, data.mSections.size());
		SectionData first = data.mSections.get(0);
		assertEquals(1, first.mSectionId);
		assertEquals("Road safety", first.mSectionName);
		assertEquals(Arrays.asList("Q1", "Q3"), Arrays.asList(first.mQuestions.get(0).mQuestion, first.mQuestions.get(1).mQuestion));
		// Ids follow section order, not file order: Q1 is 1, Q3 is 2, Q2 is 3; choice ids run the
		// same way, so Q2's first choice is 9, after the eight of Q1 and Q3.
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(first.mQuestions.get(0).mId, first.mQuestions.get(1).mId,
				data.mSections.get(1).mQuestions.get(0).mId));

		QuestionData q1 = first.mQuestions.get(0);
		assertEquals("true", q1.mQuestionChoices.get(1).mIsCorrectChoice);
		assertEquals(1, q1.getNoMultipleChoices());
		assertEquals("aa01", q1.mQuestionCode);
		QuestionData q2 = data.mSections.get(1).mQuestions.get(0);
		assertEquals("three", q2.mQuestionChoices.get(2).mChoice);
		assertEquals("true", q2.mQuestionChoices.get(2).mIsCorrectChoice);
		// An empty choice text is replaced by its letter: B for the second choice.
		assertEquals("B", q2.mQuestionChoices.get(1).mChoice);
		assertEquals(9, q2.mQuestionChoices.get(0).mChoiceId);

		// The replace touches only the new record, so it ends in an empty field instead of 1; it
		// must still be read.
		String lastEndsEmpty = bank + record("BB02", "General", "D", "Q4", "one", "two", "three", "four").replace("|1|", "||");
		data = new TestParseFile().generateLAppData(new ByteArrayInputStream(lastEndsEmpty.getBytes(Charset.forName("windows-1252"))));
		assertEquals("Q4", data.mSections.get(1).mQuestions.get(1).mQuestion);
	}

	@Test
	public void theMarkupBankTiesEachChoiceToItsQuestion() {
		LAppData data = new TestParseFile().generateLAppData(
				new ByteArrayInputStream("<Road safety><<Q1>>[*yes][no]<<Q2>>[a][*b]".getBytes(Charset.forName("windows-1252"))));
		QuestionData q2 = data.mSections.get(0).mQuestions.get(1);
		assertEquals(2, q2.mId);
		assertEquals(2, q2.mQuestionChoices.get(1).mQuestionId);
		assertEquals(2, data.mTotalNumberOfQuestions);
	}

	@Test
	public void anEmptyBankGivesNoData() {
		assertNull(new TestParseFile().generateLAppData(new ByteArrayInputStream(new byte[0])));
	}

	@Test
	public void anAnswerIsRightOnlyWithExactlyTheRightChoices() {
		ArrayList<Integer> right = new ArrayList<Integer>(Arrays.asList(2, 3));
		// The order of the chosen ids does not matter; a subset or an extra id is wrong, no choice
		// is not answered, and a null right list is not answered too.
		assertEquals(QuestionResult.CORRECT, new QuestionResult(1, right, new ArrayList<Integer>(Arrays.asList(3, 2))).questionCorrect());
		assertEquals(QuestionResult.WRONG, new QuestionResult(1, right, new ArrayList<Integer>(Arrays.asList(2))).questionCorrect());
		assertEquals(QuestionResult.WRONG, new QuestionResult(1, right, new ArrayList<Integer>(Arrays.asList(2, 4))).questionCorrect());
		assertEquals(QuestionResult.NOT_ANSWERED, new QuestionResult(1, right, new ArrayList<Integer>()).questionCorrect());
		assertEquals(QuestionResult.NOT_ANSWERED, new QuestionResult(1, null, new ArrayList<Integer>(Arrays.asList(2))).questionCorrect());
	}
}
