/*
 * Main menu that sends every button to one click handler and shows a combined score. Each resume
 * it adds up the per-game best scores kept in the "my_prefs" preferences file and shows the total.
 * When signed in to the games services, it also submits that total to the leaderboard and unlocks
 * achievements whose flags the quiz screens have stored. onCreate also resets the "inter_show"
 * counter that the quiz screens read to limit interstitial attempts.
 */
package com.minoza.geographygame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

public class ActivityStart extends BaseGameActivity implements View.OnClickListener {

	private SharedPreferences myPref;
	private TextView textViewScore;

	/**
	 * Request codes passed when the leaderboard and achievements screens are started for a result.
	 */
	private int REQUEST_LEADERBOARD = 10000;
	private int REQUEST_ACHIEVEMENTS = 10001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// Set up click listeners for all the buttons
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.start_level_game).setOnClickListener(this);
		findViewById(R.id.sign_out_button).setOnClickListener(this);
		findViewById(R.id.leaderboard_button).setOnClickListener(this);
		findViewById(R.id.share_button).setOnClickListener(this);
		findViewById(R.id.achivement_button).setOnClickListener(this);

		textViewScore = (TextView) findViewById(R.id.textViewYourScore);

		myPref = getSharedPreferences("my_prefs", MODE_PRIVATE);
		// Reset each time this menu is created; CityQuiz only tries an interstitial while this
		// counter is below 2, so every new menu allows two more attempts.
		myPref.edit().putLong("inter_show", 0).commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		AdView adView1 = (AdView) this.findViewById(R.id.adView1);

		AdRequest adRequest1 = new AdRequest.Builder().build();

		adView1.loadAd(adRequest1);

		
		// Set up click listeners for all the buttons
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.sign_out_button).setOnClickListener(this);
		findViewById(R.id.leaderboard_button).setOnClickListener(this);
		findViewById(R.id.achivement_button).setOnClickListener(this);

		// Missing keys read as 0, so a game never finished adds nothing; CityQuiz stores its best
		// round under "city_score".
		long flagScore = myPref.getLong("flag_score", 0);
		long cityScore = myPref.getLong("city_score", 0);
		long capitalScore = myPref.getLong("capital_score", 0);
		long memoryScore = myPref.getLong("memory_score", 0);

		// Example: 12000 + 90000 + 0 + 5000 gives 107000, which is both shown and submitted.
		long totalScore = flagScore + cityScore + capitalScore + memoryScore;
		
		textViewScore.setText(String.valueOf(totalScore));

		// Runs on every resume, so the total is resubmitted and the unlocks are repeated each time
		// the menu comes back; nothing is sent while signed out.
		if (isSignedIn() == true) {
			Games.Leaderboards.submitScore(getApiClient(),
					getResources().getString(R.string.leaderboard_id), totalScore);

			if (myPref.getBoolean("achivements_flag1", false) == true) {
				Games.Achievements.unlock(getApiClient(),
						getResources().getString(R.string.achivement_1));
			}

			// Needs all four game_ok flags; CityQuiz sets game2 whenever it finishes a round,
			// whatever the score.
			if (myPref.getBoolean("achivements_game1_ok", false) == true
					&& myPref.getBoolean("achivements_game2_ok", false) == true
					&& myPref.getBoolean("achivements_game3_ok", false) == true
					&& myPref.getBoolean("achivements_game4_ok", false) == true) {
				Games.Achievements.unlock(getApiClient(),
						getResources().getString(R.string.achivement_2));
			}

			if (myPref.getBoolean("achivements_capital", false) == true) {
				Games.Achievements.unlock(getApiClient(),
						getResources().getString(R.string.achivement_3));
			}

			if (myPref.getBoolean("achivements_memory", false) == true) {
				Games.Achievements.unlock(getApiClient(),
						getResources().getString(R.string.achivement_4));
			}

			// Here city1 comes from CityQuiz, which sets it when a round ends with at least 100000
			// points.
			if (myPref.getBoolean("achivements_flag1", false) == true
					&& myPref.getBoolean("achivements_city1", false) == true
					&& myPref.getBoolean("achivements_cap1", false) == true
					&& myPref.getBoolean("achivements_memory", false) == true) {
				Games.Achievements.unlock(getApiClient(),
						getResources().getString(R.string.achivement_5));
			}
		}
	}

	/**
	 * Called by the base activity's sign-in handling; together with onSignInSucceeded and the
	 * sign-out branch below, it keeps exactly one of the sign-in and sign-out buttons visible.
	 */
	@Override
	public void onSignInFailed() {
		// Show sign-in button on main menu
		findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
		findViewById(R.id.sign_out_button).setVisibility(View.GONE);
	}

	@Override
	public void onSignInSucceeded() {
		// Show sign-out button on main menu
		findViewById(R.id.sign_in_button).setVisibility(View.GONE);
		findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.sign_in_button) {
			// Start the sign-in flow
			beginUserInitiatedSignIn();
		} else if (v.getId() == R.id.sign_out_button) {

			// The buttons are swapped here directly, because this branch does not go through
			// onSignInFailed.
			signOut();

			// Show sign-in button on main menu
			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_out_button).setVisibility(View.GONE);

		} else if (v.getId() == R.id.start_level_game) {
			// Opens the level chooser; the quiz screens it leads to write the score keys that
			// onResume reads when this menu returns.
			Intent quizIntent = new Intent(v.getContext(), World_selector.class);
			startActivityForResult(quizIntent, 0);
		} else if (v.getId() == R.id.share_button) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT,
					"Try this incredible game about 'The football Legends'!!");
            i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.minoza.geographygame");
			
			startActivity(Intent.createChooser(i, "Share with friends"));
		} else if (v.getId() == R.id.leaderboard_button) {
			// The leaderboard and achievements buttons both show the same leaderboard_error text
			// when signed out, instead of opening their screens.
			if (!isSignedIn()) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.leaderboard_error),
						Toast.LENGTH_LONG).show();
			} else {

				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
						getApiClient(),
						getResources().getString(R.string.leaderboard_id)),
						REQUEST_LEADERBOARD);
			}
		} else if (v.getId() == R.id.achivement_button) {
			if (!isSignedIn()) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.leaderboard_error),
						Toast.LENGTH_LONG).show();
			} else {
				startActivityForResult(
						Games.Achievements.getAchievementsIntent(getApiClient()),
						REQUEST_ACHIEVEMENTS);
			}

		}
	}
}
