/*
 * Drives three board variants end to end through their activities under Robolectric, reaching into
 * private fields by reflection to set up boards, move the play clock and read back scores, states
 * and layout. The shared play routine runs one ordered scenario per variant: move and undo, a
 * merge into the win tile, keep playing, saving on pause and restoring into a fresh activity,
 * refresh, then game over followed by the rewarded continue. The board, game and view objects it
 * holds stay live the whole time, so later steps build on the state left by earlier ones. A Canvas
 * shadow records drawn text so the tile faces can be checked separately.
 */
package cyverix.game.gametwothousandsfortyeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** 3x4, inc1 6x6 and squ 6x6 through Main3hActivity, Main6rActivity and Main6sActivity. */
@RunWith(RobolectricTestRunner.class)
public class Game3x4Inc1x6Squ6GamesTest {

    /** Keeps the text drawn on any canvas, so the tile faces can be read. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Shared by every canvas in the process and never cleared automatically, so faces clears
         * it before each capture.
         */
        static final List<String> texts = new ArrayList<>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // Records the string instead of painting it, so only the text of each tile face is
            // kept.
            texts.add(text);
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException here.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void key(Activity activity, int code) {
        // Calls the activity's handler directly rather than dispatching through a window, so the
        // key reaches the game at once.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the view's own touch
        // handling receives the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void tapButton(View view, String left) throws Exception {
        // Aims at the centre of a square button: its left edge plus half of buttonSize, and
        // buttonTop plus the same half.
        int half = (int) get(view, "buttonSize") / 2;
        tap(view, (int) get(view, left) + half, (int) get(view, "buttonTop") + half);
    }

    /**
     * A game of the variant: a D-pad move and undo, a swipe merging two tiles of value below into
     * the win tile, keep playing (a second win tile is no win), records under MainScreen's keys,
     * the board kept over pause and a new activity, refresh, then game over on a full board of
     * values v = (x + 2y) % 4 + 3 (2^v when pow2) reached 100 s in and the rewarded continue,
     * which keeps the seconds played in the time-base field base.
     */
    private static void play(Class<? extends Activity> type, String grid, int across, int down,
                             int below, int win, long gain, boolean pow2, String key, String base) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = (View) get(controller.get(), "gameView");
        Object game = get(view, "game");
        Board board = (Board) get(game, grid);
        assertEquals(across, board.field.length);
        assertEquals(down, board.field[0].length);
        // A fresh game always starts with exactly two tiles.
        assertEquals(2, Squ10GameTest.count(board.field));

        board.clearGrid();
        // A single smallest tile in the bottom-right corner; a left move slides it to column 0 of
        // the same row, and the spawned tile brings the count back to two.
        board.insertTile(new Tile(across - 1, down - 1, pow2 ? 2 : 1));
        String before = Squ10GameTest.cells(board.field);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(pow2 ? 2 : 1, board.field[0][down - 1].getValue());
        assertEquals(2, Squ10GameTest.count(board.field));
        tapButton(view, "undoButtonLeft");
        // Undo must restore the exact pre-move layout, spawned tile removed, as compared through
        // the text snapshot of every cell.
        assertEquals(before, Squ10GameTest.cells(board.field));

        board.clearGrid();
        // Two equal tiles side by side at the right end of the top row, so a left swipe merges
        // them into field[0][0].
        board.insertTile(new Tile(across - 1, 0, below));
        board.insertTile(new Tile(across - 2, 0, below));
        // A second and a half of play, so three moves give a real score above 0.
        Field start = game.getClass().getDeclaredField("startTime");
        start.set(game, System.currentTimeMillis() - 1500);
        float y = view.getHeight() / 2f;
        // A horizontal drag from x 600 to 300 at mid-height reads as a left swipe.
        touch(view, MotionEvent.ACTION_DOWN, 600, y);
        touch(view, MotionEvent.ACTION_MOVE, 300, y);
        touch(view, MotionEvent.ACTION_UP, 300, y);
        assertEquals(win, board.field[0][0].getValue());
        assertEquals(gain, get(game, "score"));
        // State 1 is the win, reached on the first win tile.
        assertEquals(1, get(game, "gameState"));
        // The view is drawn once onto an offscreen bitmap before the tap on the board's centre,
        // which must switch the state from 1 to 2 (keep playing).
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(view, ((int) get(view, "boardLeft") + (int) get(view, "boardRight")) / 2,
                ((int) get(view, "boardTop") + (int) get(view, "boardBottom")) / 2);
        assertEquals(2, get(game, "gameState"));
        board.clearGrid();
        board.insertTile(new Tile(across - 1, 0, below));
        board.insertTile(new Tile(across - 2, 0, below));
        // Same merge again, this time by key; the state stays 2 because a second win tile does not
        // trigger another win.
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(win, board.field[0][0].getValue());
        assertEquals(2, get(game, "gameState"));

        // Pausing writes the board and the records into the default shared preferences; the cell
        // at column 0, row 0 is stored under "0 0 " plus the variant key.
        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals(win, sp.getInt("0 0 " + key, -1));
        assertEquals(2048L, sp.getLong("high_max_reach" + key, 0));
        assertTrue(sp.getLong("max_realscore" + key, 0) > 0);
        assertTrue(sp.getLong("max_realscore_2048" + key, 0) > 0);
        // A brand-new activity reads the same preferences and must rebuild an identical board.
        View restored = (View) get(Robolectric.buildActivity(type).setup().get(), "gameView");
        Board restoredBoard = (Board) get(get(restored, "game"), grid);
        assertEquals(Squ10GameTest.cells(board.field), Squ10GameTest.cells(restoredBoard.field));

        // Refresh starts over with two tiles and a zero score, on the same board object still held
        // here.
        tapButton(view, "refreshButtonLeft");
        assertEquals(2, Squ10GameTest.count(board.field));
        assertEquals(0L, get(game, "score"));
        board.clearGrid();
        for (int x = 0; x < across; x++) {
            for (int yy = 0; yy < down; yy++) {
                // Across a row v steps by 1 and down a column by 2, modulo 4, so no two neighbours
                // are equal; for example (1,0) gets 4 and (0,1) gets 5. Cell (0,0) is left empty
                // so the left move can still happen and fill the board.
                int v = (x + 2 * yy) % 4 + 3;
                if (x != 0 || yy != 0) {
                    board.insertTile(new Tile(x, yy, pow2 ? 1 << v : v));
                }
            }
        }
        // A hundred seconds of play before the game-over move, which the rewarded continue must
        // carry into base.
        start.set(game, System.currentTimeMillis() - 100000);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(-1, get(game, "gameState"));
        // Idling the main looper lets the delayed reward dialog appear; clicking its positive
        // button and idling again lets the reward finish.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tapButton(view, "refreshButtonLeft");
        // After the reward, refresh continues the game with four tiles and state 0 instead of a
        // fresh two-tile start.
        assertEquals(4, Squ10GameTest.count(board.field));
        assertEquals(0, get(game, "gameState"));
        assertTrue((long) get(game, base) >= 100);
    }

    @Test
    public void game3x4() throws Exception {
        // For 3x4 the board is 4 across and 3 down with real tile values, so two 1024s make the
        // 2048.
        play(Main3hActivity.class, "grid", 4, 3, 1024, 2048, 204L, true, "3h", "accumulatedTime");
    }

    @Test
    public void inc1Board6x6() throws Exception {
        // Here tiles hold levels, so two 10s merge into 11, which is the win.
        play(Main6rActivity.class, "board", 6, 6, 10, 11, 12L, false, "6 digit1", "playTimeBase");
    }

    @Test
    public void squBoard6x6() throws Exception {
        play(Main6sActivity.class, "board", 6, 6, 10, 11, 12L, false, "6 digitsq", "previousPlaySeconds");
    }

    /**
     * The real score after one merge move, with the play clock started a hundred seconds back;
     * the merge raises the largest tile field max to top, and undo takes it back.
     */
    private static long slowRealScore(Class<? extends Activity> type, String grid, int across,
                                      int below, String real, String max, long top) throws Exception {
        // A fresh activity each time, so one variant's run does not touch another's.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        Object game = get(get(activity, "gameView"), "game");
        Board board = (Board) get(game, grid);
        board.clearGrid();
        board.insertTile(new Tile(across - 1, 0, below));
        board.insertTile(new Tile(across - 2, 0, below));
        game.getClass().getDeclaredField("startTime").set(game, System.currentTimeMillis() - 100000);
        // The largest-tile value before the move, which undo must bring back exactly.
        Object before = get(game, max);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        long realScore = (long) get(game, real);
        assertEquals(top, get(game, max));
        // Undo is called on the game directly through its public method, not through the button.
        game.getClass().getMethod("undo").invoke(game);
        // The class name labels the failure so a mismatch shows which variant broke.
        assertEquals(type.getSimpleName(), before, get(game, max));
        return realScore;
    }

    /** Three moves in a hundred seconds still give a real score above 0; undo takes back the largest tile. */
    @Test
    public void slowPlayKeepsARealScore() throws Exception {
        assertTrue(slowRealScore(Main3hActivity.class, "grid", 4, 1024, "rate", "maxTile", 2048L) > 0);
        assertTrue(slowRealScore(Main6rActivity.class, "board", 6, 10, "realScore", "maxTileLevel", 11L) > 0);
        assertTrue(slowRealScore(Main6sActivity.class, "board", 6, 10, "estimatedScore", "maxTileLevel", 11L) > 0);
    }

    /** The faces built for tile values 1, 2, 3 … (for 3x4: exponents of the tile's value). */
    private static List<String> faces(Class<? extends Activity> type) throws Exception {
        // A new activity each call, so the drawables are built fresh for that variant.
        View view = (View) get(Robolectric.buildActivity(type).setup().get(), "gameView");
        TextCanvas.texts.clear();
        // createTileDrawables is private, so it is made accessible and invoked by reflection; each
        // drawText it makes lands in TextCanvas.texts in order.
        Method method = view.getClass().getDeclaredMethod("createTileDrawables");
        method.setAccessible(true);
        method.invoke(view);
        // Copied so that a later clear of the shared list does not empty the returned faces.
        return new ArrayList<>(TextCanvas.texts);
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void facesShowTheVariantsNumbers() throws Exception {
        List<String> faces = faces(Main3hActivity.class);
        // Thirty faces for 3x4; index 10 reads "2048", the eleventh power of two.
        assertEquals(30, faces.size());
        assertEquals("2", faces.get(0));
        assertEquals("2048", faces.get(10));
        faces = faces(Main6rActivity.class);
        assertEquals(36, faces.size());
        assertEquals("1", faces.get(0));
        // inc1 shows the level itself, so index 10 reads "11".
        assertEquals("11", faces.get(10));
        faces = faces(Main6sActivity.class);
        assertEquals(36, faces.size());
        // squ shows each level squared: index 1 is 2² = 4 and index 10 is 11² = 121.
        assertEquals("4", faces.get(1));
        assertEquals("121", faces.get(10));
    }
}
