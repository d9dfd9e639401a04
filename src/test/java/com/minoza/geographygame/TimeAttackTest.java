/*
 * Drives the six memory levels under Robolectric. Each level's card faces are read during its
 * preview to learn the pairs, and the main looper is then advanced by fixed delays to end the
 * preview and let each turned pair resolve. start builds a level and collects its pairs,
 * endPreview idles for that level's preview length, turn clicks two cards and waits, and clear
 * turns a list of pairs in order. All tests share the "my_prefs" SharedPreferences for scores,
 * lives, the exit counter and achievement flags, and they read the levels' MediaPlayer fields by
 * reflection.
 */
package com.minoza.geographygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The memory time attack: six levels of face-down pairs, with lives carried between levels. */
@RunWith(RobolectricTestRunner.class)
public class TimeAttackTest {

	/**
	 * The index here is the level number, shared with CARDS and PREVIEW and used by start and
	 * endPreview, so the three arrays must stay in the same order.
	 */
	private static final Class<?>[] LEVELS = {Time_attack_lv0.class, Time_attack_lv1.class, Time_attack_lv2.class,
			Time_attack_lv3.class, Time_attack_lv4.class, Time_attack_lv5.class};
	/**
	 * Card count per level; start expects half of it as pairs, so level 5 with 30 cards must yield
	 * 15.
	 */
	private static final int[] CARDS = {8, 12, 16, 20, 24, 30};
	/**
	 * Preview length in milliseconds per level; endPreview idles exactly this long, so level 3
	 * waits 30000.
	 */
	private static final int[] PREVIEW = {10000, 10000, 10000, 30000, 40000, 40000};

	@Before
	public void setUp() {
		// Ten minutes long, so that the looping music never wraps round within a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/**
	 * This is the preference file the activities read and write, so values committed here before
	 * setup are seen by the level.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * The levels' timers only fire when simulated main-looper time is advanced through this call.
	 */
	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Looks up cards by the resource names card_0, card_1 and so on, so i must be below the
	 * level's card count or no view is found.
	 */
	private static ImageView card(Activity level, int i) {
		return level.findViewById(level.getResources().getIdentifier("card_" + i, "id", level.getPackageName()));
	}

	/**
	 * Faces are compared by the drawable resource each image was created from; start matches pairs
	 * this way, and the tests use it to detect the card back.
	 */
	private static int picture(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static Activity open(int number, List<int[]> pairs) {
		return start(number, pairs).get();
	}

	/** Opens a level and reads its faces during the preview. */
	private static ActivityController<? extends Activity> start(int number, List<int[]> pairs) {
		// setup runs create, start and resume, so the preview faces are already showing when the
		// loop reads them.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(LEVELS[number].asSubclass(Activity.class)).setup();
		Activity level = controller.get();
		int n = CARDS[number];
		// Each card is compared only with earlier cards, so every pair is recorded once as {lower,
		// higher}; 8 cards take 28 comparisons to find 4 pairs.
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < i; j++) {
				if (picture(card(level, i)) == picture(card(level, j))) {
					pairs.add(new int[] {j, i});
				}
			}
		}
		// 8 cards must give exactly 4 matches; extra or missing matches fail here.
		assertEquals(n / 2, pairs.size());
		return controller;
	}

	/**
	 * getDeclaredField looks only at the concrete level class, so a field declared in a superclass
	 * would throw NoSuchFieldException.
	 */
	private static MediaPlayer player(Activity level, String name) throws Exception {
		Field field = level.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (MediaPlayer) field.get(level);
	}

	/**
	 * indexOf gives -1 for any class not in LEVELS, which makes the PREVIEW lookup throw.
	 */
	private static void endPreview(Activity level) {
		idle(PREVIEW[Arrays.asList(LEVELS).indexOf(level.getClass())]);
	}

	/**
	 * The 750 ms idle lets the level resolve the pair, hiding a match or turning a miss face down,
	 * before the next click.
	 */
	private static void turn(Activity level, int first, int second) {
		card(level, first).performClick();
		card(level, second).performClick();
		idle(750);
	}

	/**
	 * Every listed pair is a true match, so clearing costs no lives.
	 */
	private static void clear(Activity level, List<int[]> pairs) {
		for (int[] pair : pairs) {
			turn(level, pair[0], pair[1]);
		}
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * For level 0, the bar starts near full, is about half after 5 of its 10 seconds, and once the
	 * preview ends every card shows card_back0 and accepts clicks.
	 */
	@Test
	public void aLevelShowsItsFacesUntilThePreviewEndsThenTurnsThemDown() {
		List<int[]> pairs = new ArrayList<int[]>();
		Activity level = open(0, pairs);
		ProgressBar progress = level.findViewById(R.id.progress);
		assertTrue(progress.getProgress() >= 99);
		for (int i = 0; i < 8; i++) {
			assertNotEquals(R.drawable.card_back0, picture(card(level, i)));
			assertFalse(card(level, i).isClickable());
		}
		idle(5000);
		assertTrue(progress.getProgress() <= 51 && progress.getProgress() >= 49);
		idle(5000);
		for (int i = 0; i < 8; i++) {
			assertEquals(R.drawable.card_back0, picture(card(level, i)));
			assertTrue(card(level, i).isClickable());
		}
	}

	@Test
	public void aPairVanishesAndScoresAndTwoFacesCostALife() {
		prefs().edit().putLong("memory_score", 1000).commit();
		List<int[]> pairs = new ArrayList<int[]>();
		Activity level = open(0, pairs);
		endPreview(level);
		int[] first = pairs.get(0), second = pairs.get(1);
		// The first cards of two different pairs are a sure miss: life4 disappears and both cards
		// turn back face down.
		turn(level, first[0], second[0]);
		assertEquals(View.GONE, level.findViewById(R.id.life4).getVisibility());
		assertEquals(View.VISIBLE, level.findViewById(R.id.life3).getVisibility());
		assertEquals(R.drawable.card_back0, picture(card(level, first[0])));
		assertEquals(R.drawable.card_back0, picture(card(level, second[0])));
		turn(level, first[0], first[1]);
		assertEquals(View.INVISIBLE, card(level, first[0]).getVisibility());
		assertEquals(View.INVISIBLE, card(level, first[1]).getVisibility());
		// The seeded 1000 still reads 1000 after one match and becomes 1500 after three, so a
		// lower running total does not overwrite the stored value.
		assertEquals(1000, prefs().getLong("memory_score", 0));
		turn(level, second[0], second[1]);
		turn(level, pairs.get(2)[0], pairs.get(2)[1]);
		assertEquals(1500, prefs().getLong("memory_score", 0));
	}

	@Test
	public void livesLeftAreCarriedToEachNextLevel() {
		int[] lifeIcons = {R.id.life1, R.id.life2, R.id.life3, R.id.life4};
		// The loop stops before level 5 because that level has no next level.
		for (int n = 0; n < 5; n++) {
			List<int[]> pairs = new ArrayList<int[]>();
			ActivityController<? extends Activity> controller = start(n, pairs);
			Activity level = controller.get();
			// Level 0 starts with four lives, and its single deliberate miss leaves three, which
			// each later level shows and saves again.
			int lives = n == 0 ? 4 : 3;
			for (int i = 0; i < 4; i++) {
				assertEquals(i < lives ? View.VISIBLE : View.GONE, level.findViewById(lifeIcons[i]).getVisibility());
			}
			endPreview(level);
			if (n == 0) {
				turn(level, pairs.get(0)[0], pairs.get(1)[0]);
			}
			clear(level, pairs);
			// Pausing and resuming before the checks requires the win panel to survive leaving and
			// coming back.
			controller.pause().resume();
			assertEquals(View.VISIBLE, level.findViewById(R.id.next_level).getVisibility());
			assertEquals(View.INVISIBLE, level.findViewById(R.id.board).getVisibility());
			level.findViewById(R.id.next_level_button).performClick();
			// Clicking next saves the remaining lives (3 here) under "lives" and starts the
			// following level class.
			assertEquals(3, prefs().getInt("lives", 0));
			assertEquals(LEVELS[n + 1].getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
			assertTrue(level.isFinishing());
		}
	}

	@Test
	public void withNoLivesLeftTheTryAgainDialogLeavesTheModeAndTheAdShowsOnlyOnListedCounts() throws Exception {
		// Runs with the exit counter at 1 and then 2; the ad is expected only for 1, and the
		// counter rises by one each time.
		for (long counter : new long[] {1, 2}) {
			prefs().edit().putLong("inter_show", counter).commit();
			List<int[]> pairs = new ArrayList<int[]>();
			ActivityController<? extends Activity> controller = start(0, pairs);
			Activity level = controller.get();
			endPreview(level);
			// Four misses use up all four of level 0's lives, which hides the board and sets the
			// "achivements_game4_ok" flag.
			for (int i = 0; i < 4; i++) {
				turn(level, pairs.get(0)[0], pairs.get(1)[0]);
			}
			assertEquals(View.INVISIBLE, level.findViewById(R.id.board).getVisibility());
			assertEquals(View.GONE, level.findViewById(R.id.life1).getVisibility());
			assertTrue(prefs().getBoolean("achivements_game4_ok", false));
			assertEquals(counter == 1, QuizTest.adShown(level));
			controller.pause().resume();
			assertEquals("Message: Try again!", title(latestDialog()));
			latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The idle lets work posted by the button run before finishing is checked.
			idle(100);
			assertTrue(level.isFinishing());
			assertEquals(counter + 1, prefs().getLong("inter_show", 0));
		}
	}

	@Test
	public void backAsksBeforeLeavingAndCountsTheExit() {
		Activity level = open(2, new ArrayList<int[]>());
		level.onBackPressed();
		assertEquals("Do you really want exit?", shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(level.isFinishing());
		// Each test starts with empty preferences, so 1 here means the confirmed exit added one to
		// the counter.
		assertEquals(1, prefs().getLong("inter_show", 0));
	}

	/**
	 * For every level: a card turned before a pause stays face up and unclickable after resume,
	 * the music stops while away and plays again on return, and the pair then completes normally.
	 */
	@Test
	public void comingBackMidTurnKeepsTheTurnedCardAndTheMusicWaitsWhileAway() throws Exception {
		prefs().edit().putInt("lives", 4).commit();
		for (int n = 0; n < LEVELS.length; n++) {
			List<int[]> pairs = new ArrayList<int[]>();
			ActivityController<? extends Activity> controller = start(n, pairs);
			Activity level = controller.get();
			endPreview(level);
			card(level, pairs.get(0)[0]).performClick();
			controller.pause();
			assertFalse(player(level, "ourSong").isPlaying());
			controller.resume();
			assertTrue(player(level, "ourSong").isPlaying());
			// A second preview-length wait shows that resuming does not rerun the preview and turn
			// the held card back down.
			endPreview(level);
			assertNotEquals(R.drawable.card_back0, picture(card(level, pairs.get(0)[0])));
			assertFalse(card(level, pairs.get(0)[0]).isClickable());
			turn(level, pairs.get(0)[0], pairs.get(0)[1]);
			assertEquals(View.INVISIBLE, card(level, pairs.get(0)[0]).getVisibility());
		}
	}

	@Test
	public void leavingDuringThePreviewStopsTheCountdownAndFreesTheSounds() throws Exception {
		for (int n = 0; n < LEVELS.length; n++) {
			ActivityController<? extends Activity> controller = start(n, new ArrayList<int[]>());
			Activity level = controller.get();
			level.onBackPressed();
			latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// After the level is destroyed, idling past the preview must leave card 0 face up,
			// showing the countdown was stopped, and all six players must be in State.END.
			controller.pause().stop().destroy();
			endPreview(level);
			assertNotEquals(R.drawable.card_back0, picture(card(level, 0)));
			for (String name : new String[] {"ourSong", "loseSong", "correctSound", "errorSound", "fireworks", "winsong"}) {
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(level, name)).getState());
			}
		}
	}

	@Test
	public void levelFourWinPlaysTheFireworksSound() {
		prefs().edit().putInt("lives", 4).commit();
		List<int[]> pairs = new ArrayList<int[]>();
		Activity level = open(4, pairs);
		endPreview(level);
		clear(level, pairs);
		assertEquals(View.VISIBLE, level.findViewById(R.id.next_level).getVisibility());
		// SoundManager.soundPool is read as a static field to check that the fireworks resource
		// was played.
		assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.fireworks));
	}

	@Test
	public void levelFiveWinEndsTheTimeAttackMode() {
		prefs().edit().putInt("lives", 4).commit();
		List<int[]> pairs = new ArrayList<int[]>();
		Activity level = open(5, pairs);
		endPreview(level);
		// Of level 5's 15 pairs, clearing 12 must leave the board up and the achievement unset;
		// only the last three finish the mode.
		clear(level, pairs.subList(0, 12));
		assertFalse(prefs().getBoolean("achivements_memory", false));
		assertEquals(View.VISIBLE, level.findViewById(R.id.board).getVisibility());
		clear(level, pairs.subList(12, 15));
		assertTrue(prefs().getBoolean("achivements_memory", false));
		assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.fireworks));
		assertEquals("Congratulation - you win the Time Attack Mode!", title(latestDialog()));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(level.isFinishing());
	}
}
