/*
 * Plays the three reverse variants whose activities keep their view in a field named board. It
 * covers a merge into the win tile, the records and a restored board, undo after slow play, the
 * labels drawn on tile faces, the win levels past the first, and continuing after a rewarded game
 * over. Start-time and top-value fields are set through getField, so they must be public long
 * fields; the rest may be private. Faces are read through a Canvas shadow that records drawn text,
 * active only in the test that names it in @Config.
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** rev 2048 4x4, rev 2048 5x5 and rev squ 5x5 through Main4reverseActivity, Main5reverseActivity and Main5sreverseActivity. */
@RunWith(RobolectricTestRunner.class)
public class Rev4Rev5RevSqu5GamesTest {

    /** Keeps the text drawn on any canvas, so the tile faces can be read. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Static, so it gathers text from every canvas the view creates; nothing empties it
         * between draws, so faces clears it before each build.
         */
        static final List<String> texts = new ArrayList<>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // Only the string is kept; position and paint are dropped, and nothing is painted.
            texts.add(text);
        }
    }

    /**
     * Sees fields declared on the runtime class itself, private ones included, but not inherited
     * ones.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static View view(ActivityController<? extends Activity> controller) throws Exception {
        // In these variants the activity's board field is the view, not a Board object.
        return (View) get(controller.get(), "board");
    }

    /** Two tiles of value v at the right end of the top row, then D-pad left. */
    private static void merge(ActivityController<? extends Activity> controller, Board board, int v) {
        // field.length is the board width. The tiles start in the two right-most columns of row 0,
        // for example at x 4 and 3 on a 5x5 board, so the left move carries them across the row
        // and the merge lands at (0,0).
        int size = board.field.length;
        board.clearGrid();
        board.insertTile(new Tile(size - 1, 0, v));
        board.insertTile(new Tile(size - 2, 0, v));
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /**
     * Down then up at one point and one timestamp, read by the view as a tap.
     */
    private static void touch(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** Value 10 + 10 makes 11 a second in: the first win, the score, the three records and the kept board. */
    private static void play(Class<? extends Activity> type, String grid, String start, int size, String key,
            String cell) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Object game = get(view(controller), "game");
        Board board = (Board) get(game, grid);
        assertEquals(size, board.field.length);
        assertEquals(2, Squ10GameTest.count(board.field));

        // getField finds only public fields and setLong needs a long field; the clock is moved one
        // second back.
        game.getClass().getField(start).setLong(game, System.currentTimeMillis() - 1000);
        merge(controller, board, 10);
        // The 11 sits at (0,0), beside the one tile the move spawned.
        assertEquals(11, board.field[0][0].getValue());
        assertEquals(2, Squ10GameTest.count(board.field));
        assertEquals(12L, get(game, "score"));
        assertEquals(1, get(game, "gameState"));

        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // Cell keys here are "0 0" followed by a suffix that begins with a space, for example "0 0
        // 5 reverse". For 4x4, the record keys use " reverse" with no size.
        assertEquals(11, sp.getInt("0 0" + cell, -1));
        assertEquals(2048L, sp.getLong("high_max_reach" + key, 0));
        assertTrue(sp.getLong("max_realscore" + key, 0) > 0);
        assertTrue(sp.getLong("max_realscore_2048" + key, 0) > 0);
        // A second activity built after the pause must load the same cells.
        Object restored = get(view(Robolectric.buildActivity(type).setup()), "game");
        assertEquals(Squ10GameTest.cells(board.field), Squ10GameTest.cells(((Board) get(restored, grid)).field));
    }

    @Test
    public void rev2048Board4x4() throws Exception {
        play(Main4reverseActivity.class, "tiles", "startTimeMillis", 4, " reverse", " 4 reverse");
    }

    @Test
    public void rev2048Board5x5() throws Exception {
        play(Main5reverseActivity.class, "board", "startTime", 5, "5 reverse", " 5 reverse");
    }

    @Test
    public void revSquBoard5x5() throws Exception {
        play(Main5sreverseActivity.class, "grid", "startTime", 5, "5 sreverse", " 5 sreverse");
    }

    /** Two 9s merge 100 s into a game (3 moves, under one a second): real score counts; undo takes back the top value. */
    private static void slowPlayAndUndo(Class<? extends Activity> type, String grid, String start, String max)
            throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Object game = get(view(controller), "game");
        // 100 s on the clock before the two 9s merge.
        game.getClass().getField(start).setLong(game, System.currentTimeMillis() - 100000);
        merge(controller, (Board) get(game, grid), 9);
        assertTrue((long) get(game, "realScore") > 0);
        assertEquals(10L, get(game, max));
        // undo is looked up with getMethod, so it must be public and take no arguments.
        game.getClass().getMethod("undo").invoke(game);
        assertEquals(1L, get(game, max));
    }

    @Test
    public void realScoreOnSlowPlayAndTopValueAfterUndo() throws Exception {
        slowPlayAndUndo(Main4reverseActivity.class, "tiles", "startTimeMillis", "maxTileExponent");
        slowPlayAndUndo(Main5reverseActivity.class, "board", "startTime", "bestLevel");
        slowPlayAndUndo(Main5sreverseActivity.class, "grid", "startTime", "maxExponent");
    }

    /** The face of each tile value, from value 1 up (each face draws its label twice). */
    private static List<String> faces(Class<? extends Activity> type, String build) throws Exception {
        View view = view(Robolectric.buildActivity(type).setup());
        TextCanvas.texts.clear();
        // getDeclaredMethod finds the private builder on the view's own class, and setAccessible
        // lets it run.
        Method method = view.getClass().getDeclaredMethod(build);
        method.setAccessible(true);
        method.invoke(view);
        List<String> faces = new ArrayList<>();
        // Each face draws its label twice, so stepping by two keeps one copy per value.
        for (int i = 0; i < TextCanvas.texts.size(); i += 2) {
            faces.add(TextCanvas.texts.get(i));
        }
        return faces;
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void revFacesCountDownFromTheTop() throws Exception {
        // Index i holds the face of value i + 1. Both rev 2048 views have 26 faces: value 1 shows
        // 67108864, value 11 shows 65536, and value 26 shows 2.
        for (List<String> faces : new List[]{faces(Main4reverseActivity.class, "buildTileDrawables"),
                faces(Main5reverseActivity.class, "createTileDrawables")}) {
            assertEquals(26, faces.size());
            assertEquals("67108864", faces.get(0));
            assertEquals("65536", faces.get(10));
            assertEquals("2", faces.get(25));
        }
        // The rev squ view has 100 faces, from "10000" at value 1 through "8100" at value 11 down
        // to "1" at value 100.
        List<String> faces = faces(Main5sreverseActivity.class, "createTileDrawables");
        assertEquals(100, faces.size());
        assertEquals("10000", faces.get(0));
        assertEquals("8100", faces.get(10));
        assertEquals("1", faces.get(99));
    }

    /** After the win at 11 a tap on the board keeps playing: 12 is no win, the next comes at the top. */
    private static void winLevels(Class<? extends Activity> type, String grid, int top) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = view(controller);
        Object game = get(view, "game");
        Board board = (Board) get(game, grid);
        merge(controller, board, 10);
        assertEquals(1, get(game, "gameState"));
        // The view is painted once after the win, before the board is touched; the board-bound
        // fields read for the tap belong to the view.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // A tap at the centre of the board area answers the win with keep playing, which moves the
        // state to 2.
        touch(view, ((int) get(view, "boardLeft") + (int) get(view, "boardRight")) / 2,
                ((int) get(view, "boardTop") + (int) get(view, "boardBottom")) / 2);
        assertEquals(2, get(game, "gameState"));
        // Value 12 is no new win; the state stays 2.
        merge(controller, board, 11);
        assertEquals(2, get(game, "gameState"));
        // Two tiles of top - 1 merge into top, which is 27 on the rev 2048 boards and 101 on rev
        // squ. That is one past their 26 and 100 faces, and it sets state 3.
        merge(controller, board, top - 1);
        assertEquals(3, get(game, "gameState"));
    }

    @Test
    public void winLevels() throws Exception {
        winLevels(Main4reverseActivity.class, "tiles", 27);
        winLevels(Main5reverseActivity.class, "board", 27);
        winLevels(Main5sreverseActivity.class, "grid", 101);
    }

    /**
     * Game over 100 s in with top value 4: "Yes" plays the video and refresh goes on with the
     * reward tiles and keeps the seconds played in the time-base field base. Returns the toast.
     */
    private static String rewardContinuesTheGame(Class<? extends Activity> type, String grid, String start,
            String top, String refresh, String base) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        View view = view(controller);
        Object game = get(view, "game");
        Board board = (Board) get(game, grid);
        board.clearGrid();
        for (int x = 0; x < board.field.length; x++) {
            for (int y = 0; y < board.field.length; y++) {
                if (x != 0 || y != 0) {
                    board.insertTile(new Tile(x, y, (x + 2 * y) % 4 + 3));
                }
            }
        }
        // Like the start time, the top-value field is set through getField, so it must be a public
        // long.
        game.getClass().getField(top).setLong(game, 4);
        game.getClass().getField(start).setLong(game, System.currentTimeMillis() - 100000);
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(-1, get(game, "gameState"));
        // The main looper is advanced 900 ms so the dialog can appear. The positive button plays
        // the reward, and 600 ms more lets its posted work and toast run.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Read right after the reward, before refresh runs.
        String toast = ShadowToast.getTextOfLatestToast();
        if (type == Main4reverseActivity.class) {
            // Only the rev 2048 controller's static rewardUnlocked flag is checked.
            assertTrue(Game2048Controller2.rewardUnlocked);
        }

        int half = (int) get(view, "buttonSize") / 2;
        // The press lands at the centre of the variant's refresh button, whose left edge is held
        // in the field named by refresh.
        touch(view, (int) get(view, refresh) + half, (int) get(view, "buttonTop") + half);
        assertEquals(4, Squ10GameTest.count(board.field));
        assertEquals(0, get(game, "gameState"));
        // The class name is the failure message, so a miss names the variant.
        assertTrue(type.getSimpleName(), (long) get(game, base) >= 100);
        return toast;
    }

    @Test
    public void rewardContinuesTheGame() throws Exception {
        // Double.toString prints 8388608.0 plainly, but a value of ten million or more in E
        // notation, hence 1.6777216E7. The toasts of the other two variants are not checked.
        assertEquals("Reward number 8388608.0 and 1.6777216E7", rewardContinuesTheGame(Main4reverseActivity.class,
                "tiles", "startTimeMillis", "maxTileExponent", "refreshButtonLeft", "previousPlaySeconds"));
        rewardContinuesTheGame(Main5reverseActivity.class, "board", "startTime", "bestLevel", "restartButtonLeft", "pausedSeconds");
        rewardContinuesTheGame(Main5sreverseActivity.class, "grid", "startTime", "maxExponent", "restartButtonLeft", "previousSeconds");
    }
}
