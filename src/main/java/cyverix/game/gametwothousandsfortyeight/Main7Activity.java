/*
 * Runs one game screen: a GameView10 fills the window and an ad banner sits over its bottom edge.
 * The board, the undo board and the counters of gameView.game are written to the default
 * SharedPreferences when the screen pauses or saves instance state. They are read back on create
 * and on resume. Every key carries a 7, which keeps this screen's data apart from other screens'
 * data in the same file. D-pad presses become move directions 0 to 3.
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
 * Hosts a GameView10 full screen with an ad banner; the game is kept in the default
 * SharedPreferences under keys ending in "7".
 */
public class Main7Activity extends Activity {
	/**
	 * Set in onCreate; every other method goes through gameView.game, so none of them can run
	 * before onCreate.
	 */
	private GameView10 gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameView = new GameView10(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		gameView.hasSaveState = sp.getBoolean("save_state7", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState7") ) {
				loadState();
			}
		}

		// Runs whether or not there is saved instance state, so a fresh start still restores what
		// onPause last wrote; with nothing stored, the game keeps its starting values.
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
		// Added after the game view, so FrameLayout draws the banner on top of the game's bottom
		// edge.
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed with no action, so the default menu handling never runs.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Directions used here: 0 up, 1 right, 2 down, 3 left.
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
		// The bundle holds only this flag; the game itself goes to preferences.
		savedInstanceState.putBoolean("hasState7", true);
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}

	/**
	 * Each cell is stored as an int, 0 for empty. Cell (1,2) holding 8 becomes key "1 2 7" = 8,
	 * and its undo cell becomes key "undo71 2". undoField is walked with field's bounds, so it
	 * must be at least as large.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.board.field;
		Tile[][] undoField = gameView.game.board.undoField;

		editor.putInt("width7", field.length);
		editor.putInt("height7", field.length);
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 7", field[xx][yy].getValue());
				} else {
					editor.putInt(xx + " " + yy + " 7", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo7" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo7" + xx + " " + yy, 0);
				}
			}
		}

		// Each counter is read back with the type it is written with; getInt on a key written by
		// putLong throws ClassCastException, so a put and its get must change together.
		editor.putLong("score7", gameView.game.score);
		editor.putLong("high_score_temp7", gameView.game.highScore);
		editor.putLong("high_max_temp7", gameView.game.highestTile);
		editor.putLong("max_realscore_temp7", gameView.game.bestRealScore);
		editor.putLong("max_realscore2048_temp7", gameView.game.bestRealScore2048);
		editor.putLong("high_max_temp7", gameView.game.highestTile);
		editor.putLong("undo score7", gameView.game.undoScore);
		editor.putLong("real score7", gameView.game.realScore);

		editor.putInt("step7", gameView.game.moveCount);
		editor.putLong("max tile7", gameView.game.maxTileReached);
		editor.putLong("undo max tile7", gameView.game.undoMaxTileReached);
		editor.putLong("time7", gameView.game.lastElapsed);
		editor.putInt("success7", gameView.game.progress);
		editor.putBoolean("can undo7", gameView.game.hasUndo);
		editor.putInt("game state7", gameView.game.gameState);
		editor.putInt("undo game state7", gameView.game.undoState);
		// commit writes synchronously; its success result is not checked.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
	}

	private void loadState() {
		// Stops running animations before the tiles below are replaced.
		gameView.game.animator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
				// -1 marks a missing key. A positive value builds a new Tile, 0 empties the cell,
				// and -1 leaves the cell as it is.
				int value = sp.getInt(xx + " " + yy + " 7", -1);
				if (value > 0) {
					gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.board.field[xx][yy] = null;
				}

				int undoValue = sp.getInt("undo7" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.board.undoField[xx][yy] = null;
				}
			}
		}

		// Each field's current value is the default, so a missing key changes nothing.
		gameView.game.score = sp.getLong("score7", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp7", gameView.game.highScore);
		gameView.game.bestRealScore = sp.getLong("max_realscore_temp7", gameView.game.bestRealScore);
		gameView.game.bestRealScore2048 = sp.getLong("max_realscore2048_temp7", gameView.game.bestRealScore2048);
		gameView.game.highestTile = sp.getLong("high_max_temp7", gameView.game.highestTile);
		gameView.game.undoScore = sp.getLong("undo score7", gameView.game.undoScore);
		// Both fields get the stored time; without "time7", timeBase takes lastElapsed's current
		// value, read before the next line overwrites it.
		gameView.game.timeBase = sp.getLong("time7", gameView.game.lastElapsed);
		gameView.game.lastElapsed = sp.getLong("time7", gameView.game.lastElapsed);
		gameView.game.moveCount = sp.getInt("step7", gameView.game.moveCount);
		gameView.game.maxTileReached = sp.getLong("max tile7", gameView.game.maxTileReached);
		gameView.game.undoMaxTileReached = sp.getLong("undo max tile7", gameView.game.undoMaxTileReached);
		gameView.game.progress = sp.getInt("success7", gameView.game.progress);
		gameView.game.realScore = sp.getLong("real score7", gameView.game.realScore);

		gameView.game.hasUndo = sp.getBoolean("can undo7", gameView.game.hasUndo);
		gameView.game.gameState = sp.getInt("game state7", gameView.game.gameState);
		gameView.game.undoState = sp.getInt("undo game state7", gameView.game.undoState);
	}
}
