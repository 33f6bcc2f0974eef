/*
 * Runs one game mode on a full-screen GameView3, with a banner ad laid over its bottom edge and
 * the D-pad keys passed to the game's move method. The whole game lives in the default
 * SharedPreferences, under keys ending in "10 digitsq". saveState writes the board, the undo board
 * and the counters, and loadState reads them back into gameView.game, so the two methods must use
 * identical key strings. onPause and onSaveInstanceState save, while onCreate and onResume load,
 * so a game outlasts pausing, stopping or recreation of the activity.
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

public class Main10sActivity extends Activity {

	private GameView3 gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameView = new GameView3(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);


		// The save flag is read from preferences, not from the Bundle. A missing key gives false.
		gameView.hasSaveState = sp.getBoolean("save_state10 digitsq", false);



		// The Bundle carries only a marker set in onSaveInstanceState. The game data itself is
		// always read from preferences by loadState.
		if (savedInstanceState != null) {

			if (savedInstanceState.getBoolean("hasState10 digitsq") ) {
				loadState();
			}
		}

		// Runs whether or not a Bundle arrived, so a cold start also picks up whatever the last
		// pause committed. With no stored keys every read falls back to the current value, and the
		// fresh game is left as it is.
		loadState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);
		// ads

		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER);

		layout.addView(gameView, params);
		// Added after the game view, so the FrameLayout draws the ad above it, pinned to the
		// bottom and only as tall as its content.
		layout.addView(adView, adParams);
		setContentView(layout);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key is consumed with no action, so the default handling never sees it.
		if (keyCode == KeyEvent.KEYCODE_MENU){

			return true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Directions are numbered clockwise from up: 0 up, 1 right, 2 down, 3 left. Returning
			// true marks the key as handled.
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

		// Every other key falls through to the normal Activity handling.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putBoolean("hasState10 digitsq", true);
		// The game is also written to preferences here, since that is what onCreate restores from.
		saveState();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on each pause keeps preferences current before the process can be killed.
		saveState();
	}

	private void saveState() {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Both arrays are read straight from the board. The inner loop takes its length from row
		// 0, so every row is expected to be as long as the first.
		Tile[][] field = gameView.game.board.field;
		Tile[][] undoField = gameView.game.board.undoField;

		editor.putInt("width10 digitsq", field.length);
		editor.putInt("height10 digitsq", field.length);
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					// Cell keys are "x y 10 digitsq", for example "2 3 10 digitsq" for x=2, y=3.
					// Empty cells are stored as 0, which loadState turns back into null.
					editor.putInt(xx + " " + yy + " 10 digitsq", field[xx][yy].getValue());
				} else {
					editor.putInt(xx + " " + yy + " 10 digitsq", 0);
				}

				if (undoField[xx][yy] != null) {
					// Undo cells use the prefix followed by the coordinates, for example "undo10
					// digitsq2 3".
					editor.putInt("undo10 digitsq" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo10 digitsq" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score10 digitsq", gameView.game.score);
		editor.putLong("high_score_temp10 digitsq", gameView.game.highScore);
		editor.putLong("high_max_temp10 digitsq", gameView.game.maxTileValue);
		editor.putLong("max_realscore_temp10 digitsq", gameView.game.maxRealScore);
		editor.putLong("max_realscore2048_temp10 digitsq", gameView.game.maxRealScore2048);
		editor.putLong("high_max_temp10 digitsq", gameView.game.maxTileValue);
		editor.putLong("undo score10 digitsq", gameView.game.savedScore);
		editor.putLong("real score10 digitsq", gameView.game.realScore);

		editor.putInt("step10 digitsq", gameView.game.moveCount);
		editor.putLong("max tile10 digitsq", gameView.game.maxTileExponent);
		editor.putLong("undo max tile10 digitsq", gameView.game.savedMaxTileExponent);
		editor.putLong("time10 digitsq", gameView.game.elapsedSeconds);
		editor.putInt("success10 digitsq", gameView.game.chancePercent);
		editor.putBoolean("can undo10 digitsq", gameView.game.hasSavedState);
		editor.putInt("game state10 digitsq", gameView.game.gameState);
		editor.putInt("undo game state10 digitsq", gameView.game.savedGameState);
		// commit writes synchronously, so the data is stored before onPause returns.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the board is reloaded on every return to the
		// foreground from what the last pause wrote.
		loadState();
	}

	private void loadState() {

		// Animations are cancelled first, so none keep running against tiles that are about to be
		// replaced.
		gameView.game.tileAnimator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// The grid size comes from the live board array, not from the stored width and height.
		for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
				// The default -1 marks a missing key, and such a cell keeps its current tile. A 0
				// clears the cell, and a positive value builds a new Tile. For example, 8 stored
				// at "1 0 10 digitsq" gives Tile(1, 0, 8).
				int value = sp.getInt(xx + " " + yy + " 10 digitsq", -1);
				if (value > 0) {
					gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.board.field[xx][yy] = null;
				}

				// The undo board follows the same three cases: -1 leaves the cell, 0 empties it,
				// and a positive value rebuilds it.
				int undoValue = sp.getInt("undo10 digitsq" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.board.undoField[xx][yy] = null;
				}
			}
		}

		// Each read uses the field's current value as its default, so a key that was never written
		// leaves that field unchanged.
		gameView.game.score = sp.getLong("score10 digitsq", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp10 digitsq", gameView.game.highScore);
		gameView.game.maxRealScore = sp.getLong("max_realscore_temp10 digitsq", gameView.game.maxRealScore);
		gameView.game.maxRealScore2048 = sp.getLong("max_realscore2048_temp10 digitsq", gameView.game.maxRealScore2048);
		gameView.game.maxTileValue = sp.getLong("high_max_temp10 digitsq", gameView.game.maxTileValue);
		gameView.game.savedScore = sp.getLong("undo score10 digitsq", gameView.game.savedScore);
		// previousSeconds and elapsedSeconds both take the stored time, so they start equal.
		gameView.game.previousSeconds = sp.getLong("time10 digitsq", gameView.game.elapsedSeconds);
		gameView.game.elapsedSeconds = sp.getLong("time10 digitsq", gameView.game.elapsedSeconds);
		gameView.game.moveCount = sp.getInt("step10 digitsq", gameView.game.moveCount);
		gameView.game.maxTileExponent = sp.getLong("max tile10 digitsq", gameView.game.maxTileExponent);
		gameView.game.savedMaxTileExponent = sp.getLong("undo max tile10 digitsq", gameView.game.savedMaxTileExponent);
		gameView.game.chancePercent = sp.getInt("success10 digitsq", gameView.game.chancePercent);
		gameView.game.realScore = sp.getLong("real score10 digitsq", gameView.game.realScore);

		gameView.game.hasSavedState = sp.getBoolean("can undo10 digitsq", gameView.game.hasSavedState);
		gameView.game.gameState = sp.getInt("game state10 digitsq", gameView.game.gameState);
		gameView.game.savedGameState = sp.getInt("undo game state10 digitsq", gameView.game.savedGameState);
	}
}
