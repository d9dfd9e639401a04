/*
 * Runs a timed 20-question flag quiz: each round shows a name and six shuffled flag images, and
 * the player touches the matching flag before the lancetta rotation ends. nuovaDomanda sets up a
 * round by starting that rotation, and its start callback fills the images and opens answering
 * through the listen flag. A touch in onTouch, or the rotation ending, closes the round and
 * schedules the next nuovaDomanda one second later. Score, hits and current_question are fields
 * shared by these callbacks. After the last round the best score and achievement flags are saved
 * to preferences, a dialog appears, and closing may show an interstitial ad.
 */
package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

public class FlagQuiz extends Activity implements OnTouchListener {
	
	    /**
	     * The six answer views, shuffled each round; index 0 always receives the correct flag, so
	     * the shuffle decides where on screen it appears.
	     */
	    private LinkedList<ImageView> arreyImmagini;
		private ImageView correct_wrong;
		private TextView textViewScore, textViewLogo, textViewTotalAnswers, textViewHits;
		private SharedPreferences myPref; 
		/**
		 * Pool of flags still available. Each round asks about the first entry after a shuffle and
		 * then removes it, so a flag is asked at most once per game. Round k needs at least six
		 * entries left, so 20 rounds need at least 25 flags.
		 */
		private LinkedList<Flag> logos;
		private MediaPlayer correctSound, errorSound;
		private ImageView lancetta;
		private ImageView correctAnswer;
		/**
		 * durata holds the time in ms when the current round's images appeared; score sums the
		 * points of correct answers.
		 */
		private long durata, score = 0; 
		private Vibrator vibrator;
		private Animation.AnimationListener listener;
		/**
		 * True only while a round accepts an answer. It is set at the end of onAnimationStart and
		 * cleared by the first touch or by the rotation ending, so each round is either scored or
		 * timed out once.
		 */
		private boolean listen = false;
		/**
		 * 1-based number of the next round to start. It becomes total_number_question + 1 after
		 * the last round starts, which nuovaDomanda treats as game over.
		 */
		private int current_question = 1;
		private int hits = 0;
		/**
		 * Count of interstitial display attempts, kept under "inter_show" across launches; ads are
		 * tried only while it is below 2.
		 */
		private long disp_interstitial;
		private InterstitialAd interstitial;
		private int total_number_question = 20;
		

		
		@Override
        protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
			logos = new LinkedList<Flag>();
			String[] company = this.getResources().getStringArray(R.array.flags);
			TypedArray logo = this.getResources().obtainTypedArray(R.array.flags_source);
			// Pairs the two resource arrays by index: name i with drawable i, and i as the id.
			// getResourceId returns 0 where the second array has no resource at that index.
			for (int i = 0; i < company.length; i++) {
				logos.add(new Flag(company[i], logo.getResourceId(i, 0), i));
			}
			// A TypedArray must be recycled once read; the ids were already copied out.
			logo.recycle();
			
			
            setContentView(R.layout.activity_flags_quiz);
            
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            correctSound = MediaPlayer.create(getApplicationContext(), R.raw.corrects);
            errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);
            
            // Create interstitial, set the unit ID, and load up an ad
    		interstitial = new InterstitialAd(this);
    		// Insert the Ad Unit ID
    		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    		// Create ad request.
    		AdRequest adRequest = new AdRequest.Builder().build();
    		
    		// Begin loading your interstitial.
    		interstitial.loadAd(adRequest);
    		
    		disp_interstitial = myPref.getLong("inter_show", 0);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			AdView adView = (AdView)this.findViewById(R.id.adView);

		    //Request new Ad
		    AdRequest adRequest = new AdRequest.Builder().build();


		    //Load Ad
		    adView.loadAd(adRequest);
		    
			 // The list is rebuilt on every resume. The round listener reads the field, so later
			 // rounds use the new list.
			 arreyImmagini = new LinkedList<ImageView>();
		     arreyImmagini.add((ImageView) findViewById(R.id.imageView1));
		     arreyImmagini.add((ImageView) findViewById(R.id.imageView2));
		     arreyImmagini.add((ImageView) findViewById(R.id.imageView3));
		     arreyImmagini.add((ImageView) findViewById(R.id.imageView4));
		     arreyImmagini.add((ImageView) findViewById(R.id.imageView5));
		     arreyImmagini.add((ImageView) findViewById(R.id.imageView6));
		     
		     correct_wrong = (ImageView) findViewById(R.id.imageView7);
			 
			 textViewScore = (TextView)findViewById(R.id.textViewScore);
			 textViewLogo = (TextView)findViewById(R.id.textViewLogo);
			 textViewLogo.setTypeface(textViewLogo.getTypeface(), Typeface.BOLD);
			 textViewTotalAnswers = (TextView)findViewById(R.id.textViewTotalAnswers);
			 textViewHits = (TextView)findViewById(R.id.textViewCorrect);
			 
			 for (int i = 0; i < 6; i++) {
				arreyImmagini.get(i).setOnTouchListener(this);
			 }
			 // Only the first resume starts a round; coming back later leaves the running round and
			 // its pending callbacks as they are.
			 if (current_question == 1) nuovaDomanda();
		}

		@Override
		protected void onDestroy() {
			// Releases the players' native resources; they cannot be played after this.
			correctSound.release();
			errorSound.release();
			super.onDestroy();
		}
		
		public void nuovaDomanda() {
			// The game is over once all 20 rounds have started and the last one has been answered
			// or timed out. The increment at the end of the else branch has made current_question
			// 21 by then.
			if (current_question == total_number_question + 1) {
				long previous_score = myPref.getLong("flag_score", 0);
				// A tie with the stored best also counts as a record and is written again.
				if (score >= previous_score) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_record) + score , Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = myPref.edit();
				editor.putLong("flag_score", score).commit();
				 }
				 // A correct answer earns at most 8000 points, so 90000 needs an average of at
				 // least 4500 per round over 20 rounds.
				 if (score >= 90000) { 
						myPref.edit().putBoolean("achivements_flag1", true).commit();
					} 
				 // Set on every completed game, whatever the score.
				 myPref.edit().putBoolean("achivements_game1_ok", true).commit(); 
				Handler handler = new Handler();
    		    handler.postDelayed(new Runnable() {
    			   public void run() {
    				   onFinishLevel();
    			   }
    		    }, 1000);
			}
			else {
				// The score resets only at the first round; the view is refreshed to match.
				if (current_question == 1) {
					score = 0;
					textViewScore.setText(String.valueOf(score));
				}
				// The two lists are shuffled independently: logos decides which flags appear, and
				// arreyImmagini decides where the correct one (index 0) appears.
				Collections.shuffle(logos, new Random(System.nanoTime()));
				Collections.shuffle(arreyImmagini, new Random(System.nanoTime()));
				textViewTotalAnswers.setText("/" + Integer.toString(current_question) + " of " + Integer.toString(total_number_question));
			// The listener belongs to the lancetta rotation: its start fills the images, and its
			// end means time ran out.
			listener = new AnimationListener() {
				public void onAnimationStart(Animation animation) {
					for (int i = 0; i < 6; i++) {
						arreyImmagini.get(i).clearAnimation();
					}
					// Timing starts here, when the round actually appears, not when nuovaDomanda
					// ran.
					durata = System.currentTimeMillis();
					Flag logo1 = logos.get(0);
					arreyImmagini.get(0).setImageDrawable(logo1.getLogo(FlagQuiz.this));
					// Remembered so that onTouch can recognise the correct view by identity.
					correctAnswer = arreyImmagini.get(0);
					textViewLogo.setTextColor(Color.BLACK);
					textViewLogo.setText(logo1.name);		
	  	   		
		  	   		Flag logo2 = logos.get(1);
		  	   		arreyImmagini.get(1).setImageDrawable(logo2.getLogo(FlagQuiz.this));
		  	   		
		  	   		Flag logo3 = logos.get(2);
		  	   		arreyImmagini.get(2).setImageDrawable(logo3.getLogo(FlagQuiz.this));
		     
		  	   		Flag logo4 = logos.get(3);
		  	   		arreyImmagini.get(3).setImageDrawable(logo4.getLogo(FlagQuiz.this));
		   
		  	   		Flag logo5 = logos.get(4);
		  	   		arreyImmagini.get(4).setImageDrawable(logo5.getLogo(FlagQuiz.this));
		   
		  	   		Flag logo6 = logos.get(5);
		  	   		arreyImmagini.get(5).setImageDrawable(logo6.getLogo(FlagQuiz.this));
		  	   		
		  	   		Log.d("il nome dell'immagine è", "" + logo1.getName(FlagQuiz.this));
		  	   		Log.d("il nome dell'immagine è", "" + logo2.getName(FlagQuiz.this));
		  	   		Log.d("il nome dell'immagine è", "" + logo3.getName(FlagQuiz.this));
		  	   		Log.d("il nome dell'immagine è", "" + logo4.getName(FlagQuiz.this));
		  	   		Log.d("il nome dell'immagine è", "" + logo5.getName(FlagQuiz.this));
		  	   		Log.d("il nome dell'immagine è", "" + logo6.getName(FlagQuiz.this));
		   
		  	   		for (int i = 0; i < 6; i++) {
		  	   			Animation animationFadeIn = AnimationUtils.loadAnimation(FlagQuiz.this, R.anim.fadein);
		  	   			animationFadeIn.setFillAfter(true);
		  	   			arreyImmagini.get(i).startAnimation(animationFadeIn);
		   	   		}
		                // Removes only the asked flag from the pool; the five other shown flags
		                // stay and may return as choices or questions.
		                logos.remove(0);
		   	   		
		                // Answering opens only after every image is set, so a touch cannot land on
		                // a half-built round.
		                listen = true;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// If a touch already cleared listen, the round was answered and this does
					// nothing.
					if (listen) {
	    				listen = false;
	    				textViewLogo.setTextColor(Color.YELLOW);
	    				textViewLogo.setText("Time's up!");
	    				// A time-out scores nothing and leaves hits unchanged.
	    				vibrator.vibrate(500);
	    				
	    				Handler handler = new Handler();
	    		 	    handler.postDelayed(new Runnable() {
	    		 		   public void run() {
	    		 			   nuovaDomanda();
	    		 		   }
	    		 	    }, 1000);
	    			 }
					
	             
				}
			};
			
			lancetta = (ImageView) findViewById(R.id.imageViewLancetta);
			Animation rotation = AnimationUtils.loadAnimation(this, R.anim.animazione_clock);
			rotation.setAnimationListener(listener);
			rotation.setFillAfter(true);
			lancetta.startAnimation(rotation);
			// Incremented after the label above was set, so the label shows the number of the
			// round being started.
			current_question++;
			}
		}
		
		public void onFinishLevel() {
			AlertDialog alertDialog = new AlertDialog.Builder(FlagQuiz.this).create();
	    	   alertDialog.setTitle("Message");
	    	   alertDialog.setMessage("Congratulation you completed the game !! Yuor score is " + score);
	    	   // The only button calls quit, which closes the quiz.
	    	   alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Next",
	    		   new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface dialog, int which) {
	    		    	  quit();
	    		    	  }
	    		    }); 
	    	   alertDialog.setIcon(R.drawable.aaaicoquiz);
	    	   alertDialog.show();
		}
		
		public void quit() {
			finish();
			// The counter grows whether or not an ad was loaded, so after two finished or
			// abandoned games no more ads are tried.
			if (disp_interstitial < 2) {
		    	  displayInterstitial();
		    	  disp_interstitial++;
		    	  myPref.edit().putLong("inter_show", disp_interstitial).commit();
		  }
		}
		
		public void displayInterstitial() {
			// Shows nothing if the ad requested in onCreate is not ready yet.
			if (interstitial.isLoaded()) {
			interstitial.show();
			}
		}
		
		/**
		 * Back asks for confirmation. Yes follows the same close-and-maybe-show-ad steps as quit,
		 * and No only dismisses the dialog.
		 */
		public void onBackPressed() {
		AlertDialog alertDialog = new AlertDialog.Builder(FlagQuiz.this).create();
	    alertDialog.setTitle("Message");
	    alertDialog.setMessage("Do you really want exit?");
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
	    	       new DialogInterface.OnClickListener() {
	    	          public void onClick(DialogInterface dialog, int which) {
	    	        	  finish();
	    	        	  if (disp_interstitial < 2) {
	    	        	  displayInterstitial();
	    	        	  disp_interstitial++;
	    	        	  myPref.edit().putLong("inter_show", disp_interstitial).commit();
	    	        	  }
	    	          }
	    	        });
    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
    		       new DialogInterface.OnClickListener() {
    		          public void onClick(DialogInterface dialog, int which) {
    		          }
    		        });
	    alertDialog.setIcon(R.drawable.aaaicoquiz);
	    alertDialog.show();
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent arg1) {
			// Touches while no round is open, including repeated touches in the same round, are
			// ignored.
			if (listen) {
    		 listen = false;
    		 lancetta = (ImageView) findViewById(R.id.imageViewLancetta);
    		 // listen is cleared before the rotation is stopped, so if onAnimationEnd runs for it,
    		 // it takes no action.
    		 lancetta.clearAnimation();
			if (view == correctAnswer) {
			correctSound.start();
			// Faster answers earn more points
			long tempo = Math.max(System.currentTimeMillis() - durata, 50);
			// Elapsed time is floored at 50 ms, then subtracted from 8050. For example, 2000 ms
			// gives 6050 points, and any answer within 50 ms gives the maximum of 8000.
			tempo = 8050 - tempo;
			score = score + tempo;
			textViewScore.setText(String.valueOf(score));
			textViewLogo.setTextColor(Color.GREEN);
			correct_wrong.setImageResource(R.drawable.correct);
			correct_wrong.setVisibility(View.VISIBLE);
			textViewLogo.setText("Good!");
		    hits++;
			textViewHits.setText(Integer.toString(hits));
	    }
	    else { 
		// A wrong touch scores nothing and vibrates, like a time-out.
		errorSound.start();
		textViewLogo.setTextColor(Color.RED);
		correct_wrong.setImageResource(R.drawable.wrong);
		correct_wrong.setVisibility(View.VISIBLE);
		textViewLogo.setText("Wrong answer!");    
		vibrator.vibrate(500);
	  }
	    
	    Handler handler = new Handler();
	    // After one second the marker is hidden and the next round starts, or the game ends if
	    // this was round 20.
	    handler.postDelayed(new Runnable() {
		   public void run() {
			    correct_wrong.setVisibility(View.GONE);
			    nuovaDomanda();
		   }
	    }, 1000);
    }
	// Returning false leaves the touch event unconsumed.
	return false;
	    
   }
  
}
