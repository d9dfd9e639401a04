/*
 * Runs one level as a chain of steps. onCreate loads five parallel string arrays and the four
 * buttons. nuovaDomanda shows question start_array_pointer + current_question with its answers on
 * shuffled buttons. onClick marks the buttons, scores the touch and schedules the next question a
 * second later. After the fifteenth question, onFinishLevel turns hits into stars and saves them
 * when they beat the stored count. The listen flag is the shared state that lets only one touch
 * count between one nuovaDomanda and the next.
 */
package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

/**
 * One level of the level selector: 15 questions in order from start_array_pointer, four answers
 * each. Every five right answers earn a star, stored under number_star_levelN when better.
 */
public class SingleLevelQuiz extends Activity implements View.OnClickListener {

    /**
     * Questions per level; it also fixes the level number, since the key in onFinishLevel divides
     * the start index by it.
     */
    private int total_number_question = 15;
    /**
     * Count of questions already shown; nuovaDomanda raises it after showing one, so it doubles as
     * the 1-based number in the counter label.
     */
    private int current_question = 0;
    /**
     * Index of the level's first question in every array; a missing extra gives 0, the first
     * level.
     */
    private int start_array_pointer;
    private int hits = 0;
    /**
     * True only while a question waits for its answer.
     */
    private boolean listen = false;

    /**
     * Parallel arrays where entry q of each belongs to question q and answer1 holds the right
     * answer; each needs at least start_array_pointer + 15 entries.
     */
    private String[] questions, answer1, answer2, answer3, answer4;
    private TextView DomandaText;
    private TextView textViewTotalAnswers;
    private TextView textViewHits;
    private LinkedList<Button> arreyBottoni;
    /**
     * The button that got the answer1 text for this question; onClick compares views against it by
     * identity.
     */
    private Button correctAnswer;
    private SharedPreferences myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        start_array_pointer = getIntent().getIntExtra("start_array_pointer", 0);

        questions = getResources().getStringArray(R.array.array_domande);
        answer1 = getResources().getStringArray(R.array.array_correct);
        answer2 = getResources().getStringArray(R.array.array_error1);
        answer3 = getResources().getStringArray(R.array.array_error2);
        answer4 = getResources().getStringArray(R.array.array_error3);

        setContentView(R.layout.activity_single_level_quiz);
        arreyBottoni = new LinkedList<Button>();
        arreyBottoni.add((Button) findViewById(R.id.button1));
        arreyBottoni.add((Button) findViewById(R.id.button2));
        arreyBottoni.add((Button) findViewById(R.id.button3));
        arreyBottoni.add((Button) findViewById(R.id.button4));
        for (int i = 0; i < 4; i++) {
            arreyBottoni.get(i).setOnClickListener(this);
        }
        DomandaText = (TextView) findViewById(R.id.question1);
        textViewTotalAnswers = (TextView) findViewById(R.id.textViewTotalAnswers);
        textViewHits = (TextView) findViewById(R.id.textViewCorrect);

        // The first question is shown at once; later ones follow from onClick.
        nuovaDomanda();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is requested again on every resume, not only at creation.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void nuovaDomanda() {
        // Reached after the fifteenth answer, when current_question has been raised to 15.
        if (current_question == total_number_question) {
            onFinishLevel();
        } else {
            // Example: start pointer 285 and current_question 14 give q = 299, the last question
            // of the twentieth level.
            int q = start_array_pointer + current_question;
            // The right answer goes in list slot 0; shuffling the buttons moves it on screen.
            Collections.shuffle(arreyBottoni, new Random(System.nanoTime()));
            for (int i = 0; i < 4; i++) {
                // Resets the marks that the previous question's onClick left on every button.
                arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaatodo, 0, R.drawable.aaatodo, 0);
            }
            DomandaText.setText(questions[q]);
            arreyBottoni.get(0).setText(answer1[q]);
            correctAnswer = arreyBottoni.get(0);
            arreyBottoni.get(1).setText(answer2[q]);
            arreyBottoni.get(2).setText(answer3[q]);
            arreyBottoni.get(3).setText(answer4[q]);
            current_question++;
            // Set after the increment, so the first question reads "/1 of 15".
            textViewTotalAnswers.setText("/" + Integer.toString(current_question) + " of " + Integer.toString(total_number_question));
            listen = true;
        }
    }

    public void onFinishLevel() {
        // Integer division: 14 hits give 2 stars, 4 give none, 15 give 3.
        int stars = hits / 5;
        // The level number comes from the start index: pointer 30 gives 30 / 15 + 1 = 3, so the
        // key is number_star_level3.
        String key = "number_star_level" + (start_array_pointer / total_number_question + 1);
        // A replay can only raise the stored stars; an equal or lower result leaves them.
        if (stars > myPref.getInt(key, 0)) {
            myPref.edit().putInt(key, stars).commit();
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Message");
        alertDialog.setMessage("You guess " + hits + " question.\n You win " + stars + " stars");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Next", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selector finished when it started this level, so it is opened again.
                startActivity(new Intent(SingleLevelQuiz.this, Level_selector.class));
                finish();
            }
        });
        alertDialog.setIcon(R.drawable.aaaicoquiz);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the first touch of a question counts.
        if (listen) {
            listen = false;
            // All four buttons are marked, so the right one is revealed even when a wrong one was
            // touched.
            for (int i = 0; i < 4; i++) {
                if (arreyBottoni.get(i) == correctAnswer) {
                    arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaatrue, 0, R.drawable.aaatodo, 0);
                } else {
                    arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaafalse, 0, R.drawable.aaatodo, 0);
                }
            }
            if (v == correctAnswer) {
                hits++;
                textViewHits.setText(Integer.toString(hits));
            }
            // The Handler posts to the main thread's looper; listen stays false for that second,
            // so touches during it are ignored.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the fifteenth question this ends the level instead of showing a new
                    // one.
                    nuovaDomanda();
                }
            }, 1000);
        }
    }
}
