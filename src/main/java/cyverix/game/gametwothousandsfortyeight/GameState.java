/*
 * Runs a 5x5 sliding-merge game whose tiles hold exponents, keeps its scoring statistics and
 * persisted records, and shows reward and interstitial ads around a loss. A move() call snapshots
 * the current state, then slides and merges tiles. Only if something moved does it promote the
 * snapshot to the single undo slot, spawn a tile and check for a loss. gameState encodes the
 * phase: 0 normal, -1 lost, odd positive values won, 2 playing on after a win. newGame and
 * continueGame both save the old board for undo before clearing it, and records in default
 * SharedPreferences are written as soon as they are beaten.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cyverix.puzzle.game2048.R;

/**
 * Rules and state of the rev inc1 5x5 game: tile value v shows 101 - v (GameView8).
 */
public class GameState implements RewardedVideoAdListener {

    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Phase code: 0 normal, -1 lost, 2 after setWon, and 1 or 3 once the current target tile is
     * reached; gameWon() is true only for the odd positive values.
     */
    public int gameState = 0;
    public int undoGameState = 0;
    /**
     * Pre-move values go into the snapshot fields, and saveUndoState copies them into the undo
     * fields only after a move changed the board. A blocked swipe therefore leaves the undo slot
     * untouched.
     */
    private int snapshotState = 0;

    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;

    /**
     * Static, so it is shared by every instance. It is set by onRewarded and cleared when a game
     * is started or continued, together with the matching preference flag.
     */
    public static boolean rewardGranted;
    private final Context context;
    private final GameView8 view;
    public Board grid;

    final int rows = 5;
    final int cols = 5;

    public TileAnimator animationGrid;
    public boolean canUndo;
    public long score = 0;
    public long highScore = 0;
    public long undoScore = 0;
    private long snapshotScore = 0;

    private int undoProgress = 0;
    private int snapshotProgress = 0;

    private long undoRealScore = 0;
    private int undoTurns = 0;

    /**
     * Exponent fields start at 1 because tile values are exponents and the smallest spawned tile
     * has value 1.
     */
    public long undoMaxExponent = 1;
    private long snapshotMaxExponent = 1;

    /**
     * Seconds already played before the current startTime; continueGame carries playedSeconds into
     * it so the clock resumes instead of restarting.
     */
    public long baseTime = 0;
    private long snapshotRealScore = 0;
    public int successRate = 0;

    public int stepCount = 0;

    /**
     * Largest tile reached, stored as its face value 2^exponent rather than as the exponent.
     */
    public long maxReach = 1;

    private long undoSeconds = 0;
    private long snapshotSeconds = 0;
    public long realScore = 0;
    public long maxExponent = 1;
    public long max2048Score = 0;
    public long maxRealScore = 0;
    private long startTime = 0;
    private long playedSeconds = 0;
    public long time = 0;

    private static int winExponent;
    private int savedTurns;

    public GameState(Context context, GameView8 view) {

        this.context = context;
        this.view = view;

        // After a win the target is past every tile GameView8 can show.
        winExponent = 101;

        initAds(this.context);
    }

    private void initAds(Context context) {

        // The rewarded ad reports back to this object through the RewardedVideoAdListener methods
        // below; the interstitial listener requests a fresh ad in its c() callback.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override public void c() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }});

    }

    /**
     * Starts a fresh game. If a board already exists, the current state is snapshotted and at once
     * promoted to the undo slot before the board is cleared, so the undo slot holds the game being
     * abandoned.
     */
    public void newGame() {
        if (grid == null) {
            grid = new Board(rows, cols);
        } else {
            saveSnapshot();
            saveUndoState();
            grid.clearGrid();
        }

        animationGrid = new TileAnimator(rows, cols);
        // Records are reloaded from preferences first and then compared with the ending game's
        // values, so the game just finished can still become the stored best.
        highScore = getHighScore();

        maxReach = getBestMaxTile();
        maxRealScore = getBestRealScore();
        max2048Score = get2048RealScore();

        if(score >= highScore){
            highScore = score;
            saveHighScore();
        }

        if(realScore >= maxRealScore){
            maxRealScore = realScore;
            saveBestRealScore();
        }

        // maxReach is compared as a face value: maxExponent 7 gives 128.
        if(Math.pow(2, maxExponent) >= maxReach){
            maxReach = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }

        rewardGranted = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5rreverse", false);
        editor.commit();

        score = 0;
        stepCount = 0;
        baseTime = 0;
        startTime = System.currentTimeMillis();
        maxExponent = 1;
        // Two ordinary turns spawn the opening tiles, so a new game begins with stepCount 2.
        addInitialTiles();
        gameState = GAME_NORMAL;

        view.needsFullRedraw = true;
        view.resetTimer();
        view.invalidate();

        initAds(context);
    }

    /**
     * Resumes after a reward. The board is emptied and reseeded with high tiles. Score, stepCount,
     * successRate and maxExponent carry over, and the clock resumes from playedSeconds instead of
     * zero.
     */
    public void continueGame() {
        if (grid == null) {
            grid = new Board(rows, cols);
        } else {
            saveSnapshot();
            saveUndoState();
            grid.clearGrid();
        }

        animationGrid = new TileAnimator(rows, cols);
        highScore = getHighScore();
        maxReach = getBestMaxTile();
        maxRealScore = getBestRealScore();
        max2048Score = get2048RealScore();

        if(score >= highScore){
            highScore = score;
            saveHighScore();
        }

        if(realScore >= maxRealScore){
            maxRealScore = realScore;
            saveBestRealScore();
        }

        if(Math.pow(2, maxExponent) >= maxReach){
            maxReach = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }

        rewardGranted = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5rreverse", false);
        editor.commit();

        baseTime = playedSeconds;
        startTime = System.currentTimeMillis();
        refillBoard();

        gameState = GAME_NORMAL;

        view.needsFullRedraw = true;
        view.resetTimer();
        view.invalidate();

        initAds(context);
    }

    /**
     * Places one tile of the highest exponent reached and a second tile one step lower, or two
     * steps lower when successRate is under 50, never below 1. It then plays two normal turns.
     * Example: maxExponent 6 with successRate 40 gives tiles 6 and 4; maxExponent 2 gives 2 and 1
     * either way.
     */
    private void refillBoard(){
        if(grid.hasAvailableCells()){
            addTile(new Tile(grid.randomAvailableCell(), (int)maxExponent));

            if (successRate < 50) {
                int value = (int) maxExponent - 2;
                if (value < 1) {
                    value = 1;
                }
                addTile(new Tile(grid.randomAvailableCell(), value));
            } else {
                int value = (int) maxExponent - 1;
                if (value < 1) {
                    value = 1;
                }
                addTile(new Tile(grid.randomAvailableCell(), value));
            }
        }
        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }

    private void addInitialTiles(){
        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }

    /**
     * One turn of bookkeeping: spawn a tile if there is room, recompute stepCount, successRate,
     * play time and realScore, and persist any record beaten. stepCount grows even when the board
     * is full and no tile appears.
     */
    private void advanceTurn() {

        if (grid.hasAvailableCells()) {
            // New tiles have value 1 nine times in ten, otherwise 2.
            int val = Math.random() < 0.9 ? 1 : 2;
            addTile(new Tile(grid.randomAvailableCell(), val));
        }

        stepCount++;
        // successRate = 90 * 2^maxExponent / 2 / stepCount, capped at 100. Example: maxExponent 1
        // at step 2 gives 90 / 2 = 45; maxExponent 3 at step 3 gives 360 / 3 = 120, capped to 100.
        successRate = (int)(90*((Math.pow(2, maxExponent)/2)))/stepCount;
        if(successRate >= 100){successRate = 100;}

        // The cast applies to the millisecond difference before the division, so 2500 ms counts as
        // 2 seconds.
        playedSeconds = baseTime + (int) (System.currentTimeMillis() - startTime) / 1000;
        time = playedSeconds;

        // With no whole second elapsed, realScore is forced to 0, which also keeps the stepCount /
        // time division below from dividing by zero.
        if(playedSeconds == 0 ){
            realScore = 0;
        }else{
            // Example: successRate 100, maxExponent 5, 20 steps in 10 s gives 100 * 32 * 2 / 25 *
            // 1.3 = 332.8, stored as 332.
            realScore = (int) ((successRate * Math.pow(2, maxExponent) * ((double) stepCount / time)/25)*1.3);
        }

        if(realScore >= maxRealScore){
            maxRealScore = realScore;
            saveBestRealScore();
        }

        if(score >= highScore){
            highScore = score;
            saveHighScore();
        }

        // Exact equality: this record only updates while the highest tile is 2048, that is
        // exponent 11.
        if(Math.pow(2, maxExponent) == 2048 && realScore > max2048Score){
            max2048Score = realScore;
            save2048RealScore();
        }

        // Strictly greater here, unlike the >= in newGame and updateRecords, so an equal maxReach
        // is not rewritten every turn.
        if(Math.pow(2, maxExponent) > maxReach){
            maxReach = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }
    }

    /**
     * Every spawned tile, whether from advanceTurn or refillBoard, passes through here, so each
     * also gets an animation entry at its cell.
     */
    private void addTile(Tile tile) {
        grid.insertTile(tile);
        animationGrid.startAnimation(tile.getX(), tile.getY(), -1, 100000000, 100000000, null);
    }

    /**
     * Each save commits synchronously under its own key; the matching getters below default to 0
     * when nothing is stored yet.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score5 rreverse", highScore);
        editor.commit();

    }

    private void saveMaxTile() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach5 rreverse", maxReach);
        editor.commit();
    }

    private void save2048RealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20485 rreverse", max2048Score);
        editor.commit();

    }

    private void saveBestRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore5 rreverse", maxRealScore);
        editor.commit();
    }

    private long getHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score5 rreverse", 0);
    }

    private long getBestMaxTile(){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach5 rreverse", 0);
    }

    private long get2048RealScore(){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20485 rreverse", 0);
    }

    private long getBestRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore5 rreverse", 0);
    }

    /**
     * Merge markers from the previous move are dropped so each tile can take part in at most one
     * merge per move; move() rejects targets whose mergedFrom is set.
     */
    private void clearMergeFlags() {
        for (Tile[] row : grid.field) {
            for (Tile tile : row) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * The old cell is cleared before the new one is written. When a tile does not move, the two
     * cells are the same, and the reverse order would erase the tile.
     */
    private void moveTile(Tile tile, Position newPosition) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[newPosition.getX()][newPosition.getY()] = tile;
        tile.updatePosition(newPosition);
    }

    /**
     * Promotes the pre-move snapshot to the undo slot; grid.saveTiles pairs with the
     * grid.prepareSaveTiles call in saveSnapshot.
     */
    private void saveUndoState() {
        grid.saveTiles();
        canUndo = true;
        undoScore = snapshotScore;
        undoProgress = snapshotProgress;
        undoSeconds = snapshotSeconds;
        undoRealScore = snapshotRealScore;
        undoMaxExponent = snapshotMaxExponent;
        undoTurns = savedTurns;
        undoGameState = snapshotState;
    }

    private void saveSnapshot() {
        grid.prepareSaveTiles();
        snapshotScore = score;
        snapshotRealScore = realScore;
        snapshotMaxExponent = maxExponent;
        snapshotProgress = successRate;
        snapshotSeconds = time;
        savedTurns = stepCount;
        snapshotState = gameState;
    }

    /**
     * Single level: canUndo is cleared, so a second undo does nothing until another move or new
     * game refills the slot. highScore and stored records are not rolled back.
     */
    public void undo() {
        if (canUndo) {
            canUndo = false;
            animationGrid.cancelAnimations();
            grid.revertTiles();
            score = undoScore;
            stepCount = undoTurns;
            time = undoSeconds;
            realScore = undoRealScore;
            maxExponent = undoMaxExponent;
            successRate = undoProgress;
            gameState = undoGameState;

            view.needsFullRedraw = true;
            view.invalidate();
        }
    }

    private static final int GAME_NORMAL = 0;

    public boolean gameWon() { return gameState > 0 && gameState % 2 != 0; }
    public boolean gameLost() { return gameState == GAME_LOST; }
    public boolean isActive() { return !gameWon() && !gameLost(); }

    public void move(int direction) {

        // Animations are cancelled even when the move is rejected just below.
        animationGrid.cancelAnimations();

        // No input is accepted after a loss or while a win is pending; setWon() or a new game
        // reactivates play.
        if (!isActive()) {
            return;
        }

        // Taken before any tile moves; it reaches the undo slot only if something actually moved.
        saveSnapshot();

        Position dir = getDirection(direction);
        // Cells are visited starting from the edge the tiles move toward, so a leading tile
        // settles before the tiles behind it slide into it.
        List<Integer> rows = rowOrder(dir);
        List<Integer> cols = columnOrder(dir);
        boolean moved = false;

        clearMergeFlags();

        for (int i : rows) {
            for (int j : cols) {
                Position position = new Position(i, j);
                Tile tile = grid.getCellContent(position);
                if (tile != null) {
                    Position[] positions = traceSlide(position, dir);
                    Tile mergeTile = grid.getCellContent(positions[1]);
                    // Merges only with an equal tile not itself produced in this move. Example: a
                    // row 1,1,2 moved left: the second 1 merges into a 2 at the far edge. The old
                    // 2 then slides next to it and is refused, ending as 2,2 rather than 3.
                    if (mergeTile != null && mergeTile.getValue() == tile.getValue() && mergeTile.getMergedFrom() == null) {
                        // Values are exponents, so a merge adds 1 instead of doubling.
                        Tile doubledTile = new Tile(positions[1], tile.getValue() + 1);
                        doubledTile.setMergedFrom(new Tile[]{tile, mergeTile});
                        grid.insertTile(doubledTile);
                        grid.removeTile(tile);
                        // The removed tile is given the target position so the samePosition check
                        // below counts the merge as movement.
                        tile.updatePosition(positions[1]);
                        int[] extras = {i, j};
                        animationGrid.startAnimation(doubledTile.getX(), doubledTile.getY(),
                                0, 100000000, 0, extras);
                        animationGrid.startAnimation(doubledTile.getX(), doubledTile.getY(),
                                1, 100000000, 100000000, null);
                        // Points are the new value squared over 10, truncated: merging into value
                        // 6 adds 3, into value 11 adds 12.
                        score = (int) score + (int) (Math.pow(doubledTile.getValue(), 2) / 10);
                        highScore = Math.max(score, highScore);

                        // Reaching the target moves gameState from 0 to 1 or from 2 to 3. Both are
                        // odd, so gameWon() turns true and later moves are refused.
                        if (doubledTile.getValue() >= getWinExponent() && !gameWon()) {
                            gameState++;
                            updateRecords();
                        }

                        if(Math.pow(2, doubledTile.getValue()) >= maxReach){
                            maxReach = (int)Math.pow(2, doubledTile.getValue());
                            saveMaxTile();
                        }

                        if(doubledTile.getValue() >= maxExponent){
                            maxExponent = doubledTile.getValue();
                        }

                    } else {
                        // Without a merge the tile goes to the farthest free cell, which may be
                        // its own.
                        moveTile(tile, positions[0]);
                        int[] extras = {i, j, 0};
                        animationGrid.startAnimation(positions[0].getX(), positions[0].getY(),
                                0, 100000000, 0, extras);
                    }
                    if (!samePosition(position, tile)) {
                        moved = true;
                    }
                }
            }
        }

        // A swipe that changes nothing spawns no tile, counts no step and leaves the undo slot as
        // it was.
        if (moved) {
            saveUndoState();
            advanceTurn();
            checkNoMoves();
        }

        view.resetTimer();
        view.invalidate();
    }

    /**
     * A loss needs a full board with no equal neighbours, and is not declared while a win is
     * pending.
     */
    private void checkNoMoves() {
        if (!movesAvailable() && !gameWon()) {

            gameState = GAME_LOST;
            updateRecords();

            // When a rewarded ad is ready, the player is asked after 900 ms whether to watch it,
            // and declining shows an interstitial instead. Otherwise an interstitial is shown if
            // one is ready, and a failure toast appears.
            if(rewardedAd.isLoaded()){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle(R.string.rewarddialogtitle);
                        alertDialog.setMessage(R.string.rewarddialogmessage);
                        // Not cancelable, so the player must pick one of the two buttons.
                        alertDialog.setCancelable(false);

                        alertDialog.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInterstitial();
                                    }
                                }, 600);
                            }
                        });

                        alertDialog.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRewardedAd();
                                    }
                                },600);
                            }
                        });

                        alertDialog.show();
                    }
                }, 900);
            }else{

                if(interstitialAd.isLoaded()){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    }, 900);
                }
                Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showInterstitial() {
        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.show();
        }else{
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }
    }

    private void showRewardedAd() {
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
            rewardedAd.show();
        }else{
            if(rewardedAd.isLoaded()){
                rewardedAd.show();
            }
        }
    }

    /**
     * Called on both win and loss. Besides writing beaten records, it queues an animation with no
     * cell (-1, -1).
     */
    private void updateRecords() {
        animationGrid.startAnimation(-1, -1, 0, 500000000, 200000000, null);

        if(score >= highScore){
            highScore = score;
            saveHighScore();
        }

        if(realScore >= maxRealScore){
            maxRealScore = realScore;
            saveBestRealScore();
        }

        if(Math.pow(2, maxExponent) >= maxReach){
            maxReach = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }
    }

    /**
     * An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int value) {
        Position[] vectors = {
                new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0)
        };
        return vectors[value];
    }

    private List<Integer> rowOrder(Position dir) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < this.rows; i++) {
            rows.add(i);
        }
        // Only +x reverses the order; for -x the natural order already starts at the target edge.
        if (dir.getX() == 1) {
            Collections.reverse(rows);
        }
        return rows;
    }

    private List<Integer> columnOrder(Position dir) {
        List<Integer> cols = new ArrayList<>();
        for (int i = 0; i < this.cols; i++) {
            cols.add(i);
        }
        if (dir.getY() == 1) {
            Collections.reverse(cols);
        }
        return cols;
    }

    /**
     * Returns the farthest empty cell reachable along dir, or the start cell if the first step is
     * blocked. It also returns the first cell past it, which is either occupied or outside the
     * board, and move() tries to merge with the tile there.
     */
    private Position[] traceSlide(Position position, Position dir) {
        Position previous = new Position(position.getX(), position.getY());
        Position cell = new Position(previous.getX() + dir.getX(), previous.getY() + dir.getY());
        while (grid.isCellWithinBounds(cell) && grid.isCellAvailable(cell)) {
            previous = cell;
            cell = new Position(previous.getX() + dir.getX(), previous.getY() + dir.getY());
        }
        return new Position[] {previous, cell};
    }

    private boolean movesAvailable() {
        return grid.hasAvailableCells() || hasMergeableNeighbor();
    }

    /**
     * Checks all four directions for each tile, so every adjacent pair is seen twice; any equal
     * pair means a merge is still possible.
     */
    private boolean hasMergeableNeighbor() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                Tile tile = grid.getCellContent(new Position(i, j));
                if (tile != null) {
                    for (int k = 0; k < 4; k++) {
                        Position direction = getDirection(k);
                        Position neighbour = new Position(direction.getX() + i, direction.getY() + j);
                        Tile neighbourTile = grid.getCellContent(neighbour);
                        if (neighbourTile != null && neighbourTile.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean samePosition(Position position, Position other) {
        return position.getX() == other.getX() && position.getY() == other.getY();
    }

    /**
     * The first target is exponent 11, a 2048 tile; once setWon makes canContinue() false, the
     * target becomes winExponent.
     */
    private int getWinExponent() {
        if(!canContinue()){
            return winExponent;
        }else {
            return 11;
        }
    }

    private static final int GAME_WON = 2;

    /**
     * Sets gameState to 2, which gameWon() treats as not won, so play resumes toward the later
     * target.
     */
    public void setWon() {
        gameState = GAME_WON;
        view.invalidate();
        view.needsFullRedraw = true;
    }

    /**
     * False in state 2 and in state 3, the win reached after continuing.
     */
    public boolean canContinue() {
        return gameState != GAME_WON && gameState != 3;
    }

    private static final int GAME_LOST = -1;

    /**
     * Only announces the two tile values that continueGame will seed, in the displayed form 101 -
     * v, and raises the reward flags; the board is not changed here. Example: maxExponent 6 with
     * successRate 40 announces 95 and 97.
     */
    @Override
    public void onRewarded(RewardItem reward) {

        if (successRate < 50) {
            int value = (int) maxExponent - 2;
            if (value < 1) {
                value = 1;
            }
            Toast.makeText(context, "Reward number " + (101 - maxExponent) + " and " + (101 - value), Toast.LENGTH_LONG).show();
        } else {
            int value = (int) maxExponent - 1;

            if (value < 1) {
                value = 1;
            }
            Toast.makeText(context, "Reward number " + (101 - maxExponent) + " and " + (101 - value), Toast.LENGTH_LONG).show();
        }

        rewardGranted = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5rreverse", true);
        editor.commit();
    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    @Override
    public void c() {

    }

    /**
     * Requests a new rewarded ad when none is loaded.
     */
    @Override
    public void d() {
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }
}
