/*
 * Runs a 5×5 sliding-tile game whose tiles store exponents of two, and ties it to rewarded and
 * interstitial ads and to records kept in default shared preferences. move turns a direction into
 * one slide-and-merge pass. Only when something moved does it promote the pre-move snapshot to the
 * undo point, add a random tile through advanceTurn and check for a lost game. advanceTurn
 * recomputes turn count, progress, play time and the real score, and several methods compare the
 * records and write them. gameState decides what is allowed: odd positive values block moves until
 * the state is changed again, and -1 marks a loss that offers a rewarded video or an interstitial.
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
 * Registers itself as the rewarded video listener in initAds, so the callback overrides at the end
 * of the class receive that ad's events.
 */
public class Game2048Controller3 implements RewardedVideoAdListener {

    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * 0 is normal, 2 is won and -1 is lost. 1 and 3 block moves. A win-sized merge increments the
     * state, so 0 becomes 1 and 2 becomes 3.
     */
    public int gameState = 0;
    public int undoGameState = 0;
    /**
     * Snapshot fields are filled before every move attempt. They reach the undo fields only
     * through saveUndoState, so an attempt that moves nothing leaves the previous undo point
     * intact.
     */
    private int snapshotState = 0;

    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;

    /**
     * Static, so every controller shares the value. newGame and continueGame clear it and
     * onRewarded sets it, each time along with the stored boolean preference.
     */
    public static boolean rewardGranted;
    private final Context context;
    private final GameBoardView view;
    public Board board;

    /**
     * Board size used to build the Board, the traversal lists and the neighbour scan.
     */
    final int rows = 5;
    final int cols = 5;

    public TileAnimator animator;
    public boolean canUndo;
    public long currentScore = 0;
    public long highScore = 0;
    public long undoScore = 0;
    private long snapshotScore = 0;

    public long previousRealScore = 0;
    private long snapshotPreviousRealScore = 0;

    public int undoProgress = 0;
    private int snapshotProgress = 0;

    public long undoRealScore = 0;
    public int undoTurns = 0;

    /**
     * Exponents of two: 1 stands for a 2 tile and 11 for a 2048 tile.
     */
    public long undoMaxExponent = 1;
    private long snapshotMaxExponent = 1;

    /**
     * Seconds carried over by continueGame; advanceTurn adds the time elapsed since startTime to
     * it.
     */
    public long secondsBeforeResume = 0;
    private long snapshotRealScore = 0;
    public int progress = 0;

    public int turnCount = 0;


    public long bestMaxTile = 1;

    public long undoSeconds = 0;
    public long snapshotSeconds = 0;
    public long currentRealScore = 0;
    public long maxExponent = 1;
    public long bestRealScoreAt2048 = 0;
    public long bestRealScore = 0;
    public long startTime = 0;
    public long playedSeconds = 0;
    public long lastPlayedSeconds = 0;

    /**
     * Static, so the value assigned by the latest constructor applies to all instances;
     * getWinExponent returns it only in states 2 and 3.
     */
    private static int winExponent;
    private int savedTurns;

    public Game2048Controller3(Context context, GameBoardView view) {

        this.context = context;
        this.view = view;

        // Exponent required to win once the game is no longer in the playing state
        winExponent = 51;

        initAds(this.context);
    }


    public void initAds(Context context) {

        // rewarded
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this); // this controller receives the rewarded video callbacks
        // Loading starts here. checkNoMoves later asks isLoaded whether an ad is ready before
        // offering the reward dialog.
        rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        // interstitial
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            // Each time this callback runs, it starts a fresh interstitial load with a new
            // request.
            @Override public void c() { // after it becomes closed, load a new one
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }});


    }


    /**
     * Initializes a game.
     */
    public void newGame() {
        // On the first call there is no board yet, so there is nothing to snapshot or clear.
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            // Snapshot first, then promote it to the undo point. The order matters because
            // saveUndoState copies the snapshot fields, so undo after a new game brings back the
            // finished game's board and score.
            saveSnapshot();
            saveUndoState();
            board.clearGrid();
        }

        animator = new TileAnimator(rows, cols);
        highScore = getHighScore();

        bestMaxTile = getBestMaxTile();
        bestRealScore = getBestRealScore();
        bestRealScoreAt2048 = get2048RealScore();

        // The records are compared against the finished game's values before the counters are
        // reset below.
        if(currentScore >= highScore){
            highScore = currentScore;
            saveHighScore();
        }

        if(currentRealScore >= bestRealScore){
            bestRealScore = currentRealScore;
            saveBestRealScore();
        }


        // For example, maxExponent 10 gives 1024, which beats a stored 512 and is written as the
        // new best tile.
        if(Math.pow(2, maxExponent) >= bestMaxTile){
            bestMaxTile = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }

        rewardGranted = false;
        // commit writes synchronously, so the cleared reward flag is stored before play resumes.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5creverse", false);
        editor.commit();

        currentScore = 0;
        turnCount = 0;
        secondsBeforeResume = 0;
        startTime = System.currentTimeMillis();
        maxExponent = 1;
        // Two advanceTurn calls place the two starting tiles and leave turnCount at 2.
        addInitialTiles();
        gameState = GAME_NORMAL;

        view.redrawPending = true;
        view.resetFrameTime();
        view.invalidate();

        // Every new game creates new ad objects and starts their loads again.
        initAds(context);
    }

    /**
     * Clears the board and goes on with the current score and turns, seeding it with tiles
     * based on the highest exponent reached.
     */
    public void continueGame() {
        // Unlike newGame, this keeps currentScore, turnCount, maxExponent and the seconds
        // played, which secondsBeforeResume takes before startTime restarts.
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            saveSnapshot();
            saveUndoState();
            board.clearGrid();
        }

        animator = new TileAnimator(rows, cols);
        highScore = getHighScore();
        bestMaxTile = getBestMaxTile();
        bestRealScore = getBestRealScore();
        bestRealScoreAt2048 = get2048RealScore();

        if(currentScore >= highScore){
            highScore = currentScore;
            saveHighScore();
        }

        if(currentRealScore >= bestRealScore){
            bestRealScore = currentRealScore;
            saveBestRealScore();
        }

        if(Math.pow(2, maxExponent) >= bestMaxTile){
            bestMaxTile = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }

        rewardGranted = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5creverse", false);
        editor.commit();

        // The clock resumes from the seconds already played. For example, after 95 seconds the
        // next turn counts 95 plus the time since now.
        secondsBeforeResume = playedSeconds;
        startTime = System.currentTimeMillis();
        refillBoard();

        gameState = GAME_NORMAL;

        view.redrawPending = true;
        view.resetFrameTime();
        view.invalidate();

        initAds(context);
    }

    /**
     * Seeds a cleared board with one tile of the highest exponent reached and one smaller tile,
     * then plays two turns that each add a random tile.
     */
    private void refillBoard(){
        if(board.hasAvailableCells()){
            addTile(new Tile(board.randomAvailableCell(), (int)maxExponent));

            // second, smaller tile
            if (progress < 50) {
                // A smaller second tile is used when progress is low. For example, maxExponent 7
                // (128) with progress 40 gives exponent 5 (32), while maxExponent 2 would give 0
                // and is raised to 1.
                int value = (int) maxExponent - 2;
                if (value < 1) { // 1-> 2^1=2
                    value = 1;
                }
                addTile(new Tile(board.randomAvailableCell(), value));
            } else {
                int value = (int) maxExponent - 1;
                if (value < 1) {
                    value = 1;
                }
                addTile(new Tile(board.randomAvailableCell(), value));
            }
        }
        // These turns raise turnCount by two and recompute progress and the records.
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
     * It's invoked whenever a turn is changed, updating counter, progress and score. If
     * there's room left for at least one tile, adds a 2 or 4 tile over the board.
     */
    private void advanceTurn() {

        // A full board gets no new tile, but the turn is still counted.
        if (board.hasAvailableCells()) {
            // About nine turns in ten add exponent 1 (a 2 tile); the rest add exponent 2 (a 4
            // tile).
            int val = Math.random() < 0.9 ? 1 : 2;
            addTile(new Tile(board.randomAvailableCell(), val));
        }

        turnCount++;
        // The int cast applies before the integer division by turnCount. With maxExponent 1, turn
        // 1 gives 90 and turn 2 gives 45. With maxExponent 11, the result is 92160 / turnCount,
        // which stays at the 100 cap up to turn 921 and reads 99 at turn 922.
        progress = (int)(90*((Math.pow(2, maxExponent)/2)))/turnCount;
        if(progress >= 100){progress = 100;}

        // Play Time:
        playedSeconds = secondsBeforeResume + (int) (System.currentTimeMillis() - startTime) / 1000;
        lastPlayedSeconds = playedSeconds;

        // Real score formula:
        if(playedSeconds == 0 ){
            // During the first whole second the turns-per-second term would divide by zero, so the
            // real score is held at 0.
            currentRealScore = 0;
        }else{
            // Turns per second is a floating division, so fewer turns than seconds still scores.
            // Example: progress 72, maxExponent 5 and 20 turns in 10 s give 72 * 32 * 2 / 25 *
            // 1.3, truncated to 239.
            currentRealScore = (int) ((progress * Math.pow(2, maxExponent) * ((double) turnCount / lastPlayedSeconds)/25)*1.3);
        }

        // update records:

        if(currentRealScore >= bestRealScore){
            bestRealScore = currentRealScore;
            saveBestRealScore();
        }

        if(currentScore >= highScore){
            highScore = currentScore;
            saveHighScore();
        }

        // This record only updates while the largest tile is exactly 2048, that is, maxExponent
        // 11.
        if(Math.pow(2, maxExponent) == 2048 && currentRealScore > bestRealScoreAt2048){
            bestRealScoreAt2048 = currentRealScore;
            save2048RealScore();
        }

        // Strictly greater here, so reaching an equal tile does not rewrite the stored value.
        if(Math.pow(2, maxExponent) > bestMaxTile){
            bestMaxTile = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }
    }

    /** Adds a tile to the board and creates the animation. */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000, 100000000, null);
    }


    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score5 creverse", highScore);
        editor.commit();

    }

    private void saveMaxTile() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach5 creverse", bestMaxTile);
        editor.commit();
    }

    private void save2048RealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20485 creverse", bestRealScoreAt2048);
        editor.commit();

    }

    private void saveBestRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore5 creverse", bestRealScore);
        editor.commit();
    }

    /**
     * Each getter reads the key its save method writes and defaults to 0, so a fresh install
     * starts every record at zero.
     */
    public long getHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score5 creverse", 0);
    }

    public long getBestMaxTile(){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach5 creverse", 0);
    }

    public long get2048RealScore(){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20485 creverse", 0);
    }

    public long getBestRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore5 creverse", 0);
    }

    /** Clears the merge flag from the whole board, so it's prepared for the next move. */
    private void clearMergeFlags() {
        // Runs before each slide pass, so mergedFrom marks only tiles created in the current move,
        // and move relies on it to refuse a second merge.
        for (Tile[] row : board.field) {
            for (Tile tile : row) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /** Moves a tile to a new position on the board. */
    private void moveTile(Tile tile, Position newPosition) {
        // The old cell is cleared before the new one is written. When the target is the current
        // cell, the tile therefore ends up back in place; the reverse order would erase it.
        board.field[tile.getX()][tile.getY()] = null;
        board.field[newPosition.getX()][newPosition.getY()] = tile;
        tile.updatePosition(newPosition);
    }

    /** Saves the changing state of the board for later undo. */
    private void saveUndoState() {
        // Expects saveSnapshot to have run first, because it copies the snapshot fields and not
        // the live values; move and newGame keep that order.
        board.saveTiles();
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
        board.prepareSaveTiles();
        snapshotScore = currentScore;
        snapshotRealScore = currentRealScore;
        snapshotMaxExponent = maxExponent;
        snapshotProgress = progress;
        snapshotSeconds = lastPlayedSeconds;
        savedTurns = turnCount;
        snapshotState = gameState;
    }

    /** Restores the last state of the board using the last save point. */
    public void undo() {
        // Only one step back is possible: canUndo is cleared, so further calls do nothing until a
        // later move saves a new undo point.
        if (canUndo) {
            canUndo = false;
            // Pending animations are stopped so none of them play over the restored tiles.
            animator.cancelAnimations();
            board.revertTiles();
            currentScore = undoScore;
            turnCount = undoTurns;
            // playedSeconds and startTime are not restored, so the next turn recomputes play time
            // from the running clock.
            lastPlayedSeconds = undoSeconds;
            currentRealScore = undoRealScore;
            maxExponent = undoMaxExponent;
            progress = undoProgress;
            gameState = undoGameState;

            view.redrawPending = true;
            view.invalidate();
        }
    }


    // GAME MANAGEMENT

    private static final int GAME_NORMAL = 0;

    /**
     * True for the odd positive states 1 and 3, which a win-sized merge produces from 0 and 2.
     */
    public boolean isWaitingForReward() { return gameState > 0 && gameState % 2 != 0; }
    public boolean isGameOver() { return gameState == GAME_LOST; }
    public boolean canMove() { return !isWaitingForReward() && !isGameOver(); }


    /**
     * Perform a move, calculating all the positions and animations. Then correctly updates the state
     * of the game and the board.
     */
    public void move(int direction) {

        // Animations are cancelled before the canMove check, so pending ones stop even when the
        // move is refused.
        animator.cancelAnimations();

        if (!canMove()) {
            return;
        }

        // Captured before any tile changes, so it reflects the board as it stood before this move.
        saveSnapshot();

        Position dir = getDirection(direction);
        // Cells nearest the destination edge are visited first. Direction 1 has x = +1, so rows
        // run 4, 3, 2, 1, 0 and the leading tiles settle before the ones behind them slide.
        List<Integer> rows = rowOrder(dir);
        List<Integer> cols = columnOrder(dir);
        boolean moved = false;

        clearMergeFlags();

        for (int i : rows) {
            for (int j : cols) {
                Position position = new Position(i, j);
                Tile tile = board.getCellContent(position);
                if (tile != null) {
                    // Index 0 is the farthest free cell in the direction; index 1 is the cell that
                    // stopped the slide.
                    Position[] positions = traceSlide(position, dir);
                    Tile mergeTile = board.getCellContent(positions[1]);
                    // The mergedFrom check stops a tile that was merged this move from merging
                    // again. A row 2, 2, 4 moved left becomes 4, 4, not 8.
                    if (mergeTile != null && mergeTile.getValue() == tile.getValue() && mergeTile.getMergedFrom() == null) {
                        // Values are exponents, so adding one doubles the tile: two 8s (3) become
                        // a 16 (4).
                        Tile doubledTile = new Tile(positions[1], tile.getValue() + 1);
                        doubledTile.setMergedFrom(new Tile[]{tile, mergeTile});
                        board.insertTile(doubledTile);
                        board.removeTile(tile);
                        // The original tile is taken off the board but given the target position,
                        // so the samePosition check below sees that it moved.
                        tile.updatePosition(positions[1]);
                        int[] extras = {i, j};
                        animator.startAnimation(doubledTile.getX(), doubledTile.getY(),
                                0, 100000000, 0, extras);
                        animator.startAnimation(doubledTile.getX(), doubledTile.getY(),
                                1, 100000000, 100000000, null);
                        // The score grows by the square of the new exponent divided by 10 and
                        // truncated. A merge into 16 adds 1, a merge into 2048 adds 12, and a
                        // merge into 4 adds 0.
                        currentScore = (int) currentScore + (int) (Math.pow(doubledTile.getValue(), 2) / 10);
                        highScore = Math.max(currentScore, highScore);

                        // >=11 for 2^11 = 2048 win
                        if (doubledTile.getValue() >= getWinExponent() && !isWaitingForReward()) {
                            gameState++;
                            updateRecords();
                        }

                        if(Math.pow(2, doubledTile.getValue()) >= bestMaxTile){
                            bestMaxTile = (int)Math.pow(2, doubledTile.getValue());
                            saveMaxTile();
                        }

                        if(doubledTile.getValue() >= maxExponent){
                            maxExponent = doubledTile.getValue();
                        }

                    } else {
                        moveTile(tile, positions[0]);
                        int[] extras = {i, j, 0};
                        animator.startAnimation(positions[0].getX(), positions[0].getY(),
                                0, 100000000, 0, extras);
                    }
                    if (!samePosition(position, tile)) {
                        moved = true;
                    }
                }
            }
        }

        // Only a move that changed something promotes the undo point, adds a tile and checks for a
        // loss.
        if (moved) {
            saveUndoState();
            advanceTurn();
            checkNoMoves();
        }

        view.resetFrameTime();
        view.invalidate();
    }

    private void checkNoMoves() {
        // Skipped while waiting, so a blocked board in state 1 or 3 does not become a loss.
        if (!movesAvailable() && !isWaitingForReward()) {

            gameState = GAME_LOST;
            updateRecords();

            if(rewardedAd.isLoaded()){
                // new Handler() binds to the calling thread's looper, so this needs a thread that
                // has one, such as the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context); // Alert Dialogue for Reward: Yes or No
                        alertDialog.setTitle(R.string.rewarddialogtitle);
                        alertDialog.setMessage(R.string.rewarddialogmessage);
                        // The dialog cannot be dismissed without a button, so the player must pick
                        // one of the two ads.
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
                // The failure toast shows whether or not an interstitial was loaded.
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
            rewardedAd.show(); //"load" and then "show" at the same time
        }else{
            if(rewardedAd.isLoaded()){
                rewardedAd.show();
            }
        }
    }

    private void updateRecords() {
        animator.startAnimation(-1, -1, 0, 500000000, 200000000, null);

        // The comparisons use >=, so equal values are written again.
        if(currentScore >= highScore){
            highScore = currentScore;
            saveHighScore();
        }

        if(currentRealScore >= bestRealScore){
            bestRealScore = currentRealScore;
            saveBestRealScore();
        }

        if(Math.pow(2, maxExponent) >= bestMaxTile){
            bestMaxTile = (int)Math.pow(2, maxExponent);
            saveMaxTile();
        }
    }

    // DIRECTION AND POSITIONS

    /** Maps a direction index to its movement vector. */
    private Position getDirection(int value) {
        // Index 0 to 3 select the four unit vectors; any other index throws
        // ArrayIndexOutOfBoundsException.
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
        // Reversed when moving toward larger x, so the rows closest to that edge are handled
        // first.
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
        // Reversed when moving toward larger y, for the same reason as rowOrder.
        if (dir.getY() == 1) {
            Collections.reverse(cols);
        }
        return cols;
    }

    /**
     * Calculates the tile next position, considering the other tiles of the board. The one before
     * an occupied space or the edge is returned.
     */
    private Position[] traceSlide(Position position, Position dir) {
        // Walks step by step while cells are in bounds and free. For example, from (0,2) with
        // direction (0,-1) and (0,0) occupied, it returns (0,1) and (0,0).
        Position previous = new Position(position.getX(), position.getY());
        Position cell = new Position(previous.getX() + dir.getX(), previous.getY() + dir.getY());
        while (board.isCellWithinBounds(cell) && board.isCellAvailable(cell)) {
            previous = cell;
            cell = new Position(previous.getX() + dir.getX(), previous.getY() + dir.getY());
        }
        return new Position[] {previous, cell};
    }

    /** Returns if a move is still possible: a free cell or mergeable neighbouring tiles. */
    private boolean movesAvailable() {
        // A free cell is enough, so the neighbour scan runs only on a full board.
        return board.hasAvailableCells() || hasMergeableNeighbor();
    }

    /** Return if the board has mergeable neighbors, like two 2-tiles or two 4-tiles. */
    private boolean hasMergeableNeighbor() {
        // Each tile checks all four directions, so every adjacent pair is examined from both
        // sides; the first equal pair ends the scan.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                Tile tile = board.getCellContent(new Position(i, j));
                if (tile != null) {
                    for (int k = 0; k < 4; k++) {
                        Position direction = getDirection(k);
                        Position neighbour = new Position(direction.getX() + i, direction.getY() + j);
                        Tile neighbourTile = board.getCellContent(neighbour);
                        if (neighbourTile != null && neighbourTile.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Return if two position are the same. Used to check any change over a tile. */
    private boolean samePosition(Position position, Position other) {
        // move passes a Tile as the second argument, comparing a tile's current coordinates with
        // where it started.
        return position.getX() == other.getX() && position.getY() == other.getY();
    }

    // WIN or NOT, that is the QUESTION

    private int getWinExponent() {
        // States 0, 1 and -1 use exponent 11 (2048); states 2 and 3 use winExponent.
        if(!isPlaying()){
            return winExponent;
        }else {
            return 11;
        }
    }

    private static final int GAME_WON = 2;

    /**
     * After this, getWinExponent returns winExponent, so the next win check needs a much larger
     * tile.
     */
    public void setWon() {
        gameState = GAME_WON;
        view.invalidate();
        view.redrawPending = true;
    }

    public boolean isPlaying() {
        return gameState != GAME_WON && gameState != 3;
    }


    private static final int GAME_LOST = -1;


    // Called when the user earned the reward of the rewarded video
    @Override
    public void onRewarded(RewardItem reward) {

        // Picks the second exponent with the same progress rule refillBoard uses.
        if (progress < 50) {
            int value = (int) maxExponent - 2;
            if (value < 1) {
                value = 1;
            }
            // Math.pow returns a double, so both numbers print with a decimal point. For example,
            // maxExponent 11 and progress 30 give value 9, printing 64000.0 and 74088.0.
            Toast.makeText(context, "Reward number " + Math.pow(51L - maxExponent, 3) + " and " + Math.pow(51 - value, 3), Toast.LENGTH_LONG).show();
        } else {
            int value = (int) maxExponent - 1;

            if (value < 1) {
                value = 1;
            }
            Toast.makeText(context, "Reward number " + Math.pow(51L - maxExponent, 3) + " and " + Math.pow(51 - value, 3), Toast.LENGTH_LONG).show();
        }

        // set reward enabled:
        rewardGranted = true;
        // Stored alongside the static flag; newGame and continueGame write it back to false.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5creverse", true);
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

    @Override
    public void d() {
        // Whenever this callback runs and no rewarded ad is ready, a new load is started.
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

    // On Rewarded Video fails during loading, notify
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The error code is ignored; the same failure text is used as in checkNoMoves.
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }
}
