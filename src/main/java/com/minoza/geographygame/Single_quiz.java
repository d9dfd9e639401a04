package com.minoza.geographygame;

/**
 * A quiz question: its text, array index, the right answer and three wrong ones.
 */
public class Single_quiz {

	public String name;
	public int id;
	public String correct_answer;
	public String a2;
	public String a3;
	public String a4;

	public Single_quiz(String name, int id, String correct_answer, String a2, String a3, String a4) {

		this.name = name;
		this.id = id;
		this.correct_answer = correct_answer;
		this.a2 = a2;
		this.a3 = a3;
		this.a4 = a4;
	}

}
