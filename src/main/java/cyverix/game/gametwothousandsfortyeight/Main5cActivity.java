/*
 * Drives one game screen: a Game5cView fills a FrameLayout, and an ad banner sits over its bottom
 * edge. The full game, meaning the board, the undo board, the scores, the counters, the timer and
 * the state codes, lives in the default SharedPreferences under keys ending in "5 digitcu".
 * saveState writes it on every pause and instance-state save, and restoreState reads it at
 * creation and on every resume, so these two methods must agree on every key. D-pad keys call
 * gameView.game.move, with 0 for up, 1 for right, 2 for down and 3 for left, and the Menu key is
 * swallowed.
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
 * Hosts a Game5cView with an ad banner; its state keys end in "5 digitcu".
 */
public class Main5cActivity extends Activity {

    private Game5cView gameView;

    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before restoreState runs, since that method writes straight into gameView.game.
        gameView = new Game5cView(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The view's saveState flag is set from preferences; it is false when the key has never
        // been stored.
        gameView.saveState = settings.getBoolean("save_state5 digitcu", false);

        // The && evaluates left to right, so getBoolean is only called on a non-null Bundle; the
        // Bundle holds only this flag, and the data always comes from preferences.
        if (savedInstanceState != null && savedInstanceState.getBoolean("hasState5 digitcu")) {
            restoreState();
        }

        // This load runs whether or not a Bundle was passed, so stored values are applied on every
        // creation.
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

        // FrameLayout stacks its children in the order they are added: the full-size game view
        // first, then the banner drawn over its lower part.
        frameLayout.addView(gameView, frameLayoutParams);
        frameLayout.addView(adView, adViewLayoutParams);
        setContentView(frameLayout);

        // The request is built and loaded only after the banner is part of the content view.
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adView.loadAd(adBuilder.build());
    }


    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

        // Menu returns true so the system takes no action for it; keys not matched below go to
        // super.onKeyDown.
        if (key == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
            gameView.game.move(2);
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_UP) {
            gameView.game.move(0);
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
            gameView.game.move(3);
            return true;
        } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
            gameView.game.move(1);
            return true;
        }

        return super.onKeyDown(key, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a marker is placed in outState; saveState puts the game itself in preferences.
        outState.putBoolean("hasState5 digitcu", true);
        saveState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisting on each pause means onResume and the next onCreate restore the newest state.
        saveState();
    }


    /**
     * Writes two int keys per cell, one for the live board and one for the undo board, then the
     * scalar fields, and commits them all in one batch.
     */
    private void saveState() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Tile[][] field = gameView.game.board.field;
        Tile[][] undoField = gameView.game.board.undoField;

        editor.putInt("width5 digitcu", field.length);
        editor.putInt("height5 digitcu", field.length);
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    // For row 3, column 1 the cell key is "3 1 5 digitcu", and the undo key is
                    // "undo5 digitcu3 1", with the row index following the prefix directly.
                    editor.putInt(xx + " " + yy + " 5 digitcu", field[xx][yy].getValue());
                } else {
                    // An empty cell is saved as 0 so that restoreState clears it rather than
                    // keeping an older tile.
                    editor.putInt(xx + " " + yy + " 5 digitcu", 0);
                }

                if (undoField[xx][yy] != null) {
                    editor.putInt("undo5 digitcu" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo5 digitcu" + xx + " " + yy, 0);
                }
            }
        }
        editor.putLong("score5 digitcu", gameView.game.score);
        editor.putLong("high_score_temp5 digitcu", gameView.game.highScore);
        editor.putLong("high_max_temp5 digitcu", gameView.game.maxTile);
        editor.putLong("max_realscore_temp5 digitcu", gameView.game.maxRealScore5);
        editor.putLong("max_realscore2048_temp5 digitcu", gameView.game.maxRealScore2048);
        editor.putLong("high_max_temp5 digitcu", gameView.game.maxTile);
        editor.putLong("undo score5 digitcu", gameView.game.undoScore);
        editor.putLong("real score5 digitcu", gameView.game.realScore);
        editor.putInt("step5 digitcu", gameView.game.moveCount);
        editor.putLong("max tile5 digitcu", gameView.game.maxExponent);
        editor.putLong("undo max tile5 digitcu", gameView.game.undoMaxExponent);
        editor.putLong("time5 digitcu", gameView.game.elapsedSeconds);
        editor.putInt("success5 digitcu", gameView.game.percent);
        editor.putBoolean("can undo5 digitcu", gameView.game.hasUndo);
        editor.putInt("game state5 digitcu", gameView.game.gameState);
        editor.putInt("undo game state5 digitcu", gameView.game.undoState);
        // commit blocks until the write is done, so the data is stored before onPause returns; its
        // boolean result is not used.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreState();
    }

    /**
     * Reads every value with the game's current value as the default, so keys never written leave
     * the running game as it is.
     */
    private void restoreState() {
        // Animations are cancelled before the tile arrays are overwritten below.
        gameView.game.animator.cancelAnimations();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Loop bounds are taken from the live board, not the stored width and height;
        // field[0].length needs a non-empty first dimension.
        for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
                // A default of -1 leaves the cell untouched when the key is absent, 0 empties it,
                // and a positive value, say 4 at row 0, column 2, becomes new Tile(0, 2, 4).
                int value = settings.getInt(xx + " " + yy + " 5 digitcu", -1);

                if (value > 0) {
                    gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.board.field[xx][yy] = null;
                }

                int undoValue = settings.getInt("undo5 digitcu" + xx + " " + yy, -1);
                if (undoValue > 0) {
                    gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.board.undoField[xx][yy] = null;
                }
            }
        }
        gameView.game.score = settings.getLong("score5 digitcu", gameView.game.score);
        gameView.game.highScore = settings.getLong("high_score_temp5 digitcu", gameView.game.highScore);
        gameView.game.maxRealScore5 = settings.getLong("max_realscore_temp5 digitcu", gameView.game.maxRealScore5);
        gameView.game.maxRealScore2048 = settings.getLong("max_realscore2048_temp5 digitcu", gameView.game.maxRealScore2048);
        gameView.game.maxTile = settings.getLong("high_max_temp5 digitcu", gameView.game.maxTile);
        gameView.game.undoScore = settings.getLong("undo score5 digitcu", gameView.game.undoScore);
        // playedSeconds and elapsedSeconds both load from "time5 digitcu"; playedSeconds is
        // assigned first, so when the key is missing it takes the old elapsedSeconds.
        gameView.game.playedSeconds = settings.getLong("time5 digitcu", gameView.game.elapsedSeconds);
        gameView.game.elapsedSeconds = settings.getLong("time5 digitcu", gameView.game.elapsedSeconds);
        gameView.game.moveCount = settings.getInt("step5 digitcu", gameView.game.moveCount);
        gameView.game.maxExponent = settings.getLong("max tile5 digitcu", gameView.game.maxExponent);
        gameView.game.undoMaxExponent = settings.getLong("undo max tile5 digitcu", gameView.game.undoMaxExponent);
        gameView.game.percent = settings.getInt("success5 digitcu", gameView.game.percent);
        gameView.game.realScore = settings.getLong("real score5 digitcu", gameView.game.realScore);
        gameView.game.hasUndo = settings.getBoolean("can undo5 digitcu", gameView.game.hasUndo);
        gameView.game.gameState = settings.getInt("game state5 digitcu", gameView.game.gameState);
        gameView.game.undoState = settings.getInt("undo game state5 digitcu", gameView.game.undoState);
    }

}
