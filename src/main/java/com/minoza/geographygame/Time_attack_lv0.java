/*
 * Runs one timed memory level in which eight cards hold four shuffled pairs, shown face up during
 * a 10000 ms countdown and then turned face down for matching. onCreate shuffles pair values into
 * assignments and shows every face, and the countdown built in onResume hides them and enables
 * taps. onClick records two taps in lastIndex and currentIndex, locks the board and posts
 * flipCardsBack. That runnable removes a matched pair and adds score, or costs a life and turns
 * the pair back. Four pairs lead to win and the next-level button, zero lives lead to lose and the
 * retry dialog, and the exits shown go through quit, which advances the counter behind the
 * interstitial schedule.
 */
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

public class Time_attack_lv0 extends Activity implements View.OnClickListener{

	/**
	 * Slot i of the board is the card view viewIds[i], and the same index is used in assignments
	 * and imageviews.
	 */
	private int[] viewIds = {R.id.card_0, R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6, R.id.card_7};
	/**
	 * Pair values 0 to 3 select the first four faces; the last entry is the same card back that
	 * the code sets by name when turning cards down.
	 */
	private int[] drawableIds = {R.drawable.carta_wc1, R.drawable.carta_wc2, R.drawable.carta_wc3, R.drawable.carta_wc4, R.drawable.card_back0};
	/**
	 * Index of the second card tapped in a turn; flipCardsBack compares it with lastIndex.
	 */
	private int currentIndex = -1;
	private int lastIndex = -1;
	/**
	 * Pair value for each slot, from 0 to 3, with -1 only while the shuffle is still filling
	 * slots.
	 */
	private int[] assignments;
	private ImageView[] imageviews;

	/**
	 * Cards turned in the current turn, so only 0 or 1 between taps; it resets to 0 as soon as the
	 * second card is turned.
	 */
	private int flippedCards;
	private TextView turns_taken_label;
	private int turns_taken = 0;
	private TextView foundPairsLabel;
	private int foundPairs = 0;
	private ImageView img_life1, img_life2, img_life3, img_life4;
	private TextView found_score_label, found_levels_counter;
	private MediaPlayer ourSong, loseSong, correctSound, errorSound,
	fireworks, winsong;
	private SharedPreferences myPref;
	private long score, score_retry_level;
	private InterstitialAd interstitial;
	private ProgressBar bar;
	private static final int NUM_PAIRS = 4;
	/**
	 * Exit count persisted as "inter_show"; displayInterstitial shows an ad only on certain values
	 * of it.
	 */
	private long disp_interstitial;
	/**
	 * Length of the face-up preview in milliseconds, and also the total the progress bar is scaled
	 * against.
	 */
	private int tempo1 = 10000;
	/**
	 * Set to 1 after a win, so onResume and onPause stop touching ourSong, which win() has
	 * released.
	 */
	private int winflag = 0;
	private long timewin;
	Handler handler;
	private CountDownTimer countDownTimer;
	private int lives = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPref=this.getSharedPreferences("my_prefs", MODE_PRIVATE);

		setContentView(R.layout.time_attack_level0);

		bar =(ProgressBar)findViewById(R.id.progress);

		handler = new Handler();
		foundPairs = 0;
		assignments = new int[viewIds.length];


		img_life1 =(ImageView) findViewById(R.id.life1);
		img_life2 =(ImageView) findViewById(R.id.life2);
		img_life3 =(ImageView) findViewById(R.id.life3);
		img_life4 =(ImageView) findViewById(R.id.life4);
		// lives always starts at 4 here, so this first branch shows all four hearts.
		if (lives==4){
			img_life4.setVisibility(View.VISIBLE);
			img_life3.setVisibility(View.VISIBLE);
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}

		if (lives==3){

			img_life3.setVisibility(View.VISIBLE);
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}
		if (lives==2){

			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}
		if (lives==1){

			img_life1.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.next_level_button).setOnClickListener(this);


		ourSong = MediaPlayer.create(getApplicationContext(), R.raw.song2);
		loseSong = MediaPlayer.create(getApplicationContext(), R.raw.lose);
		correctSound = MediaPlayer.create(getApplicationContext(), R.raw.corrects);
		errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);
		fireworks = MediaPlayer.create(getApplicationContext(), R.raw.fireworks);
		winsong = MediaPlayer.create(getApplicationContext(), R.raw.win);



		ourSong.start() ;
		ourSong.setLooping(true);

		myPref = this.getSharedPreferences("my_prefs", MODE_PRIVATE);


		// Preparing the data structures

		// -1 will denote the card isn't assigned to any value yet
		for (int i=0; i < viewIds.length; i++) {
			assignments[i] = -1;
		}

		// Create an array of references, so we don't have to keep calling findViewById
		imageviews = new ImageView[viewIds.length];
		for (int i=0; i < viewIds.length; i++) {
			imageviews[i] = (ImageView) findViewById(viewIds[i]);
		}

		// Randomly assign values to each card
		Random random = new Random();
		// Each pair value 0 to 3 is placed twice in a random free slot. Exactly eight placements
		// fill eight slots, so the retry loop always finds a free one and ends.
		for (int i=0; i < viewIds.length / 2; i++) {
			for (int j=0; j < 2; j++) { // 2 = cards per pair
				// Keep picking slots until you find one that isn't taken yet
				int randomSlot = random.nextInt(viewIds.length);
				while (assignments[randomSlot] != -1) {
					randomSlot = random.nextInt(viewIds.length);
				}
				// Once you find an open slot, fill it
				assignments[randomSlot] = i;
				System.out.println("Putting " + i + " in slot " + randomSlot);
			}
		}

		// Set up OnClickListeners
		for (int i=0; i < viewIds.length; i++) {
			((ImageView)findViewById(viewIds[i])).setOnClickListener(this);
		}

		// Every face is shown during the preview, but cards stay unclickable until the countdown's
		// onFinish turns them down.
		for (int i=0; i < viewIds.length; i++) {
			((ImageView)findViewById(viewIds[i])).setImageResource(
					drawableIds[assignments[i]]);
			imageviews[i].setClickable(false);

		}



		// Read before any exit, so quit can increment and save the count for the next level shown.
		disp_interstitial = myPref.getLong("inter_show", 0);

		// Loading starts now so the ad may already be loaded when win or lose calls
		// displayInterstitial.
		interstitial = new InterstitialAd(this);

		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.next_level_button) {

			// This tag value is replaced below by the slot whose view id matches, so the id
			// decides which card was tapped.
			int index = Integer.parseInt((String)v.getTag());
			System.out.println("index is " + index);
			for(int i=0; i < viewIds.length; i++) {
				if (v.getId() == viewIds[i]) {
					index = i;
					// User clicked this view, so display.
					((ImageView)findViewById(viewIds[i])).setImageResource(
							drawableIds[assignments[i]]);
					// Disabling the turned card stops a second tap on it, which would compare a
					// card with itself.
					imageviews[i].setFocusable(false);
					imageviews[i].setClickable(false);
					break;
				}
			}

			flippedCards++;
			// On the second card the whole board is locked for 750 ms, so the player sees both
			// faces and no third card can be turned before flipCardsBack runs.
			if (flippedCards == 2) {
				turns_taken ++;

				currentIndex = index;

				//disables all the views
				for (ImageView view : imageviews) {
					view.setFocusable(false);
					view.setClickable(false);
				}
				flippedCards = 0;
				handler.postDelayed(flipCardsBack, 750);
				return;
			} else {
				// The first card of the turn is kept until the second tap sets currentIndex.
				lastIndex = index;
				return;
			}
		}else{

			// Passes the remaining lives on through the shared preferences under "lives", starts
			// the next level, then leaves this one through quit.
			Intent NextLevel = new Intent(v.getContext(), Time_attack_lv1.class);
			SharedPreferences.Editor editor;
			editor = myPref.edit();
			editor.putInt("lives", lives).commit();
			startActivityForResult(NextLevel, 0);

			quit();

		}
	}

	Runnable flipCardsBack = new Runnable() {
		@Override
		public void run() {
			
			

			// For example, if slots 2 and 6 both hold value 1, the pair is hidden, foundPairs
			// rises and 500 points are added.
			if (assignments[currentIndex] == assignments[lastIndex]) {
				((ImageView)findViewById(viewIds[lastIndex])).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(viewIds[currentIndex])).setVisibility(View.INVISIBLE);
				foundPairs ++;
				score = score+ 500;
				// score starts at 0 in each new instance of this level, and "memory_score" is
				// overwritten only when the running score reaches or exceeds the stored value.
				long previous_score = myPref.getLong("memory_score", 0);
				if (score >= previous_score)
				{
					SharedPreferences.Editor editor;
					editor = myPref.edit();
					editor.putLong("memory_score", score).commit();
				}
				if (foundPairs == NUM_PAIRS) {
					win();
					// Set after win() has released ourSong, so later lifecycle calls skip the
					// music.
					winflag = 1;
				}

			} else {
				Context context = getApplicationContext();

				errorSound.start();
				CharSequence text = "wrong answer";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				// Each miss costs one life, and upDateLives hides one heart and handles the loss
				// at zero.
				lives--;
				upDateLives();
				
				((ImageView)findViewById(viewIds[currentIndex])).setImageResource(
						R.drawable.card_back0);
				((ImageView)findViewById(viewIds[lastIndex])).setImageResource(
						R.drawable.card_back0);  


			}

			// This must be outside the "or no match" check, so we don't double click
			for (ImageView view : imageviews) {
				view.setFocusable(true);
				view.setClickable(true);
			}
		}

	};

	/**
	 * Swaps the board for the next-level panel, whose button is handled in onClick, and replaces
	 * the looping music with the win sound.
	 */
	private void win() {

		((RelativeLayout)findViewById(R.id.next_level)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.board)).setVisibility(View.INVISIBLE);
		ourSong.release();
		winsong.start();
		Toast.makeText(this.getApplicationContext(), "Vincisti", Toast.LENGTH_LONG).show();
		displayInterstitial();


	}

	/**
	 * Only hides the board and may show an ad; the exit itself comes from the dialog opened in
	 * onFinishLevel.
	 */
	private void lose() {
		findViewById(R.id.board).setVisibility(View.INVISIBLE);
		displayInterstitial();



	}

	@Override
	protected void onResume() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);



		// The timer is built and started only while the field is null, so resuming after a pause
		// does not restart the preview.
		if (countDownTimer == null) countDownTimer = new CountDownTimer(tempo1, 100){

			@Override
			public void onTick(long millisUntilFinished) {
				bar.incrementProgressBy(1);
				// Remaining time as a percentage of tempo1, for example 7500 ms left of 10000
				// gives 75.
				int dtotal = (int)(((double)millisUntilFinished/(double)tempo1)*100);

				bar.setProgress(dtotal);
			}

			@Override
			public void onFinish() {

				// Ends the preview by turning every card face down and making it tappable.
				for (int i=0; i < viewIds.length; i++) {
					((ImageView)findViewById(viewIds[i])).setImageResource(
							R.drawable.card_back0);

					imageviews[i].setClickable(true);
				}
				Toast.makeText(getApplicationContext(), "The game start now", Toast.LENGTH_LONG).show();
			}
		}.start();

		// Music resumes only while the level is still in play, since a win or a loss has already
		// released the player.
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
	public void onBackPressed(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Message");

		// Setting Dialog Message
		alertDialog.setMessage("Do you really want exit?");


		// Setting Positive "Yes" Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes",new DialogInterface.OnClickListener() {

			// Yes releases the music and leaves through quit, while No only closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
				ourSong.release();
				quit();
			}
		});

		// Setting Negative "NO" Button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();



	}

	public void displayInterstitial() {

		// An ad is shown only when the saved exit count equals 1, 5, 7, 9 or 12 and the ad has
		// finished loading; any other value skips it.
		if(disp_interstitial == 1 || disp_interstitial == 5
				|| disp_interstitial == 7 || disp_interstitial == 9
				|| disp_interstitial == 12) {
			if (interstitial.isLoaded()) {

				interstitial.show();
			}
			Log.i("sei nel disp", "");
		}

	}

	/**
	 * Every exit goes through here, so the exit count used by displayInterstitial rises by one
	 * each time the level is left and is saved before finishing.
	 */
	public void quit() {
		ourSong.release();
		disp_interstitial++;
		myPref.edit().putLong("inter_show", disp_interstitial).commit();
		finish();
	}

	/**
	 * Hearts disappear from the fourth down to the first as lives fall from 3 to 0, for example
	 * lives 2 hides img_life3.
	 */
	public void upDateLives (){

		if (lives==3){
			img_life4.setVisibility(View.GONE);
		}
		if (lives==2){
			img_life3.setVisibility(View.GONE);
		}
		if (lives==1){
			img_life2.setVisibility(View.GONE);
		}
		// At zero lives the loss sound plays, the board is hidden and the retry dialog offers the
		// exit.
		if (lives==0){
			img_life1.setVisibility(View.GONE);
			ourSong.release();
			loseSong.start();
			lose();
			onFinishLevel();
		}

	}

	public void onFinishLevel(){
		// The achievement flag is stored as true whenever this dialog is shown.
		myPref.edit().putBoolean("achivements_game4_ok", true).commit();

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Message: Try again!");

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"To main menù",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				quit();
			}
		});


		alertDialog.setIcon(R.drawable.starmini);
		alertDialog.show();
	}

}
