/*
 * Runs one game mode on a full-screen Game3hView, covered at the bottom by a banner ad, with the
 * D-pad keys sent to the game's onMove. The game state is kept in the default SharedPreferences
 * under keys ending in "3h". saveState copies the grid, its undo copy and the score, timer and
 * undo fields into those keys, and loadState puts them back into gameView.game. Saves happen on
 * pause and on instance-state saving, and loads on create and resume, so the key strings in both
 * methods must match exactly.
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

public class Main3hActivity extends Activity {
    private Game3hView gameView;
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameView = new Game3hView(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read from preferences, with false when the key does not exist.
        gameView.hasSaveState = sp.getBoolean("save_state3h", false);

        // The Bundle only marks that state was saved. loadState still takes everything from
        // preferences.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("hasState3h")) {
                loadState();
            }
        }

        // Runs on every creation, Bundle or not, so the last committed game comes back even after
        // a cold start. With nothing stored, each field keeps its fresh value.
        loadState();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(adUnitId);
        // ads

        FrameLayout layout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER);

        layout.addView(gameView, params);
        // Added second, so the FrameLayout draws the ad over the game view, aligned to the bottom
        // and sized to its content height.
        layout.addView(adView, adParams);
        setContentView(layout);

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is consumed and ignored.
        if (keyCode == KeyEvent.KEYCODE_MENU){

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Moves are coded clockwise from up: 0 up, 1 right, 2 down, 3 left. Each handled key
            // returns true.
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

        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putBoolean("hasState3h", true);
        // The game goes to preferences here too, since that is the only place restoration reads
        // from.
        saveState();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on each pause means an interrupted game can be restored later from preferences.
        saveState();
    }

    private void saveState() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The live grid arrays are read directly. Row 0's length sets the inner bound for every
        // row.
        Tile[][] field = gameView.game.grid.field;
        Tile[][] undoField = gameView.game.grid.undoField;

        editor.putInt("width3h", field.length);
        editor.putInt("height3h", field.length);
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    // Keys take the form "x y 3h". For example, x=1, y=3 is stored as "1 3 3h". A
                    // 0 stands for an empty cell and never for a tile.
                    editor.putInt(xx + " " + yy + " 3h", field[xx][yy].getValue());
                } else {
                    editor.putInt(xx + " " + yy + " 3h", 0);
                }

                if (undoField[xx][yy] != null) {
                    // Undo keys are "undo3h" followed by the coordinates, for example "undo3h1 3".
                    editor.putInt("undo3h" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo3h" + xx + " " + yy, 0);
                }
            }
        }

        editor.putLong("score3h", gameView.game.score);
        editor.putLong("high_score_temp3h", gameView.game.highScore);
        editor.putLong("high_max_temp3h", gameView.game.bestMaxTile);
        editor.putLong("max_realscore_temp3h", gameView.game.bestRealScore);
        editor.putLong("max_realscore2048_temp3h", gameView.game.bestRealScoreAt2048);
        editor.putLong("high_max_temp3h", gameView.game.bestMaxTile);
        editor.putLong("undo score3h", gameView.game.savedScore);
        editor.putLong("real score3h", gameView.game.rate);

        editor.putInt("step3h", gameView.game.moves);
        editor.putLong("max tile3h", gameView.game.maxTile);
        editor.putLong("undo max tile3h", gameView.game.savedMaxTile);
        editor.putLong("time3h", gameView.game.elapsedSnapshot);
        editor.putInt("success3h", gameView.game.progress);
        editor.putBoolean("can undo3h", gameView.game.hasSavedState);
        editor.putInt("game state3h", gameView.game.gameState);
        editor.putInt("undo game state3h", gameView.game.previousState);
        // commit writes synchronously, so the data is stored by the time onPause completes.
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate and every pause, so each return to the foreground reloads the
        // grid from the last save.
        loadState();
    }

    private void loadState() {
        // Animations are cancelled before the grid arrays are overwritten, so none keep running
        // against tiles that are about to be replaced.
        gameView.game.animator.cancelAnimations();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The grid size is taken from the current grid array, not from the stored dimensions.
        for (int xx = 0; xx < gameView.game.grid.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.grid.field[0].length; yy++) {
                // The default -1 signals a missing key and keeps the current tile. A 0 empties the
                // cell, and a positive value makes a new Tile. For example, 16 under "3 0 3h"
                // becomes Tile(3, 0, 16).
                int value = sp.getInt(xx + " " + yy + " 3h", -1);

                if (value > 0) {
                    gameView.game.grid.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.grid.field[xx][yy] = null;
                }

                // The undo grid applies the same three-way rule to its own keys.
                int undoValue = sp.getInt("undo3h" + xx + " " + yy, -1);

                if (undoValue > 0) {
                    gameView.game.grid.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.grid.undoField[xx][yy] = null;
                }
            }
        }

        // Each scalar read falls back to the field's current value, so missing keys change
        // nothing.
        gameView.game.score = sp.getLong("score3h", gameView.game.score);
        gameView.game.highScore = sp.getLong("high_score_temp3h", gameView.game.highScore);
        gameView.game.bestRealScore = sp.getLong("max_realscore_temp3h", gameView.game.bestRealScore);
        gameView.game.bestRealScoreAt2048 = sp.getLong("max_realscore2048_temp3h", gameView.game.bestRealScoreAt2048);
        gameView.game.bestMaxTile = sp.getLong("high_max_temp3h", gameView.game.bestMaxTile);
        gameView.game.savedScore = sp.getLong("undo score3h", gameView.game.savedScore);
        // accumulatedTime and elapsedSnapshot both take the stored time, so they start equal.
        gameView.game.accumulatedTime = sp.getLong("time3h", gameView.game.elapsedSnapshot);
        gameView.game.elapsedSnapshot = sp.getLong("time3h", gameView.game.elapsedSnapshot);
        gameView.game.moves = sp.getInt("step3h", gameView.game.moves);
        gameView.game.maxTile = sp.getLong("max tile3h", gameView.game.maxTile);
        gameView.game.savedMaxTile = sp.getLong("undo max tile3h", gameView.game.savedMaxTile);
        gameView.game.progress = sp.getInt("success3h", gameView.game.progress);
        gameView.game.rate = sp.getLong("real score3h", gameView.game.rate);

        // The undo flag is restored alongside the undo grid and previousState, so undo sees
        // consistent data.
        gameView.game.hasSavedState = sp.getBoolean("can undo3h", gameView.game.hasSavedState);
        gameView.game.gameState = sp.getInt("game state3h", gameView.game.gameState);
        gameView.game.previousState = sp.getInt("undo game state3h", gameView.game.previousState);
    }

}
