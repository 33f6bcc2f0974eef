/*
 * Shows a menu of 2048-style puzzle variants and the best results stored for them. On creation it
 * fills the mainscreen layout, requests a banner ad, and attaches to each menu button a listener
 * that starts one game activity through an explicit Intent with no extras. updateRecords reads
 * three fixed sets of thirty long values from the default SharedPreferences. For each set it picks
 * the highest value and its position, turns that position into a short board label, and writes one
 * line into one of three TextViews. It runs from onCreate and again from onResume, so values
 * changed in the preferences while another activity was in front appear when this screen comes
 * back.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import cyverix.puzzle.game2048.R;

/**
 * Holds no game state of its own; everything it shows is recomputed from the preferences by
 * updateRecords each time it runs.
 */
public class MainScreen extends Activity {
     private String noBrowserMessage = "No application can handle this request"
             + " Please install a webbrowser";

    /**
     * Banner view taken from the mainscreen layout; it is looked up and given one ad request per
     * onCreate.
     */
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, since before it no view exists
        // to find and each lookup would return null, making the listener and loadAd calls throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainscreen);

        //Applovin Info
        com.applovin.c.n.b(getApplicationContext());
        //end Applovin Info

        adView = (AdView) this.findViewById(R.id.adViewMainScreen);
        // A plain request built with no extra options; loadAd returns at once and the ad arrives
        // later, so onCreate goes on to fill the records without waiting.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Fills the three record lines on creation; Android calls onResume right after onCreate,
        // which runs updateRecords a second time before the user sees the screen.
        updateRecords();
        // Every button below follows one pattern: find the view by id, then attach a listener that
        // builds an Intent for one activity class and starts it; this activity is not finished, so
        // Back returns here and onResume refreshes the records.
        Button new_game = (Button) findViewById(R.id.button3);
        new_game.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // v.getContext() is the context of the clicked button, which is this activity, so
                // the Intent and startActivity need no new-task flag.
                Intent myIntent = new Intent(v.getContext(), Main3Activity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_3h = (Button) findViewById(R.id.button3h);
        new_game_3h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main3hActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_4h = (Button) findViewById(R.id.button4h);
        new_game_4h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main4hActivity.class);
                startActivity(myIntent);
            }
        });
        // The button with id button4 starts MainActivity, the one game class here whose name
        // carries no board size or suffix.
        Button new_game_4 = (Button) findViewById(R.id.button4);
        new_game_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), MainActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_5 = (Button) findViewById(R.id.button5);
        new_game_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5Activity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_6 = (Button) findViewById(R.id.button6);
        new_game_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main6Activity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_7 = (Button) findViewById(R.id.button7);
        new_game_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main7Activity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_8 = (Button) findViewById(R.id.button8);
        new_game_8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main8Activity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_9 = (Button) findViewById(R.id.button9);
        new_game_9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main9Activity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_10 = (Button) findViewById(R.id.button10);
        new_game_10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main10Activity.class);
                startActivity(myIntent);
            }
        });


        // The buttons with digit ids start the classes with an r suffix; the sq, cu and fi groups
        // and the reverse group that follow start classes with the suffixes s, c, f and reverse.
        Button new_game_digit4 = (Button) findViewById(R.id.button1digit4);
        new_game_digit4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main4rActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_digit5 = (Button) findViewById(R.id.button1digit5);
        new_game_digit5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5rActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_digit6 = (Button) findViewById(R.id.button1digit6);
        new_game_digit6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main6rActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_digit10 = (Button) findViewById(R.id.button1digit10);
        new_game_digit10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main10rActivity.class);
                startActivity(myIntent);
            }
        });
        

        Button new_game_squarenumber4 = (Button) findViewById(R.id.buttonsqdigit4);
        new_game_squarenumber4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main4sActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_squarenumber5 = (Button) findViewById(R.id.buttonsqdigit5);
        new_game_squarenumber5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5sActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_squarenumber6 = (Button) findViewById(R.id.buttonsqdigit6);
        new_game_squarenumber6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main6sActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_squarenumber10 = (Button) findViewById(R.id.buttonsqdigit10);
        new_game_squarenumber10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main10sActivity.class);
                startActivity(myIntent);
            }
        });

        Button new_game_cubic4 = (Button) findViewById(R.id.buttoncudigit4);
        new_game_cubic4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main4cActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_cubic5 = (Button) findViewById(R.id.buttoncudigit5);
        new_game_cubic5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5cActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_cubic6 = (Button) findViewById(R.id.buttoncudigit6);
        new_game_cubic6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main6cActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_cubic10 = (Button) findViewById(R.id.buttoncudigit10);
        new_game_cubic10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main10cActivity.class);
                startActivity(myIntent);
            }
        });

        Button new_game_reverse4 = (Button) findViewById(R.id.buttonreverse4);
        new_game_reverse4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main4reverseActivity.class);
                startActivity(myIntent);
            }
        });

        Button new_game_reverse5 = (Button) findViewById(R.id.buttonreverse5);

        new_game_reverse5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5reverseActivity.class);
                startActivity(myIntent);
            }
        });

        // The reverse buttons for 5x5 combine the reverse suffix with the r, s, c and f families,
        // giving rreverse, sreverse, creverse and freverse classes.
        Button new_game_reverseincrement5 = (Button) findViewById(R.id.button5reverseincrement1);
        new_game_reverseincrement5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5rreverseActivity.class);
                startActivity(myIntent);
            }
        });

        Button new_game_reversesquare5 = (Button) findViewById(R.id.button5reversesquare);
        new_game_reversesquare5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5sreverseActivity.class);
                startActivity(myIntent);
            }
        });

        Button new_game_reversecube5 = (Button) findViewById(R.id.button5reversecube);
        new_game_reversecube5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5creverseActivity.class);
                startActivity(myIntent);
            }
        });

        //fibonacci puzzles, starting at record index 27
        Button new_game_fibonaccinumber4 = (Button) findViewById(R.id.buttonfidigit4);
        // Like every listener above, this one starts a fresh activity on each tap; nothing here
        // stops two quick taps from starting it twice.
        new_game_fibonaccinumber4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main4fActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_fibonaccinumber5 = (Button) findViewById(R.id.buttonfidigit5);
        new_game_fibonaccinumber5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5fActivity.class);
                startActivity(myIntent);
            }
        });
        Button new_game_revfibonaccinumber5 = (Button) findViewById(R.id.buttonreversefibonacci5);
        new_game_revfibonaccinumber5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), Main5freverseActivity.class);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Each of the three passes builds a list in one fixed order, scans it for the first largest
     * value, and maps that value's position p to a label through p+3. Positions 0 to 7 give square
     * boards 3x3 to 10x10, and positions 8 to 29 are named by an explicit chain of comparisons.
     * Because of this, the order of the add calls defines the labels: inserting or moving a key
     * shifts every later label unless all three chains are shifted to match.
     */
    private void updateRecords() {
        // getLong with a default of 0 makes a missing key count as 0, which can never beat the
        // starting lMax of 0, so a missing key is never chosen.
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        List<Long> allScores = new ArrayList<Long>();


        // iMax holds the position of the best value, lMax the value itself, and index the running
        // position; all three are shared by the three passes and reset by hand between them.
        int iMax = 0;
        long lMax = 0;
        int index=0;

        // Position 0, labelled 2048 3x3 because 0+3 gives 3.
        allScores.add(setting.getLong("max_realscore3", 0));
        // Position 1, the key with no size in its name, labelled 2048 4x4.
        allScores.add(setting.getLong("max_realscore", 0)); //original
        // i from 5 to 10 adds six keys at positions 2 to 7; max_realscore10 lands at 7, and 7+3=10
        // gives 2048 10x10.
        for (int i=5; i<=10; i++)
            allScores.add(setting.getLong("max_realscore"+i, 0));
        // Positions 8 to 11; 8+3=11 selects inc1 4x4 in the chain below, and 11+3=14 selects inc1
        // 10x10.
        allScores.add(setting.getLong("max_realscore digit1", 0));
        allScores.add(setting.getLong("max_realscore5 digit1", 0));
        allScores.add(setting.getLong("max_realscore6 digit1", 0));
        allScores.add(setting.getLong("max_realscore10 digit1", 0));
        // Positions 12 to 15 map to 15 to 18, the squ labels.
        allScores.add(setting.getLong("max_realscore digitsq", 0));
        allScores.add(setting.getLong("max_realscore5 digitsq", 0));
        allScores.add(setting.getLong("max_realscore6 digitsq", 0));
        allScores.add(setting.getLong("max_realscore10 digitsq", 0));
        // Positions 16 and 17 map to 19 and 20, which the chain names 3x4 and 4x5 rather than
        // square sizes.
        allScores.add(setting.getLong("max_realscore3h", 0));
        allScores.add(setting.getLong("max_realscore4h", 0));
        // Positions 18 to 21 map to 21 to 24, the cube labels; the five reverse keys that follow
        // take positions 22 to 26.
        allScores.add(setting.getLong("max_realscore digitcu", 0));
        allScores.add(setting.getLong("max_realscore5 digitcu", 0));
        allScores.add(setting.getLong("max_realscore6 digitcu", 0));
        allScores.add(setting.getLong("max_realscore10 digitcu", 0));
        allScores.add(setting.getLong("max_realscore reverse", 0));
        allScores.add(setting.getLong("max_realscore5 reverse", 0));
        allScores.add(setting.getLong("max_realscore5 rreverse", 0));
        allScores.add(setting.getLong("max_realscore5 sreverse", 0));
        allScores.add(setting.getLong("max_realscore5 creverse", 0));
        // The last three keys take positions 27 to 29, which map to 30 to 32, so the list holds
        // thirty entries and every position has a label.
        allScores.add(setting.getLong("max_realscore digitfi", 0));
        allScores.add(setting.getLong("max_realscore5 digitfi", 0));
        allScores.add(setting.getLong("max_realscore5 freverse", 0));

        // Strict less-than keeps the earliest position on a tie: if positions 1 and 3 both hold
        // 500, lMax becomes 500 at position 1 and position 3 does not replace it, so iMax stays 1.
        for (Long score:allScores){
            if (lMax < score) {
                lMax =score;
                iMax=index;
            }
            index++;
        }
        TextView viewer = (TextView) findViewById(R.id.textView);

        // Default label for positions 0 to 7: iMax=2 gives 5 and the text 2048 5x5. For positions
        // 8 to 29 one branch of the chain below overwrites it, and no larger position can occur
        // with thirty entries.
        String game= "2048 "+(iMax+3)+"x"+(iMax+3);
        if (iMax+3==11)
            game="inc1 4x4";
        else if (iMax+3==12)
            game="inc1 5x5";
        else if (iMax+3==13)
            game="inc1 6x6";
        else if (iMax+3==14)
            game="inc1 10x10";
        else if (iMax+3==15)
            game="squ 4x4";
        else if (iMax+3==16)
            game="squ 5x5";
        else if (iMax+3==17)
            game="squ 6x6";
        else if (iMax+3==18)
            game="squ 10x10";
        else if (iMax+3==19)
            game="3x4";
        else if (iMax+3==20)
            game="4x5";
        else if (iMax+3==21)
            game="cube 4x4";
        else if (iMax+3==22)
            game="cube 5x5";
        else if (iMax+3==23)
            game="cube 6x6";
        else if (iMax+3==24)
            game="cube 10x10";
        else if (iMax+3==25)
            game="rev 2048 4x4";
        else if (iMax+3==26)
            game="rev 2048 5x5";
        else if (iMax+3==27)
            game="rev inc1 5x5";
        else if (iMax+3==28)
            game="rev squ 5x5";
        else if (iMax+3==29)
            game="rev cube 5x5";
        else if (iMax+3==30)
            game="fibonacci 4x4";
        else if (iMax+3==31)
            game="fibonacci 5x5";
        else if (iMax+3==32)
            game="rev fib 5x5";
        // With every value at 0 nothing is chosen and iMax stays 0, so this line reads Score
        // Record: 0 in 2048 3x3.
        viewer.setText("Score Record: " + String.valueOf(lMax)+ " in " + game);


        // Reusing the same list with the same add order keeps the position-to-label mapping
        // identical for the second pass.
        allScores.clear();
        // iMax keeps its previous value when no record is found
        lMax=0; index=0;
        //for 2048 record
        allScores.add(setting.getLong("max_realscore_20483", 0));
        // Same layout as the first list, position 0 for size 3 and position 1 for the unsized key;
        // only the key prefix differs.
        allScores.add(setting.getLong("max_realscore_2048", 0)); //original
        //max score of sizes 5x5 to 10x10
        for (int i=5; i<=10; i++)
            allScores.add(setting.getLong("max_realscore_2048"+i, 0));
        // Positions 8 to 11 again, giving the inc1 labels; the following keys keep the first
        // list's order exactly.
        allScores.add(setting.getLong("max_realscore_2048 digit1", 0));
        allScores.add(setting.getLong("max_realscore_20485 digit1", 0));
        allScores.add(setting.getLong("max_realscore_20486 digit1", 0));
        allScores.add(setting.getLong("max_realscore_204810 digit1", 0));
        allScores.add(setting.getLong("max_realscore_2048 digitsq", 0));
        allScores.add(setting.getLong("max_realscore_20485 digitsq", 0));
        allScores.add(setting.getLong("max_realscore_20486 digitsq", 0));
        allScores.add(setting.getLong("max_realscore_204810 digitsq", 0));
        allScores.add(setting.getLong("max_realscore_20483h", 0));
        allScores.add(setting.getLong("max_realscore_20484h", 0));
        allScores.add(setting.getLong("max_realscore_2048 digitcu", 0));
        allScores.add(setting.getLong("max_realscore_20485 digitcu", 0));
        allScores.add(setting.getLong("max_realscore_20486 digitcu", 0));
        allScores.add(setting.getLong("max_realscore_204810 digitcu", 0));
        allScores.add(setting.getLong("max_realscore_2048 reverse", 0));
        allScores.add(setting.getLong("max_realscore_20485 reverse", 0));
        allScores.add(setting.getLong("max_realscore_20485 rreverse", 0));
        allScores.add(setting.getLong("max_realscore_20485 sreverse", 0));
        allScores.add(setting.getLong("max_realscore_20485 creverse", 0));
        allScores.add(setting.getLong("max_realscore_2048 digitfi", 0));
        allScores.add(setting.getLong("max_realscore_20485 digitfi", 0));
        allScores.add(setting.getLong("max_realscore_20485 freverse", 0));
        // Same first-largest scan as before. If every value is 0, lMax stays 0 and the check below
        // shows the not-reached text, so a leftover iMax is never printed.
        for (Long score:allScores){
            if (lMax < score) {
                lMax =score;
                iMax = index;
            }
            index++;
        }
        // Reassigning viewer points it at the second line; the first TextView already holds its
        // text.
        viewer = (TextView) findViewById(R.id.textView2);
        // A stored 0 and a missing key look the same here, and both count as not reached.
        if (lMax==0)
            viewer.setText("2048 Reach Record: 2048 has not been reached");
        else{
            // Same label chain as the first pass; for example iMax=26 gives 29 and the label rev
            // cube 5x5.
            game= "2048 "+(iMax+3)+"x"+(iMax+3);
            if (iMax+3==11)
                game="inc1 4x4";
            else if (iMax+3==12)
                game="inc1 5x5";
            else if (iMax+3==13)
                game="inc1 6x6";
            else if (iMax+3==14)
                game="inc1 10x10";
            else if (iMax+3==15)
                game="squ 4x4";
            else if (iMax+3==16)
                game="squ 5x5";
            else if (iMax+3==17)
                game="squ 6x6";
            else if (iMax+3==18)
                game="squ 10x10";
            else if (iMax+3==19)
                game="3x4";
            else if (iMax+3==20)
                game="4x5";
            else if (iMax+3==21)
                game="cube 4x4";
            else if (iMax+3==22)
                game="cube 5x5";
            else if (iMax+3==23)
                game="cube 6x6";
            else if (iMax+3==24)
                game="cube 10x10";
            else if (iMax+3==25)
                game="rev 2048 4x4";
            else if (iMax+3==26)
                game="rev 2048 5x5";
            else if (iMax+3==27)
                game="rev inc1 5x5";
            else if (iMax+3==28)
                game="rev squ 5x5";
            else if (iMax+3==29)
                game="rev cube 5x5";
            else if (iMax+3==30)
                game="fibonacci 4x4";
            else if (iMax+3==31)
                game="fibonacci 5x5";
            else if (iMax+3==32)
                game="rev fib 5x5";
            // Only reached when some value is above 0, so this line always names a real position
            // from this pass.
            viewer.setText("2048 Reach Record: " + String.valueOf(lMax) + " in " + game);
        }

        // The third list reuses lMax and iMax, but index is reset only just before its loop.
        allScores.clear();
        // Unlike the second pass, iMax is reset here as well, so an all-zero list falls back to
        // position 0.
        lMax=0; iMax=0;
        // The third pass reads the high_max_reach keys in the same thirty positions and the same
        // order as the other two lists.
        allScores.add(setting.getLong("high_max_reach3", 0));
        allScores.add(setting.getLong("high_max_reach", 0)); //original
        for (int i=5; i<=10; i++)
            allScores.add(setting.getLong("high_max_reach"+i, 0));
        allScores.add(setting.getLong("high_max_reach digit1", 0));
        allScores.add(setting.getLong("high_max_reach5 digit1", 0));
        allScores.add(setting.getLong("high_max_reach6 digit1", 0));
        allScores.add(setting.getLong("high_max_reach10 digit1", 0));
        allScores.add(setting.getLong("high_max_reach digitsq", 0));
        allScores.add(setting.getLong("high_max_reach5 digitsq", 0));
        allScores.add(setting.getLong("high_max_reach6 digitsq", 0));
        allScores.add(setting.getLong("high_max_reach10 digitsq", 0));
        allScores.add(setting.getLong("high_max_reach3h", 0));
        allScores.add(setting.getLong("high_max_reach4h", 0));
        allScores.add(setting.getLong("high_max_reach digitcu", 0));
        allScores.add(setting.getLong("high_max_reach5 digitcu", 0));
        allScores.add(setting.getLong("high_max_reach6 digitcu", 0));
        allScores.add(setting.getLong("high_max_reach10 digitcu", 0));
        allScores.add(setting.getLong("high_max_reach reverse", 0));
        allScores.add(setting.getLong("high_max_reach5 reverse", 0));
        allScores.add(setting.getLong("high_max_reach5 rreverse", 0));
        allScores.add(setting.getLong("high_max_reach5 sreverse", 0));
        allScores.add(setting.getLong("high_max_reach5 creverse", 0));
        allScores.add(setting.getLong("high_max_reach digitfi", 0));
        allScores.add(setting.getLong("high_max_reach5 digitfi", 0));
        allScores.add(setting.getLong("high_max_reach5 freverse", 0));
        index=0;
        // Same scan with the same tie rule: the first position holding the largest value wins.
        for (Long score:allScores){
            if (lMax < score) {
                lMax =score;
                iMax=index;
            }
            index++;
        }
        viewer = (TextView) findViewById(R.id.textView3);
        // With no value above 0 here, iMax stays 0 and this prints "0 in 2048 3x3", as the first
        // record does.
        game= "2048 "+(iMax+3)+"x"+(iMax+3);
        // Same chain again; for example iMax=28 gives 31 and the label fibonacci 5x5.
        if (iMax+3==11)
            game="inc1 4x4";
        else if (iMax+3==12)
            game="inc1 5x5";
        else if (iMax+3==13)
            game="inc1 6x6";
        else if (iMax+3==14)
            game="inc1 10x10";
        else if (iMax+3==15)
            game="squ 4x4";
        else if (iMax+3==16)
            game="squ 5x5";
        else if (iMax+3==17)
            game="squ 6x6";
        else if (iMax+3==18)
            game="squ 10x10";
        else if (iMax+3==19)
            game="3x4";
        else if (iMax+3==20)
            game="4x5";
        else if (iMax+3==21)
            game="cube 4x4";
        else if (iMax+3==22)
            game="cube 5x5";
        else if (iMax+3==23)
            game="cube 6x6";
        else if (iMax+3==24)
            game="cube 10x10";
        else if (iMax+3==25)
            game="rev 2048 4x4";
        else if (iMax+3==26)
            game="rev 2048 5x5";
        else if (iMax+3==27)
            game="rev inc1 5x5";
        else if (iMax+3==28)
            game="rev squ 5x5";
        else if (iMax+3==29)
            game="rev cube 5x5";
        else if (iMax+3==30)
            game="fibonacci 4x4";
        else if (iMax+3==31)
            game="fibonacci 5x5";
        else if (iMax+3==32)
            game="rev fib 5x5";
        // Shows the largest single stored value among the reach keys, not a sum across boards.
        viewer.setText("Reach Number Record: " + String.valueOf(lMax)+ " in " + game);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes all three lines from the preferences, so values stored while a game activity
        // was in front appear as soon as the user comes back here.
        updateRecords();
    }
}
