/*
 * Runs the GameView4 variant: the view fills the activity, a banner ad overlays its bottom, and
 * D-pad keys call board.game.move with a direction code. Game data is kept in the default
 * SharedPreferences under keys ending in "reverse". saveState writes it on pause and
 * instance-state save, and restoreState reads it on creation and on every resume. The two methods
 * must agree on every key and value type; a key written as a long and read as an int throws at
 * load time.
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
 * Hosts a GameView4 full screen with a banner ad over its bottom; the game is kept in the default
 * SharedPreferences under keys ending in "reverse".
 */
public class Main4reverseActivity extends Activity {
	/**
	 * Holds the game view; its game object is what the key handler and both persistence methods
	 * read and write.
	 */
	private GameView4 board;
	private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		board = new GameView4(this);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The view's save_state flag is loaded from preferences, false when it has never been
		// stored.
		board.hasSaveState = settings.getBoolean("save_state reverse", false);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState reverse")) {
				restoreState();
			}
		}

		// Loads the saved game into board.game. With no saved keys, every field keeps the value
		// the view was built with.
		restoreState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Full width, wrap height, bottom-centred: the banner lies over the lower part of the
		// game.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Drawing order follows adding order, so the banner stays on top of the game.
		layout.addView(board, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is consumed. Down, up, left and right send codes 2, 0, 3 and 1 to move, and
		// anything else goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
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
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		// The bundle gets only this flag; the board is persisted in preferences by saveState.
		out.putBoolean("hasState reverse", true);
		saveState();
	}
	@Override
	protected void onPause() {
		super.onPause();
		saveState();
	}
	/**
	 * Stores both grids and the scalar game values with one editor and one commit.
	 */
	private void saveState() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = settings.edit();
		Tile[][] field = board.game.tiles.field;
		Tile[][] undoField = board.game.tiles.undoField;

		editor.putInt("width reverse", field.length);
		editor.putInt("height reverse", field.length);
		// Each column is assumed to be as long as column 0. Cell (3, 1) is stored under "3 1 4
		// reverse", and its undo cell under "undo reverse" followed by "3 1".
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 4 reverse", field[xx][yy].getValue());
				} else {
					// 0 marks an empty cell, so restoreState can clear it. A key that is absent
					// reads as -1 and leaves the cell alone.
					editor.putInt(xx + " " + yy+ " 4 reverse", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo reverse" + xx + " " + yy,
							undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo reverse" + xx + " " + yy, 0);
				}
			}
		}

		// Scores and records are written as longs, matching the getLong calls in restoreState.
		editor.putLong("score reverse", board.game.score);
		editor.putLong("high_score_temp reverse", board.game.bestScore);
		editor.putLong("high_max_temp reverse", board.game.bestMaxTile);
		editor.putLong("max_realscore_temp reverse", board.game.bestRealScore);
		editor.putLong("max_realscore2048_temp reverse", board.game.bestRealScore2048);

		editor.putLong("high_max_temp reverse", board.game.bestMaxTile);
		
		editor.putLong("undo score reverse", board.game.undoScore);
		editor.putLong("real score reverse", board.game.realScore);
		// turnCount, progress and the two state codes are ints.
		editor.putInt("step reverse", board.game.turnCount);
		editor.putLong("max tile reverse", board.game.maxTileExponent);
		editor.putLong("undo max tile reverse", board.game.undoMaxTileExponent);
		editor.putLong("time reverse", board.game.lastPlaySeconds);
		editor.putInt("success reverse", board.game.progress);
		editor.putBoolean("can undo reverse", board.game.canUndo);
		editor.putInt("game state reverse", board.game.gameState);
		editor.putInt("undo game state reverse", board.game.undoState);

		// commit() writes synchronously before returning.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called after onCreate too, so the game is reloaded every time the activity comes to the
		// front.
		restoreState();
	}

	/**
	 * Reverses saveState. Each getter falls back to the field's current value, so keys that are
	 * missing leave fields unchanged.
	 */
	private void restoreState() {
		// Stops animations before the tiles they may be moving are replaced.
		board.game.animations.cancelAnimations();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Loops over the live grid's size; the stored width and height are not read.
		for (int xx = 0; xx < board.game.tiles.field.length; xx++) {
			for (int yy = 0; yy < board.game.tiles.field[0].length; yy++) {
				// A stored 2 becomes new Tile(xx, yy, 2), a 0 empties the cell, and -1 (no key)
				// keeps what is there. value is reused below for the undo grid.
				int value = settings.getInt(xx + " " + yy + " 4 reverse", -1);
				if (value > 0) {
					board.game.tiles.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.tiles.field[xx][yy] = null;

				value = settings.getInt("undo reverse" + xx + " " + yy, -1);
				if (value > 0) {
					board.game.tiles.undoField[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.tiles.undoField[xx][yy] = null;
			}
		}
		
		board.game.score = settings.getLong("score reverse", board.game.score);
		board.game.bestScore = settings.getLong("high_score_temp reverse", board.game.bestScore);
		board.game.bestRealScore = settings.getLong("max_realscore_temp reverse", board.game.bestRealScore);
		board.game.bestRealScore2048 = settings.getLong("max_realscore2048_temp reverse", board.game.bestRealScore2048);
		board.game.bestMaxTile = settings.getLong("high_max_temp reverse", board.game.bestMaxTile);
		board.game.undoScore = settings.getLong("undo score reverse", board.game.undoScore);
		// previousPlaySeconds is set before lastPlaySeconds changes, so without a stored time it
		// takes the old lastPlaySeconds. Otherwise both take the stored seconds.
		board.game.previousPlaySeconds = settings.getLong("time reverse", board.game.lastPlaySeconds);
		board.game.lastPlaySeconds = settings.getLong("time reverse", board.game.lastPlaySeconds);
		board.game.turnCount = settings.getInt("step reverse", board.game.turnCount);
		board.game.maxTileExponent = settings.getLong("max tile reverse", board.game.maxTileExponent);
		board.game.undoMaxTileExponent = settings.getLong("undo max tile reverse", board.game.undoMaxTileExponent);
		board.game.progress = settings.getInt("success reverse", board.game.progress);
		board.game.realScore = settings.getLong("real score reverse", board.game.realScore);
		// canUndo is restored along with the undo grid read in the loop above.
		board.game.canUndo = settings.getBoolean("can undo reverse", board.game.canUndo);
		board.game.gameState = settings.getInt("game state reverse", board.game.gameState);
		board.game.undoState = settings.getInt("undo game state reverse", board.game.undoState);
		
	}

}
