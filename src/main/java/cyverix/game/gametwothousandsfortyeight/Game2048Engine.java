/*
 * Runs a 4x4 sliding-tile merge game in which each tile stores an exponent (level n shows as 2^n),
 * and links game over to rewarded and interstitial ads. move() captures state for undo, slides and
 * merges tiles along one of four direction vectors, and, if anything moved, commits the undo
 * snapshot, spawns a tile and checks for game over. spawnRandomTile recomputes the derived figures
 * (move count, progress percent, elapsed seconds and the realScore rating) and writes any new
 * record to the default SharedPreferences. rewardStage is the shared state that gates play: 0
 * during normal play, odd positive while a reward is pending, 2 after setKeepPlaying, and -1 at
 * game over. On game over a dialog may offer a rewarded video, and onRewarded sets
 * rewardedContinue and a stored flag that the next startNewGame or resumeGame clears.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cyverix.puzzle.game2048.R;

/**
 * Implements the rewarded-video listener interface itself, so initAds can register this instance
 * and the overrides at the end of the class receive its callbacks.
 */
public class Game2048Engine implements com.google.android.gms.ads.reward.RewardedVideoAdListener
{
    private final Context context;
    private final GameView5 gameView;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd;
    /**
     * Static, so every engine instance shares one value; onRewarded sets it to true, and
     * startNewGame and resumeGame set it back to false, each time together with the stored
     * isRewardedcontinue4s flag.
     */
    public static boolean rewardedContinue = false;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Static threshold that getRewardLevel returns once rewardStage is 2 or 3. The constructor
     * sets it to 1000, far above the level 11 used during normal play, so after keep-playing a
     * merge no longer advances the stage.
     */
    private static int rewardBase = 0;

    /**
     * Stage of the reward flow: isAwaitingReward is true for odd positive values, isGameOver for
     * -1, and isPlaying is false for 2 and 3.
     */
    public int rewardStage = 0;
    /**
     * Each snapshot* field is filled from its temp* twin by commitUndoSnapshot and read back by
     * undo; the temp* fields are filled by prepareUndoState.
     */
    public int snapshotState = 0;
    private int tempState = 0;

    final int boardRows = 4;
    final int boardCols = 4;

    public Board board = null;

    public long score = 0;
    public long highScore = 0;

    public long snapshotScore = 0;
    private long tempScore = 0;

    public long auxScore = 0;
    private long auxScoreTemp = 0;

    public int snapshotProgress = 0;
    private int tempProgress = 0;

    public long snapshotRealScore = 0;
    public int snapshotMoves = 0;
    private int tempMoves;

    /**
     * Starts at 1 to match the initial maxTileLevel.
     */
    public long snapshotMaxTileLevel = 1;
    private long tempMaxTileLevel = 1;

    /**
     * Seconds played before the current startTime; resumeGame loads it from playTime so time adds
     * up across sessions.
     */
    public long playedSeconds = 0;
    private long tempRealScore = 0;

    public boolean hasBackup;

    /**
     * Capped at 100 in spawnRandomTile.
     */
    public int progressPercent = 0;
    public int moveCount = 0;
    /**
     * Holds a tile value (2^level), not a level, so it is compared against Math.pow(2.0, level)
     * everywhere; the start value 2 matches level 1.
     */
    public long maxReach = 2;
    public long snapshotPlayTime = 0;
    public long tempPlayTime = 0;
    public long realScore = 0;
    /**
     * Exponent of the largest tile reached, raised by merges in move and restored by undo.
     */
    public long maxTileLevel = 1;
    /**
     * Updated only while the top tile is exactly 2048, that is level 11.
     */
    public long bestRealScore2048 = 0;
    public long bestRealScore = 0;
    public long startTime = 0;
    public long currentPlaySeconds = 0;
    public long playTime = 0;

    public TileAnimator animationGrid;

    /**
     * Sets the shared rewardBase and starts loading both ads as soon as the engine is built.
     */
    public Game2048Engine(Context context, GameView5 gameView) {
        this.context = context;
        this.gameView = gameView;
        Game2048Engine.rewardBase = 1000;
        initAds(context);
    }

    /**
     * Creates new ad objects each call, and each call registers this engine as the rewarded
     * listener again.
     */
    public void initAds(Context context) {
        rewardedVideoAd = com.google.android.gms.ads.MobileAds.a(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // The listener's c() issues a new interstitial request on the same object.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Builds the board on first use; later calls clear it, reset the per-game counters and place
     * two fresh tiles.
     */
    public void startNewGame() {
        if (board == null) {
            board = new Board(boardRows, boardCols);
        } else {
            // Preparing and committing at once sets hasBackup, so an undo right after a new game
            // restores the previous game's score, moves and levels.
            prepareUndoState();
            commitUndoSnapshot();
            board.clearGrid();
        }

        animationGrid = new TileAnimator(boardRows, boardCols);
        // Records are read back from storage before the comparisons below, so the finishing game's
        // figures are saved only when they match or beat the stored ones.
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestRealScore = loadRealScore();
        bestRealScore2048 = load2048RealScore();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveRealScore();
        }

        // maxTileLevel is an exponent; with level 7 this compares 128 against the stored maxReach.
        if (Math.pow(2.0, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2.0, maxTileLevel);
            saveMaxReach();
        }

        // The in-memory flag and the stored flag are cleared together.
        rewardedContinue = false;

        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue4s", false);
        editor.commit();

        // Each of the two start spawns increments moveCount, so a new game begins with moveCount
        // 2.
        score = 0;
        moveCount = 0;
        playedSeconds = 0;
        startTime = System.currentTimeMillis();
        // maxTileLevel is reset before spawnStartTiles, so the progress and record checks inside
        // it see the new game's top level.
        maxTileLevel = 1;
        spawnStartTiles();
        rewardStage = 0;
        gameView.refreshNeeded = true;
        gameView.resync();
        gameView.invalidate();
        // Replaces the ad objects made by the constructor, so each game starts with fresh ad
        // requests.
        initAds(context);
    }

    /**
     * Unlike startNewGame, this keeps score, moveCount, maxTileLevel and the seconds played so far,
     * and rebuilds the board from maxTileLevel through spawnRestoreTiles.
     */
    public void resumeGame() {
        if (board == null) {
            board = new Board(boardRows, boardCols);
        } else {
            prepareUndoState();
            commitUndoSnapshot();
            board.clearGrid();
        }

        animationGrid = new TileAnimator(boardRows, boardCols);
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestRealScore = loadRealScore();
        bestRealScore2048 = load2048RealScore();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveRealScore();
        }

        if (Math.pow(2.0, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2.0, maxTileLevel);
            saveMaxReach();
        }

        rewardedContinue = false;

        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue4s", false);
        editor.commit();

        // Carries the seconds already played into playedSeconds, so elapsed time keeps counting
        // from the last known value.
        playedSeconds = playTime;
        startTime = System.currentTimeMillis();
        spawnRestoreTiles();
        rewardStage = 0;
        gameView.refreshNeeded = true;
        gameView.resync();
        gameView.invalidate();
        initAds(context);
    }

    /**
     * Rebuilds a board from the saved top level: one tile at maxTileLevel and one slightly lower,
     * then two ordinary random tiles. With maxTileLevel 6 and progress 40 the first two are levels
     * 6 and 4; with progress 60 they are 6 and 5; with maxTileLevel 2 the second falls below 1 and
     * is floored to 1.
     */
    private void spawnRestoreTiles() {
        if (board.hasAvailableCells()) {
            Tile tile = new Tile(board.randomAvailableCell(), (int) maxTileLevel);
            addTile(tile);

            if (progressPercent < 50) {
                int level = (int) maxTileLevel - 2;
                if (level < 1) level = 1;
                addTile(new Tile(board.randomAvailableCell(), level));
            } else {
                int level = (int) maxTileLevel - 1;
                if (level < 1) level = 1;
                addTile(new Tile(board.randomAvailableCell(), level));
            }
        }
        // These spawns also raise moveCount and recompute progress and realScore.
        for (int i = 0; i < 2; i++) {
            spawnRandomTile();
        }
    }

    private void spawnStartTiles() {
        for (int i = 0; i < 2; i++) {
            spawnRandomTile();
        }
    }

    /**
     * Places one new tile and then recomputes every derived figure and record, so it is the only
     * place where moveCount, progressPercent, playTime and realScore advance.
     */
    private void spawnRandomTile() {
        if (board.hasAvailableCells()) {
            // Level 1 (a 2) with probability 0.9, otherwise level 2 (a 4).
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            addTile(tile);
        }

        // Incremented even when no free cell was found, so moveCount never stays at zero and the
        // division below is defined.
        moveCount++;

        // Example: at level 1 the numerator is 90 * 2 / 2 = 90, so after a new game's two spawns
        // progress is 90 / 2 = 45; at level 3 with 4 moves it is 90 * 4 / 4 = 90, and with 2 moves
        // 180 is capped to 100.
        progressPercent = (int) (90.0 * (Math.pow(2.0, maxTileLevel) / 2.0)) / moveCount;
        if (progressPercent >= 100) progressPercent = 100;

        // Elapsed seconds are added to the seconds carried in playedSeconds.
        currentPlaySeconds = playedSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;
        playTime = currentPlaySeconds;

        // Zero seconds skips the division by playTime. For example, progress 90, level 3, 20 moves
        // in 10 s gives 90 * 8 * 2 / 16 = 90, and 30 moves in 40 s gives 90 * 8 * 0.75 / 16 = 33.
        if (currentPlaySeconds == 0) {
            realScore = 0;
        } else {
            // moves per second is computed as a fraction
            realScore = (int) ((double) progressPercent * Math.pow(2.0, maxTileLevel) *
                    ((double) moveCount / playTime) / 16.0);
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveRealScore();
        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        // Exact equality means only games whose top tile is 2048 feed this record, and only a
        // strictly higher realScore replaces it.
        if (Math.pow(2.0, maxTileLevel) == 2048.0 && realScore > bestRealScore2048) {
            bestRealScore2048 = realScore;
            save2048RealScore();
        }

        // Strict comparison here, unlike the >= used in the other record checks, so an equal tile
        // value is not written again.
        if (Math.pow(2.0, maxTileLevel) > maxReach) {
            maxReach = (int) Math.pow(2.0, maxTileLevel);
            saveMaxReach();
        }
    }

    /**
     * Every placed tile also gets an animation queued at its cell.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        animationGrid.startAnimation(tile.getX(), tile.getY(), -1, 100_000_000, 100_000_000, null);
    }

    /**
     * commit() writes synchronously, so the record is on disk when this returns; the other save
     * helpers do the same.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score digitsq", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach digitsq", maxReach);
        editor.commit();
    }

    private void save2048RealScore() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_2048 digitsq", bestRealScore2048);
        editor.commit();
    }

    private void saveRealScore() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore digitsq", bestRealScore);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored yet, so any first game sets the record.
     */
    public long loadHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score digitsq", 0);
    }

    public long loadMaxReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach digitsq", 0);
    }

    public long load2048RealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_2048 digitsq", 0);
    }

    public long loadRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore digitsq", 0);
    }

    /**
     * Clearing the marks before each move lets a tile produced by a merge in the previous move
     * merge again now.
     */
    private void clearMergeMarks() {
        for (Tile[] row : board.field) {
            for (Tile cell : row) {
                if (board.isCellOccupied(cell)) {
                    cell.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * The old cell is cleared before the new one is written; when the target is the tile's own
     * cell (a tile that cannot slide), the reverse order would leave that cell empty.
     */
    private void moveTile(Tile tile, Position to) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[to.getX()][to.getY()] = tile;
        tile.updatePosition(to);
    }

    /**
     * Second half of the two-step undo capture; called only after a change is known, so a move
     * that shifts nothing keeps the earlier backup.
     */
    private void commitUndoSnapshot() {
        board.saveTiles();
        hasBackup = true;
        snapshotScore = tempScore;
        snapshotProgress = tempProgress;
        snapshotPlayTime = tempPlayTime;
        snapshotRealScore = tempRealScore;
        snapshotMoves = tempMoves;
        snapshotState = tempState;
        snapshotMaxTileLevel = tempMaxTileLevel;
    }

    /**
     * First half of the undo capture; it records the figures before the move changes anything, and
     * commitUndoSnapshot later promotes them.
     */
    private void prepareUndoState() {
        board.prepareSaveTiles();
        tempScore = score;
        tempRealScore = realScore;
        tempProgress = progressPercent;
        tempPlayTime = playTime;
        tempMoves = moveCount;
        tempState = rewardStage;
        tempMaxTileLevel = maxTileLevel;
    }

    /**
     * Undo is single-level, because hasBackup is dropped after one use. maxReach is a record and is
     * not restored.
     */
    public void undo() {
        // playedSeconds and startTime are left as they are, so the next spawn recomputes playTime
        // from the clock again.
        if (hasBackup) {
            hasBackup = false;
            animationGrid.cancelAnimations();
            board.revertTiles();
            score = snapshotScore;
            moveCount = snapshotMoves;
            playTime = snapshotPlayTime;
            realScore = snapshotRealScore;
            progressPercent = snapshotProgress;
            rewardStage = snapshotState;
            maxTileLevel = snapshotMaxTileLevel;
            gameView.refreshNeeded = true;
            gameView.invalidate();
        }
    }

    public boolean isAwaitingReward() {
        return rewardStage > 0 && rewardStage % 2 != 0;
    }

    public boolean isGameOver() {
        return rewardStage == -1;
    }

    /**
     * Play is blocked both while a reward is pending and after game over.
     */
    public boolean isPlayable() {
        return !isAwaitingReward() && !isGameOver();
    }

    /**
     * direction must be 0 to 3; any other value makes getDirection throw
     * ArrayIndexOutOfBoundsException.
     */
    public void move(int direction) {
        // Running animations are cancelled even when the move is then refused.
        animationGrid.cancelAnimations();

        if (!isPlayable()) return;

        prepareUndoState();

        Position vector = getDirection(direction);
        // Walking from the destination edge backwards means each tile slides only after the tiles
        // in front of it have settled.
        List<Integer> rows = buildRowOrder(vector);
        List<Integer> cols = buildColumnOrder(vector);

        clearMergeMarks();

        boolean moved = false;

        for (int row : rows) {
            for (int col : cols) {
                Position cell = new Position(row, col);
                Tile tile = board.getCellContent(cell);
                if (tile == null) continue;

                Position[] slide = findSlideEnd(cell, vector);
                Position farthest = slide[0];
                Position next = slide[1];

                Tile nextTile = board.getCellContent(next);
                // The mergedFrom check stops a tile that was merged earlier in this move from
                // merging again, so 2,2,4 becomes 4,4 and not 8.
                if (nextTile != null && nextTile.getValue() == tile.getValue() && nextTile.getMergedFrom() == null) {
                    // Levels add one on merge: two level-3 tiles (8s) become one level-4 tile
                    // (16).
                    Tile merged = new Tile(next, tile.getValue() + 1);
                    merged.setMergedFrom(new Tile[]{tile, nextTile});
                    board.insertTile(merged);
                    board.removeTile(tile);
                    // The removed source tile takes the target position, so the samePosition check
                    // below marks the move as a change.
                    tile.updatePosition(next);

                    animationGrid.startAnimation(merged.getX(), merged.getY(), 0,
                            100_000_000, 0, new int[]{row, col});
                    animationGrid.startAnimation(merged.getX(), merged.getY(), 1,
                            100_000_000, 100_000_000, null);

                    // Adds level squared over 10: a level-4 merge adds 1 (16 / 10), a level-11
                    // merge adds 12 (121 / 10).
                    score = (int) score + (int) (Math.pow(merged.getValue(), 2.0) / 10.0);
                    highScore = Math.max(score, highScore);

                    // During normal play the threshold is level 11 (2048); reaching it moves
                    // rewardStage from 0 to 1, which pauses play until setKeepPlaying.
                    if (merged.getValue() >= getRewardLevel() && !isAwaitingReward()) {
                        rewardStage++;
                        refreshScores();
                    }

                    if (Math.pow(2.0, merged.getValue()) >= maxReach) {
                        maxReach = (int) Math.pow(2.0, merged.getValue());
                        saveMaxReach();
                    }

                    if (merged.getValue() >= maxTileLevel) {
                        maxTileLevel = merged.getValue();
                    }
                } else {
                    // A tile that cannot merge still goes through moveTile, even when farthest is
                    // its own cell.
                    moveTile(tile, farthest);
                    animationGrid.startAnimation(farthest.getX(), farthest.getY(), 0,
                            100_000_000, 0, new int[]{row, col, 0});
                }

                if (!samePosition(cell, tile)) {
                    moved = true;
                }
            }
        }

        // Only a real change commits the undo snapshot and spawns a tile, so pressing against a
        // wall costs no move.
        if (moved) {
            commitUndoSnapshot();
            spawnRandomTile();
            checkGameOver();
        }

        gameView.resync();
        gameView.invalidate();
    }

    /**
     * Ends the game when no move remains, then offers a rewarded video or falls back to an
     * interstitial and a toast.
     */
    private void checkGameOver() {
        // movesAvailable is true while a move is still possible, so this fires only on a full board
        // with no equal neighbours, and only when no reward is pending.
        if (!movesAvailable() && !isAwaitingReward()) {
            rewardStage = -1;
            refreshScores();

            // The dialog path is taken only when rewardedVideoAd.a() returns true.
            if (rewardedVideoAd.a()) {

                // The dialog opens 900 ms after game over, cannot be dismissed without a button,
                // and each button waits 600 ms before showing its ad.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(context);
                        builder.setTitle(R.string.rewarddialogtitle);
                        builder.setMessage(R.string.rewarddialogmessage);
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.rewarddialogno,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Handler().postDelayed(new Runnable() {

                                            public void run() {
                                                showInterstitialAd();
                                            }
                                        }, 600);
                                    }
                                });
                        builder.setPositiveButton(R.string.rewarddialogyes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Handler().postDelayed(new Runnable() {

                                            public void run() {
                                                showRewardedVideo();
                                            }
                                        }, 600);
                                    }
                                });
                        builder.show();
                    }
                }, 900);
            } else {
                // Without the dialog, an interstitial is shown after 900 ms only when
                // interstitialAd.a() returns true; the failure toast is shown in either case.
                if (interstitialAd.a()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showInterstitialAd();
                        }
                    }, 900);
                }
                Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Both branches end in b(); the first sends a fresh load request before it.
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    private void showRewardedVideo() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
            rewardedVideoAd.b();
        } else if (rewardedVideoAd.a()) {
            rewardedVideoAd.b();
        }
    }

    /**
     * Queues a board-wide animation at cell -1,-1 and saves any record matched or beaten by the
     * current score, realScore or top tile.
     */
    private void refreshScores() {
        animationGrid.startAnimation(-1, -1, 0, 500_000_000, 200_000_000, null);

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveRealScore();
        }

        if (Math.pow(2.0, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2.0, maxTileLevel);
            saveMaxReach();
        }
    }

    /**
     * Index 0 lowers the column, 1 raises the row, 2 raises the column and 3 lowers the row;
     * Position holds the row in x and the column in y.
     */
    private Position getDirection(int direction) {
        return (new Position[]{
                new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0),
        })[direction];
    }

    /**
     * The order is reversed only for vector x of 1, so tiles nearest the far edge are handled
     * first.
     */
    private List<Integer> buildRowOrder(Position vector) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < boardRows; i++) {
            order.add(i);
        }
        if (vector.getX() == 1) {
            Collections.reverse(order);
        }
        return order;
    }

    private List<Integer> buildColumnOrder(Position vector) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < boardCols; i++) {
            order.add(i);
        }
        if (vector.getY() == 1) {
            Collections.reverse(order);
        }
        return order;
    }

    /**
     * Steps along the vector while cells are inside the board and free. Returns the last free cell
     * reached and the first blocked cell, which may lie outside the board; from row 0 with vector
     * (1,0) over an empty column the pair is row 3 and row 4.
     */
    private Position[] findSlideEnd(Position cell, Position vector) {
        Position farthest = new Position(cell.getX(), cell.getY());
        while (true) {
            Position checked = new Position(
                    farthest.getX() + vector.getX(),
                    farthest.getY() + vector.getY());
            if (!board.isCellWithinBounds(checked) || !board.isCellAvailable(checked)) {
                return new Position[]{farthest, checked};
            }
            farthest = checked;
        }
    }

    /**
     * Cheap check first: any empty cell means a move exists without scanning neighbours.
     */
    private boolean movesAvailable() {
        return board.hasAvailableCells() || hasMergeAvailable();
    }

    /**
     * Looks for any two equal neighbours in the four directions; merge marks are ignored because
     * this runs after the move has finished.
     */
    private boolean hasMergeAvailable() {
        for (int r = 0; r < boardRows; r++) {
            for (int c = 0; c < boardCols; c++) {
                Tile tile = board.getCellContent(new Position(r, c));
                if (tile == null) continue;

                for (int d = 0; d < 4; d++) {
                    Position vector = getDirection(d);
                    Position checked = new Position(
                            vector.getX() + r,
                            vector.getY() + c);
                    Tile neighbor = board.getCellContent(checked);

                    if (neighbor != null && neighbor.getValue() == tile.getValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean samePosition(Position a, Position b) {
        return a.getX() == b.getX() && a.getY() == b.getY();
    }

    /**
     * Level 11 during play; after keep-playing the static rewardBase applies.
     */
    private int getRewardLevel() {
        if (!isPlaying()) {
            return Game2048Engine.rewardBase;
        }
        return 11;
    }

    /**
     * Stage 2 ends the pending reward and raises the threshold through getRewardLevel.
     */
    public void setKeepPlaying() {
        rewardStage = 2;
        gameView.invalidate();
        gameView.refreshNeeded = true;
    }

    public boolean isPlaying() {
        return rewardStage != 2 && rewardStage != 3;
    }

    /**
     * Sends a new rewarded request when rewardedVideoAd.a() returns false.
     */
    @Override
    public void d() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

    @Override
    public void a() {
    }

    /**
     * Computes the same follow-up level as spawnRestoreTiles, shows it in a toast, and records the
     * reward both in memory and in storage.
     */
    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        int level;

        // Example: maxTileLevel 8 with progress 30 gives level 6; with progress 70 it gives 7.
        if (progressPercent < 50) {
            level = (int) maxTileLevel - 2;
            if (level < 1) level = 1;
        } else {
            level = (int) maxTileLevel - 1;
            if (level < 1) level = 1;
        }

        Toast.makeText(context,
                "Reward number " + Math.pow(maxTileLevel, 2.0) +
                        " and " + Math.pow(level, 2.0),
                Toast.LENGTH_LONG).show();

        // Stays true until startNewGame or resumeGame clears it.
        rewardedContinue = true;
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue4s", true);
        editor.commit();
    }

    /**
     * Shows the same failure message that checkGameOver uses.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }
}
