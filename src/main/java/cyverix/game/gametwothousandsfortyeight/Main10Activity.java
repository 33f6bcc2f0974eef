/*
 * Runs a GameView as the whole screen with a banner ad laid over its bottom edge, routes D-pad
 * keys to the game's move call, and persists the game in the default SharedPreferences. saveState
 * runs on every pause and whenever instance state is saved. loadState runs on create and on every
 * resume. As a result, the board, undo board, scores, counters and game states round-trip through
 * the preferences each time the activity leaves and returns to the foreground.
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
 * Hosts a GameView full screen with an ad banner; the game is kept in the default
 * SharedPreferences under keys ending in "10".
 */
public class Main10Activity extends Activity {
	/**
	 * Created first in onCreate; loadState and saveState both go through its game, so neither may
	 * run before it exists.
	 */
	private GameView gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameView = new GameView(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Defaults to false when the key has never been written, e.g. on first launch.
		gameView.hasSaveState = sp.getBoolean("save_state10", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState10") ) {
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

		// FrameLayout draws later children on top, so the ad, added second and anchored to the
		// bottom, overlays the lower part of the full-size game view.
		layout.addView(gameView, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed with no action. Each D-pad key passes the same direction code a
		// swipe would: 0 up, 1 right, 2 down, 3 left. Unhandled keys go to the default handling.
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
		savedInstanceState.putBoolean("hasState10", true);
		// The bundle only carries this marker; the game itself goes to SharedPreferences.
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}

	/**
	 * Writes every cell of the current and undo boards, then the scores, counters and states, all
	 * through one editor. commit() writes them synchronously before returning.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.board.field;
		Tile[][] undoField = gameView.game.board.undoField;

		editor.putInt("width10", field.length);
		editor.putInt("height10", field.length);
		// Both boards are indexed with the current field's dimensions, so undoField must be at
		// least as large, and field[0] needs at least one row.
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					// Empty cells are written as 0 so a later load can clear them. A cell at xx =
					// 2, yy = 3 uses the key "2 3 10", and its undo twin uses "undo102 3".
					editor.putInt(xx + " " + yy + " 10", field[xx][yy].getValue());
				} else {
					editor.putInt(xx + " " + yy + " 10", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo10" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo10" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score10", gameView.game.score);
		editor.putLong("high_score_temp10", gameView.game.highScore);
		editor.putLong("high_max_temp10", gameView.game.bestMaxTile);
		editor.putLong("max_realscore_temp10", gameView.game.bestScorePerSecond);
		editor.putLong("max_realscore2048_temp10", gameView.game.bestScoreAt2048);
		editor.putLong("high_max_temp10", gameView.game.bestMaxTile);
		editor.putLong("undo score10", gameView.game.previousScore);
		editor.putLong("real score10", gameView.game.scorePerSecond);

		editor.putInt("step10", gameView.game.turnCount);
		editor.putLong("max tile10", gameView.game.maxTile);
		editor.putLong("undo max tile10", gameView.game.restoredMaxTile);
		editor.putLong("time10", gameView.game.elapsedSeconds);
		editor.putInt("success10", gameView.game.progress);
		editor.putBoolean("can undo10", gameView.game.hasUndoState);
		editor.putInt("game state10", gameView.game.gameState);
		editor.putInt("undo game state10", gameView.game.undoGameState);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
	}

	private void loadState() {
		gameView.game.animations.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
				// A default of -1 marks a missing key, which leaves the cell as it is. A 0 clears
				// the cell, and any positive value builds a new Tile at that position; e.g. a
				// stored 8 under "1 0 10" becomes new Tile(1, 0, 8).
				int value = sp.getInt(xx + " " + yy + " 10", -1);
				if (value > 0) {
					gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.board.field[xx][yy] = null;
				}

				int undoValue = sp.getInt("undo10" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.board.undoField[xx][yy] = null;
				}
			}
		}

		// Each scalar uses its current in-memory value as the default, so a key that was never
		// written leaves that field unchanged.
		gameView.game.score = sp.getLong("score10", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp10", gameView.game.highScore);
		gameView.game.bestScorePerSecond = sp.getLong("max_realscore_temp10", gameView.game.bestScorePerSecond);
		gameView.game.bestScoreAt2048 = sp.getLong("max_realscore2048_temp10", gameView.game.bestScoreAt2048);
		gameView.game.bestMaxTile = sp.getLong("high_max_temp10", gameView.game.bestMaxTile);
		gameView.game.previousScore = sp.getLong("undo score10", gameView.game.previousScore);
		// accumulatedSeconds and elapsedSeconds both take the one stored "time10" value, so they
		// start equal after a load.
		gameView.game.accumulatedSeconds = sp.getLong("time10", gameView.game.elapsedSeconds);
		gameView.game.elapsedSeconds = sp.getLong("time10", gameView.game.elapsedSeconds);
		gameView.game.turnCount = sp.getInt("step10", gameView.game.turnCount);
		gameView.game.maxTile = sp.getLong("max tile10", gameView.game.maxTile);
		gameView.game.restoredMaxTile = sp.getLong("undo max tile10", gameView.game.restoredMaxTile);
		gameView.game.progress = sp.getInt("success10", gameView.game.progress);
		gameView.game.scorePerSecond = sp.getLong("real score10", gameView.game.scorePerSecond);

		gameView.game.hasUndoState = sp.getBoolean("can undo10", gameView.game.hasUndoState);
		gameView.game.gameState = sp.getInt("game state10", gameView.game.gameState);
		gameView.game.undoGameState = sp.getInt("undo game state10", gameView.game.undoGameState);
	}
}
