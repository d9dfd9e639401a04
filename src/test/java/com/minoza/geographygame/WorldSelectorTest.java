/*
 * Checks the mode menu reached from the start screen. Its four record labels show each mode's
 * saved best, with an unsaved capital score shown as 0, and each of the four images starts its own
 * mode and finishes the menu. Pressing back opens a confirmation where the negative button keeps
 * the menu and the positive button closes it.
 */
package com.minoza.geographygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WorldSelectorTest {

	/**
	 * The id must belong to a TextView, or the cast throws.
	 */
	private static String text(World_selector menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void playOpensTheMenuWithEachModesBestScoreAndEachImageStartsItsMode() {
		// Only three of the four scores are seeded, so the capital label is expected to read "0".
		RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit()
				.putLong("flag_score", 11).putLong("city_score", 22).putLong("memory_score", 44).commit();
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		start.findViewById(R.id.start_level_game).performClick();
		assertEquals(World_selector.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// modes and images share an index: image i must start mode i.
		Class<?>[] modes = {FlagQuiz.class, CityQuiz.class, LogoQuiz.class, Time_attack_lv0.class};
		int[] images = {R.id.ImageGame1, R.id.ImageGame2, R.id.ImageGame3, R.id.ImageGame4};
		for (int i = 0; i < 4; i++) {
			// A new menu is built each round because every image click finishes the menu it was
			// made on.
			World_selector menu = Robolectric.buildActivity(World_selector.class).setup().get();
			assertEquals("11", text(menu, R.id.TextRecordFlag));
			assertEquals("22", text(menu, R.id.TextRecordCity));
			assertEquals("0", text(menu, R.id.TextRecordCapital));
			assertEquals("44", text(menu, R.id.TextRecordMemory));
			menu.findViewById(images[i]).performClick();
			assertEquals(modes[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		World_selector menu = Robolectric.buildActivity(World_selector.class).setup().get();
		menu.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are You Sure You Want to Exit?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs work the dialog posted, so isFinishing reflects the button that was clicked.
		ShadowLooper.idleMainLooper();
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isFinishing());
	}
}
