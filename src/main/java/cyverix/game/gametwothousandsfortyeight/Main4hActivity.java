/*
 * Runs the Game4hView variant inside an activity: the game covers the screen, an ad banner is
 * pinned over its bottom, and D-pad keys are turned into gameView.game.onMove calls. Persistence
 * goes through the default SharedPreferences with keys ending in "4h". saveState fires on pause
 * and on instance-state save, and loadState fires on creation and on every resume. Several fields
 * are stored under keys whose words differ from the field names. rate is kept under "real
 * score4h", moves under "step4h", and the elapsed time under "time4h". Any rename must keep the
 * save and load sides in step.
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
 * Hosts a Game4hView with an ad banner; its game is kept in the default preferences under keys ending in "4h".
 */
public class Main4hActivity extends Activity {
    /**
     * Created at the top of onCreate, because loadState and the key handler dereference
     * gameView.game.
     */
    private Game4hView gameView;
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameView = new Game4hView(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the view's save_state flag; a missing key yields false.
        gameView.hasSaveState = sp.getBoolean("save_state4h", false);

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("hasState4h")) {
                loadState();
            }
        }

        // Pulls the saved board and counters into the game. Keys not yet written leave the values
        // the view was constructed with.
        loadState();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(adUnitId);

        FrameLayout layout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Full width, natural height, bottom-anchored: the banner overlays the last strip of the
        // game view.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER);

        // Adding order sets drawing order, so the banner, added second, stays on top.
        layout.addView(gameView, params);
        layout.addView(adView, adParams);
        setContentView(layout);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the menu key. The D-pad maps to onMove codes 0 up, 1 right, 2
        // down and 3 left, and other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU){

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            gameView.game.onMove(2);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            gameView.game.onMove(0);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            gameView.game.onMove(3);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            gameView.game.onMove(1);

            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The bundle holds just this marker; the game state is in preferences.
        savedInstanceState.putBoolean("hasState4h", true);
        saveState();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause means resume, which always reloads, sees what was on screen when
        // the activity lost focus.
        saveState();
    }

    /**
     * Stores both grids cell by cell and then the game's scalar values. Every key carries the "4h"
     * suffix, which keeps this variant apart from the others in the shared default preferences
     * file.
     */
    private void saveState() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Tile[][] field = gameView.game.grid.field;
        Tile[][] undoField = gameView.game.grid.undoField;

        editor.putInt("width4h", field.length);
        editor.putInt("height4h", field.length);
        // Columns are assumed to be as long as the first one. Cell (2, 0) is saved as "2 0 4h",
        // and its undo cell as "undo4h" followed by "2 0".
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    editor.putInt(xx + " " + yy + " 4h", field[xx][yy].getValue());
                } else {
                    // An empty cell is written as 0 so that loading can clear it, unlike a missing
                    // key, which leaves the cell alone.
                    editor.putInt(xx + " " + yy + " 4h", 0);
                }

                if (undoField[xx][yy] != null) {
                    editor.putInt("undo4h" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo4h" + xx + " " + yy, 0);
                }
            }
        }

        editor.putLong("score4h", gameView.game.score);
        editor.putLong("high_score_temp4h", gameView.game.highScore);
        editor.putLong("high_max_temp4h", gameView.game.bestMaxTile);
        editor.putLong("max_realscore_temp4h", gameView.game.bestRealScore);
        editor.putLong("max_realscore2048_temp4h", gameView.game.bestRealScoreAt2048);
        editor.putLong("high_max_temp4h", gameView.game.bestMaxTile);
        editor.putLong("undo score4h", gameView.game.savedScore);
        // rate is a long written under the "real score" key; loadState reads the same key back
        // into rate.
        editor.putLong("real score4h", gameView.game.rate);

        // moves, progress and both state codes are ints, and the loader must use getInt for them.
        editor.putInt("step4h", gameView.game.moves);
        editor.putLong("max tile4h", gameView.game.maxTile);
        editor.putLong("undo max tile4h", gameView.game.savedMaxTile);
        // elapsedSnapshot is the only time value saved; loadState copies it into two fields.
        editor.putLong("time4h", gameView.game.elapsedSnapshot);
        editor.putInt("success4h", gameView.game.progress);
        editor.putBoolean("can undo4h", gameView.game.hasSavedState);
        editor.putInt("game state4h", gameView.game.gameState);
        editor.putInt("undo game state4h", gameView.game.previousState);
        // commit() finishes the write before returning.
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so loading happens on every entry to the foreground.
        loadState();
    }

    /**
     * Inverse of saveState. Each getter is given the field's current value as default, so an
     * absent key is a no-op for that field.
     */
    private void loadState() {
        // Animations are cancelled before the cells they may be moving are replaced.
        gameView.game.animator.cancelAnimations();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Uses the live grid's dimensions; the stored width and height are not read.
        for (int xx = 0; xx < gameView.game.grid.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.grid.field[0].length; yy++) {
                int value = sp.getInt(xx + " " + yy + " 4h", -1);

                // For a stored 4, the cell becomes new Tile(xx, yy, 4). For 0 it is cleared, and
                // for -1, meaning the key was never written, it is left untouched.
                if (value > 0) {
                    gameView.game.grid.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.grid.field[xx][yy] = null;
                }

                // Same three cases for the undo grid, read from the "undo4h" keys.
                int undoValue = sp.getInt("undo4h" + xx + " " + yy, -1);

                if (undoValue > 0) {
                    gameView.game.grid.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.grid.undoField[xx][yy] = null;
                }
            }
        }

        gameView.game.score = sp.getLong("score4h", gameView.game.score);
        gameView.game.highScore = sp.getLong("high_score_temp4h", gameView.game.highScore);
        gameView.game.bestRealScore = sp.getLong("max_realscore_temp4h", gameView.game.bestRealScore);
        gameView.game.bestRealScoreAt2048 = sp.getLong("max_realscore2048_temp4h", gameView.game.bestRealScoreAt2048);
        gameView.game.bestMaxTile = sp.getLong("high_max_temp4h", gameView.game.bestMaxTile);
        gameView.game.savedScore = sp.getLong("undo score4h", gameView.game.savedScore);
        // accumulatedTime is assigned first, so with no stored time it takes the unchanged
        // elapsedSnapshot. Otherwise both get the stored value.
        gameView.game.accumulatedTime = sp.getLong("time4h", gameView.game.elapsedSnapshot);
        gameView.game.elapsedSnapshot = sp.getLong("time4h", gameView.game.elapsedSnapshot);
        gameView.game.moves = sp.getInt("step4h", gameView.game.moves);
        gameView.game.maxTile = sp.getLong("max tile4h", gameView.game.maxTile);
        gameView.game.savedMaxTile = sp.getLong("undo max tile4h", gameView.game.savedMaxTile);
        gameView.game.progress = sp.getInt("success4h", gameView.game.progress);
        gameView.game.rate = sp.getLong("real score4h", gameView.game.rate);

        // The undo flag and previousState come from the same save as undoField, restored above.
        gameView.game.hasSavedState = sp.getBoolean("can undo4h", gameView.game.hasSavedState);
        gameView.game.gameState = sp.getInt("game state4h", gameView.game.gameState);
        gameView.game.previousState = sp.getInt("undo game state4h", gameView.game.previousState);
    }

}
