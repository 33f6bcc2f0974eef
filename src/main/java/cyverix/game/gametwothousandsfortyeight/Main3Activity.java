/*
 * Runs one game mode on a full-screen Game3View, with a banner ad over its bottom edge and the
 * D-pad keys turned into calls to slide on the game. The game state persists in the default
 * SharedPreferences under keys ending in "3". saveState copies the board, the undo board, the
 * scores, the timer and the undo bookkeeping into those keys, and loadState writes them back into
 * gameView.game. Saving happens in onPause and onSaveInstanceState, and loading in onCreate and
 * onResume, so both methods must agree on each key string.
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

public class Main3Activity extends Activity {
    private Game3View gameView;
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameView = new Game3View(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // This flag comes from preferences and defaults to false when absent.
        gameView.hasSaveState = sp.getBoolean("save_state3", false);

        // The Bundle holds only the "hasState3" marker. The actual state is still read from
        // preferences.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("hasState3")) {
                loadState();
            }
        }

        // Called unconditionally, so even a fresh launch restores the last committed game. If
        // nothing was ever saved, each read returns the current value and the new game stays
        // untouched.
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
        // As the later child of the FrameLayout, the ad draws on top of the game view, at the
        // bottom and with the height of its content.
        layout.addView(adView, adParams);
        setContentView(layout);

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is swallowed by returning true without doing anything.
        if (keyCode == KeyEvent.KEYCODE_MENU){

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Direction codes run clockwise from up: 0 up, 1 right, 2 down, 3 left.
            gameView.game.slide(2);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            gameView.game.slide(0);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            gameView.game.slide(3);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            gameView.game.slide(1);

            return true;
        }

        // Unhandled keys go to the default Activity behaviour.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putBoolean("hasState3", true);
        // Writes the game to preferences at the same time, because restoration never reads game
        // data from the Bundle.
        saveState();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisting on each pause keeps the saved game no older than the last time the activity
        // left the foreground.
        saveState();
    }

    private void saveState() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The arrays are used in place. The column count comes from row 0, so a ragged array would
        // be read only up to the first row's length.
        Tile[][] field = gameView.game.board.field;
        Tile[][] undoField = gameView.game.board.undoField;

        editor.putInt("width3", field.length);
        editor.putInt("height3", field.length);
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    // Keys look like "x y 3". For example, x=0, y=1 gives "0 1 3". Storing 0 for
                    // an empty cell lets loadState tell "empty" apart from "never saved".
                    editor.putInt(xx + " " + yy + " 3", field[xx][yy].getValue());
                } else {
                    editor.putInt(xx + " " + yy + " 3", 0);
                }

                if (undoField[xx][yy] != null) {
                    // Undo keys append the coordinates to "undo3", for example "undo30 1" for x=0,
                    // y=1.
                    editor.putInt("undo3" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo3" + xx + " " + yy, 0);
                }
            }
        }

        editor.putLong("score3", gameView.game.score);
        editor.putLong("high_score_temp3", gameView.game.highScore);
        editor.putLong("high_max_temp3", gameView.game.bestMaxTile);
        editor.putLong("max_realscore_temp3", gameView.game.bestEfficiency);
        editor.putLong("max_realscore2048_temp3", gameView.game.bestEfficiency2048);
        editor.putLong("high_max_temp3", gameView.game.bestMaxTile);
        editor.putLong("undo score3", gameView.game.undoScore);
        editor.putLong("real score3", gameView.game.efficiencyScore);

        editor.putInt("step3", gameView.game.moveCount);
        editor.putLong("max tile3", gameView.game.maxTile);
        editor.putLong("undo max tile3", gameView.game.undoMaxTile);
        editor.putLong("time3", gameView.game.playSeconds);
        editor.putInt("success3", gameView.game.progress);
        editor.putBoolean("can undo3", gameView.game.hasSnapshot);
        editor.putInt("game state3", gameView.game.gameState);
        editor.putInt("undo game state3", gameView.game.undoState);
        // commit returns only after the write, so the saved game is in place once onPause
        // finishes.
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Since onResume runs after onCreate and after every pause, the board is reloaded each
        // time the activity returns to the foreground.
        loadState();
    }

    private void loadState() {
        // Running animations are stopped before any tile in the board arrays is replaced.
        gameView.game.animator.cancelAnimations();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Loop bounds come from the current board, so the stored width and height do not size the
        // grid.
        for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
                // A missing key yields -1 and leaves the cell as it is. A 0 sets it to null, and a
                // positive value creates a Tile at (xx, yy). For example, 4 under "2 2 3" becomes
                // Tile(2, 2, 4).
                int value = sp.getInt(xx + " " + yy + " 3", -1);

                if (value > 0) {
                    gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.board.field[xx][yy] = null;
                }

                // The undo cells follow the same -1 / 0 / positive rule.
                int undoValue = sp.getInt("undo3" + xx + " " + yy, -1);

                if (undoValue > 0) {
                    gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.board.undoField[xx][yy] = null;
                }
            }
        }

        // Every getLong and getInt defaults to the field's present value, so absent keys do not
        // reset anything.
        gameView.game.score = sp.getLong("score3", gameView.game.score);
        gameView.game.highScore = sp.getLong("high_score_temp3", gameView.game.highScore);
        gameView.game.bestEfficiency = sp.getLong("max_realscore_temp3", gameView.game.bestEfficiency);
        gameView.game.bestEfficiency2048 = sp.getLong("max_realscore2048_temp3", gameView.game.bestEfficiency2048);
        gameView.game.bestMaxTile = sp.getLong("high_max_temp3", gameView.game.bestMaxTile);
        gameView.game.undoScore = sp.getLong("undo score3", gameView.game.undoScore);
        // pausedSeconds and playSeconds both take the stored time, so they start equal.
        gameView.game.pausedSeconds = sp.getLong("time3", gameView.game.playSeconds);
        gameView.game.playSeconds = sp.getLong("time3", gameView.game.playSeconds);
        gameView.game.moveCount = sp.getInt("step3", gameView.game.moveCount);
        gameView.game.maxTile = sp.getLong("max tile3", gameView.game.maxTile);
        gameView.game.undoMaxTile = sp.getLong("undo max tile3", gameView.game.undoMaxTile);
        gameView.game.progress = sp.getInt("success3", gameView.game.progress);
        gameView.game.efficiencyScore = sp.getLong("real score3", gameView.game.efficiencyScore);

        // The undo flag and the undo game state are restored together with the undo board, so that
        // undo sees a consistent snapshot.
        gameView.game.hasSnapshot = sp.getBoolean("can undo3", gameView.game.hasSnapshot);
        gameView.game.gameState = sp.getInt("game state3", gameView.game.gameState);
        gameView.game.undoState = sp.getInt("undo game state3", gameView.game.undoState);
    }

}
