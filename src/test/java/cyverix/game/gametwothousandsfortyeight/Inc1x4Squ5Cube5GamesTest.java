/*
 * Drives the inc1 4x4, squ 5x5 and cube 5x5 variants through their activities, using reflection to
 * reach the game inside each gameView and to set its board and play clock. Each checks a merge of
 * two 10s into the winning 11 with its score, win and saved records, that undo restores the top
 * value after a slow merge, and that a game over followed by the rewarded continue keeps the
 * seconds already played. Main5sActivity names its clock field startTimeMillis where the others
 * use startTime, so each helper picks the name by class.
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** inc1 4x4, squ 5x5 and cube 5x5 through Main4rActivity, Main5sActivity and Main5cActivity. */
@RunWith(RobolectricTestRunner.class)
public class Inc1x4Squ5Cube5GamesTest {

    /**
     * Only fields declared on the object's own runtime class are found, not inherited ones.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The game sits inside the activity's gameView, so both private fields are read in turn.
     */
    private static Object game(ActivityController<? extends Activity> controller) throws Exception {
        return get(get(controller.get(), "gameView"), "game");
    }

    private static Board board(Object game) throws Exception {
        return (Board) get(game, "board");
    }

    private static void left(ActivityController<? extends Activity> controller) {
        // The key goes straight to the activity's onKeyDown, with no window dispatch.
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /** Two 1024s merge into the 2048 (value 11) one second in: the win, the score and all three records. */
    private static void play(Class<? extends Activity> type, int size, String key) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Object game = game(controller);
        // The array is kept and checked after the move, so the test relies on the board updating
        // this same array.
        Tile[][] field = board(game).field;
        assertEquals(size, field.length);
        assertEquals(size, field[0].length);
        assertEquals(2, Squ10GameTest.count(field));

        board(game).clearGrid();
        // Two level-10 tiles side by side on row 1 at the right end; a left move merges them into
        // 11 at column 0.
        board(game).insertTile(new Tile(size - 1, 1, 10));
        board(game).insertTile(new Tile(size - 2, 1, 10));
        // The play clock is the real one: start it a second back.
        Field start = game.getClass().getDeclaredField(type == Main5sActivity.class ? "startTimeMillis" : "startTime");
        start.setLong(game, System.currentTimeMillis() - 1000);
        left(controller);
        assertEquals(11, field[0][1].getValue());
        assertEquals(2, Squ10GameTest.count(field));
        assertEquals(12L, get(game, "score"));
        assertEquals(1, get(game, "gameState"));

        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // The 2048 record is stored as 2048 even though the tile holds 11.
        assertEquals(2048L, sp.getLong("high_max_reach" + key, 0));
        assertTrue(sp.getLong("max_realscore" + key, 0) > 0);
        assertTrue(sp.getLong("max_realscore_2048" + key, 0) > 0);
        // A fresh activity restores from the preferences written on pause and must match cell for
        // cell.
        Object restored = game(Robolectric.buildActivity(type).setup());
        assertEquals(Squ10GameTest.cells(field), Squ10GameTest.cells(board(restored).field));
    }

    @Test
    public void inc1Board4x4() throws Exception {
        // The inc1 4x4 key has no size digit, only " digit1" with its leading space.
        play(Main4rActivity.class, 4, " digit1");
    }

    @Test
    public void squBoard5x5() throws Exception {
        play(Main5sActivity.class, 5, "5 digitsq");
    }

    @Test
    public void cubeBoard5x5() throws Exception {
        play(Main5cActivity.class, 5, "5 digitcu");
    }

    /**
     * Two 2s merge into a new top value 3 ten seconds in (3 moves, under one a second): the
     * real score counts; undo takes the top value back too.
     */
    private static void undoTakesBackTopValue(Class<? extends Activity> type, String top) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Object game = game(controller);
        Object before = get(game, top);
        board(game).clearGrid();
        // Two level-2 tiles merge into 3, which beats every value on this cleared board.
        board(game).insertTile(new Tile(1, 1, 2));
        board(game).insertTile(new Tile(2, 1, 2));
        Field start = game.getClass().getDeclaredField(type == Main5sActivity.class ? "startTimeMillis" : "startTime");
        // Ten seconds back: three moves in that time still have to give a real score above 0.
        start.setLong(game, System.currentTimeMillis() - 10000);
        left(controller);
        assertEquals(3L, get(game, top));
        assertTrue(type.getSimpleName(), (long) get(game, "realScore") > 0);
        // Undo is called on the game directly, not through a button.
        game.getClass().getMethod("undo").invoke(game);
        assertEquals(before, get(game, top));
    }

    @Test
    public void undoTakesBackTopValue() throws Exception {
        undoTakesBackTopValue(Main4rActivity.class, "maxTileLevel");
        undoTakesBackTopValue(Main5sActivity.class, "maxTileExponent");
        undoTakesBackTopValue(Main5cActivity.class, "maxExponent");
    }

    /**
     * Game over 100 s in with top value 4, "Yes" on the reward dialog, then a tap on refresh,
     * which continues and keeps the seconds played in base: returns the reward toast, which
     * names the two reward tiles by the variant's labels.
     */
    private static String reward(Class<? extends Activity> type, String top, String buttonX, String buttonY,
                                 String base) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Object game = game(controller);
        Board board = board(game);
        int size = board.field.length;
        board.clearGrid();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (x != 0 || y != 0) {
                    // Across a row the value steps by 1 and down a column by 2, modulo 4, so no
                    // neighbours are equal; (0,0) is left empty so the left move can still happen
                    // and fill the board.
                    board.insertTile(new Tile(x, y, (x + 2 * y) % 4 + 3));
                }
            }
        }
        // The top value is a public long field, set to 4 because the board was filled directly.
        game.getClass().getField(top).setLong(game, 4);
        Field start = game.getClass().getDeclaredField(type == Main5sActivity.class ? "startTimeMillis" : "startTime");
        start.setLong(game, System.currentTimeMillis() - 100000);
        left(controller);
        assertEquals(-1, get(game, "gameState"));
        // Idling lets the delayed reward dialog appear; after its positive button the second idle
        // lets the reward and its toast finish.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The toast is read before refresh, while it is still the latest one.
        String toast = ShadowToast.getTextOfLatestToast();

        View view = (View) get(controller.get(), "gameView");
        // Main5cActivity places its refresh button through restartX and buttonY, so the caller
        // names the position fields.
        int half = (int) get(view, "buttonSize") / 2;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    (int) get(view, buttonX) + half, (int) get(view, buttonY) + half, 0));
        }
        // Refresh after the reward continues with four tiles and state 0.
        assertEquals(4, Squ10GameTest.count(board.field));
        assertEquals(0, get(game, "gameState"));
        assertTrue(type.getSimpleName(), (long) get(game, base) >= 100);
        return toast;
    }

    @Test
    public void rewardTilesAreNamedByTheVariantsLabels() throws Exception {
        assertEquals("Reward number 4 and 3", reward(Main4rActivity.class, "maxTileLevel", "refreshButtonLeft", "buttonTop", "playTimeBase"));
        // The same two reward tiles read 4 and 3 in inc1 labels and, as cubes, 64.0 and 27.0.
        assertEquals("Reward number 64.0 and 27.0", reward(Main5cActivity.class, "maxExponent", "restartX", "buttonY", "playedSeconds"));
        // For squ only the continue is checked; its toast is not compared.
        reward(Main5sActivity.class, "maxTileExponent", "refreshButtonLeft", "buttonTop", "previousSeconds");
    }
}
