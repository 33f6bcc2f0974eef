/*
 * Runs the Game4rView variant: the game fills the activity, an ad banner is overlaid at the
 * bottom, and D-pad presses call gameView.game.move with a direction code. Everything needed to
 * resume lives in the default SharedPreferences under keys ending in " digit1". This includes the
 * board, the undo board, scores, records, turn count, play time and state codes. saveState runs
 * from onPause and onSaveInstanceState, and restoreState runs from onCreate and onResume. Each
 * stored value is read back under the identical key with a getter of the same type.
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
 * Hosts a Game4rView with an ad banner; its state keys end in " digit1".
 */
public class Main4rActivity extends Activity {

    /**
     * Shared by onCreate, the key handler and both persistence methods; all of them go through its
     * game object.
     */
    private Game4rView gameView;

    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new Game4rView(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The view's saveState flag is taken from the stored "save_state digit1" value, false if
        // absent.
        gameView.saveState = settings.getBoolean("save_state digit1", false);

        // The bundle only ever holds the marker written in onSaveInstanceState; the actual data is
        // read from preferences.
        if (savedInstanceState != null && savedInstanceState.getBoolean("hasState digit1")) {
            restoreState();
        }

        // Restores the game from preferences. Keys that have never been written leave the fields
        // at the values the new view created.
        restoreState();

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(adUnitId);

        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        // The banner uses the full width and its own height, centred horizontally at the bottom.
        FrameLayout.LayoutParams adViewLayoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                );

        // Added first, so the banner added after it is drawn over the game's bottom edge.
        frameLayout.addView(gameView, frameLayoutParams);
        frameLayout.addView(adView, adViewLayoutParams);
        setContentView(frameLayout);

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adView.loadAd(adBuilder.build());
    }


    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

        // The menu key is consumed. D-pad directions become move codes 0 for up, 1 for right, 2
        // for down and 3 for left. Unhandled keys go to the superclass.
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
        // Marks that state exists; the board itself is written to preferences by saveState.
        outState.putBoolean("hasState digit1", true);
        saveState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause persists the board, so the following onResume reload finds it current.
        saveState();
    }


    /**
     * Writes both boards cell by cell and then every scalar, all in one commit. Keys must stay
     * identical to those in restoreState or the values are never read back.
     */
    private void saveState() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Tile[][] field = gameView.game.board.field;
        Tile[][] undoField = gameView.game.board.undoField;

        editor.putInt("width digit1", field.length);
        editor.putInt("height digit1", field.length);
        // Columns are assumed to match the first column's length. Cell (1, 1) is stored under "1 1
        // digit1". Its undo cell is stored under "undo digit1" with "1 1" appended, giving "undo
        // digit11 1".
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    editor.putInt(xx + " " + yy + " digit1", field[xx][yy].getValue());
                } else {
                    // Empty cells are written as 0 so that restoreState clears them. A missing key
                    // instead reads as -1 and keeps the cell.
                    editor.putInt(xx + " " + yy + " digit1", 0);
                }

                if (undoField[xx][yy] != null) {
                    editor.putInt("undo digit1" + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt("undo digit1" + xx + " " + yy, 0);
                }
            }
        }
        // Scores and records are longs; getLong must be used to read them, since a type mismatch
        // throws.
        editor.putLong("score digit1", gameView.game.score);
        editor.putLong("high_score_temp digit1", gameView.game.highScore);
        editor.putLong("high_max_temp digit1", gameView.game.maxReach);
        editor.putLong("max_realscore_temp digit1", gameView.game.maxRealScore);
        editor.putLong("max_realscore2048_temp digit1", gameView.game.max2048RealScore);
        editor.putLong("high_max_temp digit1", gameView.game.maxReach);
        editor.putLong("undo score digit1", gameView.game.undoScore);
        editor.putLong("real score digit1", gameView.game.realScore);
        // turnCount, progress and the two state codes are ints.
        editor.putInt("step digit1", gameView.game.turnCount);
        editor.putLong("max tile digit1", gameView.game.maxTileLevel);
        editor.putLong("undo max tile digit1", gameView.game.savedMaxTileLevel);
        editor.putLong("time digit1", gameView.game.playSeconds);
        editor.putInt("success digit1", gameView.game.progress);
        // stateSaved tells whether undoField holds a board to return to, and it is saved together
        // with that board.
        editor.putBoolean("can undo digit1", gameView.game.stateSaved);
        editor.putInt("game state digit1", gameView.game.gameState);
        editor.putInt("undo game state digit1", gameView.game.savedGameState);
        // commit() is synchronous and returns only after the write.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate as well, so every return to the screen reloads from storage.
        restoreState();
    }

    /**
     * Reads back what saveState wrote. Each getter defaults to the field's current value, so a
     * missing key changes nothing.
     */
    private void restoreState() {
        // Halts animations before their tiles are swapped for new ones.
        gameView.game.animator.cancelAnimations();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Iterates over the live board's size; the stored width and height are not read.
        for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
                int value = settings.getInt(xx + " " + yy + " digit1", -1);

                // A stored 32 gives new Tile(xx, yy, 32), a 0 sets the cell to null, and a missing
                // key (-1) keeps the present tile.
                if (value > 0) {
                    gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.board.field[xx][yy] = null;
                }

                // The undo board follows the same rule under the "undo digit1" prefix.
                int undoValue = settings.getInt("undo digit1" + xx + " " + yy, -1);
                if (undoValue > 0) {
                    gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.board.undoField[xx][yy] = null;
                }
            }
        }
        gameView.game.score = settings.getLong("score digit1", gameView.game.score);
        gameView.game.highScore = settings.getLong("high_score_temp digit1", gameView.game.highScore);
        gameView.game.maxRealScore = settings.getLong("max_realscore_temp digit1", gameView.game.maxRealScore);
        gameView.game.max2048RealScore = settings.getLong("max_realscore2048_temp digit1", gameView.game.max2048RealScore);
        gameView.game.maxReach = settings.getLong("high_max_temp digit1", gameView.game.maxReach);
        gameView.game.undoScore = settings.getLong("undo score digit1", gameView.game.undoScore);
        // playTimeBase is read before playSeconds is overwritten, so its fallback is the previous
        // playSeconds. With the key present, both take the stored seconds.
        gameView.game.playTimeBase = settings.getLong("time digit1", gameView.game.playSeconds);
        gameView.game.playSeconds = settings.getLong("time digit1", gameView.game.playSeconds);
        gameView.game.turnCount = settings.getInt("step digit1", gameView.game.turnCount);
        gameView.game.maxTileLevel = settings.getLong("max tile digit1", gameView.game.maxTileLevel);
        gameView.game.savedMaxTileLevel = settings.getLong("undo max tile digit1", gameView.game.savedMaxTileLevel);
        gameView.game.progress = settings.getInt("success digit1", gameView.game.progress);
        gameView.game.realScore = settings.getLong("real score digit1", gameView.game.realScore);
        // The undo flag and savedGameState belong with the undo board loaded in the loop above.
        gameView.game.stateSaved = settings.getBoolean("can undo digit1", gameView.game.stateSaved);
        gameView.game.gameState = settings.getInt("game state digit1", gameView.game.gameState);
        gameView.game.savedGameState = settings.getInt("undo game state digit1", gameView.game.savedGameState);
    }

}
