/*
 * Places a GameView9 across the window with a banner ad over its lower edge, converts D-pad keys
 * into moveTiles calls, and stores the game in the default SharedPreferences. Keys end in " 5
 * sreverse" for live cells and begin with "undo5 sreverse" for undo cells, followed by score,
 * timer and undo fields. saveState is driven by onPause and onSaveInstanceState; restoreState is
 * driven by onCreate and each onResume. Because of this, stored values take precedence over
 * in-memory ones each time the activity resumes.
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
 * Hosts a GameView9 full screen with a banner ad over its bottom; the game is kept in the default
 * SharedPreferences under keys ending in "5 sreverse".
 */
public class Main5sreverseActivity extends Activity {
	/**
	 * The view whose game field holds grid, animator and the fields persisted by this activity.
	 */
	private GameView9 board;
	/**
	 * Ad unit id applied to the AdView before loading.
	 */
	private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Constructed before restoreState, which depends on board.game.
		board = new GameView9(this);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Read from preferences here; this activity never stores it.
		board.hasSaveState = settings.getBoolean("save_state5 sreverse", false);

		// Non-null only on recreation, and the marker checked inside is written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState5 sreverse")) {
				restoreState();
			}
		}

		// Unconditional, so a cold start also brings back the last stored game; keys never written
		// leave the defaults.
		restoreState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		// FrameLayout overlaps its children, and the ad, added last, sits on top.
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The ad is as wide as the parent, wraps its height and sits at the bottom.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layout.addView(board, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		// The ad is requested once the content view is set.
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is absorbed with no effect.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// moveTiles directions are 0 up, 1 right, 2 down and 3 left.
			board.game.moveTiles(2);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			board.game.moveTiles(0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			board.game.moveTiles(3);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			board.game.moveTiles(1);
			return true;
		}
		// Everything else, including back, is left to the default handler.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		// Only this flag is put in the bundle; the game itself is saved by saveState.
		out.putBoolean("hasState5 sreverse", true);
		saveState();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The save on every pause keeps preferences matching the game while it is hidden.
		saveState();
	}
	private void saveState() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = settings.edit();
		// The live and undo arrays are read in place, with the same index ranges.
		Tile[][] field = board.game.grid.field;
		Tile[][] undoField = board.game.grid.undoField;

		editor.putInt("width5 sreverse", field.length);
		editor.putInt("height5 sreverse", field.length);
		// The column bound is field[0].length, which assumes a rectangular grid. Example: cell (1,
		// 4) with value 64 becomes "1 4 5 sreverse" = 64.
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 5 sreverse", field[xx][yy].getValue());
				} else {
					// An empty cell is written as 0, which the loader reads as "clear this cell".
					editor.putInt(xx + " " + yy+ " 5 sreverse", 0);
				}

				if (undoField[xx][yy] != null) {
					// Undo keys such as "undo5 sreverse1 4" put the coordinates last, so they
					// differ from live-cell keys.
					editor.putInt("undo5 sreverse" + xx + " " + yy,
							undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo5 sreverse" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score5 sreverse", board.game.score);
		editor.putLong("high_score_temp5 sreverse", board.game.highScore);
		editor.putLong("high_max_temp5 sreverse", board.game.maxReach);
		editor.putLong("max_realscore_temp5 sreverse", board.game.maxRealScore);
		editor.putLong("max_realscore2048_temp5 sreverse", board.game.bestScoreAt2048);

		editor.putLong("high_max_temp5 sreverse", board.game.maxReach);
		
		editor.putLong("undo score5 sreverse", board.game.savedScore);
		editor.putLong("real score5 sreverse", board.game.realScore);
		editor.putInt("step5 sreverse", board.game.moveCount);
		editor.putLong("max tile5 sreverse", board.game.maxExponent);
		editor.putLong("undo max tile5 sreverse", board.game.savedMaxExponent);
		editor.putLong("time5 sreverse", board.game.elapsedSeconds);
		editor.putInt("success5 sreverse", board.game.progress);
		editor.putBoolean("can undo5 sreverse", board.game.hasSnapshot);
		editor.putInt("game state5 sreverse", board.game.gameState);
		editor.putInt("undo game state5 sreverse", board.game.savedGameState);

		// The synchronous commit means storage is updated before onPause completes.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the shown board match storage.
		restoreState();
	}

	private void restoreState() {
		// No animation is left running on tiles that the loop below replaces.
		board.game.animator.cancelAnimations();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		for (int xx = 0; xx < board.game.grid.field.length; xx++) {
			for (int yy = 0; yy < board.game.grid.field[0].length; yy++) {
				// A -1 result means no stored key and keeps the cell, 0 clears it, and a positive
				// value creates a Tile. For example, 2 at "3 3 5 sreverse" yields new Tile(3, 3,
				// 2).
				int value = settings.getInt(xx + " " + yy + " 5 sreverse", -1);
				if (value > 0) {
					board.game.grid.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.grid.field[xx][yy] = null;

				// The undo grid is restored the same way.
				value = settings.getInt("undo5 sreverse" + xx + " " + yy, -1);
				if (value > 0) {
					board.game.grid.undoField[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.grid.undoField[xx][yy] = null;
			}
		}
		
		// Defaults are the current values, so a missing key changes nothing.
		board.game.score = settings.getLong("score5 sreverse", board.game.score);
		board.game.highScore = settings.getLong("high_score_temp5 sreverse", board.game.highScore);
		board.game.maxRealScore = settings.getLong("max_realscore_temp5 sreverse", board.game.maxRealScore);
		board.game.bestScoreAt2048 = settings.getLong("max_realscore2048_temp5 sreverse", board.game.bestScoreAt2048);
		board.game.maxReach = settings.getLong("high_max_temp5 sreverse", board.game.maxReach);
		board.game.savedScore = settings.getLong("undo score5 sreverse", board.game.savedScore);
		// This line runs before elapsedSeconds changes, so the fallback uses the old elapsed
		// value. A stored time of 45 makes both fields 45.
		board.game.previousSeconds = settings.getLong("time5 sreverse", board.game.elapsedSeconds);
		board.game.elapsedSeconds = settings.getLong("time5 sreverse", board.game.elapsedSeconds);
		board.game.moveCount = settings.getInt("step5 sreverse", board.game.moveCount);
		board.game.maxExponent = settings.getLong("max tile5 sreverse", board.game.maxExponent);
		board.game.savedMaxExponent = settings.getLong("undo max tile5 sreverse", board.game.savedMaxExponent);
		board.game.progress = settings.getInt("success5 sreverse", board.game.progress);
		board.game.realScore = settings.getLong("real score5 sreverse", board.game.realScore);
		board.game.hasSnapshot = settings.getBoolean("can undo5 sreverse", board.game.hasSnapshot);
		board.game.gameState = settings.getInt("game state5 sreverse", board.game.gameState);
		board.game.savedGameState = settings.getInt("undo game state5 sreverse", board.game.savedGameState);
		
	}

}
