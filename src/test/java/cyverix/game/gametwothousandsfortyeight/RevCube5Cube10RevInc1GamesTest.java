/*
 * Runs the rev cube 5x5, cube 10x10 and rev inc1 5x5 games through one long scenario each, then
 * checks across thirty variants that the top tile and its undo copy are saved and loaded. Every
 * member is reached by name through reflection. Each variant calls its view, controller, board and
 * buttons differently, so the names arrive as a string array whose order the helper's javadoc
 * fixes. Order matters in the scenario: the first board is saved on pause and compared with a
 * fresh activity's board, and the first view is then reused for the game over and the continue.
 */
package cyverix.game.gametwothousandsfortyeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Rev cube 5x5, cube 10x10 and rev inc1 5x5 through their activities, views and controllers. */
@RunWith(RobolectricTestRunner.class)
public class RevCube5Cube10RevInc1GamesTest {

    /**
     * Finds fields declared on the owner's runtime class, private ones included; inherited fields
     * are not found.
     */
    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    /**
     * Feeds the key straight to onKeyDown, without the window's dispatch.
     */
    private static void key(Activity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Down and up at one point and one timestamp, read as a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the button whose left edge is in the view's field left; top names the buttons' top. */
    private static void tapButton(View view, String left, String top) throws Exception {
        // Half of buttonSize right of the left edge and below the top; with buttonSize 80, that is
        // 40 px each way.
        int half = (int) get(view, "buttonSize") / 2;
        tap(view, (int) get(view, left) + half, (int) get(view, top) + half);
    }

    /**
     * Names, in order: the activity's view field, the view's controller field, then the
     * controller's board, score, state and top-exponent fields, then the view's undo left,
     * refresh left, button top and win-overlay flag, then the controller's time-base field.
     */
    private static void play(Class<? extends Activity> type, int size, String key, String toast,
                             String... n) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = (View) get(controller.get(), n[0]);
        Object game = get(view, n[1]);
        Board board = (Board) get(game, n[2]);
        // The board's outer length is its width, which must equal size.
        assertEquals(size, board.field.length);
        assertEquals(2, Squ10GameTest.count(board.field));

        // One tile away from the left edge: D-pad left moves it to the edge and one tile spawns.
        board.clearGrid();
        board.insertTile(new Tile(size - 1, size - 1, 1));
        // Taken before the move, since undo must return to it.
        String before = Squ10GameTest.cells(board.field);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        // The tile slid from x = size - 1 to x = 0 in the bottom row.
        assertEquals(1, board.field[0][size - 1].getValue());
        assertEquals(2, Squ10GameTest.count(board.field));
        // n[6] is the undo button's left edge.
        tapButton(view, n[6], n[8]);
        assertEquals(before, Squ10GameTest.cells(board.field));

        // Two tiles of value 10 merge into the win tile 11 one second in; a swipe moves them.
        board.clearGrid();
        board.insertTile(new Tile(1, 2, 10));
        board.insertTile(new Tile(2, 2, 10));
        // startTime may be private here; it is moved one second back before the merge.
        field(game, "startTime").set(game, System.currentTimeMillis() - 1000);
        // A 300 px leftward drag through the vertical middle of the view: down at 600, then move
        // and up at 300, all at one timestamp.
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, y, 0));
        // The 11 at (0,2) shows the drag was read as a left move.
        assertEquals(11, board.field[0][2].getValue());
        assertEquals(12L, get(game, n[3]));
        assertEquals(1, get(game, n[4]));
        // The win-overlay flag is checked only after this one draw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue((boolean) get(view, n[9]));
        int boardX = ((int) get(view, "boardLeft") + (int) get(view, "boardRight")) / 2;
        // A tap at the centre of the board area chooses keep playing, giving state 2.
        tap(view, boardX, ((int) get(view, "boardTop") + (int) get(view, "boardBottom")) / 2);
        assertEquals(2, get(game, n[4]));

        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // The cell key for (0,2) is "0 2 " plus the variant key that the records also use.
        assertEquals(11, sp.getInt("0 2 " + key, -1));
        assertEquals(2048L, sp.getLong("high_max_reach" + key, 0));
        assertTrue(sp.getLong("max_realscore" + key, 0) > 0);
        assertTrue(sp.getLong("max_realscore_2048" + key, 0) > 0);
        // A second activity built after the pause must load the same cells.
        View restored = (View) get(Robolectric.buildActivity(type).setup().get(), n[0]);
        Board restoredBoard = (Board) get(get(restored, n[1]), n[2]);
        assertEquals(Squ10GameTest.cells(board.field), Squ10GameTest.cells(restoredBoard.field));

        // A full board without equal neighbours: game over, the reward dialog, and the toast
        // names the reward tiles by the variant's labels; refresh then continues the game, which
        // keeps the 100 seconds played before the game over.
        tapButton(view, n[7], n[8]);
        board.clearGrid();
        for (int x = 0; x < size; x++) {
            for (int yy = 0; yy < size; yy++) {
                if (x != 0 || yy != 0) {
                    // Across, neighbours differ by 1 mod 4 and down by 2, so none are equal; the
                    // empty (0,0) gives the left move room.
                    board.insertTile(new Tile(x, yy, (x + 2 * yy) % 4 + 3));
                }
            }
        }
        // Field.set unwraps these Longs into the controller's fields; the score of 40 must survive
        // the continue.
        field(game, n[5]).set(game, 6L);
        field(game, n[3]).set(game, 40L);
        field(game, "startTime").set(game, System.currentTimeMillis() - 100000);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(-1, get(game, n[4]));
        // The main looper is advanced 900 ms so the dialog can appear; the positive button plays
        // the reward, and 600 ms more lets its work run.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Each variant formats the reward numbers its own way: rev inc1 shows whole numbers, the
        // others doubles ending in .0.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Refresh after the reward continues the game: four tiles, the score still 40, the state
        // back to 0, and at least the 100 s played kept in the time-base field.
        tapButton(view, n[7], n[8]);
        assertEquals(4, Squ10GameTest.count(board.field));
        assertEquals(40L, get(game, n[3]));
        assertEquals(0, get(game, n[4]));
        assertTrue((long) get(game, n[10]) >= 100);
    }

    @Test
    public void revCube5x5() throws Exception {
        play(Main5creverseActivity.class, 5, "5 creverse", "Reward number 91125.0 and 97336.0",
                "board", "game", "board", "currentScore", "gameState", "maxExponent",
                "undoButtonLeft", "refreshButtonLeft", "buttonTop", "showingWinOverlay", "secondsBeforeResume");
    }

    @Test
    public void cube10x10() throws Exception {
        play(Main10cActivity.class, 10, "10 digitcu", "Reward number 216.0 and 125.0",
                "gameView", "logic", "board", "score", "state", "highestExponent",
                "undoX", "restartX", "buttonY", "showingWin", "playedSeconds");
    }

    @Test
    public void revInc1x5() throws Exception {
        play(Main5rreverseActivity.class, 5, "5 rreverse", "Reward number 95 and 96",
                "board", "game", "grid", "score", "gameState", "maxExponent",
                "undoButtonLeft", "restartButtonLeft", "buttonTop", "showingWinOverlay", "baseTime");
    }

    /**
     * Two 9s merge 100 s into a game (3 moves, under one a second): the real score counts, and
     * undo takes back the top value. Names: view, controller, board, real score, top value, undo.
     */
    private static void slowPlayAndUndo(Class<? extends Activity> type, String... n) throws Exception {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // n[0] is read on the activity and n[1] on the view it holds, giving the controller.
        Object game = get(get(activity, n[0]), n[1]);
        Board board = (Board) get(game, n[2]);
        board.clearGrid();
        board.insertTile(new Tile(1, 2, 9));
        board.insertTile(new Tile(2, 2, 9));
        // 100 s on the clock before the two 9s merge.
        field(game, "startTime").set(game, System.currentTimeMillis() - 100000);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue((long) get(game, n[3]) > 0);
        assertEquals(10L, get(game, n[4]));
        // The undo method, named undo or undoMove by variant, is found with getMethod, so it must
        // be public and take no arguments.
        game.getClass().getMethod(n[5]).invoke(game);
        // Undo brings the top value back to 1, its value before the move.
        assertEquals(1L, get(game, n[4]));
    }

    @Test
    public void realScoreOnSlowPlayAndTopValueAfterUndo() throws Exception {
        slowPlayAndUndo(Main5creverseActivity.class, "board", "game", "board", "currentRealScore", "maxExponent", "undo");
        slowPlayAndUndo(Main10cActivity.class, "gameView", "logic", "board", "realScore", "highestExponent", "undoMove");
        slowPlayAndUndo(Main5rreverseActivity.class, "board", "game", "grid", "realScore", "maxExponent", "undo");
    }

    /**
     * A top tile of 9 and an undo top tile of 8 outlive a pause and a rebuilt activity in every
     * variant. Names: the activity's view, the view's controller, its board, its top tile and the
     * top tile that undo restores.
     */
    @Test
    public void pauseAndResumeKeepLargestTile() throws Exception {
        // Each row is split on single spaces, so no field name may contain one.
        Object[][] table = {
                {MainActivity.class, "gameView game board maxTile undoMaxTile"},
                {Main3Activity.class, "gameView game board maxTile undoMaxTile"},
                {Main3hActivity.class, "gameView game grid maxTile savedMaxTile"},
                {Main4hActivity.class, "gameView game grid maxTile savedMaxTile"},
                {Main5Activity.class, "gameView game board maxTile undoMaxTile"},
                {Main6Activity.class, "gameView game board maxTile undoMaxTile"},
                {Main7Activity.class, "gameView game board maxTileReached undoMaxTileReached"},
                {Main8Activity.class, "gameView game board maxTile undoMaxTile"},
                {Main9Activity.class, "gameView game board maxTile savedMaxTile"},
                {Main10Activity.class, "gameView game board maxTile restoredMaxTile"},
                {Main4rActivity.class, "gameView game board maxTileLevel savedMaxTileLevel"},
                {Main5rActivity.class, "gameView game grid maxExponent savedMaxExponent"},
                {Main6rActivity.class, "gameView game board maxTileLevel savedMaxTileLevel"},
                {Main10rActivity.class, "gameView game grid maxLevel savedMaxLevel"},
                {Main4sActivity.class, "gameView game board maxTileLevel snapshotMaxTileLevel"},
                {Main5sActivity.class, "gameView game board maxTileExponent savedMaxTileExponent"},
                {Main6sActivity.class, "gameView game board maxTileLevel undoMaxTileLevel"},
                {Main10sActivity.class, "gameView game board maxTileExponent savedMaxTileExponent"},
                {Main4cActivity.class, "gameView game board maxTileExponent savedMaxTileExponent"},
                {Main5cActivity.class, "gameView game board maxExponent undoMaxExponent"},
                {Main6cActivity.class, "gameView game board maxExponent undoMaxExponent"},
                {Main10cActivity.class, "gameView logic board highestExponent savedHighestExponent"},
                {Main4reverseActivity.class, "board game tiles maxTileExponent undoMaxTileExponent"},
                {Main5reverseActivity.class, "board game board bestLevel savedBestLevel"},
                {Main5sreverseActivity.class, "board game grid maxExponent savedMaxExponent"},
                {Main5creverseActivity.class, "board game board maxExponent undoMaxExponent"},
                {Main5rreverseActivity.class, "board game grid maxExponent undoMaxExponent"},
                {Main4fActivity.class, "gameView game grid maxTileExponent savedMaxTileExponent"},
                {Main5fActivity.class, "board game grid maxTileExponent undoMaxTileExponent"},
                {Main5freverseActivity.class, "board game grid maxExponent backupMaxExponent"},
        };
        for (Object[] row : table) {
            // asSubclass turns the table's Class<?> into an Activity class and fails at once if a
            // row holds anything else.
            Class<? extends Activity> type = ((Class<?>) row[0]).asSubclass(Activity.class);
            String[] n = ((String) row[1]).split(" ");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Object game = get(get(controller.get(), n[0]), n[1]);
            Board board = (Board) get(game, n[2]);
            board.clearGrid();
            // A lone 9, matching the top-tile value set next.
            board.insertTile(new Tile(0, 0, 9));
            // Field.set unwraps the Long, so every listed field must accept a long.
            field(game, n[3]).set(game, 9L);
            field(game, n[4]).set(game, 8L);
            // pause then stop stores the game; the activity built next reads it back.
            controller.pause().stop();
            Object restored = get(get(Robolectric.buildActivity(type).setup().get(), n[0]), n[1]);
            // The simple class name is the failure message, telling which of the thirty variants
            // lost the value.
            assertEquals(type.getSimpleName(), 9L, get(restored, n[3]));
            assertEquals(type.getSimpleName(), 8L, get(restored, n[4]));
        }
    }

    /** GameState wins at 11 (label 90); after keep playing the target is 101, out of reach. */
    @Test
    public void revInc1WinsOnceAtEleven() throws Exception {
        // GameView8 is built on a bare Activity and its controller read from the public game
        // field, so no game activity is involved.
        GameState game = new GameView8(Robolectric.buildActivity(Activity.class).setup().get()).game;
        game.grid.clearGrid();
        // Two 10s in row 4 merge into 11 at (0,4) under direction 3, which moves toward column 0.
        game.grid.insertTile(new Tile(0, 4, 10));
        game.grid.insertTile(new Tile(1, 4, 10));
        game.move(3);
        // The win stops play: gameWon is true and isActive is false.
        assertTrue(game.gameWon());
        assertFalse(game.isActive());

        // setWon acts as keep playing here; afterwards a merge into 12 neither wins again nor
        // stops play.
        game.setWon();
        game.grid.clearGrid();
        game.grid.insertTile(new Tile(0, 4, 11));
        game.grid.insertTile(new Tile(1, 4, 11));
        game.move(3);
        assertEquals(12, game.grid.field[0][4].getValue());
        assertFalse(game.canContinue());
        assertTrue(game.isActive());
    }
}
