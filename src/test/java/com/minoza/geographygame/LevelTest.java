/*
 * Robolectric tests that walk the level flow from end to end. Stars stored under
 * number_star_levelN decide which of the selector's twenty levels are open and which star picture
 * each shows. A tapped level starts SingleLevelQuiz with its first question index and closes the
 * selector. play() answers a level's fifteen questions to check order, marks and score, then the
 * end dialog stores the stars and reopens the selector. Views for level N are found by resource
 * name, and time is advanced by hand so each one-second pause between questions runs.
 */
package com.minoza.geographygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/** The level selector and the 15-question levels that it starts. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	/**
	 * The four answer buttons, in the order play() scans them.
	 */
	private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
	}

	private static int id(Activity screen, String name) {
		// Looks an id up by name, since levels 1 to 20 have ids start_levelN and text_levelN; 0
		// means no such id.
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	private static int picture(Activity screen, int level) {
		// The resource the level's picture was made from, which reflects its stored stars.
		return shadowOf(((ImageView) screen.findViewById(id(screen, "start_level" + level))).getDrawable()).getCreatedFromResId();
	}

	/**
	 * A level counts as open only when its start view has a click listener and its label is
	 * visible.
	 */
	private static boolean open(Activity screen, int level) {
		return screen.findViewById(id(screen, "start_level" + level)).hasOnClickListeners()
				&& screen.findViewById(id(screen, "text_level" + level)).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void withNoStarsOnlyLevelOneIsOpen() {
		Level_selector selector = Robolectric.buildActivity(Level_selector.class).setup().get();
		// Twenty levels at three stars each give the total of 60.
		assertEquals("0/60", text(selector, R.id.stars));
		assertTrue(open(selector, 1));
		for (int level = 2; level <= 20; level++) {
			assertFalse(open(selector, level));
		}
	}

	@Test
	public void playedLevelsShowTheirStarsAndOpenTheNextUpToTheLastLevel() {
		// 3 + 1 + 1 + 2 + 1 + 3 = 11 stars in total.
		prefs().edit().putInt("number_star_level1", 3).putInt("number_star_level2", 1).putInt("number_star_level14", 1)
				.putInt("number_star_level15", 2).putInt("number_star_level19", 1).putInt("number_star_level20", 3).commit();
		Level_selector selector = Robolectric.buildActivity(Level_selector.class).setup().get();
		assertEquals("11/60", text(selector, R.id.stars));
		assertEquals(R.drawable.tre, picture(selector, 1));
		assertEquals(R.drawable.uno, picture(selector, 2));
		assertEquals(R.drawable.zero, picture(selector, 3));
		// Level 3 opens because level 2 has a star; level 4 stays shut because level 3 has none.
		assertTrue(open(selector, 3));
		assertFalse(open(selector, 4));
		assertEquals(R.drawable.due, picture(selector, 15));
		// Level 16 opens through level 15's stars, yet shows the zero-star picture of its own.
		assertTrue(open(selector, 16));
		assertEquals(R.drawable.zero, picture(selector, 16));
		assertEquals(R.drawable.tre, picture(selector, 20));
		assertTrue(open(selector, 20));
	}

	@Test
	public void eachLevelStartsItsFifteenQuestionsAndTheSelectorCloses() {
		SharedPreferences.Editor editor = prefs().edit();
		// Levels 1 to 19 get a star each, so all twenty levels are open.
		for (int level = 1; level < 20; level++) {
			editor.putInt("number_star_level" + level, 1);
		}
		editor.commit();
		for (int level = 1; level <= 20; level++) {
			Level_selector selector = Robolectric.buildActivity(Level_selector.class).setup().get();
			selector.findViewById(id(selector, "start_level" + level)).performClick();
			Intent quiz = shadowOf(selector).getNextStartedActivity();
			assertEquals(SingleLevelQuiz.class.getName(), quiz.getComponent().getClassName());
			// Level N starts at question (N - 1) * 15: 0 for level 1 and 285 for level 20.
			assertEquals((level - 1) * 15, quiz.getIntExtra("start_array_pointer", -1));
			assertTrue(selector.isFinishing());
		}
	}

	/** Asks the level's 15 questions in order, answering right the first given number of them. */
	private static SingleLevelQuiz play(Intent intent, int pointer, int right) {
		// Built from the given intent, so the level's start index comes from its extra.
		SingleLevelQuiz quiz = Robolectric.buildActivity(SingleLevelQuiz.class, intent).setup().get();
		Resources res = quiz.getResources();
		String[][] answers = {res.getStringArray(R.array.array_correct), res.getStringArray(R.array.array_error1),
				res.getStringArray(R.array.array_error2), res.getStringArray(R.array.array_error3)};
		for (int q = 0; q < 15; q++) {
			int index = pointer + q;
			assertEquals(res.getStringArray(R.array.array_domande)[index], text(quiz, R.id.question1));
			HashSet<String> shown = new HashSet<String>();
			View rightButton = null, wrongButton = null;
			for (int id : BUTTONS) {
				shown.add(text(quiz, id));
				// wrongButton ends up as the last button in BUTTONS order that does not hold the
				// right answer.
				if (text(quiz, id).equals(answers[0][index])) {
					rightButton = quiz.findViewById(id);
				} else {
					wrongButton = quiz.findViewById(id);
				}
			}
			// Compared as sets, so the shuffled order does not matter as long as each of the four
			// answers shows.
			assertEquals(new HashSet<String>(Arrays.asList(answers[0][index], answers[1][index], answers[2][index], answers[3][index])), shown);
			(q < right ? rightButton : wrongButton).performClick();
			// This second click comes after the first one has closed input, so it must not change
			// the score; the final hit count checks that.
			rightButton.performClick();
			assertEquals(R.drawable.aaatrue, shadowOf(((TextView) rightButton).getCompoundDrawables()[0]).getCreatedFromResId());
			assertEquals(R.drawable.aaafalse, shadowOf(((TextView) wrongButton).getCompoundDrawables()[0]).getCreatedFromResId());
			// Runs the delayed next question, and after the fifteenth the end dialog.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		}
		assertEquals(String.valueOf(right), text(quiz, R.id.textViewCorrect));
		return quiz;
	}

	@Test
	public void aLevelAsksItsQuestionsInOrderAndStoresItsStarsForTheSelector() {
		Level_selector selector = Robolectric.buildActivity(Level_selector.class).setup().get();
		selector.findViewById(R.id.start_level1).performClick();
		SingleLevelQuiz quiz = play(shadowOf(selector).getNextStartedActivity(), 0, 15);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// 15 hits / 5 = 3 stars.
		assertEquals("You guess 15 question.\n You win 3 stars", shadowOf(dialog).getMessage().toString());
		assertEquals(3, prefs().getInt("number_star_level1", 0));
		// The Next button starts the selector and finishes the quiz.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(quiz.isFinishing());
		Intent next = shadowOf(quiz).getNextStartedActivity();
		assertEquals(Level_selector.class.getName(), next.getComponent().getClassName());
		selector = Robolectric.buildActivity(Level_selector.class, next).setup().get();
		assertEquals(R.drawable.tre, picture(selector, 1));
		// Three stars on level 1 open level 2.
		assertTrue(open(selector, 2));
	}

	@Test
	public void everyFiveRightAnswersEarnAStarAndABetterStoredResultIsKept() {
		prefs().edit().putInt("number_star_level20", 1).commit();
		// Start index 285 is level 20, since 285 / 15 + 1 = 20.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleLevelQuiz.class).putExtra("start_array_pointer", 285);
		play(intent, 285, 14);
		// 14 right answers give 2 stars, more than the stored 1, so they are written.
		assertEquals(2, prefs().getInt("number_star_level20", 0));
		// Replays the same intent; 9 right answers give 1 star, fewer than the stored 2, so 2
		// stays.
		play(intent, 285, 9);
		assertEquals(2, prefs().getInt("number_star_level20", 0));
		assertEquals("You guess 9 question.\n You win 1 stars",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
