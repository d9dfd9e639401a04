/*
 * Robolectric tests of the start screen, each launched through the manifest's launcher entry by
 * launch(). launch() keeps the controller so a test can pause and resume the screen and trigger
 * its resume-time work. State goes in through the same "my_prefs" SharedPreferences the game
 * reads, written before launch or before a pause and resume. Results come out as view text,
 * visibility, toasts and the intents the screen starts. Tests sign in by clicking the sign-in
 * button, since the leaderboard and achievements buttons act differently once signed in.
 */
package com.minoza.geographygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

	/**
	 * Set by launch(); later tests use it for pause().resume().
	 */
	private ActivityController<? extends Activity> controller;

	private SharedPreferences prefs() {
		// The file that holds the scores, achievement flags and ad counter the screen reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
	}

	/** Starts the game as a launcher does: the manifest's MAIN/LAUNCHER entry. */
	private ActivityStart launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by the component's name, so the test follows whatever the manifest
		// marks as launcher; the cast on return then requires it to be ActivityStart.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so resume-time work has
		// already happened.
		controller = Robolectric.buildActivity(cls, intent).setup();
		return (ActivityStart) controller.get();
	}

	@Test
	public void startScreenShowsTheSumOfTheFourBestScoresAndResetsTheAdCounter() throws Exception {
		// city_score is left unset, so the total is 1200 + 3400 + 500 + 0 = 5100.
		prefs().edit().putLong("flag_score", 1200).putLong("capital_score", 3400).putLong("memory_score", 500)
				.putLong("inter_show", 7).commit();
		ActivityStart start = launch();
		assertEquals("5100", ((TextView) start.findViewById(R.id.textViewYourScore)).getText().toString());
		// The default of -1 tells a stored 0 apart from a missing key.
		assertEquals(0, prefs().getLong("inter_show", -1));
	}

	@Test
	public void noStoredScoreShowsZero() throws Exception {
		assertEquals("0", ((TextView) launch().findViewById(R.id.textViewYourScore)).getText().toString());
	}

	@Test
	public void signInAndSignOutSwapTheTwoButtons() throws Exception {
		ActivityStart start = launch();
		View signIn = start.findViewById(R.id.sign_in_button);
		View signOut = start.findViewById(R.id.sign_out_button);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		assertEquals(View.GONE, signOut.getVisibility());
		// The click goes through the screen's own handler, which must both sign in and swap the
		// buttons.
		signIn.performClick();
		assertTrue(start.isSignedIn());
		assertEquals(View.GONE, signIn.getVisibility());
		assertEquals(View.VISIBLE, signOut.getVisibility());
		signOut.performClick();
		assertFalse(start.isSignedIn());
		assertEquals(View.VISIBLE, signIn.getVisibility());
		assertEquals(View.GONE, signOut.getVisibility());
	}

	@Test
	public void signedOutTheLeaderboardAndAchievementsButtonsOnlyToast() throws Exception {
		ActivityStart start = launch();
		String error = start.getString(R.string.leaderboard_error);
		start.findViewById(R.id.leaderboard_button).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		start.findViewById(R.id.achivement_button).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// A signed-out click shows the toast but starts no activity.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void signedInEveryResumeSubmitsTheTotalAndTheButtonOpensTheLeaderboard() throws Exception {
		ActivityStart start = launch();
		start.findViewById(R.id.sign_in_button).performClick();
		// Written after launch, so only the following resume can pick it up; the leaderboard
		// intent then carries it as best_score.
		prefs().edit().putLong("city_score", 987654321).commit();
		controller.pause().resume();
		start.findViewById(R.id.leaderboard_button).performClick();
		Intent board = shadowOf(start).getNextStartedActivity();
		assertEquals(start.getString(R.string.leaderboard_id), board.getStringExtra("leaderboard_id"));
		assertEquals(987654321L, board.getLongExtra("best_score", 0));
	}

	@Test
	public void signedInAchievementsUnlockOnlyWhenAllTheirFlagsAreStored() throws Exception {
		ActivityStart start = launch();
		start.findViewById(R.id.sign_in_button).performClick();
		// Game flags 1 to 3 plus the flag, city and capital flags unlock achievement 1 only.
		prefs().edit().putBoolean("achivements_game1_ok", true).putBoolean("achivements_game2_ok", true)
				.putBoolean("achivements_game3_ok", true).putBoolean("achivements_flag1", true)
				.putBoolean("achivements_city1", true).putBoolean("achivements_cap1", true).commit();
		controller.pause().resume();
		ArrayList<String> unlocked = openAchievements(start);
		assertTrue(unlocked.contains(start.getString(R.string.achivement_1)));
		assertFalse(unlocked.contains(start.getString(R.string.achivement_2)));
		assertFalse(unlocked.contains(start.getString(R.string.achivement_3)));
		assertFalse(unlocked.contains(start.getString(R.string.achivement_4)));
		assertFalse(unlocked.contains(start.getString(R.string.achivement_5)));

		// Adding the fourth game flag and the capital and memory flags unlocks achievements 2 to 5
		// after the next resume.
		prefs().edit().putBoolean("achivements_game4_ok", true).putBoolean("achivements_capital", true)
				.putBoolean("achivements_memory", true).commit();
		controller.pause().resume();
		unlocked = openAchievements(start);
		for (int id : new int[] {R.string.achivement_2, R.string.achivement_3, R.string.achivement_4, R.string.achivement_5}) {
			assertTrue(unlocked.contains(start.getString(id)));
		}
	}

	private ArrayList<String> openAchievements(ActivityStart start) {
		start.findViewById(R.id.achivement_button).performClick();
		// Each call consumes the next started intent, so it must directly follow the click that
		// opened the achievements.
		return shadowOf(start).getNextStartedActivity().getStringArrayListExtra("unlocked");
	}

	@Test
	public void shareOpensAChooserAroundAPlainTextSendWithTheGamesLink() throws Exception {
		ActivityStart start = launch();
		start.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the SEND intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Only checks that the shared text carries the package's store id, not the whole text.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.minoza.geographygame"));
	}
}
