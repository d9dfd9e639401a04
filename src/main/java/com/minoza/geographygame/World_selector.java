/*
 * Shows the stored best score of each game and starts the game the player picks. onCreate reads
 * flag_score, city_score, capital_score and memory_score from the shared preferences "my_prefs",
 * using 0 when a score is absent, and writes them into four labels. Each of the four images opens
 * one game activity, and the selector then closes itself through quit().
 */
package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class World_selector extends Activity implements View.OnClickListener {

	private ImageView world_1;
	private ImageView world_2;
	private TextView s_text, text_record_flag, text_record_city,
			text_record_capital, text_record_memory;

	private int total_stars = 0;
	// shared names
	private SharedPreferences myPref;

	private Intent quizIntent;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_world);
		myPref = getSharedPreferences("my_prefs", MODE_PRIVATE);
		ImageView image1 = (ImageView) findViewById(R.id.ImageGame1);
		image1.setOnClickListener(this);
		ImageView image2 = (ImageView) findViewById(R.id.ImageGame2);
		image2.setOnClickListener(this);
		ImageView image3 = (ImageView) findViewById(R.id.ImageGame3);
		image3.setOnClickListener(this);
		ImageView image4 = (ImageView) findViewById(R.id.ImageGame4);
		image4.setOnClickListener(this);

		text_record_flag = (TextView) findViewById(R.id.TextRecordFlag);
		text_record_city = (TextView) findViewById(R.id.TextRecordCity);
		text_record_capital = (TextView) findViewById(R.id.TextRecordCapital);
		text_record_memory = (TextView) findViewById(R.id.TextRecordMemory);

		long flag_score = myPref.getLong("flag_score", 0);
		long city_score = myPref.getLong("city_score", 0);
		long capital_score = myPref.getLong("capital_score", 0);
		long memory_score = myPref.getLong("memory_score", 0);

		text_record_flag.setText(String.valueOf(flag_score));
		text_record_city.setText(String.valueOf(city_score));
		text_record_capital.setText(String.valueOf(capital_score));
		text_record_memory.setText(String.valueOf(memory_score));

	}

	@Override
	public void onClick(View view) {
		// Each image starts its own activity, and all four use the same request code 0.
		if (view.getId() == R.id.ImageGame1) {
			quizIntent = new Intent(view.getContext(), FlagQuiz.class);

			startActivityForResult(quizIntent, 0);
		}

		else if (view.getId() == R.id.ImageGame2) {
			Intent quizIntent = new Intent(view.getContext(), CityQuiz.class);

			startActivityForResult(quizIntent, 0);
		} else if (view.getId() == R.id.ImageGame3) {
			Intent quizIntent = new Intent(view.getContext(), LogoQuiz.class);

			startActivityForResult(quizIntent, 0);

		} else if (view.getId() == R.id.ImageGame4) {
			Intent quizIntent = new Intent(view.getContext(), Time_attack_lv0.class);

			startActivityForResult(quizIntent, 0);
		}
		// Runs after every click on one of the four images, so the selector closes right after
		// launching the game.
		quit();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is requested again on every resume.
		AdView adView = (AdView) this.findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onBackPressed() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Message");
		alertDialog.setMessage("Are You Sure You Want to Exit?");

		// Yes closes the selector through quit(); No only closes the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setIcon(R.drawable.aaaicoquiz);

		alertDialog.show();
	}

	// quit
	public void quit() {
		// Only finishes this activity; nothing is saved here.
		finish();
	}

}
