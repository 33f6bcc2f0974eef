/*
 * Runs the rules of a 2048-style sliding game on a 10 by 10 board whose tiles hold exponents of
 * two, so 1 is the 2 tile and 11 the 2048 tile. move shifts and merges tiles, spawns a new tile,
 * recomputes a chance percent and an elapsed-time based real score, saves any beaten records and
 * checks for game over, which schedules a rewarded-ad prompt or an interstitial ad. Each move
 * first stashes the live state into pending fields and commits them to the saved fields only when
 * a tile moved; undo restores those saved fields. newGame and continueGame share the same reset
 * path, but continueGame keeps score, move count and elapsed time and seeds bonus tiles. Records
 * live in the default SharedPreferences under fixed keys that the save and load methods share.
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
 * Registers itself as the rewarded video listener in setupAds, so the overrides at the end of the
 * class receive that ad's callbacks.
 */
public class GameController implements RewardedVideoAdListener {
    private InterstitialAd interstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private String myAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private String myRewardedAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    /**
     * Static, so every controller shares this flag. onRewarded sets it to true, and newGame and
     * continueGame set it back to false, each writing it to preferences.
     */
    public static boolean rewardedContinue = false;
    /**
     * This is the win exponent used once keepPlaying has run. The constructor sets it to 1000, far
     * above the normal 11.
     */
    private static int continueTileValue;
    public boolean hasSavedState;
    /**
     * The state is 0 during play. A winning merge increments it, so odd values such as 1 and 3
     * mark a win that stops further moves.
     */
    public int gameState=0;        // -1 = game over, 2 = keep playing after a win
    /**
     * Each saved field is what undo restores. Its pending twin is filled by stashSnapshot before a
     * move and is copied into the saved field only by commitSnapshot.
     */
    public int savedGameState = 0;
    private int pendingGameState = 0;

    // Configuration
    final int rows=10;
    final int cols=10;
    public Board board = null;
    // Game State
    public long score = 0;

    public long highScore = 0;
    public long savedScore = 0;
    private long pendingScore = 0;
    public long lastRewardScore = 0;
    private long pendingLastRewardScore=0;

    public int savedPercent = 0;
    private int pendingPercent = 0;

    public long savedRealScore = 0;


    public int savedMoveCount=0;
    private int pendingMoveCount;

    public long previousSeconds =0 ; // seconds carried over into the elapsed time



    private long pendingRealScore=0;

    /**
     * Stored as an exponent, like the live maxTileExponent. The starting value of 1 matches the 2
     * tile.
     */
    public long savedMaxTileExponent = 1;
    private long pendingMaxTileExponent = 1;

    /**
     * Recomputed on every spawn and clamped to 0..100. It chooses how large the second bonus tile
     * in a continued game is.
     */
    public int chancePercent=0;

    public int moveCount=0;
    public long maxTileValue =2; //set then save it to device if max tilevalue reach is highter than it

    public long savedElapsed=0;
    public long pendingElapsed=0;

    public long realScore = 0;

    public long maxTileExponent = 1; // exponent of the highest tile reached

    /**
     * Updated only while the top tile is exactly 2048.
     */
    public long maxRealScore2048=0;
    public long maxRealScore=0;

    /**
     * Set by newGame and continueGame. spawnTile measures whole seconds from here and adds
     * previousSeconds.
     */
    public long startTimeMillis=0;

    public long totalSeconds=0;
    public long elapsedSeconds =0;



    /**
     * Recreated by newGame and continueGame, and move cancels its animations before anything else,
     * so one of those two must run before the first move.
     */
    public TileAnimator tileAnimator;


    private final Context context;
    private final GameView3 gameView;

    /**
     * The board stays null until newGame or continueGame runs. Ads start loading right away.
     */
    public GameController(Context context, GameView3 gameView) {
        this.context=context;
        this.gameView=gameView;
        continueTileValue = 1000;

        setupAds(context);
    }

    //check and prepare rewarded ad or interstitial ad
    public void setupAds(Context context) {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(myRewardedAdId, new AdRequest.Builder().build());

        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(myAdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // The c override reloads this same interstitial object whenever that callback fires.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() { // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    public void newGame() {
        if (board==null){
            board = new Board(rows,cols);
        } else{
            // Stashing and then committing at once makes the finished game's last board and stats
            // the undo point, so an undo straight after a restart brings the old game back.
            stashSnapshot();
            commitSnapshot();
            board.clearGrid();
        }
        tileAnimator = new TileAnimator(rows,cols);
        // Records are reread from preferences, and keys that were never written give 0.
        highScore = loadHighScore();
        maxTileValue = loadMaxTileValue();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();

        //check if current game score greater high score
        if (score>=highScore) { highScore=score; saveHighScore(); }
        // score, realScore and maxTileExponent still hold the ending game's values here, because
        // they are reset only further down, so that game's results are merged into the records
        // first.
        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }

        // Compares tile values, not exponents. For example, exponent 10 becomes 1024 before it is
        // checked against maxTileValue.
        if (Math.pow(2,maxTileExponent)>=maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }

        rewardedContinue = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue10s", rewardedContinue);
        editor.commit();

        // realScore and chancePercent are not zeroed here, because the two spawnTile calls below
        // recompute them. moveCount ends at 2.
        score = 0;
        moveCount=0;
        previousSeconds=0;
        startTimeMillis =System.currentTimeMillis();
        // Must be reset before spawnInitialTiles, because spawnTile uses the exponent for
        // chancePercent and realScore.
        maxTileExponent = 1;
        spawnInitialTiles();
        // Set after the spawns, so a game over state of -1 from the previous game stays in place
        // until the board is refilled.
        gameState =0;
        gameView.needsRedraw = true;
        gameView.resetFrameTime();
        gameView.invalidate();

        setupAds(context);
    }

    public void continueGame() {
        if (board==null){
            board = new Board(rows,cols);
        } else{
            stashSnapshot();
            commitSnapshot();
            board.clearGrid();
        }
        tileAnimator = new TileAnimator(rows,cols);
        highScore = loadHighScore();
        maxTileValue = loadMaxTileValue();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();


        //check if current game score greater than high score
        if (score>=highScore) { highScore=score; saveHighScore(); }
        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }


        if (Math.pow(2,maxTileExponent)>=maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }

        rewardedContinue = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue10s", rewardedContinue);
        editor.commit();

        // score, move count and the seconds played (as previousSeconds) are kept from the previous game

        previousSeconds = totalSeconds;
        // previousSeconds took the old total just above, so time counts on from it. For example,
        // with 300 s already played, a spawn 20 s later computes a totalSeconds of 320.
        startTimeMillis = System.currentTimeMillis();
        // score, realScore and maxTileExponent carry over, so the bonus tiles are based on the
        // best exponent of the game being continued.
        spawnRewardTiles();
        gameState =0;
        gameView.needsRedraw = true;
        gameView.resetFrameTime();
        gameView.invalidate();
        setupAds(context);
    }

    /**
     * Seeds a continued game with a tile at the best exponent reached and a second tile one or two
     * steps lower, then two normal spawns. For example, maxTileExponent 9 (512) with chancePercent
     * 40 gives a 512 and a 128, and at 60 the second tile is 256. The floor of 1 keeps every tile
     * at least a 2.
     */
    private void spawnRewardTiles(){

        if (board.hasAvailableCells()){
            int tileValue = (int) maxTileExponent;
            Tile tile = new Tile(board.randomAvailableCell(),tileValue);
            addTile(tile);
            // smaller bonus tile while the chance percent is low
            if (chancePercent<50) {
                tileValue =(int) maxTileExponent - 2;
                if (tileValue<1) tileValue = 1;
                tile = new Tile(board.randomAvailableCell(),tileValue);
                addTile(tile);
            } else {
                tileValue = (int) maxTileExponent - 1;
                if (tileValue<1) tileValue = 1;
                tile = new Tile(board.randomAvailableCell(),tileValue);
                addTile(tile);
            }
        }

        // Add two tiles to start
        for (int i=0; i<2; i++) {
            // Each spawnTile call also bumps moveCount and recomputes chancePercent and realScore.
            spawnTile();
        }
    }

    private void spawnInitialTiles() {
        for (int i=0; i<2; i++) {
            spawnTile();
        }
    }

    /**
     * Adds a random tile when a cell is free, then updates the derived stats and records.
     * moveCount is incremented even on a full board, because that step sits outside the
     * availability check.
     */
    private void spawnTile(){
        int tileValue;
        if (board.hasAvailableCells()) {
            // There is a 90 percent chance of exponent 1 (a 2 tile), and otherwise exponent 2 (a 4
            // tile).
            if (Math.random() < 0.9) {
                tileValue = 1;
            } else {
                tileValue = 2;
            }
            Tile randomTile = new Tile(board.randomAvailableCell(), tileValue);
            addTile(randomTile);
        }

        moveCount++;
        // Half the top tile value times 90, spread over the moves made. For example, a top tile of
        // 16 gives 16/2*90 = 720, which is 72 at move 10. moveCount was just incremented, so the
        // divisor is never zero.
        chancePercent = (int) (Math.pow(2,maxTileExponent)/2*90)/moveCount;

        // chance percent never goes above 100%
        if (chancePercent>=100) {
            chancePercent = 100;
        }

        // Sub-second time is cut off by the integer division, so a game under one second old has a
        // total of 0 and realScore stays 0.
        totalSeconds = previousSeconds + (((int) ((System.currentTimeMillis()- startTimeMillis))/1000 ));
        elapsedSeconds = totalSeconds ; //make sure realscore calculate that time too

        // moveCount/elapsedSeconds gives moves per second. Example: chancePercent 72, top tile 16,
        // 10 moves in 5 s gives 72*16*2/100 = 23, while 10 moves in 20 s gives 5. This zero check
        // keeps that divisor from being zero.
        if (totalSeconds == 0) realScore = 0;
        else realScore= (int) (chancePercent*Math.pow(2,maxTileExponent)*((double) moveCount/elapsedSeconds)/100);

        // Every spawn rechecks all the records and writes any that are matched or beaten, so
        // preferences are written on most moves.
        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }

        if (score>=highScore) { highScore=score; saveHighScore(); }

        // Exact equality, so this record only tracks real scores while 2048 is the highest tile.
        if (Math.pow(2,maxTileExponent)==2048) {
            if (realScore > maxRealScore2048) {
                maxRealScore2048 = realScore;
                saveMaxRealScore2048();
            }
        }
        if (Math.pow(2,maxTileExponent) >maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }

    }


    /**
     * Places the tile in the board grid and queues an animation of type -1 at its cell.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);

        tileAnimator.startAnimation(tile.getX(), tile.getY(),
                -1, 100000000L, 100000000L, null);
    }

    /**
     * Each save method writes with commit, which blocks until the value is stored, under the same
     * key that its load method reads.
     */
    private void saveHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_score10 digitsq", highScore);
        editor.commit();
    }

    //this is max reached 2x
    private void saveMaxTileValue() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_max_reach10 digitsq", maxTileValue);
        editor.commit();
    }
    //this is max while reaching 2048
    private void saveMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore_204810 digitsq", maxRealScore2048);
        editor.commit();
    }
    //max realscore no matter what tile value X2 reach
    private void saveMaxRealScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore10 digitsq", maxRealScore);
        editor.commit();
    }

    //load the saved highscore
    public long loadHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //must sync the key with save so we can save
        return prefs.getLong("high_score10 digitsq", 0);
    }
    //load max x2 value

    public long loadMaxTileValue() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //must sync the key with save so we can save
        return prefs.getLong("high_max_reach10 digitsq", 0);
    }

    public long loadMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //must sync the key with save so we can save
        return prefs.getLong("max_realscore_204810 digitsq", 0);
    }

    public long loadMaxRealScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //must sync the key with save so we can save
        return prefs.getLong("max_realscore10 digitsq", 0);
    }


    // Clears the merged flag for each tile.
    private void clearMergeFlags() {
        // move refuses to merge into a tile whose mergedFrom is set. Clearing the flag at the
        // start of each move lets the tiles merged in the last move merge again.
        for (Tile[] column : board.field) {
            for (Tile tile : column) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    // Updates the board positions of a tile and its position on the board.
    private void moveTile(Tile tile, Position position) {
        // Clears the old cell first. When the target is the same cell, the second write puts the
        // tile back; in the reverse order the tile would be erased.
        board.field[tile.getX()][tile.getY()] = null;
        board.field[position.getX()][position.getY()] = tile;
        tile.updatePosition(position);
    }

    /**
     * Copies the pending fields rather than the live ones, so it must follow stashSnapshot.
     * Committing after a move therefore stores the state from before that move.
     */
    private void commitSnapshot() {
        board.saveTiles();

        // Save the rest of the state
        hasSavedState = true;
        savedScore = pendingScore;
        savedMoveCount = pendingMoveCount;
        savedRealScore = pendingRealScore;
        savedPercent = pendingPercent;

        savedElapsed = pendingElapsed;
        savedGameState = pendingGameState;
        savedMaxTileExponent = pendingMaxTileExponent;
    }

    /**
     * Only fills the pending fields and stages the tiles. Nothing becomes restorable until
     * commitSnapshot runs.
     */
    private void stashSnapshot() {
        // First stash the tiles, so they can be copied
        board.prepareSaveTiles();

        pendingScore = score;
        pendingRealScore = realScore;
        pendingPercent = chancePercent;
        pendingElapsed = elapsedSeconds;
        pendingMoveCount = moveCount;
        pendingGameState = gameState;
        pendingMaxTileExponent = maxTileExponent;
    }

    /**
     * Only one level of undo: hasSavedState is cleared, so a second undo does nothing until the
     * next committed move. previousSeconds, startTimeMillis and the stored records are not
     * rolled back.
     */
    public void undo() {
        if (hasSavedState) {
            hasSavedState = false;

            // Hide any existing animations
            tileAnimator.cancelAnimations();
            board.revertTiles();


            // Revert the score
            score = savedScore;
            moveCount = savedMoveCount;
            elapsedSeconds = savedElapsed;
            realScore = savedRealScore;
            chancePercent = savedPercent;
            gameState = savedGameState;
            // Restoring the exponent keeps later chancePercent and realScore values from using a
            // top tile that the undo removed.
            maxTileExponent = savedMaxTileExponent;
            gameView.needsRedraw = true;
            gameView.invalidate();
        }
    }

    /**
     * True for odd positive states: 1 right after a win, and 3 after another win in keep-playing
     * mode. State 2 gives false.
     */
    public boolean isKeepingPlayingAfterWin() {
        return gameState>0 && gameState%2 !=0;
    }
    public boolean isGameOver() { return gameState ==-1; }
    /**
     * Moves are blocked in game over and in any odd positive state, until keepPlaying or a restart
     * changes gameState.
     */
    public boolean isMovable() {
        return !isKeepingPlayingAfterWin() && !isGameOver();
    }


    /**
     * direction must be 0 to 3 (up, right, down, left), because getDirection uses it as an array
     * index.
     */
    public void move(int direction) {
        // cancel running animations so they don't slide newly created tiles
        tileAnimator.cancelAnimations();
        // 0: up, 1: right, 2: down, 3: left
        if (!isMovable()) { return; }

        // Stashed before any tile moves, so pending holds the state from before the move.
        stashSnapshot();

        Position vector = getDirection(direction);
        // Moving right makes x run from 9 down to 0, so the tile nearest the right edge settles
        // first and the tiles behind it stop against it. Moving down reverses y in the same way.
        List<Integer> traversalsX = orderX(vector);
        List<Integer> traversalsY = orderY(vector);

        boolean moved = false;

        clearMergeFlags();

        // Outer two loops loop over all cells of the board, in an order such that
        // we start from the edge of the board in the direction of motion, and end at the other edge

        for (int x : traversalsX) {
            for (int y : traversalsY) {
                Position cell = new Position(x, y);
                Tile tile = board.getCellContent(cell);

                if (tile != null ) {
                    // Returns the farthest empty cell along the vector and the first cell past it,
                    // which is either a blocking tile or outside the board.
                    Position[] positions = findFarthestPosition(cell, vector);
                    Tile next = board.getCellContent(positions[1]);


                    // There are two cases to consider:
                    // 1. Only move this tile (no merge)
                    // 2. Move this tile and merge it into the next tile
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom()==null) {
                        // The merged tile is one exponent higher, so two 8 tiles (3) make a 16
                        // (4). The mergedFrom check on next stops a tile built in this move from
                        // merging again, so the row 2 2 4 moved left becomes 4 4, not 8.
                        Tile merged = new Tile(positions[1], tile.getValue() + 1);
                        merged.setMergedFrom(new Tile[] { tile, next });

                        board.insertTile(merged);
                        board.removeTile(tile);
                        // Converge the two tiles' positions
                        tile.updatePosition(positions[1]);
                        int[] extras = {x, y};
                        tileAnimator.startAnimation(
                                merged.getX(),
                                merged.getY(),
                                0,
                                100000000L,
                                0,
                                extras);
                        tileAnimator.startAnimation(
                                merged.getX(),
                                merged.getY(),
                                1,
                                100000000L,
                                100000000L,
                                null);
                        // The square of the merged exponent over 10, truncated. Making an 8 adds
                        // 0, a 1024 adds 10 and a 2048 adds 12.
                        int bonusScore = (int) (Math.pow(merged.getValue(), 2.0)/10);

                        score = (int) score + bonusScore;
                        highScore = Math.max(score, highScore);
                        // Bumps gameState from 0 to 1 once per win. The loop still finishes the
                        // current move, but later calls to move return early.
                        if (merged.getValue() >= getWinTileValue() && !isKeepingPlayingAfterWin()) {
                            gameState++;
                            finishMoveUpdates();
                        }

                        if (Math.pow(2,merged.getValue())>= maxTileValue) {
                            maxTileValue = (int) Math.pow(2,merged.getValue());
                            saveMaxTileValue();
                        }

                        // Keeps the top exponent current during the move, so the spawn after the
                        // move uses it.
                        if (merged.getValue() >= maxTileExponent) maxTileExponent = merged.getValue();

                    } else {
                        // With no merge, the tile slides to the farthest empty cell, which may be
                        // the cell it is already on.
                        moveTile(tile, positions[0]);
                        int[] extras = {x, y, 0};
                        tileAnimator.startAnimation(
                                positions[0].getX(),
                                positions[0].getY(),
                                0,
                                100000000L,
                                0,
                                extras);

                    }

                    // cell is where the tile started, and the tile's position has been updated by
                    // now.
                    if (!samePosition(cell, tile)) {
                        moved = true;
                    }

                }
            }
        }

        // Only a move that changed the board sets the undo point, spawns a tile and checks for
        // game over. A blocked swipe leaves the previous undo point in place.
        if (moved) {
            commitSnapshot();
            spawnTile();
            handleNoMoves();
        }

        gameView.resetFrameTime();
        gameView.invalidate();


    }

    /**
     * Game over needs a full board with no equal neighbours while the game is not in a won state.
     * It sets gameState to -1 and saves records before any ad is scheduled.
     */
    private void handleNoMoves() {
        if (!canMove() && !isKeepingPlayingAfterWin()) {
            gameState = -1;

            finishMoveUpdates();

            // The prompt is posted 900 ms later, and each button waits another 600 ms before
            // showing its ad.
            if (mRewardedVideoAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AlertDialog.Builder adb=new AlertDialog.Builder(context);
                        adb.setTitle(R.string.rewarddialogtitle);
                        adb.setMessage(R.string.rewarddialogmessage);
                        adb.setCancelable(false);
                        adb.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showInterstitialAd();
                                    }
                                }, 600);
                            }});

                        adb.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showRewardedAd();
                                    }
                                }, 600);
                            }
                        });
                        adb.show();
                    }
                }, 900);
            } else{
                // This branch may schedule the interstitial, and the failure toast is shown in
                // either case.
                if (interstitialAd.a()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showInterstitialAd();
                        }
                    }, 900);
                }
                Toast.makeText(context, R.string.rewardvideofail,
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Both branches end in the same b call. The first branch sends a new request before making it.
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }
    }

    private void showRewardedAd() {
        if (!mRewardedVideoAd.a()) {
            mRewardedVideoAd.loadAd(myRewardedAdId, new AdRequest.Builder().build());
            mRewardedVideoAd.b();
        } else {
            if (mRewardedVideoAd.a()) {
                mRewardedVideoAd.b();
            }
        }
    };


    //this is use to update saved value on device
    private void finishMoveUpdates() {
        tileAnimator.startAnimation(-1, -1, 0,
                500000000L,
                200000000L,
                null);


        //check if current game score greater than high score
        if (score>=highScore) { highScore=score; saveHighScore(); }
        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }

        if (Math.pow(2,maxTileExponent)>=maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }
    }

    /**
     * Screen coordinates, with y growing downward, so up is (0, -1). A direction outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int direction) {
        Position[] map = {
                new Position(0, -1), // up
                new Position(1,  0), // right
                new Position(0,  1), // down
                new Position(-1, 0)  // left
        };
        return map[direction];
    }

    /**
     * Reversed only when the vector's x step is 1 (moving right). orderY reverses only for down.
     */
    private List<Integer> orderX(Position vector) {
        List<Integer> traversals = new ArrayList<>();
        for (int x = 0; x < rows; x++) {
            traversals.add(x);
        }

        if (vector.getX() == 1) {
            Collections.reverse(traversals);
        }

        return traversals;
    }

    private List<Integer> orderY(Position vector) {
        List<Integer> traversals = new ArrayList<>();
        for (int y = 0; y < cols; y++) {
            traversals.add(y);
        }

        if (vector.getY() == 1) {
            Collections.reverse(traversals);
        }

        return traversals;
    }

    /**
     * For example, a tile at (3,0) moving left with (2,0) and (1,0) empty and (0,0) filled returns
     * (1,0) and (0,0). A tile already against its edge returns its own cell and the cell outside
     * the board.
     */
    private Position[] findFarthestPosition(Position position, Position vector) {
        Position previous;
        Position cell = new Position(position.getX(),position.getY());
        // Progress towards the vector direction until an obstacle is found
        do {
            previous = new Position(cell.getX() + vector.getX(), cell.getY() + vector.getY());
            if (board.isCellWithinBounds(previous) && board.isCellAvailable(previous)) {
                // the next cell is inside the board and empty, so keep moving
                cell = previous;
            }
        } while (board.isCellWithinBounds(previous) && board.isCellAvailable(previous));

        //return the farthest free cell and the next cell to enable comparing and moving
        return new Position[]{cell, previous};
    }

    /**
     * An empty cell is enough. Otherwise at least one equal pair of neighbours must exist.
     */
    private boolean canMove() {
        return board.hasAvailableCells() || hasMergeableTile();
    }

    /**
     * Checks all four neighbours of every tile and stops at the first equal pair. Neighbours past
     * the edge go to getCellContent unchanged.
     */
    private boolean hasMergeableTile() {
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
                Position position = new Position(x,y);
                Tile tile = board.getCellContent(position);
                if (tile!=null) {
                    for (int direction = 0; direction < 4; direction++) {
                        Position vector = getDirection(direction);
                        Position neighbor = new Position(vector.getX() + x, vector.getY() + y);

                        Tile other = board.getCellContent(neighbor);

                        if (other != null && other.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean samePosition(Position first, Position second) {
        return first.getX()==second.getX() && first.getY()==second.getY();
    }

    /**
     * Returns 11 (2048) in normal play. In states 2 and 3 it returns continueTileValue instead.
     */
    private int getWinTileValue(){
        if(!isPlayingNormally()){
            return continueTileValue;
        }
        // 11 is the exponent of the 2048 tile
        return 11;
    }

    // Continue playing after winning
    public void keepPlaying() {
        // 2 is even, so isMovable is true again, and isPlayingNormally becomes false, which
        // switches the win target to continueTileValue.
        gameState =2;
        gameView.invalidate();
        gameView.needsRedraw=true;
    }

    public boolean isPlayingNormally(){
        return gameState !=2 && gameState !=3;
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

    @Override
    public void d() {
        // Sends another rewarded ad request unless mRewardedVideoAd.a() returns true.
        if (!mRewardedVideoAd.a()) {
            mRewardedVideoAd.loadAd(myRewardedAdId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void e() {
    }

    @Override
    public void f() { }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Shows the same message that handleNoMoves shows when it skips the prompt.
        Toast.makeText(context, R.string.rewardvideofail,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        // Repeats the second-tile choice of spawnRewardTiles: one exponent below the top when
        // chancePercent is 50 or more, otherwise two below, with a floor of 1.
        int tileValue;
        if (chancePercent<50) {
            tileValue =(int) maxTileExponent - 2;
            if (tileValue<1) tileValue = 1;
        } else {
            tileValue = (int) maxTileExponent - 1;
            if (tileValue<1) tileValue = 1;
        }

        // Math.pow squares the exponents themselves, so exponents 9 and 7 show as 81.0 and 49.0.
        Toast.makeText(context, "Reward number " + Math.pow(maxTileExponent,2)
                        + " and " + Math.pow(tileValue,2),
                Toast.LENGTH_LONG).show();

        // Only the flag is set and stored here, and the board is left unchanged.
        rewardedContinue = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue10s", rewardedContinue);
        editor.commit();

    }
}
