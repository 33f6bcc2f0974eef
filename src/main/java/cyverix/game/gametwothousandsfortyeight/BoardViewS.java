/*
 * Renders a 6x6 board for a GameController3, where tile index ii shows the number ii squared,
 * along with a two-row score panel, refresh and undo buttons, and win or game-over overlays.
 * onSizeChanged computes the layout, then prebuilds one bitmap per tile index, a static board
 * bitmap holding the buttons and empty cells, and three overlay bitmaps. onDraw blits the board
 * bitmap and paints the live parts over it. While the game's animation queue is active, onDraw
 * invalidates the board rectangle and advances animations by the nanoseconds since the previous
 * frame, so drawing itself drives the animation clock.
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

/**
 * Draws the squ 6x6 board of a GameController3 (a tile of level v shows v squared), its score
 * panel and overlays.
 */
public class BoardViewS extends View {
    /**
     * Log tag used when loading drawables, colors or the font in the constructor fails.
     */
    private static final String TAG = GameActivity.class.getSimpleName();

    /**
     * Board-sized prerendered overlays built by createOverlays; drawStateOverlay picks one per
     * frame and fades it with a global animation.
     */
    private BitmapDrawable gameOverOverlay;
    private BitmapDrawable keepPlayingOverlay;
    private BitmapDrawable winOverlay;
    private int screenWidth;
    private int screenHeight;
    /**
     * computeLayout sets scoreTop, scoreBottom and scoreValueY first, and drawScoreBoard
     * overwrites them on every frame from fractions of the screen height.
     */
    private int scoreTop;
    private int scoreBottom;
    private int highScoreTextWidth;
    private int scoreTextWidth;
    private int scoreValueY;

    /**
     * Pixel bounds of the board, set by computeLayout. They are public, so code outside this view,
     * such as its touch listener, can hit-test against them.
     */
    public int boardLeft;
    public int boardTop;
    public int boardRight;
    public int boardBottom;
    /**
     * Both buttons are squares of side buttonSize whose top edge is buttonTop; only their left
     * edges differ.
     */
    public int buttonTop;
    public int refreshButtonLeft;
    public int undoButtonLeft;
    public int buttonSize;

    private float smallTextSize;
    private float instructionsTextSize;

    /**
     * cellSize is the side of one tile in pixels, and cellGap is the spacing between tiles and
     * around the board edge.
     */
    private int cellSize;
    private float scoreTextSize;
    private float numberTextSize;
    private int textOffset;
    private int iconPadding;
    private int cellGap;

    /**
     * Holds everything that does not change between frames. It is created in onSizeChanged, and
     * onDraw draws it first, so onDraw relies on a size change having happened before the first
     * draw.
     */
    private Bitmap boardBitmap;

    public final GameController3 game;

    /**
     * createTileDrawables fills indices 1 to 36 and never index 0. A tile value must therefore lie
     * in 1..36 to have a drawable.
     */
    public final int tileCount = 6 * 6 + 1;
    private final BitmapDrawable[] tileDrawables = new BitmapDrawable[tileCount];

    private final Paint paint = new Paint();
    public boolean isAnimating = false;
    /**
     * Recomputed by drawStateOverlay; true only while the keep-playing overlay is the one being
     * drawn.
     */
    public boolean showingWinOverlay = false;
    /**
     * Lets onDraw issue a single full-view invalidate once animations end while the game is not
     * playable.
     */
    boolean fullRefresh = true;
    public boolean saveState = false;
    /**
     * Timestamp of the previous animation tick; tickAnimation measures elapsed time from it.
     */
    private long lastFrameNanos = System.nanoTime();
    private Drawable cellBackground;
    private Drawable lightUpBackground;
    private Drawable fadeBackground;
    private float endlessTextSize;
    private float doubleTextSize;
    private float overlayTextSize;

    public BoardViewS(Context context) {
        super(context);

        final Resources resources = context.getResources();

        // The controller is created before anything else because layout and every draw read its
        // cols, rows, board and scores.
        game = new GameController3(context, this);

        // Resource failures are only logged, and construction continues with whatever was loaded
        // up to that point.
        try {
            cellBackground = resources.getDrawable(R.drawable.background_rectangle);
            lightUpBackground = resources.getDrawable(R.drawable.light_up_rectangle);
            fadeBackground = resources.getDrawable(R.drawable.fade_rectangle);
            setBackgroundColor(resources.getColor(R.color.background));
            paint.setTypeface(Typeface.createFromAsset(resources.getAssets(), "ClearSans-Bold.ttf"));
            paint.setAntiAlias(true);
        } catch (Exception e) {
            Log.e(TAG, "Error getting assets?", e);
        }

        // These are full display metrics, not the view's size. drawScoreBoard and buttonSize scale
        // from them, while the board scales from the view size given to onSizeChanged.
        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        setOnTouchListener(new BoardViewSTouchListener(this));
        // Starts a game before any layout exists; drawing waits until onSizeChanged has built the
        // bitmaps.
        game.startNewGame();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paint order matters: static board, score panel, optional highlighted refresh button,
        // tiles, state overlay, then the endless label on top.
        canvas.drawBitmap(boardBitmap, 0, 0, paint);//draw empty board
        drawScoreBoard(canvas);

        // The highlighted button is drawn over the plain one baked into boardBitmap, and only once
        // no animation is running.
        if (!game.isPlayable() &&!game.animationQueue.isAnimationActive() ){
            drawRefreshButton(canvas, true);
        }
        drawTiles(canvas);
        if (!game.isPlayable())
            drawStateOverlay(canvas);
        if(!game.isActive()){
            drawEndlessText(canvas);
        }
        // Only the board rectangle is invalidated while animating, so each frame repaints just the
        // moving tiles. tickAnimation then advances the queue for the next frame.
        if (game.animationQueue.isAnimationActive()) {
            invalidate(boardLeft, boardTop, boardRight, boardBottom);
            tickAnimation();
        } else {
            // When the game stops being playable and the last animation has finished, one full
            // invalidate is issued. This lets the highlighted refresh button and the endless text,
            // which lie outside the board rectangle, get painted.
            if (!game.isPlayable()) {
                if (fullRefresh) {
                    fullRefresh = false;
                    invalidate();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // The order is required: computeLayout sets cellSize and the board and button bounds that
        // the tile, board and overlay bitmaps are sized from.
        computeLayout(width, height);
        createTileDrawables();
        createBoardBitmap(width, height);

        createOverlays();
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    /**
     * Draws into a cellSize-square tile bitmap, so the center is cellSize/2. Subtracting the
     * baseline offset, which is negative for normal fonts, centers the glyphs vertically. The
     * value 1 or 4 gets black text; 9 and above get white.
     */
    private void drawTileNumber(Canvas canvas, int value) {
        int textShiftY = getTextBaselineOffset();
        if (value >= 8) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        }
        canvas.drawText("" + value, cellSize / 2, cellSize / 2 - textShiftY, paint);
    }

    /**
     * Lays out five boxes right to left from boardRight. Their widths are 22.5%, 20%, 15%, 15% and
     * 12.5% of the screen width, each separated by a 1.5% gap. A second row, shifted down by
     * scoreBottom2, reuses the columns of boxes 5, 4, 3 and 2. Each box draws its background, then
     * a label at scoreTop + 2 * margin, then a value at scoreValueY, all horizontally centered at
     * left + k * margin.
     */
    private void drawScoreBoard(Canvas canvas) {
        int scoreTextSize;
        int margin, line_GAP, box_GAP,text_size;
        int box_left1, box_right1;
        int box_left2, box_right2;
        int box_left3, box_right3;
        int box_left4, box_right4;
        int box_left5, box_right5;
        paint.setTextSize(endlessTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        margin = (int) (screenWidth * 0.015);
        line_GAP = margin;
        text_size = 0;
        box_GAP = margin;

        box_right1 = boardRight;
        box_left1 = box_right1 - (int) (screenWidth * 0.225);
        box_right2 = box_left1 - box_GAP;
        box_left2 = box_right2 - (int) (screenWidth * 0.2);
        box_right3 = box_left2 - box_GAP;
        box_left3 = box_right3 - (int) (screenWidth * 0.15);
        box_right4 = box_left3 - box_GAP;
        box_left4 = box_right4 - (int) (screenWidth * 0.15);
        box_right5 = box_left4 - box_GAP;
        box_left5 = box_right5 - (int) (screenWidth * 0.125);
        // Later checks override earlier ones, so the smallest matching screen class wins. Example
        // for 1080x1920: both sides are under 2000, giving 17/25. Then 1920 >= 1750 gives 20/28.
        // The 1500 check fails because 1920 is not under 1750, and neither side is at or below
        // 600, so 20/28 stands.
        if (screenHeight < 2000 && screenWidth < 2000 ) {
            scoreTextSize = 17;
            text_size = 25;
        }
        else {
            scoreTextSize = 21; text_size = 29;
        }
        if ((screenHeight >= 1750  || screenWidth >= 1750) && screenHeight < 2000 && screenWidth < 2000) {
            scoreTextSize = 20; text_size = 28;
        }
        if ((screenHeight >= 1500  || screenWidth >= 1500) && screenHeight < 1750 && screenWidth < 1750) {
            scoreTextSize = 19; text_size = 27;
        }
        if (screenHeight <= 600  || screenWidth <= 600) {
            scoreTextSize = 16; text_size = 24;
        }
        if (screenHeight <= 500  || screenWidth <= 500) {
            scoreTextSize = 15; text_size = 23;
        }
        // These overwrite the values computeLayout derived from the board. Example for height
        // 1920: scoreTop 19, scoreBottom 153, scoreBottom2 172, scoreValueY 19 + 76 = 95.
        scoreTop = (int) (screenHeight * 0.01);
        scoreBottom = (int) (screenHeight * 0.08);
        int scoreBottom2 = (int) (screenHeight * 0.09);
        scoreValueY = scoreTop + (int) (screenHeight * 0.04);

        cellBackground.setBounds(box_left1 , scoreTop, box_right1, scoreBottom);//draw rect
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        String label = getResources().getString(R.string.max_real_score);
        canvas.drawText(label, box_left1 + 7 * margin, scoreTop + 2 * line_GAP, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.bestEstimatedScore), box_left1 + 7 * margin, scoreValueY, paint);//draw number

        cellBackground.setBounds(box_left2, scoreTop, box_right2, scoreBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        label = getResources().getString(R.string.real_score);
        canvas.drawText(label, box_left2 + 6 * margin, scoreTop + 2 * line_GAP, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.estimatedScore), box_left2 + 6 * margin, scoreValueY, paint);//draw number

        cellBackground.setBounds(box_left3, scoreTop, box_right3, scoreBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        label = getResources().getString(R.string.step_cnt);
        canvas.drawText(label, box_left3 + 5 * margin, scoreTop + 2 * line_GAP, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.turnCount), box_left3 + 5 * margin, scoreValueY, paint);//draw number

        cellBackground.setBounds(box_left4, scoreTop, box_right4, scoreBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        label = getResources().getString(R.string.max_reach);
        canvas.drawText(label, box_left4 + 5 * margin, scoreTop + 2 * line_GAP, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.maxReach), box_left4 + 5 * margin, scoreValueY, paint);//draw number

        cellBackground.setBounds(box_left5, scoreTop, box_right5, scoreBottom);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        label = getResources().getString(R.string.success_rate);
        canvas.drawText(label, box_left5 + 4 * margin, scoreTop + 2 * line_GAP, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
        canvas.drawText(String.valueOf(game.progress), box_left5 + 4 * margin, scoreValueY, paint);//draw number

        // Adding scoreBottom2 to both edges moves the box down a full row. Its top becomes 19 +
        // 172 = 191 for the example height.
        cellBackground.setBounds(box_left5, scoreTop + scoreBottom2, box_right5, scoreBottom + scoreBottom2);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        label = getResources().getString(R.string.time);
        canvas.drawText(label, box_left5 + 4 * margin, scoreTop + 2 * line_GAP + scoreBottom2, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.playTime ), box_left5 + 4 * margin, scoreValueY + scoreBottom2, paint);//draw number

        cellBackground.setBounds(box_left4, scoreTop + scoreBottom2, box_right4, scoreBottom + scoreBottom2);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        label = getResources().getString(R.string.score);
        canvas.drawText(label, box_left4 + 5 * margin, scoreTop + 2 * line_GAP + scoreBottom2, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.score), box_left4 + 5 * margin, scoreValueY + scoreBottom2, paint);//draw number

        cellBackground.setBounds(box_left3, scoreTop + scoreBottom2, box_right3, scoreBottom + scoreBottom2);
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        label = getResources().getString(R.string.high_score);
        canvas.drawText(label, box_left3 + 5 * margin, scoreTop + 2 * line_GAP + scoreBottom2, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.highScore), box_left3 + 5 * margin, scoreValueY + scoreBottom2, paint);//draw number

        cellBackground.setBounds(box_left2, scoreTop + scoreBottom2, box_right2 - (int) (screenWidth * 0.06), scoreBottom + scoreBottom2);//a little bit narrower using 0.06
        cellBackground.draw(canvas);
        paint.setTextSize(scoreTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        label = getResources().getString(R.string.max_2048_score);
        canvas.drawText(label, box_left2 + 5 * margin, scoreTop + 2 * line_GAP + scoreBottom2, paint);//draw str
        paint.setTextSize(text_size);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        canvas.drawText(String.valueOf(game.maxRealScore2048), box_left2 + 5 * margin, scoreValueY + scoreBottom2, paint);//draw number

    }

    /**
     * With highlight set, the lightUpBackground square replaces the plain cell background. The
     * icon is inset by iconPadding on every side.
     */
    private void drawRefreshButton (Canvas canvas, boolean highlight) {
        if (highlight){
            drawDrawable(canvas, lightUpBackground, refreshButtonLeft, buttonTop, refreshButtonLeft + buttonSize, buttonTop + buttonSize);
        }else{
            drawDrawable(canvas, cellBackground, refreshButtonLeft, buttonTop, refreshButtonLeft + buttonSize, buttonTop + buttonSize);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_refresh  );
        drawDrawable(canvas, drawable, refreshButtonLeft + iconPadding, buttonTop + iconPadding, refreshButtonLeft + buttonSize - iconPadding, buttonTop + buttonSize - iconPadding);
    }

    private void drawUndoButton(Canvas canvas) {
        drawDrawable(canvas, cellBackground, undoButtonLeft, buttonTop, undoButtonLeft + buttonSize, buttonTop + buttonSize);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_undo);

        drawDrawable(canvas, drawable, undoButtonLeft + iconPadding, buttonTop + iconPadding, undoButtonLeft + buttonSize - iconPadding, buttonTop + buttonSize - iconPadding);
    }

    private void drawBoardBackground(Canvas canvas) {
        drawDrawable(canvas, cellBackground, boardLeft, boardTop, boardRight, boardBottom);
    }

    /**
     * Each cell's left edge is boardLeft + cellGap + (cellSize + cellGap) * column. Example:
     * cellSize 154, cellGap 22, column 2 gives boardLeft + 22 + 352. Rows use the same formula
     * from boardTop.
     */
    private void drawEmptyCells(Canvas canvas) {
        final Resources resources = getResources();
        final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.cell_rectangle);

        for (int xx = 0; xx < game.cols; xx++) {
            for (int yy = 0; yy < game.rows; yy++) {
                int left = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int right = left + cellSize;

                int top = boardTop + cellGap + (cellSize + cellGap) * yy;
                int bottom = top + cellSize;

                drawDrawable(canvas, drawable, left, top, right, bottom);
            }
        }
    }

    /**
     * For every occupied cell, walks that cell's animations from last to first and draws one copy
     * of the tile per active animation. It falls back to a plain draw at the cell only when no
     * animation claimed the tile.
     */
    private void drawTiles(Canvas canvas) {
        paint.setTextSize(scoreTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int xx = 0; xx < game.cols; xx++) {
            for (int yy = 0; yy < game.rows; yy++) {
                int left = boardLeft + cellGap + (cellSize + cellGap) * xx;
                int right = left + cellSize;

                int top = boardTop + cellGap + (cellSize + cellGap) * yy;
                int bottom = top + cellSize;

                Tile tile = game.board.getCellContent(xx, yy);

                if (tile != null) {
                    int value = tile.getValue();

                    ArrayList<TileAnimation> animations = game.animationQueue.getAnimationCell(xx, yy);

                    boolean animated = false;

                    for (int ii = animations.size() - 1; ii >= 0; ii--) {
                        TileAnimation animation = animations.get(ii);

                        // A type -1 animation claims the tile even before it becomes active. This
                        // way a tile that has not yet appeared is not drawn in its cell in the
                        // meantime.
                        if (animation.getAnimationType() == -1) {
                            animated = true;
                        }

                        if (!animation.isActive()) {
                            continue;
                        }

                        // Type -1 grows the tile from its center, with scale equal to the fraction
                        // done. Example: cellSize 154 at 0.5 gives an offset of 38.5, truncated to
                        // 38 px per side when converted to bounds.
                        if (animation.getAnimationType() == -1) {
                            float percentDone = (float) animation.getPercentageDone();

                            float textScaleSize = percentDone;
                            paint.setTextSize(scoreTextSize * textScaleSize);

                            float widthOffset = (1 - textScaleSize) * (cellSize / 2);
                            float heightOffset = (1 - textScaleSize) * (cellSize / 2);

                            tileDrawables[value].setBounds((int) (left + widthOffset), (int) (top + heightOffset), (int) (right - widthOffset), (int) (bottom - heightOffset));
                            tileDrawables[value].draw(canvas);
                        } else if (animation.getAnimationType() == 1) {
                            double percentDone = animation.getPercentageDone();

                            // Type 1 scales by 1 + 0.375p - 0.25p². This gives 1.0 at p = 0, peaks
                            // near 1.14 at p = 0.75 and ends at 1.125 at p = 1. A negative
                            // diffSize draws the tile larger than its cell.
                            float animationScale = (float) (0.375 * percentDone + 1.0 - 0.5 * percentDone * percentDone / 2.0);
                            paint.setTextSize(scoreTextSize * animationScale);

                            float diffSize = (1 - animationScale) * (cellSize / 2);
                            tileDrawables[value].setBounds((int) (left + diffSize), (int) (top + diffSize), (int) (right - diffSize), (int) (bottom - diffSize));
                            tileDrawables[value].draw(canvas);
                        } else if (animation.getAnimationType() == 0) {
                            double percentDone = animation.getPercentageDone();

                            int oldX = animation.extras[0];
                            int oldY = animation.extras[1];

                            int deltaXTiles = tile.getX() - oldX;
                            int deltaYTiles = tile.getY() - oldY;

                            // extras[0] and extras[1] hold the starting cell. Multiplying by
                            // (percentDone - 1) places the tile at the old cell at 0 and at its
                            // own cell at 1. Example: moving from x = 0 to x = 3 with a 176 px
                            // pitch at 0.5 gives xOffset = -264.
                            int xOffset = (int) ((cellSize + cellGap) * deltaXTiles * (percentDone - 1));
                            int yOffset = (int) ((cellSize + cellGap) * deltaYTiles * (percentDone - 1));

                            int drawValue = value;
                            // When the cell carries two or more animations, the sliding copy uses
                            // the drawable one index lower than the tile's current value.
                            if (animations.size() >= 2) {
                                drawValue = value - 1;
                            }

                            tileDrawables[drawValue].setBounds(left + xOffset, top + yOffset, right + xOffset, bottom + yOffset);
                            tileDrawables[drawValue].draw(canvas);
                        }

                        animated = true;
                    }

                    // Only tiles with no animation at all, not even a pending type -1, are drawn
                    // at rest here.
                    if (!animated) {
                        tileDrawables[value].setBounds(left, top, right, bottom);
                        tileDrawables[value].draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Clears showingWinOverlay before choosing, so the flag reflects only the overlay drawn this
     * frame. The fade comes from the last type 0 global animation in the list; without one, the
     * overlay is fully opaque.
     */
    private void drawStateOverlay(Canvas canvas) {
        showingWinOverlay = false;
        double alphaMultiplier = 1.0f;
        for (TileAnimation animation : game.animationQueue.globalAnimation) {
            if (animation.getAnimationType() == 0) {
                alphaMultiplier = animation.getPercentageDone();
            }
        }

        BitmapDrawable overlay = null;
        // In the reward phase, an active game shows the keep-playing overlay and sets the flag
        // that makes board taps continue the game. An inactive game shows the win overlay.
        // Otherwise, a finished game shows the game-over overlay, and any other state draws none.
        if (game.isRewardPhase()) {
            if (game.isActive()) {
                overlay = keepPlayingOverlay;
                showingWinOverlay = true;
            } else {
                overlay = winOverlay;
            }
        } else if (game.isGameOver()) {
            overlay = gameOverOverlay;
        }

        if (overlay != null) {
            overlay.setBounds(boardLeft, boardTop, boardRight, boardBottom);
            // The fade fraction maps to 0..255 alpha; example: 0.5 gives 127.
            overlay.setAlpha((int) (alphaMultiplier * 255));
            overlay.draw(canvas);
        }
    }

    /**
     * Drawn whenever the game is not active. Because getTextBaselineOffset is negative for normal
     * fonts, subtracting it twice places the baseline slightly below buttonTop, left-aligned with
     * the board.
     */
    private void drawEndlessText(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(endlessTextSize);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        String text = getResources().getString(R.string.endless);
        canvas.drawText(text, boardLeft, buttonTop - getTextBaselineOffset() * 2, paint);
    }

    /**
     * Draws in overlay-local coordinates with the origin at 0,0, because createOverlays renders it
     * into a bitmap exactly the size of the board.
     */
    private void drawEndOverlay(Canvas canvas, boolean won, boolean showKeepPlaying) {
        int overlayWidth = boardRight - boardLeft;
        int overlayHeight = boardBottom - boardTop;

        int xcenter = overlayWidth / 2;
        int ycenter = overlayHeight / 2;

        if (won) {
            // The alpha is set to half for this draw and then restored. The same drawable also
            // paints the highlighted refresh button, which must stay opaque.
            lightUpBackground.setAlpha(127);
            drawDrawable(canvas, lightUpBackground, 0, 0, overlayWidth, overlayHeight);
            lightUpBackground.setAlpha(255);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
            paint.setAlpha(255);
            paint.setTextSize(overlayTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            int textY = ycenter - getTextBaselineOffset();
            String label = getResources().getString(R.string.you_win);
            canvas.drawText(label, xcenter, textY, paint);

            paint.setTextSize(endlessTextSize);
            String text = showKeepPlaying ? getResources().getString(R.string.go_on) : getResources().getString(R.string.for_now);
            // The second line sits below the headline, offset by two textOffsets plus twice the
            // magnitude of the baseline offset at the smaller text size.
            canvas.drawText(text, xcenter, textY + textOffset * 2 - getTextBaselineOffset() * 2, paint);
        } else {
            fadeBackground.setAlpha(127);
            drawDrawable(canvas, fadeBackground, 0, 0, overlayWidth, overlayHeight);
            fadeBackground.setAlpha(255);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
            paint.setAlpha(255);
            paint.setTextSize(overlayTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(getResources().getString(R.string.game_over), xcenter, ycenter - getTextBaselineOffset(), paint);
        }
    }

    /**
     * Covers the whole view and holds only the parts that never change between frames. It is
     * rebuilt only on size change, with the refresh button in its plain state; onDraw overlays the
     * highlight when needed.
     */
    private void createBoardBitmap(int width, int height) {
        boardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(boardBitmap);
        drawRefreshButton(canvas, false);
        drawUndoButton(canvas);
        drawBoardBackground(canvas);
        drawEmptyCells(canvas);
    }

    /**
     * Builds one cellSize-square bitmap per index ii from 1 to 36, each showing ii squared on that
     * index's background, so drawTiles only scales and positions finished bitmaps.
     */
    private void createTileDrawables() {
        final Resources resources = getResources();

        final int[] cellRectangleIds = getCellRectangleIds();

        paint.setTextAlign(Paint.Align.CENTER);

        for (int ii = 1; ii < tileDrawables.length; ii++) {
            int value = (int) Math.pow(ii, 2);

            paint.setTextSize(numberTextSize);
            // The factor equals numberTextSize while the measured string fits in 90% of the cell,
            // and otherwise shrinks in proportion to the overflow.
            float textScalingFactor = numberTextSize * cellSize * 0.9f / Math.max((cellSize * 0.9f), paint.measureText(String.valueOf(ii)));

            // The value thresholds pick a smaller fraction for more digits. Since ii is at most
            // 36, the value is at most 1296, so only full size and 0.85 occur. Example: ii = 31
            // shows 961 at full size, while ii = 32 shows 1024 at 0.85.
            paint.setTextSize(textScalingFactor * 0.45f);
            if (value < 10000000) {
                paint.setTextSize(textScalingFactor * 0.55f);
            }
            if (value < 1000000) {
                paint.setTextSize(textScalingFactor * 0.65f);
            }
            if (value < 100000) {
                paint.setTextSize(textScalingFactor * 0.75f);
            }
            if (value < 10000) {
                paint.setTextSize(textScalingFactor * 0.85f);
            }
            if (value < 1000) {
                paint.setTextSize(textScalingFactor);
            }

            Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Backgrounds come from getCellRectangleIds by index, so index 12 and above share one
            // background.
            drawDrawable(canvas, resources.getDrawable(cellRectangleIds[ii]), 0, 0, cellSize, cellSize);
            drawTileNumber(canvas, value);

            tileDrawables[ii] = new BitmapDrawable(resources, bitmap);
        }
    }

    /**
     * Maps a tile index to its background drawable; index 0 is the empty cell and every index from
     * 12 up reuses the same one.
     */
    private int[] getCellRectangleIds() {
        final int[] result = new int[tileCount];
        result[0] = R.drawable.cell_rectangle;
        result[1] = R.drawable.cell_rectangle_2;
        result[2] = R.drawable.cell_rectangle_4;
        result[3] = R.drawable.cell_rectangle_8;
        result[4] = R.drawable.cell_rectangle_16;
        result[5] = R.drawable.cell_rectangle_32;
        result[6] = R.drawable.cell_rectangle_64;
        result[7] = R.drawable.cell_rectangle_128;
        result[8] = R.drawable.cell_rectangle_256;
        result[9] = R.drawable.cell_rectangle_512;
        result[10] = R.drawable.cell_rectangle_1024;
        result[11] = R.drawable.cell_rectangle_2048;
        for (int n = 12; n < result.length; n++){
            result[n] = R.drawable.cell_rectangle_4096;
        }
        return result;
    }

    /**
     * Renders three board-sized bitmaps: keep-playing, win and game over. They depend on the board
     * bounds, so this must run after computeLayout.
     */
    private void createOverlays() {
        final Resources resources = getResources();
        Bitmap bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawEndOverlay(canvas, true, true);
        keepPlayingOverlay = new BitmapDrawable(resources, bitmap);

        bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        drawEndOverlay(canvas, true, false);
        winOverlay = new BitmapDrawable(resources, bitmap);

        bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        drawEndOverlay(canvas, false, false);
        gameOverOverlay = new BitmapDrawable(resources, bitmap);
    }

    /**
     * Advances every animation by the nanoseconds elapsed since the previous frame, then stores
     * the current time as the start of the next interval.
     */
    private void tickAnimation() {
        long nowNanos = System.nanoTime();

        game.animationQueue.tickAll(nowNanos - lastFrameNanos);

        lastFrameNanos = nowNanos;
    }

    /**
     * Restarting the frame clock means the first tick after a state change or relayout measures
     * only the time since then, not the idle time before it.
     */
    public void onGameStateChanged() {
        lastFrameNanos = System.nanoTime();
    }

    private void computeLayout(int width, int height) {
        // The board is sized to leave one spare cell across and three spare cells down. Example: a
        // 1080x1920 view with 6x6 gives min(154, 213) = 154, and cellGap is 22.
        cellSize = Math.min(width / (game.cols + 1), height / (game.rows  + 3));

        cellGap = cellSize / 7;
        final int xcenter = width / 2;
        // The board center sits half a cell below the view center. Example: 960 + 77 = 1037.
        final int ycenter = height / 2  +  cellSize / 2;
        buttonSize = (int) (screenWidth * 0.11);

        // The board spans cols pitches plus one gap. Example: boardLeft = 540 - 176 * 3 - 11 = 1,
        // boardRight = 1079, boardTop = 498, boardBottom = 1576.
        boardLeft =   (int) (xcenter - (cellSize + cellGap) * (game.cols / 2.0) - cellGap / 2);
        boardRight =  (int) (xcenter + (cellSize + cellGap) * (game.cols / 2.0) + cellGap / 2);
        boardTop =    (int) (ycenter - (cellSize + cellGap) * (game.rows / 2.0) - cellGap / 2);
        boardBottom = (int) (ycenter + (cellSize + cellGap) * (game.rows / 2.0) + cellGap / 2);

        final int boardWidth = boardRight - boardLeft;

        paint.setTextSize(cellSize);
        // Sizes text so that "0000" fits in one cell: cellSize squared divided by the larger of
        // cellSize and the width of "0000" measured at size cellSize.
        scoreTextSize = smallTextSize = numberTextSize = 1.0f * cellSize * cellSize / Math.max(cellSize, paint.measureText("0000"));

        paint.setTextAlign(Paint.Align.CENTER);

        // Width scales linearly with text size, so measuring at size 1000 and multiplying
        // available width by 1000 over the measured width gives the size that exactly fills that
        // width.
        paint.setTextSize(1000);
        instructionsTextSize = Math.min(boardWidth / paint.measureText(getResources().getString(R.string.instructions)) * 1000f, scoreTextSize / 1.5f);

        // The overlay headline must fit both the game-over and win strings within the board width
        // minus two gaps, and is capped at twice scoreTextSize.
        overlayTextSize = Math.min(
                Math.min((boardWidth - 2 * cellGap) / paint.measureText(getResources().getString(R.string.game_over)) * 1000f, 2 * scoreTextSize),
                (boardWidth - 2 * cellGap) / paint.measureText(getResources().getString(R.string.you_win)) * 1000f
        );

        paint.setTextSize(cellSize);
        // The derived sizes all scale from scoreTextSize, so changing the "0000" rule above
        // resizes labels, padding and offsets together.
        numberTextSize = scoreTextSize;
        smallTextSize = scoreTextSize / 3;
        endlessTextSize = (int) (scoreTextSize/1.5);
        doubleTextSize = 2 * scoreTextSize;
        textOffset =    (int) (scoreTextSize / 3);
        iconPadding =   (int) (scoreTextSize / 5);

        paint.setTextSize(smallTextSize);
        int textHeight = getTextBaselineOffset();

        // This scoreBottom is what buttonTop is computed from, since layout runs before any
        // drawScoreBoard call overwrites it.
        scoreTop = boardTop - 2 * cellSize;
        final int scoreLabelY = (int) (scoreTop + textOffset + smallTextSize / 2 - textHeight);
        scoreValueY = (int) (scoreLabelY + textOffset + smallTextSize / 2 + endlessTextSize / 2);

        highScoreTextWidth = (int) paint.measureText(getResources().getString(R.string.high_score));
        scoreTextWidth = (int) paint.measureText(getResources().getString(R.string.score));

        paint.setTextSize(endlessTextSize);
        textHeight = getTextBaselineOffset();

        scoreBottom = (int) (scoreValueY + textHeight + endlessTextSize / 2 + textOffset);
        // Vertically centers the buttons between scoreBottom and boardTop.
        buttonTop = (boardTop + scoreBottom) / 2 - buttonSize / 2;
        // The refresh button is right-aligned with the board. The undo button sits one and a half
        // button widths plus iconPadding to its left, leaving a gap of half a button plus padding.
        refreshButtonLeft = boardRight - buttonSize;
        undoButtonLeft = refreshButtonLeft - buttonSize * 3 / 2 - iconPadding;

        onGameStateChanged();
    }
    /**
     * Returns half of ascent plus descent at the paint's current text size, so callers must set
     * the text size first. It is negative for normal fonts, and subtracting it from a center y
     * centers the glyphs vertically.
     */
    private int getTextBaselineOffset() {
        return (int) ((paint.descent() + paint.ascent()) / 2);
    }

}
