/*
 * Shows a GameView12 with an ad banner over its bottom edge and persists that game in the default
 * SharedPreferences under keys marked with 9. Pausing or saving instance state copies the main
 * board, the undo board and every counter out. Creating and resuming copy them back in, field by
 * field. Direction keys map to move numbers 0 to 3.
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
 * Hosts a GameView12 full screen with an ad banner; the game is kept in the default
 * SharedPreferences under keys ending in "9".
 */
public class Main9Activity extends Activity {
	/**
	 * Built in onCreate; saveState, loadState and onKeyDown all reach the game through it.
	 */
	private GameView12 gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameView = new GameView12(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		gameView.hasSaveState = sp.getBoolean("save_state9", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState9") ) {
				loadState();
			}
		}

		// Not tied to the bundle flag above: it always runs, so data left by the last onPause is
		// restored on a cold start too. With no stored keys, nothing changes.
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

		layout.addView(gameView, params);
		// Second child of the FrameLayout, so it is drawn over the game view; bottom gravity pins
		// it to the lower edge.
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu presses are consumed and do nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// move takes 0 for up, 1 for right, 2 for down, 3 for left.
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
		// Only this flag goes into the bundle; the game data is written by saveState.
		savedInstanceState.putBoolean("hasState9", true);
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}

	/**
	 * Cells go in as ints, with 0 for an empty cell. A 4 at (2,1) is stored as "2 1 9" = 4, and
	 * its undo value as "undo92 1". The undo loop uses field's sizes, so undoField must match
	 * them.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.board.field;
		Tile[][] undoField = gameView.game.board.undoField;

		editor.putInt("width9", field.length);
		editor.putInt("height9", field.length);
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 9", field[xx][yy].getValue());
				} else {
					editor.putInt(xx + " " + yy + " 9", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo9" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo9" + xx + " " + yy, 0);
				}
			}
		}

		// Types must match loadState: putLong keys read with getLong, putInt keys with getInt, or
		// the read throws ClassCastException.
		editor.putLong("score9", gameView.game.score);
		editor.putLong("high_score_temp9", gameView.game.bestScore);
		editor.putLong("high_max_temp9", gameView.game.bestReach);
		editor.putLong("max_realscore_temp9", gameView.game.bestRealScore);
		editor.putLong("max_realscore2048_temp9", gameView.game.best2048Score);
		editor.putLong("high_max_temp9", gameView.game.bestReach);
		editor.putLong("undo score9", gameView.game.savedScore);
		editor.putLong("real score9", gameView.game.rate);

		editor.putInt("step9", gameView.game.moves);
		editor.putLong("max tile9", gameView.game.maxTile);
		editor.putLong("undo max tile9", gameView.game.savedMaxTile);
		editor.putLong("time9", gameView.game.seconds);
		editor.putInt("success9", gameView.game.progress);
		editor.putBoolean("can undo9", gameView.game.undoAvailable);
		editor.putInt("game state9", gameView.game.state);
		editor.putInt("undo game state9", gameView.game.savedState);
		// Writes to storage before returning; the boolean result goes unused.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
	}

	private void loadState() {
		// Cancels animations first, because the tiles they act on are about to be replaced.
		gameView.game.animator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
				// Missing keys give -1. A value above 0 becomes a fresh Tile, 0 means empty, and
				// -1 keeps the current cell.
				int value = sp.getInt(xx + " " + yy + " 9", -1);
				if (value > 0) {
					gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.board.field[xx][yy] = null;
				}

				int undoValue = sp.getInt("undo9" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.board.undoField[xx][yy] = null;
				}
			}
		}

		// Each read falls back to the field's present value, so absent keys leave it unchanged.
		gameView.game.score = sp.getLong("score9", gameView.game.score);
		gameView.game.bestScore = sp.getLong("high_score_temp9", gameView.game.bestScore);
		gameView.game.bestRealScore = sp.getLong("max_realscore_temp9", gameView.game.bestRealScore);
		gameView.game.best2048Score = sp.getLong("max_realscore2048_temp9", gameView.game.best2048Score);
		gameView.game.bestReach = sp.getLong("high_max_temp9", gameView.game.bestReach);
		gameView.game.savedScore = sp.getLong("undo score9", gameView.game.savedScore);
		// timeOffset and seconds get the same stored time. Without "time9", timeOffset takes
		// seconds as it was before the next line.
		gameView.game.timeOffset = sp.getLong("time9", gameView.game.seconds);
		gameView.game.seconds = sp.getLong("time9", gameView.game.seconds);
		gameView.game.moves = sp.getInt("step9", gameView.game.moves);
		gameView.game.maxTile = sp.getLong("max tile9", gameView.game.maxTile);
		gameView.game.savedMaxTile = sp.getLong("undo max tile9", gameView.game.savedMaxTile);
		gameView.game.progress = sp.getInt("success9", gameView.game.progress);
		gameView.game.rate = sp.getLong("real score9", gameView.game.rate);

		gameView.game.undoAvailable = sp.getBoolean("can undo9", gameView.game.undoAvailable);
		gameView.game.state = sp.getInt("game state9", gameView.game.state);
		gameView.game.savedState = sp.getInt("undo game state9", gameView.game.savedState);
	}
}
