/*
 * Renders a game for the GameController2 it creates in its constructor, using pre-rendered
 * bitmaps. onSizeChanged lays out pixel geometry, then builds one bitmap per tile index showing
 * the index cubed, a full-view background with buttons and empty cells, and three board-sized
 * overlays. onDraw only stamps these plus the score text. While the controller's animator is
 * active, onDraw invalidates the board rectangle and feeds the animator the real time since the
 * previous frame, so drawing drives the animation clock. Layout fields and showingWin are public
 * for hit testing.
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

/**
 * Draws the cube 6x6 board, its score boxes and overlays for a GameController2.
 */
public class BoardViewC extends View {
    private static final String logTag = GameActivity.class.getSimpleName();

    public final GameController2 game;

    /**
     * Tile values index tileDrawables directly, and only indices 1 to 100 get a bitmap, so a tile
     * must hold a value in that range to be drawn.
     */
    public final int tileKinds = 101;
    private final BitmapDrawable[] tileDrawables = new BitmapDrawable[tileKinds];
    private final Paint paint = new Paint();

    private Drawable cellBackground;
    private Drawable highlightBackground;
    private Drawable fadeBackground;
    /**
     * Built by onSizeChanged; onDraw draws it without a check, so sizing must happen before the
     * first draw.
     */
    private Bitmap backgroundBitmap = null;
    private BitmapDrawable lightOverlay;
    private BitmapDrawable dimOverlay;
    private BitmapDrawable idleOverlay;

    public int boardLeft, boardTop, boardRight, boardBottom;
    public int buttonY, restartX, undoX;
    public int buttonSize;

    public boolean hasSaveState = false;
    /**
     * Recomputed by drawStateOverlay on each draw: set false first, and true only when the light
     * win overlay is chosen.
     */
    public boolean showingWin = false;
    public boolean saveState = false;
    /**
     * Lets onDraw request exactly one full redraw once play stops and animations end; cleared
     * after use.
     */
    boolean needsRefresh = true;
    /**
     * Timestamp of the last animation tick; the gap to the next tick is what the animator advances
     * by.
     */
    private long lastFrameNanos = System.nanoTime();
    private int cellSize = 0;
    private float valueTextSize, labelTextSize, subTextSize, maxTextSize, instructionsTextSize, overlayTextSize;

    private float cellTextSize = 0;
    private int cellGap = 0;

    private int iconInset, titleY, valueY, boxBottom, topMargin, gapSmall;
    private int highScoreWidth, scoreWidth;

    private int screenWidth, screenHeight;

    /**
     * Creates the controller first, then loads drawables, colour and font inside a try so that a
     * missing asset only logs. The display size from WindowManager is kept apart from the view
     * size, because score boxes and buttonSize scale with the screen. newGame runs last, after the
     * touch listener is attached.
     */
    public BoardViewC(Context context) {
        super(context);

        Resources resources = context.getResources();
        game = new GameController2(context, this);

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

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        setOnTouchListener(new BoardViewCTouchListener(this));

        game.newGame();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

        drawScoreBoxes(canvas);

        // The highlighted restart button covers the plain one baked into the background. It
        // appears only once play has stopped and no animation is running.
        if (!game.isPlaying() && !game.animator.isAnimationActive()) {
            drawRestartButton(canvas, true);
        }

        // Tiles sit above the background's empty cells, and the state overlay drawn next covers
        // the tiles.
        drawTiles(canvas);

        if (!game.isPlaying()) {
            drawStateOverlay(canvas);
        }

        if (!game.canContinue()) {
            drawEndlessText(canvas);
        }

        // While animating, only the board rectangle is invalidated and the animator advances by
        // elapsed nanoseconds. Each frame thus schedules the next until all animations finish.
        if (game.animator.isAnimationActive()) {
            invalidate(boardLeft, boardTop, boardRight, boardBottom);

            updateAnimationTime();

        } else {
            // After animations stop with the game not in play, one full invalidate redraws what
            // the board-only invalidates skipped, such as the highlighted restart button. Clearing
            // needsRefresh keeps this from looping.
            if (!game.isPlaying() && needsRefresh) {
                invalidate();
                needsRefresh = false;
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Layout must run first: cellSize, the board edges and the button positions size and place
        // every bitmap built next.
        computeLayout(width, height);

        createTileBitmaps();
        createBackground(width, height);
        createOverlayBitmaps();
    }

    /**
     * Drawables here are shared, so bounds are set on every call rather than kept.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    /**
     * Draws into a bitmap that is cellSize pixels square. getTextBaselineOffset is (ascent +
     * descent) / 2, which is negative because ascent is negative. With ascent -30 and descent 8 it
     * is -11, so the baseline lands 11 px below the centre and the glyphs sit centred. Values from
     * 27 up use white text, smaller ones black.
     */
    private void drawTileText(Canvas canvas, int value) {
        int center = getTextBaselineOffset();

        if (value >= 27) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        }
        canvas.drawText("" + value, cellSize / 2, cellSize / 2 - center, paint);
    }

    /**
     * Lays five boxes right to left from boardRight, with widths and gaps as fractions of the
     * screen width. On a 1080-px screen, gap = 16 and box1 is 243 wide, ending at boardRight. box2
     * ends 16 px left of box1 and is 216 wide, and so on.
     */
    private void drawScoreBoxes(Canvas canvas) {
        paint.setTextSize(subTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        int gap = (int) (screenWidth * 0.015);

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

        // Text sizes come from screen-size bands, and later checks override earlier ones. For 1080
        // x 1920, neither side reaches 2000, giving 17/25. Then 1920 >= 1750 with both sides under
        // 2000 gives 20/28. The 1500 band fails because 1920 is not under 1750, and no
        // small-screen band applies, so 20/28 stands.
        int rowOffset = 0, scoreSize = 0, infoSize = 0;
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

        // These overwrite the topMargin, boxBottom and valueY set by computeLayout with fractions
        // of the screen height. buttonY, already derived from the earlier values, is not
        // recomputed.
        topMargin = (int) (screenHeight * 0.01);
        boxBottom = (int) (screenHeight * 0.08);
        rowOffset = (int) (screenHeight * 0.09);
        valueY = topMargin + (int) (screenHeight * 0.04);

        // In the top row, label and value text are centred at a multiple of gap from each box's
        // left edge. Labels sit at topMargin + 2 * gap and values at valueY.
        cellBackground.setBounds(box1Left, topMargin, boardRight, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.max_real_score), box1Left + 7 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.maxRealScore6), box1Left + 7 * gap, valueY, paint);

        cellBackground.setBounds(box2Left, topMargin, box2Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.real_score), box2Left + 6 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.realScore), box2Left + 6 * gap, valueY, paint);

        cellBackground.setBounds(box3Left, topMargin, box3Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.step_cnt), box3Left + 5 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.moveCount), box3Left + 5 * gap, valueY, paint);

        cellBackground.setBounds(box4Left, topMargin, box4Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.max_reach), box4Left + 5 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.maxTile), box4Left + 5 * gap, valueY, paint);

        cellBackground.setBounds(box5Left, topMargin, box5Right, boxBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.success_rate), box5Left + 4 * gap, topMargin + 2 * gap, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.percent), box5Left + 4 * gap, valueY, paint);

        // The second row reuses the box5 to box2 columns shifted down by rowOffset. Its box2 is
        // narrowed by 6% of the screen width.
        cellBackground.setBounds(box5Left, topMargin + rowOffset, box5Right, boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.time), box5Left + 4 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.elapsedSeconds), box5Left + 4 * gap, valueY + rowOffset, paint);

        cellBackground.setBounds(box4Left, topMargin + rowOffset, box4Right, boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.score), box4Left + 5 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.score), box4Left + 5 * gap, valueY + rowOffset, paint);

        cellBackground.setBounds(box3Left, topMargin + rowOffset, box3Right, boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.high_score), box3Left + 5 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.highScore), box3Left + 5 * gap, valueY + rowOffset, paint);

        cellBackground.setBounds(box2Left, topMargin + rowOffset, box2Right - (int) (screenWidth * 0.06), boxBottom + rowOffset);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.max_2048_score), box2Left + 5 * gap, topMargin + 2 * gap + rowOffset, paint);
        paint.setTextSize(infoSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.maxRealScore2048), box2Left + 5 * gap, valueY + rowOffset, paint);
    }

    /**
     * highlight picks the background. The refresh icon is inset by iconInset on every side and
     * fetched from resources on each call.
     */
    private void drawRestartButton(Canvas canvas, boolean highlight) {
        if (highlight) {
            drawDrawable(canvas, highlightBackground, restartX, buttonY, restartX + buttonSize, buttonY + buttonSize);
        } else {
            drawDrawable(canvas, cellBackground, restartX, buttonY, restartX + buttonSize, buttonY + buttonSize);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_refresh);
        drawDrawable(canvas, drawable, restartX + iconInset, buttonY + iconInset, restartX + buttonSize - iconInset, buttonY + buttonSize - iconInset);
    }

    private void drawUndoButton(Canvas canvas) {
        drawDrawable(canvas, cellBackground, undoX, buttonY, undoX + buttonSize, buttonY + buttonSize);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_undo);
        drawDrawable(canvas, drawable, undoX + iconInset, buttonY + iconInset, undoX + buttonSize - iconInset, buttonY + buttonSize - iconInset);
    }

    private void drawBoardBackground(Canvas canvas) {
        drawDrawable(canvas, cellBackground, boardLeft, boardTop, boardRight, boardBottom);
    }

    /**
     * Cell (xx, yy) starts one gap in from the board edge and steps cellSize + cellGap per index.
     * With cellSize 154 and cellGap 22, column 2 begins at boardLeft + 22 + 352 = boardLeft + 374.
     */
    private void drawEmptyCells(Canvas canvas) {
        getResources();
        Drawable tileBackground = ContextCompat.getDrawable(getContext(), R.drawable.cell_rectangle);

        for (int xx = 0; xx < game.boardCols; xx++) {
            for (int yy = 0; yy < game.boardRows; yy++) {
                int l = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int r = l + cellSize;
                int t = boardTop + cellGap + (cellSize + cellGap) * yy;
                int b = t + cellSize;
                drawDrawable(canvas, tileBackground, l, t, r, b);
            }
        }
    }

    /**
     * For each occupied cell, the animator's list for that cell is walked from the end. Any appear
     * animation (type -1), even one not yet active, suppresses the plain draw, as does any active
     * animation. So a tile whose appear animation is still pending stays invisible.
     */
    private void drawTiles(Canvas canvas) {
        paint.setTextSize(cellTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int xx = 0; xx < game.boardCols; xx++) {
            for (int yy = 0; yy < game.boardRows; yy++) {
                int l = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int r = l + cellSize;
                int t = boardTop + cellGap + (cellSize + cellGap) * yy;
                int b = t + cellSize;

                Tile curTile = game.board.getCellContent(xx, yy);
                if (curTile != null) {
                    int index = curTile.getValue();

                    ArrayList<TileAnimation> animations = game.animator.getAnimationCell(xx, yy);
                    boolean standardDraw = false;
                    for (int kk = animations.size() - 1; kk >= 0; kk--) {
                        TileAnimation animation = animations.get(kk);
                        if (animation.getAnimationType() == -1) {
                            standardDraw = true;
                        }
                        if (animation.isActive()) {
                            if (animation.getAnimationType() == -1) {
                                // Scale runs from 0 to 1, and delta shrinks the square about its
                                // centre. With cellSize 154 and scale 0.5, delta = 77 * 0.5 =
                                // 38.5, so a 77-px square is drawn.
                                double scale = animation.getPercentageDone();
                                paint.setTextSize(cellTextSize * (float) scale);
                                float delta = cellSize / 2 * (1 - (float) scale);
                                tileDrawables[index].setBounds((int) (l + delta), (int) (t + delta), (int) (r - delta), (int) (b - delta));
                                tileDrawables[index].draw(canvas);
                            } else if (animation.getAnimationType() == 1) {
                                double progress = animation.getPercentageDone();
                                // Scale = 1 + 0.375p - 0.25p², which is 1 at p = 0, about 1.14 at
                                // p = 0.75 and 1.125 at p = 1. Above 1, delta is negative and the
                                // bitmap spills past the cell.
                                double scale = 1 + 0.375 * progress + -0.5 * progress * progress / 2;
                                paint.setTextSize(cellTextSize * (float) scale);
                                float delta = cellSize / 2 * (1 - (float) scale);
                                tileDrawables[index].setBounds((int) (l + delta), (int) (t + delta), (int) (r - delta), (int) (b - delta));
                                tileDrawables[index].draw(canvas);
                            } else if (animation.getAnimationType() == 0) {
                                double scale = animation.getPercentageDone();
                                // With two or more animations on the cell, the sliding copy uses
                                // the bitmap one index below the tile's value; otherwise it uses
                                // the tile's own.
                                int curIndex = animations.size() >= 2 ? index - 1 : index;
                                int prevX = animation.extras[0];
                                int prevY = animation.extras[1];
                                int curX = curTile.getX();
                                int curY = curTile.getY();
                                // scale - 1 runs from -1 to 0, so the offset starts at the full
                                // distance back to (prevX, prevY) and ends at zero. Example: prevX
                                // 1, curX 3, step 176 and scale 0.25 give 2 * 176 * -0.75 = -264
                                // px.
                                int diffX = (int) ((curX - prevX) * (cellSize + cellGap) * (scale - 1));
                                int diffY = (int) ((curY - prevY) * (cellSize + cellGap) * (scale - 1));
                                tileDrawables[curIndex].setBounds(l + diffX, t + diffY, r + diffX, b + diffY);
                                tileDrawables[curIndex].draw(canvas);
                            }
                            standardDraw = true;
                        }
                    }

                    // standardDraw stays false only when the cell has no appear animation and none
                    // is active; then the static bitmap is drawn.
                    if (!standardDraw) {
                        tileDrawables[index].setBounds(l, t, r, b);
                        tileDrawables[index].draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Alpha follows the progress of a global type-0 animation, fading the overlay in; with none,
     * the overlay is fully opaque. Progress 0.4 gives alpha 102. Continue mode picks the light
     * overlay and sets showingWin when canContinue holds, else the dim one. A lost game picks
     * idleOverlay, and otherwise nothing is drawn.
     */
    private void drawStateOverlay(Canvas canvas) {
        showingWin = false;

        double multiplier = 1;
        for (TileAnimation animation : game.animator.globalAnimation) {
            if (animation.getAnimationType() == 0) {
                multiplier = animation.getPercentageDone();
            }
        }

        BitmapDrawable layer = null;
        if (game.isContinueMode()) {
            if (game.canContinue()) {
                showingWin = true;
                layer = lightOverlay;
            } else {
                layer = dimOverlay;
            }

        } else if (game.isGameOver()) {
            layer = idleOverlay;
        }

        if (layer != null) {
            layer.setBounds(boardLeft, boardTop, boardRight, boardBottom);
            layer.setAlpha((int) (multiplier * 255));
            layer.draw(canvas);
        }
    }

    private void drawEndlessText(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(subTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));

        int center = getTextBaselineOffset();
        // getTextBaselineOffset is negative, so the baseline lands below buttonY: with an offset
        // of -11 it is buttonY + 22.
        canvas.drawText(getResources().getString(R.string.endless), boardLeft, buttonY - center * 2, paint);
    }

    /**
     * Draws in a w x h canvas whose origin is the board's top-left, matching the overlay bitmaps.
     * The background drawables are shared with other drawing, so alpha is set to 127 and restored
     * to 255 right after use.
     */
    private void drawMessage(Canvas canvas, boolean isWin, boolean keepPlaying) {
        int w = boardRight - boardLeft;
        int h = boardBottom - boardTop;

        int xCenter = w / 2;
        int yCenter = h / 2;

        if (isWin) {
            highlightBackground.setAlpha(127);
            drawDrawable(canvas, highlightBackground, 0, 0, w, h);
            highlightBackground.setAlpha(255);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
            paint.setAlpha(255);
            paint.setTextSize(overlayTextSize);
            paint.setTextAlign(Paint.Align.CENTER);

            int heightOffset = (int) (yCenter - getTextBaselineOffset());
            canvas.drawText(getResources().getString(R.string.you_win), xCenter, heightOffset, paint);

            paint.setTextSize(subTextSize);
            // Moves the second line down by 2 * gapSmall plus twice the magnitude of the baseline
            // offset at the smaller text size.
            heightOffset += gapSmall * 2 - 2 * getTextBaselineOffset();
            canvas.drawText(keepPlaying ? getResources().getString(R.string.go_on) : getResources().getString(R.string.for_now), xCenter, heightOffset, paint);
        } else {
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

    /**
     * The parameters are the view's size from onSizeChanged and shadow the screen fields. Static
     * parts are drawn once into this bitmap, so onDraw blits one image instead of redrawing empty
     * cells and buttons every frame.
     */
    private void createBackground(int screenWidth, int screenHeight) {
        backgroundBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(backgroundBitmap);

        drawRestartButton(drawCanvas, false);
        drawUndoButton(drawCanvas);
        drawBoardBackground(drawCanvas);
        drawEmptyCells(drawCanvas);
    }

    /**
     * Index i shows i cubed. textSize equals valueTextSize unless the digits of i exceed 90% of a
     * cell, in which case it shrinks in proportion. Later checks override earlier ones, so the
     * smallest threshold the value is under wins. Example: i = 30 gives 27000, under 100000 but
     * not under 10000, so the size is 0.75 x textSize; i = 5 gives 125 at full size.
     */
    private void createTileBitmaps() {
        Resources resource = getResources();
        int[] cellDrawableId = getCellRectangleIds();

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 1; i < tileDrawables.length; ++i) {
            int value = (int) Math.pow(i, 3.0);

            paint.setTextSize(valueTextSize);
            float textSize = valueTextSize * cellSize * 0.9f / Math.max(cellSize * 0.9f, paint.measureText(String.valueOf(i)));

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
            drawDrawable(canvas, resource.getDrawable(cellDrawableId[i]), 0, 0, cellSize, cellSize);
            drawTileText(canvas, value);
            tileDrawables[i] = new BitmapDrawable(resource, bitmap);
        }
    }

    /**
     * Indices 1 to 11 get their own background, and every index from 12 to 100 shares the last
     * one.
     */
    private int[] getCellRectangleIds() {
        int[] tiles = new int[tileKinds];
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
        for (int i = 12; i < tiles.length; i++) {
            tiles[i] = R.drawable.cell_rectangle_4096;
        }
        return tiles;
    }

    /**
     * Each overlay is a separate board-sized bitmap: a win with keep-playing text, a win without
     * it, and game over.
     */
    private void createOverlayBitmaps() {
        Resources resources = getResources();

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

    /**
     * Ticks by the nanoseconds since the last tick or resync, then stores now as the new
     * reference.
     */
    private void updateAnimationTime() {
        long newTime = System.nanoTime();
        game.animator.tickAll(newTime - lastFrameNanos);
        lastFrameNanos = newTime;
    }

    /**
     * Resetting the reference makes the next tick count only from now, not time spent before it.
     */
    public void resyncTime() {
        lastFrameNanos = System.nanoTime();
    }

    /**
     * One column and three rows of cell slots are reserved beyond the board. For a 1080 x 1920
     * view with a 6 x 6 board, cellSize = min(1080 / 7, 1920 / 9) = min(154, 213) = 154 and
     * cellGap = 22. centerY is 960 + 77 = 1037, boardLeft is 540 - 528 - 11 = 1 and boardRight is
     * 1079.
     */
    private void computeLayout(int width, int height) {
        cellSize = Math.min(width / (game.boardCols + 1), height / (game.boardRows + 3));
        cellGap = cellSize / 7;

        int centerX = width / 2;
        int centerY = height / 2 + cellSize / 2;

        // Buttons scale with the screen width, not the view width.
        buttonSize = (int) (screenWidth * 0.11);

        boardLeft = (int) (centerX - (cellSize + cellGap) * game.boardCols / 2.0 - cellGap / 2);
        boardRight = (int) (centerX + (cellSize + cellGap) * game.boardCols / 2.0 + cellGap / 2);
        boardTop = (int) (centerY - (cellSize + cellGap) * game.boardRows / 2.0 - cellGap / 2);
        boardBottom = (int) (centerY + (cellSize + cellGap) * game.boardRows / 2.0 + cellGap / 2);

        float boardWidth = boardRight - boardLeft;

        paint.setTextSize(cellSize);
        // Shrinks the cell font only when four zeros would be wider than the cell, so four-digit
        // text fits.
        cellTextSize = cellSize * cellSize / Math.max(cellSize, paint.measureText("0000"));

        paint.setTextAlign(Paint.Align.CENTER);
        // Text width grows linearly with size, so measuring at 1000 px and scaling by target width
        // / measured width * 1000 gives the size that fills the target.
        paint.setTextSize(1000);
        instructionsTextSize = Math.min(boardWidth / paint.measureText(getResources().getString(R.string.instructions)) * 1000, cellTextSize / 1.5f);
        // The overlay title gets the largest size at which both the game-over and win strings fit
        // inside the board minus two gaps, capped at twice cellTextSize.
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

        iconInset = (int) (cellTextSize / 5.0f);
        paint.setTextSize(labelTextSize);
        int center = getTextBaselineOffset();
        // The header area starts two cells above the board; buttonY then centres the buttons
        // between boardTop and boxBottom.
        topMargin = boardTop - 2 * cellSize;
        titleY = (int) (topMargin + gapSmall + labelTextSize / 2 - center);
        valueY = (int) (titleY + gapSmall + labelTextSize / 2 + subTextSize / 2);

        highScoreWidth = (int) paint.measureText(getResources().getString(R.string.high_score));
        scoreWidth = (int) paint.measureText(getResources().getString(R.string.score));
        paint.setTextSize(subTextSize);
        center = getTextBaselineOffset();
        boxBottom = (int) (valueY + center + subTextSize / 2 + gapSmall);
        buttonY = (boardTop + boxBottom) / 2 - buttonSize / 2;
        // Restart sits flush with the board's right edge, and undo sits 1.5 button widths plus
        // iconInset further left. With buttonSize 118 and boardRight 1079, restartX is 961.
        restartX = boardRight - buttonSize;
        undoX = restartX - 3 * buttonSize / 2 - iconInset;
        resyncTime();
    }

    /**
     * Depends on the paint's current text size, so callers set the size before asking.
     */
    private int getTextBaselineOffset() {
        return (int) ((paint.descent() + paint.ascent()) / 2);
    }
}
