/*
 * Shows a Game5sView full screen with an ad banner laid over its bottom, maps D-pad keys to moves,
 * and keeps the game in the default SharedPreferences under keys carrying "5 digitsq". saveState
 * serialises the board, the undo board and the score, timer, move and undo fields; loadState reads
 * them back into gameView.game. Pause and onSaveInstanceState trigger saving, and create and every
 * resume trigger loading. What was stored at the last pause therefore overrides in-memory values
 * whenever the activity comes back.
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
 * Hosts a Game5sView with an ad banner; its state keys end in "5 digitsq".
 */
public class Main5sActivity extends Activity {

	/**
	 * The game view; gameView.game holds the board, the tileAnimator and every counter persisted
	 * here.
	 */
	private Game5sView gameView;
	/**
	 * Ad unit id given to the AdView before loading.
	 */
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before loadState, which works through gameView.game.
		gameView = new Game5sView(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);


		// The activity reads this key but never writes it.
		gameView.hasSaveState = sp.getBoolean("save_state5 digitsq", false);



		// A bundle is present only when the activity is recreated, and the flag inside it comes
		// from onSaveInstanceState.
		if (savedInstanceState != null) {

			if (savedInstanceState.getBoolean("hasState5 digitsq") ) {
				loadState();
			}
		}

		// Called on every create regardless of the bundle, so a normal launch restores the
		// previous game as well; absent keys leave the defaults.
		loadState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		// The FrameLayout draws later children on top, so the ad overlays the game view instead of
		// resizing it.
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Full-width banner sized to its content, anchored to the bottom.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER);

		layout.addView(gameView, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		// The ad loads after the layout is installed.
		adView.loadAd(adRequest);


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the menu key without acting on it.
		if (keyCode == KeyEvent.KEYCODE_MENU){

			return true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// move takes 0 for up, 1 for right, 2 for down and 3 for left.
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

		// Unhandled keys, such as back, go to the superclass.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// The bundle carries only this marker; the game is written to preferences.
		savedInstanceState.putBoolean("hasState5 digitsq", true);
		saveState();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on each pause keeps the stored copy current while the activity is hidden.
		saveState();
	}

	private void saveState() {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The live board and the undo board, read directly and indexed with the same bounds.
		Tile[][] field = gameView.game.board.field;
		Tile[][] undoField = gameView.game.board.undoField;

		editor.putInt("width5 digitsq", field.length);
		editor.putInt("height5 digitsq", field.length);
		// The inner loop uses field[0].length, so the board is treated as rectangular and
		// undoField must match it. Example: cell (3, 1) holding 32 is stored as "3 1 5 digitsq" =
		// 32.
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 5 digitsq", field[xx][yy].getValue());
				} else {
					// Zero marks an empty cell, distinct from the -1 default the loader sees for a
					// missing key.
					editor.putInt(xx + " " + yy + " 5 digitsq", 0);
				}

				if (undoField[xx][yy] != null) {
					// Undo cells use keys like "undo5 digitsq3 1", which cannot clash with
					// live-cell keys.
					editor.putInt("undo5 digitsq" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo5 digitsq" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score5 digitsq", gameView.game.score);
		editor.putLong("high_score_temp5 digitsq", gameView.game.highScore);
		editor.putLong("high_max_temp5 digitsq", gameView.game.maxTileValue);
		editor.putLong("max_realscore_temp5 digitsq", gameView.game.maxRealScore);
		editor.putLong("max_realscore2048_temp5 digitsq", gameView.game.maxRealScore2048);
		editor.putLong("high_max_temp5 digitsq", gameView.game.maxTileValue);
		editor.putLong("undo score5 digitsq", gameView.game.savedScore);
		editor.putLong("real score5 digitsq", gameView.game.realScore);

		editor.putInt("step5 digitsq", gameView.game.moveCount);
		editor.putLong("max tile5 digitsq", gameView.game.maxTileExponent);
		editor.putLong("undo max tile5 digitsq", gameView.game.savedMaxTileExponent);
		editor.putLong("time5 digitsq", gameView.game.elapsedSeconds);
		editor.putInt("success5 digitsq", gameView.game.chancePercent);
		editor.putBoolean("can undo5 digitsq", gameView.game.hasSavedState);
		editor.putInt("game state5 digitsq", gameView.game.gameState);
		editor.putInt("undo game state5 digitsq", gameView.game.savedGameState);
		// commit blocks until written, so the save is complete before the caller returns.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads after every resume so the board matches storage.
		loadState();
	}

	private void loadState() {

		// Stops animations before the board's tiles are replaced.
		gameView.game.tileAnimator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
				// -1 means the key was never stored, so the cell is kept; 0 empties it; a positive
				// value becomes a new Tile. A stored 4 at "0 2 5 digitsq" gives new Tile(0, 2, 4).
				int value = sp.getInt(xx + " " + yy + " 5 digitsq", -1);
				if (value > 0) {
					gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.board.field[xx][yy] = null;
				}

				// The same rule applied to the undo board.
				int undoValue = sp.getInt("undo5 digitsq" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.board.undoField[xx][yy] = null;
				}
			}
		}

		// Fallbacks are the current field values, so a missing key leaves that field as it is.
		gameView.game.score = sp.getLong("score5 digitsq", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp5 digitsq", gameView.game.highScore);
		gameView.game.maxRealScore = sp.getLong("max_realscore_temp5 digitsq", gameView.game.maxRealScore);
		gameView.game.maxRealScore2048 = sp.getLong("max_realscore2048_temp5 digitsq", gameView.game.maxRealScore2048);
		gameView.game.maxTileValue = sp.getLong("high_max_temp5 digitsq", gameView.game.maxTileValue);
		gameView.game.savedScore = sp.getLong("undo score5 digitsq", gameView.game.savedScore);
		// previousSeconds is set while elapsedSeconds still has its old value, so it falls back to
		// that old value. A stored time of 300 sets both fields to 300.
		gameView.game.previousSeconds = sp.getLong("time5 digitsq", gameView.game.elapsedSeconds);
		gameView.game.elapsedSeconds = sp.getLong("time5 digitsq", gameView.game.elapsedSeconds);
		gameView.game.moveCount = sp.getInt("step5 digitsq", gameView.game.moveCount);
		gameView.game.maxTileExponent = sp.getLong("max tile5 digitsq", gameView.game.maxTileExponent);
		gameView.game.savedMaxTileExponent = sp.getLong("undo max tile5 digitsq", gameView.game.savedMaxTileExponent);
		gameView.game.chancePercent = sp.getInt("success5 digitsq", gameView.game.chancePercent);
		gameView.game.realScore = sp.getLong("real score5 digitsq", gameView.game.realScore);

		gameView.game.hasSavedState = sp.getBoolean("can undo5 digitsq", gameView.game.hasSavedState);
		gameView.game.gameState = sp.getInt("game state5 digitsq", gameView.game.gameState);
		gameView.game.savedGameState = sp.getInt("undo game state5 digitsq", gameView.game.savedGameState);
	}
}
