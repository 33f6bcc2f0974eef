/*
 * Runs the app under Robolectric as a JUnit test, with no device. launch builds and sets up the
 * named activity, runs the main looper until idle so that posted work is done, and walks the view
 * tree, printing each TextView's text and, for custom views, the controller's counters and board.
 * It then draws the decor view into a bitmap and writes it as a PNG. The qualifiers fix the screen
 * size and density, so the drawing has stable dimensions, and native graphics mode gives real
 * pixel output.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The start command: Robolectric is the app's host here. Starts the activity named by the
 * launch.activity property (the manifest's launcher by default), prints what its screen shows and
 * writes a PNG of it to the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity");
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out and have a width and height before the bitmap is made.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Runs any messages already posted to the main looper before the screen is read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name);
        print(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG goes to the buildDir property, or else to a relative target folder, named after
        // the activity's simple class name, for example screen-MainActivity.png.
        File png = new File(System.getProperty("buildDir", "target"), "screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first: TextViews, which include buttons, print their text, groups
     * recurse into their children, and any other view whose class is outside com.google packages
     * is probed as a game view.
     */
    private static void print(View view) throws IllegalAccessException {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (!view.getClass().getName().startsWith("com.google")) {
            printGame(view);
        }
    }

    /** A game view holds its controller in a field: print its score values and its board. */
    private static void printGame(View view) throws IllegalAccessException {
        // Only fields declared on the view's own class are searched, not its superclasses; any
        // non-null value whose class simple name contains one of the listed words is treated as a
        // controller.
        for (Field field : view.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object game = field.get(view);
            if (game == null || !game.getClass().getSimpleName().matches(".*(Controller|Logic|Manager|Engine|State).*")) {
                continue;
            }
            for (Field value : game.getClass().getDeclaredFields()) {
                value.setAccessible(true);
                // Prints only public instance int or long fields, such as score counters.
                if (Modifier.isPublic(value.getModifiers()) && !Modifier.isStatic(value.getModifiers())
                        && (value.getType() == long.class || value.getType() == int.class)) {
                    System.out.println("  " + value.getName() + ": " + value.get(game));
                } else if (value.getType() == Board.class && value.get(game) != null) {
                    // The board is column-first, field[x][y], so the outer loop goes over rows by
                    // y and the inner loop over columns, printing one row per line; empty cells
                    // print as blanks padded to width 4.
                    Tile[][] cells = ((Board) value.get(game)).field;
                    for (int y = 0; y < cells[0].length; y++) {
                        StringBuilder row = new StringBuilder("  |");
                        for (Tile[] column : cells) {
                            row.append(String.format("%4s|", column[y] == null ? "" : column[y].getValue()));
                        }
                        System.out.println(row);
                    }
                }
            }
        }
    }
}
