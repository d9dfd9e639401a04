/*
 * Runs a timed round of 20 questions. Each question shows one entry's image, four buttons with
 * entry names in shuffled order, and a clock-hand animation. Whichever comes first, the first
 * touch on a button or the end of the animation, reveals the answer, scores a correct touch by its
 * speed, and posts the next question one second later. After the last question onFinishLevel
 * stores the best score and achievement flags for the main menu. Leaving may then show an
 * interstitial, limited by the shared "inter_show" counter.
 */
package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

public class CityQuiz extends Activity implements View.OnTouchListener {

	// Pubblicita
	private InterstitialAd interstitial;

	private int total_number_question = 20;

	/**
	 * 1-based number of the next question to show; nuovaDomanda increments it after starting a
	 * question, so a value of 21 means all 20 have been shown.
	 */
	private int current_question = 1;

	private long score = 0;
	private int hits = 0;
	/**
	 * True only while a question is open: onAnimationStart sets it, and the first touch or the
	 * animation end clears it, so each question is judged exactly once.
	 */
	private boolean listen = false;

	/**
	 * Local copy of "inter_show", read once in onCreate and written back after each interstitial
	 * attempt.
	 */
	private long disp_interstitial = 0;

	private ImageView logo;
	private ImageView lancetta;

	/**
	 * The button holding the correct name, compared by reference against the touched view.
	 */
	private Button correctAnswer;

	private TextView textViewScore;
	private TextView textViewTotalAnswers;
	private TextView textViewHits;

	private LinkedList<Button> arreyBottoni;

	private MediaPlayer correctSound;
	private MediaPlayer errorSound;

	/**
	 * Time in milliseconds when the current question appeared; onTouch measures the reaction time
	 * from it.
	 */
	private long durata;

	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myPref = getSharedPreferences("my_prefs", MODE_PRIVATE);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest adRequest2 = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest2);

		disp_interstitial = myPref.getLong("inter_show", 0);

		correctSound = MediaPlayer.create(getApplicationContext(),
				R.raw.corrects);

		errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);

		// Index i pairs the i-th name with the i-th drawable, so the two arrays must line up; each
		// question removes one entry and then reads four, so question 20 needs at least 23
		// entries.
		cities = new LinkedList<Flag>();

		String company[] = getResources().getStringArray(R.array.company);

		TypedArray logo = getResources().obtainTypedArray(R.array.logo);
		for (int i = 0; i < company.length; i++) {
			cities.add(new Flag(company[i], logo.getResourceId(i, 0), i));
		}
		logo.recycle();

		setContentView(R.layout.activity_city_quiz);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onResume() {
		super.onResume();

		AdView adView = (AdView) this.findViewById(R.id.adView);

		AdRequest adRequest1 = new AdRequest.Builder().build();

		adView.loadAd(adRequest1);

		// Rebuilt on every resume, but only the first one starts a question: coming back later
		// leaves the running round and its pending callbacks as they are.
		arreyBottoni = new LinkedList<Button>();
		arreyBottoni.add((Button) findViewById(R.id.button1));
		arreyBottoni.add((Button) findViewById(R.id.button2));
		arreyBottoni.add((Button) findViewById(R.id.button3));
		arreyBottoni.add((Button) findViewById(R.id.button4));

		logo = (ImageView) findViewById(R.id.imageViewLogo);
		textViewScore = (TextView) findViewById(R.id.textViewScore);
		textViewTotalAnswers = (TextView) findViewById(R.id.textViewTotalAnswers);
		textViewHits = (TextView) findViewById(R.id.textViewCorrect);

		for (int i = 0; i < 4; i++)
			arreyBottoni.get(i).setOnTouchListener(this);

		if (current_question == 1)
			nuovaDomanda();

	}

	@Override
	protected void onDestroy() {
		correctSound.release();
		errorSound.release();
		super.onDestroy();
	}

	private LinkedList<Flag> cities;
	private Animation.AnimationListener listener;
	private SharedPreferences myPref;

	public void nuovaDomanda() {
		if (current_question == total_number_question + 1) {
			onFinishLevel();
		} else {
			// Only the first question clears the score, so a new round starts from 0.
			if (current_question == 1) {
				score = 0;
				textViewScore.setText(String.valueOf(score));
			}
			// Shuffling the entries picks the correct one and three wrong choices from the first
			// four; shuffling the buttons then puts the correct name, which always goes on the
			// button at index 0, at a random place on screen.
			Collections.shuffle(cities, new Random(System.nanoTime()));

			Collections.shuffle(arreyBottoni, new Random(System.nanoTime()));

			textViewTotalAnswers.setText("/"
					+ Integer.toString(current_question) + " of "
					+ Integer.toString(total_number_question));

			listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

					for (int i = 0; i < 4; i++)
						arreyBottoni
								.get(i)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.aaatodo,
										0,
										R.drawable.aaatodo, 0);

					durata = System.currentTimeMillis();
					Flag logo1 = cities.get(0);
					logo.setImageDrawable(logo1.getLogo(CityQuiz.this));
					arreyBottoni.get(0).setText(logo1.name);
					correctAnswer = arreyBottoni.get(0);

					logo1 = cities.get(1);
					arreyBottoni.get(1).setText(logo1.name);

					logo1 = cities.get(2);
					arreyBottoni.get(2).setText(logo1.name);

					logo1 = cities.get(3);
					arreyBottoni.get(3).setText(logo1.name);

					// Dropping the shown entry stops it from being the correct answer again this
					// round, though it can still appear as a wrong choice.
					cities.remove(0);
					listen = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The time ran out with no touch: the answer is revealed with no points, and
					// the round moves on after one second.
					if (listen == true) {

						for (int i = 0; i < 4; i++)
							if (arreyBottoni.get(i) == correctAnswer)
								arreyBottoni
										.get(i)
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.aaatrue,
												0,
												R.drawable.aaatodo, 0);
							else
								arreyBottoni
										.get(i)
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.aaafalse,
												0,
												R.drawable.aaatodo, 0);

						listen = false;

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
			// Keeps the hand at its final rotation after the animation ends.
			rotation.setFillAfter(true);
			lancetta.startAnimation(rotation);

			current_question++;
		}
	}

	public void displayInterstitial() {

		if (interstitial.isLoaded()) {
			interstitial.show();
		}

	}

	public void onFinishLevel() {

		long previous_score = myPref.getLong("city_score", 0);

		// Uses >=, so a tie also shows the record toast and rewrites the stored value.
		if (score >= previous_score) {

			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.personal_record),
					Toast.LENGTH_LONG).show();

			SharedPreferences.Editor editor = myPref.edit();

			editor.putLong("city_score", score).commit();
		}

		SharedPreferences.Editor editor = myPref.edit();
		editor.putBoolean("achivements_game2_ok", true).commit();

		// 20 questions at 8000 points at most give 160000; reaching 100000 needs an average of
		// 5000, which means answering within about 3050 ms each time.
		if (score >= 100000)
			editor.putBoolean("achivements_city1", true).commit();

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Message");
		alertDialog.setMessage("Congratulation you completed the game !! Yuor score is "
				+ score);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Next",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit();
					}
				});

		alertDialog.setIcon(R.drawable.aaaicoquiz);
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Message");
		alertDialog.setMessage("Do you really want exit?");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CityQuiz.this.finish();
						// The counter goes up even when no ad is loaded yet, so an ad that isn't
						// ready still uses one of the two attempts.
						if (disp_interstitial < 2) {
							displayInterstitial();
							disp_interstitial++;
							myPref.edit()
									.putLong("inter_show", disp_interstitial)
									.commit();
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

	/**
	 * Same ending as the Yes choice in the back dialog; called from the Next button of the finish
	 * dialog.
	 */
	public void quit() {
		CityQuiz.this.finish();
		if (disp_interstitial < 2) {
			displayInterstitial();
			disp_interstitial++;
			myPref.edit().putLong("inter_show", disp_interstitial).commit();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The first touch event of any kind on any of the four buttons counts as the answer; later
		// events are ignored until the next question opens.
		if (listen == true) {

			listen = false;

			lancetta = (ImageView) findViewById(R.id.imageViewLancetta);
			// listen was cleared first, so any animation-end callback after this point does
			// nothing.
			lancetta.clearAnimation();

			for (int i = 0; i < 4; i++)
				if (arreyBottoni.get(i) == correctAnswer)
					arreyBottoni
							.get(i)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.aaatrue, 0,
									R.drawable.aaatodo, 0);
				else
					arreyBottoni
							.get(i)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.aaafalse, 0,
									R.drawable.aaatodo, 0);

			if (v == correctAnswer) {
				correctSound.start();

				// Example: a touch after 2000 ms adds 8050 − 2000 = 6050 points; any time at or
				// under 50 ms adds the top 8000.
				long tempo = Math.max(System.currentTimeMillis() - durata, 50);

				tempo = 8050 - tempo;
				score += tempo;

				textViewScore.setText(String.valueOf(score));

				hits++;
				textViewHits.setText(Integer.toString(hits));
			} else {
				errorSound.start();
				vibrator.vibrate(500);
			}

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					nuovaDomanda();
				}
			}, 1000);

		}

		// Returning false leaves the event unconsumed, so the button's normal touch handling still
		// runs.
		return false;
	}
}
