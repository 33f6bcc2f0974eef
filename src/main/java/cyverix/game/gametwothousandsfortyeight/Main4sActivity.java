/*
 * Runs one game screen by building a GameView5, loading its board, undo board and counters from
 * the default SharedPreferences, and showing it under an ad banner in a FrameLayout. D-pad presses
 * become gameView.game.move calls, with 0 for up, 1 for right, 2 for down and 3 for left. Every
 * pause or instance-state save writes the whole game back under keys ending in "digitsq", and
 * every resume reads it back. The game therefore crosses restarts through preferences rather than
 * the Bundle, and saveState and loadState must spell every key the same way.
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
 * Hosts a GameView5 full screen with an ad banner along the bottom; its preference keys end in
 * "digitsq".
 */
public class Main4sActivity extends Activity {
	private GameView5 gameView;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view has to exist before any load, because loadState writes straight into
		// gameView.game.
		gameView = new GameView5(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Read once at creation and handed to the view; it is false when the key has never been
		// written.
		gameView.hasSaveState = sp.getBoolean("save_state digitsq", false);

		// The Bundle carries only a flag, never game data; when the flag is set the game comes
		// from preferences, and the unconditional load below reads the same keys again.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("hasState digitsq") ) {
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

		// FrameLayout draws later children on top, so the banner added second and pinned to the
		// bottom covers the lower edge of the full-size game view.
		layout.addView(gameView, params);
		layout.addView(adView, adParams);
		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is swallowed by returning true; keys not matched here fall through to the
		// superclass.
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
		// Only a marker goes into the Bundle; the game itself is persisted by saveState.
		savedInstanceState.putBoolean("hasState digitsq", true);
		saveState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause means onResume's load reads the values written here.
		saveState();
	}

	/**
	 * Empty cells are stored as 0 rather than skipped, so loadState can tell a saved empty cell
	 * from a key that was never written.
	 */
	private void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		Tile[][] field = gameView.game.board.field;
		Tile[][] undoField = gameView.game.board.undoField;

		editor.putInt("width digitsq", field.length);
		editor.putInt("height digitsq", field.length);
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					// Cell keys look like "1 2 4 digitsq" for row 1, column 2, and undo keys like
					// "undo digitsq1 2", with no space before the row index.
					editor.putInt(xx + " " + yy + " 4 digitsq", field[xx][yy].getValue());
				} else {
					editor.putInt(xx + " " + yy + " 4 digitsq", 0);
				}

				if (undoField[xx][yy] != null) {
					editor.putInt("undo digitsq" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					editor.putInt("undo digitsq" + xx + " " + yy, 0);
				}
			}
		}

		editor.putLong("score digitsq", gameView.game.score);
		editor.putLong("high_score_temp digitsq", gameView.game.highScore);
		editor.putLong("high_max_temp digitsq", gameView.game.maxReach);
		editor.putLong("max_realscore_temp digitsq", gameView.game.bestRealScore);
		editor.putLong("max_realscore2048_temp digitsq", gameView.game.bestRealScore2048);
		editor.putLong("high_max_temp digitsq", gameView.game.maxReach);
		editor.putLong("undo score digitsq", gameView.game.snapshotScore);
		editor.putLong("real score digitsq", gameView.game.realScore);

		editor.putInt("step digitsq", gameView.game.moveCount);
		editor.putLong("max tile digitsq", gameView.game.maxTileLevel);
		editor.putLong("undo max tile digitsq", gameView.game.snapshotMaxTileLevel);
		editor.putLong("time digitsq", gameView.game.playTime);
		editor.putInt("success digitsq", gameView.game.progressPercent);
		editor.putBoolean("can undo digitsq", gameView.game.hasBackup);
		editor.putInt("game state digitsq", gameView.game.rewardStage);
		editor.putInt("undo game state digitsq", gameView.game.snapshotState);
		// commit writes synchronously, so the data is on disk before onPause returns; its boolean
		// result is not checked.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
	}

	/**
	 * Every read falls back to the game's current value, so on a first launch, with no keys
	 * stored, the fresh game is left as it is.
	 */
	private void loadState() {
		// Running animations are cancelled before the tile arrays below are replaced.
		gameView.game.animationGrid.cancelAnimations();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Loop bounds come from the in-memory grid, not from the saved width and height;
		// field[0].length needs at least one row.
		for (int xx = 0; xx < gameView.game.board.field.length; xx++) {
			for (int yy = 0; yy < gameView.game.board.field[0].length; yy++) {
				// -1 means the key is absent and the cell is left untouched, 0 clears it, and any
				// positive value builds a new Tile; a stored 3 under "0 1 4 digitsq" puts new
				// Tile(0, 1, 3) in field[0][1].
				int value = sp.getInt(xx + " " + yy + " 4 digitsq", -1);
				if (value > 0) {
					gameView.game.board.field[xx][yy] = new Tile(xx, yy, value);
				} else if (value == 0) {
					gameView.game.board.field[xx][yy] = null;
				}

				int undoValue = sp.getInt("undo digitsq" + xx + " " + yy, -1);
				if (undoValue > 0) {
					gameView.game.board.undoField[xx][yy] = new Tile(xx, yy, undoValue);
				} else if (undoValue == 0) {
					gameView.game.board.undoField[xx][yy] = null;
				}
			}
		}

		gameView.game.score = sp.getLong("score digitsq", gameView.game.score);
		gameView.game.highScore = sp.getLong("high_score_temp digitsq", gameView.game.highScore);
		gameView.game.bestRealScore = sp.getLong("max_realscore_temp digitsq", gameView.game.bestRealScore);
		gameView.game.bestRealScore2048 = sp.getLong("max_realscore2048_temp digitsq", gameView.game.bestRealScore2048);
		gameView.game.maxReach = sp.getLong("high_max_temp digitsq", gameView.game.maxReach);
		gameView.game.snapshotScore = sp.getLong("undo score digitsq", gameView.game.snapshotScore);
		// playedSeconds and playTime are both filled from the one time key; playedSeconds is read
		// first, so its fallback is still the old playTime.
		gameView.game.playedSeconds = sp.getLong("time digitsq", gameView.game.playTime);
		gameView.game.playTime = sp.getLong("time digitsq", gameView.game.playTime);
		gameView.game.moveCount = sp.getInt("step digitsq", gameView.game.moveCount);
		gameView.game.maxTileLevel = sp.getLong("max tile digitsq", gameView.game.maxTileLevel);
		gameView.game.snapshotMaxTileLevel = sp.getLong("undo max tile digitsq", gameView.game.snapshotMaxTileLevel);
		gameView.game.progressPercent = sp.getInt("success digitsq", gameView.game.progressPercent);
		gameView.game.realScore = sp.getLong("real score digitsq", gameView.game.realScore);

		gameView.game.hasBackup = sp.getBoolean("can undo digitsq", gameView.game.hasBackup);
		gameView.game.rewardStage = sp.getInt("game state digitsq", gameView.game.rewardStage);
		gameView.game.snapshotState = sp.getInt("undo game state digitsq", gameView.game.snapshotState);
	}
}
