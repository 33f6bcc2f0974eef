/*
 * Puts a GameView8 on the full window with a banner ad drawn over its bottom, forwards D-pad
 * presses to board.game as moves, and persists the game to the default SharedPreferences.
 * saveState writes the live grid, the undo grid and every score, time and undo field under keys
 * ending in " 5 rreverse" or "5 rreverse". restoreState reads the same keys back. Saving happens
 * in onPause and onSaveInstanceState, loading in onCreate and every onResume, so the board shown
 * after a return always reflects what the last pause stored.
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
 * Hosts a GameView8 (rev inc1 5x5) with a banner ad; state is kept under keys ending in "5 rreverse".
 */
public class Main5rreverseActivity extends Activity {
	/**
	 * The view whose game field owns grid, animationGrid and the counters copied by saveState and
	 * restoreState.
	 */
	private GameView8 board;
	/**
	 * Ad unit id set on the AdView before the ad is requested.
	 */
	private String adUnitId = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created first, because both restoreState calls below dereference board.game.
		board = new GameView8(this);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Only read here; nothing in this activity stores this key.
		board.hasSaveState = settings.getBoolean("save_state5 rreverse", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState5 rreverse")) {
				// The bundle marker only decides this extra call; the data itself still comes from
				// preferences.
				restoreState();
			}
		}

		// Runs unconditionally, so even a first launch loads any game left from a previous
		// session.
		restoreState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		// Children of a FrameLayout overlap in insertion order, so the ad lies on top of the
		// board's bottom edge.
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layout.addView(board, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		// Loading starts only after the AdView is part of the content view.
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the menu key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Codes for move are 0 up, 1 right, 2 down and 3 left.
			board.game.move(2);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			board.game.move(0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			board.game.move(3);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			board.game.move(1);
			return true;
		}
		// Keys not handled above, back included, keep their default behaviour.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		// Only a marker goes into the bundle; the grid and counters are written to preferences by
		// saveState.
		out.putBoolean("hasState5 rreverse", true);
		saveState();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so preferences hold the latest game whenever the activity is in the
		// background.
		saveState();
	}
	private void saveState() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = settings.edit();
		// The live and undo arrays are read directly; both are indexed with the same bounds.
		Tile[][] field = board.game.grid.field;
		Tile[][] undoField = board.game.grid.undoField;

		editor.putInt("width5 rreverse", field.length);
		editor.putInt("height5 rreverse", field.length);
		// Rows come from field.length and columns from field[0].length, so a rectangular grid is
		// assumed. For instance, cell (4, 0) holding 2 becomes "4 0 5 rreverse" = 2.
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 5 rreverse", field[xx][yy].getValue());
				} else {
					// An empty cell is stored as 0 so that the loader can tell it apart from an
					// absent key.
					editor.putInt(xx + " " + yy+ " 5 rreverse", 0);
				}

				if (undoField[xx][yy] != null) {
					// Undo keys look like "undo5 rreverse4 0"; the different layout keeps them
					// apart from live-cell keys.
					editor.putInt("undo5 rreverse" + xx + " " + yy,
							undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo5 rreverse" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score5 rreverse", board.game.score);
		editor.putLong("high_score_temp5 rreverse", board.game.highScore);
		editor.putLong("high_max_temp5 rreverse", board.game.maxReach);
		editor.putLong("max_realscore_temp5 rreverse", board.game.maxRealScore);
		editor.putLong("max_realscore2048_temp5 rreverse", board.game.max2048Score);

		editor.putLong("high_max_temp5 rreverse", board.game.maxReach);

		editor.putLong("undo score5 rreverse", board.game.undoScore);
		editor.putLong("real score5 rreverse", board.game.realScore);
		editor.putInt("step5 rreverse", board.game.stepCount);
		editor.putLong("max tile5 rreverse", board.game.maxExponent);
		editor.putLong("undo max tile5 rreverse", board.game.undoMaxExponent);
		editor.putLong("time5 rreverse", board.game.time);
		editor.putInt("success5 rreverse", board.game.successRate);
		editor.putBoolean("can undo5 rreverse", board.game.canUndo);
		editor.putInt("game state5 rreverse", board.game.gameState);
		editor.putInt("undo game state5 rreverse", board.game.undoGameState);

		// A synchronous commit, so the write is finished when onPause returns.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads from preferences, so saved values replace those in memory.
		restoreState();
	}

	private void restoreState() {
		// Animations are cancelled before tiles are swapped out underneath them.
		board.game.animationGrid.cancelAnimations();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		for (int xx = 0; xx < board.game.grid.field.length; xx++) {
			for (int yy = 0; yy < board.game.grid.field[0].length; yy++) {
				// A missing key returns -1 and leaves the cell untouched, 0 empties it, and a
				// positive value makes a new Tile. For example, 16 stored at "2 2 5 rreverse"
				// yields new Tile(2, 2, 16).
				int value = settings.getInt(xx + " " + yy + " 5 rreverse", -1);
				if (value > 0) {
					board.game.grid.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.grid.field[xx][yy] = null;

				// The undo grid gets the same treatment from its own keys.
				value = settings.getInt("undo5 rreverse" + xx + " " + yy, -1);
				if (value > 0) {
					board.game.grid.undoField[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.grid.undoField[xx][yy] = null;
			}
		}

		// Each fallback is the field's current value, so an absent key changes nothing.
		board.game.score = settings.getLong("score5 rreverse", board.game.score);
		board.game.highScore = settings.getLong("high_score_temp5 rreverse", board.game.highScore);
		board.game.maxRealScore = settings.getLong("max_realscore_temp5 rreverse", board.game.maxRealScore);
		board.game.max2048Score = settings.getLong("max_realscore2048_temp5 rreverse", board.game.max2048Score);
		board.game.maxReach = settings.getLong("high_max_temp5 rreverse", board.game.maxReach);
		board.game.undoScore = settings.getLong("undo score5 rreverse", board.game.undoScore);
		// baseTime is assigned while time still holds its old value, so with no stored time
		// baseTime copies the old time. With a stored value of 90, both become 90.
		board.game.baseTime = settings.getLong("time5 rreverse", board.game.time);
		board.game.time = settings.getLong("time5 rreverse", board.game.time);
		board.game.stepCount = settings.getInt("step5 rreverse", board.game.stepCount);
		board.game.maxExponent = settings.getLong("max tile5 rreverse", board.game.maxExponent);
		board.game.undoMaxExponent = settings.getLong("undo max tile5 rreverse", board.game.undoMaxExponent);
		board.game.successRate = settings.getInt("success5 rreverse", board.game.successRate);
		board.game.realScore = settings.getLong("real score5 rreverse", board.game.realScore);
		board.game.canUndo = settings.getBoolean("can undo5 rreverse", board.game.canUndo);
		board.game.gameState = settings.getInt("game state5 rreverse", board.game.gameState);
		board.game.undoGameState = settings.getInt("undo game state5 rreverse", board.game.undoGameState);

	}

}
