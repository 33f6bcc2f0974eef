/*
 * Draws and lays out a 5x5 board view for the game logic it creates. The constructor loads shared
 * drawables and the typeface, reads the screen metrics, attaches the touch listener and starts a
 * new game. onSizeChanged computes every layout field first, then pre-renders the tile bitmaps, a
 * static board bitmap and three board-sized overlays from them. onDraw blits the cached bitmap,
 * then draws the scoreboard, tiles and overlays on top. While the game's animator is active,
 * onDraw keeps invalidating the board and ticks the animator by the real elapsed nanoseconds. The
 * public board and button fields are what the touch listener hit-tests against.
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
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import cyverix.puzzle.game2048.R;

public class GameView9 extends View {
    private static final String TAG = GameActivity.class.getSimpleName();
    public final GameLogic3 game;
    /** Tile values 1 to 100; the win level after 2048 is 101. */
    public final int tileCount = 101;
    /**
     * Indexed by tile value. Slot 0 stays null because createTileDrawables starts filling at index
     * 1.
     */
    private final BitmapDrawable[] tileDrawables = new BitmapDrawable[tileCount];
    private final Paint paint = new Paint();
    public boolean hasSaveState = false;
    public boolean showingWinOverlay = false;
    /**
     * Lets onDraw request one extra full redraw when the game is not playing; onDraw then clears
     * it so the redraws stop.
     */
    boolean redrawPending = true;
    private int screenWidth;
    private int screenHeight;
    /**
     * Baseline for the animator's time step. refreshState resets it so the next tick does not
     * include time that passed outside animation.
     */
    private long lastFrameTime = System.nanoTime();
    private Drawable backgroundRectangle;
    private Drawable lightUpRectangle;
    private Drawable fadeRectangle;
    private BitmapDrawable winContinueOverlay;
    private BitmapDrawable winOverlay;
    private BitmapDrawable gameOverOverlay;
    private int cellSize = 0;
    private float cellTextSize = 0f;
    private float tileTextSize = 0f;

    private int scoreTop;
    private int scoreBottom;

    private int textMargin;

    private int iconPadding;
    private int cellGap = 0;

    private float headerTextSize;
    private float instructionsTextSize;
    private float messageTextSize;

    private float largeTextSize;
    private float smallTextSize;
    private int titleBaseline;
    private int valueBaseline;

    private int highScoreLabelWidth;
    private int scoreLabelWidth;
    /**
     * Holds the buttons, board background and empty cells, which do not change between frames. It
     * is set only in onSizeChanged, so drawing relies on that having run first.
     */
    private Bitmap boardBitmap = null;

    public GameView9(Context context) {
        super(context);
        Resources resources = context.getResources();
        this.game = new GameLogic3(context, this);

        // A failure while loading any of these is logged, and construction goes on with whatever
        // was loaded before it.
        try {
            backgroundRectangle = resources.getDrawable(R.drawable.background_rectangle);
            lightUpRectangle = resources.getDrawable(R.drawable.light_up_rectangle);
            fadeRectangle = resources.getDrawable(R.drawable.fade_rectangle);
            setBackgroundColor(resources.getColor(R.color.background));

            paint.setTypeface(Typeface.createFromAsset(resources.getAssets(), "ClearSans-Bold.ttf"));
            paint.setAntiAlias(true);

        } catch (Exception e) {
            Log.e(TAG, "Error getting assets?", e);
        }

        // Scoreboard boxes, text-size thresholds and buttonSize scale with these full-screen
        // pixels. The board itself scales with the view size passed to onSizeChanged.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        setOnTouchListener(new GameView9TouchListener(this));
        game.newGame();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The static layer goes first so scoreboard, tiles and overlays paint over it.
        canvas.drawBitmap(boardBitmap, 0, 0, paint);
        drawScoreboard(canvas);
        // Paints the lit restart button over the unlit one baked into boardBitmap, only when play
        // has stopped and nothing is animating.
        if (!game.isPlaying() && !game.animator.isAnimationActive())
            drawRestartButton(canvas,true);
        drawTiles(canvas);

        if (!game.isPlaying()) {
            drawOverlay(canvas);
        }
        if (!game.hasNotWon())
            drawEndlessText(canvas);

        // Only the board area is invalidated while animating. The animator is advanced after this
        // frame is drawn, so the next frame shows the new progress.
        if (game.animator.isAnimationActive()) {
            invalidate(boardLeft, boardTop, boardRight, boardBottom);
            advanceAnimations();
        }
        else if (!game.isPlaying() && redrawPending) {
            invalidate();
            redrawPending = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The order matters: the tile, board and overlay renders all read cellSize, the board
        // bounds, the button fields and the text sizes set by computeLayout.
        computeLayout(w, h);
        createTileDrawables();
        createBoardBitmap(w, h);
        createOverlayDrawables();
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    private void drawTileValue(Canvas canvas, int value) {
        // ascent is negative and descent positive, so their average is the baseline-to-centre
        // offset. Subtracting it from cellSize / 2 centres the text vertically in the tile bitmap.
        int textShift = (int) ((paint.descent() + paint.ascent()) / 2);
        // Black text on the two lightest faces (values 1 and 2).
        if (value >= 9801)
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        else
            paint.setColor(ContextCompat.getColor(getContext(),R.color.text_white));

                canvas.drawText("" + value, (cellSize) / 2, (cellSize) / 2 - textShift, paint);
                canvas.drawText("" + value, (cellSize)/ 2, (cellSize) / 2 - textShift, paint);
    }

    /**
     * Lays out five boxes from boardRight leftward, 22.5%, 20%, 15%, 15% and 12.5% of the screen
     * width wide with 1.5% gaps. A second row sits 9% of the screen height lower in the columns of
     * boxes 5, 4, 3 and 2.
     */
    private void drawScoreboard(Canvas canvas) {
        paint.setTextSize(headerTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        int dist = (int) (screenWidth * 0.015);
        int box1Right = boardRight;
        int box1Left = box1Right - (int) (screenWidth * 0.225);

        int box2Right = box1Left - dist;
        int box2Left = box2Right - (int) (screenWidth * 0.2);
        int box3Right = box2Left - dist;
        int box3Left = box3Right - (int) (screenWidth * 0.15);
        int box4Right = box3Left - dist;
        int box4Left = box4Right - (int) (screenWidth * 0.15);
        int box5Right = box4Left - dist;
        int box5Left = box5Right - (int) (screenWidth * 0.125);

        int scoreTextSize = 17;
        int highScoreTextSize = 25;

        // Later checks override earlier ones, so the small-screen cases win. For example,
        // 1080x1920 matches only the 1750 band and gets 28/20, while 480x800 ends at 23/15 after
        // both small-screen checks.
        if (screenHeight >= 2000 || screenWidth >= 2000) {
            highScoreTextSize = 29;
            scoreTextSize = 21;
        }
        if ((screenHeight >= 1750 || screenWidth >= 1750) && screenHeight < 2000 && screenWidth < 2000) {
            highScoreTextSize = 28;
            scoreTextSize = 20;
        }
        if ((screenHeight >= 1500 || screenWidth >= 1500) && screenHeight < 1750 && screenWidth < 1750) {
            highScoreTextSize = 27;
            scoreTextSize = 19;
        }

        if (screenHeight <= 600 || screenWidth <= 600) {
            highScoreTextSize = 24;
            scoreTextSize = 16;
        }
        if (screenHeight <= 500 || screenWidth <= 500) {
            highScoreTextSize = 23;
            scoreTextSize = 15;
        }

        // These overwrite the scoreTop, scoreBottom and valueBaseline that computeLayout set, so
        // after the first draw the fields hold these screen-percentage positions.
        scoreTop = (int) (screenHeight * 0.01);
        scoreBottom = (int) (screenHeight * 0.08);
        int rowOffset = (int) (screenHeight * 0.09);
        valueBaseline = scoreTop + (int) (screenHeight * 0.04);

        backgroundRectangle.setBounds(box1Left, scoreTop, box1Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        // With CENTER alignment, x is a multiple of dist chosen near each box's middle. For box 1,
        // 7 * dist is 10.5% of the screen width inside a 22.5% box.
        canvas.drawText(getResources().getString(R.string.max_real_score), box1Left + (dist * 7), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.maxRealScore), box1Left + (dist * 7), valueBaseline, paint);

        backgroundRectangle.setBounds(box2Left, scoreTop, box2Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.real_score), box2Left + (dist * 6), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.realScore), box2Left + (dist * 6), valueBaseline, paint);

        backgroundRectangle.setBounds(box3Left, scoreTop, box3Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.step_cnt), box3Left + (dist * 5), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.moveCount), box3Left + (dist * 5), valueBaseline, paint);

        backgroundRectangle.setBounds(box4Left, scoreTop, box4Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.max_reach), box4Left + (dist * 5), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.maxReach), box4Left + (dist * 5), valueBaseline, paint);

        backgroundRectangle.setBounds(box5Left, scoreTop, box5Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.success_rate), box5Left + (dist * 4), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.progress), box5Left + (dist * 4), valueBaseline, paint);

        backgroundRectangle.setBounds(box5Left, scoreTop + rowOffset, box5Right, scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.time), box5Left + (dist * 4), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.elapsedSeconds), box5Left + (dist * 4), valueBaseline + rowOffset, paint);

        backgroundRectangle.setBounds(box4Left, scoreTop + rowOffset, box4Right, scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.score), box4Left + (dist * 5), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.score), box4Left + (dist * 5), valueBaseline + rowOffset, paint);

        backgroundRectangle.setBounds(box3Left, scoreTop + rowOffset, box3Right, scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.high_score), box3Left + (dist * 5), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.highScore), box3Left + (dist * 5), valueBaseline + rowOffset, paint);

        // This box is 6% of the screen width narrower than the box above it.
        backgroundRectangle.setBounds(box2Left, scoreTop + rowOffset, box2Right - (int) (screenWidth * 0.06), scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.max_2048_score), box2Left + (dist * 5), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.bestScoreAt2048), box2Left + (dist * 5), valueBaseline + rowOffset, paint);
    }

    /**
     * press chooses the lit or plain background. The icon is inset by iconPadding on every side
     * and is fetched from resources on each call.
     */
    private void drawRestartButton(Canvas canvas,boolean press) {
        if (press)
            drawDrawable(canvas, lightUpRectangle, restartButtonLeft, buttonTop, restartButtonLeft + buttonSize, buttonTop + buttonSize);
        else
            drawDrawable(canvas, backgroundRectangle, restartButtonLeft, buttonTop, restartButtonLeft + buttonSize, buttonTop + buttonSize);
        drawDrawable(canvas, getResources().getDrawable(R.drawable.ic_action_refresh),
                restartButtonLeft + iconPadding, buttonTop + iconPadding,
                restartButtonLeft + buttonSize - iconPadding, buttonTop + buttonSize - iconPadding);
    }

    private void drawUndoButton(Canvas canvas) {
        drawDrawable(canvas, backgroundRectangle, undoButtonLeft, buttonTop, undoButtonLeft + buttonSize, buttonTop + buttonSize);
        drawDrawable(canvas, getResources().getDrawable(R.drawable.ic_action_undo),
                undoButtonLeft + iconPadding, buttonTop + iconPadding,
                undoButtonLeft + buttonSize - iconPadding, buttonTop + buttonSize - iconPadding);
    }

    private void drawBoardBackground(Canvas canvas) {
        drawDrawable(canvas, backgroundRectangle, boardLeft, boardTop, boardRight, boardBottom);
    }

    /**
     * Drawn once into boardBitmap. Cell positions use the same formula as drawTiles, so tiles land
     * exactly on their empty cells.
     */
    private void drawEmptyCells(Canvas canvas) {
        Resources resources = getResources();
        Drawable backgroundRectangle = ContextCompat.getDrawable(getContext(), R.drawable.cell_rectangle);
        for (int xx = 0; xx < 5; xx++) {
            for (int yy = 0; yy < 5; yy++) {
                // With cellSize 140 and cellGap 20, column 2 starts 20 + 160 * 2 = 340 px right of
                // boardLeft.
                int tileLeft = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int tileTop = boardTop + cellGap + (cellSize + cellGap) * yy;
                int tileRight = tileLeft + cellSize;
                int tileBottom = tileTop + cellSize;
                drawDrawable(canvas, backgroundRectangle, tileLeft, tileTop, tileRight, tileBottom);
            }
        }
    }

    /**
     * Draws each occupied cell from its value's pre-rendered bitmap. The cell's animations are
     * scanned from last to first, and an active animation draws the tile in place of the static
     * draw.
     */
    private void drawTiles(Canvas canvas) {
        paint.setTextSize(cellTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int xx = 0; xx < 5; xx++) {
            for (int yy = 0; yy < 5; yy++) {
                int tileLeft = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int tileTop = boardTop + cellGap + (cellSize + cellGap) * yy;
                int tileRight = tileLeft + cellSize;
                int tileBottom = tileTop + cellSize;

                Tile tile = game.grid.getCellContent(xx, yy);
                if (tile == null) {
                    continue;
                }
                int value = tile.getValue();
                ArrayList<TileAnimation> animations = game.animator.getAnimationCell(xx, yy);
                boolean skipDrawing = false;
                for (int index = animations.size() - 1; index >= 0; index--) {
                    TileAnimation animation = animations.get(index);
                    // This is checked before the active test, so a tile with a pending type -1
                    // animation stays hidden until that animation starts.
                    if (animation.getAnimationType() == -1) {
                        skipDrawing = true;
                    }
                    // Inactive animations of other types neither draw nor suppress the plain draw
                    // below.
                    if (!animation.isActive())
                        continue;
                    if (animation.getAnimationType() == -1) {
                        // Bounds shrink inward by (cellSize / 2) * (1 - p), so the tile grows from
                        // a point at p = 0 to full size at p = 1.
                        float percentDone = (float) animation.getPercentageDone();
                        paint.setTextSize(cellTextSize * percentDone);
                        float size = (cellSize / 2) * (1 - percentDone);
                        tileDrawables[value].setBounds((int) (tileLeft + size), (int) (tileTop + size), (int) (tileRight - size), (int) (tileBottom - size));
                        tileDrawables[value].draw(canvas);
                    } else if (animation.getAnimationType() == 1) {
                        double percentDone = animation.getPercentageDone();
                        // The scale is 1.0 at p = 0 and 1.125 at both p = 0.5 and p = 1. The inset
                        // then turns negative, so the bounds grow outward; with cellSize 140 at p
                        // = 0.5 that is about 8 px per side.
                        float size = (float) (0.375 * percentDone + 1.0 + -0.5 * percentDone * percentDone / 2.0);
                        paint.setTextSize(cellTextSize * size);
                        size = (cellSize / 2) * (1 - size);
                        tileDrawables[value].setBounds((int) (tileLeft + size), (int) (tileTop + size), (int) (tileRight - size), (int) (tileBottom - size));
                        tileDrawables[value].draw(canvas);
                    } else if (animation.getAnimationType() == 0) {
                        double percentDone = animation.getPercentageDone();
                        int dx = 0, dy = 0;
                        int drawValue = value;
                        int oldX = animation.extras[0];
                        int oldY = animation.extras[1];
                        int newX = tile.getX();
                        int newY = tile.getY();
                        // With two or more animations on the cell, the slide draws the drawable
                        // one index below the tile's current value.
                        if (animations.size() >= 2) {
                            drawValue -= 1;
                        }
                        // percentDone - 1 runs from -1 to 0, so the tile starts at its old cell
                        // and ends at its new one. Sliding three columns with cellSize + cellGap =
                        // 160 at p = 0.25 gives dx = 3 * 160 * -0.75 = -360.
                        dx = (int) ((newX - oldX) * (cellSize + cellGap) * (percentDone - 1));
                        dy = (int) ((newY - oldY) * (cellSize + cellGap) * (percentDone - 1));
                        tileDrawables[drawValue].setBounds(tileLeft + dx, tileTop + dy, tileRight + dx, tileBottom + dy);
                        tileDrawables[drawValue].draw(canvas);
                    }
                    // Any active animation replaces the plain draw for this cell.
                    skipDrawing = true;
                }

                if (!skipDrawing) {
                    tileDrawables[value].setBounds(tileLeft, tileTop, tileRight, tileBottom);
                    tileDrawables[value].draw(canvas);
                }
            }
        }
    }

    private void drawOverlay(Canvas canvas) {
        // Cleared on every call and set only for the keep-playing overlay; the touch listener
        // reads it to decide whether a board tap continues the game.
        showingWinOverlay = false;

        double alphaChange = 1;
        // A type 0 global animation fades the overlay in; with none, alpha stays 1 and the overlay
        // draws fully opaque.
        for (TileAnimation animation : game.animator.globalAnimation) {
            if (animation.getAnimationType() == 0) {
                alphaChange = animation.getPercentageDone();
            }
        }

        BitmapDrawable bmpDraw = null;
        if (game.isContinueMode()) {
            if (game.hasNotWon()) { // currently in win mode, show the "keep playing" message
                showingWinOverlay = true;
                bmpDraw = winContinueOverlay;
            } else {
                bmpDraw = winOverlay;
            }
        } else if (game.isGameOver()) {
            bmpDraw = gameOverOverlay;
        }

        if (bmpDraw != null) {
            bmpDraw.setBounds(boardLeft, boardTop, boardRight, boardBottom);
            bmpDraw.setAlpha((int) (alphaChange * 255));
            bmpDraw.draw(canvas);
        }

    }

    /**
     * Left-aligned at boardLeft, relative to buttonTop. Because the centre offset is negative,
     * subtracting twice it puts the baseline below buttonTop.
     */
    private void drawEndlessText(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(headerTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        int textShiftY = getTextCenterOffset() * 2;

        canvas.drawText(getResources().getString(R.string.endless), boardLeft, buttonTop - textShiftY, paint);
    }

    /**
     * Draws in board-local coordinates with the origin at 0,0, because the target is a bitmap
     * exactly the board's size.
     */
    private void drawEndMessage(Canvas canvas, boolean won, boolean cont) {
        int width = boardRight - boardLeft;
        int height = boardBottom - boardTop;
        int centerX = width / 2;
        int centerY = height / 2;

        int yOfTopText = 0;
        if (won) {

            // The drawable is shared with the button drawing, so its alpha is set back to 255
            // right after use; otherwise the buttons would draw half-transparent.
            lightUpRectangle.setAlpha(127);
            drawDrawable(canvas, lightUpRectangle, 0, 0, width, height);
            lightUpRectangle.setAlpha(255);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
            paint.setAlpha(255);
            paint.setTextSize(messageTextSize);
            paint.setTextAlign(Paint.Align.CENTER);

            yOfTopText = centerY - getTextCenterOffset();

            canvas.drawText(getResources().getString(R.string.you_win), centerX, yOfTopText, paint);
            paint.setTextSize(headerTextSize);
            if (cont) {
                canvas.drawText(getResources().getString(R.string.go_on), centerX, yOfTopText + 2 * textMargin - getTextCenterOffset() * 2, paint);
            } else {
                canvas.drawText(getResources().getString(R.string.for_now), centerX, yOfTopText + 2 * textMargin - getTextCenterOffset() * 2, paint);
            }
        } else {
            fadeRectangle.setAlpha(127);
            drawDrawable(canvas, fadeRectangle, 0, 0, width, height);
            fadeRectangle.setAlpha(255);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
            paint.setAlpha(255);
            paint.setTextSize(messageTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            int textShiftY = getTextCenterOffset();
            canvas.drawText(getResources().getString(R.string.game_over), centerX, centerY - textShiftY, paint);
        }
    }

    /**
     * Bakes the parts that change only with size, so onDraw does one bitmap blit instead of
     * redrawing 25 cells and two buttons every frame.
     */
    private void createBoardBitmap(int width,
                                      int height) {
        boardBitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(boardBitmap);
        drawRestartButton(c,false);
        drawUndoButton(c);
        drawBoardBackground(c);
        drawEmptyCells(c);
    }

    private void createTileDrawables() {
        Resources resources = getResources();
        int[] cellRects = getCellRectangleIds();
        paint.setTextAlign(Paint.Align.CENTER);

        for (int xx = 1; xx < tileDrawables.length; xx++) {
            // Counts down: value 1 shows 100^2 = 10000, value 100 shows 1.
            int value = (int) Math.pow(tileDrawables.length - xx, 2);
            String number = String.valueOf(value);
            // Measured at the tile size, so long labels shrink to fit the cell.
            paint.setTextSize(tileTextSize);
            // The size is scaled down only when the label is wider than 90% of the cell. For
            // example, a 150 px label in a 140 px cell gets 126 / 150 = 0.84 of tileTextSize.
            float textSize = (tileTextSize * cellSize * 0.9f / Math.max(cellSize * 0.9f, paint.measureText(number)));
            paint.setTextSize(textSize);

            int color = ContextCompat.getColor(getContext(), R.color.blackColor);
            paint.setColor(color);
            Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            // getCellRectangleIds picks the background for this index.
            drawDrawable(c, resources.getDrawable(cellRects[xx]), 0, 0, cellSize, cellSize);
            drawTileValue(c, value);
            tileDrawables[xx] = new BitmapDrawable(resources, bitmap);
        }
    }

    /**
     * Indexes 12 and up all share the last background drawable. Index 0 is set but
     * createTileDrawables never reads it.
     */
    private int[] getCellRectangleIds() {
        int[] cellRects = new int[tileDrawables.length];
        cellRects[0] = R.drawable.cell_rectangle;
        cellRects[1] = R.drawable.cell_rectangle_2;
        cellRects[2] = R.drawable.cell_rectangle_4;
        cellRects[3] = R.drawable.cell_rectangle_8;
        cellRects[4] = R.drawable.cell_rectangle_16;
        cellRects[5] = R.drawable.cell_rectangle_32;
        cellRects[6] = R.drawable.cell_rectangle_64;
        cellRects[7] = R.drawable.cell_rectangle_128;
        cellRects[8] = R.drawable.cell_rectangle_256;
        cellRects[9] = R.drawable.cell_rectangle_512;
        cellRects[10] = R.drawable.cell_rectangle_1024;
        cellRects[11] = R.drawable.cell_rectangle_2048;
        for (int xx = 12; xx < cellRects.length; xx++) {
            cellRects[xx] = R.drawable.cell_rectangle_4096;
        }
        return cellRects;
    }

    /**
     * Renders the keep-playing, won and game-over overlays once per size at board size.
     * drawOverlay only chooses one of them and sets its alpha.
     */
    private void createOverlayDrawables() {
        Resources resources = getResources();

        int width = boardRight - boardLeft;
        int height = boardBottom - boardTop;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawEndMessage(c, true, true);
        winContinueOverlay = new BitmapDrawable(resources, bitmap);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        c = new Canvas(bitmap);
        drawEndMessage(c, true, false);
        winOverlay = new BitmapDrawable(resources, bitmap);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        c = new Canvas(bitmap);
        drawEndMessage(c, false, false);
        gameOverOverlay = new BitmapDrawable(resources, bitmap);
    }

    private void advanceAnimations() {
        long newTime = System.nanoTime();
        // Passes the real elapsed nanoseconds, so animation speed does not depend on the frame
        // rate.
        game.animator.tickAll(newTime - lastFrameTime);
        lastFrameTime = newTime;
    }

    public void refreshState() {
        lastFrameTime = System.nanoTime();
    }

    private void computeLayout(int width, int height) {
        int boardSize = 5;
        // cellSize = min(width / 6, height / 8). A 1080x1920 view gives min(180, 240) = 180 and
        // cellGap 25.
        int cellWidth = width / (boardSize + 1);
        int cellHeight = height / (boardSize + 3);
        this.cellSize = Math.min(cellWidth, cellHeight);
        this.cellGap = this.cellSize / 7;

        int screenMiddleX = width / 2;
        // The board centre sits half a cell below the view centre, which leaves room above it for
        // the scoreboard and buttons.
        int screenMiddleY = height / 2 + cellSize / 2;

        buttonSize = (int) (screenWidth * 0.11);

        // The board spans 2.5 cell pitches each side of the centre, plus half a gap. For 1080
        // wide: 540 - 512.5 - 12 = 15.5, which truncates to boardLeft 15, and boardRight is 1064.
        boardLeft = (int) (screenMiddleX - (cellSize + cellGap) * 2.5 - cellGap / 2);
        boardRight = (int) (screenMiddleX + (cellSize + cellGap) * 2.5 + cellGap / 2);
        boardTop = (int) (screenMiddleY - (cellSize + cellGap) * 2.5 - cellGap / 2);
        boardBottom = (int) (screenMiddleY + (cellSize + cellGap) * 2.5 + cellGap / 2);

        float textWidth = boardRight - boardLeft;
        float textHeight = cellSize;

        paint.setTextSize(textHeight);
        // This is the size at which a four-character string fits one cell; text is never enlarged
        // beyond cellSize.
        cellTextSize = (cellSize * cellSize / Math.max(cellSize, paint.measureText("0000")));

        paint.setTextAlign(Paint.Align.CENTER);
        // Strings are measured at 1000 and the result is scaled linearly, since text width grows
        // in proportion to text size.
        paint.setTextSize(1000f);
        instructionsTextSize = Math.min(textWidth / paint.measureText(getResources().getString(R.string.instructions)) * 1000f, cellTextSize / 1.5f);

        messageTextSize = Math.min((textWidth - cellGap * 2) / paint.measureText(getResources().getString(R.string.game_over)) * 1000f, cellTextSize * 2f);
        messageTextSize = Math.min(messageTextSize, (textWidth - cellGap * 2) / paint.measureText(getResources().getString(R.string.you_win)) * 1000f);

        paint.setTextSize(cellSize);
        tileTextSize = cellTextSize;

        smallTextSize = cellTextSize / 3.0f;

        headerTextSize = (int) (cellTextSize / 1.5);

        largeTextSize = cellTextSize * 2.0f;

        textMargin = (int) (cellTextSize / 3.0f);

        iconPadding = (int) (cellTextSize / 5.0f);

        paint.setTextSize(smallTextSize);
        int textShiftY = getTextCenterOffset();

        // scoreTop is placed two cells above the board, and the baselines and scoreBottom follow
        // from it. drawScoreboard later replaces scoreTop, scoreBottom and valueBaseline.
        scoreTop = boardTop - 2 * cellSize;
        titleBaseline = (int) (scoreTop + textMargin + smallTextSize / 2.0f - textShiftY);
        valueBaseline = (int) (titleBaseline + textMargin + smallTextSize / 2.0f + headerTextSize / 2.0f);

        highScoreLabelWidth = (int) paint.measureText(getResources().getString(R.string.high_score));
        scoreLabelWidth = (int) paint.measureText(getResources().getString(R.string.score));

        paint.setTextSize(headerTextSize);
        textShiftY = getTextCenterOffset();
        scoreBottom = (int) (valueBaseline + textShiftY + headerTextSize / 2.0f + textMargin);

        // Centres the buttons vertically between the score area and the board top.
        buttonTop = (boardTop + scoreBottom) / 2 - buttonSize / 2;

        restartButtonLeft = (boardRight - buttonSize);
        // The undo button sits 1.5 button widths plus iconPadding left of restart, which leaves
        // half a button plus the padding between them.
        undoButtonLeft = (restartButtonLeft - 3 * buttonSize / 2 - iconPadding);

        refreshState();
    }

    /**
     * The result depends on the paint's current text size, so callers set the size before calling
     * this.
     */
    private int getTextCenterOffset() {
        int textShiftY = (int) ((paint.descent() + paint.ascent()) / 2);
        return textShiftY;
    }

    /**
     * Written by computeLayout and read by the touch listener for hit tests, so they must stay in
     * step with what is drawn.
     */
    public int boardLeft, boardTop, boardRight, boardBottom;
    public int buttonTop;
    public int restartButtonLeft, undoButtonLeft, buttonSize;
}
