/*
 * Plays three exponent-based variants through their activities by reflection, because each one
 * names its view, board, buttons and clocks differently; the names passed to play and
 * slowPlayUndoAndContinue map those differences. Squ10GameTest supplies count and cells to compare
 * boards, and Game3x4Inc1x6Squ6GamesTest.TextCanvas, installed as a shadow, collects drawn texts
 * for the face checks. Saved state is checked through SharedPreferences written on pause, which
 * the next activity's setup must read back.
 */
package cyverix.game.gametwothousandsfortyeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** cube 4x4, fibonacci 5x5 and rev fib 5x5 through Main4cActivity, Main5fActivity and Main5freverseActivity. */
@RunWith(RobolectricTestRunner.class)
public class Cube4Fibonacci5RevFib5GamesTest {

    /**
     * getDeclaredField only sees the owner's exact class, so a field inherited from a superclass
     * throws NoSuchFieldException here.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Calls onKeyDown directly instead of dispatching, so only the activity's own key handling
     * runs.
     */
    private static void key(Activity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * The event goes through dispatchTouchEvent, so the view's touch listener sees it; down time
     * and event time are both now.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no move in between, which a listener waiting for
     * movement reads as a tap.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** buttons: the view's refresh-left, undo-left and button-top field names. */
    private static void tapButton(View view, String left, String[] buttons) throws Exception {
        // Aims at the button's centre: the left-edge field plus half the size on x, and the top
        // field buttons[2] plus half the size on y.
        int half = (int) get(view, "buttonSize") / 2;
        tap(view, (int) get(view, left) + half, (int) get(view, buttons[2]) + half);
    }

    /**
     * A game of the variant: D-pad moves and a tile spawns, undo, a swipe merging two 10s into the
     * win tile 11, keep playing, records under MainScreen's keys, the board kept over pause and a
     * new activity, refresh, then game over and the rewarded continue. clock: the start-time
     * field, set one second back so the real score is due.
     */
    private static void play(Class<? extends Activity> type, String viewField, String grid,
                             int size, String[] buttons, String clock, String key) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = (View) get(controller.get(), viewField);
        Object game = get(view, "game");
        Board board = (Board) get(game, grid);
        assertEquals(size, board.field.length);
        assertEquals(size, board.field[0].length);
        assertEquals(2, Squ10GameTest.count(board.field));

        // Tries each direction until one changes the board, since with two random start tiles some
        // directions may move nothing.
        String before = Squ10GameTest.cells(board.field);
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN}) {
            key(controller.get(), code);
            if (!Squ10GameTest.cells(board.field).equals(before)) {
                break;
            }
        }
        assertNotEquals(before, Squ10GameTest.cells(board.field));
        assertEquals(3, get(game, "moveCount"));
        // Undo goes through a tap on the view, so the button bounds are exercised too; the board
        // must come back exactly as it was before the move.
        tapButton(view, buttons[1], buttons);
        assertEquals(before, Squ10GameTest.cells(board.field));

        // A known board: two 10s at the right end of row 0, so a left move merges them into 11 at
        // column 0.
        board.clearGrid();
        board.insertTile(new Tile(size - 1, 0, 10));
        board.insertTile(new Tile(size - 2, 0, 10));
        set(game, clock, System.currentTimeMillis() - 1000);
        // The clock was just set one second back. This is a 300 px drag at mid height from x 600
        // to 300, leftward and well past a 50 px threshold.
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 600, y);
        touch(view, MotionEvent.ACTION_MOVE, 300, y);
        touch(view, MotionEvent.ACTION_UP, 300, y);
        assertEquals(11, board.field[0][0].getValue());
        assertEquals(12L, get(game, "score"));
        // gameState 1 is expected right after the win, and 2 after the board tap below.
        assertEquals(1, get(game, "gameState"));
        // The view is drawn once before the board tap, since the listener only takes a board tap
        // while its win-overlay flag is set.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taps the centre of the board rectangle to keep playing.
        tap(view, ((int) get(view, "boardLeft") + (int) get(view, "boardRight")) / 2,
                ((int) get(view, "boardTop") + (int) get(view, "boardBottom")) / 2);
        assertEquals(2, get(game, "gameState"));

        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // Builds the saved-cell key from the size plus the key from its first space on: for "
        // digitcu" and size 4 that is "0 0 4 digitcu", and for "5 digitfi" and size 5 it is "0 0 5
        // digitfi".
        assertEquals(11, sp.getInt("0 0 " + size + key.substring(key.indexOf(' ')), -1));
        // The record holds 2048 although the tile stores exponent 11, and 2 to the 11th is 2048.
        assertEquals(2048L, sp.getLong("high_max_reach" + key, 0));
        assertTrue(sp.getLong("max_realscore" + key, 0) > 0);
        assertTrue(sp.getLong("max_realscore_2048" + key, 0) > 0);
        // A new activity built from scratch must load the same board from preferences.
        View restored = (View) get(Robolectric.buildActivity(type).setup().get(), viewField);
        Board restoredBoard = (Board) get(get(restored, "game"), grid);
        assertEquals(Squ10GameTest.cells(board.field), Squ10GameTest.cells(restoredBoard.field));

        // Refresh with no reward pending starts a new game: two tiles and score 0.
        tapButton(view, buttons[0], buttons);
        assertEquals(2, Squ10GameTest.count(board.field));
        assertEquals(0L, get(game, "score"));
        // Fills every cell except (0,0) with (x + 2y) mod 4 + 3, so horizontal neighbours differ
        // by 1 and vertical ones by 2 mod 4 and no pair can merge; on the 4x4, row 0 reads 3,4,5,6
        // and row 1 reads 5,6,3,4.
        board.clearGrid();
        for (int x = 0; x < size; x++) {
            for (int yy = 0; yy < size; yy++) {
                if (x != 0 || yy != 0) {
                    board.insertTile(new Tile(x, yy, (x + 2 * yy) % 4 + 3));
                }
            }
        }
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(-1, get(game, "gameState"));
        // Lets 900 ms of posted work run so the game-over dialog is up, presses its positive
        // button for the reward, then runs 600 ms more before refresh.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // With the reward given, refresh continues the game instead of starting a new one, leaving
        // 4 tiles and gameState 0.
        tapButton(view, buttons[0], buttons);
        assertEquals(4, Squ10GameTest.count(board.field));
        assertEquals(0, get(game, "gameState"));
    }

    /**
     * Field names shared by the fibonacci and rev fib views; the cube 4x4 view uses restartX,
     * undoX and buttonY instead.
     */
    private static final String[] REFRESH_UNDO_TOP = {"refreshButtonLeft", "undoButtonLeft", "buttonTop"};

    @Test
    public void cubeBoard4x4() throws Exception {
        // The cube 4x4 key starts with the space and has no size before it, unlike the 5x5 keys;
        // play puts the size into the cell key itself.
        play(Main4cActivity.class, "gameView", "board", 4, new String[]{"restartX", "undoX", "buttonY"}, "startTime", " digitcu");
    }

    @Test
    public void fibonacciBoard5x5() throws Exception {
        play(Main5fActivity.class, "board", "grid", 5, REFRESH_UNDO_TOP, "startTimeMillis", "5 digitfi");
    }

    @Test
    public void revFibBoard5x5() throws Exception {
        play(Main5freverseActivity.class, "board", "grid", 5, REFRESH_UNDO_TOP, "startTime", "5 freverse");
    }

    /**
     * Two 5s merge into 6 on a move made 100 s into the game: the real score counts the slow
     * rate, and undo brings back the top exponent from before the merge. Then a game over at
     * 100 s, the reward and the continue: the continued game keeps the seconds played.
     * max: the top-exponent field; seconds: the played-seconds field.
     */
    private static void slowPlayUndoAndContinue(Class<? extends Activity> type, String viewField, String grid,
                                                int size, String[] buttons, String clock, String max,
                                                String seconds) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = (View) get(controller.get(), viewField);
        Object game = get(view, "game");
        Board board = (Board) get(game, grid);
        board.clearGrid();
        // Two 5s with a gap between them: a left move packs them to column 0 and merges them into
        // 6.
        board.insertTile(new Tile(1, 0, 5));
        board.insertTile(new Tile(3, 0, 5));
        // Kept boxed, so after undo it is compared as an object to the field's boxed value.
        Object before = get(game, max);
        set(game, clock, System.currentTimeMillis() - 100_000);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(6, board.field[0][0].getValue());
        // Compared with 6L, so the top-exponent field must be a long.
        assertEquals(6L, get(game, max));
        // The clock was set 100 s back, so one move in 100 s is slow play, yet the real score must
        // still be above 0.
        assertTrue((long) get(game, "realScore") > 0);
        tapButton(view, buttons[1], buttons);
        assertEquals(before, get(game, max));

        board.clearGrid();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (x != 0 || y != 0) {
                    board.insertTile(new Tile(x, y, (x + 2 * y) % 4 + 3));
                }
            }
        }
        set(game, clock, System.currentTimeMillis() - 100_000);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(-1, get(game, "gameState"));
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Refresh after the reward continues the game, which must carry over at least the 100 s
        // already played.
        tapButton(view, buttons[0], buttons);
        assertEquals(4, Squ10GameTest.count(board.field));
        assertTrue((long) get(game, seconds) >= 100);
    }

    @Test
    public void cubeSlowPlayUndoAndContinue() throws Exception {
        slowPlayUndoAndContinue(Main4cActivity.class, "gameView", "board", 4, new String[]{"restartX", "undoX", "buttonY"},
                "startTime", "maxTileExponent", "elapsedSeconds");
    }

    @Test
    public void fibonacciSlowPlayUndoAndContinue() throws Exception {
        slowPlayUndoAndContinue(Main5fActivity.class, "board", "grid", 5, REFRESH_UNDO_TOP,
                "startTimeMillis", "maxTileExponent", "totalSeconds");
    }

    @Test
    public void revFibSlowPlayUndoAndContinue() throws Exception {
        slowPlayUndoAndContinue(Main5freverseActivity.class, "board", "grid", 5, REFRESH_UNDO_TOP,
                "startTime", "maxExponent", "totalSeconds");
    }

    /** The texts drawn while the view builds its tile faces for values 1, 2, 3 … */
    private static List<String> faces(Class<? extends Activity> type, String viewField, String build) throws Exception {
        // Clears the shared static list, then calls the view's private build method by reflection
        // while the shadow canvas records every drawText; a copy is returned because the next call
        // clears the list.
        View view = (View) get(Robolectric.buildActivity(type).setup().get(), viewField);
        Game3x4Inc1x6Squ6GamesTest.TextCanvas.texts.clear();
        Method method = view.getClass().getDeclaredMethod(build);
        method.setAccessible(true);
        method.invoke(view);
        return new ArrayList<>(Game3x4Inc1x6Squ6GamesTest.TextCanvas.texts);
    }

    @Test
    @Config(shadows = Game3x4Inc1x6Squ6GamesTest.TextCanvas.class)
    public void facesShowTheVariantsNumbers() throws Exception {
        // Cube faces: list index i shows (i + 1) cubed, so index 1 is 2 cubed = 8 and index 10 is
        // 11 cubed = 1331.
        List<String> faces = faces(Main4cActivity.class, "gameView", "createTileBitmaps");
        assertEquals(100, faces.size());
        assertEquals("8", faces.get(1));
        assertEquals("1331", faces.get(10));
        // Fibonacci faces run 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, so index 10 is 144.
        faces = faces(Main5fActivity.class, "board", "createTileDrawables");
        assertEquals(25, faces.size());
        assertEquals("[1, 2, 3, 5, 8]", faces.subList(0, 5).toString());
        assertEquals("144", faces.get(10));
        // rev fib draws each face's text twice; slot 1 shows the 30th Fibonacci number, slot 29 shows 1.
        faces = faces(Main5freverseActivity.class, "board", "buildTileDrawables");
        // 58 texts are 29 slots with two texts each, so slot k starts at index 2(k - 1): index 20
        // is slot 11, the 20th Fibonacci number 6765, and index 56 is slot 29.
        assertEquals(58, faces.size());
        assertEquals("832040", faces.get(0));
        assertEquals("514229", faces.get(2));
        assertEquals("6765", faces.get(20));
        assertEquals("1", faces.get(56));
    }
}
