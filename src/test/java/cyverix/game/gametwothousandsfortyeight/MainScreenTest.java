/*
 * Checks the launcher screen: the three record lines it fills from the default shared preferences,
 * and that each game button starts its own activity. Records are read again on resume, so the
 * first test writes keys directly and then pauses and resumes the screen.
 */
package cyverix.game.gametwothousandsfortyeight;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import cyverix.puzzle.game2048.R;
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A missing id or a view that is not a TextView fails the test with an exception.
     */
    private static String text(MainScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
    @Test
    public void showsTheRecordsAndRefreshesThemOnResume() {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen screen = controller.get();
        // With no stored records, the score and reach-number lines show 0 for 2048 3x3, and the
        // 2048 line says it was not reached.
        assertEquals("Score Record: 0 in 2048 3x3", text(screen, R.id.textView));
        assertEquals("2048 Reach Record: 2048 has not been reached", text(screen, R.id.textView2));
        assertEquals("Reach Number Record: 0 in 2048 3x3", text(screen, R.id.textView3));
        // commit writes synchronously, so the values are in place before the resume reads them.
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putLong("max_realscore10 digitsq", 20).putLong("max_realscore5 digitcu", 50)
                .putLong("max_realscore_20484h", 7).putLong("high_max_reach6 digit1", 64)
                .putLong("high_max_reach7", 32).commit();
        // On resume the largest record wins each line. The score of 50 under "5 digitcu" beats 20
        // under "10 digitsq". The only 2048 key, "4h", shows as 4x5. The 64 under "6 digit1" beats
        // 32 under "7".
        controller.pause().resume();
        assertEquals("Score Record: 50 in cube 5x5", text(screen, R.id.textView));
        assertEquals("2048 Reach Record: 7 in 4x5", text(screen, R.id.textView2));
        assertEquals("Reach Number Record: 64 in inc1 6x6", text(screen, R.id.textView3));
    }
    @Test
    public void eachButtonStartsItsGame() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        Object[][] buttons = {
                {R.id.button3, Main3Activity.class}, {R.id.button3h, Main3hActivity.class},
                {R.id.button4h, Main4hActivity.class}, {R.id.button4, MainActivity.class},
                {R.id.button5, Main5Activity.class}, {R.id.button6, Main6Activity.class},
                {R.id.button7, Main7Activity.class}, {R.id.button8, Main8Activity.class},
                {R.id.button9, Main9Activity.class}, {R.id.button10, Main10Activity.class},
                {R.id.button1digit4, Main4rActivity.class}, {R.id.button1digit5, Main5rActivity.class},
                {R.id.button1digit6, Main6rActivity.class}, {R.id.button1digit10, Main10rActivity.class},
                {R.id.buttonsqdigit4, Main4sActivity.class}, {R.id.buttonsqdigit5, Main5sActivity.class},
                {R.id.buttonsqdigit6, Main6sActivity.class}, {R.id.buttonsqdigit10, Main10sActivity.class},
                {R.id.buttoncudigit4, Main4cActivity.class}, {R.id.buttoncudigit5, Main5cActivity.class},
                {R.id.buttoncudigit6, Main6cActivity.class}, {R.id.buttoncudigit10, Main10cActivity.class},
                {R.id.buttonreverse4, Main4reverseActivity.class},
                {R.id.buttonreverse5, Main5reverseActivity.class},
                {R.id.button5reverseincrement1, Main5rreverseActivity.class},
                {R.id.button5reversesquare, Main5sreverseActivity.class},
                {R.id.button5reversecube, Main5creverseActivity.class},
                {R.id.buttonfidigit4, Main4fActivity.class}, {R.id.buttonfidigit5, Main5fActivity.class},
                {R.id.buttonreversefibonacci5, Main5freverseActivity.class},
        };
        // getNextStartedActivity takes the oldest unread intent from the shadow's queue, so each
        // click is matched with its own intent. A button that starts nothing yields null and fails
        // the test.
        for (Object[] button : buttons) {
            screen.findViewById((Integer) button[0]).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // Compared by class name, since the component carries only the name.
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
        }
    }
}
