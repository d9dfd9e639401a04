/*
 * Runs one timed memory level: twelve cards holding six random pairs are shown face up for a
 * ten-second preview, then turned face down so the player can flip two at a time. onClick turns a
 * card up and, after the second card, locks the board and posts flipCardsBack, which scores a
 * match or costs a life and then unlocks the board. The lives, the stored score and a counter that
 * decides when interstitial ads show are all kept in the "my_prefs" store. Clearing every pair
 * shows the next-level screen, and losing every life opens a dialog that closes the level.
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

public class Time_attack_lv1 extends Activity implements View.OnClickListener  {
 
	/**
	 * Pairs needed for a win; it equals viewIds.length / 2, the number of pairs the shuffle
	 * places.
	 */
	private static final int NUM_PAIRS = 6; 
	private long timewin;
	private long score_retry_level;
	private long score;
	private MediaPlayer ourSong, loseSong, correctSound, fireworks, winsong, errorSound;	
	private SharedPreferences myPref;
	/**
	 * Twelve card views; a card's position in this array is its slot number, used by assignments,
	 * lastIndex and currentIndex.
	 */
	private int[] viewIds = {R.id.card_0, R.id.card_1, R.id.card_2, 
			R.id.card_3, R.id.card_4, R.id.card_5,R.id.card_6, R.id.card_7,
			R.id.card_8, R.id.card_9, R.id.card_10,R.id.card_11};
	/**
	 * Faces indexed by pair number; the shuffle only assigns 0 to 5, so the last entry, the card
	 * back, is never reached through assignments.
	 */
	private int[] drawableIds = {R.drawable.carta_wc1, R.drawable.carta_wc2, 
			R.drawable.carta_wc3, R.drawable.carta_wc4, 
			R.drawable.carta_wc5, R.drawable.carta_wc6, R.drawable.card_back0};
	/**
	 * Slot of the second card picked in a turn.
	 */
	private int currentIndex = -1;
	/**
	 * Slot of the first card picked in a turn.
	 */
	private int lastIndex = -1;
	private int foundPairs = 0;
	/**
	 * Cards turned up in the current turn; it goes back to 0 after the second pick.
	 */
	private int flippedCards;
	/**
	 * Pair number for each slot, -1 until the shuffle fills it.
	 */
	private int[] assignments;
	private int turns_taken = 0;
	Handler handler; 
	private CountDownTimer countDownTimer;
	private ImageView[] imageviews;
	private InterstitialAd interstitial;
	/**
	 * Ad counter read from "inter_show"; win and quit raise it, and displayInterstitial shows an
	 * ad only on certain values.
	 */
	private long disp_interstitial;
	/**
	 * Length in milliseconds of the face-up preview before play starts.
	 */
	private int tempo1 = 10000;// time attack
	/**
	 * Set to 1 after a win so onResume and onPause leave the released music alone.
	 */
	private int winflag = 0;
	/**
	 * The stored "lives" value replaces this default in onCreate.
	 */
	private int lives = 4;
	private ImageView img_life1, img_life2, img_life3, img_life4;
	private ProgressBar bar;
	private TextView turns_taken_label, found_levels_counter;
	private TextView foundPairsLabel;
	private TextView found_score_label;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		
		super.onCreate(savedInstanceState);
		myPref = getSharedPreferences("my_prefs",  Context.MODE_PRIVATE);//dichiaro un oggetto
		
		setContentView(R.layout.time_attack_level1);
		
		bar = (ProgressBar) findViewById(R.id.progress);
		
		handler = new Handler();
		foundPairs = 0;
		assignments = new int[viewIds.length];
    	img_life1 = (ImageView)findViewById(R.id.life1);
    	img_life2 = (ImageView)findViewById(R.id.life2);
    	img_life3 = (ImageView)findViewById(R.id.life3);
    	img_life4 = (ImageView)findViewById(R.id.life4);
    	// Lives carry over from earlier levels through the preference, and a missing key gives 0,
    	// which shows no icon; with 2, for example, only life1 and life2 are shown.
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
    	if (lives == 2){
    		img_life2.setVisibility(View.VISIBLE);
    		img_life1.setVisibility(View.VISIBLE);
    	}
    	if (lives == 1){
    		img_life1.setVisibility(View.VISIBLE);
    	}
		
    	findViewById(R.id.next_level_button).setOnClickListener(this);
		
		ourSong = MediaPlayer.create(getApplicationContext(),R.raw.song2);
		loseSong = MediaPlayer.create(getApplicationContext(), R.raw.lose);
		correctSound = MediaPlayer.create(getApplicationContext(), R.raw.corrects);
		errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);
		fireworks = MediaPlayer.create(getApplicationContext(),R.raw.fireworks);
		winsong = MediaPlayer.create(getApplicationContext(),R.raw.win);	
		
		ourSong.start();
		ourSong.setLooping(true);
		myPref = this.getSharedPreferences("my_prefs",  Context.MODE_PRIVATE);//dichiaro un oggetto (di default le preferences sono mode private)
		
		for (int i = 0; i < viewIds.length; i++){
			assignments[i] = -1;
		}
		
		imageviews = new ImageView[viewIds.length];//dichiaro un insieme di immagini della lunghezza di viewIds.length (che corrisponde al numero di immagini da mostrare)
		
		for (int i = 0; i < viewIds.length; i++){
			imageviews[i] = (ImageView)findViewById(viewIds[i]);//inserisco in ciascuna immagine il riferimento alla carta da gioco
		}
		//qui sotto mettiamo a caso le carte 
		Random random = new Random();
				
		// Each pair number i is placed twice, and a taken slot makes it draw again, so the 12
		// placements fill all 12 slots with each number appearing exactly twice.
		for (int i = 0; i < viewIds.length/2; i++){
			for (int j = 0; j < 2; j++){
				int x = random.nextInt(viewIds.length);
				while (assignments[x] != -1){
					x = random.nextInt(viewIds.length);
				}
				assignments[x] = i;
			    System.out.println("Putting " + i + " in slot " + x);
			}//for2
		}//for1
		for (int i = 0; i < viewIds.length; i++){
			System.out.println("lunghezza  vettore" + viewIds.length + i);
			ImageView imgView = (ImageView)findViewById(viewIds[i]);
			imgView.setOnClickListener(this);
		}	
		// Cards start face up and unclickable for the preview; the countdown's onFinish turns them
		// down and enables them.
		for (int i = 0; i < viewIds.length; i++){
			ImageView imgView = (ImageView)findViewById(viewIds[i]);
			imgView.setImageResource(drawableIds[assignments[i]]);
			imageviews[i].setClickable(false);
		}
		
		disp_interstitial = myPref.getLong("inter_show", 0);
		
		interstitial = new InterstitialAd(this);
		this.interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();  
		this.interstitial.loadAd(adRequest);
		
	}//onCreate	
	@Override
	public void onClick(View v) {
		
		// The lives left are saved before the next level starts so it can read them, and quit then
		// closes this level.
		if (v.getId() == R.id.next_level_button){
			Intent NextLevel = new Intent(v.getContext(), Time_attack_lv2.class);
			SharedPreferences.Editor editor = myPref.edit();
	    	editor.putInt("lives",lives).commit();
			startActivityForResult(NextLevel, 0); //livello successivo
			quit();
		}
		else {
			// The tag must be a numeric string or parseInt throws; the loop below replaces this
			// value with the slot whose view id matches.
			int index = Integer.parseInt((String) v.getTag());
			System.out.println("index is " + index);
			for (int i = 0; i < viewIds.length; i++){
				if (v.getId() == viewIds[i]){
					index = i;
					ImageView imgView = (ImageView)findViewById(viewIds[i]);
					imgView.setImageResource(drawableIds[assignments[i]]);
					// The turned card stops taking clicks so it cannot be picked as both cards of
					// a turn.
					imageviews[i].setFocusable(false);
					imageviews[i].setClickable(false);
					break;
				}//if
			}//for
			flippedCards++;
			// On the second pick the whole board is locked for 750 ms, so no third card can be
			// turned before flipCardsBack compares the pair and unlocks it.
			if (flippedCards == 2){
				turns_taken++;
				currentIndex = index;
				for (ImageView image : imageviews){
					image.setFocusable(false);
					image.setClickable(false);
				}
				flippedCards = 0;
				handler.postDelayed(flipCardsBack, 750);
			}//if
			else {
	        // First pick of the turn, kept for the comparison in flipCardsBack.
	        lastIndex = index;
			}//else
		}//else
	}//onClick

	/**
	 * Runs 750 ms after a second pick and judges the turn by pair numbers, not by view ids.
	 */
	Runnable flipCardsBack = new Runnable(){
		public void run(){
			if (assignments[currentIndex] == assignments[lastIndex]){
				ImageView imgView = (ImageView)findViewById(viewIds[lastIndex]);
				imgView.setVisibility(View.INVISIBLE);
				ImageView imgView2 = (ImageView)findViewById(viewIds[currentIndex]);
				imgView2.setVisibility(View.INVISIBLE);
				foundPairs++;
				// Each match adds 500 to a score that starts at 0 in this level, and it is stored
				// whenever it ties or beats "memory_score": with 1500 stored and 1000 scored, 1500
				// stays.
				score = score + 500;
				long previous_score = myPref.getLong("memory_score", 0);
				if (score >= previous_score){
					SharedPreferences.Editor editor = myPref.edit();
					editor.putLong("memory_score", score).commit();
				}
				if (foundPairs == NUM_PAIRS) {
					win();
					winflag = 1;
				}
			}//if
			else {
				Context context = getApplicationContext();
				//setting the errorsound
				errorSound.start();
				CharSequence text = "wrong answer";
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				// upDateLives hides the lost life's icon and, at 0, ends the game.
				lives--;
				upDateLives();
				ImageView imgView = (ImageView) findViewById(viewIds[currentIndex]);
				imgView.setImageResource(R.drawable.card_back0);
				ImageView imgView2 = (ImageView) findViewById(viewIds[lastIndex]);
				imgView2.setImageResource(R.drawable.card_back0);
			}//else
			// Every card is made clickable again, matched ones included; those stay invisible and
			// so receive no touches.
			for (ImageView image : imageviews){
				//giving again the initial value
				image.setFocusable(true);
				image.setClickable(true);
			}//for
		}//run
	};
	private void win(){
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.next_level);
		RelativeLayout layout2 =(RelativeLayout) findViewById(R.id.board);
		layout.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.INVISIBLE);
		// With a counter of 1 the ad shows here, the counter becomes 2 and is saved, and the
		// second call below then shows nothing; with 5 this block is skipped and the second call
		// shows the ad.
		if (disp_interstitial == 1 || disp_interstitial == 3 || disp_interstitial == 7 || disp_interstitial == 9){
			displayInterstitial();
			disp_interstitial = disp_interstitial + 1;
			myPref.edit().putLong("inter_show", disp_interstitial).commit();
		}
		ourSong.release();
		winsong.start();
		Toast.makeText(getApplicationContext(), "Vincisti", Toast.LENGTH_LONG).show();
		displayInterstitial();
	}
	private void lose(){
		findViewById(R.id.board).setVisibility(View.INVISIBLE);
		displayInterstitial();
	}
	@Override
	protected void onResume(){
		AdView adView= (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
   		adView.loadAd(adRequest);
   		//mostro le carte scoperte per il tempo tempo1, poi le copro e il gioco inizia
   		if (countDownTimer == null) countDownTimer = new CountDownTimer(tempo1, 100) {
   		     
   		     // The timer is built and started only while none exists, so coming back to the
   		     // activity does not restart the preview. Each 100 ms tick sets the bar to the share
   		     // of tempo1 still left, overriding the increment just before: 7500 ms left gives 0.75
   		     // and a progress of 75.
   		     public void onTick(long millisUntilFinished) {
   		       bar.incrementProgressBy(1);
   		       double db = (double)millisUntilFinished/tempo1;
   		       int dtotal = (int) (db * 100);
   		       bar.setProgress(dtotal);
   		      }

   		      // When the preview ends, every card turns face down and becomes clickable, which
   		      // starts play.
   		      public void onFinish() {
   		     //terminato countDownTimer  
   		    	for (int i = 0; i < viewIds.length; i++){
   				    ImageView imgView = ( ImageView ) findViewById(viewIds[i]);
   				    imgView.setImageResource(R.drawable.card_back0);
   				    imageviews[i].setClickable(true);
   		    	}
   		    	Toast.makeText(getApplicationContext(), "The game start now", Toast.LENGTH_LONG).show();
   		      }
   		   }.start();
		// Music resumes only while the level is still being played, since a win or a loss has
		// released it.
		if (winflag == 0 && lives > 0) {
			ourSong.start();
		}
   		// Volume keys adjust the music stream while this level is shown.
   		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onResume();
	}//onResume
	
	@Override
	protected void onPause(){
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
	////////////////////////////press the button menu (back)///////////////////
	@Override
	public void onBackPressed() {
	
		// Back asks for confirmation: Yes releases the music and closes through quit, which also
		// raises the ad counter, and No leaves the level running.
		AlertDialog alertDialog = new AlertDialog.Builder(Time_attack_lv1.this).create();
		// ImpostO il Titolo
		alertDialog.setTitle("Message");
		alertDialog.setMessage("Do you really want exit?");
		// Pulsante OK e azioni in Click
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		ourSong.release();
		quit();
		} 
		});
		// Pulsate no e rirtono alla stessa activity
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		// returns to the same address
		} 
		});
		alertDialog.show();
		} 
	
	public void displayInterstitial() {
	    // An ad shows only when the counter is 1, 5, 7, 9 or 12 and one has finished loading; any
	    // other value only logs.
	    if (disp_interstitial == 1 || disp_interstitial == 5 || disp_interstitial == 7 || disp_interstitial == 9 || disp_interstitial == 12){
	        if (interstitial.isLoaded()) {
	            interstitial.show();
	        }
	        Log.i("sei nel disp", "");
	    }
			}
	public void quit(){
		 ourSong.release();
	    	// Each exit raises and saves the ad counter, so displayInterstitial sees the next
	    	// value on the following level or visit.
	    	disp_interstitial = disp_interstitial + 1;
	    	myPref.edit().putLong("inter_show", disp_interstitial).commit();
		finish();
	}
	/**
	 * Hides the icon of the life just lost, so going from 3 to 2 hides life3; at 0 it stops the
	 * music, plays the loss sound, hides the board and opens the end dialog.
	 */
	public void upDateLives() 
	{
		if (lives == 3){
			img_life4.setVisibility(View.GONE);
		}
		if (lives == 2){
			img_life3.setVisibility(View.GONE);
		}
		if (lives == 1){
			img_life2.setVisibility(View.GONE);
		}
		if (lives == 0){
			img_life1.setVisibility(View.GONE);
			ourSong.release();
			loseSong.start();
			lose();
			onFinishLevel();
		}
	} //upDateLives
	//quando hai finito
	public void onFinishLevel()
	{		
		// The dialog's only button closes the level through quit.
		final AlertDialog alertDialog = new AlertDialog.Builder(Time_attack_lv1.this).create();
		// ImpostO il Titolo
		alertDialog.setTitle("Message: Try again!");
		// Pulsante OK e azioni in Click
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "To main men\u00f9", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			quit();
			} 
		});
		alertDialog.setIcon(R.drawable.starmini);
		alertDialog.show();
	    
	}
	
} //main class
