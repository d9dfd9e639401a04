/*
 * Runs one memory-matching level: twelve face pairs are shuffled over twenty-four card views,
 * shown face up during a 40-second preview, then turned face down so the player can flip two at a
 * time. onCreate builds the shuffled board and sounds, onResume starts the preview countdown, and
 * onClick works with the delayed flipCardsBack runnable to settle each turn. Lives are read from
 * and written back to the shared preference "lives", each mismatch costs one through upDateLives,
 * clearing every pair calls win, and losing the last life calls lose and onFinishLevel. A stored
 * counter under "inter_show" decides when an interstitial ad is shown.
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

public class Time_attack_lv4 extends Activity implements View.OnClickListener{
	
	/**
	 * Pairs needed to win; it equals the viewIds.length / 2 pairs made by the shuffle, so all
	 * twenty-four cards must be cleared.
	 */
	private static final int NUM_PAIRS = 12;

	/**
	 * Pair number held by each card slot, indexed like viewIds; -1 marks a slot that is still
	 * empty while shuffling.
	 */
	private int[] assignments;

	private int[] viewIds = {
			R.id.card_0, R.id.card_1, R.id.card_2, R.id.card_3,
			R.id.card_4, R.id.card_5, R.id.card_6, R.id.card_7,
			R.id.card_8, R.id.card_9, R.id.card_10, R.id.card_11,
			R.id.card_12, R.id.card_13, R.id.card_14, R.id.card_15,
			R.id.card_16, R.id.card_17, R.id.card_18, R.id.card_19,
			R.id.card_20, R.id.card_21, R.id.card_22, R.id.card_23

	};

	/**
	 * Face images indexed by pair number; the shuffle only produces pairs 0 to 11, so only the
	 * first twelve entries are ever drawn.
	 */
	private int[] drawableIds = {
			R.drawable.carta_wc1, R.drawable.carta_wc2, R.drawable.carta_wc3,
			R.drawable.carta_wc4, R.drawable.carta_wc5, R.drawable.carta_wc6,
			R.drawable.carta_wc7, R.drawable.carta_wc8, R.drawable.carta_wc9,
			R.drawable.carta_wc10,R.drawable.carta_wc11,R.drawable.carta_wc12,
			R.drawable.carta_wc13,R.drawable.carta_wc16,R.drawable.carta_wc15,
			R.drawable.card_back2
	};

	private ImageView[] imageviews;
	/**
	 * Slot of the second card of the current turn, while lastIndex holds the first; flipCardsBack
	 * compares their assignments.
	 */
	private int currentIndex = -1;
	private int lastIndex = -1;
	private int foundPairs = 0;
	private TextView foundPairsLabel;

	private int turns_taken = 0;
	private TextView turns_taken_label;

	/**
	 * Cards face up in the current turn, 0 or 1 between clicks; it goes back to 0 as soon as the
	 * second card is played.
	 */
	private int flippedCards;

	private TextView found_score_label;
	/**
	 * Starts at zero for this level and grows by 500 per pair; it is compared with the stored
	 * best, not added to it.
	 */
	private long score;

	private long score_retry_level;

	private TextView found_levels_counter;

	private MediaPlayer ourSong;
	private MediaPlayer loseSong;
	private MediaPlayer errorSound;
	private MediaPlayer correctSound;
	private MediaPlayer fireworks;
	private MediaPlayer winsong;
	private long timewin;

	/**
	 * Preview length in milliseconds for the countdown, and also the divisor that turns the
	 * remaining time into a percentage.
	 */
	private int tempo1 = 40000;

	/**
	 * Set to 1 once the level is won, so onResume and onPause stop touching the background song
	 * that win has released.
	 */
	private int winflag = 0;

	private ProgressBar bar;

	private ImageView img_life1;

	private ImageView img_life2;

	private ImageView img_life3;

	private ImageView img_life4;

	private int lives;

	private SharedPreferences myPref;
	private InterstitialAd interstitial;
	/**
	 * Count read from and saved to "inter_show"; quit advances it, and displayInterstitial shows
	 * an ad only at certain values.
	 */
	private long disp_interstitial;
	

	Handler handler;
	private CountDownTimer countDownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		myPref = getSharedPreferences("my_prefs", MODE_PRIVATE); 
		setContentView(R.layout.time_attack_level4);
		bar = (ProgressBar) this.findViewById(R.id.progress);
		handler = new Handler();
		foundPairs = 0;
		assignments = new int[viewIds.length];


		img_life1 = (ImageView) findViewById(R.id.life1);
		img_life2 = (ImageView) findViewById(R.id.life2);
		img_life3 = (ImageView) findViewById(R.id.life3);
		img_life4 = (ImageView) findViewById(R.id.life4);

		// Lives carried over from the previous level; one icon is shown per life, so 3 makes life1
		// to life3 visible.
		lives = myPref.getInt("lives", 0);
		if (lives == 4){
			img_life4.setVisibility(View.VISIBLE);
			img_life3.setVisibility(View.VISIBLE);
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}
		if (lives == 3){
			img_life3.setVisibility(View.VISIBLE);
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}
		if(lives ==2){
			img_life2.setVisibility(View.VISIBLE);
			img_life1.setVisibility(View.VISIBLE);
		}if(lives ==1){
			img_life1.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.next_level_button).setOnClickListener(this);


		ourSong = MediaPlayer.create(getApplicationContext(), R.raw.song2);
		loseSong = MediaPlayer.create(getApplicationContext(), R.raw.lose);
		correctSound = MediaPlayer.create(getApplicationContext(), R.raw.corrects);
		errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);
		fireworks = MediaPlayer.create(getApplicationContext(), R.raw.fireworks);
		winsong = MediaPlayer.create(getApplicationContext(), R.raw.win);
		SoundManager.initSounds(getApplicationContext());
		ourSong.start();
		ourSong.setLooping(true);
		myPref = getSharedPreferences("my_prefs", MODE_PRIVATE);   

		// Every slot starts empty so the shuffle below can tell free slots apart.
		for (int i = 0; i < viewIds.length; i++) {
			assignments[i] = -1;
		}

		imageviews = new ImageView[viewIds.length];

		for (int i = 0; i < viewIds.length; i++) {
			imageviews[i] = (ImageView)findViewById(viewIds[i]);
		}

		Random random = new Random();
		int randomSlot;

		// Each pair number i from 0 to 11 is placed twice. The inner for keeps drawing random
		// slots until it lands on an empty one; with 24 placements for 24 slots it always ends,
		// though the last placement may need many draws to hit the single free slot.
		for (int i = 0; i < viewIds.length/2; i++) {
			for (int j = 0; j < 2; j++) {
				for (randomSlot = random.nextInt(viewIds.length); assignments[randomSlot]
						!= -1; randomSlot = random.nextInt(viewIds.length));
				assignments[randomSlot] = i;
				System.out.println("Putting "+i+" in slot "+randomSlot);
			}
		}

		for (int i = 0; i < viewIds.length; i++) {
			System.out.println("lunghezza  vettore" +viewIds.length+i);
			((ImageView)findViewById(viewIds[i])).setOnClickListener(this);
		}

		//assegno le immagini frontali alle carte
		for (int i = 0; i < viewIds.length; i++) {
			((ImageView) findViewById(viewIds[i])).setImageResource(drawableIds[assignments[i]]);
			// Setting a click listener makes a view clickable, so the cards are disabled only
			// after that loop; they stay face up and untouchable until the countdown finishes.
			imageviews[i].setClickable(false);
		}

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
		if(v.getId() == R.id.next_level_button){
			Intent NextLevel = new Intent(v.getContext(), Time_attack_lv5.class);

			// Remaining lives are stored under the same key this level reads when it is created.
			SharedPreferences.Editor editor = myPref.edit(); 
			editor.putInt("lives", lives).commit();

			startActivityForResult(NextLevel, 0);

			quit();

		}else{
			// The tag-based value is replaced by the matching slot found in the loop below, and
			// that slot decides which face is shown.
			int index = Integer.parseInt((String) v.getTag());
			System.out.println("index is "+index);
			for(int i=0; i<viewIds.length; i++){
				if(v.getId() == viewIds[i]){
					index = i;
					((ImageView)findViewById(viewIds[i])).setImageResource(drawableIds[assignments[i]]);
					// The flipped card is disabled so the same card cannot count as both cards of
					// a turn.
					imageviews[i].setFocusable(false);
					imageviews[i].setClickable(false);
					break;
				}
			}


			flippedCards++;
			// On the second card of the turn all cards are locked, so no third card can be flipped
			// during the 750 ms that both faces stay visible before flipCardsBack judges them.
			if(flippedCards == 2){
				//Lets play the second card

				turns_taken++;

				currentIndex = index;
				for (ImageView view: imageviews) {
					view.setFocusable(false);
					view.setClickable(false);
				}
				flippedCards = 0;
				handler.postDelayed(flipCardsBack, 750);
			}else{
				// First card of the turn; its slot waits in lastIndex for the second click.
				lastIndex = index;
			}


		}
	}


	Runnable flipCardsBack = new Runnable(){
		public void run(){
			// Two slots match when they hold the same pair number, for example slots 4 and 17 both
			// assigned 6.
			if(assignments[currentIndex] == assignments[lastIndex]){
				//Match found!

				((ImageView) findViewById(viewIds[lastIndex])).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(viewIds[currentIndex])).setVisibility(View.INVISIBLE);
				foundPairs++;
				score +=500;
				// The stored best is replaced once this level's running score reaches it; after
				// three pairs the score is 1500, which overwrites a stored 1200 but not 2000.
				long previous_score = myPref.getLong("memory_score", 0);
				if (score >= previous_score){
					SharedPreferences.Editor editor = myPref.edit(); 
					editor.putLong("memory_score", score).commit();
				}

				// winflag is set right after win so the lifecycle methods skip the released song.
				if(foundPairs == NUM_PAIRS){
					win();
					winflag=1;
				}

			}else{
				Context context = getApplicationContext();			
				errorSound.start();
				CharSequence text = "wrong answer";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();

				// upDateLives hides an icon and ends the level at zero; the two cards are turned
				// face down afterwards.
				lives --; 
				upDateLives();

				((ImageView) findViewById(viewIds[currentIndex])).setImageResource(R.drawable.card_back0);
				((ImageView) findViewById(viewIds[lastIndex])).setImageResource(R.drawable.card_back0);

			}
			// Cards are unlocked whatever the outcome; matched cards stay invisible.
			for (ImageView view: imageviews) {
				view.setFocusable(true);
				view.setClickable(true);
			}
		}

	};

	/**
	 * Swaps the board for the next-level panel and trades the looping song for the win tune.
	 */
	private void win(){
		SoundManager.playSound(4);
		((RelativeLayout)findViewById(R.id.next_level)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.board)).setVisibility(View.INVISIBLE);
		
		// At some counter values an ad is requested here and the counter is moved on and saved, so
		// a later quit counts from the new value.
		if (disp_interstitial == 1 || disp_interstitial ==3 || disp_interstitial ==7 || disp_interstitial ==9 ){
			displayInterstitial();
			disp_interstitial +=1;
			myPref.edit().putLong("inter_show", disp_interstitial).commit();
		}			
		ourSong.release();
		winsong.start();
		Toast.makeText(getApplicationContext(), "Vincisti", Toast.LENGTH_LONG).show();
		displayInterstitial();
		

	}

	/**
	 * Hides the board after the last life is lost; the retry dialog comes from onFinishLevel.
	 */
	private void lose(){
		findViewById(R.id.board).setVisibility(View.INVISIBLE);
		displayInterstitial();
	}




	@Override
	protected void onResume() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The timer is built only the first time, so returning to the activity does not restart
		// the preview.
		if (countDownTimer == null) countDownTimer = new CountDownTimer(tempo1,100) {
			int dtotal;
			@Override
			public void onTick(long millisUntilFinished) {
				bar.incrementProgressBy(1);
				// Progress is the share of preview time left, as a percentage: 30000 ms left of
				// 40000 gives 75, so the bar drains from 100 to 0.
				dtotal = (int) ((millisUntilFinished/(double)tempo1)*100);
				bar.setProgress(dtotal);
			}

			@Override
			public void onFinish() {
				// When the preview ends every card is turned face down and made clickable, which
				// starts play.
				for(int i=0; i<viewIds.length; i++){
					((ImageView)findViewById(viewIds[i])).setImageResource(R.drawable.card_back0);
					imageviews[i].setClickable(true);
				}
				Toast.makeText(getApplicationContext(), "The game start now", Toast.LENGTH_LONG).show();
			}
		}.start();

		// Music resumes only while the level is still in play, since after a win or a loss ourSong
		// has been released.
		if (winflag == 0 && lives > 0) {
			ourSong.start();
		}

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

		// Asks before leaving: Yes releases the song and quits, No just closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Message");

		// Setting Dialog Message
		alertDialog.setMessage("Do you really want exit?");

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ourSong.release();
				quit();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shows the loaded interstitial only when the counter is 1, 5, 7, 9 or 12; at other values, or
	 * when no ad has loaded yet, nothing is shown.
	 */
	public void displayInterstitial() {
		if(disp_interstitial ==1 || disp_interstitial ==5 || disp_interstitial ==7 || disp_interstitial ==9 || disp_interstitial ==12){
		  if (interstitial.isLoaded()) {
			interstitial.show();

		}Log.i("sei nel disp", "");
		}
		


	}

	public void  quit(){
		ourSong.release();

		// The counter rises by one on every exit and is saved, so the ad schedule carries over to
		// later levels and launches.
		disp_interstitial +=1;
		myPref.edit().putLong("inter_show", disp_interstitial).commit();

		finish();
	}


	/**
	 * Hides the icon for the life just lost, so going from 4 to 3 hides life4; reaching 0 stops
	 * the music, plays the lose sound and ends the level.
	 */
	public void upDateLives(){
		if (lives == 3 ){
			img_life4.setVisibility(View.GONE);
		}
		if (lives == 2 ){
			img_life3.setVisibility(View.GONE);
		}if (lives == 1 ){
			img_life2.setVisibility(View.GONE);
		}if (lives == 0 ){
			img_life1.setVisibility(View.GONE);
			ourSong.release();
			loseSong.start();

			lose();
			onFinishLevel();
		}
	}
	/**
	 * Its single button leaves through quit, so the ad counter still advances after a loss.
	 */
	public void onFinishLevel(){

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Message: Try again!");


		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "To main men\u00f9",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				quit();			
			}
		});


		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.starmini);

		// Showing Alert Message
		alertDialog.show();
	}

}
