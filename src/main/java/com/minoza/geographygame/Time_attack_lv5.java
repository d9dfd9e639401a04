/*
 * Runs a timed memory level in which 30 card views hold 15 pairs of images dealt at random. The
 * cards are shown face up during a 40-second countdown, then turned face down for play. A click
 * flips one card, and after every second flip all cards are locked while flipCardsBack runs 750 ms
 * later to remove a match, or to turn back a miss and take a life. Lives come from the shared
 * preference "lives", the best score is stored in "memory_score", and the counter "inter_show"
 * decides when an interstitial ad appears. Fifteen matches lead to win(), losing the last life
 * leads to lose() and a retry dialog, and both end in quit().
 */
package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Time_attack_lv5 extends Activity implements View.OnClickListener {
	/**
	 * Must equal half of viewIds.length (30 views, so 15 pairs); flipCardsBack calls win() when
	 * foundPairs reaches it.
	 */
	private static final int NUM_PAIRS = 15;
	// vettore in cui memorizzare le ImageViews da creare
	private ImageView[] imageviews;
	// id delle ImageViews delle carte
	private int[] viewIds = { R.id.card_0, R.id.card_1, R.id.card_2, R.id.card_3,
			R.id.card_4, R.id.card_5, R.id.card_6, R.id.card_7, R.id.card_8,
			R.id.card_9, R.id.card_10, R.id.card_11, R.id.card_12, R.id.card_13,
			R.id.card_14, R.id.card_15, R.id.card_16, R.id.card_17,
			R.id.card_18, R.id.card_19, R.id.card_20, R.id.card_21, R.id.card_22,
			R.id.card_23, R.id.card_24, R.id.card_25, R.id.card_26,
			R.id.card_27, R.id.card_28, R.id.card_29 };

	// id delle immagini disponibili
	private int[] drawableIds = { R.drawable.carta_wc1, R.drawable.carta_wc2,
			R.drawable.carta_wc3, R.drawable.carta_wc4, R.drawable.carta_wc5,
			R.drawable.carta_wc6, R.drawable.carta_wc7, R.drawable.carta_wc8,
			R.drawable.carta_wc9, R.drawable.carta_wc10, R.drawable.carta_wc11,
			R.drawable.carta_wc12, R.drawable.carta_wc13, R.drawable.carta_wc14,
			R.drawable.carta_wc15, R.drawable.carta_wc16, R.drawable.carta_wc17,
			R.drawable.carta_wc18, R.drawable.carta_wc19, R.drawable.carta_wc19,
			R.drawable.carta_wc20,R.drawable.card_back2 };

	// vettore in cui memorizzare le assegnazioni degli elementi
	private int[] assignments;
	/**
	 * Slots of the second and first card of the current turn, -1 until a card is clicked;
	 * flipCardsBack compares assignments at these two positions.
	 */
	private int currentIndex = -1;
	private int lastIndex = -1;
	/**
	 * Flips in the current turn, 0 or 1 between clicks, reset to 0 as soon as the second card is
	 * taken.
	 */
	private int flippedCards;
	private TextView foundPairsLabel, turns_taken_label, found_levels_counter,
			 found_score_label;
	// punteggio
	private long score, score_retry_level;
	private long timewin;
	// numero coppie trovate
	private int foundPairs = 0;
	// turni ihn cui fai un tentativo
	private int turns_taken = 0;
	// tempo in millisecondi
	private int tempo1 = 40000;
	/**
	 * Shows how much of the preview countdown is left, as a percent.
	 */
	private ProgressBar bar;
	// interstitial dichiaration
	// variable used for make a count
	private long disp_interstitial;
	/**
	 * Loaded once in onCreate; displayInterstitial shows it only when loading has finished.
	 */
	private InterstitialAd interstitial;
	// numero di vite
	private int lives;
	// immagini e schermo vite
	private ImageView img_life1, img_life2, img_life3, img_life4;
	// stat sound
	private MediaPlayer ourSong, loseSong, correctSound, errorSound, fireworks,
	// winner sound
			winsong;
	// shared pref
	private SharedPreferences myPref;

	/**
	 * Runs flipCardsBack after the 750 ms pause; onDestroy removes a run that is still pending.
	 */
	Handler handler;
	/**
	 * Null until the first onResume creates and starts it.
	 */
	private CountDownTimer countDownTimer;

	// metodo per la creazione delle view
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPref = getSharedPreferences("my_prefs", MODE_PRIVATE);
		setContentView(R.layout.time_attack_level5);
		bar = (ProgressBar) findViewById(R.id.progress);
		handler = new Handler();
		foundPairs = 0;
		// vettore per l'assegnamento randomico
		assignments = new int[viewIds.length];

		img_life1 = (ImageView) findViewById(R.id.life1);
		img_life2 = (ImageView) findViewById(R.id.life2);
		img_life3 = (ImageView) findViewById(R.id.life3);
		img_life4 = (ImageView) findViewById(R.id.life4);
		// Lives carried in from the shared preferences, 0 when none are stored; only values 1 to 4
		// make icons visible, one icon per life.
		lives = myPref.getInt("lives", 0);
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

		// sound encapsulation
		ourSong = MediaPlayer.create(getApplicationContext(), R.raw.song2);
		loseSong = MediaPlayer.create(getApplicationContext(), R.raw.lose);
		correctSound = MediaPlayer.create(getApplicationContext(),
				R.raw.corrects);
		errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);
		fireworks = MediaPlayer.create(getApplicationContext(), R.raw.fireworks);
		winsong = MediaPlayer.create(getApplicationContext(), R.raw.win);
		SoundManager.initSounds(getApplicationContext());
		ourSong.start();
		ourSong.setLooping(true);
		myPref = getSharedPreferences("my_prefs", MODE_PRIVATE);

		int i;
		// riempimento del vettore di appoggio con -1
		for (i = 0; i < viewIds.length; i++) {
			// -1 marks a free slot for the dealing loop below.
			assignments[i] = -1;
		}

		imageviews = new ImageView[viewIds.length];
		for (i = 0; i < viewIds.length; i++) {
			imageviews[i] = (ImageView) findViewById(viewIds[i]);
		}

		// riempimento in modo randomico del vettore di appoggio: ogni coppia in due slot liberi
		Random r = new Random();
		// Each pair number i from 0 to 14 goes into two distinct free slots, drawing random slots
		// until an empty one comes up; 15 pairs times 2 fill all 30 slots, so the redraw always
		// ends. Example: if slot 7 already holds pair 3, a draw of 7 is repeated.
		for (i = 0; i < viewIds.length / 2; i++) {
			for (int j = 0; j < 2; j++) {
				int rand = r.nextInt(viewIds.length);
				while (assignments[rand] != -1) {
					rand = r.nextInt(viewIds.length);
				}
				assignments[rand] = i;
				System.out.println("Putting " + i + " in slot " + rand);

			}
		}

		for (i = 0; i < viewIds.length; i++) {
			System.out.println("lunghezza  vettore" + viewIds.length + i);

			findViewById(viewIds[i]).setOnClickListener(this);

		}

		// Cards start face up but unclickable, so the player can only look until the countdown's
		// onFinish covers them and enables clicks.
		for (i = 0; i < viewIds.length; i++) {
			ImageView imageView = (ImageView) findViewById(viewIds[i]);
			imageView.setImageResource(drawableIds[assignments[i]]);
			imageviews[i].setClickable(false);
		}
		// Ad schedule counter kept across levels; quit() increments and stores it.
		disp_interstitial = myPref.getLong("inter_show", 0);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	// metodo alla pressione dei vari pulsanti
	@Override
	public void onClick(View v) {
		
		if (v.getId() != R.id.next_level_button) {
			// The tag only gives a starting value, because the loop replaces index with the view's
			// position in viewIds, which is the index assignments and flipCardsBack use.
			int index = Integer.parseInt((String) v.getTag());
			System.out.println("index is " + index);
			int i = 0;
			while (i < viewIds.length) {
				if (v.getId() == viewIds[i]) {
					index = i;
					ImageView imageView = (ImageView) findViewById(viewIds[i]);
					imageView.setImageResource(drawableIds[assignments[i]]);
					// The flipped card is disabled so that a second click on it can't count as the
					// other card of the pair.
					imageviews[i].setFocusable(false);
					imageviews[i].setClickable(false);
					break;
				}
				i++;
			}
			flippedCards++;

			// If it's the second card flipped, compare the two cards
			if (flippedCards == 2) {
				// This is the second card of the turn, so every card is locked until flipCardsBack
				// enables them again; no third card can be flipped while both stay visible for 750
				// ms.
				turns_taken++;
				currentIndex = index;

				/* disabilita il click sulle images view */
				for (ImageView imga : imageviews) {
					imga.setFocusable(false);
					imga.setClickable(false);
				}

				flippedCards = 0;
				handler.postDelayed(flipCardsBack, 750);
			} else {

				// Else, set the lastIndex for when the user picks the second
				// card
				lastIndex = index;

			}
		}  else {
			// The next-level button leaves the level through quit().
			this.quit();
		}

	}

	/**
	 * 0 while playing, 1 once all pairs are found; onResume and onPause check it so that ourSong,
	 * released in win(), is not started or paused again.
	 */
	private int winflag = 0;

	// metodo per le vincita e persa
	private void win() {

		// Marks the achievement, shows the victory dialog and hides the board.
		myPref.edit().putBoolean("achivements_memory", true).commit();
		// sound winner
		SoundManager.playSound(4);
		onFinishTimeAttackMode();
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.board);
		layout.setVisibility(View.INVISIBLE);

		// At counter values 1, 3, 6 and 9 the ad check runs, and the counter moves one step and is
		// stored; the last call below checks again with the new value. Example: at 1 the ad shows
		// and the counter becomes 2, so the later call shows nothing; at 5 only the later call
		// runs, and it shows the ad.
		if (disp_interstitial == 1 || disp_interstitial == 3
				|| disp_interstitial == 6 || disp_interstitial == 9) {
			displayInterstitial();
			disp_interstitial = disp_interstitial + 1;
			myPref.edit().putLong("inter_show", disp_interstitial).commit();

		}
		ourSong.release();
		winsong.start();
		Toast.makeText(getApplicationContext(), "Vincisti",
				Toast.LENGTH_LONG).show();
		displayInterstitial();
	}

	/**
	 * Hides the board; the ad appears only if the counter is at one of the values
	 * displayInterstitial accepts.
	 */
	private void lose() {
		findViewById(R.id.board).setVisibility(View.INVISIBLE);

		displayInterstitial();

	}

	// avvia il conto alla rovescia; alla fine le carte vengono coperte
	@Override
	protected void onResume() {
		// A fresh banner request on every resume.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The 40 s countdown, ticking every 100 ms, starts on the first onResume only.
		if (countDownTimer == null) countDownTimer = new CountDownTimer(tempo1, 100) {

			@Override
			public void onTick(long s) {
				// The increment is overwritten at once, because progress is then set to the
				// remaining share of tempo1 as a percent. For example, 30000 ms left of 40000
				// gives 75, so the bar drains as the preview runs out.
				bar.incrementProgressBy(1);
				// Gets percent value
				double temp = (double) s;
				int dtotal = (int) ((temp / (double) tempo1) * 100);
				// Sets as integer
				bar.setProgress(dtotal);

			}

			@Override
			public void onFinish() {

				// When the preview ends, every card gets the back image and becomes clickable,
				// which starts play.
				for (int i = 0; i < viewIds.length; i++) {
					ImageView imageView = (ImageView) findViewById(viewIds[i]);
					imageView.setImageResource(R.drawable.card_back0);
					imageviews[i].setClickable(true);
				}
				Toast.makeText(getApplicationContext(),
						"The game start now",
						Toast.LENGTH_LONG).show();
			}
		}.start();

		// Music resumes only while the level is still running; after a win or with no lives left,
		// those paths have released ourSong.
		if (winflag == 0 && lives > 0) {
			ourSong.start();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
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
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Message");
		alertDialog.setMessage("Do you really want exit?");

		// Yes releases the music and leaves through quit(), which also advances the ad counter; No
		// just closes the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ourSong.release();
						quit();

					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialog.show();

	}

	// show the intestitial
	public void displayInterstitial() {
		// Check for every disp_interstitials if the interstitials is loaded
		if (disp_interstitial == 1 || disp_interstitial == 5
				|| disp_interstitial == 7 || disp_interstitial == 9
				|| disp_interstitial == 12) {

			// The ad is shown only at counter values 1, 5, 7, 9 and 12, and only once loading has
			// finished; otherwise the call does nothing.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
			Log.i("sei nel disp", "");
		}
	}

	// quit
	public void quit() {
		// Every exit counts as one step of the ad schedule: the counter is incremented and
		// committed before the activity closes.
		ourSong.release();
		disp_interstitial = disp_interstitial + 1;
		myPref.edit().putLong("inter_show", disp_interstitial).commit();
		finish();
	}

	public void upDateLives() {
		// Called after each lost life, it hides the icon of the life just lost, from life4 at 3
		// down to life1 at 0. At 0 the music stops, the lose sound plays, the board is hidden and
		// the retry dialog is shown.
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
			ourSong.release();
			loseSong.start();
			lose();

			onFinishLevel();
		}
	}

	/**
	 * Victory dialog whose only button leaves through quit().
	 */
	public void onFinishTimeAttackMode() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog
				.setTitle("Congratulation - you win the Time Attack Mode!");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				"To main menù", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit();

					}
				});
		alertDialog.setIcon(R.drawable.coppa);
		alertDialog.show();
	}

	/**
	 * Retry dialog after the last life; its button also leaves through quit().
	 */
	public void onFinishLevel() {

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
		alertDialog.setTitle("Message: Try again!");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				"To main menù", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit();
					}
				});
		alertDialog.setIcon(R.drawable.starmini);
		alertDialog.show();
	}

	Runnable flipCardsBack = new Runnable() {

		@Override
		public void run() {

			// Both slots hold the same pair number exactly when the images match. Each match adds
			// 500 to score, which is stored as memory_score when it is at least the stored value.
			if (assignments[currentIndex] == assignments[lastIndex]) {
				// If they are a match, make those cards disappear
				ImageView image = (ImageView) findViewById(viewIds[lastIndex]);
				image.setVisibility(View.INVISIBLE);
				image = (ImageView) findViewById(viewIds[currentIndex]);
				image.setVisibility(View.INVISIBLE);
				foundPairs++;
				score = score + 500;
				long previous_score = myPref.getLong("memory_score", 0);
				if (score >= previous_score) {
					SharedPreferences.Editor ed = myPref.edit();
					ed.putLong("memory_score", score).commit();
				}
				// After the 15th match win() runs, and winflag then blocks later music calls.
				if (foundPairs == (NUM_PAIRS)) {
					win();
					winflag = 1;
				}
			} else {
				// If they're not a match, turn those cards back over
				Context context = getApplicationContext();
				errorSound.start();
				CharSequence text = "wrong answer";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				// A miss costs one life; upDateLives updates the icons and ends the game at 0
				// lives.
				lives = lives - 1;
				upDateLives();
				ImageView image = (ImageView) findViewById(viewIds[currentIndex]);
				image.setImageResource(R.drawable.card_back0);
				image = (ImageView) findViewById(viewIds[lastIndex]);
				image.setImageResource(R.drawable.card_back0);

			}

			/* abilita il click sulle images view */
			for (ImageView imga : imageviews) {
				// All cards are enabled again for the next turn; matched cards stay invisible.
				imga.setFocusable(true);
				imga.setClickable(true);
			}
		}
	};

}
