/*
 * Draws a five-by-five tile puzzle, with its score panels, buttons and end-of-game overlays, on
 * one custom view, and it reads every game value from the GameState that it creates and owns. When
 * the view gets a size, onSizeChanged runs computeLayout and then pre-renders tile bitmaps, a
 * static board bitmap and three overlay bitmaps, so each onDraw mostly blits images. onDraw layers
 * the board bitmap, scoreboard, tiles and overlay in that order. While the animation grid reports
 * activity, onDraw advances animations by the elapsed nanoseconds and invalidates the board region
 * for the next frame. One shared Paint carries text size, alignment and color between helpers, so
 * each helper sets what it needs before drawing.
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

public class GameView8 extends View {
    private static final String TAG = GameActivity.class.getSimpleName();
    public final GameState game;
    /**
     * Gives 101 slots: index xx of tileDrawables holds a pre-rendered tile that shows the number
     * tileCount - xx, and getCellRectangleIds uses the same indexing for tile backgrounds.
     */
    public final int tileCount = 101;
    private final BitmapDrawable[] tileDrawables = new BitmapDrawable[tileCount];
    private final Paint paint = new Paint();
    public boolean hasSaveState = false;
    /**
     * drawOverlay rewrites this on every draw; it is true only when the win overlay with the
     * keep-playing text is the one chosen.
     */
    public boolean showingWinOverlay = false;
    /**
     * Lets onDraw request exactly one extra full invalidate once the game is inactive and no
     * animation runs; onDraw clears it after that request.
     */
    boolean needsFullRedraw = true;
    /**
     * Holds the whole display size from DisplayMetrics, not the view size; scoreboard box widths,
     * text size buckets and buttonSize all scale from these two fields.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Stores the timestamp of the previous animation tick in nanoseconds; advanceAnimations passes
     * the difference to the animation grid and then stores the new time.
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
     * Full-view bitmap of the static elements, null until onSizeChanged runs createBoardBitmap;
     * onDraw draws it first on every frame, so drawing needs a prior size change.
     */
    private Bitmap boardBitmap = null;

    public GameView8(Context context) {
        super(context);
        Resources resources = context.getResources();
        // GameState receives this view before any drawable is loaded, while newGame is only called
        // at the end of the constructor, after the touch listener is attached.
        this.game = new GameState(context, this);

        try {
            // Stash references to the background and rectangles.
            backgroundRectangle = resources.getDrawable(R.drawable.background_rectangle);
            lightUpRectangle = resources.getDrawable(R.drawable.light_up_rectangle);
            fadeRectangle = resources.getDrawable(R.drawable.fade_rectangle);
            // Use the background color for the layout background.
            setBackgroundColor(resources.getColor(R.color.background));


            // load the basic typefaces.
            paint.setTypeface(Typeface.createFromAsset(resources.getAssets(), "ClearSans-Bold.ttf"));
            // Figure out global text attributes.
            paint.setAntiAlias(true);

        } catch (Exception e) {
            Log.e(TAG, "Error getting assets?", e);
        }

        // Reads the whole display's pixel size, which can differ from the view's own width and
        // height that later arrive in onSizeChanged.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        setOnTouchListener(new BoardTouchListener3(this));
        game.newGame();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw the pre-rendered board background.
        canvas.drawBitmap(boardBitmap, 0, 0, paint);
        // Draw the scoreboard value boxes.
        drawScoreboard(canvas);
        // Draw the restart button.
        if (!game.isActive() && !game.animationGrid.isAnimationActive())
            drawRestartButton(canvas,true);
        // Draw the tiles and animate them according to the running animations.
        drawTiles(canvas);

        if (!game.isActive()) {
            // Draw the win/lose overlay.
            drawOverlay(canvas);
        }
        if (!game.canContinue())
            drawEndlessText(canvas);

        // Only the board rectangle is invalidated while animating, so the scoreboard outside it is
        // not redrawn for each frame; advanceAnimations then moves the clock by the real time
        // since the previous frame.
        if (game.animationGrid.isAnimationActive()) {
            // Make sure we animate the next frame.
            invalidate(boardLeft, boardTop, boardRight, boardBottom);
            advanceAnimations();
        }
        // If we have to, we might want to fake the redraw.
        else if (!game.isActive() && needsFullRedraw) {
            // Fake the next frame.
            invalidate();
            // Clearing the flag stops the extra frame from repeating, because each onDraw in this
            // state would otherwise invalidate again.
            needsFullRedraw = false;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Order matters: computeLayout sets cellSize, board bounds, buttonSize and iconPadding,
        // which the three builders read, and every pre-rendered bitmap is rebuilt because its
        // pixel size depends on them.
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
        // Paint reports ascent as negative and descent as positive, so half their sum is usually
        // negative; subtracting it from the cell's middle lowers the baseline so the digits sit
        // vertically centered.
        int textShift = (int) ((paint.descent() + paint.ascent()) / 2);
        // Here value is the displayed number from createTileDrawables, so 99 and 100 (tile indexes
        // 2 and 1) get black text and every lower number gets white.
        if (value >= 99)
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        else
            paint.setColor(ContextCompat.getColor(getContext(),R.color.text_white));

                canvas.drawText("" + value, (cellSize) / 2, (cellSize) / 2 - textShift, paint);
                canvas.drawText("" + value, (cellSize)/ 2, (cellSize) / 2 - textShift, paint);
    }

    private void drawScoreboard(Canvas canvas) {
        paint.setTextSize(headerTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // Boxes are laid out right to left from boardRight, with widths of 22.5, 20, 15, 15 and
        // 12.5 percent of screen width and a 1.5 percent gap; on a 1080-pixel screen dist is 16
        // and box 1 is 243 pixels wide, ending at boardRight.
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

        // Text sizes are raw pixel values picked by display-size bucket; the checks run in order
        // and later matches override earlier ones, so the 600 and 500 cutoffs win. For 1080 by
        // 1920 only the 1750 bucket matches, giving 28 and 20.
        int scoreTextSize = 17;
        int highScoreTextSize = 25;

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


        // These lines replace, on every draw, the scoreTop, scoreBottom and valueBaseline values
        // that computeLayout set; buttonTop was already derived from the earlier scoreBottom and
        // does not follow these.
        scoreTop = (int) (screenHeight * 0.01);
        scoreBottom = (int) (screenHeight * 0.08);
        // Vertical offset of the second row of boxes
        int rowOffset = (int) (screenHeight * 0.09);
        valueBaseline = scoreTop + (int) (screenHeight * 0.04);

        //1
        backgroundRectangle.setBounds(box1Left, scoreTop, box1Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        // Alignment is centered, so label and value share one x inside the box; the label baseline
        // sits 2 * dist below scoreTop and the value sits on valueBaseline, 4% of screen height
        // below scoreTop.
        canvas.drawText(getResources().getString(R.string.max_real_score), box1Left + (dist * 7), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.maxRealScore), box1Left + (dist * 7), valueBaseline, paint);

        //2
        backgroundRectangle.setBounds(box2Left, scoreTop, box2Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.real_score), box2Left + (dist * 6), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.realScore), box2Left + (dist * 6), valueBaseline, paint);

        //3
        backgroundRectangle.setBounds(box3Left, scoreTop, box3Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.step_cnt), box3Left + (dist * 5), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.stepCount), box3Left + (dist * 5), valueBaseline, paint);

        //4
        backgroundRectangle.setBounds(box4Left, scoreTop, box4Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.max_reach), box4Left + (dist * 5), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.maxReach), box4Left + (dist * 5), valueBaseline, paint);

        //5
        backgroundRectangle.setBounds(box5Left, scoreTop, box5Right, scoreBottom);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(getResources().getString(R.string.success_rate), box5Left + (dist * 4), scoreTop + (dist * 2), paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.successRate), box5Left + (dist * 4), valueBaseline, paint);

        //6
        backgroundRectangle.setBounds(box5Left, scoreTop + rowOffset, box5Right, scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.time), box5Left + (dist * 4), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.time), box5Left + (dist * 4), valueBaseline + rowOffset, paint);

        //7
        backgroundRectangle.setBounds(box4Left, scoreTop + rowOffset, box4Right, scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.score), box4Left + (dist * 5), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.score), box4Left + (dist * 5), valueBaseline + rowOffset, paint);

        //8
        backgroundRectangle.setBounds(box3Left, scoreTop + rowOffset, box3Right, scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.high_score), box3Left + (dist * 5), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.highScore), box3Left + (dist * 5), valueBaseline + rowOffset, paint);

        //9
        backgroundRectangle.setBounds(box2Left, scoreTop + rowOffset, box2Right - (int) (screenWidth * 0.06), scoreBottom + rowOffset);
        backgroundRectangle.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(getResources().getString(R.string.max_2048_score), box2Left + (dist * 5), scoreTop + (dist * 2) + rowOffset, paint);

        paint.setTextSize(highScoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.max2048Score), box2Left + (dist * 5), valueBaseline + rowOffset, paint);
    }

    /**
     * press selects the lit rectangle, which onDraw uses while the game is inactive; the unlit
     * variant is baked into boardBitmap. The icon is inset by iconPadding on every side and is
     * fetched from resources on each call.
     */
    private void drawRestartButton(Canvas canvas,boolean press) {
        // Draw the restart button image
        if (press)
            drawDrawable(canvas, lightUpRectangle, restartButtonLeft, buttonTop, restartButtonLeft + buttonSize, buttonTop + buttonSize);
        else
            drawDrawable(canvas, backgroundRectangle, restartButtonLeft, buttonTop, restartButtonLeft + buttonSize, buttonTop + buttonSize);
        drawDrawable(canvas, getResources().getDrawable(R.drawable.ic_action_refresh),
                restartButtonLeft + iconPadding, buttonTop + iconPadding,
                restartButtonLeft + buttonSize - iconPadding, buttonTop + buttonSize - iconPadding);
    }

    private void drawUndoButton(Canvas canvas) {
        // Draw the undo button image
        drawDrawable(canvas, backgroundRectangle, undoButtonLeft, buttonTop, undoButtonLeft + buttonSize, buttonTop + buttonSize);
        drawDrawable(canvas, getResources().getDrawable(R.drawable.ic_action_undo),
                undoButtonLeft + iconPadding, buttonTop + iconPadding,
                undoButtonLeft + buttonSize - iconPadding, buttonTop + buttonSize - iconPadding);
    }

    private void drawBoardBackground(Canvas canvas) {
        drawDrawable(canvas, backgroundRectangle, boardLeft, boardTop, boardRight, boardBottom);
    }

    private void drawEmptyCells(Canvas canvas) {
        Resources resources = getResources();
        // This local drawable hides the field of the same name, so the shared score-box drawable's
        // bounds are not changed by the cell loop.
        Drawable backgroundRectangle = ContextCompat.getDrawable(getContext(), R.drawable.cell_rectangle);
        for (int xx = 0; xx < 5; xx++) {
            for (int yy = 0; yy < 5; yy++) {
                // A cell starts one gap in from boardLeft and moves one cell-plus-gap step per
                // column; with cellSize 180 and cellGap 25, column 2 starts 25 + 410 = 435 pixels
                // right of boardLeft.
                int tileLeft = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int tileTop = boardTop + cellGap + (cellSize + cellGap) * yy;
                int tileRight = tileLeft + cellSize;
                int tileBottom = tileTop + cellSize;
                drawDrawable(canvas, backgroundRectangle, tileLeft, tileTop, tileRight, tileBottom);
            }
        }
    }

    /**
     * Draws the tiles, animating those that have a running animation
     */
    private void drawTiles(Canvas canvas) {
        // Draw elements in the grid
        paint.setTextSize(cellTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int xx = 0; xx < 5; xx++) {
            for (int yy = 0; yy < 5; yy++) {
                int tileLeft = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int tileTop = boardTop + cellGap + (cellSize + cellGap) * yy;
                int tileRight = tileLeft + cellSize;
                int tileBottom = tileTop + cellSize;

                // Empty cells draw nothing here; their backgrounds already come from boardBitmap.
                Tile tile = game.grid.getCellContent(xx, yy);
                if (tile == null) {
                    continue;
                }
                int value = tile.getValue();
                ArrayList<TileAnimation> animations = game.animationGrid.getAnimationCell(xx, yy);
                boolean skipDrawing = false;
                // Check for animation
                for (int index = animations.size() - 1; index >= 0; index--) {
                    TileAnimation animation = animations.get(index);
                    if (animation.getAnimationType() == -1) {
                        skipDrawing = true;
                    }
                    if (!animation.isActive())
                        continue;
                    // If there is an animation, draw here
                    if (animation.getAnimationType() == -1) {
                        // Type -1 grows the tile from its center: the inset is half a cell times
                        // (1 - progress), so with cellSize 180 at progress 0.5 the tile is drawn
                        // as a 90-pixel square.
                        float percentDone = (float) animation.getPercentageDone();
                        paint.setTextSize(cellTextSize * percentDone);
                        float size = (cellSize / 2) * (1 - percentDone);
                        tileDrawables[value].setBounds((int) (tileLeft + size), (int) (tileTop + size), (int) (tileRight - size), (int) (tileBottom - size));
                        tileDrawables[value].draw(canvas);
                    } else if (animation.getAnimationType() == 1) {
                        double percentDone = animation.getPercentageDone();
                        // Type 1 scales by 1 + 0.375p - 0.25p², which gives 1.125 at p = 0.5 and
                        // at p = 1, and about 1.14 at p = 0.75; the negative inset then draws the
                        // tile larger than its cell.
                        float size = (float) (0.375 * percentDone + 1.0 + -0.5 * percentDone * percentDone / 2.0);
                        paint.setTextSize(cellTextSize * size);
                        size = (cellSize / 2) * (1 - size);
                        tileDrawables[value].setBounds((int) (tileLeft + size), (int) (tileTop + size), (int) (tileRight - size), (int) (tileBottom - size));
                        tileDrawables[value].draw(canvas);
                    } else if (animation.getAnimationType() == 0) {
                        double percentDone = animation.getPercentageDone();
                        int dx = 0, dy = 0;
                        int drawValue = value;
                        // extras hold the previous column and row, and the offset (new - old) *
                        // step * (p - 1) places the tile at its old cell at p = 0 and at its own
                        // cell at p = 1; moving from column 0 to 3 with a 205-pixel step, p = 0.5
                        // gives dx = -307.
                        int oldX = animation.extras[0];
                        int oldY = animation.extras[1];
                        int newX = tile.getX();
                        int newY = tile.getY();
                        if (animations.size() >= 2) {
                            // this was a merge, draw as if it wasn't
                            drawValue -= 1;
                        }
                        dx = (int) ((newX - oldX) * (cellSize + cellGap) * (percentDone - 1));
                        dy = (int) ((newY - oldY) * (cellSize + cellGap) * (percentDone - 1));
                        tileDrawables[drawValue].setBounds(tileLeft + dx, tileTop + dy, tileRight + dx, tileBottom + dy);
                        tileDrawables[drawValue].draw(canvas);
                    }
                    // Any active animation, whatever its type, stops the static draw below.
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
        showingWinOverlay = false;

        double alphaChange = 1;
        // The last global animation of type 0 sets the fade progress; without one, alpha stays 1
        // and the overlay is opaque, and a progress of 0.4 gives alpha (int)(0.4 * 255) = 102.
        for (TileAnimation animation : game.animationGrid.globalAnimation) {
            if (animation.getAnimationType() == 0) {
                alphaChange = animation.getPercentageDone();
            }
        }

        BitmapDrawable bmpDraw = null;
        // canContinue chooses between the keep-playing win image and the plain win image; if the
        // game is neither won nor lost, no overlay is drawn.
        if (game.gameWon()) {
            if (game.canContinue()) { // currently in win mode, show the "keep playing" message
                showingWinOverlay = true;
                bmpDraw = winContinueOverlay;
            } else {
                bmpDraw = winOverlay;
            }
        } else if (game.gameLost()) {
            bmpDraw = gameOverOverlay;
        }


        if (bmpDraw != null) {
            bmpDraw.setBounds(boardLeft, boardTop, boardRight, boardBottom);
            bmpDraw.setAlpha((int) (alphaChange * 255));
            bmpDraw.draw(canvas);
        }

    }

    private void drawEndlessText(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(headerTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        // The text is left-aligned at the board's left edge, and its baseline is moved from
        // buttonTop by twice the header font's centering offset.
        int textShiftY = getTextCenterOffset() * 2;

        canvas.drawText(getResources().getString(R.string.endless), boardLeft, buttonTop - textShiftY, paint);
    }

    /**
     * Draws in the overlay bitmap's own coordinates from 0,0, so the image is board-sized and
     * drawOverlay later places it at the board bounds.
     */
    private void drawEndMessage(Canvas canvas, boolean won, boolean cont) {
        int width = boardRight - boardLeft;
        int height = boardBottom - boardTop;
        int centerX = width / 2;
        int centerY = height / 2;

        int yOfTopText = 0;
        if (won) {

            // draw the background
            lightUpRectangle.setAlpha(127);
            drawDrawable(canvas, lightUpRectangle, 0, 0, width, height);
            lightUpRectangle.setAlpha(255);

            // draw the text
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
            paint.setAlpha(255);
            paint.setTextSize(messageTextSize);
            paint.setTextAlign(Paint.Align.CENTER);

            // get the y of the start of the other text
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

            // draw the text
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
            paint.setAlpha(255);
            paint.setTextSize(messageTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            int textShiftY = getTextCenterOffset();
            canvas.drawText(getResources().getString(R.string.game_over), centerX, centerY - textShiftY, paint);
        }
    }

    /**
     * Bakes every element that stays the same between frames into one view-sized bitmap; the board
     * background is drawn before the empty cells so the cells sit on top.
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

        // Create each tile
        for (int xx = 1; xx < tileDrawables.length; xx++) {
            int value = tileDrawables.length - xx;
            String number = String.valueOf(value);

            // Text shrinks only when the number, measured at the paint's current size, is wider
            // than 90% of the cell: with cellSize 100, tileTextSize 50 and a measured width of
            // 120, the size becomes 50 * 90 / 120 = 37.5.
            float textSize = (tileTextSize * cellSize * 0.9f / Math.max(cellSize * 0.9f, paint.measureText(number)));
            paint.setTextSize(textSize);

            int color = ContextCompat.getColor(getContext(), R.color.blackColor);
            paint.setColor(color);
            Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawDrawable(c, resources.getDrawable(cellRects[xx]), 0, 0, cellSize, cellSize);
            drawTileValue(c, value);
            tileDrawables[xx] = new BitmapDrawable(resources, bitmap);
        }
    }

    /**
     * Maps a tile index to its background drawable; indexes 0 to 11 each get their own, and every
     * index from 12 upward shares a single drawable.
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
     * Builds the three board-sized overlays from the board bounds that computeLayout set;
     * drawOverlay then picks at most one of them per frame.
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
        // tickAll receives the nanoseconds since the previous frame, so animation speed follows
        // wall time rather than frame rate.
        game.animationGrid.tickAll(newTime - lastFrameTime);
        lastFrameTime = newTime;
    }

    /**
     * Resetting the stamp keeps the next tick from counting the time that passed while no frames
     * were advancing; computeLayout calls it after every relayout.
     */
    public void resetTimer() {
        lastFrameTime = System.nanoTime();
    }

    /**
     * Compute the dimensions of the screen
     *
     * @param width  the width of the canvas
     * @param height the height of the canvas
     */
    private void computeLayout(int width, int height) {
        int boardSize = 5;
        // Width must hold five cells plus one spare and height five plus three spare for scores
        // and buttons, and the smaller size wins; for 1080 by 1920 that is 180 versus 240, giving
        // cellSize 180 and cellGap 25.
        int cellWidth = width / (boardSize + 1);
        int cellHeight = height / (boardSize + 3);
        this.cellSize = Math.min(cellWidth, cellHeight);
        this.cellGap = this.cellSize / 7;

        int screenMiddleX = width / 2;
        // The board's center sits half a cell below the view's center, which leaves more room
        // above for the scoreboard.
        int screenMiddleY = height / 2 + cellSize / 2;

        // buttonSize follows the display width rather than the view width passed in.
        buttonSize = (int) (screenWidth * 0.11);

        // The board spans 2.5 steps plus half a gap on each side of center; with a middle of 540,
        // (180 + 25) * 2.5 = 512.5 and the integer gap / 2 is 12, so left is 15 and right is 1064.
        boardLeft = (int) (screenMiddleX - (cellSize + cellGap) * 2.5 - cellGap / 2);
        boardRight = (int) (screenMiddleX + (cellSize + cellGap) * 2.5 + cellGap / 2);
        boardTop = (int) (screenMiddleY - (cellSize + cellGap) * 2.5 - cellGap / 2);
        boardBottom = (int) (screenMiddleY + (cellSize + cellGap) * 2.5 + cellGap / 2);

        // compute the width/height of a load of dummy text for different font sizes.
        float textWidth = boardRight - boardLeft;
        float textHeight = cellSize;

        // find the maximum text size for numbers on tiles
        paint.setTextSize(textHeight);
        // Measuring "0000" at size cellSize scales the size down until four digits fit the cell
        // width; if they measure 200, the result is 180 * 180 / 200 = 162.
        cellTextSize = (cellSize * cellSize / Math.max(cellSize, paint.measureText("0000")));

        // text size for instructions
        paint.setTextAlign(Paint.Align.CENTER);
        // Text width grows in proportion to size, so measuring at 1000 and scaling gives the size
        // at which a string spans the given width.
        paint.setTextSize(1000f);
        instructionsTextSize = Math.min(textWidth / paint.measureText(getResources().getString(R.string.instructions)) * 1000f, cellTextSize / 1.5f);

        // text size for win/lose message
        messageTextSize = Math.min((textWidth - cellGap * 2) / paint.measureText(getResources().getString(R.string.game_over)) * 1000f, cellTextSize * 2f);
        messageTextSize = Math.min(messageTextSize, (textWidth - cellGap * 2) / paint.measureText(getResources().getString(R.string.you_win)) * 1000f);

        // make the text on the tiles themselves scale
        paint.setTextSize(cellSize);
        tileTextSize = cellTextSize;

        // Text size for the small headers
        smallTextSize = cellTextSize / 3.0f;

        headerTextSize = (int) (cellTextSize / 1.5);

        // Text size for the medium headers
        largeTextSize = cellTextSize * 2.0f;

        // all small buttons have this as their margin
        textMargin = (int) (cellTextSize / 3.0f);

        // inset the imageviews by this much
        iconPadding = (int) (cellTextSize / 5.0f);

        // Height of the scoreboards
        paint.setTextSize(smallTextSize);
        // The centering offset depends on the paint's current size, so the size is set before each
        // call.
        int textShiftY = getTextCenterOffset();


        // Y-coordinates for the score headers and values
        scoreTop = boardTop - 2 * cellSize;
        titleBaseline = (int) (scoreTop + textMargin + smallTextSize / 2.0f - textShiftY);
        valueBaseline = (int) (titleBaseline + textMargin + smallTextSize / 2.0f + headerTextSize / 2.0f);

        // High score position
        highScoreLabelWidth = (int) paint.measureText(getResources().getString(R.string.high_score));
        scoreLabelWidth = (int) paint.measureText(getResources().getString(R.string.score));

        // Height of the score boards.
        paint.setTextSize(headerTextSize);
        textShiftY = getTextCenterOffset();
        scoreBottom = (int) (valueBaseline + textShiftY + headerTextSize / 2.0f + textMargin);


        // Y coordinates for the buttons
        buttonTop = (boardTop + scoreBottom) / 2 - buttonSize / 2;
        // X coordinates for the undo and reset buttons


        restartButtonLeft = (boardRight - buttonSize);
        undoButtonLeft = (restartButtonLeft - 3 * buttonSize / 2 - iconPadding);

        resetTimer();
    }

    /**
     * Uses whatever text size the paint currently has, so callers set the size first.
     */
    private int getTextCenterOffset() {
        int textShiftY = (int) ((paint.descent() + paint.ascent()) / 2);
        return textShiftY;
    }

    /**
     * Set by computeLayout and shared by the drawing code and the bitmap builders; the board
     * bounds also limit the region that onDraw invalidates during animation.
     */
    public int boardLeft, boardTop, boardRight, boardBottom;
    public int buttonTop;
    public int restartButtonLeft, undoButtonLeft, buttonSize;
}
