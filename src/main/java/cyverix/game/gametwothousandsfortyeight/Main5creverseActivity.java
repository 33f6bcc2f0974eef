/*
 * Hosts a GameBoardView full-screen with a banner ad laid over its bottom edge, turns D-pad
 * presses into the game's move directions, and keeps the whole game in the default
 * SharedPreferences under keys tagged "5 creverse". saveState runs on onPause and
 * onSaveInstanceState and writes the current and undo grids cell by cell, plus the scores,
 * counters and state flags. restoreState runs from onCreate and onResume and reads the same keys
 * back into board.game. Any key never written leaves the in-memory value as it was.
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
 * All game state is reached through board.game, and the tile grids through board.game.board.
 */
public class Main5creverseActivity extends Activity {
	private GameBoardView board;
	private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		board = new GameBoardView(this);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved-state flag reads as false when the key has never been written.
		board.hasSaveState = settings.getBoolean("save_state5 creverse", false);


		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState5 creverse")) {
				restoreState();
			}
		}

		restoreState();

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(adUnitId);

		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layout.addView(board, params);
		// The banner is added after the board, so the FrameLayout draws it on top of the board,
		// anchored bottom-centre by adParams.
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
	}

	// Move directions: 0 up, 1 right, 2 down, 3 left
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed with no action, so the system does not handle it.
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
		// Every other key goes to the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onSaveInstanceState(Bundle out) {
		// This flag is what onCreate checks in the bundle after the activity is recreated.
		out.putBoolean("hasState5 creverse", true);
		saveState();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the latest game in the preferences whenever the activity
		// leaves the foreground.
		saveState();
	}
	private void saveState() {


		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = settings.edit();
		Tile[][] field = board.game.board.field;
		Tile[][] undoField = board.game.board.undoField;

		editor.putInt("width5 creverse", field.length);
		editor.putInt("height5 creverse", field.length);
		// Each cell writes two ints: the current tile under "x y 5 creverse" and the undo tile
		// under "undo5 creverse" followed by "x y". For x=3, y=0 the keys are "3 0 5 creverse" and
		// "undo5 creverse3 0". Both loops take field's dimensions, so undoField must be at least
		// as large.
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(xx + " " + yy + " 5 creverse", field[xx][yy].getValue());
				} else {
					// Empty cells are stored as 0 rather than skipped, so restoreState clears them
					// instead of keeping an older tile.
					editor.putInt(xx + " " + yy+ " 5 creverse", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo5 creverse" + xx + " " + yy,
							undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo5 creverse" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score5 creverse", board.game.currentScore);
		editor.putLong("high_score_temp5 creverse", board.game.highScore);
		editor.putLong("high_max_temp5 creverse", board.game.bestMaxTile);
		editor.putLong("max_realscore_temp5 creverse", board.game.bestRealScore);
		editor.putLong("max_realscore2048_temp5 creverse", board.game.bestRealScoreAt2048);

		editor.putLong("high_max_temp5 creverse", board.game.bestMaxTile);
		
		editor.putLong("undo score5 creverse", board.game.undoScore);
		editor.putLong("real score5 creverse", board.game.currentRealScore);
		editor.putInt("step5 creverse", board.game.turnCount);
		editor.putLong("max tile5 creverse", board.game.maxExponent);
		editor.putLong("undo max tile5 creverse", board.game.undoMaxExponent);
		editor.putLong("time5 creverse", board.game.lastPlayedSeconds);
		editor.putInt("success5 creverse", board.game.progress);
		editor.putBoolean("can undo5 creverse", board.game.canUndo);
		editor.putInt("game state5 creverse", board.game.gameState);
		editor.putInt("undo game state5 creverse", board.game.undoGameState);

		// commit writes synchronously, so the values are stored before the calling lifecycle
		// method returns.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground reloads what onPause last saved.
		restoreState();
	}

	private void restoreState() {
		// Animations are cancelled first, before any grid cell is replaced.
		board.game.animator.cancelAnimations();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		for (int xx = 0; xx < board.game.board.field.length; xx++) {
			for (int yy = 0; yy < board.game.board.field[0].length; yy++) {
				// The -1 default marks a key that was never written, and that cell keeps its
				// current tile. A 0 clears the cell, and a positive value becomes a new Tile. For
				// example, a stored 4 at (1,2) puts a Tile of value 4 there.
				int value = settings.getInt(xx + " " + yy + " 5 creverse", -1);
				if (value > 0) {
					board.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.board.field[xx][yy] = null;

				value = settings.getInt("undo5 creverse" + xx + " " + yy, -1);
				if (value > 0) {
					board.game.board.undoField[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0)
					board.game.board.undoField[xx][yy] = null;
			}
		}
		
		// Each scalar defaults to its current in-memory value, so a missing key leaves that field
		// unchanged.
		board.game.currentScore = settings.getLong("score5 creverse", board.game.currentScore);
		board.game.highScore = settings.getLong("high_score_temp5 creverse", board.game.highScore);
		board.game.bestRealScore = settings.getLong("max_realscore_temp5 creverse", board.game.bestRealScore);
		board.game.bestRealScoreAt2048 = settings.getLong("max_realscore2048_temp5 creverse", board.game.bestRealScoreAt2048);
		board.game.bestMaxTile = settings.getLong("high_max_temp5 creverse", board.game.bestMaxTile);
		board.game.undoScore = settings.getLong("undo score5 creverse", board.game.undoScore);
		// secondsBeforeResume and lastPlayedSeconds are both loaded from the one stored time value.
		board.game.secondsBeforeResume = settings.getLong("time5 creverse", board.game.lastPlayedSeconds);
		board.game.lastPlayedSeconds = settings.getLong("time5 creverse", board.game.lastPlayedSeconds);
		board.game.turnCount = settings.getInt("step5 creverse", board.game.turnCount);
		board.game.maxExponent = settings.getLong("max tile5 creverse", board.game.maxExponent);
		board.game.undoMaxExponent = settings.getLong("undo max tile5 creverse", board.game.undoMaxExponent);
		board.game.progress = settings.getInt("success5 creverse", board.game.progress);
		board.game.currentRealScore = settings.getLong("real score5 creverse", board.game.currentRealScore);
		board.game.canUndo = settings.getBoolean("can undo5 creverse", board.game.canUndo);
		board.game.gameState = settings.getInt("game state5 creverse", board.game.gameState);
		board.game.undoGameState = settings.getInt("undo game state5 creverse", board.game.undoGameState);
		
	}

}
