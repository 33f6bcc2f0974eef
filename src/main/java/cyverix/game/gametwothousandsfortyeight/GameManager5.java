/*
 * Runs a 2048-style sliding tile game on a 5×5 board, where each tile stores an exponent, and
 * keeps score, timing and best-ever records in default shared preferences. A move takes a
 * direction index and slides and merges tiles in traversal order. Only if something moved does it
 * commit the undo snapshot, spawn a tile (which also recomputes progress, realScore and the stored
 * records) and check for a loss. Undo uses two steps: prepareUndo copies live values into backup
 * fields before every move, and commitUndo promotes them to the saved fields only when the board
 * changed. gameState ties play together: 0 playing, 1 won, 2 continued after a win, 3 won again,
 * -1 lost. On a loss it offers a rewarded video or an interstitial through the mobile ads library,
 * and a reward sets a persisted flag.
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
 * Implements the rewarded video listener so reward and load callbacks arrive on this manager; the
 * view passed in is redrawn after each state change.
 */
public class GameManager5 implements RewardedVideoAdListener {

    /**
     * Exponent a merged tile must reach to win once the game has been continued; set to 27 in the
     * constructor and returned by getWinLevel while gameState is 2 or 3.
     */
    private static int winLevel;
    private final Context context;
    /**
     * Board size; getRowOrder, getColumnOrder and hasAdjacentEqual loop to the literal 5, so they
     * must change together with these.
     */
    final int rows = 5;
    final int cols = 5;
    public Board board = null;
    public TileAnimator animator;
    /**
     * True only between a commitUndo and the next undo, which makes undo single-level.
     */
    public boolean hasSavedState;
    public long score = 0;
    public long highScore = 0;
    /**
     * The saved* fields hold the snapshot that undo restores; the backup* fields hold the pending
     * copy from prepareUndo, which becomes the snapshot only when commitUndo runs.
     */
    public long savedScore = 0;
    private long backupScore = 0;
    public long reservedLong = 0;
    private long backupReservedLong = 0;
    /**
     * Odd positive values count as won, so 1 and 3 are wins while 2 means play continued past the
     * first win.
     */
    public int gameState = 0;
    public int savedGameState = 0;
    private int backupGameState = 0;
    public int savedProgress = 0;
    private int backupProgress = 0;
    public long savedRealScoreBackup = 0;
    public long savedBestLevel = 1;
    private long backupBestLevel = 1;
    public int savedMoves = 0;
    private int backupMoves = 0;
    /**
     * Seconds accumulated before startTime; continueGame carries totalSeconds over here so the
     * clock keeps running across a continue, while restartGame zeroes it.
     */
    public long pausedSeconds = 0;
    private long backupRealScore = 0;
    /**
     * Percentage from 0 to 100, derived in spawnTile from bestLevel and moves.
     */
    public int progress = 0;
    public int moves = 0;
    /**
     * Best-ever tile face value (a power of two, not an exponent), persisted under
     * "high_max_reach5 reverse".
     */
    public long highestTile = 1;
    public long savedElapsedSeconds = 0;
    public long backupElapsedSeconds = 0;
    /**
     * Speed-weighted score recomputed on each spawn; see spawnTile.
     */
    public long realScore = 0;
    /**
     * Largest exponent merged in the current game, so 2^bestLevel is the current top tile;
     * restartGame resets it to 1.
     */
    public long bestLevel = 1;
    /**
     * Best realScore recorded while the top tile was exactly 2048, that is bestLevel 11.
     */
    public long realScoreAt2048 = 0;
    public long highestRealScore = 0;
    /**
     * Wall-clock milliseconds when the current run started or resumed.
     */
    public long startTime = 0;
    public long totalSeconds = 0;
    public long elapsedSeconds = 0;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;

    /**
     * Static and persisted under "isRewardedcontinue5reverse"; onRewarded sets it true and
     * restartGame and continueGame clear it.
     */
    public static boolean rewarded = false;
    private final GameView7 view;

    /**
     * The constructor does not build the board, so restartGame or continueGame must run before
     * move, undo or anything else that touches board or animator.
     */
    public GameManager5(Context context, GameView7 view) {
        this.context = context;
        this.view = view;
        winLevel = 27;
        initAds(this.context);

    }

    /**
     * Called from the constructor and again at the end of restartGame and continueGame; each call
     * replaces the interstitial with a new instance and issues fresh load requests for both ad
     * types.
     */
    public void initAds(Context context) {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardAdUnitId,
                new AdRequest.Builder()
                        .build());


        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest interstitialAdsrequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(interstitialAdsrequest);
        // The c() override issues a new load request on the current interstitial field with the
        // same unit id.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                // load next interstitial ad
                AdRequest interstitialAdsrequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(interstitialAdsrequest);
            }
        });
    }

    /**
     * Starts a new game; when a board already exists, the finished game is snapshotted first, so
     * an undo right after a restart brings the old board back.
     */
    public void restartGame() {
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            // prepareUndo must come first: commitUndo alone would promote stale backups left by
            // the previous move.
            prepareUndo();
            commitUndo();
            board.clearGrid();
        }
        animator = new TileAnimator(rows, cols);
        highScore = loadHighScore();
        highestTile = loadBestLevel();
        highestRealScore = loadRealScore();
        realScoreAt2048 = load2048RealScore();
        // Flushes the finished game's score, realScore and top tile into the stored records before
        // they are reset below.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= highestRealScore) {
            highestRealScore = realScore;
            saveRealScore();
        }
        if (Math.pow(2, bestLevel) >= highestTile) {
            // Records the face value, so bestLevel 11 is stored as 2048.
            highestTile = (int) Math.pow(2, bestLevel);
            saveBestLevel();
        }
        // Every new game clears the reward flag both in memory and in preferences.
        rewarded = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5reverse", rewarded);
        editor.commit();
        score = 0;
        moves = 0;
        pausedSeconds = 0;
        startTime = System.currentTimeMillis();
        // bestLevel is reset before the starting tiles, so their progress and realScore use the
        // new game's level.
        bestLevel = 1;
        addStartingTiles();
        gameState = 0;

        view.needsRefresh = true;
        view.prepareRedraw();
        view.invalidate();
        initAds(context);
    }

    /**
     * Resumes after a loss with score, moves and bestLevel kept; the board is cleared and refilled
     * by addContinueTiles.
     */
    public void continueGame() {
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            prepareUndo();
            commitUndo();
            board.clearGrid();
        }
        animator = new TileAnimator(rows, cols);
        highScore = loadHighScore();
        highestTile = loadBestLevel();
        highestRealScore = loadRealScore();
        realScoreAt2048 = load2048RealScore();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= highestRealScore) {
            highestRealScore = realScore;
            saveRealScore();
        }
        if (Math.pow(2, bestLevel) >= highestTile) {
            highestTile = (int) Math.pow(2, bestLevel);
            saveBestLevel();
        }
        rewarded = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5reverse", rewarded);
        editor.commit();
        // Carrying totalSeconds into pausedSeconds and resetting startTime keeps elapsed time
        // continuous, so realScore's moves-per-second ratio covers the whole run.
        pausedSeconds = totalSeconds;
        startTime = System.currentTimeMillis();
        addContinueTiles();

        gameState = 0;

        view.needsRefresh = true;
        view.prepareRedraw();
        view.invalidate();
        initAds(context);
    }


    /**
     * Refills a cleared board with a tile of the previous top exponent and a bonus tile, then two
     * ordinary spawns. Example: bestLevel 10 with progress 40 gives exponents 10 and 8, while
     * progress 60 makes the bonus 9. Bonus exponents below 1 are raised to 1.
     */
    private void addContinueTiles() {
        if (board.hasAvailableCells()) {
            addTile(new Tile(board.randomAvailableCell(), (int) bestLevel));
            if (progress < 50) {

                int bonusValue = (int) bestLevel - 2;
                if (bonusValue < 1) bonusValue = 1;
                addTile(new Tile(board.randomAvailableCell(), bonusValue));
            } else {
                int bonusValue = (int) bestLevel - 1;
                if (bonusValue < 1) bonusValue = 1;
                addTile(new Tile(board.randomAvailableCell(), bonusValue));
            }
        }

        // Each spawnTile also counts a move, so a continue adds 2 to moves.
        for (int i = 0; i < 2; i++) {
            spawnTile();
        }
    }

    /**
     * Two spawns, each counting as a move, so a new game starts with moves at 2 and progress at 45
     * (2 / 2 × 90 = 90, then 90 / 2).
     */
    private void addStartingTiles() {
        for (int i = 0; i < 2; i++) {
            spawnTile();
        }
    }

    /**
     * Adds a random tile, counts a move and refreshes every derived metric and stored record; it
     * runs for starting tiles and after each board-changing move.
     */
    private void spawnTile() {
        if (board.hasAvailableCells()) {
            // Exponent 1 (face 2) nine times out of ten, otherwise exponent 2 (face 4).
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            addTile(tile);
        }
        // moves is incremented before the division below, so the divisor is at least 1.
        moves += 1;
        // The cast applies to the product before integer division by moves. Example: bestLevel 5
        // and 20 moves give 32 / 2 × 90 = 1440, then 1440 / 20 = 72; fewer moves for the same top
        // tile raise progress, which is capped at 100.
        progress = (int) ((Math.pow(2, bestLevel) / 2) * 90) / moves;
        if (progress >= 100) progress = 100;

        // The int cast applies to the millisecond difference, which is then divided by 1000 as
        // integers, so partial seconds are dropped.
        totalSeconds = pausedSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;
        elapsedSeconds = totalSeconds;
        // During the first second totalSeconds is 0, and this guard keeps the ratio from dividing
        // by it. Example otherwise: progress 72, bestLevel 5 and 20 moves in 10 seconds give 72 ×
        // 32 × 2 / 25 = 184.32, times 1.3 = 239.6, stored as 239.
        if (totalSeconds == 0)
            realScore = 0;
        else
            realScore = (int) ((progress * (Math.pow(2, bestLevel)) * ((double) moves / elapsedSeconds) / 25) * 1.3);
        if (realScore >= highestRealScore) {
            highestRealScore = realScore;
            saveRealScore();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // Only while the top tile is exactly 2048 (bestLevel 11) is the best realScore also
        // tracked separately.
        if (Math.pow(2, bestLevel) == 2048) {
            if (realScore > realScoreAt2048) {
                realScoreAt2048 = realScore;
                save2048RealScore();
            }
        }
        if (Math.pow(2, bestLevel) > highestTile) {
            highestTile = (int) Math.pow(2, bestLevel);
            saveBestLevel();
        }
    }

    /**
     * Every spawned tile goes through here, so each board insert is paired with its appear
     * animation.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        // Passes -1 as the third argument, where move passes 0 for slides and 1 for merges.
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000, 100000000, null);
    }

    /**
     * Each save writes one key with commit(), which writes synchronously; the load methods read
     * the same keys and default to 0.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score5 reverse", highScore);
        editor.commit();
    }

    private void saveBestLevel() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach5 reverse", highestTile);
        editor.commit();
    }

    private void save2048RealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20485 reverse", realScoreAt2048);
        editor.commit();
    }

    private void saveRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore5 reverse", highestRealScore);
        editor.commit();
    }

    public long loadHighScore() {

        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score5 reverse", 0);
    }

    public long loadBestLevel() {

        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach5 reverse", 0);
    }


    public long load2048RealScore() {

        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20485 reverse", 0);
    }

    public long loadRealScore() {

        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore5 reverse", 0);
    }


    /**
     * Clearing mergedFrom on every occupied tile at the start of a move means the check in move
     * blocks a second merge into a tile only within the same move.
     */
    private void clearMergedTiles() {
        for (Tile[] row : board.field) {
            for (Tile tile : row) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * The old cell is cleared before the new one is set, so moving a tile onto its own position
     * leaves it in place instead of emptying the cell.
     */
    private void moveTile(Tile tile, Position pos) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[pos.getX()][pos.getY()] = tile;
        tile.updatePosition(pos);
    }

    /**
     * Second step of the undo snapshot: promotes the values taken by prepareUndo to the saved
     * fields and has the board keep its prepared tiles.
     */
    private void commitUndo() {
        board.saveTiles();
        hasSavedState = true;
        savedScore = backupScore;
        savedProgress = backupProgress;
        savedElapsedSeconds = backupElapsedSeconds;
        savedRealScoreBackup = backupRealScore;
        savedBestLevel = backupBestLevel;
        savedMoves = backupMoves;
        savedGameState = backupGameState;
    }


    /**
     * First step: records live values without touching the snapshot, so a move that changes
     * nothing leaves the previous snapshot intact.
     */
    private void prepareUndo() {
        board.prepareSaveTiles();
        backupScore = score;
        backupRealScore = realScore;
        backupBestLevel = bestLevel;
        backupProgress = progress;
        backupElapsedSeconds = elapsedSeconds;
        backupMoves = moves;
        backupGameState = gameState;
    }

    /**
     * Restores the last committed snapshot once; clearing hasSavedState makes a second undo do
     * nothing until another commit. Stored records such as highScore stay as they are.
     */
    public void undo() {
        if (hasSavedState) {
            hasSavedState = false;
            animator.cancelAnimations();
            board.revertTiles();
            score = savedScore;
            moves = savedMoves;
            elapsedSeconds = savedElapsedSeconds;
            realScore = savedRealScoreBackup;
            bestLevel = savedBestLevel;
            progress = savedProgress;
            gameState = savedGameState;
            view.needsRefresh = true;
            view.invalidate();
        }
    }

    /**
     * True for gameState 1 and 3; 2 (continued) and -1 (lost) are not wins.
     */
    public boolean isWonState() {
        return (gameState > 0) && ((gameState % 2) != 0);
    }



    public boolean isLost() {
        return gameState == -1;
    }

    /**
     * Playing covers states 0 and 2.
     */
    public boolean isPlaying() {
        return !(isWonState() || isLost());
    }

    /**
     * direction indexes getDirection's vectors (0,-1), (1,0), (0,1), (-1,0); any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public void move(int direction) {
        // Pending animations are cancelled even when the move is then ignored because the game is
        // won or lost.
        animator.cancelAnimations();
        if (!isPlaying()) {
            return;
        }
        // Pre-move values are captured now but committed only if something moves.
        prepareUndo();

        Position vector = getDirection(direction);
        // Traversal starts at the edge the tiles move toward, so front tiles settle first and the
        // ones behind slide up against them.
        List<Integer> xTraversal = getRowOrder(vector);
        List<Integer> yTraversal = getColumnOrder(vector);
        boolean moved = false;

        clearMergedTiles();

        for (int x : xTraversal) {
            for (int y : yTraversal) {
                Position cellPos = new Position(x, y);
                Tile tile = board.getCellContent(cellPos);

                if (tile != null) {

                    // positions[0] is the cell the tile can slide to; positions[1] is the first
                    // blocking cell beyond it, which may lie off the board.
                    Position[] positions = findFarthestPosition(cellPos, vector);
                    Tile next = board.getCellContent(positions[1]);

                    // Merges only with an equal exponent that was not itself made by a merge this
                    // move, so faces 2,2,4 moved left end as 4,4 rather than 8.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        // The merged tile gets exponent + 1 at the blocking cell; two 8s (exponent
                        // 3) become exponent 4, a 16.
                        Tile merged = new Tile(positions[1], tile.getValue() + 1);
                        Tile[] temp = new Tile[2];
                        temp[0] = tile;
                        temp[1] = next;
                        merged.setMergedFrom(temp);

                        board.insertTile(merged);
                        // The moving tile leaves the board while the merged tile is inserted at
                        // next's cell; updating tile's position afterwards lets the samePosition
                        // check below see that it moved.
                        board.removeTile(tile);
                        tile.updatePosition(positions[1]);

                        int[] extras = new int[2];
                        extras[0] = x;
                        extras[1] = y;
                        animator.startAnimation(merged.getX(), merged.getY(), 0, 100000000, 0, extras);
                        animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000, 100000000, null);
                        // Score gains the merged exponent squared over ten, truncated: a 16
                        // (exponent 4) adds 1, a 2048 (exponent 11) adds 12, and merges into 4 or
                        // 8 add nothing.
                        score = (int) score + (int) (Math.pow(merged.getValue(), 2) / 10);
                        highScore = Math.max(score, highScore);

                        // The first win needs exponent 11 (2048); after setContinued the target
                        // becomes winLevel. The increment turns 0 into 1 or 2 into 3.
                        if (merged.getValue() >= getWinLevel() && !isWonState()) {
                            gameState += 1;
                            saveAndRefresh();
                        }
                        if (Math.pow(2, merged.getValue()) >= highestTile) {
                            highestTile = (int) Math.pow(2, merged.getValue());
                            saveBestLevel();
                        }
                        if (merged.getValue() >= bestLevel) {
                            bestLevel = merged.getValue();
                        }

                    } else {
                        moveTile(tile, positions[0]);
                        int[] extras = new int[3];
                        extras[0] = x;
                        extras[1] = y;
                        extras[2] = 0;
                        animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000, 0, extras);
                    }


                    // The tile is passed as a Position here, with its coordinates already updated
                    // above.
                    if (!samePosition(cellPos, tile)) {
                        moved = true;
                    }
                }
            }
        }

        // Committing only on a real move keeps the earlier undo snapshot when the direction was
        // blocked; the spawn and loss check also run only then.
        if (moved) {
            commitUndo();
            spawnTile();
            checkGameOver();
        }
        view.prepareRedraw();
        view.invalidate();
    }

    /**
     * Marks the loss and flushes records. After 900 ms it shows the reward dialog when
     * rewardedAd.a() is true; otherwise it shows an interstitial and a failure toast.
     */
    private void checkGameOver() {
        // hasMovesLeft() is true while an empty cell or equal neighbours remain, so this branch runs
        // only when no move is left and the game is not won.
        if (!hasMovesLeft() && !isWonState()) {
            gameState = -1;
            saveAndRefresh();
            if (rewardedAd.a()) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle(R.string.rewarddialogtitle);
                        builder.setMessage(R.string.rewarddialogmessage);

                        // The dialog stays open when the user taps outside it
                        builder.setCancelable(false);


                        // "No" shows the interstitial ad
                        builder
                                .setNegativeButton(
                                        R.string.rewarddialogno,
                                        new DialogInterface
                                                .OnClickListener() {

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

                        // "Yes" shows the reward video ad
                        builder
                                .setPositiveButton(
                                        R.string.rewarddialogyes,
                                        new DialogInterface
                                                .OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showRewardAd();
                                                    }
                                                }, 600);

                                            }
                                        });
                        builder
                                .show();

                    }
                }, 900);


            } else {
                // The toast below is shown whether or not this interstitial branch runs.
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
     * Both branches end in b(); when a() is false, a new load request is issued first.
     */
    private void showInterstitialAd(){
        // Show the interstitial ad

        if(!interstitialAd.a()) {
            AdRequest interstitialAdsrequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(interstitialAdsrequest);
            interstitialAd.b();
        } else if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }
    /**
     * Same pattern as showInterstitialAd, for the rewarded ad with its own unit id.
     */
    private void showRewardAd() {
        // Show reward video ad
        if(!rewardedAd.a()) {
            rewardedAd.loadAd(rewardAdUnitId,
                    new AdRequest.Builder().build());
            rewardedAd.b();
        } else if (rewardedAd.a()) {
            rewardedAd.b();
        }
    }

    /**
     * Starts an animation at (-1, -1) rather than at a tile cell and flushes the score, realScore
     * and top-tile records; move calls it on a win and checkGameOver on a loss.
     */
    private void saveAndRefresh() {
        animator.startAnimation(-1, -1, 0, 500000000, 200000000, null);
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= highestRealScore) {
            highestRealScore = realScore;
            saveRealScore();
        }
        if (Math.pow(2, bestLevel) >= highestTile) {
            highestTile = (int) Math.pow(2, bestLevel);
            saveBestLevel();
        }
    }


    /**
     * Shared by move and hasAdjacentEqual, whose callers pass raw indexes, so the order of the
     * vectors must stay as is.
     */
    private Position getDirection(int index) {
        Position[] map = {
                new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0)
        };
        return map[index];
    }

    /**
     * Returns 0..4, reversed to 4..0 when moving toward +x.
     */
    private List<Integer> getRowOrder(Position direction) {
        List<Integer> traversal = new ArrayList<>();
        for (int x = 0; x < 5; x++) {
            traversal.add(x);
        }
        if (direction.getX() == 1) {
            Collections.reverse(traversal);
        }
        return traversal;
    }

    private List<Integer> getColumnOrder(Position direction) {
        List<Integer> traversal = new ArrayList<>();
        for (int y = 0; y < 5; y++) {
            traversal.add(y);
        }
        if (direction.getY() == 1) {
            Collections.reverse(traversal);
        }
        return traversal;
    }

    // Returns the farthest free cell in the given direction and the cell right after it
    private Position[] findFarthestPosition(Position cell, Position direction) {
        // Example: a tile at (0,2) moving (0,-1) in an empty column steps through (0,1) and (0,0),
        // stops at (0,-1) off the board, and returns [(0,0), (0,-1)]. If the neighbouring cell is
        // occupied, the first result is the start cell itself.
        Position previous;
        Position nextCell = new Position(cell.getX(), cell.getY());

        do {
            previous = nextCell;
            nextCell = new Position(previous.getX() + direction.getX(), previous.getY() + direction.getY());
        } while (board.isCellWithinBounds(nextCell) && board.isCellAvailable(nextCell));

        Position[] positions = new Position[2];
        positions[0] = previous;
        positions[1] = nextCell;
        return positions;
    }

    private boolean hasMovesLeft() {
        return board.hasAvailableCells() || hasAdjacentEqual();
    }

    /**
     * Tests all four neighbours of every tile, so each adjacent pair is checked from both sides;
     * it returns on the first equal pair.
     */
    private boolean hasAdjacentEqual() {
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                Tile tile = board.getCellContent(new Position(x, y));
                if (tile != null) {
                    for (int direction = 0; direction < 4; direction++) {
                        Position vector = getDirection(direction);
                        Position cell = new Position(vector.getX() + x, vector.getY() + y);
                        Tile other = board.getCellContent(cell);
                        if (other != null && other.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean samePosition(Position pos, Position other) {
        return pos.getX() == other.getX() && pos.getY() == other.getY();
    }


    /**
     * Win exponent: 11 (2048) until the game is continued, then winLevel.
     */
    private int getWinLevel() {
        return canContinue() ? 11 : winLevel;
    }

    /**
     * Used after the first win to let play go on; state 2 counts as playing and raises the win
     * target.
     */
    public void setContinued() {
        gameState = 2;
        view.invalidate();
        view.needsRefresh = true;
    }

    /**
     * False only in states 2 and 3, once the game has been continued.
     */
    public boolean canContinue() {
        return (gameState == 2 || gameState == 3) ? false : true;
    }





    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    /**
     * Requests a new rewarded ad whenever rewardedAd.a() is false.
     */
    @Override
    public void d() {
        // Preload the next reward ad
        if(!rewardedAd.a()) {
            rewardedAd.loadAd(rewardAdUnitId,
                    new AdRequest.Builder().build());
        }
    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    /**
     * Shows the same failure toast for any error code.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    /**
     * Computes the bonus exponent the same way addContinueTiles does, reports it and the top
     * exponent as powers of two counted down from 27, and persists the reward flag.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue;
        if (progress < 50) {
            bonusValue = (int) bestLevel - 2;
            if (bonusValue < 1) bonusValue = 1;
        } else {
            bonusValue = (int) bestLevel - 1;
            if (bonusValue < 1) bonusValue = 1;
        }

        // Example: bestLevel 10 and progress 60 give bonus 9, so the toast shows 2^17 and 2^18,
        // printed as doubles: 131072.0 and 262144.0.
        Toast.makeText(context, "Reward number " + Math.pow(2, (27 - bestLevel)) + " and " + Math.pow(2, (27 - bonusValue)), Toast.LENGTH_LONG).show();

        rewarded = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5reverse", rewarded);
        editor.commit();
    }
}
