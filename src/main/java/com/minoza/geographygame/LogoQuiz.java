/*
 * Runs a timed multiple-choice quiz of 50 questions, with 4 answer buttons, 5 lives and a sweeping
 * clock hand. onCreate builds the question pool from parallel string arrays. onResume binds the
 * views and starts the first question through nuovaDomanda. Each question is shown when its clock
 * animation starts, and is closed either by onTouch (an answer) or by onAnimationEnd (timeout);
 * the shared listen flag decides which of the two acts. Both paths reveal the answers and call
 * nuovaDomanda again after one second, until the level ends (onFinishLevel) or the lives run out
 * (onFinishLives), and both of these end in quit.
 */
package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

public class LogoQuiz extends Activity implements View.OnTouchListener {

    /**
     * Pool of questions not yet asked. Each round shuffles it and then removes its head, so one
     * game never asks the same entry twice and needs at least total_number_question entries.
     */
    private LinkedList<Single_quiz> listaDomande;
    private TextView DomandaText;
    /**
     * The four answer buttons. The list is reshuffled for every question and its element 0 always
     * gets the correct answer, so the correct answer lands in a random slot on screen.
     */
    private LinkedList<Button> arreyBottoni;
    private SharedPreferences myPref;

    /**
     * Questions are counted from 1. nuovaDomanda ends the level when current_question reaches this
     * value plus one.
     */
    private int total_number_question = 50;
    private int current_question = 1;
    private TextView textViewScore;
    private TextView textViewTotalAnswers;
    /**
     * Sum, over the correct answers, of 15000 minus the milliseconds taken to answer.
     */
    private long score = 0;
    private int hits = 0;

    /**
     * Compared by identity with the touched view and with list elements, so it stays valid after
     * onResume rebuilds arreyBottoni.
     */
    private Button correctAnswer;
    /**
     * Wall-clock milliseconds at the moment the current question was shown.
     */
    private long durata;

    /**
     * True only while a question is open. Only then does a touch count as an answer, or the end of
     * the clock count as a timeout. Whichever of the two comes first clears it.
     */
    private boolean listen = false;
    private ImageView lancetta;
    private TextView textViewHits;
    private InterstitialAd interstitial;
    /**
     * Number of interstitial attempts, stored under "inter_show" so that it carries over between
     * sessions.
     */
    private long disp_interstitial = 0;
    private Animation.AnimationListener listener;


    private MediaPlayer correctSound;
    private MediaPlayer errorSound;


    //gestione vite
    private int lives = 5;
    /**
     * One image per life. upDateLives hides them from life5 down to life1 as lives drops.
     */
    private ImageView img_life1;
    private ImageView img_life2;
    private ImageView img_life3;
    private ImageView img_life4;
    private ImageView img_life5;

    private Vibrator vibrator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        //interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts at creation so that the ad may be ready by the time the player leaves.
        interstitial.loadAd(adRequest);
        disp_interstitial = myPref.getLong("inter_show", 0);




        //sound effect
        correctSound = MediaPlayer.create(getApplicationContext(), R.raw.corrects);
        errorSound = MediaPlayer.create(getApplicationContext(), R.raw.error);

        //generazione domande
        listaDomande = new LinkedList<Single_quiz>();
        // These arrays are parallel: entry i of each answer array belongs to questions[i], so each
        // must be at least as long as questions.
        String[] answer1 = this.getResources().getStringArray(R.array.array_correct);
        String[] answer2 = this.getResources().getStringArray(R.array.array_error1);
        String[] answer3 = this.getResources().getStringArray(R.array.array_error2);
        String[] answer4 = this.getResources().getStringArray(R.array.array_error3);
        String [] questions = this.getResources().getStringArray(R.array.array_domande);

        for ( int i = 0; i < questions.length; i++)
        { 
		listaDomande.add(new Single_quiz(questions[i], i, answer1[i],
	    	answer2[i], answer3[i], answer4[i]));
		}
        setContentView(R.layout.activity_logo_quiz);
        // Used for 500 ms buzzes on timeouts and on wrong answers.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        //tengo lo schermo attivo
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //banner
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build(); //Ad Request si riferisce al banner
        adView.loadAd(adRequest); //carico il banner nell'adview
        //lista bottoni
        arreyBottoni = new LinkedList<Button>();
        arreyBottoni.add((Button) findViewById(R.id.button1));
        arreyBottoni.add((Button) findViewById(R.id.button2));
        arreyBottoni.add((Button) findViewById(R.id.button3));
        arreyBottoni.add((Button) findViewById(R.id.button4));

        //associazione varibili
        DomandaText = (TextView) findViewById(R.id.question1);
        textViewScore = (TextView) findViewById(R.id.textViewScore);
        textViewTotalAnswers = (TextView) findViewById(R.id.textViewTotalAnswers);
        textViewHits = (TextView) findViewById(R.id.textViewCorrect);

        img_life1 = (ImageView) findViewById(R.id.life1);
        img_life2 = (ImageView) findViewById(R.id.life2);
        img_life3 = (ImageView) findViewById(R.id.life3);
        img_life4 = (ImageView) findViewById(R.id.life4);
        img_life5 = (ImageView) findViewById(R.id.life5);



        // Every answer goes through onTouch; the buttons have no click listeners.
        for (int i = 0; i < 4; i++) {
            arreyBottoni.get(i).setOnTouchListener(this);
        }
        // Only the first resume starts a question; coming back later leaves the running question
        // and its clock as they are.
        if (current_question == 1) {
            nuovaDomanda();
        }
    }

    @Override
    protected void onDestroy() {
        correctSound.release();
        errorSound.release();
        super.onDestroy();
    }

    public void nuovaDomanda() {
        // With 50 questions, the call made after the fiftieth question sees current_question == 51
        // and finishes the level instead of starting a new question.
        if (current_question == total_number_question + 1) {
            onFinishLevel();
        } else {
            // Only the first question of a game resets the score shown on screen.
            if (current_question == 1) {
                score = 0;
                textViewScore.setText(String.valueOf(score));
            }
            //ogni volta mischio le risposte e le domande
            Collections.shuffle(listaDomande, new Random(System.nanoTime()));
            Collections.shuffle(arreyBottoni, new Random(System.nanoTime()));
            //aggiorno il contatore dei il quiz
            textViewTotalAnswers.setText("/" + Integer.toString(current_question) + " of " + Integer.toString(total_number_question));
            //animazione clock
            listener = new Animation.AnimationListener() {

                // The question text, the answers and the start time are all set here, so the
                // question appears at the same moment the clock starts to move.
                @Override
                public void onAnimationStart(Animation animation) {

                    for (int i = 0; i < 4; i++) {
                        arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaatodo, 0, R.drawable.aaatodo, 0);
                    }
                    // The score in onTouch is measured from this timestamp.
                    durata = System.currentTimeMillis();



                    DomandaText.setText(listaDomande.get(0).name);
                    arreyBottoni.get(0).setText(listaDomande.get(0).correct_answer);
                    // arreyBottoni was just shuffled, so element 0 is a random slot on screen.
                    correctAnswer = arreyBottoni.get(0);
                    arreyBottoni.get(1).setText(listaDomande.get(0).a2);
                    arreyBottoni.get(2).setText(listaDomande.get(0).a3);
                    arreyBottoni.get(3).setText(listaDomande.get(0).a4);
                    // Removing the head means the question cannot be drawn again in this game.
                    listaDomande.remove(0);
                    listen = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Timeout path. If onTouch already answered, listen is false and nothing
                    // happens here.
                    if (listen) {
                        //se non ho dato una risposta passo alla domanda succesiva
                        for (int i = 0; i < 4; i++) {
                            if (arreyBottoni.get(i) == correctAnswer) {
                                arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaatrue, 0, R.drawable.aaatodo, 0);
                            } else {
                                arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaafalse, 0, R.drawable.aaatodo, 0);
                            }
                        }
                        // A timeout adds no score and costs no life; it only reveals the answers
                        // and buzzes.
                        listen = false;
                        vibrator.vibrate(500);
                        // The one-second delay leaves the revealed icons visible before the next
                        // question replaces them.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nuovaDomanda();
                            }
                        }, 1000);
                    }
                }
            };
            lancetta = (ImageView) findViewById(R.id.imageViewLancetta);
            Animation rotazione = AnimationUtils.loadAnimation(this, R.anim.animazione_clock);
            rotazione.setAnimationListener(listener);
            // Keeps the hand at its final rotation after the animation ends, until the next start
            // or clearAnimation.
            rotazione.setFillAfter(true);
            lancetta.startAnimation(rotazione);
            // The counter is incremented after the question has started, so the label set above
            // shows this question's own number (for example "/1 of 50" for the first).
            current_question++;
        }
    }

    /**
     * Shows nothing when the ad has not finished loading; callers still count the attempt.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void onFinishLevel() {
        // The comparison uses >=, so tying the stored best also shows the record toast and
        // rewrites the score.
        long previous_score = myPref.getLong("capital_score", 0);
        if (score >= previous_score) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_record), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = myPref.edit();
            editor.putLong("capital_score", score).commit();
        }
        // Hits count only correct answers; a timeout is not a hit.
        if (hits >= 35) {
            myPref.edit().putBoolean("achivements_capital", true).commit();
        }
        SharedPreferences.Editor editor = myPref.edit();
        // Set on every completed level, whatever the score.
        editor.putBoolean("achivements_game3_ok", true).commit();
        if (score >= 100000) {
            editor.putBoolean("achivements_cap1", true).commit();
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Message");
        alertDialog.setMessage("Congratulation you completed the game!!\n You guess " + hits + " question.\n Yuor score is " + score);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Next", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quit();
            }
        });
        alertDialog.setIcon(R.drawable.aaaicoquiz);
        alertDialog.show();
    }

    /**
     * Reached only from onTouch when the last life is lost. Unlike onFinishLevel, it stores no
     * score and no flags.
     */
    public void onFinishLives() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Message");
        alertDialog.setMessage("Game Over! You guess " + hits + " question. Yuor score is " + score);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Next", new DialogInterface.OnClickListener() {
            @Override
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
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // With the stored count, the interstitial is tried at most twice in total across
                // all sessions using these preferences, whether or not it was loaded.
                if (disp_interstitial < 2) {
                    displayInterstitial();
                    ++disp_interstitial;
                    myPref.edit().putLong("inter_show", disp_interstitial).commit();
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setIcon(R.drawable.aaaicoquiz);
        alertDialog.show();
    }

    /**
     * The shared exit used by both end-of-game dialogs. It applies the same two-attempt
     * interstitial limit as onBackPressed.
     */
    public void quit() {
        finish();
        if (disp_interstitial < 2) {
            displayInterstitial();
            ++disp_interstitial;
            myPref.edit().putLong("inter_show", disp_interstitial).commit();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A single touch delivers several MotionEvents (down, up and others). Only the first one
        // while the question is open is scored, because listen is cleared at once.
        if (listen) {
            listen = false;
            //lancetta è la animazione del clock
            lancetta = (ImageView) findViewById(R.id.imageViewLancetta);
            // listen is already false here, so if stopping the clock reports an animation end,
            // onAnimationEnd does nothing and no second question is scheduled.
            lancetta.clearAnimation();
            //sistemo le icone corette delle risposte
            for (int i = 0; i < 4; i++) {
                if (arreyBottoni.get(i) == correctAnswer) {
                    arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaatrue, 0, R.drawable.aaatodo, 0);
                } else {
                    arreyBottoni.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.aaafalse, 0, R.drawable.aaatodo, 0);
                }
            }
            if (v == correctAnswer) {
                correctSound.start();
                // The elapsed time has a floor of 10 ms. Example: an answer after 4000 ms adds
                // 15000 − 4000 = 11000, and one under 10 ms adds 14990.
                long tempo = Math.max(System.currentTimeMillis() - durata, 10);
                tempo = 15000 - tempo;
                score += tempo;
                textViewScore.setText(String.valueOf(score));
                hits++;
                textViewHits.setText(Integer.toString(hits));
            } else {
                // Each wrong answer costs exactly one life, and upDateLives hides the image for
                // the new count.
                lives--;
                upDateLives();
                errorSound.start();
                vibrator.vibrate(500);
            }
            // Waits one second with the answers revealed before deciding between game over and the
            // next question.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //vite finite: fine partita
                    if (lives == 0) {
                        onFinishLives();
                    } else {
                        nuovaDomanda();
                    }
                }
            }, 1000);
        }
        // The touch is not consumed, so the button's normal touch handling still runs.
        return false;
    }

    /**
     * Hides only the single image that matches the new count, for example lives == 3 hides life4.
     * It therefore relies on lives dropping by one per call.
     */
    public void upDateLives() {
        if (lives == 4) {
            img_life5.setVisibility(View.GONE);
        }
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
        }
    }

}
