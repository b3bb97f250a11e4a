/*
 * Turns a question-bank text stream into an LAppData tree of sections, questions and choices.
 * generateLAppData first calls readFile, which fills the shared mFileData buffer. It then looks at
 * the first ten characters to choose a parser. A pipe there picks generateDVSAFormat, which reads
 * groups of twenty pipe-separated fields. Otherwise generateLAppFormat scans bracket markup one
 * character at a time. Both parsers read only mFileData, so readFile must run first, and both
 * number section, question and choice ids from 1 in the order they build them.
 */
package com.selnelor.core.data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Set;

public class TestParseFile {

    /**
     * Positions of fields inside one pipe-separated record read by generateDVSAFormat. A record
     * holds twenty fields, so the used indexes fall in 0 to 19.
     */
    public static int SECTION_NAME_INDEX = 1;
    public static int QUESTION_CODE_INDEX = 0;
    public static int QUESTION_TEXT_INDEX = 3;
    public static int CHOICE_ANSER_INDEX = 2;
    public static int CHOICE_COUNT = 4;
    public static int CHOICE_START_INDEX = 5;
    public static int CHOICE_IMAGES_TYPES = 2;
    /**
     * Works out to 13 (5 + 4 + 4).
     */
    public static int CHOICE_IMAGES_INDEX = CHOICE_START_INDEX + CHOICE_COUNT + 4;
    public static int EXPLAIN_INDEX = 9;
    public static int SECTION_ID_INDEX = 25;
    /**
     * generateDVSAFormat closes a record once its field counter passes this value, so each record
     * is MAX_FIELDS + 1 = 20 fields.
     */
    public static int MAX_FIELDS = 19;

    /**
     * Whole input with line breaks removed. readFile sets it and both parsers index into it
     * directly, so it must be filled before either parser runs.
     */
    StringBuffer mFileData;

    String mFileName = "C:/Owner/HP_USER_PC_PROJ_BACKUP/testQsFiltered4ParsingFinal.txt";

    /**
     * Reads the stream as windows-1252 and joins all lines with no separator, so line breaks never
     * reach the parsers. Errors are printed and leave mFileData null, so no partial data is parsed.
     */
    public void readFile(InputStream inputStream) {
        try {

            BufferedReader m_fsReader = new BufferedReader(new InputStreamReader(inputStream, "windows-1252"));//cp1252

            Scanner m_fsScanner = new Scanner(m_fsReader);

            mFileData = new StringBuffer();

            while (m_fsScanner.hasNextLine()) {
                mFileData.append(m_fsScanner.nextLine());
            }

            // Closing the Scanner closes the reader beneath it, and with it the caller's stream.
            m_fsScanner.close();

        } catch (Exception e) {
            e.printStackTrace();
            mFileData = null;
        }
    }

    /**
     * Returns null when reading failed or produced no characters. Only the first ten characters
     * choose the format, so a pipe later in the data does not count. For example, data starting
     * "AB12|Roads" has a pipe at index 4 and goes to the pipe parser.
     */
    public LAppData generateLAppData(InputStream inputStream) {

        System.out.println("READING...");
        readFile(inputStream);

        if (mFileData == null || mFileData.length() == 0) {
            return null;
        }
        String fileStart = mFileData.substring(0, 10);
        if (fileStart.contains("|"))
            return generateDVSAFormat();
        return generateLAppFormat();
    }

    /**
     * Builds LAppData from pipe-delimited records in three passes: make sections and questions per
     * record, attach questions to their sections, then number questions and choices in section
     * order. Sections are keyed by the lower-cased, trimmed name, so "Roads " and "roads" share
     * one section, and the first spelling seen becomes its name.
     */
    public LAppData generateDVSAFormat() {
        System.out.println("PARSING...");
        Hashtable<Integer, SectionData> sections = new Hashtable<Integer, SectionData>();
        Hashtable<String, Integer> sectionIds = new Hashtable<String, Integer>();
        ArrayList<QuestionData> questions = new ArrayList<QuestionData>();
        // The limit -1 keeps trailing empty fields, so a last record that ends in empty fields
        // still has twenty.
        String[] dataFileInLinesArr = mFileData.toString().split("\\|", -1);
            /*
                START GETTING SECTIONS
             */
        int sectionIndex = 0;

        ArrayList<String> listOfRecords = new ArrayList<String>();
        String recordStrFromFile = "";//record
        int sequenceCounter = 0;
        // Regroups the flat field list into record strings of twenty fields each, putting back the
        // pipes that split removed. Fields after the last full group of twenty are never added to
        // listOfRecords; for example, 45 fields yield two records and the last five are dropped.
        for (int i = 0; i < dataFileInLinesArr.length; i++) {
            // Every field except the final one gets its pipe back, so a full record string ends in
            // a pipe, and splitting it again gives an empty 21st element that no index reads.
            if (i < dataFileInLinesArr.length - 1)
                recordStrFromFile += dataFileInLinesArr[i] + '|';
            else
                recordStrFromFile += dataFileInLinesArr[i];

            sequenceCounter++;
            if (sequenceCounter > MAX_FIELDS) {
                listOfRecords.add(recordStrFromFile);
                recordStrFromFile = "";
                sequenceCounter = 0;
            }

        }

        for (int i = 0; i < listOfRecords.size(); i++) {
            // Limit -1 keeps empty fields in place so the fixed indexes still line up.
            String[] sectionEntryArr = listOfRecords.get(i).split("\\|", -1);

            SectionData currentSection;
            // sectionIndex counts created sections; known names reuse their stored id
            int currentSectionId;
            if (sectionIds.containsKey(sectionEntryArr[SECTION_NAME_INDEX].toLowerCase().trim())) {
                currentSectionId = sectionIds.get(sectionEntryArr[SECTION_NAME_INDEX].toLowerCase().trim());
            } else {
                sectionIndex++;
                sectionIds.put(sectionEntryArr[SECTION_NAME_INDEX].toLowerCase().trim(), sectionIndex);
                currentSection = new SectionData();
                currentSection.mSectionId = sectionIndex;
                currentSection.mSectionName = sectionEntryArr[SECTION_NAME_INDEX];
                sections.put(sectionIndex, currentSection);
                currentSectionId = sectionIndex;
            }

            QuestionData currentQuestion = new QuestionData();
            // Each CRLF in the explanation gains an HTML <br/> after it.
            currentQuestion.mFeedback = sectionEntryArr[EXPLAIN_INDEX].replace("\r\n", "\r\n<br/>");
            currentQuestion.mQuestion = sectionEntryArr[QUESTION_TEXT_INDEX];
            currentQuestion.mSectionId = currentSectionId;
            currentQuestion.mQuestionCode = sectionEntryArr[QUESTION_CODE_INDEX].toLowerCase();
            // The question image name is the same lower-cased code. Each choice image below
            // appends its letter, so code "ab12" gives "ab12a" through "ab12d".
            currentQuestion.mImage = sectionEntryArr[QUESTION_CODE_INDEX].toLowerCase();

            Hashtable<String, QuestionChoicesData> currentQuestionChoices = new Hashtable<String, QuestionChoicesData>();

            // Each choice takes its field's trimmed text, or its own letter when the field is
            // blank, and starts as not correct.
            QuestionChoicesData a = new QuestionChoicesData();
            a.mChoice = !sectionEntryArr[CHOICE_START_INDEX].trim().equals("") ? sectionEntryArr[CHOICE_START_INDEX].trim() : "A";
            a.mIsCorrectChoice = "false";
            a.mImage = currentQuestion.mQuestionCode + "a";
            currentQuestionChoices.put("A", a);

            QuestionChoicesData b = new QuestionChoicesData();
            b.mChoice = !sectionEntryArr[CHOICE_START_INDEX + 1].trim().equals("") ? sectionEntryArr[CHOICE_START_INDEX + 1].trim() : "B";
            b.mIsCorrectChoice = "false";
            b.mImage = currentQuestion.mQuestionCode + "b";
            currentQuestionChoices.put("B", b);

            QuestionChoicesData c = new QuestionChoicesData();
            c.mChoice = !sectionEntryArr[CHOICE_START_INDEX + 2].trim().equals("") ? sectionEntryArr[CHOICE_START_INDEX + 2].trim() : "C";
            c.mIsCorrectChoice = "false";
            c.mImage = currentQuestion.mQuestionCode + "c";
            currentQuestionChoices.put("C", c);

            QuestionChoicesData d = new QuestionChoicesData();
            d.mChoice = !sectionEntryArr[CHOICE_START_INDEX + 3].trim().equals("") ? sectionEntryArr[CHOICE_START_INDEX + 3].trim() : "D";
            d.mIsCorrectChoice = "false";
            d.mImage = currentQuestion.mQuestionCode + "d";
            currentQuestionChoices.put("D", d);

            // The trimmed, upper-cased answer field picks the correct choice. It must be A, B, C
            // or D, since any other value finds no entry in the table.
            currentQuestionChoices.get(sectionEntryArr[CHOICE_ANSER_INDEX].trim().toUpperCase().trim()).mIsCorrectChoice = "true";

            // Hashtable iteration order is not defined, so the keys are sorted to add choices in
            // A, B, C, D order.
            Set<String> keys = currentQuestionChoices.keySet();
            ArrayList<String> list = new ArrayList<String>(keys);
            Collections.sort(list);
            for (int x = 0; x < list.size(); x++) {
                QuestionChoicesData choice = currentQuestionChoices.get(list.get(x));
                currentQuestion.mQuestionChoices.add(choice);
            }

            questions.add(currentQuestion);
        }

        // Questions are attached only after every record is read. Each mSectionId came from
        // sectionIds, so its section is always in the table.
        for (int i = 0; i < questions.size(); i++) {
            QuestionData question = questions.get(i);
            sections.get(question.mSectionId).mQuestions.add(question);
        }
        LAppData lAppData = new LAppData();

        // Section ids were handed out in order of first appearance, so sorting them restores file
        // order. Question and choice ids then run on across sections. If records come in sections
        // X, Y, X, both X questions get ids 1 and 2 and the Y question gets 3. Their choices get
        // ids 1-4, 5-8 and 9-12.
        ArrayList<Integer> sectionList = new ArrayList<Integer>(sections.keySet());
        Collections.sort(sectionList);
        int questionIndex = 1;
        int choiceIndex = 1;
        for (int s = 0; s < sectionList.size(); s++) {
            SectionData section = sections.get(sectionList.get(s));
            ArrayList<QuestionData> sectionQuestions = section.mQuestions;
            for (int t = 0; t < sectionQuestions.size(); t++) {
                QuestionData question = sectionQuestions.get(t);
                question.mId = questionIndex;
                questionIndex++;
                ArrayList<QuestionChoicesData> choices = question.mQuestionChoices;
                for (int u = 0; u < choices.size(); u++) {
                    QuestionChoicesData choice = choices.get(u);
                    choice.mChoiceId = choiceIndex;
                    // Each choice records the id just given to its question.
                    choice.mQuestionId = question.mId;
                    choiceIndex++;
                }
            }
            lAppData.mSections.add(section);
        }
        lAppData.mLappFormat = false;
        return lAppData;
    }

    /**
     * Scans mFileData for markup: <name> opens a section, <<text>> a question, [text] a choice of
     * the latest question, and ((name)) sets the latest question's image. Other characters are
     * ignored. An opening marker with no closer is passed over and scanning goes on.
     */
    public LAppData generateLAppFormat() {

        System.out.println("PARSING...");

        int choiceIndex = 1;
        int questionIndex = 1;
        int sectionIndex = 1;
        LAppData lAppData = new LAppData();
        SectionData section;
        for (int i = 0; i < mFileData.length(); i++) {
            char firstChar = mFileData.charAt(i);
            // Every character is skipped while lAppData.mSectionIdCount is below 5; nothing in
            // this loop changes that count.
            if (lAppData.mSectionIdCount < 5) {
                continue;
            }
            if (firstChar == '<') {//Question or Section
                i++;
                // A second '<' marks a question. i moves past both, the text runs to the next
                // ">>", and i ends on that pair's second '>', so the loop increment steps past it.
                if (mFileData.charAt(i) == '<') {//Question
                    i++;
                    int qEndChar = mFileData.substring(i).indexOf(">>");
                    if (qEndChar == -1) {
                        continue;
                    } else {
                        qEndChar = qEndChar + i;
                    }
                    String questionStr = mFileData.substring(i, qEndChar);
                    // The default image name follows the question number, such as "q_3" for the
                    // third question, until a later ((name)) replaces it.
                    QuestionData question = new QuestionData(questionIndex, questionStr, "None");
                    question.mQuestionChoices = new ArrayList<QuestionChoicesData>();
                    question.mImage = "q_" + questionIndex;
                    // The question joins the latest section, so a section must come before the
                    // first question.
                    lAppData.mSections.get(lAppData.mSections.size() - 1).mQuestions.add(question);
                    i = qEndChar + 1;
                    questionIndex++;
                } else {//Section
                    // A single '<' opens a section whose name runs to the next '>'. Later
                    // questions go to this section until the next one opens.
                    int sEndChar = mFileData.substring(i).indexOf('>');
                    if (sEndChar == -1) {
                        continue;
                    } else {
                        sEndChar = sEndChar + i;
                    }
                    String sectionStr = mFileData.substring(i, sEndChar);
                    section = new SectionData(sectionIndex, sectionStr, true);
                    section.mQuestions = new ArrayList<QuestionData>();
                    lAppData.mSections.add(section);
                    sectionIndex++;
                    i = sEndChar;
                }
            } else if (firstChar == '[') {
                i++;
                int cEndChar = mFileData.substring(i).indexOf(']');
                if (cEndChar == -1) {
                    continue;
                } else {
                    cEndChar = cEndChar + i;
                }
                String choiceStr = mFileData.substring(i, cEndChar);

                int startOfParen = choiceStr.indexOf("((");
                // Any '*' in the text marks the choice correct, and "((" marks the text as an
                // image name.
                int isCorrect = choiceStr.indexOf('*');
                String isCorrectStr = "false";
                String isImage = "false";
                if (isCorrect != -1) {
                    isCorrectStr = "true";
                    // The first character is dropped, so the '*' has to lead the text. The "(("
                    // position then shifts by one: "*((img))" has "((" at 1, becomes "((img))",
                    // and substring(2, 5) gives "img".
                    choiceStr = choiceStr.substring(1);
                    if (startOfParen != -1) {
                        isImage = "true";
                        choiceStr = choiceStr.substring(startOfParen + 1, choiceStr.indexOf(")"));
                    }

                } else {
                    if (startOfParen != -1) {
                        isImage = "true";
                        // Without '*', the name starts two characters after "((" and ends at the
                        // first ')', so "((img))" gives "img".
                        choiceStr = choiceStr.substring(startOfParen + 2, choiceStr.indexOf(")"));
                    }
                }
                // questionIndex was already advanced past the latest question, so questionIndex -
                // 1 is that question's id.
                QuestionChoicesData questionChoice = new QuestionChoicesData(choiceIndex, choiceStr, isCorrectStr, isImage, questionIndex - 1, "");
                // The choice goes to the latest question of the latest section, so choices must
                // follow a question.
                lAppData.mSections.get(lAppData.mSections.size() - 1).mQuestions.get(lAppData.mSections.get(lAppData.mSections.size() - 1).mQuestions.size() - 1).mQuestionChoices.add(questionChoice);
                choiceIndex++;
                i = cEndChar;
            } else if (firstChar == '(') {
                i++;
                // A doubled '(' is an image marker. The text up to "))" replaces the latest
                // question's image, and i ends on the second ')'.
                if (mFileData.charAt(i) == '(') {//Image of question
                    QuestionData question = lAppData.mSections.get(lAppData.mSections.size() - 1).mQuestions.get(lAppData.mSections.get(lAppData.mSections.size() - 1).mQuestions.size() - 1);
                    i++;
                    int iEndChar = mFileData.substring(i).indexOf("))");
                    if (iEndChar == -1) {
                        continue;
                    } else {
                        iEndChar = iEndChar + i;
                    }
                    String imageStr = mFileData.substring(i, iEndChar);
                    question.setImage(imageStr);
                    i = iEndChar + 1;
                }
            }
        }
        lAppData.mLappFormat = true;
        // questionIndex starts at 1 and grows once per question, so it sits one past the count.
        lAppData.mTotalNumberOfQuestions = questionIndex - 1;
        System.out.println("FINISHED PARSING");
        return lAppData;
    }
}
