/*
 * Drives the 7x7 to 10x10 variants through their activities, reaching private fields by
 * reflection: a move with undo, a merge into 2048 with its win and records, saving on pause and
 * restoring into a fresh activity. A second helper checks that undo also restores the largest tile
 * and that a game over followed by the rewarded continue keeps the seconds already played. Two
 * further tests build GameController4 and GameLogic directly to check that real values add on
 * merge, that 2048 wins only once, and that the reward flow lets a lost game continue.
 */
package cyverix.game.gametwothousandsfortyeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The 2048 games 7x7 to 10x10 through Main7Activity, Main8Activity, Main9Activity and Main10Activity. */
@RunWith(RobolectricTestRunner.class)
public class Game7To10GamesTest {

    /**
     * Reads a field declared on the object's own runtime class; inherited fields are not found
     * this way.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void key(Activity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Taps the centre of the square button whose left edge is in the named field; both down and up
     * arrive at the same instant.
     */
    private static void tap(View view, String button) throws Exception {
        float x = (int) get(view, button) + (int) get(view, "buttonSize") / 2f;
        float y = (int) get(view, "buttonTop") + (int) get(view, "buttonSize") / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A D-pad move slides a tile and spawns one, the undo button takes it back, two 1024s merge
     * into 2048 one second in (score, win, all three records), and a new activity gets the board
     * back after pause.
     */
    private static void play(Class<? extends Activity> type, int size, String key, String state) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = (View) get(controller.get(), "gameView");
        Object game = get(view, "game");
        Board board = (Board) get(game, "board");
        assertEquals(size, board.field.length);
        // A new game always starts with two tiles.
        assertEquals(2, Squ10GameTest.count(board.field));

        board.clearGrid();
        // A lone 2 at column 3, row 3 exists on every size from 7 up; a left move carries it to
        // column 0 and one tile spawns.
        board.insertTile(new Tile(3, 3, 2));
        String before = Squ10GameTest.cells(board.field);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, board.field[0][3].getValue());
        assertEquals(2, Squ10GameTest.count(board.field));
        tap(view, "undoButtonLeft");
        assertEquals(before, Squ10GameTest.cells(board.field));

        board.clearGrid();
        board.insertTile(new Tile(1, 2, 1024));
        board.insertTile(new Tile(2, 2, 1024));
        // startTime is reached as a public field; one second back gives the merge a play time to
        // score against.
        game.getClass().getField("startTime").setLong(game, System.currentTimeMillis() - 1000);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        // The two 1024s on row 2 merge into 2048 at column 0, and with the spawn there are again
        // two tiles.
        assertEquals(2048, board.field[0][2].getValue());
        assertEquals(2, Squ10GameTest.count(board.field));
        assertEquals(204L, get(game, "score"));
        // The state field's name differs by variant, so the caller passes it; 1 means won.
        assertEquals(1, get(game, state));

        // Pausing saves the board and the three records under keys ending in the variant's size.
        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals(2048L, sp.getLong("high_max_reach" + key, 0));
        assertTrue(sp.getLong("max_realscore" + key, 0) > 0);
        assertTrue(sp.getLong("max_realscore_2048" + key, 0) > 0);
        // A fresh activity restores the saved board from the same preferences, cell for cell.
        View restored = (View) get(Robolectric.buildActivity(type).setup().get(), "gameView");
        Board restoredBoard = (Board) get(get(restored, "game"), "board");
        assertEquals(Squ10GameTest.cells(board.field), Squ10GameTest.cells(restoredBoard.field));
    }

    @Test
    public void board7x7() throws Exception {
        play(Main7Activity.class, 7, "7", "gameState");
    }

    @Test
    public void board8x8() throws Exception {
        play(Main8Activity.class, 8, "8", "gameState");
    }

    @Test
    public void board9x9() throws Exception {
        // 9x9 keeps its state in a field named state rather than gameState.
        play(Main9Activity.class, 9, "9", "state");
    }

    @Test
    public void board10x10() throws Exception {
        play(Main10Activity.class, 10, "10", "gameState");
    }

    /**
     * Two 64s merge into a new largest tile 128 a hundred seconds in (3 moves, under one a second):
     * the real score counts; the undo button takes the largest tile back too. Then a game over
     * 100 s in, the reward and refresh: the continued game keeps the seconds played in base.
     */
    private static void undoTakesBackLargestTile(Class<? extends Activity> type, String max, String real,
                                                 String base) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = (View) get(controller.get(), "gameView");
        Object game = get(view, "game");
        Board board = (Board) get(game, "board");
        // The largest tile before the move, which undo must restore.
        Object before = get(game, max);
        board.clearGrid();
        // Two 64s on row 3 merge into 128, a new largest tile.
        board.insertTile(new Tile(1, 3, 64));
        board.insertTile(new Tile(2, 3, 64));
        game.getClass().getField("startTime").setLong(game, System.currentTimeMillis() - 100000);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(128L, get(game, max));
        // With only three moves spread over a hundred seconds the real score must still be above
        // 0.
        assertTrue(type.getSimpleName(), (long) get(game, real) > 0);
        tap(view, "undoButtonLeft");
        assertEquals(before, get(game, max));

        board.clearGrid();
        for (int x = 0; x < board.field.length; x++) {
            for (int y = 0; y < board.field.length; y++) {
                if (x != 0 || y != 0) {
                    // Shift binds looser than + and %, so this is 8 shifted by (x + 2y) % 4,
                    // giving 8, 16, 32 or 64; for example (1,0) is 16 and (0,1) is 32. Neighbours
                    // never match, and (0,0) stays empty so the left move can happen and fill the
                    // board.
                    board.insertTile(new Tile(x, y, 8 << (x + 2 * y) % 4));
                }
            }
        }
        game.getClass().getField("startTime").setLong(game, System.currentTimeMillis() - 100000);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        // Idling lets the delayed reward dialog appear; its positive button starts the reward, and
        // the second idle lets it finish.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tap(view, "refreshButtonLeft");
        // Refresh after the reward continues the game with four tiles rather than starting over.
        assertEquals(4, Squ10GameTest.count(board.field));
        assertTrue(type.getSimpleName(), (long) get(game, base) >= 100);
    }

    @Test
    public void undoTakesBackLargestTile() throws Exception {
        undoTakesBackLargestTile(Main7Activity.class, "maxTileReached", "realScore", "timeBase");
        undoTakesBackLargestTile(Main8Activity.class, "maxTile", "efficiencyScore", "pausedSeconds");
        undoTakesBackLargestTile(Main9Activity.class, "maxTile", "rate", "timeOffset");
        undoTakesBackLargestTile(Main10Activity.class, "maxTile", "scorePerSecond", "accumulatedSeconds");
    }

    /** GameController4 keeps real values: 2 + 2 gives 4; after keep playing, 2048 is no new win. */
    @Test
    public void realValuesMergeIntoTheirSumAndWinOnlyOnceAt2048() throws Exception {
        // A GameView10 built on a plain activity gives a GameController4 that no game activity
        // owns.
        GameController4 game = new GameView10(Robolectric.buildActivity(Activity.class).setup().get()).game;
        game.board.clearGrid();
        game.board.insertTile(new Tile(0, 3, 2));
        game.board.insertTile(new Tile(1, 3, 2));
        game.board.insertTile(new Tile(2, 3, 4));
        // move(3) slides left, as the results in column 0 show.
        game.move(3);
        assertEquals(4, game.board.field[0][3].getValue());
        // 2 + 2 makes 4 in column 0, and the existing 4 slides beside it without merging again in
        // the same move.
        assertEquals(4, game.board.field[1][3].getValue());
        assertEquals(0, game.gameState);

        // Marking the win first, so the next 2048 finds the game already won.
        game.markWon();
        game.board.clearGrid();
        game.board.insertTile(new Tile(5, 5, 1024));
        game.board.insertTile(new Tile(6, 5, 1024));
        game.move(3);
        assertEquals(2048, game.board.field[0][5].getValue());
        // State 2 (keep playing) stays after a new 2048, and the game can still move.
        assertEquals(2, game.gameState);
        assertTrue(game.canMove());
    }

    /** GameLogic's ad calls point at the SDK: game over offers the video, the reward continues. */
    @Test
    public void board10x10RewardContinuesAfterGameOver() throws Exception {
        GameView view = (GameView) get(Robolectric.buildActivity(Main10Activity.class).setup().get(), "gameView");
        GameLogic game = view.game;
        game.board.clearGrid();
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (x != 0 || y != 0) {
                    game.board.insertTile(new Tile(x, y, 8 << (x + 2 * y) % 4));
                }
            }
        }
        // A largest tile of 64 is set by hand because the board was filled directly, not by play.
        game.maxTile = 64;
        game.move(3);
        assertTrue(game.isLost());

        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The reward sets GameLogic's static rewardContinued flag.
        assertTrue(GameLogic.rewardContinued);
        tap(view, "refreshButtonLeft");
        assertEquals(4, Squ10GameTest.count(game.board.field));
        assertTrue(game.canMove());
    }
}
