/*
 * Runs one board screen: it builds a BoardViewS with a banner ad pinned beneath it, turns D-pad
 * presses into moves on the view's game, and keeps the game across pauses in the default
 * SharedPreferences. saveState runs from onSaveInstanceState and onPause. It writes every cell of
 * field and undoField, then the game's counters, all under keys ending in "6 digitsq".
 * restoreState runs from onCreate and onResume and reads the same keys back into the same game
 * object. Every key carries that suffix, so this screen keeps its own key space inside the shared
 * default preferences file.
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
 * Activity whose gameView is created once in onCreate and is then used by the key handler,
 * saveState and restoreState, all of which reach the model through gameView.game.
 */
public class Main6sActivity extends Activity {

    //board
    private BoardViewS gameView;

    //admob
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view has to exist before any restoreState call, since restoring writes straight into
        // gameView.game's board and fields.
        gameView = new BoardViewS(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Copies a stored flag onto the view; if the key was never written, the getter returns the
        // false fallback.
        gameView.saveState = settings.getBoolean("save_state6 digitsq", false);

        // True only when the activity is being recreated from a bundle that onSaveInstanceState
        // marked.
        if (savedInstanceState != null && savedInstanceState.getBoolean("hasState6 digitsq")) {
            restoreState();
        }

        // Loads from preferences whether or not a bundle was passed; on a first run no keys exist,
        // so every getter returns its fallback and the game keeps the state the view built.
        restoreState();

        // Create an ad.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(adUnitId);

        // Add the AdView to the view hierarchy, pinned to the bottom.
        FrameLayout frameLayout = new FrameLayout(this);
        // The board fills the whole frame; the ad is added after it, so FrameLayout draws the ad
        // on top along the bottom edge.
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

        frameLayout.addView(gameView, frameLayoutParams);
        frameLayout.addView(adView, adViewLayoutParams);
        setContentView(frameLayout);

        // Create an ad request.
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // Start loading the ad.
        adView.loadAd(adBuilder.build());
    }


    /**
     * Maps D-pad keys to move directions 0 up, 1 right, 2 down, 3 left, and swallows the menu key
     * with no action; returning true ends handling there, while any other key falls through to the
     * default Activity behaviour.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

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

    // save status
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This marker is all the bundle carries; onCreate looks for it on recreation, while the
        // board itself goes to preferences.
        outState.putBoolean("hasState6 digitsq", true);
        saveState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveState();
    }


    /**
     * Writes the whole game through one editor and commits once at the end, so all keys are stored
     * together. Empty cells are written as 0 rather than removed, which restoreState reads as an
     * instruction to clear that cell; occupied cells are written as the tile's getValue().
     */
    private void saveState() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Tile[][] field = gameView.game.board.field;
        Tile[][] undoField = gameView.game.board.undoField;

        editor.putInt("width6 digitsq", field.length);
        editor.putInt("height6 digitsq", field.length);
        // Cell (2, 3) is stored under "2 3 6 digitsq" and its undo copy under "undo6 digitsq2 3".
        // This needs a non-empty rectangular grid, with undoField at least as large.
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    editor.putInt(xx + " " + yy + " 6 digitsq", field[xx][yy].getValue());
                } else {
                    editor.putInt(xx + " " + yy + " 6 digitsq", 0);
                }

                if (undoField[xx][yy] != null) {
                    editor.putInt("undo6 digitsq" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo6 digitsq" + xx + " " + yy, 0);
                }
            }
        }
        // Each counter key pairs with one game field, and restoreState reads that same key back
        // into the same field, so a key renamed on only one side loses its value on the next load.
        editor.putLong("score6 digitsq", gameView.game.score);
        editor.putLong("high_score_temp6 digitsq", gameView.game.highScore);
        editor.putLong("high_max_temp6 digitsq", gameView.game.maxReach);
        editor.putLong("max_realscore_temp6 digitsq", gameView.game.bestEstimatedScore);
        editor.putLong("max_realscore2048_temp6 digitsq", gameView.game.maxRealScore2048);
        editor.putLong("high_max_temp6 digitsq", gameView.game.maxReach);
        editor.putLong("undo score6 digitsq", gameView.game.undoScore);
        // estimatedScore is stored under the "real score" key, and restoreState reads it back from
        // that key.
        editor.putLong("real score6 digitsq", gameView.game.estimatedScore);
        editor.putInt("step6 digitsq", gameView.game.turnCount);
        editor.putLong("max tile6 digitsq", gameView.game.maxTileLevel);
        editor.putLong("undo max tile6 digitsq", gameView.game.undoMaxTileLevel);
        editor.putLong("time6 digitsq", gameView.game.playTime);
        editor.putInt("success6 digitsq", gameView.game.progress);
        editor.putBoolean("can undo6 digitsq", gameView.game.hasSnapshot);
        editor.putInt("game state6 digitsq", gameView.game.gameState);
        editor.putInt("undo game state6 digitsq", gameView.game.backupGameState);
        // commit writes to storage before returning, so the save is finished by the time onPause
        // returns.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume replaces what the board holds with the last committed save,
        // normally the one the preceding onPause wrote.
        restoreState();
    }

    /**
     * Cancels queued animations first so none keeps acting on tiles that are about to be replaced.
     * A cell with no stored key keeps its current tile, and every counter falls back to its
     * current value, so a partial or absent save leaves the rest of the game untouched.
     */
    private void restoreState() {
        gameView.game.animationQueue.cancelAnimations();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
                // -1 means nothing saved, 0 means an empty cell
                int value = settings.getInt(xx + " " + yy + " 6 digitsq", -1);

                if (value > 0) {
                    // The tile is rebuilt from the stored value and the slot's own coordinates, so
                    // its position matches its slot after loading; for example, key "1 2 6
                    // digitsq" holding 3 puts new Tile(1, 2, 3) at field[1][2].
                    gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.board.field[xx][yy] = null;
                }

                // The undo grid follows the same -1, 0 and positive rule under its own "undo6
                // digitsq" prefix.
                int undoValue = settings.getInt("undo6 digitsq" + xx + " " + yy, -1);
                if (undoValue > 0) {
                    gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.board.undoField[xx][yy] = null;
                }
            }
        }
        gameView.game.score = settings.getLong("score6 digitsq", gameView.game.score);
        gameView.game.highScore = settings.getLong("high_score_temp6 digitsq", gameView.game.highScore);
        gameView.game.bestEstimatedScore = settings.getLong("max_realscore_temp6 digitsq", gameView.game.bestEstimatedScore);
        gameView.game.maxRealScore2048 = settings.getLong("max_realscore2048_temp6 digitsq", gameView.game.maxRealScore2048);
        // maxReach is read from the high_max key that saveState writes from the same field.
        gameView.game.maxReach = settings.getLong("high_max_temp6 digitsq", gameView.game.maxReach);
        gameView.game.undoScore = settings.getLong("undo score6 digitsq", gameView.game.undoScore);
        // This must stay above the next line. Its fallback is the time held before restoring,
        // which the next line overwrites. Afterwards previousPlaySeconds and playTime start equal.
        gameView.game.previousPlaySeconds = settings.getLong("time6 digitsq", gameView.game.playTime);
        gameView.game.playTime = settings.getLong("time6 digitsq", gameView.game.playTime);
        gameView.game.turnCount = settings.getInt("step6 digitsq", gameView.game.turnCount);
        gameView.game.maxTileLevel = settings.getLong("max tile6 digitsq", gameView.game.maxTileLevel);
        gameView.game.undoMaxTileLevel = settings.getLong("undo max tile6 digitsq", gameView.game.undoMaxTileLevel);
        gameView.game.progress = settings.getInt("success6 digitsq", gameView.game.progress);
        gameView.game.estimatedScore = settings.getLong("real score6 digitsq", gameView.game.estimatedScore);
        // hasSnapshot and both game-state ints come back last; like the other counters, each keeps
        // its current value when no save exists.
        gameView.game.hasSnapshot = settings.getBoolean("can undo6 digitsq", gameView.game.hasSnapshot);
        gameView.game.gameState = settings.getInt("game state6 digitsq", gameView.game.gameState);
        gameView.game.backupGameState = settings.getInt("undo game state6 digitsq", gameView.game.backupGameState);
    }

}
