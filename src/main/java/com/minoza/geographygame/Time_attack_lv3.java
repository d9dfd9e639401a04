package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Time attack memory game, level 3.
 */
public class Time_attack_lv3 extends Activity implements View.OnClickListener {

	// numero totale di coppie da trovare
	private static final int NUM_PAIRS = 10;

	private MediaPlayer ourSong;
	private MediaPlayer loseSong;

	// tiene traccia delle immagini assegnate alle diverse carte
	private int[] assignments;
	// componenti ImageView delle carte
	private int[] viewIds = { R.id.card_0, R.id.card_1, R.id.card_2,
			R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6, R.id.card_7,
			R.id.card_8, R.id.card_9, R.id.card_10, R.id.card_11, R.id.card_12,
			R.id.card_13, R.id.card_14, R.id.card_15, R.id.card_16,
			R.id.card_17, R.id.card_18,	R.id.card_19 };

	// immagini differenti delle carte
	private int[] drawableIds = { R.drawable.carta_wc1, R.drawable.carta_wc2,
			R.drawable.carta_wc3, R.drawable.carta_wc4, R.drawable.carta_wc5,
			R.drawable.carta_wc6, R.drawable.carta_wc7, R.drawable.carta_wc8,
			R.drawable.carta_wc9, R.drawable.carta_wc10, R.drawable.carta_wc11,
			R.drawable.card_back1 };

	// su quale componente sta ora cliccando
	private int currentIndex = -1;
	private int lastIndex = -1;
	// coppie trovate
	private int foundPairs = 0;
	// turni giocati
	private int turns_taken = 0;
	// carte girate nel turno corrente
	private int flippedCards;
	// array Immagini
	private ImageView[] imageviews;

	private TextView foundPairsLabel;
	private TextView turns_taken_label;
	private TextView found_levels_counter;
	private TextView found_score_label;
	// vite rimaste, lette dalle preferenze
	private int lives;
	private SharedPreferences myPref;
	/**
	 * Length of the face-up memorising phase, also the divisor for the progress bar.
	 */
	private int tempo1 = 30000;// in milliseconds

	private InterstitialAd interstitial;
	private long disp_interstitial;
	private long score;
	private long timewin;

	private long score_retry_level;
	Handler handler;
	private CountDownTimer countDownTimer;
	private ProgressBar bar;
	// Tiene la prima vita box
	private ImageView img_life1;
	// Tiene la seconda vita box
	private ImageView img_life2;
	// Tiene la terza vita box
	private ImageView img_life3;
	// Tiene la quarta vita box
	private ImageView img_life4;
	private int winflag = 0;
	private MediaPlayer correctSound;
	private MediaPlayer errorSound;
	private MediaPlayer fireworks;
	private MediaPlayer winsong;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets myPref on my saved sharedprefferences
		myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
		setContentView(R.layout.time_attack_level3);
		bar = (ProgressBar) findViewById(R.id.progress);
		// Created on the UI thread, so the delayed flipCardsBack runs there and may touch the
		// views.
		handler = new Handler();
		foundPairs = 0;
		assignments = new int[viewIds.length];
		// Matcho le immagini delle vite con quelle nel layout

		img_life1 = (ImageView) findViewById(R.id.life1);
		img_life2 = (ImageView) findViewById(R.id.life2);
		img_life3 = (ImageView) findViewById(R.id.life3);
		img_life4 = (ImageView) findViewById(R.id.life4);

		// riottiene le vite residue
		lives = myPref.getInt("lives", 0);
		// Lives come from the previous level with a default of 0; only values 1 to 4 show icons,
		// one per remaining life.
		if (lives == 4) {
			img_life4.setVisibility(View.VISIBLE);
			img_life3.setVisibility(View.VISIBLE);
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}
		if (lives == 3) {
			img_life3.setVisibility(View.VISIBLE);
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}
		if (lives == 2) {
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}
		if (lives == 1) {
			img_life1.setVisibility(View.VISIBLE);

		}

		findViewById(R.id.next_level_button).setOnClickListener(this);

		ourSong = MediaPlayer.create(getApplicationContext(), R.raw.song2);
		loseSong = MediaPlayer.create(getApplicationContext(), R.raw.lose);
		correctSound = MediaPlayer.create(getApplicationContext(),
				R.raw.corrects);
		errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);
		fireworks = MediaPlayer.create(getApplicationContext(), R.raw.fireworks);
		winsong = MediaPlayer.create(getApplicationContext(), R.raw.win);

		ourSong.start();
		ourSong.setLooping(true);

		myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
		// Mark all slots as unassigned
		for (int i = 0; i < viewIds.length; i++) {
			assignments[i] = -1;
		}
		imageviews = new ImageView[viewIds.length];
		for (int i = 0; i < viewIds.length; i++) {
			imageviews[i] = (ImageView) findViewById(viewIds[i]);

		}

		// Iterate through each pair index, and find two random free slots
		// for it
		Random random = new Random();
		// Deal the cards: each pair index i from 0 to 9 goes into two distinct random slots, so
		// the 20 slots end up holding each value exactly twice.
		for (int i = 0; i < viewIds.length / 2; i++) {
			for (int j = 0; j < 2; j++) {
				int rand_slot = random.nextInt(viewIds.length);

				// cerca una posizione ancora libera
				while (assignments[rand_slot] != -1) {
					// Retry until a free slot turns up; this always ends because 10 pairs times 2
					// fill the 20 slots exactly, so a free slot remains until the last placement.
					rand_slot = random.nextInt(viewIds.length);

				}
				assignments[rand_slot] = i;

				System.out.println("Putting " + i + " in slot " + rand_slot);// debug

			}
		}

		for (int i = 0; i < viewIds.length; i++) {
			System.out.println("lunghezza  vettore" + viewIds.length + i);
			((ImageView) findViewById(viewIds[i])).setOnClickListener(this);

		}
		// mostra tutte le carte scoperte finche il tempo non scade
		for (int i = 0; i < viewIds.length; i++) {

			((ImageView) findViewById(viewIds[i]))
					.setImageResource(drawableIds[assignments[i]]);

			// Cards start face up and unclickable for the memorising phase; the countdown in
			// onResume turns them down and enables them.
			imageviews[i].setClickable(false);
		}
		// Get the disp_interstitial value from last or
		// first instance of the activity

		disp_interstitial = myPref.getLong("inter_show", 0);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_level_button) {

			Intent NextLevel = new Intent(v.getContext(), Time_attack_lv4.class);
			// Save the remaining lives for the next level
			SharedPreferences.Editor editor = myPref.edit();
			// Write the lives before starting the next level so it can read the current count from
			// the same preferences.
			editor.putInt("lives", lives).commit();
			startActivityForResult(NextLevel, 0);
			quit();
		} else {

			// Get index from View's tag
			int index = Integer.parseInt((String) v.getTag());
			System.out.println("index is " + index);
			// find the clicked card and turn it face up
			for (int i = 0; i < viewIds.length; i++) {

				// The tag must parse as an integer or parseInt throws, but the index actually used
				// is the card's position in viewIds, not the tag value.
				if (v.getId() == viewIds[i]) {
					index = i;
					((ImageView) findViewById(viewIds[i]))
							.setImageResource(drawableIds[assignments[i]]);

					imageviews[i].setFocusable(false);
					imageviews[i].setClickable(false);
					break;

				}

			}
			flippedCards++;

			// Second card of the turn: remember it as currentIndex, lock the whole board and
			// compare after a delay so both cards stay visible briefly.
			if (flippedCards == 2) {
				turns_taken++;

				currentIndex = index;

				// Disabilito su ogni clic
				for (ImageView iv : imageviews) {
					iv.setFocusable(false);
					iv.setClickable(false);
				}

				// Reset before the delayed check so the next turn counts from zero; clicks stay
				// blocked for 750 ms until flipCardsBack re-enables every card.
				flippedCards = 0;

				// Delay checking and flipping cards back
				handler.postDelayed(flipCardsBack, 750);

			} else {

				// First card of the turn; flipCardsBack compares it with the second one.
				lastIndex = index;

			}

		}

	}

	Runnable flipCardsBack = new Runnable() {
		@Override
		public void run() {
			// Cards match when their slots were dealt the same pair index; both indices were set
			// by the two clicks of this turn.
			if (assignments[currentIndex] == assignments[lastIndex]) {
				// right: nasconde le due immagini identiche

				((ImageView) findViewById(viewIds[lastIndex]))
						.setVisibility(ImageView.INVISIBLE);
				((ImageView) findViewById(viewIds[currentIndex]))
				.setVisibility(ImageView.INVISIBLE);

				foundPairs++;
				// Each pair adds 500, so clearing all 10 pairs yields 5000.
				score += 500;

				long previous_score = myPref.getLong("memory_score", 0);
				// The stored best score is overwritten whenever the running score equals or beats
				// it, after every found pair.
				if (score >= previous_score) {
					// check to see if player reached a new best score
					SharedPreferences.Editor editor1 = myPref.edit();

					editor1.putLong("memory_score", score).commit();
				}

				// NUM_PAIRS must equal viewIds.length / 2, otherwise win() is never reached.
				if (foundPairs == NUM_PAIRS) {

					win();
					winflag = 1;

				}

			} else {
				// wrong

				CharSequence text = "wrong answer";
				int duration = 0;
				Context context = getApplicationContext();

				errorSound.start();
				Toast toast = Toast.makeText(context, text, duration);

				toast.show();

				// Every wrong pair costs one life; upDateLives hides the matching icon and ends
				// the game at zero.
				lives -= 1;

				upDateLives();
				// gira di nuovo le carte
				((ImageView) findViewById(viewIds[currentIndex]))
						.setImageResource(R.drawable.card_back0);
				((ImageView) findViewById(viewIds[lastIndex]))
						.setImageResource(R.drawable.card_back0);
			}

			// rem to have the imageviews clickable
			for (ImageView iv : imageviews) {
				iv.setFocusable(true);
				iv.setClickable(true);
			}

		}

	};

	private void win() {
		// Mostro, Nascondo altri layout
		((RelativeLayout) findViewById(R.id.next_level))
				.setVisibility(ImageView.VISIBLE);

		((RelativeLayout) findViewById(R.id.board)).setVisibility(
				ImageView.INVISIBLE);

		// The ad counter is stored in preferences and advances here only on these values, so the
		// schedule carries over between runs.
		if (disp_interstitial == 1 || disp_interstitial == 3
				|| disp_interstitial == 7 || disp_interstitial == 9) {
			displayInterstitial();

			// Modifico il valore dell intesrstitial su ogni schermata
			disp_interstitial += 1;

			myPref.edit().putLong("inter_show", disp_interstitial).commit();
		}

		ourSong.release();
		winsong.start();
	
		// win summary

			Toast.makeText(getApplicationContext(), "Vincisti", Toast.LENGTH_LONG).show();

		displayInterstitial();

	}

	private void lose() {
		((RelativeLayout) findViewById(R.id.board)).setVisibility(
				ImageView.INVISIBLE);
		displayInterstitial();

	}

	@Override
	protected void onResume() {
		// Loading ad
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// countdown while the cards are shown face up

		if (countDownTimer == null) countDownTimer = new CountDownTimer(tempo1, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				bar.incrementProgressBy(1);
				// Progress shows the share of time left, e.g. 15000 ms left of 30000 gives 50.
				int dtotal = (int) (((double) millisUntilFinished / tempo1) * 100);
				bar.setProgress(dtotal);
			}

			@Override
			public void onFinish() {
				// turn all cards face down and enable them

				for (int i = 0; i < viewIds.length; i++) {

					((ImageView) findViewById(viewIds[i]))
							.setImageResource(R.drawable.card_back0);

					// Only now can the player start flipping cards.
					imageviews[i].setClickable(true);
				}
				Toast.makeText(getApplicationContext(),
						"The game start now", Toast.LENGTH_LONG).show();

			}

		}.start();

		if (winflag == 0 && lives > 0) {
			ourSong.start();
		}
		// Let the hardware volume keys control the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		super.onResume();

	}

	@Override
	protected void onPause() {
		// The music waits while the level is out of sight; a win, a loss or an exit has released it.
		if (winflag == 0 && lives > 0 && !isFinishing()) {
			ourSong.pause();
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Nothing of the level outlives it: the preview countdown, a pending flip and the sounds end here.
		countDownTimer.cancel();
		handler.removeCallbacks(flipCardsBack);
		ourSong.release();
		loseSong.release();
		correctSound.release();
		errorSound.release();
		fireworks.release();
		winsong.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Display Alert message when back button has been pressed
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Message");
		alertDialog.setMessage("Do you really want exit?");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Back to main menu

						ourSong.release();
						quit();

					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();

	}

	// Shows the interstitial only for selected values of disp_interstitial
	public void displayInterstitial() {
		// Show an ad only on these counter values and only if it has finished loading; otherwise
		// nothing happens.
		if (disp_interstitial == 1 || disp_interstitial == 5
				|| disp_interstitial == 7 || disp_interstitial == 9
				|| disp_interstitial == 12) {
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
			Log.i("sei nel disp", "");
		}

	}

	public void quit() {
		ourSong.release();
		// Adds the value of disp_inter every time you quit the game
		disp_interstitial += 1;

		// Every exit bumps the ad counter, so the next level or session sees a new value.
		myPref.edit().putLong("inter_show", disp_interstitial).commit();

		Time_attack_lv3.this.finish();
	}

	public void upDateLives() {
		// Hide the icon for the life just lost; only the branch matching the new count runs.
		if (lives == 3) {

			img_life4.setVisibility(View.GONE);
		}
		if (lives == 2) {
			img_life3.setVisibility(View.GONE);
		}
		if (lives == 1) {
			img_life2.setVisibility(View.GONE);
		}
		if (lives == 0) {
			img_life1.setVisibility(View.GONE);
			// ///LOSE//////
			ourSong.release();
			loseSong.start();

			lose();

			onFinishLevel();

		}

	}

	// Shows the game over dialog
	public void onFinishLevel() {

		AlertDialog alertDialog = new AlertDialog.Builder(Time_attack_lv3.this)
				.create();
		alertDialog.setTitle("Message: Try again!");


		// Back button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "To main menù",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Back to main menu
						quit();

					}
				});

		alertDialog.setIcon(R.drawable.starmini);
		alertDialog.show();

	}
}
