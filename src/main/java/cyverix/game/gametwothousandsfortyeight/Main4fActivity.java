/*
 * Runs the variant drawn by Game4fView: the game fills the screen, a bottom-anchored ad banner is
 * laid over it, and the D-pad drives gameView.game.moveDirection. Game progress lives in the
 * default SharedPreferences under keys ending in "digitfi". saveState writes it on every pause and
 * instance-state save, and loadState reads it on creation and on every resume. The two methods
 * mirror each other key for key. A field added to one needs the same key and type in the other, or
 * it is never restored.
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
 * Hosts a Game4fView full screen with an ad banner along the bottom; its preference keys end in
 * "digitfi".
 */
public class Main4fActivity extends Activity {
	/**
	 * Both persistence methods and the key handler reach into gameView.game, so this view is
	 * created first in onCreate.
	 */
	private Game4fView gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameView = new Game4fView(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// The view's save_state flag comes from preferences and defaults to false when never
		// stored.
		gameView.hasSaveState = sp.getBoolean("save_state digitfi", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState digitfi") ) {
				loadState();
			}
		}

		// Restores the grid and every counter; on a fresh install each lookup misses and falls
		// back to the new view's starting values.
		loadState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER);

		// Added before the banner, so the banner is drawn over the game's lower edge.
		layout.addView(gameView, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is swallowed by returning true. Up, right, down and left become direction codes 0,
		// 1, 2 and 3, and any other key is left to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			gameView.game.moveDirection(2);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			gameView.game.moveDirection(0);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			gameView.game.moveDirection(3);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			gameView.game.moveDirection(1);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only this flag goes into the bundle; the board and counters are written to preferences
		// instead.
		savedInstanceState.putBoolean("hasState digitfi", true);
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}

	/**
	 * Saves the live and undo grids cell by cell, then the scalar game values, in one editor
	 * batch.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.grid.field;
		Tile[][] undoField = gameView.game.grid.undoField;

		editor.putInt("width digitfi", field.length);
		editor.putInt("height digitfi", field.length);
		// Every column is assumed to be as long as column 0. Cell (0, 3) is stored under "0 3 4
		// digitfi", and its undo twin under "undo digitfi" followed by "0 3".
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 4 digitfi", field[xx][yy].getValue());
				} else {
					// A 0 marks an empty cell, which loadState distinguishes from an absent key
					// (read as -1).
					editor.putInt(xx + " " + yy + " 4 digitfi", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo digitfi" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo digitfi" + xx + " " + yy, 0);
				}
			}
		}

		// Scores and records are stored with putLong; reading any of them back with getInt would
		// throw a ClassCastException.
		editor.putLong("score digitfi", gameView.game.score);
		editor.putLong("high_score_temp digitfi", gameView.game.highScore);
		editor.putLong("high_max_temp digitfi", gameView.game.maxReach);
		editor.putLong("max_realscore_temp digitfi", gameView.game.bestRealScore);
		editor.putLong("max_realscore2048_temp digitfi", gameView.game.bestRealScoreAt2048);
		editor.putLong("high_max_temp digitfi", gameView.game.maxReach);
		editor.putLong("undo score digitfi", gameView.game.savedScore);
		editor.putLong("real score digitfi", gameView.game.realScore);

		// moveCount, progress and the two game-state codes are stored as ints.
		editor.putInt("step digitfi", gameView.game.moveCount);
		editor.putLong("max tile digitfi", gameView.game.maxTileExponent);
		editor.putLong("undo max tile digitfi", gameView.game.savedMaxTileExponent);
		editor.putLong("time digitfi", gameView.game.playSeconds);
		editor.putInt("success digitfi", gameView.game.progress);
		editor.putBoolean("can undo digitfi", gameView.game.hasSnapshot);
		editor.putInt("game state digitfi", gameView.game.gameState);
		editor.putInt("undo game state digitfi", gameView.game.savedGameState);
		// commit() blocks until the values are written.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so every return to the foreground reloads from preferences.
		loadState();
	}

	/**
	 * Copies the stored game back into gameView.game. Every getter falls back to the field's
	 * current value, so keys that are absent change nothing.
	 */
	private void loadState() {
		// Cancels animations before their tiles are replaced by newly built ones.
		gameView.game.animator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// The bounds come from the in-memory grid; the stored width and height are not consulted.
		for (int xx = 0; xx < gameView.game.grid.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.grid.field[0].length; yy++) {
				int value = sp.getInt(xx + " " + yy + " 4 digitfi", -1);
				// A value of 16 becomes new Tile(xx, yy, 16), a 0 empties the cell, and a missing
				// key (-1) leaves the cell as it was.
				if (value > 0) {
					gameView.game.grid.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.grid.field[xx][yy] = null;
				}

				// The undo grid uses its own key prefix but the same three-way rule.
				int undoValue = sp.getInt("undo digitfi" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.grid.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.grid.undoField[xx][yy] = null;
				}
			}
		}

		gameView.game.score = sp.getLong("score digitfi", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp digitfi", gameView.game.highScore);
		gameView.game.bestRealScore = sp.getLong("max_realscore_temp digitfi", gameView.game.bestRealScore);
		gameView.game.bestRealScoreAt2048 = sp.getLong("max_realscore2048_temp digitfi", gameView.game.bestRealScoreAt2048);
		gameView.game.maxReach = sp.getLong("high_max_temp digitfi", gameView.game.maxReach);
		gameView.game.savedScore = sp.getLong("undo score digitfi", gameView.game.savedScore);
		// previousSeconds is assigned before playSeconds changes, so when the key is missing it
		// falls back to the old playSeconds. When the key exists, both fields get the stored
		// seconds.
		gameView.game.previousSeconds = sp.getLong("time digitfi", gameView.game.playSeconds);
		gameView.game.playSeconds = sp.getLong("time digitfi", gameView.game.playSeconds);
		gameView.game.moveCount = sp.getInt("step digitfi", gameView.game.moveCount);
		gameView.game.maxTileExponent = sp.getLong("max tile digitfi", gameView.game.maxTileExponent);
		gameView.game.savedMaxTileExponent = sp.getLong("undo max tile digitfi", gameView.game.savedMaxTileExponent);
		gameView.game.progress = sp.getInt("success digitfi", gameView.game.progress);
		gameView.game.realScore = sp.getLong("real score digitfi", gameView.game.realScore);

		// hasSnapshot is read back together with undoField, which was written in the same
		// saveState call.
		gameView.game.hasSnapshot = sp.getBoolean("can undo digitfi", gameView.game.hasSnapshot);
		gameView.game.gameState = sp.getInt("game state digitfi", gameView.game.gameState);
		gameView.game.savedGameState = sp.getInt("undo game state digitfi", gameView.game.savedGameState);
	}
}
