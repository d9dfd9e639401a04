/*
 * Shows the 20 quiz levels with their saved star counts and lets the player start one. onCreate
 * reads each level's stars from preferences, shows the total out of 60, makes level 1 clickable
 * and unlocks each level that follows one with 1 to 3 stars. onClick maps the touched level to a
 * start offset in steps of 15, launches SingleLevelQuiz with it and closes this screen. This class
 * only reads the star counts and never writes them.
 */
package com.minoza.geographygame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Level_selector extends Activity implements OnClickListener { 
	
	private TextView s_text;	
	private int total_stars = 0;
	/**
	 * Level views by position: index i is level i + 1. textViewIds and number_star use the same
	 * indexing.
	 */
	private int[] viewIds = {R.id.start_level1,R.id.start_level2,R.id.start_level3,R.id.start_level4,R.id.start_level5,R.id.start_level6,R.id.start_level7,R.id.start_level8,R.id.start_level9,R.id.start_level10,R.id.start_level11,R.id.start_level12,R.id.start_level13,R.id.start_level14,R.id.start_level15,R.id.start_level16,R.id.start_level17,R.id.start_level18,R.id.start_level19,R.id.start_level20};
	private int[] textViewIds = {R.id.text_level1,R.id.text_level2,R.id.text_level3,R.id.text_level4,R.id.text_level5,R.id.text_level6,R.id.text_level7,R.id.text_level8,R.id.text_level9,R.id.text_level10,R.id.text_level11,R.id.text_level12,R.id.text_level13,R.id.text_level14,R.id.text_level15,R.id.text_level16,R.id.text_level17,R.id.text_level18,R.id.text_level19,R.id.text_level20};
	private SharedPreferences myPref;
	/**
	 * Stars per level as read from preferences. The display treats 0 as not yet earned and 1 to 3
	 * as earned, and 3 per level gives the /60 total.
	 */
	private int[] number_star = new int[20];
	
@Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_select_level);
           
           myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
           
           // The keys run from number_star_level1 to number_star_level20. A missing key reads as
           // 0, which keeps the next level locked.
           number_star[0] = myPref.getInt("number_star_level1", 0);
           number_star[1] = myPref.getInt("number_star_level2", 0);
           number_star[2] = myPref.getInt("number_star_level3", 0);
           number_star[3] = myPref.getInt("number_star_level4", 0);
           number_star[4] = myPref.getInt("number_star_level5", 0);
           number_star[5] = myPref.getInt("number_star_level6", 0);
           number_star[6] = myPref.getInt("number_star_level7", 0);
           number_star[7] = myPref.getInt("number_star_level8", 0);
           number_star[8] = myPref.getInt("number_star_level9", 0);
           number_star[9] = myPref.getInt("number_star_level10", 0);
           number_star[10] = myPref.getInt("number_star_level11", 0);
           number_star[11] = myPref.getInt("number_star_level12", 0);
           number_star[12] = myPref.getInt("number_star_level13", 0);
           number_star[13] = myPref.getInt("number_star_level14", 0);
           number_star[14] = myPref.getInt("number_star_level15", 0);
           number_star[15] = myPref.getInt("number_star_level16", 0);
           number_star[16] = myPref.getInt("number_star_level17", 0);
           number_star[17] = myPref.getInt("number_star_level18", 0);
           number_star[18] = myPref.getInt("number_star_level19", 0);
           number_star[19] = myPref.getInt("number_star_level20", 0);
           
           s_text = (TextView)findViewById(R.id.stars);
           
           // The text is rewritten on each pass, leaving the full sum. For example, levels at 3, 2
           // and 1 stars with the rest at 0 show 6/60.
           for (int i = 0; i < 20; i++) {
           total_stars = total_stars + number_star[i];
           s_text.setText(String.valueOf(total_stars) + "/60");
           }
           
           // Level 1 is always playable; every other level becomes clickable only through the
           // unlock loop below.
           ImageView start = (ImageView) findViewById(viewIds[0]);
           start.setOnClickListener(this);
           
           // A level with 1, 2 or 3 stars unlocks the next one: it becomes clickable, gets a
           // visible label and an empty-star image. The level itself shows its star count. Any
           // other value changes nothing. Level 20 has no next one, so it only shows its own stars.
           for (int i = 0; i < 20; i++) {
           // With zero stars, this level keeps its layout image and the next level stays locked.
           if (number_star[i] == 0) {
           }
           else {
   	        if (number_star[i] == 1) {
   	        	// Math.min caps the index at 19. For i = 19 the next view is level 20 itself, so
   	        	// its zero image is set and then replaced just below by its own star image.
   	        	ImageView start2 = (ImageView) findViewById(viewIds[Math.min(i + 1, 19)]);
   	     	 	start2.setOnClickListener(this);
   	     	 	TextView stext2 = (TextView) findViewById(textViewIds[Math.min(i + 1, 19)]);
   	     	 	stext2.setVisibility(View.VISIBLE);
   	     	 	start2.setImageResource(R.drawable.zero);
   	     	 	ImageView imageView1 = (ImageView) findViewById(viewIds[i]);
   	     	 	imageView1.setImageResource(R.drawable.uno);
   	        }
   	        else {
   	     // These are the same unlocking steps as the 1-star case; only the star image differs.
   	     if (number_star[i] == 2) {
      	    ImageView start2 = (ImageView) findViewById(viewIds[Math.min(i + 1, 19)]);
      	    start2.setOnClickListener(this);
      	 	TextView stext2 = (TextView) findViewById(textViewIds[Math.min(i + 1, 19)]);
      	 	stext2.setVisibility(View.VISIBLE);
      	 	start2.setImageResource(R.drawable.zero);
      	 	ImageView imageView1 = (ImageView) findViewById(viewIds[i]);
      	 	imageView1.setImageResource(R.drawable.due);
         }
   	     else {
   	    	  // These are the same steps again with the 3-star image. A value above 3 or below 0
   	    	  // matches no branch.
   	    	  if (number_star[i] == 3) {
	         	    ImageView start2 = (ImageView) findViewById(viewIds[Math.min(i + 1, 19)]);
	         	 	start2.setOnClickListener(this);
	         	 	TextView stext2 = (TextView) findViewById(textViewIds[Math.min(i + 1, 19)]);
	         	 	stext2.setVisibility(View.VISIBLE);
	         	 	start2.setImageResource(R.drawable.zero);
	         	 	ImageView imageView1 = (ImageView) findViewById(viewIds[i]);
	         	 	imageView1.setImageResource(R.drawable.tre);
    	    }
   	     }
   	        }
           }
           } 
           
}

@Override
public void onClick(View view) {
  // The start offset is 15 × (level − 1): level 1 gives 0, level 5 gives 60 and level 20 gives
  // 285. A view that matches no level would launch the quiz with no extra.
  Intent quizIntent = new Intent(view.getContext(), SingleLevelQuiz.class);
  if (view.getId() == R.id.start_level1) {
     quizIntent.putExtra("start_array_pointer", 0);
  }
  else {
	  if (view.getId() == R.id.start_level2) {
	     quizIntent.putExtra("start_array_pointer", 15);
	  } 
	  else { 
	    if (view.getId() == R.id.start_level3) {
		    quizIntent.putExtra("start_array_pointer", 30);
		  }
	    else {
		    if (view.getId() == R.id.start_level4) {
			    quizIntent.putExtra("start_array_pointer", 45);
			  }
		         else {
			      if (view.getId() == R.id.start_level5) {	                  
				    quizIntent.putExtra("start_array_pointer", 60);
                   } 
		           else {
				     if (view.getId() == R.id.start_level6) {	                 
			    	   quizIntent.putExtra("start_array_pointer", 75);
	                 }
	           else {
					   if (view.getId() == R.id.start_level7) {
	                       quizIntent.putExtra("start_array_pointer", 90);
	                     }
	           else {
							if (view.getId() == R.id.start_level8) {
	                          quizIntent.putExtra("start_array_pointer", 105);
	                      }
	            else {
								if (view.getId() == R.id.start_level9) {
	                           quizIntent.putExtra("start_array_pointer", 120);
	                        }
                    else {
								if (view.getId() == R.id.start_level10) {	               
								   quizIntent.putExtra("start_array_pointer", 135);
	                       }
                    else {
								if (view.getId() == R.id.start_level11) {	               
									quizIntent.putExtra("start_array_pointer", 150);
	                       }
                    else {
								if (view.getId() == R.id.start_level12) {	               
									quizIntent.putExtra("start_array_pointer", 165);
	                       }
                    else {
								if (view.getId() == R.id.start_level13) {	               
								   quizIntent.putExtra("start_array_pointer", 180);
	                       }
                     else {
								if (view.getId() == R.id.start_level14) {	                
									quizIntent.putExtra("start_array_pointer", 195);
								 }
                     else {
                    	        if (view.getId() == R.id.start_level15) {					    
								    quizIntent.putExtra("start_array_pointer", 210);
								 }
                         else {
								 if (view.getId() == R.id.start_level16) {	               
									quizIntent.putExtra("start_array_pointer", 225);
								 }
                    else {
								 if (view.getId() == R.id.start_level17) { 
								   quizIntent.putExtra("start_array_pointer", 240);
								 }
                      else {
								  if (view.getId() == R.id.start_level18) {	          
									quizIntent.putExtra("start_array_pointer", 255);
								  }
                       else {
								  if (view.getId() == R.id.start_level19) {	           
									quizIntent.putExtra("start_array_pointer", 270);
								  }
                       else {
								  if (view.getId() == R.id.start_level20) {	                 
									quizIntent.putExtra("start_array_pointer", 285);
								  }
								 }
								}
								}
								}
								}
								}
								}	   
								}
								}
					            }
					           } 
					         }
					       } 
	                    } 
				     }
		         }
			    } 
		     }
         }
  // Finishing right after the launch removes the selector from the back stack.
  startActivityForResult(quizIntent, 0);
  quit();
 }
public void onResume() {
	super.onResume();
	// Requests a new banner each time the screen comes to the front.
	AdView adView = (AdView)this.findViewById(R.id.adView1);
    //Request new Ad
    AdRequest adRequest = new AdRequest.Builder().build();
    //Load Ad
    adView.loadAd(adRequest);
}

/**
 * Asks before leaving. Yes finishes, and No only dismisses the dialog.
 */
public void onBackPressed() {
AlertDialog alertDialog = new AlertDialog.Builder(Level_selector.this).create();
  alertDialog.setTitle("Message");
  alertDialog.setMessage("Are You Sure You Want to Exit?");
  alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
  	       new DialogInterface.OnClickListener() {
  	          public void onClick(DialogInterface dialog, int which) {
  	        	quit(); 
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
public void quit() {
	  finish();	 
  }
}
