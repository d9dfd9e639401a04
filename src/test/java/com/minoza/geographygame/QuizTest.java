/*
 * Robolectric tests of the three timed quizzes, FlagQuiz, CityQuiz and LogoQuiz, seen through
 * their views and the shared "my_prefs" SharedPreferences. startRound() begins a round by pushing
 * the clock hand's animation to its first frame. The round then ends with a touch on a view picked
 * from the resource arrays by rightAnswer() or wrongAnswer(), or with timeOut() pushing the
 * animation past its end. idle() runs the quiz's delayed steps, such as the one-second pause
 * before the next round and the end-of-level dialog. The expected numbers fix the scoring: a flag
 * round is worth 8050 minus the answer time in milliseconds, and a capital round 15000 minus it.
 */
package com.minoza.geographygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The flag, city and capital quizzes. The clock hand's animation is driven by hand, as a device's
 * frames would drive it, so a test can answer inside a round or let it time out.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * The six flag images of a flag round; one holds the flag named in textViewLogo.
	 */
	private static final int[] FLAG_VIEWS = {R.id.imageView1, R.id.imageView2, R.id.imageView3,
			R.id.imageView4, R.id.imageView5, R.id.imageView6};
	private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};

	@Before
	public void setUp() {
		// With frames paused, the clock only advances when a test calls getTransformation on it.
		ShadowChoreographer.setPaused(true);
		// Every sound the quizzes play is reported as 300 ms long with no preparation delay, so
		// playback finishes within an idle().
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Runs the main-looper tasks due within the given time, moving the clock forward by it.
	 */
	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static String text(Activity quiz, int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	/** The clock hand's first frame starts a round. */
	private static Animation startRound(Activity quiz) {
		Animation clock = quiz.findViewById(R.id.imageViewLancetta).getAnimation();
		// The first call starts the animation at the current animation time and fires its start
		// listener, which begins the round.
		clock.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		return clock;
	}

	private static void timeOut(Animation clock) {
		// 9000 ms past now, far enough to end the hand's animation, which times the round out.
		clock.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 9000, new Transformation());
	}

	private static void touch(View view) {
		// A single ACTION_DOWN at 0, 0; the tests rely on a quiz taking its answer on touch down.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private static int index(TypedArray array, int resId) {
		for (int i = 0; i < array.length(); i++) {
			if (array.getResourceId(i, 0) == resId) {
				return i;
			}
		}
		// -1 when the resource is not in the array.
		return -1;
	}

	private static int picture(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The view that holds this round's right answer, found from the game's own data. */
	private static View rightAnswer(Activity quiz) {
		Resources res = quiz.getResources();
		if (quiz instanceof FlagQuiz) {
			// A flag round names its country in textViewLogo; that name's position in flags gives
			// the flag drawable at the same position in flags_source.
			int name = Arrays.asList(res.getStringArray(R.array.flags)).indexOf(text(quiz, R.id.textViewLogo));
			int flag = res.obtainTypedArray(R.array.flags_source).getResourceId(name, 0);
			for (int id : FLAG_VIEWS) {
				if (picture((ImageView) quiz.findViewById(id)) == flag) {
					return quiz.findViewById(id);
				}
			}
		}
		String answer;
		if (quiz instanceof CityQuiz) {
			// A city round shows a picture; its position in logo gives the answer at the same
			// position in company.
			int city = index(res.obtainTypedArray(R.array.logo), picture((ImageView) quiz.findViewById(R.id.imageViewLogo)));
			answer = res.getStringArray(R.array.company)[city];
		} else {
			// The capital quiz shows a question whose position in array_domande gives the answer
			// in array_correct.
			int question = Arrays.asList(res.getStringArray(R.array.array_domande)).indexOf(text(quiz, R.id.question1));
			answer = res.getStringArray(R.array.array_correct)[question];
		}
		for (int id : BUTTONS) {
			if (text(quiz, id).equals(answer)) {
				return quiz.findViewById(id);
			}
		}
		// Fails the test when no button's text equals the expected answer.
		throw new AssertionError("no view holds the answer " + answer);
	}

	private static View wrongAnswer(Activity quiz) {
		View right = rightAnswer(quiz);
		View wrong = quiz.findViewById(quiz instanceof FlagQuiz ? FLAG_VIEWS[0] : BUTTONS[0]);
		// Returns the first view, or the second when the first holds the right answer.
		return wrong != right ? wrong : quiz.findViewById(quiz instanceof FlagQuiz ? FLAG_VIEWS[1] : BUTTONS[1]);
	}

	/** Answers every round right after the given time, then waits for the end of the level. */
	private static void playRight(Activity quiz, int rounds, long ms) {
		for (int i = 0; i < rounds; i++) {
			startRound(quiz);
			idle(ms);
			touch(rightAnswer(quiz));
			// Lets the one-second pause after an answer pass so the next round is set up.
			idle(1000);
		}
		// One more second for the end of the level, which stores the results and shows the dialog.
		idle(1000);
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pressPositive() {
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button's handler posted.
		idle(100);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void flagQuizScoresTwentyRoundsBySpeedAndStoresTheRecord() {
		FlagQuiz quiz = Robolectric.buildActivity(FlagQuiz.class).setup().get();
		Animation clock = startRound(quiz);
		for (int id : FLAG_VIEWS) {
			assertTrue(((ImageView) quiz.findViewById(id)).getDrawable() != null);
		}
		assertEquals("/1 of 20", text(quiz, R.id.textViewTotalAnswers));
		// Answering after 3000 ms scores 5050; with 8000 for the fastest answer, counted as 50 ms,
		// each millisecond costs one point.
		idle(3000);
		touch(rightAnswer(quiz));
		assertEquals("5050", text(quiz, R.id.textViewScore));
		assertEquals("1", text(quiz, R.id.textViewCorrect));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.imageView7).getVisibility());
		// The touch ends the hand's animation, so the round cannot also time out.
		assertTrue(clock.hasEnded());
		idle(1000);
		playRight(quiz, 19, 3000);

		// Twenty answers at 5050 each give 101000.
		assertEquals(101000, prefs().getLong("flag_score", 0));
		assertTrue(prefs().getBoolean("achivements_flag1", false));
		assertTrue(prefs().getBoolean("achivements_game1_ok", false));
		assertTrue(message(latestDialog()).endsWith("Yuor score is 101000"));
		pressPositive();
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void flagQuizWrongFlagScoresNothingAndTheFastestAnswerCountsFiftyMilliseconds() {
		FlagQuiz quiz = Robolectric.buildActivity(FlagQuiz.class).setup().get();
		startRound(quiz);
		touch(wrongAnswer(quiz));
		assertEquals("0", text(quiz, R.id.textViewScore));
		assertEquals("Wrong answer!", text(quiz, R.id.textViewLogo));
		assertEquals(R.drawable.wrong, shadowOf(((ImageView) quiz.findViewById(R.id.imageView7)).getDrawable()).getCreatedFromResId());
		idle(1000);
		assertEquals(View.GONE, quiz.findViewById(R.id.imageView7).getVisibility());
		// With no idle between start and touch this is the fastest answer, counted as 50 ms: 8050
		// - 50 = 8000.
		startRound(quiz);
		touch(rightAnswer(quiz));
		assertEquals("8000", text(quiz, R.id.textViewScore));
	}

	@Test
	public void flagQuizUntouchedRoundsTimeOutAndALowerScoreKeepsTheRecord() {
		// Rounds that all time out score less than 5, so this stored record must stay.
		prefs().edit().putLong("flag_score", 5).commit();
		FlagQuiz quiz = Robolectric.buildActivity(FlagQuiz.class).setup().get();
		for (int i = 0; i < 20; i++) {
			timeOut(startRound(quiz));
			assertEquals("Time's up!", text(quiz, R.id.textViewLogo));
			idle(1000);
			// After round i the label shows round i + 2; after the last round it stays at 20.
			assertEquals(i < 19 ? "/" + (i + 2) + " of 20" : "/20 of 20", text(quiz, R.id.textViewTotalAnswers));
		}
		idle(1000);
		assertEquals(5, prefs().getLong("flag_score", 0));
		assertFalse(prefs().getBoolean("achivements_flag1", false));
		// Finishing a game sets its game flag even with no points.
		assertTrue(prefs().getBoolean("achivements_game1_ok", false));
		assertTrue(latestDialog().isShowing());
	}

	@Test
	public void cityQuizScoresTwentyPicturesAndStoresTheRecord() {
		CityQuiz quiz = Robolectric.buildActivity(CityQuiz.class).setup().get();
		playRight(quiz, 20, 3000);
		assertEquals(101000, prefs().getLong("city_score", 0));
		assertTrue(prefs().getBoolean("achivements_game2_ok", false));
		assertTrue(prefs().getBoolean("achivements_city1", false));
		assertEquals("20", text(quiz, R.id.textViewCorrect));
		assertTrue(message(latestDialog()).endsWith("Yuor score is 101000"));
	}

	@Test
	public void cityQuizMarksTheAnswersOnAWrongTouchAndOnTimeOut() {
		CityQuiz quiz = Robolectric.buildActivity(CityQuiz.class).setup().get();
		startRound(quiz);
		View right = rightAnswer(quiz);
		touch(wrongAnswer(quiz));
		assertEquals("0", text(quiz, R.id.textViewScore));
		for (int id : BUTTONS) {
			// A wrong touch marks every button: the right one true and the others false.
			int mark = quiz.findViewById(id) == right ? R.drawable.aaatrue : R.drawable.aaafalse;
			assertEquals(mark, shadowOf(((TextView) quiz.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId());
		}
		idle(1000);
		timeOut(startRound(quiz));
		// On a time-out the right answer is still marked.
		assertEquals(R.drawable.aaatrue, shadowOf(((TextView) rightAnswer(quiz)).getCompoundDrawables()[0]).getCreatedFromResId());
		idle(1000);
		// Two rounds are done, so the third is shown.
		assertEquals("/3 of 20", text(quiz, R.id.textViewTotalAnswers));
	}

	@Test
	public void capitalQuizAsksFiftyQuestionsAndStoresTheRecordAndAchievements() {
		LogoQuiz quiz = Robolectric.buildActivity(LogoQuiz.class).setup().get();
		// 5000 ms per answer gives 15000 - 5000 = 10000 points, and 50 rounds give 500000.
		playRight(quiz, 50, 5000);
		assertEquals(500000, prefs().getLong("capital_score", 0));
		assertTrue(prefs().getBoolean("achivements_capital", false));
		assertTrue(prefs().getBoolean("achivements_game3_ok", false));
		assertTrue(prefs().getBoolean("achivements_cap1", false));
		assertTrue(message(latestDialog()).contains("You guess 50 question."));
	}

	@Test
	public void capitalQuizFastestAnswerCountsTenMillisecondsAndFiveWrongAnswersEndTheGame() {
		LogoQuiz quiz = Robolectric.buildActivity(LogoQuiz.class).setup().get();
		startRound(quiz);
		touch(rightAnswer(quiz));
		// The fastest answer is counted as 10 ms: 15000 - 10 = 14990.
		assertEquals("14990", text(quiz, R.id.textViewScore));
		idle(1000);
		// Lives vanish from life5 down to life1, one per wrong answer.
		int[] lives = {R.id.life5, R.id.life4, R.id.life3, R.id.life2, R.id.life1};
		for (int life : lives) {
			startRound(quiz);
			touch(wrongAnswer(quiz));
			assertEquals(View.GONE, quiz.findViewById(life).getVisibility());
			idle(1000);
		}
		assertTrue(message(latestDialog()).startsWith("Game Over! You guess 1 question."));
		// One right and five wrong answers make six rounds played when the game ends.
		assertEquals("/6 of 50", text(quiz, R.id.textViewTotalAnswers));
		pressPositive();
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void capitalQuizBelowTheThresholdsKeepsTheRecordAndGrantsNoAchievement() {
		// Higher than any score that all-timeout rounds can reach.
		prefs().edit().putLong("capital_score", 600000).commit();
		LogoQuiz quiz = Robolectric.buildActivity(LogoQuiz.class).setup().get();
		for (int i = 0; i < 50; i++) {
			timeOut(startRound(quiz));
			idle(1000);
		}
		assertEquals(600000, prefs().getLong("capital_score", 0));
		assertFalse(prefs().getBoolean("achivements_capital", false));
		assertFalse(prefs().getBoolean("achivements_cap1", false));
		assertTrue(prefs().getBoolean("achivements_game3_ok", false));
	}

	@Test
	public void leavingAndComingBackMidRoundKeepsTheRound() {
		for (Class<? extends Activity> cls : Arrays.asList(FlagQuiz.class, CityQuiz.class, LogoQuiz.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
			Activity quiz = controller.get();
			startRound(quiz);
			// Taken before the pause so the same view is touched after the resume.
			View right = rightAnswer(quiz);
			controller.pause().resume();
			// The pause and resume did not start a new round.
			assertTrue(text(quiz, R.id.textViewTotalAnswers).startsWith("/1 of "));
			touch(right);
			controller.pause().resume();
			// The next round must still follow the answer given between the two pauses.
			idle(1000);
			assertTrue(text(quiz, R.id.textViewTotalAnswers).startsWith("/2 of "));
		}
	}

	/** Whether the screen's interstitial was shown: the stand-in's shown ad is used up. */
	static boolean adShown(Activity quiz) throws Exception {
		Field field = quiz.getClass().getDeclaredField("interstitial");
		field.setAccessible(true);
		// Reads the quiz's private interstitial field by reflection; a class without that field
		// fails with NoSuchFieldException.
		return !((InterstitialAd) field.get(quiz)).isLoaded();
	}

	@Test
	public void backAsksBeforeLeavingAndTheInterstitialShowsOnlyOnTheFirstTwoExits() throws Exception {
		for (Class<? extends Activity> cls : Arrays.asList(FlagQuiz.class, CityQuiz.class, LogoQuiz.class)) {
			// The counter starts at 1 for every quiz class.
			prefs().edit().putLong("inter_show", 1).commit();
			for (long expected : new long[] {2, 2}) {
				Activity quiz = Robolectric.buildActivity(cls).setup().get();
				// The first exit runs with counter 1, shows the ad and raises the counter to 2;
				// the second sees 2, shows none and leaves it at 2.
				boolean counted = prefs().getLong("inter_show", 0) < 2;
				quiz.onBackPressed();
				assertEquals("Do you really want exit?", message(latestDialog()));
				pressPositive();
				assertTrue(quiz.isFinishing());
				assertEquals(counted, adShown(quiz));
				assertEquals(expected, prefs().getLong("inter_show", 0));
			}
		}
	}
}
