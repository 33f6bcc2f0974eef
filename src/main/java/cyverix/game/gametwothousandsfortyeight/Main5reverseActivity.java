/*
 * Builds a screen that lays a GameView7 over the whole window with a banner ad on top of its
 * bottom edge. D-pad presses go to the game as direction codes. The game is mirrored between
 * memory and the default SharedPreferences: saveState writes both grids and every counter, and
 * restoreState reads the same keys back into board.game. Saving runs from onPause and
 * onSaveInstanceState, and restoring runs from onCreate and from every onResume. Any key that
 * exists in storage therefore replaces the value the game holds when the activity returns to the
 * front.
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
 * Hosts a GameView7 full screen with a banner ad over its bottom; the game is kept in the default
 * SharedPreferences under keys ending in "5 reverse".
 */
public class Main5reverseActivity extends Activity {
	/**
	 * The view whose game field holds the grids, the counters and the animator that saveState and
	 * restoreState copy to and from preferences.
	 */
	private GameView7 board;
	/**
	 * Ad unit id handed to the AdView before its request is loaded.
	 */
	private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be built before restoreState runs, because restoreState reaches into board.game.
		board = new GameView7(this);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// This activity reads this flag for the view but never writes it.
		board.hasSaveState = settings.getBoolean("save_state5 reverse", false);

		// A non-null bundle means the activity is being recreated; onSaveInstanceState sets the
		// flag checked here.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState5 reverse")) {
				restoreState();
			}
		}

		// Runs on every create, with or without a bundle, so a fresh launch also picks up the last
		// saved game; keys that were never written leave the game's initial values in place.
		restoreState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		// A FrameLayout stacks its children in the order they are added, so the ad, added second,
		// is drawn over the board instead of taking space from it.
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The ad spans the full width, takes its own height and is pinned to the bottom.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layout.addView(board, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		// The request is built and loaded only after the layout is set as the content.
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Direction codes passed to move are 0 up, 1 right, 2 down and 3 left, following the
			// D-pad branches here.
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
		// Any other key, such as back, gets the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		// The board itself goes to preferences and not to the bundle; the bundle only carries this
		// marker for onCreate.
		out.putBoolean("hasState5 reverse", true);
		saveState();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Because this runs on every pause, the stored game is current whenever the activity
		// leaves the front.
		saveState();
	}
	private void saveState() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = settings.edit();
		// These are the game's live arrays, read in place.
		Tile[][] field = board.game.board.field;
		Tile[][] undoField = board.game.board.undoField;

		editor.putInt("width5 reverse", field.length);
		editor.putInt("height5 reverse", field.length);
		// The inner bound comes from field[0].length, so the grid is taken as rectangular and
		// undoField must be at least as large. For example, cell xx=2, yy=3 holding 4 is written
		// under the key "2 3 5 reverse" with the value 4.
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 5 reverse", field[xx][yy].getValue());
				} else {
					// Empty cells are written as 0 rather than removed, so restoreState can tell a
					// cleared cell (0) from a key that was never written (-1).
					editor.putInt(xx + " " + yy+ " 5 reverse", 0);
				}

				if (undoField[xx][yy] != null) {
					// Undo keys put the coordinates after the suffix, as in "undo5 reverse2 3", so
					// they can never match a live-cell key.
					editor.putInt("undo5 reverse" + xx + " " + yy,
							undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo5 reverse" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score5 reverse", board.game.score);
		editor.putLong("high_score_temp5 reverse", board.game.highScore);
		editor.putLong("high_max_temp5 reverse", board.game.highestTile);
		editor.putLong("max_realscore_temp5 reverse", board.game.highestRealScore);
		editor.putLong("max_realscore2048_temp5 reverse", board.game.realScoreAt2048);

		editor.putLong("high_max_temp5 reverse", board.game.highestTile);
		
		editor.putLong("undo score5 reverse", board.game.savedScore);
		editor.putLong("real score5 reverse", board.game.realScore);
		editor.putInt("step5 reverse", board.game.moves);
		editor.putLong("max tile5 reverse", board.game.bestLevel);
		editor.putLong("undo max tile5 reverse", board.game.savedBestLevel);
		editor.putLong("time5 reverse", board.game.elapsedSeconds);
		editor.putInt("success5 reverse", board.game.progress);
		editor.putBoolean("can undo5 reverse", board.game.hasSavedState);
		editor.putInt("game state5 reverse", board.game.gameState);
		editor.putInt("undo game state5 reverse", board.game.savedGameState);

		// commit writes synchronously before it returns, so the data is stored by the time onPause
		// finishes.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the front, replacing in-memory values with the last saved
		// ones.
		restoreState();
	}

	private void restoreState() {
		// Cancels running animations first, so none keeps acting on tiles that are about to be
		// replaced.
		board.game.animator.cancelAnimations();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		for (int xx = 0; xx < board.game.board.field.length; xx++) {
			for (int yy = 0; yy < board.game.board.field[0].length; yy++) {
				// The default of -1 separates three cases. A missing key leaves the cell as it is,
				// 0 clears it, and a positive value builds a new Tile. For example, a stored 8 at
				// "1 0 5 reverse" gives new Tile(1, 0, 8).
				int value = settings.getInt(xx + " " + yy + " 5 reverse", -1);
				if (value > 0) {
					board.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.board.field[xx][yy] = null;

				// The undo grid follows the same three-way rule under its own keys.
				value = settings.getInt("undo5 reverse" + xx + " " + yy, -1);
				if (value > 0) {
					board.game.board.undoField[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.board.undoField[xx][yy] = null;
			}
		}
		
		// Each read falls back to the game's current value, so a missing key leaves that field
		// unchanged.
		board.game.score = settings.getLong("score5 reverse", board.game.score);
		board.game.highScore = settings.getLong("high_score_temp5 reverse", board.game.highScore);
		board.game.highestRealScore = settings.getLong("max_realscore_temp5 reverse", board.game.highestRealScore);
		board.game.realScoreAt2048 = settings.getLong("max_realscore2048_temp5 reverse", board.game.realScoreAt2048);
		board.game.highestTile = settings.getLong("high_max_temp5 reverse", board.game.highestTile);
		board.game.savedScore = settings.getLong("undo score5 reverse", board.game.savedScore);
		// pausedSeconds is read before elapsedSeconds is overwritten, so with no stored time it
		// takes the old elapsed value. With a stored time of 125, both fields end up at 125.
		board.game.pausedSeconds = settings.getLong("time5 reverse", board.game.elapsedSeconds);
		board.game.elapsedSeconds = settings.getLong("time5 reverse", board.game.elapsedSeconds);
		board.game.moves = settings.getInt("step5 reverse", board.game.moves);
		board.game.bestLevel = settings.getLong("max tile5 reverse", board.game.bestLevel);
		board.game.savedBestLevel = settings.getLong("undo max tile5 reverse", board.game.savedBestLevel);
		board.game.progress = settings.getInt("success5 reverse", board.game.progress);
		board.game.realScore = settings.getLong("real score5 reverse", board.game.realScore);
		board.game.hasSavedState = settings.getBoolean("can undo5 reverse", board.game.hasSavedState);
		board.game.gameState = settings.getInt("game state5 reverse", board.game.gameState);
		board.game.savedGameState = settings.getInt("undo game state5 reverse", board.game.savedGameState);
		
	}

}
