/*
 * Runs one game mode on a full-screen Game4cView, with a banner ad across its bottom and the D-pad
 * keys forwarded to the game's move method. The game is persisted in the default SharedPreferences
 * under keys containing "digitcu". The cell keys here also carry a "4", so they differ in shape
 * from the scalar keys. saveState writes the board, the undo board and the score, timer and undo
 * fields, and loadState restores them into gameView.game. Saves run in onPause and
 * onSaveInstanceState, and loads in onCreate and onResume, so every key string must be kept
 * identical in both methods.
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

public class Main4cActivity extends Activity {
    private Game4cView gameView;
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameView = new Game4cView(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is taken from preferences and is false if never written.
        gameView.hasSaveState = sp.getBoolean("save_state digitcu", false);

        // The Bundle holds just the "hasState digitcu" marker. The game itself is loaded from
        // preferences.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("hasState digitcu")) {
                loadState();
            }
        }

        // This call runs regardless of the Bundle, so a cold start also resumes the last committed
        // game. With no stored keys, every read keeps the fresh value.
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
        // The ad, added last, is drawn above the game view at the bottom, with its own content
        // height.
        layout.addView(adView, adParams);
        setContentView(layout);

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key returns true with no effect, so it is not passed on.
        if (keyCode == KeyEvent.KEYCODE_MENU){

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Direction codes go clockwise from up: 0 up, 1 right, 2 down, 3 left.
            gameView.game.move(2);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            gameView.game.move(0);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            gameView.game.move(3);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            gameView.game.move(1);

            return true;
        }

        // Any key not listed above gets the standard Activity handling.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putBoolean("hasState digitcu", true);
        // Also writes the game to preferences, because only the marker goes into the Bundle.
        saveState();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause stores the game, so preferences reflect the state at the moment the activity
        // left the foreground.
        saveState();
    }

    private void saveState() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The board arrays are read in place. The inner loop bound comes from row 0, so all rows
        // are treated as that length.
        Tile[][] field = gameView.game.board.field;
        Tile[][] undoField = gameView.game.board.undoField;

        editor.putInt("width digitcu", field.length);
        editor.putInt("height digitcu", field.length);
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    // Cell keys have the form "x y 4 digitcu". For example, x=0, y=2 gives "0 2 4
                    // digitcu". Empty cells are written as 0, so loadState can tell them apart
                    // from keys that were never saved.
                    editor.putInt(xx + " " + yy + " 4 digitcu", field[xx][yy].getValue());
                } else {
                    editor.putInt(xx + " " + yy + " 4 digitcu", 0);
                }

                if (undoField[xx][yy] != null) {
                    // Undo keys attach the coordinates to "undo digitcu", for example "undo
                    // digitcu0 2".
                    editor.putInt("undo digitcu" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo digitcu" + xx + " " + yy, 0);
                }
            }
        }

        editor.putLong("score digitcu", gameView.game.score);
        editor.putLong("high_score_temp digitcu", gameView.game.highScore);
        editor.putLong("high_max_temp digitcu", gameView.game.maxReach);
        editor.putLong("max_realscore_temp digitcu", gameView.game.bestRealScore);
        editor.putLong("max_realscore2048_temp digitcu", gameView.game.bestRealScore2048);
        editor.putLong("high_max_temp digitcu", gameView.game.maxReach);
        editor.putLong("undo score digitcu", gameView.game.savedScore);
        editor.putLong("real score digitcu", gameView.game.realScore);

        editor.putInt("step digitcu", gameView.game.moveCount);
        editor.putLong("max tile digitcu", gameView.game.maxTileExponent);
        editor.putLong("undo max tile digitcu", gameView.game.savedMaxTileExponent);
        editor.putLong("time digitcu", gameView.game.elapsedSeconds);
        editor.putInt("success digitcu", gameView.game.progress);
        editor.putBoolean("can undo digitcu", gameView.game.hasSnapshot);
        editor.putInt("game state digitcu", gameView.game.gameState);
        editor.putInt("undo game state digitcu", gameView.game.savedGameState);
        // commit finishes the write before returning, so the game is stored once this method ends.
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume comes after onCreate and after each pause, so the board is reloaded from the
        // last save every time the activity returns to the foreground.
        loadState();
    }

    private void loadState() {
        // Animations are stopped before the tiles in the board arrays are swapped out.
        gameView.game.tileAnimator.cancelAnimations();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The grid bounds come from the current board array. Stored dimensions play no part here.
        for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
                // A missing key returns -1, and the cell keeps what it has. A 0 makes it null, and
                // a positive value builds a new Tile. For example, 2 under "1 1 4 digitcu" becomes
                // Tile(1, 1, 2).
                int value = sp.getInt(xx + " " + yy + " 4 digitcu", -1);

                if (value > 0) {
                    gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.board.field[xx][yy] = null;
                }

                // The same rule rebuilds the undo board from its own keys.
                int undoValue = sp.getInt("undo digitcu" + xx + " " + yy, -1);

                if (undoValue > 0) {
                    gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.board.undoField[xx][yy] = null;
                }
            }
        }

        // Every read defaults to the field's current value, so a key that was never saved leaves
        // that field as it is.
        gameView.game.score = sp.getLong("score digitcu", gameView.game.score);
        gameView.game.highScore = sp.getLong("high_score_temp digitcu", gameView.game.highScore);
        gameView.game.bestRealScore = sp.getLong("max_realscore_temp digitcu", gameView.game.bestRealScore);
        gameView.game.bestRealScore2048 = sp.getLong("max_realscore2048_temp digitcu", gameView.game.bestRealScore2048);
        gameView.game.maxReach = sp.getLong("high_max_temp digitcu", gameView.game.maxReach);
        gameView.game.savedScore = sp.getLong("undo score digitcu", gameView.game.savedScore);
        // baseSeconds and elapsedSeconds both take the stored time, so they start equal.
        gameView.game.baseSeconds = sp.getLong("time digitcu", gameView.game.elapsedSeconds);
        gameView.game.elapsedSeconds = sp.getLong("time digitcu", gameView.game.elapsedSeconds);
        gameView.game.moveCount = sp.getInt("step digitcu", gameView.game.moveCount);
        gameView.game.maxTileExponent = sp.getLong("max tile digitcu", gameView.game.maxTileExponent);
        gameView.game.savedMaxTileExponent = sp.getLong("undo max tile digitcu", gameView.game.savedMaxTileExponent);
        gameView.game.progress = sp.getInt("success digitcu", gameView.game.progress);
        gameView.game.realScore = sp.getLong("real score digitcu", gameView.game.realScore);

        // The undo flag and savedGameState come back together with the undo board, so undo
        // restores matching data.
        gameView.game.hasSnapshot = sp.getBoolean("can undo digitcu", gameView.game.hasSnapshot);
        gameView.game.gameState = sp.getInt("game state digitcu", gameView.game.gameState);
        gameView.game.savedGameState = sp.getInt("undo game state digitcu", gameView.game.savedGameState);
    }

}
