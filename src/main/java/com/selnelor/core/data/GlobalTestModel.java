/*
 * Process-wide static settings, all public and mutable, so any code can read or change them.
 */
package com.selnelor.core.data;

public class GlobalTestModel {
	public static int nswGeneralPassMark=12;
	public static int nswOtherPassMark=29;
	public static int mockTestTime=57;
	public static int testMaxQuestions=50;
	public static int lowerPassMark=91;
	public static int upperPassMark=98;
	public static boolean nsw=false;
}
