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

public class Time_attack_lv2 extends Activity implements View.OnClickListener {

	private MediaPlayer ourSong, loseSong, correctSound, errorSound, fireworks, winsong ;

	private SharedPreferences myPref;

	private ProgressBar bar;

	Handler handler;
	private CountDownTimer countDownTimer;
	private int[] viewIds = { R.id.card_0, R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6,
			R.id.card_7, R.id.card_8, R.id.card_9, R.id.card_10, R.id.card_11, R.id.card_12, R.id.card_13,
			R.id.card_14, R.id.card_15 };

	private int[] drawableIds = { R.drawable.carta_wc1, R.drawable.carta_wc2, R.drawable.carta_wc3,
			R.drawable.carta_wc4, R.drawable.carta_wc5, R.drawable.carta_wc6, R.drawable.carta_wc7,
			R.drawable.carta_wc8, R.drawable.card_back1 };

	private static final int NUM_PAIRS = 8;
	private int currentIndex = -1;
	private int lastIndex = -1;
	private int flippedCards;
	private TextView foundPairsLabel, turns_taken_label, found_score_label, found_levels_counter;

	private long timewin, score, score_retry_level;

	private int foundPairs = 0;
	private int turns_taken = 0;
	private int tempo1 = 10000;
	private ImageView img_life1, img_life2, img_life3, img_life4;


	private long disp_interstitial;
	private InterstitialAd interstitial;
	private int lives, winflag = 0;

	private int[] assignments; // will hold the view id assignments
	private ImageView[] imageviews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

		setContentView(R.layout.time_attack_level2);

		bar = (ProgressBar) findViewById(R.id.progress);
		handler = new Handler();
		foundPairs = 0;
		assignments = new int[viewIds.length];

		/*--Inizioal inserimentodellevite--*/
		img_life1 = (ImageView) findViewById(R.id.life1);
		img_life2 = (ImageView) findViewById(R.id.life2);
		img_life3 = (ImageView) findViewById(R.id.life3);
		img_life4 = (ImageView) findViewById(R.id.life4);

		// Defaults to 0 when the key is absent. Only the values 1 to 4 show any life icons.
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


		/*---Inizializzazionedei suoni---*/
		ourSong = MediaPlayer.create(getApplicationContext(), R.raw.song2);
		loseSong = MediaPlayer.create(getApplicationContext(), R.raw.lose);
		correctSound = MediaPlayer.create(getApplicationContext(), R.raw.corrects);
		errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);
		fireworks = MediaPlayer.create(getApplicationContext(), R.raw.fireworks);
		winsong = MediaPlayer.create(getApplicationContext(), R.raw.win);
		ourSong.start();
		ourSong.setLooping(true);

		myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

		// setting each assignment to -1 so the loop below will work
		for (int i = 0; i < viewIds.length; i++) {
			assignments[i] = -1;
		}

		// setting the imageviews array
		imageviews = new ImageView[viewIds.length];
		for (int i = 0; i < viewIds.length; i++) {
			imageviews[i] = (ImageView) findViewById(viewIds[i]);
		}

		// setting up the random number generator
		Random random = new Random();

		// this will loop through the pairs, assigning each image
		// id value (0-7) randomly to two slots in the assignments array
		for (int i = 0; i < (viewIds.length / 2); i++) {
			for (int j = 0; j < 2; j++) {
				// generate a random number from 0 to the number of viewIds
				int r = random.nextInt(viewIds.length);
				// if the homeless value is not equal to -1, keep fishing
				while (assignments[r] != -1) {
					r = random.nextInt(viewIds.length);
				}
				// if it is -1, then assign value to that slot
				assignments[r] = i;
				System.out.println("Putting " + i + " in slot " + r);
			}
		}

		for (int i = 0; i < viewIds.length; i++) {
			System.out.println("lunghezza  vettore" + viewIds.length + i);
			ImageView v = (ImageView) findViewById(viewIds[i]);

			v.setOnClickListener(this);
		}


		// All faces are shown face up and left unclickable. The countdown started in onResume
		// turns them face down and enables clicks, which gives the player a preview.
		for (int i = 0; i < viewIds.length; i++) {
			ImageView image = (ImageView) findViewById(viewIds[i]);
			image.setImageResource(drawableIds[assignments[i]]);
			imageviews[i].setClickable(false);
		}
		/*-- Initialize our variable for the Google Interstitial advertisement--*/

		disp_interstitial = myPref.getLong("inter_show", 0);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_level_button) {
			Intent NextLevel;
			NextLevel = new Intent(v.getContext(), Time_attack_lv3.class);
			SharedPreferences.Editor editor = myPref.edit();
			// Lives are saved under "lives" before this activity closes, so the count carries
			// over.
			editor.putInt("lives", lives).commit();
	

			startActivityForResult(NextLevel, 0);
			quit();	
			return;
		}
		
		
		// Every clickable card must carry a numeric String tag, or parsing throws. The loop below
		// then replaces the tag value with the card's position in viewIds.
		int index = Integer.parseInt((String) v.getTag());
		System.out.println("index is " + index);

		for (int i = 0; i < viewIds.length; i++) {
			if (v.getId() == viewIds[i]) {
				index = i;
				// set it the image...
				ImageView image = (ImageView) findViewById(viewIds[i]);
				image.setImageResource(drawableIds[assignments[i]]);
				// make it unclickable
				imageviews[i].setFocusable(false);
				imageviews[i].setClickable(false);
				break;
			}
		}
		// The first flip stores its position in lastIndex and the second stores it in
		// currentIndex. flipCardsBack compares the two positions.
		flippedCards++;

		if (flippedCards == 2) {
			turns_taken++;
			// this is the 2nd card they've flipped
			currentIndex = index;
			// remove them from clickable status
			for (ImageView imageview : imageviews) {
				imageview.setFocusable(false);
				imageview.setClickable(false);
			}

			flippedCards = 0;
			// 3/4 of a second is passed to the postDelayed method of the handler
			// to stagger the flipping back and allow them to see their mistake
			handler.postDelayed(flipCardsBack, 750);
		} else {
			// this is the 1st card they've flipped
			lastIndex = index;
		}

	}

	// this method is called by the handler (see above) to flip the cards back
	// if they didn't match
	Runnable flipCardsBack = new Runnable() {
		public void run() {
			// Cards match when they hold the same pair id, not the same position.
			if (assignments[currentIndex] != assignments[lastIndex]) {
				// if their assignments do not match, flip both back
				Context context = getApplicationContext();
				errorSound.start();
				CharSequence text = "wrong answer";
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				// upDateLives hides the icon for the new count. At zero it ends the game.
				lives--;
				upDateLives();

				ImageView image = (ImageView) findViewById(viewIds[currentIndex]);
				image.setImageResource(R.drawable.card_back0);// in un istante
																// di tempo
																// torna la carta
																// = a dorso per
																// errore
				ImageView image2 = (ImageView) findViewById(viewIds[lastIndex]);
				image2.setImageResource(R.drawable.card_back0);
			} else {
				// the assignments matched!

				// first make the images disappear
				
				ImageView image = (ImageView) findViewById(viewIds[lastIndex]);
				image.setVisibility(View.INVISIBLE);
				ImageView image2 = (ImageView) findViewById(viewIds[currentIndex]);
				image2.setVisibility(View.INVISIBLE);

				// increment the foundPairs
				foundPairs++;
				// Each pair adds 500, so a full board is worth 8 * 500 = 4000. The stored
				// "memory_score" is overwritten only when this score equals or beats it.
				score += 500;
				long previous_score = myPref.getLong("memory_score", 0);
				if (score >= previous_score) {
					SharedPreferences.Editor editor = myPref.edit();
					editor.putLong("memory_score", score).commit();
				}

				if (foundPairs == NUM_PAIRS) {
					win();
					winflag = 1;
				}

			}
			// making all of the cards clickable again
			for (ImageView imageview : imageviews) {
				imageview.setFocusable(true);
				imageview.setClickable(true);
			}
		}
	};

	private void win() {
		RelativeLayout win = (RelativeLayout) findViewById(R.id.next_level);
		win.setVisibility(View.VISIBLE);

		// nascondiamo il layout del gioco
		RelativeLayout board = (RelativeLayout) findViewById(R.id.board);
		board.setVisibility(View.INVISIBLE);
		// Only for counter values 1, 3, 7 and 9 does this try to show the ad and advance the
		// counter here. The later call at the end of win checks the already advanced value. For
		// example, a counter of 1 shows the ad and becomes 2, and the second check then does not
		// match.
		if( (disp_interstitial == 1) || (disp_interstitial == 3) || (disp_interstitial == 7) ||(disp_interstitial == 9)){
			displayInterstitial();
			disp_interstitial += 1;
			myPref.edit().putLong("inter_show", disp_interstitial).commit();
		}

		ourSong.release();
		winsong.start();

		Context context = getApplicationContext();
		CharSequence text = "Vincisti";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();

		displayInterstitial();
	}

	private void lose() {
		RelativeLayout board = (RelativeLayout) findViewById(R.id.board);
		board.setVisibility(View.INVISIBLE);
		displayInterstitial();

	}

	protected void onResume() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// CountDownTimer per scorrere il count down del caricamento delle carte

		if (countDownTimer == null) countDownTimer = new CountDownTimer(tempo1, 100) {
			public void onTick(long millisUntilFinished) {
				bar.incrementProgressBy(1);
				int dtotal = (int) (millisUntilFinished / (double) tempo1 * 100);
				bar.setProgress(dtotal);
			}

			public void onFinish() {
				for (int i = 0; i < viewIds.length; i++) {
					ImageView image = (ImageView) findViewById(viewIds[i]);
					image.setImageResource(R.drawable.card_back0);
					imageviews[i].setClickable(true);
				}
				Toast.makeText(getApplicationContext(), "The game start now", Toast.LENGTH_LONG).show();
			}
		}.start();

		if (winflag == 0 && lives > 0) {
			ourSong.start();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onResume();
	}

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
		AlertDialog alertDialog = new AlertDialog.Builder(Time_attack_lv2.this).create();
		alertDialog.setTitle("Message");
		alertDialog.setMessage("Do you really want exit?");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ourSong.release();
				quit();

			}
		});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();

	}

	public void displayInterstitial() {
		// On selected counter values, show the Interstitial if it is loaded.
		if (((disp_interstitial == 1) || (disp_interstitial == 5) || (disp_interstitial == 7) || (disp_interstitial == 9))
				|| (disp_interstitial == 12)) {
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
			Log.i("sei nel disp", "");
		}
	}

	public void quit() {
		ourSong.release();
		// Every exit through quit advances the persisted ad counter by one. This is what moves it
		// through the values checked above.
		disp_interstitial += 1;
		myPref.edit().putLong("inter_show", disp_interstitial).commit();

		finish();
	}

	/**
	 * Each check hides the icon that matches the count just reached, so it expects lives to drop
	 * by exactly one per call.
	 */
	public void upDateLives() {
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

	public void onFinishLevel() {
		
		AlertDialog alertDialog = new AlertDialog.Builder(Time_attack_lv2.this).create();

		alertDialog.setTitle("Message: Try again!");

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "To main menù", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				quit();
			}
		});

	alertDialog.setIcon(R.drawable.starmini); 

		alertDialog.show();

	}

}
