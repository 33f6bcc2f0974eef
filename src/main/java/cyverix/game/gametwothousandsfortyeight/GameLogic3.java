/*
 * Runs a 5x5 sliding-tile merge game whose tiles hold exponents, so a value v shows as 2^v, and
 * prompts for ads after a loss. moveTiles snapshots the state, slides and merges tiles in an order
 * that moves the leading tile first, and, if anything moved, commits the snapshot, spawns a tile
 * and recomputes moveCount, progress, a time-weighted realScore and the records kept in
 * SharedPreferences. undo restores the one committed snapshot. newGame and restoreGame clear the
 * board; restoreGame keeps the clock running and seeds tiles near the previous largest exponent.
 * gameState is -1 after a loss, odd and positive while moves are blocked after reaching the
 * target, and 2 after keepPlaying.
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
 * Implements the rewarded-video listener so the ad callbacks arrive here; onRewarded records the
 * reward both in a static flag and in a stored boolean.
 */
public class GameLogic3 implements RewardedVideoAdListener{

    /**
     * Used to build the Board and the TileAnimator and to bound the traversal loops; rows also
     * sets the number of random spawns, rows - 3.
     */
    final int rows = 5;
    final int columns = 5;
    private final GameView9 view;
    private final Context context;
    private InterstitialAd interstitialAd;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private RewardedVideoAd rewardedAd;
    private String rewardAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Static, so it is shared by every instance; newGame and restoreGame set it to false and
     * onRewarded sets it to true.
     */
    public static boolean rewardGranted = false;
    /**
     * Target exponent used by getTargetLevel once hasNotWon is false, in place of 11; the
     * constructor sets it.
     */
    private static int rewardLevel;

    public Board grid = null;
    public TileAnimator animator; //used to handle animations
    public int gameState = 0; //state of the game (win,lose,neither)
    public long score = 0; //current score
    public long highScore = 0; //high score
    /**
     * Undo runs in two stages: the *Snapshot fields are filled by saveSnapshot at the start of
     * every move attempt, and loadSnapshot copies them into the saved* fields only after a move
     * changes the board; undo reads only the saved* fields.
     */
    private long scoreSnapshot = 0; // Used to undo the previous valid move.
    public long savedScore = 0;
    private long lastRealScoreSnapshot = 0;
    public long lastRealScore = 0;
    private int progressSnapshot = 0;
    public int savedProgress = 0;
    public long savedRealScore = 0;
    private long maxExponentSnapshot = 1;
    public long savedMaxExponent = 1;
    private int moveCountSnapshot = 0;
    public int savedMoveCount = 0;
    /**
     * Seconds already played before the current startTime; restoreGame sets it to totalSeconds so
     * the clock continues.
     */
    public long previousSeconds = 0;
    private long realScoreSnapshotValue = 0;
    public int savedGameState = 0;
    private int stateSnapshot = 0;
    public long startTime; //store time since epoch when game started
    public boolean hasSnapshot;
    public long secondsSnapshot = 0;
    public long savedSeconds = 0;
    /**
     * Exponent of the largest tile; 2^maxExponent is its face value, for example 11 for 2048.
     */
    public long maxExponent = 1;
    public long maxRealScore = 0;
    /**
     * Best realScore reached while the largest tile was exactly 2048.
     */
    public long bestScoreAt2048 = 0;
    public long totalSeconds;
    public long elapsedSeconds;
    public long realScore = 0;
    /**
     * Holds the face value (2^exponent), not the exponent, unlike maxExponent.
     */
    public long maxReach = 1;
    /**
     * Computed in spawnTileAndUpdateStats and capped at 100.
     */
    public int progress = 0;
    public int moveCount = 0;

    /**
     * initAds starts loading both ads as soon as the logic is built, before any game begins.
     */
    public GameLogic3(Context context, GameView9 gameView) {
        totalSeconds = 0;
        elapsedSeconds = 0;
        lastRealScore = 0;
        this.context = context;
        this.view = gameView;
        rewardLevel = 101;
        initAds(this.context);
    }

    /**
     * Registers this object as the rewarded-video listener and requests a rewarded ad, then builds
     * a new interstitial with a listener whose c override requests another one. It is called from
     * the constructor, newGame and restoreGame, so every new or restored game requests ads again.
     */
    public void initAds(final Context context) {

        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * When a board already exists, saveSnapshot followed by loadSnapshot commits the finished
     * game's last values as the undo target before the grid is cleared.
     */
    public void newGame() {
        if (grid == null) {
            grid = new Board(rows, columns);
        } else {
            saveSnapshot();
            loadSnapshot();
            grid.clearGrid();
        }
        animator = new TileAnimator(rows, columns);
        highScore = getHighScore();
        maxReach = getMaxReach();
        maxRealScore = getMaxRealScore();
        bestScoreAt2048 = getBestScoreAt2048();
        // The stored records are read first and then compared with the finished game's values, so
        // a record set in the last moves is saved before score is reset below.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        // maxReach holds a face value, so it is compared with 2^maxExponent; with maxExponent 11
        // the comparison uses 2048.
        if (Math.pow(2.0, maxExponent) >= maxReach) {
            maxReach = (int) Math.pow(2.0, maxExponent);
            saveMaxReach();
        }
        rewardGranted = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        // Clears the stored reward flag so a reward earned in an earlier game does not carry over.
        prefEditor.putBoolean("isRewardedcontinue5sreverse", false);
        prefEditor.commit();
        score = 0;
        moveCount = 0;
        previousSeconds = 0;
        startTime = System.currentTimeMillis();
        // With rows 5 this places rows - 3 = 2 tiles, and each spawn also counts as a move, so a
        // fresh game starts at moveCount 2.
        // maxExponent is reset before the starting spawns, so their progress and record checks
        // use the new game's largest tile.
        maxExponent = 1;
        addStartingTiles();
        gameState = 0;
        view.redrawPending = true;
        view.refreshState();
        view.invalidate();
        initAds(context);
    }

    /**
     * Works like newGame but leaves score, moveCount, progress and maxExponent unchanged and
     * continues the clock, then seeds the board from the previous largest tile.
     */
    public void restoreGame() {
        if (grid == null) {
            grid = new Board(rows, columns);
        } else {
            saveSnapshot();
            loadSnapshot();
            grid.clearGrid();
        }
        animator = new TileAnimator(rows, columns);
        highScore = getHighScore();
        maxReach = getMaxReach();
        maxRealScore = getMaxRealScore();
        bestScoreAt2048 = getBestScoreAt2048();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (Math.pow(2.0, maxExponent) >= maxReach) {
            maxReach = (int) Math.pow(2.0, maxExponent);
            saveMaxReach();
        }
        rewardGranted = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putBoolean("isRewardedcontinue5sreverse", false);
        prefEditor.commit();
        // spawnTileAndUpdateStats adds newly elapsed time to previousSeconds, so the seconds
        // already played are kept.
        previousSeconds = totalSeconds;
        startTime = System.currentTimeMillis();
        addRestoredTiles();
        gameState = 0;
        view.redrawPending = true;
        view.refreshState();
        view.invalidate();
        initAds(context);
    }

    /**
     * Places a tile of maxExponent and a bonus tile two exponents lower when progress is below 50,
     * or one lower otherwise, with a minimum of 1. With maxExponent 9 and progress 40 this gives
     * 512 and 128. Two random spawns follow, and each adds a move.
     */
    private void addRestoredTiles() {
        if (grid.hasAvailableCells()) {
            addTile(new Tile(grid.randomAvailableCell(), (int) maxExponent));
            if (progress < 50) {
                int bonusValue = (int) maxExponent - 2;
                addTile(new Tile(grid.randomAvailableCell(), (bonusValue < 1 ? 1 : bonusValue)));
            } else {
                int bonusValue = (int) maxExponent - 1;
                addTile(new Tile(grid.randomAvailableCell(), (bonusValue < 1 ? 1 : bonusValue)));
            }
        }
        for (int i = 0; i < rows - 3; i++) {
            spawnTileAndUpdateStats();
        }
    }

    private void addStartingTiles() {
        for (int i = 0; i < rows - 3; i++) {
            spawnTileAndUpdateStats();
        }
    }

    /**
     * Called for starting tiles and after every move that changed the board. The move counter and
     * all statistics are updated even when no cell is free and no tile is placed.
     */
    private void spawnTileAndUpdateStats() {
        if (grid.hasAvailableCells()) {
            // About 90% of spawns are exponent 1 (face 2) and the rest exponent 2 (face 4).
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(grid.randomAvailableCell(), value);
            addTile(tile);
        }
        moveCount = moveCount + 1;
        // Progress falls as moves rise and climbs with the largest tile: with maxExponent 11, 90 *
        // 1024 = 92160, and dividing by 1000 moves gives 92.
        progress = (int) (((90.0 * (Math.pow(2.0,maxExponent) / 2)) / moveCount));
        if (progress >= 100) {
            progress = 100;
        }
        // The cast applies to the millisecond difference before the integer division, so time is
        // cut down to whole seconds: 2500 ms adds 2.
        totalSeconds = previousSeconds + (int)(System.currentTimeMillis() - startTime) / 1000;
        elapsedSeconds = totalSeconds;
        // The guard keeps the division by elapsedSeconds from running with zero seconds during
        // the first second of a game.
        if (elapsedSeconds == 0) {
            realScore = 0;
        } else {
            // moves per second is computed with floating division
            realScore = (int)(progress * Math.pow(2.0, maxExponent) * ((double) moveCount / elapsedSeconds) / 25.0 * 1.3);
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // Updates only while the largest tile is exactly 2048; once a larger tile appears, this
        // record no longer changes.
        if (Math.pow(2.0,maxExponent) == 2048 && realScore > bestScoreAt2048) {
            bestScoreAt2048 = realScore;
            saveBestScoreAt2048();
        }
        if (Math.pow(2.0,maxExponent) > maxReach) {
            maxReach = (int) Math.pow(2.0,maxExponent);
            saveMaxReach();
        }
    }

    /**
     * Every spawned or restored tile is inserted and given animation type -1 at its cell.
     */
    private void addTile(Tile newTile) {
        grid.insertTile(newTile);
        animator.startAnimation(newTile.getX(), newTile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * commit writes synchronously. Each key string appears in exactly one save method and one get
     * method, so the two must be changed together.
     */
    private void saveHighScore() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putLong("high_score5 sreverse", highScore);
        prefEditor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putLong("high_max_reach5 sreverse", maxReach);
        prefEditor.commit();
    }

    private void saveBestScoreAt2048() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putLong("max_realscore_20485 sreverse", bestScoreAt2048);
        prefEditor.commit();
    }

    private void saveMaxRealScore() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putLong("max_realscore5 sreverse", maxRealScore);
        prefEditor.commit();
    }

    /**
     * Returns 0 when nothing has been stored yet; the other getters below work the same way.
     */
    public long getHighScore() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("high_score5 sreverse", 0);
    }

    public long getMaxReach() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("high_max_reach5 sreverse", 0);
    }

    public long getBestScoreAt2048() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("max_realscore_20485 sreverse", 0);
    }

    public long getMaxRealScore() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("max_realscore5 sreverse", 0);
    }

    /**
     * moveTiles uses mergedFrom to stop a tile that was just created by a merge from merging again
     * in the same move, so the marks are cleared before each move.
     */
    private void clearMergedTiles(){
        for (Tile[] array : grid.field) {
            for (Tile tile : array) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * The old cell is cleared before the new one is written, so when newPosition is the tile's own
     * cell the tile stays in place; the reverse order would erase it.
     */
    private void moveTile(Tile tile, Position newPosition) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[newPosition.getX()][newPosition.getY()] = tile;
        tile.updatePosition(newPosition);
    }

    /**
     * Must follow saveSnapshot: it commits the captured values, together with the grid's saved
     * tiles, into the saved* fields and arms undo.
     */
    private void loadSnapshot() {
        grid.saveTiles();
        hasSnapshot = true;
        savedScore = scoreSnapshot;
        savedProgress = progressSnapshot;
        savedSeconds = secondsSnapshot;
        savedRealScore = realScoreSnapshotValue;
        savedMaxExponent = maxExponentSnapshot;
        savedMoveCount = moveCountSnapshot;
        savedGameState = stateSnapshot;
    }
    /**
     * Runs on every move attempt; because the capture is committed only when the board changes, a
     * move that changes nothing leaves the previous undo target unchanged.
     */
    private void saveSnapshot(){
        grid.prepareSaveTiles();
        scoreSnapshot = score;
        realScoreSnapshotValue = realScore;
        maxExponentSnapshot = maxExponent;
        progressSnapshot = progress;
        secondsSnapshot = elapsedSeconds;
        moveCountSnapshot = moveCount;
        stateSnapshot = gameState;
    }

    /**
     * Only one step back: hasSnapshot is cleared, so a second undo does nothing until another move
     * commits a snapshot. Restoring gameState lets undo leave game over or a win state.
     * maxExponent is rolled back too; the saved records are not.
     */
    public void undo() {
        if (hasSnapshot) {
            hasSnapshot = false;
            animator.cancelAnimations();
            grid.revertTiles();
            score = savedScore;
            moveCount = savedMoveCount;
            // Only elapsedSeconds is rolled back; startTime and previousSeconds stay as they are,
            // so the next spawn recomputes the time from the clock.
            elapsedSeconds = savedSeconds;
            realScore = savedRealScore;
            maxExponent = savedMaxExponent;
            progress = savedProgress;
            gameState = savedGameState;
            view.redrawPending = true;
            view.invalidate();
        }
    }

    /**
     * Odd positive states: 1 after the first time the target is reached, 3 after rewardLevel is
     * reached. While this is true, isPlaying is false and moveTiles returns early.
     */
    public boolean isContinueMode() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean isPlaying() {
        return !isContinueMode() && !isGameOver();
    }

    /**
     * dir indexes getDirectionVector: 0 up, 1 right, 2 down, 3 left; other values index outside
     * its array. Animations are cancelled before the isPlaying check, so they stop even when the
     * move is refused.
     */
    public void moveTiles(int dir){
        animator.cancelAnimations();
        if (!isPlaying()) return;
        saveSnapshot();
        Position vector = getDirectionVector(dir);
        // When moving right (x +1) or down (y +1) the order is reversed, so the tile nearest the
        // destination edge moves first and the cells it fills or leaves are seen by the tiles
        // behind it.
        List<Integer> traversalsX = buildRowOrder(vector);
        List<Integer> traversalsY = buildColumnOrder(vector);
        boolean moved = false;
        clearMergedTiles();
        for (int xx : traversalsX) {
            for (int yy : traversalsY) {
                Position cell = new Position(xx, yy);
                Tile tile = grid.getCellContent(cell);
                if (tile != null) {
                    Position[] positions = findSlideTarget(cell, vector);
                    Tile next = grid.getCellContent(positions[1]);
                    // A tile cannot merge into one already made by a merge in this move: exponents
                    // 1,1,2 moved left give 2,2, not 3.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        // Exponents add one per merge: two 8s (3) make a 16 (4).
                        Tile newTile = new Tile(positions[1], tile.getValue() + 1);
                        newTile.setMergedFrom(new Tile[]{tile, next});
                        grid.insertTile(newTile);
                        grid.removeTile(tile);
                        // The old tile's position is moved to the merge cell so the samePosition
                        // check below counts it as moved.
                        tile.updatePosition(positions[1]);
                        int[] extras = new int[]{xx, yy};
                        animator.startAnimation(newTile.getX(), newTile.getY(), 0, 100000000L, 0L, extras);
                        animator.startAnimation(newTile.getX(), newTile.getY(), 1, 100000000L, 100000000L, null);
                        // Adds the square of the new exponent divided by 10 and truncated: a merge
                        // into 2048 (11) adds 12, and a merge into 8 (3) adds 0. score is also
                        // truncated to int before the addition.
                        score = (int)score + (int)(Math.pow(newTile.getValue(),2.0)/10);
                        highScore = Math.max(score, highScore);
                        // Before a win the target is 11 (2048); reaching it moves gameState from 0
                        // to 1, or from 2 to 3 once rewardLevel applies, and refreshScores saves
                        // the records.
                        if (newTile.getValue() >= getTargetLevel() && isContinueMode() == false) {
                            gameState = gameState + 1;
                            refreshScores();
                        }
                        if (Math.pow(2.0,newTile.getValue()) >= maxReach) {
                            maxReach = (int) Math.pow(2.0,newTile.getValue());
                            saveMaxReach();
                        }
                        if (newTile.getValue() >= maxExponent) {
                            maxExponent = newTile.getValue();
                        }
                    } else {
                        // Covers both an empty path and a blocking neighbour that cannot merge;
                        // the tile slides to the farthest free cell, which may be its own.
                        moveTile(tile, positions[0]);
                        int[] extras = new int[]{xx, yy, 0};
                        animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0L, extras);
                    }
                    if (!samePosition(cell, tile)) {
                        moved = true;
                    }
                }
            }
        }
        // Only a move that changed the board commits the snapshot, spawns a tile and checks for a
        // loss; a move that changes nothing adds no tile.
        if (moved) {
            loadSnapshot();
            spawnTileAndUpdateStats();
            offerRewardOrEnd();
        }
        view.refreshState();
        view.invalidate();
    }

    /**
     * The game is lost when no cell is free and no neighbours share a value, unless moves are
     * already blocked by continue mode. When rewardedAd.a() is true, a dialog opens after 900 ms;
     * otherwise an interstitial follows if interstitialAd.a() is true, and the failure toast is
     * shown in either case.
     */
    private void offerRewardOrEnd() {
        if (hasNoMoves() && !isContinueMode()) {
            gameState = -1;
            refreshScores();
            if (rewardedAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.rewarddialogtitle);
                        builder.setMessage(R.string.rewarddialogmessage);
                        // The dialog cannot be dismissed, so one of the two buttons must be
                        // chosen; each starts its ad after a further 600 ms.
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInterstitialAd();
                                    }
                                }, 600);
                            }
                        });
                        builder.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRewardedAd();
                                    }
                                }, 600);

                            }
                        });
                        builder.show();
                    }
                }, 900);
            } else {
                if (interstitialAd.a()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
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
     * Both branches end by calling b(); the first branch issues a new load request first.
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

    private void showRewardedAd() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());
            rewardedAd.b();
        } else if (rewardedAd.a()) {
            rewardedAd.b();
        }
    }

    /**
     * Starts an animation not tied to a cell (-1, -1) and saves any record the current values
     * beat. It is called on reaching the target and on a loss.
     */
    private void refreshScores() {
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (Math.pow(2.0,maxExponent) >= maxReach) {
            maxReach = (int)Math.pow(2.0,maxExponent);
            saveMaxReach();
        }
    }

    /**
     * The array is rebuilt on each call; x is the first index of the grid's field and y the
     * second.
     */
    private Position getDirectionVector(int direction) {
        Position[] map = {
                new Position(0, -1),//up
                new Position(1, 0),//right
                new Position(0, 1),//down
                new Position(-1, 0)//left
        };
        return map[direction];
    }

    private List<Integer> buildRowOrder(Position vector) {
        List<Integer> positions = new ArrayList<>();
        for (int a = 0; a < rows; a++) {
            positions.add(a);
        }
        if (vector.getX() == 1) {
            Collections.reverse(positions);
        }
        return positions;
    }

    private List<Integer> buildColumnOrder(Position vector) {
        List<Integer> positions = new ArrayList<>();
        for (int a = 0; a < columns; a++) {
            positions.add(a);
        }
        if (vector.getY() == 1) {
            Collections.reverse(positions);
        }
        return positions;
    }

    /**
     * Steps from cell while the next position is in bounds and empty. It returns the last free
     * position, or cell itself, and then the first blocker or out-of-bounds position. For example,
     * (0,3) moving up past empty (0,2) and (0,1) to an occupied (0,0) gives {(0,1), (0,0)}.
     */
    private Position[] findSlideTarget(Position cell, Position direction) {
        Position previous;
        Position next = new Position(cell.getX(), cell.getY());
        do {
            previous = next;
            next = new Position(previous.getX() + direction.getX(), previous.getY() + direction.getY());
        } while (grid.isCellWithinBounds(next) && grid.isCellAvailable(next));
        return new Position[]{previous, next};
    }

    private boolean hasNoMoves() {
        return !(grid.hasAvailableCells() ||
                hasMergeAvailable());
    }

    /**
     * Checks all four neighbours of every tile and returns at the first equal pair; it ignores
     * mergedFrom, since it runs after the move has finished.
     */
    private boolean hasMergeAvailable() {
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < columns; y++) {
                Tile tile = grid.getCellContent(new Position(x, y));
                if (tile != null) {
                    for (int i = 0; i < 4; i++) {
                        Position direction = getDirectionVector(i);
                        Position target = new Position(x + direction.getX(), y + direction.getY());
                        Tile other = grid.getCellContent(target);
                        if (other != null && other.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A Tile can be passed as b, so this compares a tile's current coordinates with a cell.
     */
    private boolean samePosition(Position a, Position b) {
        return a.getX() == b.getX() && a.getY() == b.getY();
    }

    /**
     * 11 (face 2048) until a win is recorded, then rewardLevel.
     */
    private int getTargetLevel() {
        if (!hasNotWon()) {
            return rewardLevel;
        } else {
            return 11;
        }
    }

    /**
     * State 2 is even, so moves resume, and it makes hasNotWon false, which switches the target to
     * rewardLevel.
     */
    public void keepPlaying() {
        gameState = 2;
        view.invalidate();
        view.redrawPending = true;
    }

    public boolean hasNotWon() {
        return gameState != 2 && gameState != 3;
    }

    @Override
    public void d() {
        // Requests a new rewarded ad when rewardedAd.a() returns false.
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue = 1;
        if (progress < 50) {
            bonusValue = (int) maxExponent - 2;
            if (bonusValue < 1) {
                bonusValue = 1;
            }
        } else {
            bonusValue = (int) maxExponent - 1;
            if (bonusValue < 1) {
                bonusValue = 1;
            }
        }
        Toast.makeText(context, "Reward number " + Math.pow(101 - maxExponent, 2.0) + " and " + Math.pow(101 - bonusValue, 2.0), Toast.LENGTH_LONG).show();
        rewardGranted = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putBoolean("isRewardedcontinue5sreverse", true);
        prefEditor.commit();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    /**
     * These remaining listener callbacks have empty bodies, so their events change no game state.
     */
    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }
}
