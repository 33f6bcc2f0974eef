/*
 * Runs the rules and bookkeeping of a 2048-style sliding-tile game on a 10×10 board, and ties game
 * over to rewarded and interstitial ads. A move first captures a snapshot of score and counters,
 * then slides and merges tiles in traversal order. Only if something moved does it commit that
 * snapshot for undo, spawn a tile through advanceTurn and check for game over. advanceTurn also
 * recomputes progress, elapsed seconds and a score-per-second rate, and writes any new record to
 * default SharedPreferences. gameState holds the play status that canMove, isContinuing and
 * getWinThreshold read.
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
 * Registers itself as the listener of the rewarded video it loads, so reward and load callbacks
 * arrive on this object.
 */
public class GameLogic implements com.google.android.gms.ads.reward.RewardedVideoAdListener
{
    private final Context context;
    private final GameView gameView;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd;
    /**
     * 0 while playing and -1 once lost. A merge that reaches the win threshold adds one (0 becomes
     * 1, which blocks moves). markWon sets 2, and a later merge at the raised threshold gives 3.
     */
    public int gameState = 0;
    public int undoGameState = 0;
    private int savedGameState = 0;
    final int rows = 10;
    final int cols = 10;
    public Board board = null;
    public TileAnimator animations;
    public boolean hasUndoState;
    public long score = 0;
    public long highScore = 0;
    public long previousScore = 0;
    private long savedScore = 0;
    public long bestTally = 0;
    private long savedBest = 0;
    /**
     * Seconds from earlier play that are added to the current clock. startNewGame zeroes it and
     * continueGame carries totalSeconds into it.
     */
    public long accumulatedSeconds = 0;
    private long savedScorePerSecond = 0;
    /**
     * Progress score from 0 to 100, derived from maxTile and turnCount in advanceTurn.
     */
    public int progress = 0;
    public int turnCount = 0;
    public long maxTile = 2;
    public long bestMaxTile = 2;
    public long scorePerSecond = 0;
    public long bestScorePerSecond = 0;
    public long bestScoreAt2048 = 0;
    /**
     * Static, so every instance shares it; it is mirrored in the preference
     * "isRewardedcontinue10".
     */
    public static boolean rewardContinued = false;
    public int restoredTurnCount = 0;
    public int restoredProgress = 0;
    public long restoredElapsedSeconds = 0;
    public long restoredScorePerSecond = 0;
    public long restoredMaxTile = 2;
    private long savedMaxTile = 2;
    private int savedProgress = 0;
    private int savedTurnCount = 0;
    public long startTime = 0;
    public long totalSeconds = 0;
    public long elapsedSeconds = 0;
    public long savedElapsedSeconds = 0;
    /**
     * Win threshold once markWon has run; at 2^30 = 1073741824 it still fits in an int.
     */
    private static int tileCap = 0;
    public GameLogic(Context context, GameView gameView)
    {
        this.context = context;
        this.gameView = gameView;
        tileCap = (int) Math.pow(2, 30);
        // Ads are requested as soon as the logic object exists, before any game starts.
        initAds(context);
    }

    /**
     * Called from the constructor and again at the end of startNewGame and continueGame. Each call
     * builds a new InterstitialAd and issues a fresh rewarded-video load request.
     */
    public void initAds(Context context)
    {
        rewardedVideoAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(rewardAdUnitId,
                new AdRequest.Builder().build());
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                // reload the interstitial once it has been closed
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void startNewGame()
    {
        // On the first call there is no board yet, so there is nothing to snapshot.
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            // Capture and commit run back to back here, without the moved check that move applies,
            // so undo can return to the finished game's board and counters.
            captureSnapshot();
            commitSnapshot();
            board.clearGrid();
        }

        // A fresh animator drops any animation left from the previous board.
        animations = new TileAnimator(rows, cols);

        // Records are reloaded from preferences before the comparisons below, so the checks run
        // against stored values rather than possibly stale fields.
        highScore = getHighScore();
        bestMaxTile = getHighMaxTile();
        bestScorePerSecond = getBestScorePerSecond();
        bestScoreAt2048 = getScoreAt2048();

        // Uses >=, so a tie re-writes the same value.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (scorePerSecond >= bestScorePerSecond) {
            bestScorePerSecond = scorePerSecond;
            saveBestScorePerSecond();
        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveHighMaxTile();
        }
        // Clears the reward flag both in memory and in storage, so a new game never starts in the
        // rewarded state.
        rewardContinued = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue10", rewardContinued);
        editor.commit();

        // progress and scorePerSecond are not zeroed here; advanceTurn recomputes both while the
        // initial tiles are added.
        score = 0;
        turnCount = 0;
        accumulatedSeconds = 0;
        startTime = System.currentTimeMillis();
        maxTile = 2;
        // Two advanceTurn calls give turnCount 2. With maxTile 2, progress is (1*90)/1 = 90 after
        // the first turn and 90/2 = 45 after the second.
        addInitialTiles();
        gameState = 0;
        gameView.needsRedraw = true;
        gameView.resetFrameTime();
        gameView.invalidate();
        initAds(context);

    }
    /**
     * Unlike startNewGame, score, turnCount and the seconds played are kept. Only the clock start
     * is reset, and reward tiles are added instead of the plain starting pair.
     */
    public void continueGame()
    {
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            captureSnapshot();
            commitSnapshot();
            board.clearGrid();
        }

        animations = new TileAnimator(rows, cols);

        highScore = getHighScore();
        bestMaxTile = getHighMaxTile();
        bestScorePerSecond = getBestScorePerSecond();
        bestScoreAt2048 = getScoreAt2048();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (scorePerSecond >= bestScorePerSecond) {
            bestScorePerSecond = scorePerSecond;
            saveBestScorePerSecond();
        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveHighMaxTile();
        }

        rewardContinued = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue10", rewardContinued);
        editor.commit();

        // Unlike a new game, the clock resumes from the last total. For example, 120 s already
        // played plus the new session's seconds.
        accumulatedSeconds = totalSeconds;
        startTime = System.currentTimeMillis();
        // Turn count is kept, so progress continues on the same scale.
        addRewardTiles();
        gameState = 0;
        gameView.needsRedraw = true;
        gameView.resetFrameTime();
        gameView.invalidate();
        initAds(context);

    }
    // Places the current max tile plus a smaller bonus tile, then the usual two new tiles.
    private void addRewardTiles() {
        if(board.hasAvailableCells()) {
            // maxTile is a long; the int cast is exact for tile values up to tileCap.
            int value = (int) maxTile;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            placeTile(tile);
            int bonusValue = 0;
            // Bonus example: maxTile 256 with progress 40 gives 64, and with progress 60 gives
            // 128. maxTile 4 with progress 40 gives 1, which is raised to 2.
            if (progress < 50) {
                bonusValue = (int) maxTile / 4;
                if(bonusValue < 2)
                    bonusValue = 2;

            } else {
                bonusValue = (int) maxTile / 2;
                if(bonusValue < 2)
                    bonusValue = 2;
            }

            Tile bonusTile = new Tile(board.randomAvailableCell(),bonusValue);
            placeTile(bonusTile);


        }
        // These two regular spawns run even when the board had no free cell for the reward tiles;
        // advanceTurn skips the spawn itself when the board is full.
        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }
    private void addInitialTiles() {
        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }

    /**
     * Spawns one tile if there is room, counts the turn, recomputes the derived stats and saves
     * any record they beat. move calls it after each effective move, and the setup methods call it
     * twice.
     */
    private void advanceTurn() {

        if (board.hasAvailableCells()) {
            // Spawns a 2 with 90% probability and a 4 otherwise.
            int value = Math.random() < 0.9 ? 2 : 4;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            placeTile(tile);
        }

        // turnCount is incremented before the division below, so the divisor is at least 1.
        turnCount++;
        // Example: maxTile 512 after 300 turns gives 256*90 = 23040, and 23040/300 = 76. maxTile
        // 2048 after 500 turns gives 92160/500 = 184, which is capped to 100.
        progress = (int) (maxTile / 2 * 90) / turnCount;

        if(progress >= 100)
        {
            progress = 100;
        }

        // The int cast binds before the division, so the milliseconds since startTime are cut to
        // whole seconds. For example, 4500 ms plus 30 accumulated seconds gives 34.
        totalSeconds = accumulatedSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;

        elapsedSeconds = totalSeconds;

        // Keeps the rate at 0 instead of dividing by zero seconds.
        if(totalSeconds ==0)
        {
            scorePerSecond = 0;
        }
        else
        {
            // turnCount / elapsedSeconds is a floating division. With progress 36, maxTile 8, 10
            // turns in 4 s: 10 / 4 = 2.5, then 36 * 8 * 2.5 / 100 = 7. With 10 turns in 12 s the
            // rate is 2.
            scorePerSecond = (int) ((progress * maxTile * ((double) turnCount / elapsedSeconds)) /100);

        }

        // Uses >=, so an equal rate is written to preferences again on every turn.
        if (scorePerSecond >= bestScorePerSecond) {
            bestScorePerSecond = scorePerSecond;
            saveBestScorePerSecond();

        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // The rate is recorded only while maxTile is exactly 2048.
        if (maxTile == 2048 && scorePerSecond>bestScoreAt2048 ) {
            bestScoreAt2048 = scorePerSecond;
            saveScoreAt2048();
        }
        if (maxTile > bestMaxTile) {
            bestMaxTile = maxTile;
            saveHighMaxTile();

        }

    }
    /**
     * Every spawned tile goes through here, so the grid insertion and the spawn animation at its
     * cell always happen together.
     */
    private void placeTile(Tile tile) {
        board.insertTile(tile);
        animations.startAnimation(tile.getX(), tile.getY(),
                -1, 100000000, 100000000, null);
    }
    /**
     * Each save writes one key with commit(), which writes synchronously before returning.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score10", highScore);
        editor.commit();
    }
    private void saveHighMaxTile() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach10", bestMaxTile);
        editor.commit();

    }
    private void saveScoreAt2048() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_204810", bestScoreAt2048);
        editor.commit();
    }
    private void saveBestScorePerSecond() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore10", bestScorePerSecond);
        editor.commit();
    }

    /**
     * Each getter returns 0 when its key is absent. On a first run, the >= checks in startNewGame
     * therefore store the current values.
     */
    public long getHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score10",0);
    }

    public long getHighMaxTile() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach10",0);

    }
    public long getScoreAt2048() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_204810", 0);
    }
    public long getBestScorePerSecond() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore10",0);

    }
    /**
     * Clears the merge sources of every occupied cell before a move. The getMergedFrom() == null
     * check in move then lets a tile produced in this move block a second merge, while tiles
     * merged in earlier moves can merge again.
     */
    private void clearMergedTiles() {
        for (Tile[] array : board.field) {
            for (Tile tile : array) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }

        }

    }
    private void moveTile(Tile tile, Position position) {
        // The old cell is cleared before the target is set. When a tile cannot move, positions[0]
        // is its own cell, and this order leaves it in place.
        board.field[tile.getX()][tile.getY()] = null;
        board.field[position.getX()][position.getY()] = tile;
        tile.updatePosition(position);
    }

    /**
     * Must follow captureSnapshot. It promotes the captured values to the undo fields and arms
     * undo. The clock fields totalSeconds and accumulatedSeconds are not part of the snapshot.
     */
    private void commitSnapshot() {
        board.saveTiles();
        hasUndoState = true;
        previousScore = savedScore;
        restoredProgress = savedProgress;
        restoredElapsedSeconds = savedElapsedSeconds;
        restoredScorePerSecond = savedScorePerSecond;
        restoredMaxTile = savedMaxTile;
        restoredTurnCount = savedTurnCount;
        undoGameState = savedGameState;
    }

    /**
     * Copies the live values aside without arming undo. A move that changes nothing is never
     * committed, so the previous undo point survives it.
     */
    private void captureSnapshot() {
        board.prepareSaveTiles();
        savedScore = score;
        savedScorePerSecond = scorePerSecond;
        savedMaxTile = maxTile;
        savedProgress = progress;
        savedElapsedSeconds = elapsedSeconds;
        savedTurnCount = turnCount;
        savedGameState = gameState;
    }

    /**
     * Only one step back: the flag is cleared, so a second undo does nothing until another move
     * commits. The stored records are not rolled back.
     */
    public void undo() {
        if (hasUndoState) {
            hasUndoState = false;
            // Running animations are cancelled first so they do not act on tiles that the revert
            // replaces.
            animations.cancelAnimations();
            board.revertTiles();
            score = previousScore;
            turnCount = restoredTurnCount;
            // Only elapsedSeconds is restored. startTime and accumulatedSeconds stay, so the next
            // advanceTurn recomputes the time from the running clock.
            elapsedSeconds = restoredElapsedSeconds;
            scorePerSecond = restoredScorePerSecond;
            maxTile = restoredMaxTile;
            progress = restoredProgress;
            gameState = undoGameState;
            gameView.needsRedraw = true;
            gameView.invalidate();
        }
    }
    /**
     * True for gameState 1 or 3, the states right after the win threshold was crossed.
     */
    public boolean isContinuing() {
        return (gameState > 0)
                && (gameState % 2 != 0);
    }

    public boolean isLost() {
        return gameState == -1;
    }
    /**
     * Moves are refused while a win is pending (odd gameState) or after a loss.
     */
    public boolean canMove() {
        return !(isContinuing() || isLost());
    }
    /**
     * direction indexes getDirection's table (0 up, 1 right, 2 down, 3 left). Any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public void move(int direction) {
        // Cancelled even when the move is then refused.
        animations.cancelAnimations();
        if (!canMove()) {
            return;
        }

        // Taken before anything changes, so a committed snapshot describes the board as it was
        // before this move.
        captureSnapshot();

        Position vector = getDirection(direction);

        // The order is reversed along the axis of motion, so tiles nearest the destination edge
        // move first and later tiles slide up against them. Moving right (1,0), x runs from 9 down
        // to 0.
        List<Integer> traversalX = getXOrder(vector);

        List<Integer> traversalY = getYOrder(vector);
        Position[] positions;
        boolean moved = false;
        clearMergedTiles();

        for (Integer xx : traversalX) {
            for (Integer yy : traversalY) {
                Position cell = new Position(xx, yy);
                Tile tile = board.getCellContent(cell);

                if (tile != null) {
                    // positions[0] is the farthest empty cell in the direction of motion.
                    // positions[1] is the next cell beyond it: either a blocking tile or off the
                    // board.
                    positions = findFarthestCells(cell, vector);
                    Tile next = board.getCellContent(positions[1]);

                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {

                        // The merged tile takes the blocker's cell and records both sources, which
                        // marks it as already merged for the rest of this move.
                        Tile merged = new Tile(positions[1], tile.getValue() * 2);
                        Tile temp[] = new Tile[2];
                        temp[0] = tile;
                        temp[1] = next;

                        merged.setMergedFrom(temp);
                        board.insertTile(merged);
                        board.removeTile(tile);
                        // The source tile takes the target's coordinates so that isSameCell below
                        // counts the merge as movement.
                        tile.updatePosition(positions[1]);
                        int[] extras = {xx, yy};
                        animations.startAnimation(merged.getX(), merged.getY(),
                                0, 100000000, 0, extras);
                        animations.startAnimation(merged.getX(), merged.getY(), 1, 100000000, 100000000, null);

                        // Only a tenth of the merged value is added, with integer division. Two
                        // 64s make 128 and add 12.
                        score = (int) score + merged.getValue() / 10;
                        highScore = Math.max(score, highScore);

                        // Crossing the threshold turns gameState 0 into 1. isContinuing then
                        // becomes true, so later merges in this pass do not bump it again and
                        // further moves are refused.
                        if (merged.getValue() >= getWinThreshold() && !isContinuing()) {
                            gameState = gameState + 1;
                            updateRecords();
                        }

                        // The best tile is saved the moment a merge reaches it, without waiting
                        // for the end of the move.
                        if (merged.getValue() >= bestMaxTile)
                        {
                            bestMaxTile = merged.getValue();
                            saveHighMaxTile();
                        }
                        if (merged.getValue() >= maxTile)
                        {
                            maxTile = merged.getValue();
                        }
                    } else {
                        moveTile(tile, positions[0]);
                        int[] extras = {xx, yy, 0};
                        animations.startAnimation(positions[0].getX(), positions[0].getY(),0, 100000000, 0, extras);
                    }

                    // A Tile is passed where a Position is expected, comparing the tile's final
                    // coordinates with the cell it started from.
                    if (!isSameCell(cell, tile)) {
                        moved = true;
                    }
                }
            }
        }

        // Only an effective move commits undo, spawns a tile and checks for game over.
        if (moved) {
            commitSnapshot();
            advanceTurn();
            handleGameOver();
        }
        gameView.resetFrameTime();
        gameView.invalidate();
    }

    private void handleGameOver() {
        // The game is lost only when there is no empty cell and no equal neighbours, and no win is
        // pending.
        if (!canMakeMove() && !isContinuing()) {
            gameState = -1;
            updateRecords();
            // If rewardedVideoAd.a() is true, a dialog is shown after 900 ms. Otherwise an
            // interstitial may be scheduled and the failure toast is shown.
            if (rewardedVideoAd.a()) {
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context );
                                builder.setTitle(R.string.rewarddialogtitle);
                                builder.setMessage(R.string.rewarddialogmessage);
                                // Not cancelable, so the dialog closes only through one of its two
                                // buttons. Each button acts after a further 600 ms.
                                builder.setCancelable(false);
                                builder.setNegativeButton(
                                        R.string.rewarddialogno,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                new Handler()
                                                        .postDelayed(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        showInterstitial();
                                                                    }
                                                                }, 600);
                                            }
                                        });
                                builder.setPositiveButton(
                                        R.string.rewarddialogyes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                new Handler()
                                                        .postDelayed(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        showRewardedVideo();
                                                                    }
                                                                }, 600);
                                            }
                                        });
                                builder.show();
                            }
                        }, 900
                );
            } else {
                if(interstitialAd.a()) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showInterstitial();
                                }
                            }, 900);
                }

                Toast.makeText(context,
                        R.string.rewardvideofail, Toast.LENGTH_LONG).show();
            }

        }
    }
    private void showInterstitial()
    {

        // Both branches end by calling b() on the interstitial. When a() is false, a new load
        // request is issued first.
        if(!interstitialAd.a()){
            AdRequest adRequest= new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        }
        else
        {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }

    }
    private void showRewardedVideo() {
        // Mirrors showInterstitial for the rewarded video, including the load request when a() is
        // false.
        if(!rewardedVideoAd.a())
        {
            rewardedVideoAd.loadAd(rewardAdUnitId,
                    new AdRequest.Builder().build());
            rewardedVideoAd.b();
        }
        else
        {
            if (rewardedVideoAd.a()) {
                rewardedVideoAd.b();
            }
        }
    }
    /**
     * Called on a win and on a loss, so the records are saved even if no further turn happens.
     */
    private void updateRecords()
    {

        // The coordinates -1, -1 name no board cell.
        animations.startAnimation(-1, -1, 0, 500000000, 200000000, null);

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (scorePerSecond >= bestScorePerSecond) {
            bestScorePerSecond = scorePerSecond;
            saveBestScorePerSecond();

        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveHighMaxTile();

        }
    }
    private Position getDirection(int direction) {

        // x is the first board index. Up lowers y and left lowers x.
        Position[] vectorDirection = {new Position(0, -1), //UP
                new Position(1, 0), //RIGHT
                new Position(0, 1), //DOWN
                new Position(-1, 0) //LEFT
        };

        return vectorDirection[direction];

    }
    private List<Integer> getXOrder(Position position) {

        List<Integer> traversalX = new ArrayList<Integer>();
        // The bound 10 matches rows and cols.
        for (int i = 0; i < 10; i++) {
            traversalX.add(i);
        }
        if (position.getX() == 1) {
            Collections.reverse(traversalX);
        }
        return traversalX;

    }
    private List<Integer> getYOrder(Position position) {
        List<Integer> traversalY = new ArrayList<Integer>();
        for (int i = 0; i < 10; ++i) {
            traversalY.add(i);
        }
        if (position.getY() == 1) {
            Collections.reverse(traversalY);
        }
        return traversalY;
    }
    /**
     * Walks from position along vector while the next cell is on the board and empty. A tile at
     * (2,5) moving right with (3..6,5) empty and (7,5) occupied gives [(6,5), (7,5)]. A tile at x
     * = 9 moving right gives [(9,5), (10,5)].
     */
    private Position[] findFarthestCells(Position position, Position vector) {
        Position previous = new Position (position.getX(), position.getY());
        Position cell = new Position(previous.getX(), previous.getY());

        do {
            previous = cell;
            cell = new Position(previous.getX() + vector.getX(), previous.getY() + vector.getY());

        } while (board.isCellWithinBounds(cell) && board.isCellAvailable(cell));

        return new Position[]{previous, cell};

    }

    private boolean canMakeMove() {
        return board.hasAvailableCells() || hasMergeablePair();
    }

    /**
     * Checks all four neighbours of each tile, so any horizontally or vertically adjacent equal
     * pair returns true.
     */
    private boolean hasMergeablePair() {
        for (int xx = 0; xx < rows; xx++) {
            for (int yy = 0; yy < cols; yy++) {
                Position cell = new Position(xx, yy);
                Tile tile = board.getCellContent(cell);
                if (tile != null) {
                    for (int i = 0; i < 4; i++) {
                        Position direction = getDirection(i);
                        Position position = new Position(direction.getX() + xx,
                                direction.getY() + yy);

                        Tile other = board.getCellContent(position);

                        if (other != null && other.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean isSameCell(Position cell1, Position cell2) {
        return cell1.getX() == cell2.getX()
                && cell1.getY() == cell2.getY();
    }
    /**
     * Returns 2048 until markWon sets gameState 2; from then on the target is tileCap.
     */
    private int getWinThreshold() {
        if(isPlaying())
        {
            return 2048;
        }
        else
        {
            return tileCap;
        }
    }

    /**
     * The even state 2 lifts the pending win, so moves are allowed again, and isPlaying turns
     * false, which raises the threshold.
     */
    public void markWon() {
        gameState = 2;
        gameView.invalidate();
        gameView.needsRedraw=true;
    }

    public boolean isPlaying()
    {
        return !(gameState == 2 || gameState == 3);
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
     * Issues a new rewarded-video load request whenever rewardedVideoAd.a() returns false.
     */
    @Override
    public void d() {
        if(!rewardedVideoAd.a())
        {
            rewardedVideoAd.loadAd(rewardAdUnitId,
                    new AdRequest.Builder().build());
        }
    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        int bonusValue = 0;
        if (progress < 50) {
            bonusValue = (int) maxTile / 4;
            if(bonusValue < 2)
                bonusValue = 2;
        } else {
            bonusValue = (int) maxTile / 2;
            if(bonusValue < 2)
                bonusValue = 2;
        }

        Toast.makeText(context, "Reward number "+ maxTile +" and "+ bonusValue, Toast.LENGTH_LONG).show();

        rewardContinued = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue10", rewardContinued);
        editor.commit();

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Only shows a toast; no new load request is made here.
        Toast.makeText(context,
                R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }
}
