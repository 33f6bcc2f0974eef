/*
 * Renders a grid tile game as an Android view and hosts its engine. The constructor loads
 * drawables and the font, reads the display size, attaches a touch listener and starts a new game.
 * When the view gets its size, computeLayout derives cell, board and button geometry. From that
 * geometry, tile bitmaps, a background bitmap holding the buttons and empty cells, and three
 * full-board overlay bitmaps are rendered once. Each onDraw then blits the background and draws
 * score boxes, tiles and overlays from the engine's state. While the engine's animator is active
 * it redraws the board every frame and advances the animator by real elapsed time.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import cyverix.puzzle.game2048.R;

public class BoardView extends View {
    /**
     * Log messages from this view are tagged with GameActivity's simple name, not this class's.
     */
    private static final String logTag = GameActivity.class.getSimpleName();

    /**
     * The engine is built with this view as an argument, before any drawable is loaded, so it must
     * not draw through the view during construction.
     */
    public final GameEngine logic;

    /**
     * Tile slots 0 to 100; createTileBitmaps fills only slots 1 to 100, so a tile's value must lie
     * in that range to be drawn.
     */
    public final int tileKinds = 101;  //constant for tile value
    /**
     * Indexed directly by Tile.getValue(); slot i shows the number i cubed, so slot 3 shows 27.
     */
    private final BitmapDrawable[] tileDrawables = new BitmapDrawable[tileKinds];
    private final Paint paint = new Paint();

    private Drawable cellBackground;
    private Drawable highlightBackground;
    private Drawable fadeBackground;
    /**
     * Built in onSizeChanged, so onDraw relies on a size change having happened before the first
     * draw.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Win overlay whose second line is the go_on message; drawStateOverlay picks it while the game
     * is still running.
     */
    private BitmapDrawable lightOverlay;
    /**
     * Win overlay whose second line is the for_now message, used once the game has stopped
     * running.
     */
    private BitmapDrawable dimOverlay;
    /**
     * Game-over overlay.
     */
    private BitmapDrawable idleOverlay;

    /**
     * Board bounds in view pixels, set by computeLayout; tiles, overlays and the partial
     * invalidate during animation all use this rectangle.
     */
    public int boardLeft, boardTop, boardRight, boardBottom;
    public int buttonY, restartX, undoX;
    public int buttonSize;

    public boolean hasSaveState = false;
    public boolean showingWin = false;
    /**
     * Lets onDraw ask for one extra full redraw after the board has become stuck; onDraw then
     * clears it.
     */
    boolean needsRedraw = true;
    /**
     * Timestamp of the previous animation tick; updateAnimationTime measures each frame's delta
     * from it.
     */
    private long lastFrameNanos = System.nanoTime();
    private int cellSize = 0;
    private float valueTextSize, labelTextSize, subTextSize, maxTextSize, instructionsTextSize, overlayTextSize;

    private float cellTextSize = 0;
    /**
     * One seventh of cellSize; it sits both between cells and around the outer edge of the board.
     */
    private int cellGap = 0;

    private int iconInset, titleY, valueY, boxBottom, topMargin, gapSmall;
    private int highScoreWidth, scoreWidth;

    private int screenWidth, screenHeight;

    public BoardView(Context context) {
        super(context);

        Resources resources = context.getResources();
        logic = new GameEngine(context, this);

        // Any failure loading drawables, colors or the font is logged and construction carries on,
        // with the paint keeping its default typeface.
        try {
            cellBackground = resources.getDrawable(R.drawable.background_rectangle);
            highlightBackground = resources.getDrawable(R.drawable.light_up_rectangle);
            fadeBackground = resources.getDrawable(R.drawable.fade_rectangle);

            setBackgroundColor(resources.getColor(R.color.background));

            Typeface font = Typeface.createFromAsset(resources.getAssets(), "ClearSans-Bold.ttf");
            paint.setTypeface(font);
            paint.setAntiAlias(true);
        } catch (Exception e) {
            Log.e(logTag, "Error getting assets?", e);
        }

        // Display metrics give the whole screen size, not the view's size; the score boxes and
        // button size are scaled from these values.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        setOnTouchListener(new BoardTouchListener(this));

        // Runs last, after the touch listener is attached and the drawables are loaded.
        logic.startNewGame();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background already contains the plain buttons, the board frame and the empty cells,
        // so only dynamic content is drawn after it.
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        /**score boxes*/
        drawScoreBoxes(canvas);

        /**restart button*/
        if (!logic.canMove() && !logic.animator.isAnimationActive()) {
            // Draws the highlighted restart button over the plain one baked into the background,
            // but only once the board is stuck and all animations have finished.
            drawRestartButton(canvas, true);
        }

        /**draw tiles*/
        drawTiles(canvas);

        /**draw end mask*/
        if (!logic.canMove()) {
            // Drawn after the tiles so it covers them; drawStateOverlay itself decides whether
            // anything shows.
            drawStateOverlay(canvas);
        }

        /**draw endless*/
        if (!logic.isStillRunning()) {
            drawEndlessText(canvas);
        }

        // Invalidating only the board keeps the score boxes from being redrawn every frame. The
        // animator is ticked after drawing, so the next frame sees the advanced progress.
        if (logic.animator.isAnimationActive()) {
            /* While animating, redraw only the board; animations advance by elapsed time. */
            invalidate(boardLeft, boardTop, boardRight, boardBottom);

            updateAnimationTime();

        } else {
            // When the board is stuck and animations have stopped, one full-view invalidate
            // repaints everything, including the highlighted restart button; the flag stops this
            // from looping.
            if (!logic.canMove() && needsRedraw) {
                invalidate();
                needsRedraw = false;
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Order matters: the bitmaps below read cellSize, cellGap, the board bounds and the button
        // positions that computeLayout sets.
        computeLayout(width, height);

        createTileBitmaps();
        createBackground(width, height);
        createOverlayBitmaps();
    }

    /**
     * Draw a drawable object in the current canvas and layout bound.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    /**
     * Draw tile value text on drawable object, at center.
     */
    private void drawTileText(Canvas canvas, int value) {
        // The text is centered on the tile bitmap both horizontally (CENTER alignment, set by the
        // caller) and vertically (baseline offset).
        int center = getTextBaselineOffset();

        // 27 is the value of slot 3, so slots 1 and 2 (values 1 and 8) get black text and every
        // higher slot gets white.
        if (value >= 27) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        }
        canvas.drawText("" + value, cellSize / 2, cellSize / 2 - center, paint);
    }

    // draw the score boxes
    private void drawScoreBoxes(Canvas canvas) {
        paint.setTextSize(subTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // Boxes run right to left from boardRight, with widths of 22.5%, 20%, 15%, 15% and 12.5%
        // of the screen width and 1.5% gaps. At 1080 px wide the gap is 16 and the widths are 243,
        // 216, 162, 162 and 135, so box5Left = boardRight - 982.
        int gap = (int) (screenWidth * 0.015);

        // Widths are truncated per box, so the row can be a few pixels shorter than the
        // percentages add up to.
        int box1Width = (int) (screenWidth * 0.225);
        int box2Width = (int) (screenWidth * 0.2);
        int box3Width = (int) (screenWidth * 0.15);
        int box4Width = (int) (screenWidth * 0.15);
        int box5Width = (int) (screenWidth * 0.125);

        int box1Left = boardRight - box1Width;
        int box2Right = box1Left - gap;
        int box2Left = box2Right - box2Width;
        int box3Right = box2Left - gap;
        int box3Left = box3Right - box3Width;
        int box4Right = box3Left - gap;
        int box4Left = box4Right - box4Width;
        int box5Right = box4Left - gap;
        int box5Left = box5Right - box5Width;

        // Later tests overwrite earlier ones, so the small-screen checks run last and win. A
        // 1080x1920 display ends at 20 and 28 from the 1750 test.
        int rowOffset = 0, scoreSize = 0, infoSize = 0;
        // Example for a 720x1280 screen: the first test gives 17 and 25, and no later test
        // matches, so those sizes stay.
        if (screenHeight >= 2000 || screenWidth >= 2000) {
            scoreSize = 21;
            infoSize = 29;
        } else {
            scoreSize = 17;
            infoSize = 25;
        }
        if ((screenHeight >= 1750 || screenWidth >= 1750) && screenHeight < 2000 && screenWidth < 2000) {
            scoreSize = 20;
            infoSize = 28;
        }
        if ((screenHeight >= 1500 || screenWidth >= 1500) && screenHeight < 1750 && screenWidth < 1750) {
            scoreSize = 19;
            infoSize = 27;
        }
        if (screenHeight <= 600 || screenWidth <= 600) {
            scoreSize = 16;
            infoSize = 24;
        }
        if (screenHeight <= 500 || screenWidth <= 500) {
            scoreSize = 15;
            infoSize = 23;
        }

        // These assignments overwrite the topMargin, boxBottom and valueY fields that
        // computeLayout set; buttonY was already derived from the earlier boxBottom, so it is
        // unaffected.
        topMargin = (int) (screenHeight * 0.01);
        boxBottom = (int) (screenHeight * 0.08);
        rowOffset = (int) (screenHeight * 0.09);
        valueY = topMargin + (int) (screenHeight * 0.04);

        //row1 up
        cellBackground.setBounds(box1Left, topMargin, boardRight, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        // Text is center-aligned, so x is the label's midpoint, a multiple of gap in from the
        // box's left edge; the value below uses the same x.
        canvas.drawText(getResources().getString(R.string.max_real_score), box1Left + 7 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(logic.bestRealScore), box1Left + 7 * gap, valueY, paint);

        cellBackground.setBounds(box2Left, topMargin, box2Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.real_score), box2Left + 6 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(logic.realScore), box2Left + 6 * gap, valueY, paint);

        cellBackground.setBounds(box3Left, topMargin, box3Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.step_cnt), box3Left + 5 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(logic.moveCount), box3Left + 5 * gap, valueY, paint);

        cellBackground.setBounds(box4Left, topMargin, box4Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.max_reach), box4Left + 5 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(logic.maxReach), box4Left + 5 * gap, valueY, paint);

        cellBackground.setBounds(box5Left, topMargin, box5Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.success_rate), box5Left + 4 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(logic.progress), box5Left + 4 * gap, valueY, paint);

        //row2 below
        cellBackground.setBounds(box5Left, topMargin + rowOffset, box5Right, boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.time), box5Left + 4 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(logic.sessionSeconds), box5Left + 4 * gap, valueY + rowOffset, paint);

        cellBackground.setBounds(box4Left, topMargin + rowOffset, box4Right, boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.score), box4Left + 5 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(logic.score), box4Left + 5 * gap, valueY + rowOffset, paint);

        cellBackground.setBounds(box3Left, topMargin + rowOffset, box3Right, boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.high_score), box3Left + 5 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(logic.highScore), box3Left + 5 * gap, valueY + rowOffset, paint);

        // This box is narrowed by 6% of the screen width on its right side.
        cellBackground.setBounds(box2Left, topMargin + rowOffset, box2Right - (int) (screenWidth * 0.06), boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.max_2048_score), box2Left + 5 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(logic.bestRealScoreAt2048), box2Left + 5 * gap, valueY + rowOffset, paint);
    }

    /**
     * Draw the restart button, highlighted or plain.
     */
    private void drawRestartButton(Canvas canvas, boolean highlight) {
        //draw reset button
        if (highlight) {
            // The highlighted variant is drawn only from onDraw; the plain one is baked into the
            // background bitmap.
            drawDrawable(canvas, highlightBackground, restartX, buttonY, restartX + buttonSize, buttonY + buttonSize);
        } else {
            drawDrawable(canvas, cellBackground, restartX, buttonY, restartX + buttonSize, buttonY + buttonSize);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_refresh);
        // The icon is inset by iconInset on every side of the button square.
        drawDrawable(canvas, drawable, restartX + iconInset, buttonY + iconInset, restartX + buttonSize - iconInset, buttonY + buttonSize - iconInset);
    }

    /**
     * Only called while building the background bitmap, so the undo button is never redrawn on its
     * own.
     */
    private void drawUndoButton(Canvas canvas) {
        //draw undo button
        drawDrawable(canvas, cellBackground, undoX, buttonY, undoX + buttonSize, buttonY + buttonSize);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_undo);
        drawDrawable(canvas, drawable, undoX + iconInset, buttonY + iconInset, undoX + buttonSize - iconInset, buttonY + buttonSize - iconInset);
    }

    private void drawBoardBackground(Canvas canvas) {
        drawDrawable(canvas, cellBackground, boardLeft, boardTop, boardRight, boardBottom);
    }

    private void drawEmptyCells(Canvas canvas) {
        getResources();
        // A single drawable is reused for every cell, with its bounds reset before each draw.
        Drawable tileBackground = ContextCompat.getDrawable(getContext(), R.drawable.cell_rectangle);

        for (int xx = 0; xx < logic.cols; xx++) {
            for (int yy = 0; yy < logic.rows; yy++) {
                // Cell geometry: with cellSize 216 and cellGap 30, column 1 starts at boardLeft +
                // 30 + 246 = boardLeft + 276 and ends 216 pixels later; drawTiles uses the same
                // formula.
                int l = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int r = l + cellSize;
                int t = boardTop + cellGap + (cellSize + cellGap) * yy;
                int b = t + cellSize;
                drawDrawable(canvas, tileBackground, l, t, r, b);
            }
        }
    }

    private void drawTiles(Canvas canvas) {
        paint.setTextSize(cellTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int xx = 0; xx < logic.cols; xx++) {
            for (int yy = 0; yy < logic.rows; yy++) {
                int l = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int r = l + cellSize;
                int t = boardTop + cellGap + (cellSize + cellGap) * yy;
                int b = t + cellSize;

                // xx is the column and yy the row, matching the x/y order getCellContent takes.
                Tile curTile = logic.board.getCellContent(xx, yy);
                if (curTile != null) {
                    int index = curTile.getValue();

                    ArrayList<TileAnimation> animations = logic.animator.getAnimationCell(xx, yy);
                    boolean standardDraw = false;
                    // Animations are walked from last to first. Any type -1 animation, even an
                    // inactive one, suppresses the plain draw, so a tile waiting to spawn stays
                    // hidden.
                    for (int kk = animations.size() - 1; kk >= 0; kk--) {
                        TileAnimation animation = animations.get(kk);
                        if (animation.getAnimationType() == -1) {
                            standardDraw = true;
                        }
                        if (animation.isActive()) {
                            if (animation.getAnimationType() == -1) {
                                // Spawn animation
                                double scale = animation.getPercentageDone();
                                // The spawn scale runs from 0 to 1; delta shrinks the bounds
                                // equally from all sides toward the cell center.
                                paint.setTextSize(cellTextSize * (float) scale);
                                float delta = cellSize / 2 * (1 - (float) scale);
                                tileDrawables[index].setBounds((int) (l + delta), (int) (t + delta), (int) (r - delta), (int) (b - delta));
                                tileDrawables[index].draw(canvas);
                            } else if (animation.getAnimationType() == 1) {
                                // Merge animation
                                double progress = animation.getPercentageDone();
                                // scale = 1 + 0.375p - 0.25p², so it is 1 at p = 0, peaks at about
                                // 1.14 at p = 0.75 and ends at 1.125. A scale above 1 makes delta
                                // negative, so the tile grows past its cell.
                                double scale = 1 + 0.375 * progress + -0.5 * progress * progress / 2;
                                paint.setTextSize(cellTextSize * (float) scale);
                                float delta = cellSize / 2 * (1 - (float) scale);
                                tileDrawables[index].setBounds((int) (l + delta), (int) (t + delta), (int) (r - delta), (int) (b - delta));
                                tileDrawables[index].draw(canvas);
                            } else if (animation.getAnimationType() == 0) {
                                double scale = animation.getPercentageDone();
                                // With two or more animations on the cell, the moving tile is
                                // drawn with the bitmap one slot below its current value.
                                int curIndex = animations.size() >= 2 ? index - 1 : index;
                                int prevX = animation.extras[0];
                                int prevY = animation.extras[1];
                                int curX = curTile.getX();
                                int curY = curTile.getY();
                                // The offset is the full distance back to the previous cell at
                                // scale 0 and zero at scale 1. For example, a move from column 0
                                // to 3 with a 246-pixel pitch at scale 0.5 gives diffX = 3 × 246 ×
                                // -0.5 = -369.
                                int diffX = (int) ((curX - prevX) * (cellSize + cellGap) * (scale - 1));
                                int diffY = (int) ((curY - prevY) * (cellSize + cellGap) * (scale - 1));
                                tileDrawables[curIndex].setBounds(l + diffX, t + diffY, r + diffX, b + diffY);
                                tileDrawables[curIndex].draw(canvas);
                            }
                            standardDraw = true;
                        }
                    }

                    // Tiles with no spawn animation and no active animation are drawn at rest in
                    // their cell.
                    if (!standardDraw) {
                        tileDrawables[index].setBounds(l, t, r, b);
                        tileDrawables[index].draw(canvas);
                    }
                }
            }
        }
    }

    private void drawStateOverlay(Canvas canvas) {
        // Reset on every call, so showingWin is true only while the light win overlay is being
        // chosen.
        showingWin = false;

        double multiplier = 1;
        /* The overlay's alpha follows the progress of a running type-0 animation. */
        for (TileAnimation animation : logic.animator.globalAnimation) {
            // If several type-0 animations run, the last one in the list sets the alpha; with
            // none, the overlay is fully opaque.
            if (animation.getAnimationType() == 0) {
                multiplier = animation.getPercentageDone();
            }
        }

        BitmapDrawable layer = null;
        // A reward window takes precedence over game over; if neither holds, nothing is drawn.
        if (logic.isRewardWindow()) {
            if (logic.isStillRunning()) {
                showingWin = true;
                layer = lightOverlay;
            } else {
                layer = dimOverlay;
            }

        } else if (logic.isGameOver()) {
            layer = idleOverlay;
        }

        if (layer != null) {
            layer.setBounds(boardLeft, boardTop, boardRight, boardBottom);
            // The multiplier runs from 0 to 1, mapped to alpha 0 to 255.
            layer.setAlpha((int) (multiplier * 255));
            layer.draw(canvas);
        }
    }

    private void drawEndlessText(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(subTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));

        int center = getTextBaselineOffset();
        // Paint ascent is negative, so the offset is normally negative and subtracting twice it
        // moves the baseline below buttonY.
        canvas.drawText(getResources().getString(R.string.endless), boardLeft, buttonY - center * 2, paint);
    }

    private void drawMessage(Canvas canvas, boolean isWin, boolean keepPlaying) {
        // Coordinates are relative to the overlay bitmap, whose origin is the board's top-left
        // corner, not the view's.
        int w = boardRight - boardLeft;
        int h = boardBottom - boardTop;

        int xCenter = w / 2;
        int yCenter = h / 2;

        if (isWin) {
            // These drawables are shared with other drawing, so the half alpha is set only for
            // this draw and then restored to 255.
            highlightBackground.setAlpha(127);
            drawDrawable(canvas, highlightBackground, 0, 0, w, h);
            highlightBackground.setAlpha(255);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
            paint.setAlpha(255);
            paint.setTextSize(overlayTextSize);
            paint.setTextAlign(Paint.Align.CENTER);

            int heightOffset = (int) (yCenter - getTextBaselineOffset());
            canvas.drawText(getResources().getString(R.string.you_win), xCenter, heightOffset, paint);

            // Second message
            paint.setTextSize(subTextSize);
            // The second line's baseline sits two small gaps plus one line height (twice the
            // baseline offset) below the first.
            heightOffset += gapSmall * 2 - 2 * getTextBaselineOffset();
            canvas.drawText(keepPlaying ? getResources().getString(R.string.go_on) : getResources().getString(R.string.for_now), xCenter, heightOffset, paint);
        } else {
            // Game Over
            fadeBackground.setAlpha(127);
            drawDrawable(canvas, fadeBackground, 0, 0, w, h);
            fadeBackground.setAlpha(255);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
            paint.setAlpha(255);
            paint.setTextSize(overlayTextSize);
            paint.setTextAlign(Paint.Align.CENTER);

            int heightOffset = (int) (yCenter - getTextBaselineOffset());
            canvas.drawText(getResources().getString(R.string.game_over), xCenter, heightOffset, paint);
        }
    }

    private void createBackground(int screenWidth, int screenHeight) {
        // The parameters shadow the screen-size fields; here they are the view's own width and
        // height from onSizeChanged.
        backgroundBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(backgroundBitmap);

        // The order sets layering: the buttons, then the board frame, then the empty cells on top
        // of the frame.
        drawRestartButton(drawCanvas, false);
        drawUndoButton(drawCanvas);
        drawBoardBackground(drawCanvas);
        drawEmptyCells(drawCanvas);
    }

    private void createTileBitmaps() {
        Resources resource = getResources();
        int[] cellDrawableId = getCellRectangleIds();

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 1; i < tileDrawables.length; ++i) {
            // Slot i is labelled i cubed, for example slot 4 shows 64 and slot 100 shows 1000000.
            int value = (int) Math.pow(i, 3.0);

            paint.setTextSize(valueTextSize);
            // This scales valueTextSize down only when slot i's own digits, at that size, are
            // wider than 90% of a cell; otherwise textSize equals valueTextSize.
            float textSize = valueTextSize * cellSize * 0.9f / Math.max(cellSize * 0.9f, paint.measureText(String.valueOf(i)));

            // The later tests override the earlier ones, so the smallest threshold the value is
            // under wins. For example, 1000 (slot 10) gets 0.85, 10648 (slot 22) gets 0.75, and
            // 1000000 (slot 100) gets 0.55.
            paint.setTextSize(textSize * 0.45f);
            if (value < 10000000) {
                paint.setTextSize(textSize * 0.55f);
            }
            if (value < 1000000) {
                paint.setTextSize(textSize * 0.65f);
            }
            if (value < 100000) {
                paint.setTextSize(textSize * 0.75f);
            }
            if (value < 10000) {
                paint.setTextSize(textSize * 0.85f);
            }
            if (value < 1000) {
                paint.setTextSize(textSize);
            }

            Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Slot i uses the i-th background from getCellRectangleIds, with the text drawn on
            // top.
            drawDrawable(canvas, resource.getDrawable(cellDrawableId[i]), 0, 0, cellSize, cellSize);
            drawTileText(canvas, value);
            tileDrawables[i] = new BitmapDrawable(resource, bitmap);
        }
    }

    private int[] getCellRectangleIds() {
        int[] tiles = new int[tileKinds];
        // Slot 0 is never read by createTileBitmaps, whose loop starts at 1.
        tiles[0] = R.drawable.cell_rectangle;
        tiles[1] = R.drawable.cell_rectangle_2;
        tiles[2] = R.drawable.cell_rectangle_4;
        tiles[3] = R.drawable.cell_rectangle_8;
        tiles[4] = R.drawable.cell_rectangle_16;
        tiles[5] = R.drawable.cell_rectangle_32;
        tiles[6] = R.drawable.cell_rectangle_64;
        tiles[7] = R.drawable.cell_rectangle_128;
        tiles[8] = R.drawable.cell_rectangle_256;
        tiles[9] = R.drawable.cell_rectangle_512;
        tiles[10] = R.drawable.cell_rectangle_1024;
        tiles[11] = R.drawable.cell_rectangle_2048;
        // Every slot from 12 to 100 shares one background, so those tiles differ only in their
        // text.
        for (int i = 12; i < tiles.length; i++) {
            tiles[i] = R.drawable.cell_rectangle_4096;
        }
        return tiles;
    }

    private void createOverlayBitmaps() {
        Resources resources = getResources();

        // Each overlay is exactly board-sized, so it is drawn with the board bounds and later only
        // needs its alpha changed.
        int width = boardRight - boardLeft;
        int height = boardBottom - boardTop;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        drawMessage(new Canvas(bitmap), true, true);
        lightOverlay = new BitmapDrawable(resources, bitmap);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawMessage(new Canvas(bitmap), true, false);
        dimOverlay = new BitmapDrawable(resources, bitmap);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawMessage(new Canvas(bitmap), false, false);
        idleOverlay = new BitmapDrawable(resources, bitmap);

    }

    private void updateAnimationTime() {
        long newTime = System.nanoTime();
        // The delta is the real time since the last tick or reset, so animation speed does not
        // depend on frame rate.
        logic.animator.tickAll(newTime - lastFrameNanos);
        lastFrameNanos = newTime;
    }

    public void resetFrameTimer() {
        // Called after a layout change, and callable from outside, so that time spent before the
        // reset is not fed into the next tick.
        lastFrameNanos = System.nanoTime();
    }

    private void computeLayout(int width, int height) {
        // logic.cols counts columns and logic.rows counts rows, matching the x and y loops. One
        // extra cell of width and three of height are kept for margins and the header. For
        // example, 1080x1920 with a 4x4 board gives min(216, 274) = 216 and cellGap = 30.
        cellSize = Math.min(width / (logic.cols + 1), height / (logic.rows + 3));
        cellGap = cellSize / 7;

        int centerX = width / 2;
        // The board center is shifted down by half a cell, leaving more room above the board for
        // the header.
        int centerY = height / 2 + cellSize / 2;

        // The button size is 11% of the screen width, not the view width; at 1080 pixels this
        // gives 118.
        buttonSize = (int) (screenWidth * 0.11);

        // For a 1080x1920 view with a 4x4 board: (216 + 30) × 4 / 2 = 492, so boardLeft = 540 -
        // 492 - 15 = 33 and boardRight = 1047. With centerY 1068, boardTop is 561 and boardBottom
        // is 1575.
        boardLeft = (int) (centerX - (cellSize + cellGap) * logic.cols / 2.0 - cellGap / 2);
        boardRight = (int) (centerX + (cellSize + cellGap) * logic.cols / 2.0 + cellGap / 2);
        boardTop = (int) (centerY - (cellSize + cellGap) * logic.rows / 2.0 - cellGap / 2);
        boardBottom = (int) (centerY + (cellSize + cellGap) * logic.rows / 2.0 + cellGap / 2);

        float boardWidth = boardRight - boardLeft;

        paint.setTextSize(cellSize);
        // Text width scales linearly with size, so this gives the size at which "0000" is at most
        // one cell wide.
        cellTextSize = cellSize * cellSize / Math.max(cellSize, paint.measureText("0000"));

        paint.setTextAlign(Paint.Align.CENTER);
        // Measuring at size 1000 and scaling by width / measured × 1000 yields the size at which a
        // string exactly spans a given width.
        paint.setTextSize(1000);
        instructionsTextSize = Math.min(boardWidth / paint.measureText(getResources().getString(R.string.instructions)) * 1000, cellTextSize / 1.5f);
        overlayTextSize = Math.min(
                Math.min(
                        (boardWidth - 2 * cellGap) / paint.measureText(getResources().getString(R.string.game_over)) * 1000,
                        cellTextSize * 2
                ),
                (boardWidth - 2 * cellGap) / paint.measureText(getResources().getString(R.string.you_win)) * 1000
        );

        paint.setTextSize(cellSize);
        valueTextSize = cellTextSize;
        labelTextSize = cellTextSize / 3;
        subTextSize = (int) (cellTextSize / 1.5);
        maxTextSize = cellTextSize * 2;
        gapSmall = (int) (cellTextSize / 3.0f);

        //Undo and restart button
        iconInset = (int) (cellTextSize / 5.0f);
        paint.setTextSize(labelTextSize);
        int center = getTextBaselineOffset();
        // topMargin, titleY and valueY are chained downward from two cells above the board, and
        // boxBottom follows from valueY.
        topMargin = boardTop - 2 * cellSize;
        titleY = (int) (topMargin + gapSmall + labelTextSize / 2 - center);
        valueY = (int) (titleY + gapSmall + labelTextSize / 2 + subTextSize / 2);

        highScoreWidth = (int) paint.measureText(getResources().getString(R.string.high_score));
        scoreWidth = (int) paint.measureText(getResources().getString(R.string.score));
        paint.setTextSize(subTextSize);
        center = getTextBaselineOffset();
        boxBottom = (int) (valueY + center + subTextSize / 2 + gapSmall);
        // The buttons are centered vertically between boxBottom and the board's top edge.
        buttonY = (boardTop + boxBottom) / 2 - buttonSize / 2;
        restartX = boardRight - buttonSize;
        // The undo button sits one and a half button widths plus iconInset left of the restart
        // button, which is flush with the board's right edge.
        undoX = restartX - 3 * buttonSize / 2 - iconInset;
        resetFrameTimer();
    }

    private int getTextBaselineOffset() {
        // The result is the midpoint of ascent and descent, measured from the baseline.
        // Subtracting it from a center y gives a baseline that centers the glyphs vertically; for
        // example, ascent -28 and descent 8 give -10, so a center at 108 yields a baseline at 118.
        return (int) ((paint.descent() + paint.ascent()) / 2);
    }
}
