/*
 * Shows a GameView6 full screen with an ad banner over its bottom edge and keeps its game in the
 * default SharedPreferences under keys ending in "5 digit1". onCreate and onResume load the stored
 * grid, undo grid, scores, counters and state codes into gameView.game, and onPause and
 * onSaveInstanceState write them back. Both paths must use identical key strings. D-pad presses
 * call gameView.game.move with 0 for up, 1 for right, 2 for down and 3 for left. Unlike the other
 * screens, this game keeps its tiles in game.grid.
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
 * Hosts a GameView6 full screen with an ad banner along the bottom; its preference keys end in
 * "5 digit1".
 */
public class Main5rActivity extends Activity {
	private GameView6 gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view is created before loading, because loadState fills gameView.game directly.
		gameView = new GameView6(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Handed to the view before any load; it is false when "save_state5 digit1" is missing.
		gameView.hasSaveState = sp.getBoolean("save_state5 digit1", false);

		// The Bundle only says a save took place; the game is read from preferences here, and
		// again by the unconditional call below.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState5 digit1") ) {
				loadState();
			}
		}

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

		// In a FrameLayout the child added later is drawn on top, so the bottom-aligned banner
		// covers the lower edge of the full-size game view.
		layout.addView(gameView, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is consumed by returning true; any other key not matched below goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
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

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a flag goes into the Bundle; the grid and counters are written to preferences by
		// saveState.
		savedInstanceState.putBoolean("hasState5 digit1", true);
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause means the load in onResume reads the latest grid.
		saveState();
	}

	private void saveState() {
		// Cells are saved from game.grid, one key for the live grid and one for the undo grid per
		// cell, followed by the scalar fields in a single commit.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.grid.field;
		Tile[][] undoField = gameView.game.grid.undoField;

		editor.putInt("width5 digit1", field.length);
		editor.putInt("height5 digit1", field.length);
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					// For row 1, column 3 the key is "1 3 5 digit1", and the undo key is "undo5
					// digit11 3", because the row index is appended to the prefix without a space.
					editor.putInt(xx + " " + yy + " 5 digit1", field[xx][yy].getValue());
				} else {
					// Empty cells are written as 0 so loadState clears them rather than leaving
					// old tiles behind.
					editor.putInt(xx + " " + yy + " 5 digit1", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo5 digit1" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo5 digit1" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score5 digit1", gameView.game.score);
		editor.putLong("high_score_temp5 digit1", gameView.game.highScore);
		editor.putLong("high_max_temp5 digit1", gameView.game.bestMaxTile);
		editor.putLong("max_realscore_temp5 digit1", gameView.game.bestRating);
		editor.putLong("max_realscore2048_temp5 digit1", gameView.game.bestScoreAt2048);
		editor.putLong("high_max_temp5 digit1", gameView.game.bestMaxTile);
		editor.putLong("undo score5 digit1", gameView.game.savedScore);
		editor.putLong("real score5 digit1", gameView.game.efficiency);

		editor.putInt("step5 digit1", gameView.game.moveCount);
		editor.putLong("max tile5 digit1", gameView.game.maxExponent);
		editor.putLong("undo max tile5 digit1", gameView.game.savedMaxExponent);
		editor.putLong("time5 digit1", gameView.game.totalSeconds);
		editor.putInt("success5 digit1", gameView.game.progressPercent);
		editor.putBoolean("can undo5 digit1", gameView.game.stateSnapshotted);
		editor.putInt("game state5 digit1", gameView.game.gameState);
		editor.putInt("undo game state5 digit1", gameView.game.previousGameState);
		// commit writes synchronously before onPause returns; its boolean result is not checked.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
	}

	/**
	 * Each read uses the game's current value as its default, so keys never stored leave the
	 * running game unchanged.
	 */
	private void loadState() {
		// Animations are cancelled before the grid arrays are refilled below.
		gameView.game.animator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Bounds are taken from the in-memory grid; field[0].length needs at least one row.
		for (int xx = 0; xx < gameView.game.grid.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.grid.field[0].length; yy++) {
				// -1 marks an absent key and leaves the cell alone, 0 clears it, and a positive
				// value, say 6 at row 2, column 0, becomes new Tile(2, 0, 6).
				int value = sp.getInt(xx + " " + yy + " 5 digit1", -1);
				if (value > 0) {
					gameView.game.grid.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.grid.field[xx][yy] = null;
				}

				int undoValue = sp.getInt("undo5 digit1" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.grid.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.grid.undoField[xx][yy] = null;
				}
			}
		}

		gameView.game.score = sp.getLong("score5 digit1", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp5 digit1", gameView.game.highScore);
		gameView.game.bestRating = sp.getLong("max_realscore_temp5 digit1", gameView.game.bestRating);
		gameView.game.bestScoreAt2048 = sp.getLong("max_realscore2048_temp5 digit1", gameView.game.bestScoreAt2048);
		gameView.game.bestMaxTile = sp.getLong("high_max_temp5 digit1", gameView.game.bestMaxTile);
		gameView.game.savedScore = sp.getLong("undo score5 digit1", gameView.game.savedScore);
		// baseSeconds and totalSeconds both come from "time5 digit1"; baseSeconds is assigned
		// first, so when the key is absent it gets the old totalSeconds.
		gameView.game.baseSeconds = sp.getLong("time5 digit1", gameView.game.totalSeconds);
		gameView.game.totalSeconds = sp.getLong("time5 digit1", gameView.game.totalSeconds);
		gameView.game.moveCount = sp.getInt("step5 digit1", gameView.game.moveCount);
		gameView.game.maxExponent = sp.getLong("max tile5 digit1", gameView.game.maxExponent);
		gameView.game.savedMaxExponent = sp.getLong("undo max tile5 digit1", gameView.game.savedMaxExponent);
		gameView.game.progressPercent = sp.getInt("success5 digit1", gameView.game.progressPercent);
		gameView.game.efficiency = sp.getLong("real score5 digit1", gameView.game.efficiency);

		gameView.game.stateSnapshotted = sp.getBoolean("can undo5 digit1", gameView.game.stateSnapshotted);
		gameView.game.gameState = sp.getInt("game state5 digit1", gameView.game.gameState);
		gameView.game.previousGameState = sp.getInt("undo game state5 digit1", gameView.game.previousGameState);
	}
}
