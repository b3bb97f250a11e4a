/*
 * Holds one question's id with its selected answers as a comma-separated string, plus integer
 * codes for test screens.
 */
package com.selnelor.core.data;

import java.util.ArrayList;

public class TestState {
    public static final int PRACTICE_TEST_SCREEN = 1;
    public static final int TEST_SCREEN = 2;
    public static final int WRONG_TEST_SCREEN = 3;
    public static final int NOT_ANSWERED_TEST_SCREEN = 3;
    public static final int PRACTICE_SECTION = 3;

    private int mQId;
    private String mSelected;

    public TestState() {
        //default constructor
    }

    public TestState(int Id, String selected) {
        this.mQId = Id;
        this.mSelected = selected;
    }

    public void setId(int id) {
        this.mQId = id;
    }

    public void setSelected(String selected) {
        this.mSelected = selected;
    }

    public int getId() {
        return mQId;
    }

    public String getSelected() {
        return mSelected;
    }

    /**
     * Splits the string on commas, skips blank entries and parses the rest as integers. So "3,,7"
     * gives [3, 7] and "" gives an empty list.
     */
    public ArrayList<Integer> getSelectedValues() {
        String[] selectedArr = mSelected.split(",");
        ArrayList<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < selectedArr.length; i++) {
            if (selectedArr[i].trim().length() > 0) {
                selected.add(Integer.parseInt(selectedArr[i]));
            }
        }

        return selected;
    }

}
