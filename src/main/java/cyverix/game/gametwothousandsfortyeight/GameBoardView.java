/*
 * Draws a 2048-style puzzle screen on a custom View and drives its animation clock. The
 * constructor loads shared drawables and the font, records the display size, attaches the touch
 * listener and starts a game on the Game2048Controller3 it owns. onSizeChanged runs computeLayout,
 * then builds tile bitmaps, a cached board background and three end-of-game overlay bitmaps, all
 * from the layout fields just set. onDraw blits that cache, then draws a two-row score panel, the
 * tiles with their animations and any overlay. While animations run, onDraw invalidates the board
 * and advances the animator by the time since the previous frame.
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

public class GameBoardView extends View {
	private static final String TAG = GameActivity.class.getSimpleName();
	/**
	 * Full display size in pixels, set once in the constructor; it is not the view size, yet
	 * drawScoreBoard and computeLayout size boxes, fonts and buttons from it.
	 */
	private int screenWidth,screenHeight;
	/**
	 * computeLayout and drawScoreBoard both write these; buttonTop is derived from computeLayout's
	 * values, and each drawScoreBoard call then replaces them with screen-height fractions.
	 */
	private int scoreBoxTop,scoreBoxBottom;
	private int scoreLabelY, scoreValueY ;
	private int highScoreLabelWidth,scoreLabelWidth;
	public int refreshButtonLeft,undoButtonLeft;
	/** 게임 보드의 위치를 담고있는 변수*/
	public int boardLeft,boardTop,boardRight,boardBottom;
	public int buttonTop,buttonSize;

	private float smallTextSize ,mediumTextSize ,largeTextSize;

	/**
	 * Length of tileDrawables and of the resource-id table; buildTileDrawables fills indices 1 to
	 * 50, and drawTiles indexes the array directly by a tile's value.
	 */
	public final int tileTypeCount = 51;

	/**
	 * Rebuilt on every size change because each bitmap is cellSize pixels square.
	 */
	private final BitmapDrawable[] tileDrawables = new BitmapDrawable[tileTypeCount];
	private final Paint paint = new Paint();
	private Drawable cellBackground,highlightBackground,fadeBackground;

	private int buttonInset;
	private float instructionsTextSize;
	private float messageTextSize;
	public boolean hasSaveState = false;
	public boolean showingWinOverlay = false;
	private BitmapDrawable winContinueOverlay;
	private BitmapDrawable winOverlay;
	private BitmapDrawable gameOverOverlay;
	/**
	 * Created in the constructor with this view passed in; onDraw reads its board, animator and
	 * score fields on every frame.
	 */
	public final Game2048Controller3 game;
	/**
	 * Time of the last animation step; advanceAnimations measures elapsed time from it and
	 * resetFrameTime moves it to now.
	 */
	private long lastFrameNanos;
	private int smallGap;
	private int cellSize = 0;
	/**
	 * Starts true; onDraw clears it after requesting the single extra full redraw that follows the
	 * end of animations once no move is left.
	 */
	boolean redrawPending = true;
	private float baseTextSize = 0;
	/**
	 * Copied from baseTextSize in computeLayout and used by buildTileDrawables as the largest tile
	 * label size.
	 */
	private float tileTextSize = 0;
	/**
	 * Space between cells and around the board edge, one seventh of cellSize.
	 */
	private int cellGap = 0;

	public GameBoardView(Context context) {
		super(context);
		lastFrameNanos = System.nanoTime();
		Resources resources = context.getResources();
		game = new Game2048Controller3(context, this);

		// Any exception while loading these is only logged, and construction continues with the
		// display lookup below.
		try {
			cellBackground = resources.getDrawable(R.drawable.background_rectangle);
			highlightBackground = resources.getDrawable(R.drawable.light_up_rectangle);
			fadeBackground = resources.getDrawable(R.drawable.fade_rectangle);
			setBackgroundColor(resources.getColor(R.color.background));
			// The font is set on the shared paint, so every later draw and every measureText in
			// computeLayout uses it.
			paint.setTypeface(Typeface.createFromAsset(resources.getAssets(),
					"ClearSans-Bold.ttf"));
			paint.setAntiAlias(true);

		} catch (Exception e) {
			Log.e(TAG, "Error getting assets?", e);
		}

		// 기기의 정보를 갖고옴
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		// 기기의 디스플레이 너비와 높이를 구함
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		setOnTouchListener(new BoardTouchListener2(this));

		// The view has no size yet, so the layout-dependent bitmaps are built later, in
		// onSizeChanged.
		game.newGame();
	}
	/** 게임 보드를 캔버스에 그림 */
	@Override
	public void onDraw(Canvas canvas) {
		// The cached bitmap holds the buttons, board background and empty cells, so only changing
		// content is drawn over it; onSizeChanged must have built it first.
		canvas.drawBitmap(boardBitmap, 0, 0, paint);
		drawScoreBoard(canvas);
		// With no move left and all animation finished, the refresh button is drawn again with the
		// highlight background, over its plain cached version.
		if(!game.canMove() && !game.animator.isAnimationActive()){
			drawRefreshButton(canvas,true);
		}
		drawTiles(canvas);
		// Drawn after the tiles so it covers them; drawOverlay picks which overlay, if any.
		if (!game.canMove()) {
			drawOverlay(canvas);
		}
		if(!game.isPlaying())
			drawEndlessText(canvas);
		// While any animation runs, only the board rectangle is invalidated for the next frame and
		// the animator is stepped, so each frame shows the current state and moves time on for the
		// next.
		if (game.animator.isAnimationActive()) {
			invalidate(boardLeft, boardTop, boardRight, boardBottom);
			advanceAnimations();
		}
		else if (!game.canMove() && redrawPending) {
			invalidate();
			redrawPending = false;
		}

	}

	@Override
	protected void onSizeChanged(int w,int h,int oldW,int oldH) {
		super.onSizeChanged(w,h,oldW,oldH);
		// Order matters: computeLayout sets cellSize, the board bounds and the text sizes that the
		// tile bitmaps, the board cache and the overlays all read.
		computeLayout(w, h);
		buildTileDrawables();
		buildBoardCache(w, h);
		buildOverlays();
	}

	/** drawable을 Canvas에 그린다. */
	private void drawInBounds(Canvas canvas, Drawable drawable,
							  int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
		drawable.draw(canvas);
	}

	private void drawTileLabel(Canvas canvas, int label){
		// The offset depends on the paint's current text size, which buildTileDrawables has just
		// set for this label.
		int yOffset = getTextCenterOffset();
		// Of the labels buildTileDrawables passes, only 125000 and 117649 reach this threshold and
		// get black text; the colour replaces the one the caller set.
		if(label >= 117000){
			paint.setColor(ContextCompat.getColor(getContext(),R.color.text_black));
		}else{
			paint.setColor(ContextCompat.getColor(getContext(),R.color.text_white));
		}

		// The caller's CENTER alignment centers the text horizontally, and subtracting the
		// negative center offset lowers the baseline so the glyphs sit vertically centered.
		canvas.drawText("" + label, cellSize / 2, cellSize / 2 - yOffset, paint);

		canvas.drawText("" + label, cellSize / 2, cellSize / 2 - yOffset, paint);
	}

	// 점수 및 유틸 위젯 출력
	private void drawScoreBoard(Canvas canvas){
		paint.setTextSize(mediumTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Scales with column count and screen width; for 4 columns on a 1080-pixel-wide screen it
		// is (int)12.96 = 12.
		int gap = (int)(game.cols*0.003*screenWidth);

		// Boxes are laid out right to left from the board's right edge, each ending one gap left
		// of the previous one; with width 1080 and gap 12, box1 is 243 wide, box2 starts 228 left
		// of box1, box3 and box4 174 further each, box5 147 further.
		int box1Left = boardRight-((int)(screenWidth*0.225));
		int box2Left = box1Left-gap-((int) (screenWidth*0.2));
		int box3Left = box2Left-gap-((int) (screenWidth*0.15));
		int box4Left = box3Left-gap-((int) (screenWidth*0.15));
		int box5Left = box4Left-gap-((int) (screenWidth*0.125));
		// Raw pixel text sizes; these defaults remain only when a side is 2000 or more and no side
		// is 600 or less.
		int scoreLabelSize = 21;
		int scoreSize = 29;

		// Later checks override earlier ones. A 1080×1920 screen passes the first two and ends
		// at 20/28. Any side of 600 or less overrides that, and any side of 500 or less overrides
		// again.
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

		// Each draw overwrites the values computeLayout gave these fields; for a 1920-pixel-high
		// screen the boxes span 19 to 153, the second row sits 172 lower, and values use baseline
		// 95.
		scoreBoxTop = (int)(0.01*screenHeight);
		scoreBoxBottom = (int)(0.08*screenHeight);
		int yGap = (int)(0.09*screenHeight);
		scoreValueY = (int)(scoreBoxTop +0.04*screenHeight);

		int top = scoreBoxTop;
		int bottom = scoreBoxBottom;
		// Each box draws the shared cellBackground, then a label at baseline top + 2·gap and a
		// value at scoreValueY, both centered at boxLeft plus a multiple of gap.
		cellBackground.setBounds(box1Left, top, boardRight, bottom);
		cellBackground.draw(canvas);
		paint.setTextSize(scoreLabelSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.magentaColor));
		String maxLabel = getResources().getString(R.string.max_real_score);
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
		canvas.drawText(String.valueOf(game.currentRealScore),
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

		// The second row repeats the box5 to box2 columns one yGap lower, in red; it has no box in
		// the box1 column.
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
		canvas.drawText(String.valueOf(game.lastPlayedSeconds),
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
		canvas.drawText(String.valueOf(this.game.currentScore),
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
		canvas.drawText(String.valueOf(this.game.highScore),
				box3Left+gap*5,
				scoreValueY+yGap,
				paint);

		// This right edge is pulled in by a further 6% of screen width, 64 pixels at width 1080,
		// so the box is narrower than box2 above it.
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
		canvas.drawText(String.valueOf(this.game.bestRealScoreAt2048),
				box2Left+gap*5,
				scoreValueY+yGap,
				paint);

	}

	/** @param highlight true면 강조 배경으로, 아니면 기본 배경으로 그림 */
	private void drawRefreshButton(Canvas canvas, boolean highlight) {
		// onDraw passes true only when no move is left; buildBoardCache bakes the plain version
		// into the cached bitmap.
		if (highlight) {
			drawInBounds(canvas, highlightBackground, refreshButtonLeft, buttonTop, refreshButtonLeft+buttonSize, buttonTop+buttonSize);
		} else {
			drawInBounds(canvas, cellBackground, refreshButtonLeft, buttonTop, refreshButtonLeft + buttonSize, buttonTop + buttonSize);
		}
		// The icon is fetched on each call and inset by buttonInset on every side of the button
		// square.
		drawInBounds(canvas, getResources().getDrawable(R.drawable.ic_action_refresh),
				refreshButtonLeft+buttonInset, buttonTop+buttonInset,
				refreshButtonLeft+buttonSize-buttonInset, buttonTop+buttonSize-buttonInset);
	}

	private void drawUndoButton(Canvas canvas) {
		// Drawn only into the board cache, with the same inset icon layout as the refresh button
		// but never highlighted.
		drawInBounds(canvas, cellBackground, undoButtonLeft, buttonTop, undoButtonLeft + buttonSize, buttonTop + buttonSize);
		drawInBounds(canvas, getResources().getDrawable(R.drawable.ic_action_undo), undoButtonLeft + buttonInset, buttonTop + buttonInset, undoButtonLeft + buttonSize - buttonInset, buttonTop + buttonSize - buttonInset);
	}

	private void drawBoardBackground(Canvas canvas) {
		drawInBounds(canvas, cellBackground, boardLeft, boardTop, boardRight, boardBottom);
	}

	private void drawEmptyCells(Canvas canvas){
		Resources resources = getResources();
		Drawable emptyCellDrawable = ContextCompat.getDrawable(getContext(),R.drawable.cell_rectangle);
		for (int xx = 0; xx < game.cols; xx++) {
			for (int yy = 0; yy < game.rows; yy++) {
				// Column xx starts one gap in from the board edge plus xx cell-and-gap strides;
				// with cellSize 216 and cellGap 30, column 2 starts at boardLeft + 30 + 492.
				int left = boardLeft + cellGap + ((cellSize+cellGap))*xx;
				int right = left +cellSize;
				int top = boardTop + cellGap + ((cellSize+cellGap))*yy;
				int bottom = top +cellSize;
				drawInBounds(canvas, emptyCellDrawable, left, top, right, bottom);
			}
		}
	}
	// Draw tiles.
	private void drawTiles(Canvas canvas) {
		paint.setTextSize(baseTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int xx = 0; xx < game.cols; xx++) {
			for (int yy = 0; yy < game.rows; yy++) {
				// Same grid arithmetic as drawEmptyCells, so a resting tile covers its empty cell
				// exactly.
				int left = boardLeft + cellGap + ((cellSize+cellGap))*xx;
				int right = left + cellSize;
				int top = boardTop + cellGap + ((cellSize+cellGap))*yy;
				int bottom = top + cellSize;
				Tile currentTile = game.board.getCellContent(xx,yy);
				if (currentTile == null) {
					// Current tile on the board doesn't exist.
					continue;
				}
				// Current tile on the board definitely exist.
				int value = currentTile.getValue();
				ArrayList<TileAnimation> animations = game.animator.getAnimationCell(xx, yy);
				boolean animating = false;
				// The cell's animations are walked from last to first, and each active one draws
				// its own copy of the tile, so a merging cell can show both the moving tile and
				// the merge flash.
				for (int animationIndex = animations.size()-1; animationIndex >= 0; animationIndex--) {
					TileAnimation animation = animations.get(animationIndex);
					// A spawn animation sets animating before the isActive check, so a spawn that
					// has not started yet suppresses the plain draw below and the new tile stays
					// hidden.
					if (animation.getAnimationType()==-1) {
						// Draw animating 'new_2' or 'new_4' tiles.
						animating = true;
					}
					if (!animation.isActive()) {
						// Animation is already done. No need to animate.
						continue;
					} else {
						animating = true;
					}
					if (animation.getAnimationType()==-1) {
						// Animating a 'new_2' or 'new_4' tile. Draw by increasing the size of the tile.
						float textScaleSize = (float) animation.getPercentageDone();
						paint.setTextSize(baseTextSize * textScaleSize);
						float delta = cellSize/2 * (1 - textScaleSize);
						tileDrawables[value].setBounds((int)(left+delta), (int)(top+delta), (int)(right-delta), (int)(bottom-delta));
						tileDrawables[value].draw(canvas);
					} else if (animation.getAnimationType()==1) {
						// Animating the flashes while merging tile.
						double percentDone = animation.getPercentageDone();
						// Scale 1 + 0.375p − 0.25p² stays above 1, peaking near 1.14 at p = 0.75
						// and ending at 1.125, so delta turns negative and the tile is drawn
						// larger than its cell, about 13 pixels per edge on a 216-pixel cell.
						float textScaleSize = (float)(1+0.375*percentDone+(-0.5)*percentDone*percentDone/2);
						paint.setTextSize(baseTextSize * textScaleSize);
						float delta = cellSize/2 * (1 - textScaleSize);
						tileDrawables[value].setBounds((int)(left+delta), (int)(top+delta), (int)(right-delta), (int)(bottom-delta));
						tileDrawables[value].draw(canvas);
					} else if (animation.getAnimationType()==0) {
						// Animating the movement of tile.
						double percentDone = animation.getPercentageDone();
						int drawValue = value;
						// With two or more animations the cell is merging, so the moving copy uses
						// the next lower index, the tile before the merge.
						if (animations.size() >= 2) {
							// Merging tile. So animate the tile that is being merged only.
							drawValue = value-1;
						}
						int aFromX = animation.extras[0];
						int aFromY = animation.extras[1];
						int aToX = currentTile.getX();
						int aToY = currentTile.getY();
						// percentDone − 1 runs from −1 to 0, so the offset shrinks from the full
						// from-to distance to zero; moving from column 0 to 3 with a 246-pixel
						// stride, the tile is drawn 369 pixels left of its cell at halfway.
						int dx = (int) ((aToX - aFromX) * (cellSize+cellGap) * (percentDone-1));
						int dy = (int) ((aToY - aFromY) * (cellSize+cellGap) * (percentDone-1));
						tileDrawables[drawValue].setBounds(left+dx, top+dy, right+dx, bottom+dy);
						tileDrawables[drawValue].draw(canvas);
					}
				}
				if (animating==false) {
					// This tile isn't moving/merging/new_2ing at all. So simply draw the tile.
					tileDrawables[value].setBounds(left, top, right, bottom);
					tileDrawables[value].draw(canvas);
				}
			}
		}
	}

	private void drawOverlay(Canvas canvas){
		// Reset on each call, so it ends true only when this draw picks the continue-after-win
		// overlay.
		showingWinOverlay = false;
		double overlayAlpha = 1;
		// Opacity follows a type-0 global animation, the last such one in the list winning; with
		// none it stays 1. At 40% done the alpha is 102.
		for (TileAnimation animation : game.animator.globalAnimation) {
			if (animation.getAnimationType()==0){
				overlayAlpha = animation.getPercentageDone();
			}
		}
		BitmapDrawable overlay = null;
		// Waiting for a reward takes precedence over game over; while still playing it shows the
		// continue variant, otherwise the final win image.
		if (game.isWaitingForReward()) {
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

	/** endless 메시지를 그림*/
	private void drawEndlessText(Canvas canvas){
		// Left aligned at the board's left edge; the baseline sits twice the negative center
		// offset below buttonTop.
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(mediumTextSize);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));

		String text = getResources().getString(R.string.endless);
		canvas.drawText(text, boardLeft, buttonTop - (getTextCenterOffset()*2), paint);
	}

	/** 게임 종료 정보 창을 그림 */
	private void drawEndOverlay(Canvas canvas, boolean won, boolean endless) {
		// Uses board-local coordinates from 0,0 because buildOverlays draws into a board-sized
		// bitmap that drawOverlay later places at the board bounds.
		int width = boardRight-boardLeft, height = boardBottom-boardTop;
		int xCenter = width/2, yCenter = height/2;
		if (won) {
			// 이겼을 경우

			highlightBackground.setAlpha(127);
			// Half-transparent tint; the alpha goes back to 255 right after, because onDraw reuses
			// this drawable for the highlighted refresh button.
			drawInBounds(canvas, highlightBackground, 0, 0, width, height);
			// Win text.
			highlightBackground.setAlpha(255);

			paint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
			paint.setAlpha(255);
			paint.setTextSize(messageTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// yoff centers the message on the bitmap; the second line goes 2·smallGap lower, plus
			// twice the negative center offset at the medium size.
			int yoff = yCenter - getTextCenterOffset();
			String text = getResources().getString(R.string.you_win);
			canvas.drawText(text, xCenter, yoff, paint);

			paint.setTextSize(mediumTextSize);
			// endless selects the wording for winContinueOverlay; winOverlay gets the other text.
			if (endless){
				text = getResources().getString(R.string.go_on);
			}else{
				text = getResources().getString(R.string.for_now);
			}
			canvas.drawText(text, xCenter, yoff+(smallGap*2)-(getTextCenterOffset()*2), paint);

		} else {
			// 졌을 경우-Game over text.

			fadeBackground.setAlpha(127);
			// Drawn at half alpha, then restored to full so the shared drawable is not left
			// translucent.
			drawInBounds(canvas, fadeBackground, 0, 0, width, height);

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

	/** 게임보드를 bitmap으로 변환해 canvas에 그림 */
	private Bitmap boardBitmap = null;
	private void buildBoardCache(int w, int h) {
		// Full view size, so onDraw can blit the picture at 0,0; the board background goes down
		// before the empty cells so they sit on top of it.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawRefreshButton(canvas,false);
		drawUndoButton(canvas);
		drawBoardBackground(canvas);
		drawEmptyCells(canvas);

		boardBitmap = bitmap;
	}

	/** 타일 이미지 생성 */
	private void buildTileDrawables() {
		Resources resources = getResources();
		int[] tile = getCellRectangleIds();

		paint.setTextAlign(Paint.Align.CENTER);

		for (int xx = 1; xx < tileDrawables.length; xx++) {
			// Index xx gets label 51 − xx and shows its cube: index 1 shows 125000, index 47 shows
			// 64, index 50 shows 1.
			int label = tileTypeCount-xx;
			int labelNum = (int)Math.pow(label,3);

			// 숫자의 자릿수가 적을수록 글자를 크게 그림
			float delta = tileTextSize*cellSize*0.90f/Math.max(cellSize*0.90f,paint.measureText(String.valueOf(label)));
			// The chain ends at the smallest threshold the cube is below, so fewer digits give a
			// larger factor: 125000 gets 0.65, 1000 gets 0.85 and 64 the full delta.
			paint.setTextSize(0.45f * delta);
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
			// Each bitmap is one cell square: the background for this index first, then the cubed
			// label centered over it.
			drawInBounds(canvas, resources.getDrawable(tile[xx]), 0, 0, cellSize, cellSize);
			drawTileLabel(canvas,labelNum);
			tileDrawables[xx] = new BitmapDrawable(resources, bitmap);
		}
	}

	/** 숫자 타일의 이미지를 배열에 저장 */
	private int[] getCellRectangleIds() {
		// Indices 0 to 11 each get their own background, while every index from 12 to 50 shares
		// one, so those tiles differ only by label.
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
		for(int xx=12; xx<tile.length; xx++)
			tile[xx] = R.drawable.cell_rectangle_4096;


		return tile;
	}

	/** 게임 종료 메시지 이미지 생성 */
	private void buildOverlays() {
		Resources resources = getResources();

		{
			// Board-sized bitmaps need computeLayout's board bounds first; createBitmap throws if
			// the width or height is zero.
			Bitmap bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888); // 비트맵 생성
			Canvas canvas = new Canvas(bitmap); // 캔버스 생성
			// Arguments are won and endless: this is the image for continuing after a win.
			drawEndOverlay(canvas, true, true);
			winContinueOverlay = new BitmapDrawable(resources, bitmap);
		}

		{
			Bitmap bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888); // 비트맵 생성
			Canvas canvas = new Canvas(bitmap); // 캔버스 생성
			drawEndOverlay(canvas, true, false);
			winOverlay = new BitmapDrawable(resources, bitmap);
		}

		{
			Bitmap bitmap = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop, Bitmap.Config.ARGB_8888); // 비트맵 생성
			Canvas canvas = new Canvas(bitmap); // 캔버스 생성
			// Game-over image; endless is not read when won is false.
			drawEndOverlay(canvas, false, false);
			gameOverOverlay = new BitmapDrawable(resources, bitmap);
		}
	}

	/** 현재 상태에서 다음 화면이 갖는 에니메이션 상태로 값을 업데이트 */
	private void advanceAnimations() {
		// The animator gets the elapsed nanoseconds and the timestamp then moves forward, so each
		// step counts only the time since the previous one.
		long nowNanos = System.nanoTime();
		long frameTimeDeltaNanos = nowNanos - lastFrameNanos;
		game.animator.tickAll(frameTimeDeltaNanos);

		lastFrameNanos = nowNanos;
	}
	/** 애니메이션 기준 시간을 현재 시각으로 초기화 */
	public void resetFrameTime() {
		// Calling it before animations start keeps the first tick from including time the view sat
		// idle; computeLayout calls it after each relayout.
		lastFrameNanos = System.nanoTime();
	}

	/** Compute the size of the Tile Board. */
	private void computeLayout(int w, int h) {
		// One extra column and three extra rows of cells are reserved for margins and the score
		// area; for a 4×4 game in a 1080×1920 view, cellSize is min(216, 274) = 216 and cellGap
		// 30.
		cellSize = Math.min(w/(game.cols+1), h/(game.rows+3));
		cellGap = cellSize/7;
		int centerX = w/2;
		// The board center sits half a cell below the view center, leaving more room above for the
		// score panel and buttons.
		int centerY = h/2+cellSize/2;
		// Taken from the display width, not the view width: 118 on a 1080-pixel screen.
		buttonSize =(int)(0.11*screenWidth);
		// Bounds span cols/2 cell-and-gap strides each side of the center plus half a gap; with
		// the numbers above, left is 540 − 492 − 15 = 33, right 1047, top 561 and bottom 1575.
		boardLeft = (int) (centerX - (cellSize + cellGap) * (game.cols/2.0)-cellGap/2);
		boardRight = (int) (centerX + (cellSize + cellGap) * (game.cols/2.0) +cellGap/2);
		boardTop = (int) (centerY - (cellSize + cellGap) * (game.rows/2.0)-cellGap/2);
		boardBottom = (int) (centerY + (cellSize + cellGap) * (game.rows/2.0) +cellGap/2);
		float boardWidth = boardRight - boardLeft;

		paint.setTextSize(cellSize);
		// Measured at size cellSize, "0000" wider than a cell scales the size down in proportion
		// so four digits span one cell; otherwise it stays cellSize.
		baseTextSize = cellSize * cellSize / Math.max(cellSize, paint.measureText("0000"));

		paint.setTextAlign(Paint.Align.CENTER);
		// Strings measured at size 1000 give, by ratio to the available width, the size at which
		// each exactly fills it; messageTextSize takes the smallest of the fit for both messages
		// and twice baseTextSize.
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

		// Set scoreTop to be vertically centered inside the status bar.
		paint.setTextSize(smallTextSize);
		int yOffset = getTextCenterOffset();
		// drawScoreBoard overwrites scoreBoxTop, scoreValueY and scoreBoxBottom on every draw, but
		// buttonTop below uses the values set here.
		scoreBoxTop = boardTop-cellSize*2;
		scoreLabelY = (int)(scoreBoxTop+smallGap+smallTextSize/2-yOffset);
		scoreValueY = (int)(scoreLabelY+smallGap+smallTextSize/2+mediumTextSize/2);
		highScoreLabelWidth = (int)(paint.measureText(getResources().getString(R.string.high_score)));
		scoreLabelWidth = (int)(paint.measureText(getResources().getString(R.string.score)));

		paint.setTextSize(mediumTextSize);
		yOffset = getTextCenterOffset();
		scoreBoxBottom = (int)(scoreValueY+yOffset+mediumTextSize/2+smallGap);
		// Buttons are centered vertically between the score box bottom and the board top; refresh
		// is flush with the board's right edge, and undo sits 1.5 button widths plus an inset
		// further left.
		buttonTop = (boardTop+scoreBoxBottom)/2 - buttonSize/2;
		refreshButtonLeft = boardRight-buttonSize;
		undoButtonLeft = refreshButtonLeft-buttonSize*3/2-buttonInset;
		resetFrameTime();
	}

	/**
	 * Half of ascent plus descent at the paint's current size; ascent is negative, so the result
	 * is usually negative, and subtracting it from a center y gives a baseline that centers the
	 * text. Ascent −30 and descent 8 give −11.
	 */
	private int getTextCenterOffset(){
		return (int)((paint.descent()+paint.ascent())/2);
	}


}
