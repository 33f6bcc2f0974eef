/*
 * Runs one variant of the tile-merging game in an activity. A GameView2 fills the screen, an ad
 * banner sits over its bottom edge, and D-pad presses are passed to gameView.game as direction
 * codes. saveState writes the whole game to the default SharedPreferences on every pause and every
 * instance-state save, and loadState reads it back on creation and on every resume. That covers
 * the live grid, the undo grid, scores, records, counters, time and state codes. Both methods must
 * use the same keys, all ending in "10 digit1"; a key renamed in only one of them is silently read
 * back as the field's in-memory value.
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
 * Hosts a GameView2 full screen with an ad banner along the bottom; its preference keys end in
 * "10 digit1".
 */
public class Main10rActivity extends Activity {
	/**
	 * The key handler, saveState and loadState all reach into this view's game object directly, so
	 * it must exist before any of them runs.
	 */
	private GameView2 gameView;
	/**
	 * Passed to the banner in onCreate; it must be set before loadAd is called.
	 */
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameView = new GameView2(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Copies the stored save_state flag onto the view; it is false when the key has never been
		// written.
		gameView.hasSaveState = sp.getBoolean("save_state10 digit1", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState10 digit1") ) {
				loadState();
			}
		}

		// Fills the grid and counters from preferences. On a first launch no key exists, so every
		// field keeps the value the new view started with.
		loadState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The banner takes the full width at its own height and is pinned to the bottom of the
		// frame.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER);

		// In a FrameLayout, later children draw on top, so adding the game first leaves the banner
		// covering the game's bottom strip.
		layout.addView(gameView, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu presses return true, so they are consumed and nothing else reacts to them. D-pad
		// keys map to direction codes up 0, right 1, down 2 and left 3. Every other key goes to
		// the default handler.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			gameView.game.moveTiles(2);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			gameView.game.moveTiles(0);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			gameView.game.moveTiles(3);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			gameView.game.moveTiles(1);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The bundle carries only this flag; the game itself is kept in preferences by saveState.
		savedInstanceState.putBoolean("hasState10 digit1", true);
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here keeps the stored game matching the board as it was when the activity left
		// the foreground.
		saveState();
	}

	/**
	 * Writes every cell of the live and undo grids under keys built from its coordinates, then the
	 * scalar values, and commits them all in one batch.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.grid.field;
		Tile[][] undoField = gameView.game.grid.undoField;

		editor.putInt("width10 digit1", field.length);
		editor.putInt("height10 digit1", field.length);
		// The inner bound is the first column's length, so every column is taken to be that long.
		// For xx 1 and yy 2, the live key is "1 2 10 digit1" and the undo key is "undo10 digit1"
		// followed by "1 2".
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 10 digit1", field[xx][yy].getValue());
				} else {
					// An empty cell is stored as 0 rather than left out. This lets loadState tell
					// a cleared cell (0) from a cell that was never saved (missing, read as -1).
					editor.putInt(xx + " " + yy + " 10 digit1", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo10 digit1" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo10 digit1" + xx + " " + yy, 0);
				}
			}
		}

		// Scores and records go in as longs. SharedPreferences getters throw when a key holds
		// another type, so loadState must read these with getLong.
		editor.putLong("score10 digit1", gameView.game.score);
		editor.putLong("high_score_temp10 digit1", gameView.game.highScore);
		editor.putLong("high_max_temp10 digit1", gameView.game.reachedMax);
		editor.putLong("max_realscore_temp10 digit1", gameView.game.maxRealScore);
		editor.putLong("max_realscore2048_temp10 digit1", gameView.game.maxRealScore2048);
		editor.putLong("high_max_temp10 digit1", gameView.game.reachedMax);
		editor.putLong("undo score10 digit1", gameView.game.savedScore);
		editor.putLong("real score10 digit1", gameView.game.realScore);

		// Move count, progress and the two game-state codes are ints and must be read back with
		// getInt.
		editor.putInt("step10 digit1", gameView.game.moveCount);
		editor.putLong("max tile10 digit1", gameView.game.maxLevel);
		editor.putLong("undo max tile10 digit1", gameView.game.savedMaxLevel);
		editor.putLong("time10 digit1", gameView.game.elapsedTime);
		editor.putInt("success10 digit1", gameView.game.progress);
		editor.putBoolean("can undo10 digit1", gameView.game.hasSavedState);
		editor.putInt("game state10 digit1", gameView.game.gameState);
		editor.putInt("undo game state10 digit1", gameView.game.savedGameState);
		// commit() writes synchronously and returns only when the write has finished; its boolean
		// result is not checked.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the game is loaded again on every start as well as
		// after every pause.
		loadState();
	}

	/**
	 * Reads the values saveState wrote back into gameView.game. Each getter's default is the
	 * field's current value, so a missing key leaves that field unchanged.
	 */
	private void loadState() {
		// Stops running animations before the grid cells are replaced with new Tile objects.
		gameView.game.animator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// The loop runs over the grid's current size, not over the width and height stored in
		// preferences.
		for (int xx = 0; xx < gameView.game.grid.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.grid.field[0].length; yy++) {
				int value = sp.getInt(xx + " " + yy + " 10 digit1", -1);
				// One read decides three cases. A positive value builds a new Tile at (xx, yy)
				// with that value, for example a stored 8 gives new Tile(xx, yy, 8). A 0 clears
				// the cell, and -1 (no key yet) keeps what the grid already holds.
				if (value > 0) {
					gameView.game.grid.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.grid.field[xx][yy] = null;
				}

				int undoValue = sp.getInt("undo10 digit1" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.grid.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.grid.undoField[xx][yy] = null;
				}
			}
		}

		gameView.game.score = sp.getLong("score10 digit1", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp10 digit1", gameView.game.highScore);
		gameView.game.maxRealScore = sp.getLong("max_realscore_temp10 digit1", gameView.game.maxRealScore);
		gameView.game.maxRealScore2048 = sp.getLong("max_realscore2048_temp10 digit1", gameView.game.maxRealScore2048);
		gameView.game.reachedMax = sp.getLong("high_max_temp10 digit1", gameView.game.reachedMax);
		gameView.game.savedScore = sp.getLong("undo score10 digit1", gameView.game.savedScore);
		// Both timing fields take the stored time. elapsedBase is read first, so its fallback is
		// elapsedTime as it was before this load.
		gameView.game.elapsedBase = sp.getLong("time10 digit1", gameView.game.elapsedTime);
		gameView.game.elapsedTime = sp.getLong("time10 digit1", gameView.game.elapsedTime);
		gameView.game.moveCount = sp.getInt("step10 digit1", gameView.game.moveCount);
		gameView.game.maxLevel = sp.getLong("max tile10 digit1", gameView.game.maxLevel);
		gameView.game.savedMaxLevel = sp.getLong("undo max tile10 digit1", gameView.game.savedMaxLevel);
		gameView.game.progress = sp.getInt("success10 digit1", gameView.game.progress);
		gameView.game.realScore = sp.getLong("real score10 digit1", gameView.game.realScore);

		// This undo flag was saved together with undoField, which the loop above has already
		// restored.
		gameView.game.hasSavedState = sp.getBoolean("can undo10 digit1", gameView.game.hasSavedState);
		gameView.game.gameState = sp.getInt("game state10 digit1", gameView.game.gameState);
		gameView.game.savedGameState = sp.getInt("undo game state10 digit1", gameView.game.savedGameState);
	}
}
