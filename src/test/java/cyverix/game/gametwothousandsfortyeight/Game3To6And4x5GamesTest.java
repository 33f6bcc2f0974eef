/*
 * Checks the five plain 2048 boards, whose tiles hold real values such as 1024 and 2048, through
 * public-field reflection, since each board has its own controller class. view looks up gameView
 * on the concrete activity class, runs setup and then reads the field; game reads the view's
 * public game field; board takes a public Board field of the controller. play drives one win per
 * board and checks its records and restore; undoTakesBackLargestTile loops over all five boards
 * for undo and the rewarded continue.
 */
package cyverix.game.gametwothousandsfortyeight;

import static cyverix.game.gametwothousandsfortyeight.Squ10GameTest.cells;
import static cyverix.game.gametwothousandsfortyeight.Squ10GameTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The 2048 3x3, 4x5, 4x4, 5x5 and 6x6 games, each through its own activity, view and controller. */
@RunWith(RobolectricTestRunner.class)
public class Game3To6And4x5GamesTest {

    private static View view(ActivityController<? extends Activity> c) throws Exception {
        Field field = c.get().getClass().getDeclaredField("gameView");
        field.setAccessible(true);
        // setup runs inside view, so callers pass a controller that has only been built.
        return (View) field.get(c.setup().get());
    }

    private static Object game(View view) throws Exception {
        // getField finds only public fields, inherited ones included.
        return view.getClass().getField("game").get(view);
    }

    private static Board board(Object game) throws Exception {
        // Returns the first public Board field that reflection lists.
        for (Field field : game.getClass().getFields()) {
            if (field.getType() == Board.class) {
                return (Board) field.get(game);
            }
        }
        throw new AssertionError("no board");
    }

    /**
     * Starts the activity on its width x height board, merges two 1024 tiles into the 2048 win
     * (after 1000 moves in one second, so that the real score is above 0), then checks the score,
     * the records under MainScreen's keys and that a new activity gets the board back.
     */
    private static void play(Class<? extends Activity> activity, String k, int width, int height,
                             String secondsField, String movesField, boolean swipe) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activity);
        View view = view(c);
        Object game = game(view);
        Board board = board(game);
        assertEquals(width, board.field.length);
        assertEquals(height, board.field[0].length);
        assertEquals(2, count(board.field));

        // One second and 1000 moves give 1000 moves per second before the move is made.
        game.getClass().getField(secondsField).setLong(game, 1);
        game.getClass().getField(movesField).setInt(game, 1000);
        board.clearGrid();
        // The two 1024s sit at the right end of row 1, so a left move merges them at column 0.
        board.insertTile(new Tile(width - 2, 1, 1024));
        board.insertTile(new Tile(width - 1, 1, 1024));
        if (swipe) {
            long now = SystemClock.uptimeMillis();
            // From (500,900) to (200,905): dx = -300 and dy = 5, clearly a horizontal swipe to the
            // left.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 900, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 905, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 905, 0));
        } else {
            c.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        assertEquals(2048, board.field[0][1].getValue());
        assertEquals(2, count(board.field));
        // The score is pinned at 204 after this merge.
        assertEquals(204L, game.getClass().getField("score").getLong(game));
        // 2048 wins: the game waits for the player and refuses moves.
        assertFalse((Boolean) game.getClass().getMethod("canMove").invoke(game));
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        String cells = cells(board.field);
        c.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c.get());
        // k is appended directly: "" gives plain "high_max_reach" for 4x4, "4h" gives
        // "high_max_reach4h". Unlike the cube games, the record here is the tile value itself.
        assertEquals(2048, sp.getLong("high_max_reach" + k, 0));
        assertTrue(sp.getLong("max_realscore" + k, 0) > 0);
        assertTrue(sp.getLong("max_realscore_2048" + k, 0) > 0);
        // A controller built fresh must restore the same cells from the saved state.
        assertEquals(cells, cells(board(game(view(Robolectric.buildActivity(activity)))).field));
    }

    /**
     * Two 64s merge into a new largest tile 128 a hundred seconds in (3 moves, under one a
     * second): the real score counts; undo takes the largest tile back too. Then a game over
     * 100 s in, the reward and refresh: the continued game keeps the seconds played.
     */
    @Test
    public void undoTakesBackLargestTile() throws Exception {
        for (Class<? extends Activity> activity : Arrays.asList(Main3Activity.class, Main4hActivity.class,
                MainActivity.class, Main5Activity.class, Main6Activity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(activity);
            View view = view(c);
            Object game = game(view);
            Board board = board(game);
            // maxTile is read as a long from the controller.
            Field max = game.getClass().getField("maxTile");
            long before = max.getLong(game);
            board.clearGrid();
            // Two 64s at (1,1) and (2,1) merge into 128 at (0,1) on a left move.
            board.insertTile(new Tile(1, 1, 64));
            board.insertTile(new Tile(2, 1, 64));
            game.getClass().getField("startTime").setLong(game, System.currentTimeMillis() - 100000);
            c.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            assertEquals(128, max.getLong(game));
            // The 4x5 controller names its real-score field rate; the others use efficiencyScore.
            String real = activity == Main4hActivity.class ? "rate" : "efficiencyScore";
            assertTrue(activity.getSimpleName(), game.getClass().getField(real).getLong(game) > 0);
            game.getClass().getMethod("undo").invoke(game);
            assertEquals(activity.getSimpleName(), before, max.getLong(game));

            board.clearGrid();
            for (int x = 0; x < board.field.length; x++) {
                for (int y = 0; y < board.field[0].length; y++) {
                    if (x != 0 || y != 0) {
                        // Shifts are the no-merge pattern in powers of two: 8 << 0..3 gives 8, 16,
                        // 32, 64, so row 0 reads 8,16,32,64 and row 1 reads 32,64,8,16, with (0,0)
                        // left empty.
                        board.insertTile(new Tile(x, y, 8 << (x + 2 * y) % 4));
                    }
                }
            }
            game.getClass().getField("startTime").setLong(game, System.currentTimeMillis() - 100000);
            c.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            // Runs 900 ms of posted work so the game-over dialog is up, takes the reward with the
            // positive button, then runs 600 ms more before refresh.
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            // Taps the centre of the refresh button, which continues the game because the reward
            // was given.
            int half = view.getClass().getField("buttonSize").getInt(view) / 2;
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                        view.getClass().getField("refreshButtonLeft").getInt(view) + half,
                        view.getClass().getField("buttonTop").getInt(view) + half, 0));
            }
            assertEquals(activity.getSimpleName(), 4, count(board.field));
            // The 4x5 controller keeps its played seconds in accumulatedTime; the others use
            // pausedSeconds.
            String base = activity == Main4hActivity.class ? "accumulatedTime" : "pausedSeconds";
            assertTrue(activity.getSimpleName(), game.getClass().getField(base).getLong(game) >= 100);
        }
    }

    @Test
    public void game3x3() throws Exception {
        play(Main3Activity.class, "3", 3, 3, "pausedSeconds", "moveCount", false);
    }

    @Test
    public void game4x5HasFiveCellsAcrossAndFourDown() throws Exception {
        // The 4x5 board is 5 cells wide and 4 high, so field.length is 5; its controller names its
        // seconds and moves fields accumulatedTime and moves, and it is driven by a swipe.
        play(Main4hActivity.class, "4h", 5, 4, "accumulatedTime", "moves", true);
    }

    @Test
    public void game4x4KeepsTheUnsuffixedRecords() throws Exception {
        // An empty k makes the 4x4 records use the bare key names.
        play(MainActivity.class, "", 4, 4, "pausedSeconds", "moveCount", false);
    }

    @Test
    public void game5x5() throws Exception {
        play(Main5Activity.class, "5", 5, 5, "pausedSeconds", "moveCount", true);
    }

    @Test
    public void game6x6() throws Exception {
        play(Main6Activity.class, "6", 6, 6, "pausedSeconds", "moveCount", false);
    }
}
