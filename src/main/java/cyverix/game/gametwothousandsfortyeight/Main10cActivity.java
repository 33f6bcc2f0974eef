/*
 * Hosts a BoardView full screen with a bottom banner ad on top, sends D-pad presses to the board's
 * logic as moves, and stores the whole game in the default SharedPreferences. saveState runs from
 * onPause and onSaveInstanceState. restoreState runs in onCreate and again in every onResume, so
 * each return to the foreground reloads the boards, undo data, scores, timers and states that the
 * last pause wrote. The view must exist before either method runs, since both go through
 * gameView.logic.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Hosts a BoardView (cube 10x10) under a bottom banner ad; every preference key ends in "10 digitcu".
 */
public class Main10cActivity extends Activity {

    /**
     * Built in onCreate before restoreState is called; every save and load goes through its logic
     * field and that logic's board.
     */
    private BoardView gameView;

    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new BoardView(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads false until this key exists in the preferences.
        gameView.hasSaveState = settings.getBoolean("save_state10 digitcu", false);

        // The bundle is only checked for the marker flag; the game data always comes from
        // SharedPreferences.
        if (savedInstanceState != null && savedInstanceState.getBoolean("hasState10 digitcu")) {
            restoreState();
        }

        restoreState();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(adUnitId);

        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams adViewLayoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                );

        // The ad view is added after the game view, so the FrameLayout draws it above the game,
        // pinned to the bottom, centred horizontally, at its wrapped height.
        frameLayout.addView(gameView, frameLayoutParams);
        frameLayout.addView(adView, adViewLayoutParams);
        setContentView(frameLayout);

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adView.loadAd(adBuilder.build());
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

        // Menu presses are swallowed. The D-pad maps to the swipe direction codes: 2 down, 0 up, 3
        // left, 1 right. Any other key falls through to the Activity default.
        if (key == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
            gameView.logic.moveTiles(2);
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_UP) {
            gameView.logic.moveTiles(0);
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
            gameView.logic.moveTiles(3);
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
            gameView.logic.moveTiles(1);
            return true;
        }

        return super.onKeyDown(key, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasState10 digitcu", true);
        saveState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveState();
    }

    /**
     * Every board cell and every counter is put into one editor, and commit() then writes them
     * synchronously, so the data is stored by the time onPause returns.
     */
    private void saveState() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Tile[][] field = gameView.logic.board.field;
        Tile[][] undoField = gameView.logic.board.undoField;

        // The loops take their bounds from the current field and index undoField with the same
        // values, so both arrays must share at least those dimensions, and field must have a row
        // at index 0.
        editor.putInt("width10 digitcu", field.length);
        editor.putInt("height10 digitcu", field.length);
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    // A cell at xx = 4, yy = 7 is stored under "4 7 10 digitcu", and its undo cell
                    // under "undo10 digitcu4 7". Empty cells store 0 rather than being skipped, so
                    // a load clears them.
                    editor.putInt(xx + " " + yy + " 10 digitcu", field[xx][yy].getValue());
                } else {
                    editor.putInt(xx + " " + yy + " 10 digitcu", 0);
                }

                if (undoField[xx][yy] != null) {
                    editor.putInt("undo10 digitcu" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo10 digitcu" + xx + " " + yy, 0);
                }
            }
        }
        // The key types must match the reads in restoreState, since SharedPreferences rejects
        // reading a key with the wrong type. moveCount, progress, state and savedState are ints
        // and the rest are longs. Key names do not follow field names; e.g. highestExponent is
        // stored under "max tile10 digitcu".
        editor.putLong("score10 digitcu", gameView.logic.score);
        editor.putLong("high_score_temp10 digitcu", gameView.logic.highScore);
        editor.putLong("high_max_temp10 digitcu", gameView.logic.maxReach);
        editor.putLong("max_realscore_temp10 digitcu", gameView.logic.bestRealScore);
        editor.putLong("max_realscore2048_temp10 digitcu", gameView.logic.bestRealScoreAt2048);
        editor.putLong("high_max_temp10 digitcu", gameView.logic.maxReach);
        editor.putLong("undo score10 digitcu", gameView.logic.savedScore);
        editor.putLong("real score10 digitcu", gameView.logic.realScore);
        editor.putInt("step10 digitcu", gameView.logic.moveCount);
        editor.putLong("max tile10 digitcu", gameView.logic.highestExponent);
        editor.putLong("undo max tile10 digitcu", gameView.logic.savedHighestExponent);
        editor.putLong("time10 digitcu", gameView.logic.sessionSeconds);
        editor.putInt("success10 digitcu", gameView.logic.progress);
        editor.putBoolean("can undo10 digitcu", gameView.logic.hasSnapshot);
        editor.putInt("game state10 digitcu", gameView.logic.state);
        editor.putInt("undo game state10 digitcu", gameView.logic.savedState);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreState();
    }

    private void restoreState() {
        gameView.logic.animator.cancelAnimations();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        for (int xx = 0; xx < gameView.logic.board.field.length; xx++) {
            for (int yy = 0; yy < gameView.logic.board.field[0].length; yy++) {
                // A default of -1 marks an absent key, so that cell keeps its current tile. A 0
                // empties the cell, and a positive value builds a fresh Tile; e.g. a stored 16
                // under "0 5 10 digitcu" gives new Tile(0, 5, 16).
                int value = settings.getInt(xx + " " + yy + " 10 digitcu", -1);

                if (value > 0) {
                    gameView.logic.board.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.logic.board.field[xx][yy] = null;
                }

                int undoValue = settings.getInt("undo10 digitcu" + xx + " " + yy, -1);
                if (undoValue > 0) {
                    gameView.logic.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.logic.board.undoField[xx][yy] = null;
                }
            }
        }
        // Each scalar falls back to its current value, so keys that were never written leave the
        // in-memory game as it was.
        gameView.logic.score = settings.getLong("score10 digitcu", gameView.logic.score);
        gameView.logic.highScore = settings.getLong("high_score_temp10 digitcu", gameView.logic.highScore);
        gameView.logic.bestRealScore = settings.getLong("max_realscore_temp10 digitcu", gameView.logic.bestRealScore);
        gameView.logic.bestRealScoreAt2048 = settings.getLong("max_realscore2048_temp10 digitcu", gameView.logic.bestRealScoreAt2048);
        gameView.logic.maxReach = settings.getLong("high_max_temp10 digitcu", gameView.logic.maxReach);
        gameView.logic.savedScore = settings.getLong("undo score10 digitcu", gameView.logic.savedScore);
        // playedSeconds and sessionSeconds are both set from the single stored time value, so they
        // are equal right after a load.
        gameView.logic.playedSeconds = settings.getLong("time10 digitcu", gameView.logic.sessionSeconds);
        gameView.logic.sessionSeconds = settings.getLong("time10 digitcu", gameView.logic.sessionSeconds);
        gameView.logic.moveCount = settings.getInt("step10 digitcu", gameView.logic.moveCount);
        gameView.logic.highestExponent = settings.getLong("max tile10 digitcu", gameView.logic.highestExponent);
        gameView.logic.savedHighestExponent = settings.getLong("undo max tile10 digitcu", gameView.logic.savedHighestExponent);
        gameView.logic.progress = settings.getInt("success10 digitcu", gameView.logic.progress);
        gameView.logic.realScore = settings.getLong("real score10 digitcu", gameView.logic.realScore);
        gameView.logic.hasSnapshot = settings.getBoolean("can undo10 digitcu", gameView.logic.hasSnapshot);
        gameView.logic.state = settings.getInt("game state10 digitcu", gameView.logic.state);
        gameView.logic.savedState = settings.getInt("undo game state10 digitcu", gameView.logic.savedState);
    }

}
