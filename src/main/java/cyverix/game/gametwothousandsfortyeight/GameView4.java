/*
 * Renders a 2048-style board with a two-row score panel, refresh and undo buttons, tiles and
 * end-of-game overlays. onSizeChanged must run before the first onDraw. It lays out cells, text
 * sizes and button positions, then prerenders tile bitmaps, a cached background bitmap holding the
 * buttons, board and empty cells, and three overlay bitmaps, all from that layout. onDraw blits
 * the cached background, then draws the live score panel, tiles and any overlay. While
 * game.animations is active it keeps invalidating the board area and ticks the animations by
 * elapsed nanoseconds.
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

public class GameView4 extends View {
	private static final String TAG = GameActivity.class.getSimpleName();
	private int screenWidth,screenHeight;
	private int scoreBoxTop,scoreBoxBottom;
	private int scoreLabelY, scoreValueY ;
	private int highScoreLabelWidth,scoreLabelWidth;
	/**
	 * Layout positions filled in by computeLayout; they stay zero until the first size change.
	 */
	public int refreshButtonLeft,undoButtonLeft;
	public int boardLeft,boardTop,boardRight,boardBottom;
	public int buttonTop,buttonSize;

	private float smallTextSize ,mediumTextSize ,largeTextSize;

	/** Tile values 1 to 26; the win level after 2048 is 27. */
	public final int tileTypeCount = 27;

	/**
	 * Indexed by tile value. Slot 0 is never filled, because buildTileDrawables starts at 1.
	 */
	private final BitmapDrawable[] tileDrawables = new BitmapDrawable[tileTypeCount];
	private final Paint paint = new Paint();
	private Drawable cellBackground,highlightBackground,fadeBackground;

	private int buttonInset;
	private float instructionsTextSize;
	private float messageTextSize;
	public boolean hasSaveState = false;
	/**
	 * Reset on every drawOverlay call and set only while the continue-after-win overlay is chosen.
	 */
	public boolean showingWinOverlay = false;
	private BitmapDrawable winContinueOverlay;
	private BitmapDrawable winOverlay;
	private BitmapDrawable gameOverOverlay;
	public final Game2048Controller2 game;
	/**
	 * Time of the last animation tick; prepareRedraw moves it to now so idle time is not fed into
	 * the next tick.
	 */
	private long lastFrameNanos;
	private int smallGap;
	private int cellSize = 0;
	/**
	 * Lets onDraw ask for exactly one extra full redraw after the game can no longer move.
	 */
	boolean redrawNeeded = true;
	private float baseTextSize = 0;
	private float tileTextSize = 0;
	private int cellGap = 0;

	public GameView4(Context context) {
		super(context);
		lastFrameNanos = System.nanoTime();
		Resources resources = context.getResources();
		game = new Game2048Controller2(context, this);

		try {
			cellBackground = resources.getDrawable(R.drawable.background_rectangle);
			highlightBackground = resources.getDrawable(R.drawable.light_up_rectangle);
			fadeBackground = resources.getDrawable(R.drawable.fade_rectangle);
			setBackgroundColor(resources.getColor(R.color.background));
			paint.setTypeface(Typeface.createFromAsset(resources.getAssets(),
					"ClearSans-Bold.ttf"));
			paint.setAntiAlias(true);

		} catch (Exception e) {
			Log.e(TAG, "Error getting assets?", e);
		}

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		// These are the whole display's pixel sizes, not the view's. The score panel and
		// buttonSize scale with the device rather than with the view bounds.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		setOnTouchListener(new GameView4TouchListener(this));

		game.startNewGame();
	}
	@Override
	public void onDraw(Canvas canvas) {
		// boardBitmap is built in onSizeChanged, so drawing before the first size change has
		// nothing to blit.
		canvas.drawBitmap(boardBitmap, 0, 0, paint);
		drawScoreBoard(canvas);
		// The highlighted refresh button is painted over the plain one from the cached background,
		// and only once animations have stopped.
		if(!game.canMove() && !game.animations.isAnimationActive()){
			drawRefreshButton(canvas,true);
		}
		drawTiles(canvas);
		if (!game.canMove()) {
			drawOverlay(canvas);
		}
		if(!game.isPlaying())
			drawEndlessText(canvas);
		// Only the board rectangle is invalidated while animating. Each frame then advances every
		// animation by the time since the previous frame.
		if (game.animations.isAnimationActive()) {
			invalidate(boardLeft, boardTop, boardRight, boardBottom);
			advanceAnimations();
		}
		else if (!game.canMove() && redrawNeeded) {
			invalidate();
			redrawNeeded = false;
		}

	}

	@Override
	protected void onSizeChanged(int w,int h,int oldW,int oldH) {
		super.onSizeChanged(w,h,oldW,oldH);
		// Order matters: the three builders read cellSize, text sizes and board bounds that
		// computeLayout has just set.
		computeLayout(w, h);
		buildTileDrawables();
		buildBoardCache(w, h);
		buildOverlays();
	}

	private void drawInBounds(Canvas canvas, Drawable drawable,
							  int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
		drawable.draw(canvas);
	}

	/**
	 * Draws at the centre of a cellSize bitmap. Subtracting the text-centre offset from the y puts
	 * the glyphs' vertical middle on the centre line.
	 */
	private void drawTileLabel(Canvas canvas, int label){
		int yOffset = getTextCenterOffset();
		// Black text on the two lightest faces (values 1 and 2).
		if(label >= 33554432){
			paint.setColor(ContextCompat.getColor(getContext(),R.color.text_black));
		}else{
			paint.setColor(ContextCompat.getColor(getContext(),R.color.text_white));
		}

		canvas.drawText("" + label, cellSize / 2, cellSize / 2 - yOffset, paint);

		canvas.drawText("" + label, cellSize / 2, cellSize / 2 - yOffset, paint);
	}

	private void drawScoreBoard(Canvas canvas){
		paint.setTextSize(mediumTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Example: 4 rows on a 1080-pixel-wide screen gives 4*0.003*1080 = 12.96, truncated to 12.
		int gap = (int)(game.gridRows*0.003*screenWidth);

		// Boxes are laid right to left from boardRight, with widths of 22.5, 20, 15, 15 and 12.5
		// percent of screen width. With width 1080 and boardRight 1000, box1Left = 1000-243 = 757
		// and box2Left = 757-12-216 = 529.
		int box1Left = boardRight-((int)(screenWidth*0.225));
		int box2Left = box1Left-gap-((int) (screenWidth*0.2));
		int box3Left = box2Left-gap-((int) (screenWidth*0.15));
		int box4Left = box3Left-gap-((int) (screenWidth*0.15));
		int box5Left = box4Left-gap-((int) (screenWidth*0.125));
		int scoreLabelSize = 21;
		int scoreSize = 29;

		// Later checks overwrite earlier ones, so the smallest matching screen rule wins. For
		// 1080x1920 the first rule gives 17/25 and the second gives 20/28. The third fails because
		// 1920 is not below 1750, and the 600 and 500 rules fail, so the result stays 20/28. The
		// sizes are raw pixels.
		if(screenHeight<2000 && screenWidth <2000){
			scoreLabelSize = 17;
			scoreSize = 25;
		}
		if((screenHeight>=1750 || screenWidth >=1750) && screenHeight<2000 && screenWidth <2000){
			scoreLabelSize = 20;
			scoreSize = 28;
		}
		if((screenHeight>=1500 || screenWidth >=1500) && screenHeight<1750 && screenWidth <1750){
			scoreLabelSize = 19;
			scoreSize = 27;
		}
		if(screenHeight<=600 || screenWidth <= 600){
			scoreLabelSize = 16;
			scoreSize = 24;
		}
		if(screenHeight<=500 || screenWidth <= 500){
			scoreLabelSize = 15;
			scoreSize = 23;
		}

		// These overwrite the panel values computeLayout derived from the board, on every frame.
		// buttonTop was already computed from computeLayout's scoreBoxBottom, so buttons do not
		// move with these.
		scoreBoxTop = (int)(0.01*screenHeight);
		scoreBoxBottom = (int)(0.08*screenHeight);
		// Boxes are 7 percent of screen height tall, so a 9 percent row offset leaves 2 percent
		// between the rows.
		int yGap = (int)(0.09*screenHeight);
		scoreValueY = (int)(scoreBoxTop +0.04*screenHeight);

		int top = scoreBoxTop;
		int bottom = scoreBoxBottom;
		cellBackground.setBounds(box1Left, top, boardRight, bottom);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		String maxLabel = getResources().getString(R.string.max_real_score);
		// Labels and values use centre alignment, so each x is a multiple of gap chosen per box
		// width.
		canvas.drawText(maxLabel,
				box1Left+gap*7,
				top + gap * 2,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		canvas.drawText(String.valueOf(game.bestRealScore),
				box1Left+gap*7,
				scoreValueY,
				paint);

		cellBackground.setBounds(box2Left, top, box1Left-gap, bottom);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		String realScoreLabel = getResources().getString(R.string.real_score);
		canvas.drawText(realScoreLabel,
				box2Left+gap*6,
				top + gap * 2,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		canvas.drawText(String.valueOf(game.realScore),
				box2Left+gap*6,
				scoreValueY,
				paint);

		cellBackground.setBounds(box3Left, top, box2Left-gap, bottom);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		String stepLabel = getResources().getString(R.string.step_cnt);
		canvas.drawText(stepLabel,
				box3Left+gap*5,
				top + gap * 2,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		canvas.drawText(String.valueOf(game.turnCount),
				box3Left+gap*5,
				scoreValueY,
				paint);

		cellBackground.setBounds(box4Left, top, box3Left-gap, bottom);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		String maxReachLabel = getResources().getString(R.string.max_reach);
		canvas.drawText(maxReachLabel,
				box4Left+gap*5,
				top + gap * 2,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		canvas.drawText(String.valueOf(game.bestMaxTile),
				box4Left+gap*5,
				scoreValueY,
				paint);

		cellBackground.setBounds(box5Left, top, box4Left-gap, bottom);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		String rateLabel = getResources().getString(R.string.success_rate);
		canvas.drawText(rateLabel,
				box5Left+gap*4,
				top + gap * 2,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		canvas.drawText(String.valueOf(game.progress),
				box5Left+gap*4,
				scoreValueY,
				paint);

		// The second row reuses the column edges of boxes 5 to 2, shifted down by yGap.
		cellBackground.setBounds(box5Left, top+yGap, box4Left-gap, bottom+yGap);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		String timeLabel = getResources().getString(R.string.time);
		canvas.drawText(timeLabel,
				box5Left+gap*4,
				top + gap * 2+yGap,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		canvas.drawText(String.valueOf(game.lastPlaySeconds),
				box5Left+gap*4,
				scoreValueY+yGap,
				paint);

		cellBackground.setBounds(box4Left, top+yGap, box3Left-gap, bottom+yGap);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		String scoreLabel = getResources().getString(R.string.score);
		canvas.drawText(scoreLabel,
				box4Left+gap*5,
				top + gap * 2+yGap,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		canvas.drawText(String.valueOf(this.game.score),
				box4Left+gap*5,
				scoreValueY+yGap,
				paint);

		cellBackground.setBounds(box3Left, top+yGap, box2Left-gap, bottom+yGap);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		canvas.drawText(getResources().getString(R.string.high_score),
				box3Left+gap*5,
				top + gap * 2+yGap,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		canvas.drawText(String.valueOf(this.game.bestScore),
				box3Left+gap*5,
				scoreValueY+yGap,
				paint);

		// This last box stops 6 percent of screen width short of its first-row counterpart.
		cellBackground.setBounds(box2Left, top+yGap, box1Left-gap-(int)(screenWidth*0.06), bottom+yGap);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		String maxScoreLabel = getResources().getString(R.string.max_2048_score);
		canvas.drawText(maxScoreLabel,
				box2Left+gap*5,
				top + gap * 2+yGap,
				paint);
		paint.setTextSize(scoreSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
		canvas.drawText(String.valueOf(this.game.bestRealScore2048),
				box2Left+gap*5,
				scoreValueY+yGap,
				paint);

	}

	private void drawRefreshButton(Canvas canvas, boolean highlight) {
		if (highlight) {
			drawInBounds(canvas, highlightBackground, refreshButtonLeft, buttonTop, refreshButtonLeft+buttonSize, buttonTop+buttonSize);
		} else {
			drawInBounds(canvas, cellBackground, refreshButtonLeft, buttonTop, refreshButtonLeft + buttonSize, buttonTop + buttonSize);
		}
		// The icon is inset by buttonInset on every side of the button square.
		drawInBounds(canvas, getResources().getDrawable(R.drawable.ic_action_refresh),
				refreshButtonLeft+buttonInset, buttonTop+buttonInset,
				refreshButtonLeft+buttonSize-buttonInset, buttonTop+buttonSize-buttonInset);
	}

	private void drawUndoButton(Canvas canvas) {
		drawInBounds(canvas, cellBackground, undoButtonLeft, buttonTop, undoButtonLeft + buttonSize, buttonTop + buttonSize);
		drawInBounds(canvas, getResources().getDrawable(R.drawable.ic_action_undo), undoButtonLeft + buttonInset, buttonTop + buttonInset, undoButtonLeft + buttonSize - buttonInset, buttonTop + buttonSize - buttonInset);
	}

	private void drawBoardBackground(Canvas canvas) {
		drawInBounds(canvas, cellBackground, boardLeft, boardTop, boardRight, boardBottom);
	}

	private void drawEmptyCells(Canvas canvas){
		Resources resources = getResources();
		Drawable emptyCellDrawable = ContextCompat.getDrawable(getContext(),R.drawable.cell_rectangle);
		for (int xx = 0; xx < game.gridRows; xx++) {
			for (int yy = 0; yy < game.gridColumns; yy++) {
				// Example: boardLeft 60, cellSize 210, cellGap 30 puts column 2 at 60+30+240*2 =
				// 570.
				int left = boardLeft + cellGap + ((cellSize+cellGap))*xx;
				int right = left +cellSize;
				int top = boardTop + cellGap + ((cellSize+cellGap))*yy;
				int bottom = top +cellSize;
				drawInBounds(canvas, emptyCellDrawable, left, top, right, bottom);
			}
		}
	}
	/**
	 * For each occupied cell, the cell's animations are walked from last to first. The tile is
	 * drawn in place only if none is active and none has type -1, so a type -1 animation that has
	 * not started yet hides the tile.
	 */
	private void drawTiles(Canvas canvas) {
		paint.setTextSize(baseTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int xx = 0; xx < game.gridRows; xx++) {
			for (int yy = 0; yy < game.gridColumns; yy++) {
				int left = boardLeft + cellGap + ((cellSize+cellGap))*xx;
				int right = left + cellSize;
				int top = boardTop + cellGap + ((cellSize+cellGap))*yy;
				int bottom = top + cellSize;
				Tile currentTile = game.tiles.getCellContent(xx,yy);
				if (currentTile == null) {
					continue;
				}
				int value = currentTile.getValue();
				ArrayList<TileAnimation> animations = game.animations.getAnimationCell(xx, yy);
				boolean animating = false;
				for (int animationIndex = animations.size()-1; animationIndex >= 0; animationIndex--) {
					TileAnimation animation = animations.get(animationIndex);
					if (animation.getAnimationType()==-1) {
						animating = true;
					}
					if (!animation.isActive()) {
						continue;
					} else {
						animating = true;
					}
					if (animation.getAnimationType()==-1) {
						float textScaleSize = (float) animation.getPercentageDone();
						paint.setTextSize(baseTextSize * textScaleSize);
						// Scales about the centre: at 0.5 done, delta is a quarter cell, so the
						// face is half size.
						float delta = cellSize/2 * (1 - textScaleSize);
						tileDrawables[value].setBounds((int)(left+delta), (int)(top+delta), (int)(right-delta), (int)(bottom-delta));
						tileDrawables[value].draw(canvas);
					} else if (animation.getAnimationType()==1) {
						double percentDone = animation.getPercentageDone();
						// Scale is 1 + 0.375p - 0.25p². It goes from 1 at p=0 to 1.125 at p=1, so
						// delta turns negative and the bounds grow past the cell.
						float textScaleSize = (float)(1+0.375*percentDone+(-0.5)*percentDone*percentDone/2);
						paint.setTextSize(baseTextSize * textScaleSize);
						float delta = cellSize/2 * (1 - textScaleSize);
						tileDrawables[value].setBounds((int)(left+delta), (int)(top+delta), (int)(right-delta), (int)(bottom-delta));
						tileDrawables[value].draw(canvas);
					} else if (animation.getAnimationType()==0) {
						double percentDone = animation.getPercentageDone();
						int drawValue = value;
						// With two or more animations on the cell, the sliding face is drawn one
						// value lower than the tile's current value.
						if (animations.size() >= 2) {
							drawValue = value-1;
						}
						int aFromX = animation.extras[0];
						int aFromY = animation.extras[1];
						int aToX = currentTile.getX();
						int aToY = currentTile.getY();
						// Offset is (to-from)*pitch*(p-1), so the face starts at the from cell and
						// ends at its own cell. Example: from x=0 to x=2 with pitch 240 at p=0.25
						// gives 2*240*(-0.75) = -360.
						int dx = (int) ((aToX - aFromX) * (cellSize+cellGap) * (percentDone-1));
						int dy = (int) ((aToY - aFromY) * (cellSize+cellGap) * (percentDone-1));
						tileDrawables[drawValue].setBounds(left+dx, top+dy, right+dx, bottom+dy);
						tileDrawables[drawValue].draw(canvas);
					}
				}
				if (animating==false) {
					tileDrawables[value].setBounds(left, top, right, bottom);
					tileDrawables[value].draw(canvas);
				}
			}
		}
	}

	private void drawOverlay(Canvas canvas){
		showingWinOverlay = false;
		double overlayAlpha = 1;
		// Alpha follows the progress of a global type-0 animation, and the last match wins. With
		// none, the overlay is fully opaque.
		for (TileAnimation animation : game.animations.globalAnimation) {
			if (animation.getAnimationType()==0){
				overlayAlpha = animation.getPercentageDone();
			}
		}
		BitmapDrawable overlay = null;
		// Reward-continue while playing picks the continue overlay and sets the flag.
		// Reward-continue otherwise picks the plain win overlay. Game over picks the game-over
		// overlay, and any other state draws nothing.
		if (game.isRewardContinue()) {
			if(game.isPlaying()){
				showingWinOverlay = true;
				overlay = winContinueOverlay;
			}
			else{
				overlay = winOverlay;
			}

		} else if (game.isGameOver()) {
			overlay = gameOverOverlay;
		}
		if (overlay != null) {
			overlay.setBounds(boardLeft, boardTop, boardRight, boardBottom);
			overlay.setAlpha((int) (255 * overlayAlpha));
			overlay.draw(canvas);
		}

	}

	private void drawEndlessText(Canvas canvas){
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(mediumTextSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));

		String text = getResources().getString(R.string.endless);
		// Paint ascent is negative, so the centre offset is usually negative, and subtracting
		// twice it lowers the baseline toward the buttons.
		canvas.drawText(text, boardLeft, buttonTop - (getTextCenterOffset()*2), paint);
	}

	private void drawEndOverlay(Canvas canvas, boolean won, boolean endless) {
		// Coordinates start at 0,0 because this draws into a board-sized bitmap that is placed on
		// the board later.
		int width = boardRight-boardLeft, height = boardBottom-boardTop;
		int xCenter = width/2, yCenter = height/2;
		if (won) {

			highlightBackground.setAlpha(127);
			drawInBounds(canvas, highlightBackground, 0, 0, width, height);
			// Alpha is restored because the same drawable also paints the highlighted refresh
			// button.
			highlightBackground.setAlpha(255);

			paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
			paint.setAlpha(255);
			paint.setTextSize(messageTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			int yoff = yCenter - getTextCenterOffset();
			String text = getResources().getString(R.string.you_win);
			canvas.drawText(text, xCenter, yoff, paint);

			paint.setTextSize(mediumTextSize);
			if (endless){
				text = getResources().getString(R.string.go_on);
			}else{
				text = getResources().getString(R.string.for_now);
			}
			canvas.drawText(text, xCenter, yoff+(smallGap*2)-(getTextCenterOffset()*2), paint);

		} else {

			fadeBackground.setAlpha(127);
			drawInBounds(canvas, fadeBackground, 0, 0, width, height);

			// Restored for the same reason: the fade drawable is shared and keeps its alpha
			// between uses.
			fadeBackground.setAlpha(255);
			paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
			paint.setAlpha(255);

			paint.setTextSize(messageTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			int yoff = yCenter - getTextCenterOffset();
			String text = getResources().getString(R.string.game_over);
			canvas.drawText(text, xCenter, yoff, paint);
		}
	}

	private Bitmap boardBitmap = null;
	/**
	 * The static layer is rendered once per size into a view-sized bitmap, which onDraw blits at
	 * 0,0 each frame.
	 */
	private void buildBoardCache(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawRefreshButton(canvas,false);
		drawUndoButton(canvas);
		drawBoardBackground(canvas);
		drawEmptyCells(canvas);

		boardBitmap = bitmap;
	}

	private void buildTileDrawables() {
		Resources resources = getResources();
		int[] tile = getCellRectangleIds();

		paint.setTextAlign(Paint.Align.CENTER);

		for (int xx = 1; xx < tileDrawables.length; xx++) {
			// The face background is tile[xx] while the label counts down from 2^26, so background
			// index and label run in opposite directions.
			int label = tileTypeCount-xx;
			// Counts down: value 1 shows 2^26 = 67108864, value 26 shows 2.
			int labelNum = (int)Math.pow(2,label);

			// The current paint size decides the measured width of the exponent digits. When they
			// fit within 90 percent of a cell, delta equals tileTextSize; otherwise it shrinks in
			// proportion.
			float delta = tileTextSize*cellSize*0.90f/Math.max(cellSize*0.90f,paint.measureText(String.valueOf(label)));
			paint.setTextSize(0.45f * delta);
			// Longer labels get smaller text. 4096 is below 10000 but not below 1000, so it gets
			// 0.85*delta, while 67108864 stays at 0.45*delta.
			if(labelNum<10000000){
				paint.setTextSize(0.55f * delta);
			}
			if(labelNum<1000000){
				paint.setTextSize(0.65f * delta);
			}
			if(labelNum<100000){
				paint.setTextSize(0.75f * delta);
			}
			if(labelNum<10000){
				paint.setTextSize(0.85f * delta);
			}
			if(labelNum<1000){
				paint.setTextSize(delta);
			}

			int textColor = ContextCompat.getColor(getContext(),R.color.blackColor);
			paint.setColor(textColor);
			Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawInBounds(canvas, resources.getDrawable(tile[xx]), 0, 0, cellSize, cellSize);
			drawTileLabel(canvas,labelNum);
			tileDrawables[xx] = new BitmapDrawable(resources, bitmap);
		}
	}

	private int[] getCellRectangleIds() {
		int[] tile = new int[tileTypeCount];
		tile[0] = R.drawable.cell_rectangle;
		tile[1] = R.drawable.cell_rectangle_2;
		tile[2] = R.drawable.cell_rectangle_4;
		tile[3] = R.drawable.cell_rectangle_8;
		tile[4] = R.drawable.cell_rectangle_16;
		tile[5] = R.drawable.cell_rectangle_32;
		tile[6] = R.drawable.cell_rectangle_64;
		tile[7] = R.drawable.cell_rectangle_128;
		tile[8] = R.drawable.cell_rectangle_256;
		tile[9] = R.drawable.cell_rectangle_512;
		tile[10] = R.drawable.cell_rectangle_1024;
		tile[11] = R.drawable.cell_rectangle_2048;
		// Every value from index 12 upward shares the 4096 face.
		for(int xx=12; xx<tile.length; xx++)
			tile[xx] = R.drawable.cell_rectangle_4096;

		return tile;
	}

	private void buildOverlays() {
		Resources resources = getResources();

		{
			// Each overlay is board-sized, so the board bounds must already give a positive width
			// and height, or Bitmap.createBitmap throws.
			Bitmap bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawEndOverlay(canvas, true, true);
			winContinueOverlay = new BitmapDrawable(resources, bitmap);
		}

		{
			Bitmap bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawEndOverlay(canvas, true, false);
			winOverlay = new BitmapDrawable(resources, bitmap);
		}

		{
			Bitmap bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawEndOverlay(canvas, false, false);
			gameOverOverlay = new BitmapDrawable(resources, bitmap);
		}
	}

	private void advanceAnimations() {
		long nowNanos = System.nanoTime();
		long frameTimeDeltaNanos = nowNanos - lastFrameNanos;
		// Passes the nanoseconds since the previous tick, or since prepareRedraw if that ran
		// later.
		game.animations.tickAll(frameTimeDeltaNanos);

		lastFrameNanos = nowNanos;
	}
	public void prepareRedraw() {
		lastFrameNanos = System.nanoTime();
	}

	private void computeLayout(int w, int h) {
		// Example: 1080x1920 with a 4x4 grid gives min(1080/5, 1920/7) = min(216, 274) = 216, and
		// cellGap is 30.
		cellSize = Math.min(w/(game.gridRows+1), h/(game.gridColumns+3));
		cellGap = cellSize/7;
		int centerX = w/2;
		int centerY = h/2+cellSize/2;
		buttonSize =(int)(0.11*screenWidth);
		// The board is centred on x: half-width 246*2+15 = 507 gives left 33 and right 1047. Its
		// centre y is pushed half a cell down, to 960+108 = 1068, so boardTop is 561.
		boardLeft = (int) (centerX - (cellSize + cellGap) * (game.gridRows/2.0)-cellGap/2);
		boardRight = (int) (centerX + (cellSize + cellGap) * (game.gridRows/2.0) +cellGap/2);
		boardTop = (int) (centerY - (cellSize + cellGap) * (game.gridColumns/2.0)-cellGap/2);
		boardBottom = (int) (centerY + (cellSize + cellGap) * (game.gridColumns/2.0) +cellGap/2);
		float boardWidth = boardRight - boardLeft;

		paint.setTextSize(cellSize);
		// Sized so that "0000" fits in one cell. If its width at text size cellSize exceeds
		// cellSize, the size is scaled down by that ratio.
		baseTextSize = cellSize * cellSize / Math.max(cellSize, paint.measureText("0000"));

		paint.setTextAlign(Paint.Align.CENTER);
		// Measuring at size 1000 and scaling gives the size at which the string would span the
		// board width exactly. Each result is then capped relative to baseTextSize.
		paint.setTextSize(1000);
		instructionsTextSize = boardWidth/paint.measureText(getResources().getString(R.string.instructions)) * 1000;
		instructionsTextSize= Math.min(instructionsTextSize, baseTextSize/1.5f);
		messageTextSize = (boardWidth-cellGap*2)/paint.measureText(getResources().getString(R.string.game_over)) * 1000;
		messageTextSize = Math.min(messageTextSize, baseTextSize*2f);
		messageTextSize = Math.min(messageTextSize, (boardWidth-cellGap*2)/paint.measureText(getResources().getString(R.string.you_win)) * 1000);

		paint.setTextSize(cellSize);
		tileTextSize = baseTextSize;

		smallTextSize = baseTextSize/3;
		mediumTextSize = (int)(baseTextSize/1.5);
		largeTextSize = 2f*baseTextSize;
		smallGap = (int)(baseTextSize/3);
		buttonInset = (int)(baseTextSize/5);

		paint.setTextSize(smallTextSize);
		int yOffset = getTextCenterOffset();
		// Places the score box two cells above the board. drawScoreBoard later replaces these
		// panel values with screen-based ones.
		scoreBoxTop = boardTop-cellSize*2;
		scoreLabelY = (int)(scoreBoxTop+smallGap+smallTextSize/2-yOffset);
		scoreValueY = (int)(scoreLabelY+smallGap+smallTextSize/2+mediumTextSize/2);
		highScoreLabelWidth = (int)(paint.measureText(getResources().getString(R.string.high_score)));
		scoreLabelWidth = (int)(paint.measureText(getResources().getString(R.string.score)));

		paint.setTextSize(mediumTextSize);
		yOffset = getTextCenterOffset();
		scoreBoxBottom = (int)(scoreValueY+yOffset+mediumTextSize/2+smallGap);
		// Centres the buttons vertically between the score box bottom and the board top.
		buttonTop = (boardTop+scoreBoxBottom)/2 - buttonSize/2;
		refreshButtonLeft = boardRight-buttonSize;
		// Undo sits 1.5 button widths plus one inset to the left of refresh's left edge.
		undoButtonLeft = refreshButtonLeft-buttonSize*3/2-buttonInset;
		prepareRedraw();
	}

	/**
	 * Uses the paint's current text size, so callers set the size first. Subtracting the result
	 * from a y centres text vertically on it.
	 */
	private int getTextCenterOffset(){
		return (int)((paint.descent()+paint.ascent())/2);
	}

}
