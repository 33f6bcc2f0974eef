/*
 * Drives a GameView11 screen with a bottom ad banner and keeps its game in the default
 * SharedPreferences under keys marked with 8. saveState runs on pause and when instance state is
 * saved. loadState runs on create and on every resume, so the on-screen game always comes back
 * from the last write. Arrow keys call game.slide with a direction number.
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
 * Hosts a GameView11 full screen with an ad banner; the game is kept in the default
 * SharedPreferences under keys ending in "8".
 */
public class Main8Activity extends Activity {
	/**
	 * Assigned in onCreate before the first loadState call; all later methods use its game field.
	 */
	private GameView11 gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameView = new GameView11(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Missing flag reads as false.
		gameView.hasSaveState = sp.getBoolean("save_state8", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState8") ) {
				loadState();
			}
		}

		// Runs on every create, so stored preferences are restored even when savedInstanceState is
		// null; on a first launch nothing is found and the game stays as built.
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
		// FrameLayout stacks children in the order they are added, so the banner drawn last
		// overlays the full-size game view along the bottom.
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the menu key: returning true with no action stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Numbering for slide: 0 up, 1 right, 2 down, 3 left; any other key falls through to
			// the Activity default.
			gameView.game.slide(2);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			gameView.game.slide(0);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			gameView.game.slide(3);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			gameView.game.slide(1);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("hasState8", true);
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps stored data in step with what was last shown, and onResume
		// reads it back.
		saveState();
	}

	/**
	 * Writes every cell as an int, 0 for empty. A 16 at (0,3) is stored as "0 3 8" = 16, and its
	 * undo copy as "undo80 3". The undo board is indexed with the main board's sizes.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.board.field;
		Tile[][] undoField = gameView.game.board.undoField;

		editor.putInt("width8", field.length);
		editor.putInt("height8", field.length);
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 8", field[xx][yy].getValue());
				} else {
					editor.putInt(xx + " " + yy + " 8", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo8" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo8" + xx + " " + yy, 0);
				}
			}
		}

		// Counters stored with putLong must be read with getLong, and step, success and both
		// states with getInt; a mismatch throws ClassCastException.
		editor.putLong("score8", gameView.game.score);
		editor.putLong("high_score_temp8", gameView.game.highScore);
		editor.putLong("high_max_temp8", gameView.game.bestMaxTile);
		editor.putLong("max_realscore_temp8", gameView.game.bestEfficiency);
		editor.putLong("max_realscore2048_temp8", gameView.game.bestEfficiency2048);
		editor.putLong("high_max_temp8", gameView.game.bestMaxTile);
		editor.putLong("undo score8", gameView.game.undoScore);
		editor.putLong("real score8", gameView.game.efficiencyScore);

		editor.putInt("step8", gameView.game.moveCount);
		editor.putLong("max tile8", gameView.game.maxTile);
		editor.putLong("undo max tile8", gameView.game.undoMaxTile);
		editor.putLong("time8", gameView.game.playSeconds);
		editor.putInt("success8", gameView.game.progress);
		editor.putBoolean("can undo8", gameView.game.hasSnapshot);
		editor.putInt("game state8", gameView.game.gameState);
		editor.putInt("undo game state8", gameView.game.undoState);
		// Synchronous write; the returned success flag is ignored.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
	}

	private void loadState() {
		// Clears pending animations before the board tiles are swapped out.
		gameView.game.animator.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
				// Default -1 separates a missing key from an empty cell. Positive creates a Tile,
				// 0 sets null, and -1 leaves whatever the cell held.
				int value = sp.getInt(xx + " " + yy + " 8", -1);
				if (value > 0) {
					gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.board.field[xx][yy] = null;
				}

				int undoValue = sp.getInt("undo8" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.board.undoField[xx][yy] = null;
				}
			}
		}

		// Reading with the current value as default makes a missing key a no-op.
		gameView.game.score = sp.getLong("score8", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp8", gameView.game.highScore);
		gameView.game.bestEfficiency = sp.getLong("max_realscore_temp8", gameView.game.bestEfficiency);
		gameView.game.bestEfficiency2048 = sp.getLong("max_realscore2048_temp8", gameView.game.bestEfficiency2048);
		gameView.game.bestMaxTile = sp.getLong("high_max_temp8", gameView.game.bestMaxTile);
		gameView.game.undoScore = sp.getLong("undo score8", gameView.game.undoScore);
		// pausedSeconds and playSeconds both receive the stored time. If "time8" is absent,
		// pausedSeconds copies playSeconds before the next line reassigns it.
		gameView.game.pausedSeconds = sp.getLong("time8", gameView.game.playSeconds);
		gameView.game.playSeconds = sp.getLong("time8", gameView.game.playSeconds);
		gameView.game.moveCount = sp.getInt("step8", gameView.game.moveCount);
		gameView.game.maxTile = sp.getLong("max tile8", gameView.game.maxTile);
		gameView.game.undoMaxTile = sp.getLong("undo max tile8", gameView.game.undoMaxTile);
		gameView.game.progress = sp.getInt("success8", gameView.game.progress);
		gameView.game.efficiencyScore = sp.getLong("real score8", gameView.game.efficiencyScore);

		gameView.game.hasSnapshot = sp.getBoolean("can undo8", gameView.game.hasSnapshot);
		gameView.game.gameState = sp.getInt("game state8", gameView.game.gameState);
		gameView.game.undoState = sp.getInt("undo game state8", gameView.game.undoState);
	}
}
