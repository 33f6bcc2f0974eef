/*
 * Runs a 2048-style sliding tile game on a 10 by 10 Board and shows ads around the game over
 * moment. Tiles hold exponents, so a value of 11 means the 2048 tile. A BoardView calls moveTiles
 * with a direction index. Tiles then slide and merge, advanceTurn adds a tile and recomputes
 * progress and realScore, and handleGameOver decides whether play ends. The int state controls
 * which moves are allowed, and saveState followed by restoreState stores one level of undo in the
 * saved fields that undoMove reads. Records persist through the default SharedPreferences under
 * keys that each save method shares with its load method.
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
 * Implements the rewarded video listener so the rewarded ad instance reports back to this engine:
 * onRewarded and onRewardedVideoAdFailedToLoad react, d() may request another load, and the five
 * one-letter overrides at the end are empty.
 */
public class GameEngine implements com.google.android.gms.ads.reward.RewardedVideoAdListener {

    private final Context context;
    private final BoardView gameView;
    public TileAnimator animator;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    public int state = 0; // 0==playing; -1==game over; >0 ==rewardwindow
    public int savedState=0;
    /**
     * saveState fills the snapshot fields at the start of every move attempt. restoreState copies
     * them into the matching saved fields only once a move has changed the board, so a move that
     * changes nothing keeps the undo data from the last real move.
     */
    private int stateSnapshot = 0;
    /**
     * Set to true once restoreState has stored undo data. undoMove uses it up and sets it back to
     * false, so undo reaches only one move back.
     */
    public boolean hasSnapshot;

    /**
     * Static, so it is shared across engines. The constructor sets it to 1000, and getRewardTarget
     * returns it instead of 11 once the game has been marked as won.
     */
    private static int rewardThreshold;
    /**
     * Static flag that onRewarded sets and that startNewGame and continueGame clear. Each of them
     * also writes the same value to preferences under isRewardedcontinue10c.
     */
    public static boolean rewardContinued = false;
    /**
     * Used for the Board, the TileAnimator and the loops. buildRowOrder and hasMergeableNeighbor
     * walk x over rows and y over cols.
     */
    final int rows = 10;
    final int cols = 10;
    public Board board = null;

    public long score = 0;
    public long highScore = 0;
    public long savedScore=0;
    private long scoreSnapshot = 0;
    public long lastScore=0;
    private long scratchLong=0;
    
    public int savedProgress= 0;
    private int progressSnapshot= 0;

    public long savedRealScore=0;
    public long savedHighestExponent=1;
    private long highestExponentSnapshot=1;
    public int savedMoveCount = 0;
    public long playedSeconds = 0;
    private long realScoreSnapshot= 0;
    
    /**
     * A percentage from 0 to 100, computed in advanceTurn. It also picks the size of the second
     * tile added on continue and the exponent computed in onRewarded.
     */
    public int progress=0;
    public int moveCount=0;
    /**
     * Largest tile reached, stored as the tile value and not as the exponent: for example 2048
     * when highestExponent is 11.
     */
    public long maxReach=2;
    public long savedSessionSeconds=0;
    public long sessionSecondsSnapshot=0;
    private int moveCountSnapshot;
    public long realScore=0;
    /**
     * Exponent of the largest tile so far, starting at 1. Two raised to it is compared against
     * maxReach and against 2048.
     */
    public long highestExponent=1;
    public long bestRealScoreAt2048=0;
    public long bestRealScore=0;
    public long startTime =0;
    public long totalSeconds=0;
    public long sessionSeconds =0;

    /**
     * Sets the shared reward threshold and starts loading ads at once. The board stays null until
     * startNewGame or continueGame creates it.
     */
    public GameEngine(Context context, BoardView gameView) {
        rewardThreshold = 1000;
        this.context = context;

        this.gameView = gameView;
        initAds(this.context);

    }

    // * Hàm này sẽ khởi tạo video ads và interstitial ads
    public void initAds(Context context){
        // * Khởi tạo video ads, cho phép người chơi xem, nhằm được tiếp tục chơi game
        rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(context);
        // Sends rewarded video callbacks to this engine, which is how onRewarded gets called.
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedAdUnitId,
                new AdRequest.Builder().build());

        //* Khởi tạo interstitial ads
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest ad = new AdRequest.Builder().build(); // Load AdRequest (quảng cáo)
        interstitialAd.loadAd(ad);
        // The listener's c() requests a new interstitial with a fresh AdRequest whenever it is
        // invoked, so the next ad starts loading without the engine asking.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    /**
     * Creates the board on the first call. On later calls the current values are first stored as
     * undo data, and then the grid is emptied.
     */
    public void startNewGame() {
        if(board == null) {
            board = new Board(rows,cols);
        } else {
            saveState();
            restoreState();
            board.clearGrid();
        }
        animator = new TileAnimator(rows,cols);
        // Records are reloaded before the comparisons, so the finishing game's score, realScore
        // and top tile are written only if they meet or beat the stored values. With nothing
        // stored, the default 0 lets the first comparison pass.
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestRealScore = loadBestRealScore();
        bestRealScoreAt2048 = loadBestRealScoreAt2048();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        // Example: highestExponent 11 gives 2048.0, which beats a stored maxReach of 1024, so 2048
        // is saved.
        if (Math.pow(2.0D,highestExponent) >= maxReach) {
            maxReach = (int)Math.pow(2.0D, highestExponent);
            saveMaxReach();
        }
        rewardContinued = false;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue10c", false);
        editor.commit();
        // Reset only after the record checks above; resetting earlier would lose the last game's
        // score before it could be saved.
        score=0;
        moveCount=0;
        playedSeconds=0;
        startTime =System.currentTimeMillis();
        highestExponent=1;
        // spawnInitialTiles runs advanceTurn twice. So moveCount is 2, and progress and realScore
        // are recomputed before the first player move.
        spawnInitialTiles();
        state = 0;
        gameView.needsRedraw=true;
        gameView.resetFrameTimer();
        gameView.invalidate();

        initAds(context);
    }
    /**
     * Same setup and record checks as startNewGame, but spawnTilesOnContinue refills the board and
     * the running totals are kept.
     */
    public void continueGame() {
        if(board == null) {
            board = new Board(rows,cols);
        } else {
            saveState();
            restoreState();
            board.clearGrid();
        }
        animator = new TileAnimator(rows,cols);
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestRealScore = loadBestRealScore();
        bestRealScoreAt2048 = loadBestRealScoreAt2048();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        if (Math.pow(2.0D,highestExponent) >= maxReach) {
            maxReach = (int)Math.pow(2.0D, highestExponent);
            saveMaxReach();
        }
        rewardContinued = false;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue10c", false);
        editor.commit();
        // Unlike startNewGame, score, moveCount, the seconds played and highestExponent carry over from
        // the previous board.
        playedSeconds = totalSeconds;
        // startTime is reset while playedSeconds holds the old total, so advanceTurn adds only the
        // newly elapsed time on top of it.
        startTime =System.currentTimeMillis();
        spawnTilesOnContinue();
        state = 0;
        gameView.needsRedraw=true;
        gameView.resetFrameTimer();
        gameView.invalidate();

        initAds(context);
    }

    // * Hàm này được gọi khi tiếp tục chơi: thêm ô có lũy thừa cao nhất và một ô nhỏ hơn tùy theo progress
    private void spawnTilesOnContinue()
    {
        // Example: highestExponent 11 with progress 40 places an 11 tile and a 9 tile; with
        // progress 60 the second tile is a 10. A computed exponent below 1 is raised to 1.
        if(board.hasAvailableCells())
        {
            int exponent=(int)highestExponent;
            Tile tile = new Tile(board.randomAvailableCell(), exponent);
            addTile(tile);

            if(progress<50)
            {
                exponent=(int)highestExponent-2;
                if(exponent<1)
                    exponent=1;
                tile = new Tile(board.randomAvailableCell(), exponent);
                addTile(tile);
            }
                else if(progress>=50)
                {
                    exponent=(int)highestExponent-1;
                    if(exponent<1)
                        exponent=1;
                    tile = new Tile(board.randomAvailableCell(), exponent);
                    addTile(tile);
                }
        }

        // Runs whether or not tiles were placed above. It adds up to two random small tiles and
        // adds two to moveCount.
        for(int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }

    private void spawnInitialTiles() {
        for(int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }
    /**
     * Places a new tile and recomputes the derived figures after each board change. moveCount is
     * raised before the division, so it is never zero there, and it is raised even when no cell is
     * free.
     */
    private void advanceTurn() {
        if(board.hasAvailableCells()) {
            // Exponent 1 (a 2 tile) nine times in ten, otherwise exponent 2 (a 4 tile).
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            addTile(tile);
        }
        moveCount++;
        // Example: highestExponent 11 gives 90*1024 = 92160, and with moveCount 1000 integer
        // division gives 92. A lower moveCount such as 900 gives 102, which is capped to 100.
        progress=(int)(90*(Math.pow(2.0D,highestExponent)/2.0d))/moveCount ;
        if(progress >=100)
            progress=100;
        // The millisecond difference is cast to int before dividing, and then the whole seconds
        // from earlier play are added.
        totalSeconds=(int)(System.currentTimeMillis() - startTime)/1000+playedSeconds;
        sessionSeconds=totalSeconds;
        // Guards the division during the first second of a fresh game, while totalSeconds is still
        // 0. Otherwise, for example, progress 92, a 2048 tile, 1000 moves and 500 seconds give
        // 92*2048*2/100, truncated to 3768.
        if(sessionSeconds==0)
            realScore = 0;
        else
            realScore =(int)(progress*Math.pow(2.0D,highestExponent)*((double)moveCount/sessionSeconds)/100.0D);
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // Uses exact equality, so this record updates only while the largest tile is exactly 2048.
        if (Math.pow(2.0D,highestExponent) == 2048.0D && realScore > bestRealScoreAt2048) {
            bestRealScoreAt2048 = realScore;
            saveBestRealScoreAt2048();
        }
        if (Math.pow(2.0D,highestExponent) > maxReach) {
            maxReach = (int)Math.pow(2.0D, highestExponent);
            saveMaxReach();
        }
    }

    private void addTile(Tile tile) {
        board.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L,
                100000000L, null);
    }

    /**
     * Each key is built by the same concatenation as in the matching load method, so changing one
     * side alone would lose access to stored records. commit writes synchronously.
     */
    private void saveHighScore() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score10 digit" + "cu", highScore);
        editor.commit();
    }
    private void saveMaxReach() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach10 digit" + "cu", maxReach);
        editor.commit();
    }
    private void saveBestRealScoreAt2048() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_2048" + "10 digit" + "cu", bestRealScoreAt2048);
        editor.commit();
    }
    private void saveBestRealScore() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore10 digit" + "cu", bestRealScore);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored, which lets the first game's values always become the
     * record.
     */
    public long loadHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score10 digit" + "cu", 0);
    }
    public long loadMaxReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach10 digit" + "cu", 0);
    }
    public long loadBestRealScoreAt2048() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_2048" + "10 digit" + "cu", 0);
    }
    public long loadBestRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore10 digit" + "cu", 0);
    }


    /**
     * Clears mergedFrom on every occupied tile so the merge check in moveTiles starts fresh for
     * each move.
     */
    private void clearMergeMarks() {
        for(Tile[] row : board.field) {
            for(Tile t : row) {
                if(board.isCellOccupied(t)) {
                    t.setMergedFrom(null);
                }
            }
        }
    }
    /**
     * The old cell is cleared before the new one is written. So when p is the tile's own cell, as
     * for a tile that cannot slide, the tile ends up back in place and is not erased.
     */
    private void moveTile(Tile tile, Position p) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[p.getX()][p.getY()] = tile;
        tile.updatePosition
                (p);
    }

    /**
     * Puts back the board and the values stored by the last restoreState. totalSeconds and
     * playedSeconds are not restored, and the next advanceTurn recomputes sessionSeconds from the
     * clock.
     */
    public void undoMove() {
        if(hasSnapshot) {
            hasSnapshot = false;
            animator.cancelAnimations();
            board.revertTiles();
            score = savedScore;
            moveCount = savedMoveCount;
            sessionSeconds = savedSessionSeconds;
            realScore = savedRealScore;
            highestExponent = savedHighestExponent;
            progress = savedProgress;
            state = savedState;
            gameView.needsRedraw = true;
            gameView.invalidate();
        }
    }

    // * Hai hàm dưới có ý nghĩa là game vẫn chạy hoặc hết game, 0==playing; -1==game over; >0 ==rewardwindow
    /**
     *
     * @return state > 0 && state % 2 != 0
     */
    public boolean isRewardWindow() {   return state > 0 && state % 2 != 0;  }

    public boolean isGameOver() {  return state == -1; }

    /**
     *
     * @return !isRewardWindow() && !isGameOver()
     */
    public boolean canMove() {   return !isRewardWindow() && !isGameOver();   }

    /**
     * move is an index into getDirection's map, from 0 to 3.
     */
    public void moveTiles(int move) {

        // Animations are cancelled even when the move is then refused.
        animator.cancelAnimations();
        if(!canMove()) {
            return;
        }

        boolean moved = false;
        // Captures the values from before the move. They become undo data only if something moves.
        saveState();

        Position d = getDirection(move);
        // Each traversal list is reversed toward the direction of the move. The tile nearest the
        // destination wall settles first, and the tiles behind it then slide up to it.
        List<Integer> traversalsX = buildRowOrder(d);
        List<Integer> traversalsY = buildColumnOrder(d);
        clearMergeMarks();
        for(int x : traversalsX) {
            for(int y : traversalsY) {
                Position cur = new Position(x,y);
                Tile tile = board.getCellContent(cur);
                if(tile != null) {
                    Position[] positions = findFarthestPosition(cur, d);
                    Tile next = board.getCellContent(positions[1]);
                    // A null mergedFrom keeps a tile made in this move from merging again.
                    // Example: moving left on exponents 1,1,2 turns the first two into a 2 at x 0
                    // and slides the third to x 1. Because the tile at x 0 has mergedFrom set, the
                    // two 2s stay apart.
                    if(next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        // The merged value is the exponent plus one, so two 2 tiles (exponent 1)
                        // produce exponent 2.
                        Tile merged = new Tile(positions[1], tile.getValue() + 1);
                        merged.setMergedFrom(new Tile[]{tile, next});

                        board.insertTile(merged);
                        board.removeTile(tile);
                        // Converge the two tiles' positions
                        tile.updatePosition(positions[1]);

                        int[] extras = {x,y};
                        animator.startAnimation(merged.getX(), merged.getY(), 0, 100000000L, 0, extras);

                        animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000L,
                                100000000L, null);

                        // Update the score
                        score = (int)score + (int)(Math.pow(merged.getValue(), 2.0d) / 10);
                        // The score gains the square of the new exponent divided by 10, as an
                        // integer. That is 0 for an 8 tile (9/10), 1 for a 16 tile and 12 for 2048
                        // (121/10). highScore is raised here in memory and saved by advanceTurn or
                        // updateRecords.
                        highScore = Math.max(score, highScore);

                        // The mighty 2048 tile
                        if(merged.getValue() >= getRewardTarget() && !isRewardWindow()) {
                            // From state 0 this gives 1, an odd value, so isRewardWindow becomes
                            // true and canMove refuses moves until markAsWon sets 2. The
                            // isRewardWindow check keeps a second merge in the same move from
                            // raising it again.
                            state++;
                            updateRecords();
                        }
                        if (Math.pow(2.0D, merged.getValue()) >= maxReach) {
                            maxReach = (int) Math.pow(2.0D, merged.getValue());
                            saveMaxReach();
                        }
                        if(merged.getValue() >= highestExponent) {
                            highestExponent = merged.getValue();
                        }

                    } else {
                        moveTile(tile, positions[0]);

                        int[] extras = {x,y,0};
                        animator.startAnimation(positions[0].getX(), positions[0].getY(), 0,
                                100000000L, 0, extras);
                    }

                    // The Tile is passed as a Position. After a merge its position was set to the
                    // target, so a merge always counts as movement.
                    if(!samePosition(cur, tile)) {
                        moved = true;
                    }
                }
            }
        }

        if(moved) {
            // Only now do the values from before the move become undo data. After that a tile is
            // added and the end check runs.
            restoreState();
            advanceTurn();
            handleGameOver();
        }

        gameView.resetFrameTimer();
        gameView.invalidate();
    }



    // * Hàm dưới sẽ quyết định game có đang Game Over hay không, nếu game Over sẽ hiện video hoặc ads
    private void handleGameOver() {
        // movesAvailable() is true while an empty cell or an equal neighbour remains. The game therefore
        // ends only when neither exists, and never while the reward window is open.
        if(movesAvailable() || isRewardWindow()) {
            return;
        }
        // -1 makes isGameOver true and canMove false.
        state = -1;
        updateRecords();

        // * Nếu Reward video ready - cho nó hiện lên trước ?
        if(rewardedAd.a()) {
            // * Chờ một chút xíu rồi hiện hộp thoại hỏi người chơi có muốn xem video không
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ======== show alert dialog =================
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.rewarddialogtitle);
                    builder.setMessage(R.string.rewarddialogmessage);
                    // The dialog cannot be cancelled, so it closes only through one of its two
                    // buttons. Each button waits 600 ms before showing its ad.
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.rewarddialogno,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showInterstitialAd();
                                        }
                                    }, 600);
                                }
                            });

                    builder.setPositiveButton(R.string.rewarddialogyes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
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
        } else if(interstitialAd.a()) { // * Nếu không có video, hiện interstitial ads
            // Wait a little bit and then show the ad
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 900);
            // The toast appears at once, before the interstitial that follows 900 ms later.
            Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
        } else {    // * Nếu cả hai đều không có, chỉ hiện thông báo
            Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
        }
    }

    // * Hàm show ads này được gọi khi bạn lưa chọn No trong dialog
    private void showInterstitialAd() {
        if (interstitialAd.a())  	{
            interstitialAd.b();
        } else {
            AdRequest ad = new AdRequest.Builder().build(); // Load AdRequest (quảng cáo)
            interstitialAd.loadAd(ad);
            interstitialAd.b();
        }
    }

    // * Hàm show ads này được gọi khi bạn lưa chọn YES trong dialog
    private void showRewardedAd() {
        if (!rewardedAd.a())  	{
            rewardedAd.loadAd(rewardedAdUnitId,
                    new AdRequest.Builder().build());
            rewardedAd.b();
        } else {
            if (rewardedAd.a()) {
                rewardedAd.b();
            }
        }
    }

    /**
     * Called when the game ends and when state first enters the reward window. It saves records
     * using >=, so equal values are written again.
     */
    private void updateRecords() {

        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        if (Math.pow(2.0D,highestExponent) >= maxReach) {
            maxReach = (int)Math.pow(2.0D, highestExponent);
            saveMaxReach();
        }
    }

    private Position getDirection(int move) {
        // 0: up, 1: right, 2: down, 3: left
        Position[] map = {
                new Position(0,-1), // Up
                new Position(1,0),  // Right
                new Position(0,1),  // Down
                new Position(-1,0)  // Left
        };
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return map[move];
    }

    private List<Integer> buildRowOrder(Position direction) {
        List<Integer> rows = new ArrayList<>();
        for(int i = 0; i < this.rows; i++) {
            rows.add(i);
        }
        // Only a rightward move reverses the x order; buildColumnOrder does the same for a
        // downward move.
        if(direction.getX() == 1) {
            Collections.reverse(rows);
        }
        return rows;
    }
    private List<Integer> buildColumnOrder(Position direction) {
        List<Integer> cols = new ArrayList<>();
        for(int i = 0; i < this.cols; i++) {
            cols.add(i);
        }
        if(direction.getY() == 1) {
            Collections.reverse(cols);
        }
        return cols;
    }

    /**
     * Tìm vị trí xa nhất có thể đến được theo hướng đã cho
     * @return Vị trí xa nhất và vị trí kế tiếp theo hướng đó
     */
    private Position[] findFarthestPosition(Position pos, Position direction) {
        Position prev = new Position(pos.getX(), pos.getY());
        Position next = new Position(prev.getX() + direction.getX(), prev.getY() + direction.getY());

        // Stops at the first cell that is out of bounds or occupied. prev is the last empty cell
        // reached, or the start cell when the first step is blocked. next is the blocking cell,
        // which moveTiles checks for a merge.
        while(board.isCellWithinBounds(next) && board.isCellAvailable(next)) {
            prev = next;
            next = new Position(prev.getX() + direction.getX(), prev.getY() + direction.getY());
        }
        return new Position[]{prev, next};
    }

    private boolean movesAvailable() {
        return board.hasAvailableCells() || hasMergeableNeighbor();
    }
    /**
     * Returns true on the first pair of side-by-side neighbours with equal exponents. Each pair is
     * checked from both sides.
     */
    private boolean hasMergeableNeighbor() {
        for(int x = 0; x < rows; x++) {
            for(int y = 0; y < cols; y++) {
                Position p = new Position(x,y);
                Tile current =  board.getCellContent(p);
                if(current != null) {
                    for(int i = 0; i < 4; i++) {
                        // If any of the neighbors have the same value, can still move
                        Position direction = getDirection(i);
                        Position check = new Position(direction.getX() + x, direction.getY() + y);
                        Tile neighbor =  board.getCellContent(check);
                        if(neighbor != null) {
                            if(neighbor.getValue() == current.getValue()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean samePosition(Position p, Position q) {
        return p.getX() == q.getX() && p.getY() == q.getY();
    }

    private int getRewardTarget() {
        // While the game is not won the target is 11. After markAsWon the threshold of 1000 is
        // returned instead.
        if(!isStillRunning()) { return rewardThreshold; }
        return 11; // 2^11 == 2048
    }

    /**
     * Gọi nếu người chơi muốn tiếp tục vượt quá mốc 2048
     */
    public void markAsWon() {
        // 2 is even, so isRewardWindow is false and moves are allowed again. isStillRunning
        // becomes false, and getRewardTarget switches to rewardThreshold.
        state = 2;
        gameView.invalidate();
        gameView.needsRedraw=true;
    }

    public boolean isStillRunning() {
        return state != 2 && state != 3;
    }

    /**
     * Loads the next rewarded video if none is ready.
     */
    @Override
    public void d() {
        if (!rewardedAd.a())  	{
            rewardedAd.loadAd(rewardedAdUnitId,
                    new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
        // Computes the same second-tile exponent as spawnTilesOnContinue but only shows it in a
        // toast. The lasting effect is the flag set to true in memory and in preferences.
        int exponent=0;
        if(progress<50)
        {
            exponent=(int)highestExponent-2;
            if(exponent<1)
                exponent=1;
        }
        else
        {
            exponent=(int)highestExponent-1;
            if(exponent<1)
                exponent=1;
        }
        Toast.makeText(context, "Reward number " + Math.pow( highestExponent, 3.0D)+" and " + Math.pow(exponent, 3.0D), Toast.LENGTH_LONG).show();
        rewardContinued = true;
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue10c", true);
        editor.commit();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    /**
     * Left empty, so this callback and the four below it have no effect on the game.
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


    /**
     * First half of the undo capture. It records the board through prepareSaveTiles and copies the
     * current values into the snapshot fields, without touching the saved fields that undoMove
     * reads.
     */
    private void saveState() {
        board.prepareSaveTiles();
        // Save other member variables
        scoreSnapshot = score;
        realScoreSnapshot=realScore;
        highestExponentSnapshot=highestExponent;
        progressSnapshot=progress;
        sessionSecondsSnapshot=sessionSeconds;
        moveCountSnapshot=moveCount;

        stateSnapshot = state;


    }

    /**
     * Calls board.saveTiles, copies the snapshots into the saved fields and sets hasSnapshot, so
     * it must follow saveState. Both new-game paths call the pair back to back.
     */
    private void restoreState()
    {
        board.saveTiles();
        // Save other member variables
        hasSnapshot=true;
        savedScore = scoreSnapshot;
        savedProgress = progressSnapshot;
        savedSessionSeconds = sessionSecondsSnapshot;
        savedRealScore = realScoreSnapshot;
        savedHighestExponent = highestExponentSnapshot;
        savedMoveCount = moveCountSnapshot;

        savedState = stateSnapshot;
    }
}
