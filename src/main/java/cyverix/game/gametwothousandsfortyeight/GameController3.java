/*
 * Runs a 6×6 merge-tile game on Board and Tile objects, where a tile's level n stands for the
 * value 2^n, and wires in rewarded and interstitial ads. move is the main path: it snapshots the
 * counters, slides and merges tiles in a direction-dependent order and queues animations on
 * TileAnimator. Only when something moved does it spawn a tile, refresh score, progress and
 * estimated score, and check for game over, which can open a dialog offering an ad. saveState,
 * backupToUndo and undo form a one-step undo through the saved* and undo* fields plus the board's
 * own tile copies. Records persist in default SharedPreferences, and the view is told to redraw
 * after each change.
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
 * Registers itself in initAds as the listener of its rewarded video ad, so the overrides at the
 * end run on ad events; of those, only d(), onRewardedVideoAdFailedToLoad and onRewarded have
 * bodies.
 */
public class GameController3 implements RewardedVideoAdListener {

    private InterstitialAd interstitialAd; // 插页广告实例
    private RewardedVideoAd rewardedVideoAd; // 广告实例，用于激励视频
    private String interstitialAdUnitId = "INTERSTITIAL_AD_UNIT_ID";
    private String rewardAdUnitId = "REWARDED_AD_UNIT_ID"; // 激励广告单元ID
    private final BoardViewS gameView;                // 游戏视图，用于触发重绘（视图状态管理）
    private final Context context;




    /**
     * Static, so every instance shares it; the constructor sets it to 1000, and getRewardThreshold
     * uses it as the merge level that starts a reward phase while gameState is 2 or 3.
     */
    private static int rewardMinValue;        // 达到此等级时提供奖励
    /**
     * Static and public, so it holds across instances; only onRewarded sets it true, and
     * startNewGame and continueGame clear it, each mirroring the value into the
     * isRewardedcontinue6s preference.
     */
    public static boolean rewardedContinue = false;  // 是否已获得激励续玩

    /**
     * isPlayable blocks only odd positive values and -1, so 0 and the pause value 2 both let move
     * run; entering a reward phase adds 1, taking 0 to 1.
     */
    public int gameState=0;               // 游戏状态：-1=结束，正奇数=奖励阶段，2=暂停
    public int backupGameState; // 撤销时恢复的游戏状态
    /**
     * Copied from gameState in saveState and handed to backupGameState by backupToUndo, so undo
     * can bring back a game-over or reward state along with the tiles.
     */
    private int savedGameState=gameState;
    // ----------------------------------------
    // 游戏状态变量
    // ----------------------------------------
    public boolean hasSnapshot;            // 是否有可撤销的快照（控制撤销按钮可用性）

    /**
     * move calls this before any check, so startNewGame or continueGame must have created it
     * first.
     */
    public TileAnimator animationQueue; // 动画队列：收集要执行的动画
    // ----------------------------------------
    // 游戏参数
    // ----------------------------------------

    final int rows = 6;      // 表格行数
    /**
     * rows and cols size both the Board and the TileAnimator, and they bound the traversal in
     * rowOrder, colOrder and hasAdjacentMatch.
     */
    final int cols = 6;      // 表格列数
    /**
     * Stays null until the first startNewGame or continueGame; later calls reuse it and only clear
     * its grid.
     */
    public Board board = null;              // 游戏主盘
    public long score = 0;                   // 当前分数
    public  long highScore = 0;              // 最高分
    public  long undoScore = 0;              // 撤销时的分数（用于恢复）
    private long savedScore = 0;             // 保存游戏分数（用于恢复）
    public long reserved = 0;                // 预留字段（未使用）
    private long savedReserved = 0;                // 预留字段（未使用）
    public int undoProgress = 0;            // 撤销时的奖励进度条百分比（用于恢复）
    private int savedProgress = 0;            // 保存游戏时奖励进度条百分比（用于恢复）
    public long undoEstimatedScore =0;  // 撤销时的预估分数（用于恢复）
    public int undoTurnCount =0;   // 撤销时的回合总数（用于恢复）
    public long previousPlaySeconds = 0;    // 每局启动时上一局的游戏总时长，用于加上当前局的游戏时长就是游戏总时长。
    private long savedEstimatedScore = 0;   // 之前保存游戏时的预估分数（用于恢复）
    public long undoMaxTileLevel = 1;       // 撤销时的最大方块指数（用于恢复）
    private long savedMaxTileLevel = 1;     // 保存游戏时的最大方块指数（用于恢复）
    public int progress = 0;                // 当前百分比进度条
    public int turnCount = 0;               // 回合总数
    public long maxReach = 2;                // 最大使用过的图块数值
    public long undoPlayTime = 0;           // 撤销时刻的游戏时长（秒）（用于恢复）
    public long savedPlayTime = 0;           // 保存游戏时刻的游戏时长（秒）（用于恢复）
    public long estimatedScore = 0;     // 预估分数（用于展示进度）
    public long maxTileLevel = 1;         // 当前最大方块指数（2^level）
    public long maxRealScore2048 = 0;                // 达到2048时的最高预估分数
    public long bestEstimatedScore = 0;   // 最高预估分数
    public long startTime =0;
    public long elapsedTime = 0;
    public long playTime = 0; // 游戏总时长（秒）



    /**
     * Sets the shared rewardMinValue on every construction and starts loading both ads at once;
     * the board stays null until a game is started.
     */
    public GameController3(Context context, BoardViewS gameView) {
        this.context = context;
        this.gameView = gameView;
        rewardMinValue =1000;
        initAds(this.context);
    }




    /**
     * Builds fresh ad objects on each call, replacing the previous ones; startNewGame and
     * continueGame both call it at their end, and the rewarded ad reports back to this controller.
     */
    public void initAds(Context context) {
        // 初始化激励广告
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());

        // 初始化插页广告
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // 添加广告监听器
        interstitialAd.setAdListener(new AdListener() {
            // The only listener override: it requests another interstitial ad whenever c() is
            // called.
            @Override
            public void c() {
                // 重新加载插页广告
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Resets the board and per-game counters for a fresh game, first folding the finished game's
     * score, estimate and top tile into the stored records.
     */
    public void startNewGame() {

        // On a reused board, the current state is captured as an undo snapshot before the grid is
        // wiped, so undo right after a restart brings the previous game's tiles and counters back.
        if (board==null){
            board = new Board( rows, cols);
        }
        else{
            saveState();
            backupToUndo();
            this.board.clearGrid();
        }
        // Replacing the queue drops any animations still pending from the old game.
        animationQueue = new TileAnimator( rows, cols); // 新建动画队列
        // Records are reloaded before the old game's values are compared with them, and each is
        // saved only when the current value is at least the stored one, so a higher stored record
        // is never overwritten by a lower one.
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestEstimatedScore = loadBestEstimatedScore();
        maxRealScore2048 = loadMaxRealScore2048();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (estimatedScore >= bestEstimatedScore) {
            bestEstimatedScore = estimatedScore;
            saveBestEstimatedScore();
        }
        // maxTileLevel still holds the old game's top level here: level 5 gives 2^5 = 32, which
        // replaces a stored 16 but not a stored 64.
        if (Math.pow(2, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }

        // The flag is cleared in memory and in the preference together so the two stay in step;
        // commit writes synchronously.
        rewardedContinue = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue6s", false);
        editor.commit();
        score = 0;
        turnCount = 0;
        // Play time restarts from zero, because spawnRandomTile adds the seconds since startTime
        // to previousPlaySeconds.
        previousPlaySeconds=0;
        startTime=System.currentTimeMillis(); //获取初始时间
        maxTileLevel =1;
        // maxTileLevel must already be 1 here because each spawn recomputes progress from it;
        // turnCount is 2 after the two spawns.
        spawnStartTiles();
        gameState = 0;
        // gameState is reset before the view is notified, so the view reads the playable state.
        gameView.fullRefresh = true;
        gameView.onGameStateChanged();
        gameView.invalidate();
        // Ads are rebuilt, so any ad loaded for the previous game is replaced.
        initAds(context);

    }

    /**
     * 继续游戏（复活后继续）
     * 保留分数和最大方块等级，重新生成较大的起始方块
     */
    public void continueGame() {
        // Unlike startNewGame, this keeps score, turnCount, the seconds played and maxTileLevel,
        // so those totals carry across the continue.
        if (board==null){
            board = new Board( rows, cols);
        }
        else{
            // Takes the same snapshot before clearing as startNewGame, so undo can return to the
            // board the player lost on.
            saveState();
            backupToUndo();
            this.board.clearGrid();
        }
        animationQueue = new TileAnimator( rows, cols); // 新建动画队列
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestEstimatedScore = loadBestEstimatedScore();
        maxRealScore2048 = loadMaxRealScore2048();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (estimatedScore >= bestEstimatedScore) {
            bestEstimatedScore = estimatedScore;
            saveBestEstimatedScore();
        }
        if (Math.pow(2, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }

        rewardedContinue = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue6s", false);
        editor.commit();
        // Seconds already played become the base, so elapsedTime keeps counting from where it
        // stopped: 120 seconds played, then 30 more, gives 150.
        previousPlaySeconds = elapsedTime;
        startTime=System.currentTimeMillis(); //获取初始时间
        // spawnExtraTiles reads maxTileLevel and progress, which still hold the lost game's values
        // at this point.
        spawnExtraTiles();
        gameState = 0;
        gameView.fullRefresh = true;
        gameView.onGameStateChanged();
        gameView.invalidate();
        initAds(context);
    }

    /**
     * 续玩时生成方块：先按当前最大等级生成两个较大的方块，
     * 再随机生成两个普通方块
     */
    private void spawnExtraTiles() {
            // 在空位生成两个较大的方块
            if (board.hasAvailableCells()) {
                // The first bonus tile copies the current top level.
                addTile(new Tile(board.randomAvailableCell(), (int) maxTileLevel));
                // The second bonus tile is two levels below the top when progress is under 50 and
                // one below otherwise, never below 1: top level 6 gives level 4 at progress 40 and
                // level 5 at progress 70, while top level 2 at progress 40 gives 0, raised to 1.
                if (progress < 50) {
                    int tileLevel = (int) maxTileLevel-2;
                    if (tileLevel < 1) {
                        tileLevel = 1;
                    }
                    addTile(new Tile(board.randomAvailableCell(), tileLevel));
                } else {
                    int tileLevel = (int) maxTileLevel-1;
                    if (tileLevel < 1) {
                        tileLevel = 1;
                    }
                    addTile(new Tile(board.randomAvailableCell(), tileLevel));
                }
            }
        // Each of these spawns adds a turn and recomputes progress, the estimate and the records.
        for (int i = 0; i < 2; i++) {
            // 在空位生成2个随机方块（2或4）
            spawnRandomTile();
        }
    }


    // =====================================
    // 游戏初始化与重置
    // =====================================

    /**
     * 生成起始方块
     */
    private void spawnStartTiles() {
        for (int i = 0; i < 2; i++) {
            // 在空位生成2个随机方块（2或4）
            spawnRandomTile();
        }
    }

    /**
     * 随机生成方块（90%概率生成2，10%概率生成4）
     * 同时更新预估分数和最大格子等级统计
     */
    private void spawnRandomTile() {
            // Places a 2 (level 1) nine times in ten and a 4 (level 2) otherwise, then updates the
            // counters whether or not a free cell existed.
            if (board.hasAvailableCells()) {
                // 90%概率生成2，10%概率生成4
                int tileLevel = Math.random() < 0.9 ? 1 : 2;
                Tile newTile = new Tile(board.randomAvailableCell(), tileLevel);
                addTile(newTile);

            }

           // turnCount is raised before it is used as a divisor, so the division below never sees
           // zero after a reset to 0.
           turnCount++;
            // progress is half the top value times 90, divided by the turn count and capped at
            // 100: top level 3 (value 8) gives 360, so 10 turns give 36 and 3 turns give 120, cut
            // to 100.
            progress = (int) (Math.pow(2, maxTileLevel)/2 * 90) / turnCount; // 更新进度
            if (progress >= 100) {
                progress = 100;
            }
            // The cast applies to the millisecond difference before the division, so partial
            // seconds are dropped: 5,900 ms after startTime with 120 prior seconds gives 125.
            elapsedTime = previousPlaySeconds+(int) (System.currentTimeMillis() - startTime) / 1000;
            playTime = elapsedTime;
            // playTime equals elapsedTime, so this branch keeps the estimate formula from dividing
            // by zero during the first second.
            if (elapsedTime == 0) {
                estimatedScore = 0;
            } else {
                // Example: progress 36, level 3 (value 8), 10 turns in 5 seconds gives
                // 36 * 8 * 2 / 36 = 16, and 10 turns in 20 seconds gives 4.
                estimatedScore = (int) (progress * Math.pow(2, maxTileLevel) * ((double) turnCount / playTime) / 36);
            }
            if (estimatedScore >= bestEstimatedScore) {
                bestEstimatedScore = estimatedScore;
                saveBestEstimatedScore();
            }
            if (score >= highScore) {
                highScore = score;
                saveHighScore();
            }
            // Only a top value of exactly 2048 (level 11) feeds this record; higher levels do not
            // update it.
            if (Math.pow(2, maxTileLevel) == 2048) {
                if (estimatedScore > maxRealScore2048) {
                    maxRealScore2048 = estimatedScore;
                    saveMaxRealScore2048();
                }
            }
            // maxReach holds a tile value rather than a level, so level 7 is compared as 128.
            if (Math.pow(2, maxTileLevel) > maxReach) {
                maxReach = (int) Math.pow(2, maxTileLevel);
                saveMaxReach();
            }
    }

    /**
     * 在指定位置添加一个新方块并记录动画
     */
    private void addTile(Tile tile) {
        // Every spawn, random or bonus, goes through here: the tile is inserted into the board
        // first and then animated at its own coordinates with the same timing arguments.
        board.insertTile(tile);
        // 记录新方块出现的动画（类型-1）
        animationQueue.startAnimation(tile.getX(), tile.getY(), -1, 100000000, 100000000, null);
    }

    // =====================================
    // 数据持久化
    // =====================================

    /**
     * 保存最高分到 SharedPreferences
     */
    private void saveHighScore() {
        // Each save writes one long under its own key and commits synchronously; the matching
        // loader reads the same key with 0 as the default.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Each key string must match the one in the corresponding load method exactly, or the
        // record starts from 0.
        editor.putLong("high_score6 digitsq", highScore);
        editor.commit();
    }
    private void saveMaxReach() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_max_reach6 digitsq", maxReach);
        editor.commit();
    }
    private void saveMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore_20486 digitsq", maxRealScore2048);
        editor.commit();
    }

    private void saveBestEstimatedScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore6 digitsq", bestEstimatedScore);
        editor.commit();
    }

    /**
     * 加载最高分
     * @return 保存的最高分，默认0
     */
    public long loadHighScore() {
        // Returns 0 when the key was never written, so on first run any score becomes the record
        // through the >= checks.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_score6 digitsq", 0);
    }
    public long loadMaxReach() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With the default of 0, the first comparison against 2^maxTileLevel always records at
        // least 2.
        return prefs.getLong("high_max_reach6 digitsq", 0);
    }
    public long loadMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore_20486 digitsq", 0);
    }
    public long loadBestEstimatedScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore6 digitsq", 0);
    }

    // =====================================
    // 游戏动作处理（方向移动）
    // =====================================

    /**
     * 清除所有方块的合并标记
     */
    private void clearMergedTiles() {
        // A tile whose mergedFrom is set blocks a second merge into it, so this reset must run
        // before each move's loop.
        for (Tile[] row : board.field) {
            for (Tile tile : row) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }



    /**
     * 移动方块从起始位置到目标位置
     */
    private void moveTile(Tile tile, Position toPos) {
        // The old cell is emptied before the new one is filled; when toPos is the tile's own cell,
        // this order puts the tile back instead of leaving the cell null.
        board.field[tile.getX()][tile.getY()] = null;
        board.field[toPos.getX()][toPos.getY()] = tile;
        tile.updatePosition(toPos);
    }

    /**
     * 备份当前状态到"撤销"存储（用于撤销功能）
     */
    private void backupToUndo() {
      // Promotes the copies taken by saveState into the undo slots, so undo restores the state
      // from before the latest move, not the current one.
      board.saveTiles();
        // Allows exactly one undo; undo clears the flag again.
        hasSnapshot=true;
        undoScore = savedScore;
        undoProgress = savedProgress;
        undoPlayTime=savedPlayTime;
        undoEstimatedScore=savedEstimatedScore;
        undoTurnCount=savedTurnCount;
        undoMaxTileLevel=savedMaxTileLevel;
        backupGameState=savedGameState; // 备份游戏状态

    }

    /**
     * Filled by saveState and read by backupToUndo, like the other saved fields.
     */
    private  int savedTurnCount=0; // 保存游戏时的回合总数（用于恢复）

    /**
     * 保存当前状态
     */
    private void saveState() {
        // Only stages the board copy and the counters; nothing becomes undoable until backupToUndo
        // runs, which move does only when a tile actually moved.
        board.prepareSaveTiles();
        savedScore = score;
        savedEstimatedScore=estimatedScore;
        savedProgress = progress;
        savedPlayTime=playTime;
        savedTurnCount=turnCount;
        savedMaxTileLevel=maxTileLevel;
        savedGameState=gameState; // 保存游戏状态
    }




    /**
     * 撤销上一步操作
     */
    public void undo() {
        // 允许在奖励阶段撤销
        if (hasSnapshot) {
            // Cleared first, so a second undo in a row does nothing until another move takes a
            // snapshot.
            hasSnapshot=false;  // 只能撤销一步
            // 关键：撤销时清空动画！否则会"回滚"动画导致残影
            animationQueue.cancelAnimations ();
            // Tiles and counters come back together, but elapsedTime, startTime and the record
            // fields are left alone, so the clock keeps running and records stand.
            board.revertTiles();
            score = undoScore;
            turnCount=undoTurnCount;
            // spawnRandomTile recomputes playTime from the clock, so this restored value lasts
            // only until the next spawn.
            playTime=undoPlayTime;
            estimatedScore=undoEstimatedScore;
            progress=undoProgress;
            maxTileLevel=undoMaxTileLevel;
            // Can restore -1 or an odd reward value, making the game unplayable again if the
            // snapshot was taken in that state.
            gameState=backupGameState; // 恢复游戏状态
            gameView.fullRefresh = true;
            gameView.invalidate();
        }
    }

    // =====================================
    // 游戏状态管理
    // =====================================

    /**
     * 检查是否处于奖励阶段
     * @return 是否处于奖励阶段
     */
    public boolean isRewardPhase() {
        // Odd positive values mark a reward phase: 1 and 3 count, while 0 and 2 do not.
        return (gameState > 0 && gameState % 2 != 0);
    }

    /**
     * 检查游戏是否结束
     * @return 是否游戏结束
     */
    public boolean isGameOver() {
        return gameState==-1 ;
    }

    /**
     * 检查是否可以移动（非奖励状态且游戏未结束）
     * @return 是否可以移动
     */
    public boolean isPlayable() {
        // gameState 2 passes this check, so pausing alone does not stop move.
        return !isRewardPhase() && !isGameOver();
    }

    // =====================================
    // 移动逻辑
    // =====================================

    /**
     * 执行移动操作
     * @param direction 移动方向（0=上, 1=右, 2=下, 3=左）
     */
    public void move(int direction) {
        // 清空旧动画（防残影）
        animationQueue.cancelAnimations ();

        // Animations are cancelled even when the move is refused, so leftover animations never
        // replay.
        if (!isPlayable()) return;

        // Becomes true if any tile ends on a different cell, the only case that spawns a tile and
        // makes the move undoable.
        boolean notstuck = false;
        // The snapshot is taken before anything changes; backupToUndo later promotes it only if
        // the move did something.
        saveState();

        // direction must be 0 to 3, or indexing the vector table throws.
        Position vector = getDirectionVector(direction);
        // Tiles nearest the wall being moved toward are visited first, so they settle before the
        // tiles behind them slide up.
        List<Integer> rows = rowOrder(vector);
        List<Integer> cols = colOrder(vector);

        clearMergedTiles();

        for (int row : rows) {
            for (int col : cols) {
                Position pos = new Position(row, col);
                Tile tile = board.getCellContent(pos);

                if (tile != null) {
                    // 计算最远位置和下一个位置
                    Position[] positions = findFarthestPosition(pos, vector);
                    // positions[0] is the last empty cell along the vector and positions[1] the
                    // first blocked or off-board cell; only the latter can hold a merge partner.
                    Tile nextTile = board.getCellContent(positions[1]);

                    // Values here are levels, so two equal levels merge into level + 1; the null
                    // mergedFrom check stops a tile formed in this move from merging again, so the
                    // values 2,2,4 moved left give 4,4, not 8.
                    if (nextTile != null && nextTile.getValue() == tile.getValue() && nextTile.getMergedFrom() == null) {
                        // 创建合并方块
                        Tile mergedTile = new Tile(positions[1], tile.getValue() + 1);
                        // mergedFrom marks the result, so the check above and clearMergedTiles can
                        // tell it was formed in this move.
                        mergedTile.setMergedFrom(new Tile[]{tile, nextTile});

                        board.insertTile(mergedTile);
                        // The moving tile's cell is cleared and its position set to the merge
                        // cell, so samePosition below counts it as moved.
                        board.removeTile(tile);
                        tile.updatePosition(positions[1]);

                        // 记录方块原来的位置
                        int[] extras = new int[]{row, col};

                        // 合并动画步骤
                        animationQueue.startAnimation(mergedTile.getX(), mergedTile.getY(), 0, 100000000, 0, extras);
                        // Each merge queues two steps: the slide from {row, col} into the cell,
                        // then the merge effect on that same cell.
                        animationQueue.startAnimation(mergedTile.getX(), mergedTile.getY(), 1, 100000000, 100000000, null);

                        // 更新分数
                        score = (int) score + (int) (Math.pow(mergedTile.getValue(), 2) / 10);
                        // score has just grown by the new level squared over ten, cut to an int:
                        // merging two level-3 tiles into level 4 adds 16/10 = 1, and reaching
                        // level 10 adds 10; highScore follows in memory here and is written to
                        // preferences later.
                        highScore = Math.max(score, highScore);

                        // 检查奖励
                        if (mergedTile.getValue() >= getRewardThreshold() && !isRewardPhase()) {
                            // While active the threshold is level 11 (2048); entering the phase
                            // adds 1 to gameState, such as 0 to 1, which isPlayable then rejects,
                            // and finishTurn saves the records at once.
                            gameState += 1;
                            finishTurn();
                        }

                        // This record is saved as soon as a merge reaches it, without waiting for
                        // the end of the move.
                        if (Math.pow(2, mergedTile.getValue()) >= maxReach) {
                            maxReach = (int) (Math.pow(2, mergedTile.getValue()));
                            saveMaxReach();
                        }
                        // maxTileLevel only grows here; startNewGame and undo are what lower it.
                        if (mergedTile.getValue() >= maxTileLevel) {
                            maxTileLevel = mergedTile.getValue();
                        }
                    } else {
                        // With no merge, the tile slides to the farthest free cell, which may be
                        // its own cell.
                        moveTile(tile, positions[0]);
                        // 普通移动动画
                        int[] extras = new int[]{row, col, 0};
                        animationQueue.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000, 0, extras);
                    }

                    // Compares the start cell with the tile's updated position, and a tile that
                    // merged always counts as moved; this works because Tile is accepted where a
                    // Position is expected.
                    if (!samePosition(pos, tile)) {
                        notstuck = true;
                    }
                }
            }
        }

        // A move that changes nothing spawns no tile, keeps the previous undo snapshot and leaves
        // turnCount alone.
        if (notstuck) {
            backupToUndo();
            // The spawn comes before the game-over check, so a tile placed in the last free cell
            // is already on the board when canMove looks.
            spawnRandomTile();
            checkGameOverAndReward();
        }
        // Runs even for a refused or empty move, so the view is always refreshed.
        gameView.onGameStateChanged();
        gameView.invalidate();
    }



    /**
     * 检查游戏是否结束或进入奖励阶段，决定后续流程
     */
    private void checkGameOverAndReward() {

            // Game over needs a full board with no equal neighbours and no reward phase in
            // progress; an active reward phase defers it.
            if (!canMove() && !isRewardPhase()) {
                gameState = -1;    // 进入游戏结束状态
                finishTurn();       // 保存分数等
                // When a() on the rewarded ad returns true, the player is offered that ad in a
                // dialog; otherwise an interstitial may follow and a toast appears.
                if (rewardedVideoAd.a()) {
                    // new Handler() binds to the calling thread's Looper, so this code must run on
                    // a thread that has one, such as the UI thread; the dialog appears 900 ms
                    // later.
                    new Handler().postDelayed(new Runnable() {
                        // setCancelable(false) below means the dialog closes only through its two
                        // buttons.
                        @Override
                        public void run() {
                            {
                                // 使用 AlertDialog.Builder 创建对话框
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                // 设置对话框标题
                                builder.setTitle(R.string.rewarddialogtitle);

                                // 设置对话框消息
                                builder.setMessage(R.string.rewarddialogmessage);

                                // 设置对话框不可被取消
                                builder.setCancelable(false);

                                // 设置“否”按钮以及其点击事件
                                builder.setNegativeButton(R.string.rewarddialogno,
                                        new DialogInterface.OnClickListener() {
                                            // Choosing no calls loadInterstitialAd 600 ms after
                                            // the click.
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // 延迟显示插屏广告
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {


                                                        loadInterstitialAd();

                                                    }
                                                }, 600);
                                            }
                                        });

                                // 设置“是”按钮以及其点击事件
                                builder.setPositiveButton(R.string.rewarddialogyes,
                                        new DialogInterface.OnClickListener() {
                                            // Choosing yes calls loadRewardedAd 600 ms after the
                                            // click.
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        loadRewardedAd();

                                                    }
                                                }, 600);

                                            }
                                        });

                                // 创建并显示对话框

                                    builder.show();


                            }
                        }
                    }, 900); // 900 毫秒后执行


                } else {
                    if (interstitialAd.a()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                loadInterstitialAd();

                            }
                        }, 900); // 900 毫秒后执行
                    }
                    // This toast shows whenever the rewarded ad was not offered, whether or not
                    // the interstitial was scheduled.
                    Toast.makeText(context,R.string.rewardvideofail, Toast.LENGTH_LONG).show();
                }

            }




    }

    /**
     * 加载并显示插屏广告
     */
    private void loadInterstitialAd(){

        // Both branches end in b(); a() decides only whether loadAd is requested first.
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else {
            if (interstitialAd.a()){

                interstitialAd.b();
            }
        }
    }


    /**
     * 加载并显示激励广告
     */
    private void loadRewardedAd(){

        // Follows the same shape as loadInterstitialAd, applied to the rewarded ad and its unit
        // ID.
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardAdUnitId,
                    new AdRequest.Builder().build());
            rewardedVideoAd.b();
        } else {
            if (rewardedVideoAd.a()){

                rewardedVideoAd.b();
            }
        }
    }

    /**
     * 回合结束处理：记录全局动画、保存最高记录
     */
    private void finishTurn() {
        // 记录覆盖整个棋盘的动画
        animationQueue.startAnimation(-1,-1, 0, 500000000, 200000000, null);
        // Called on game over and on entering a reward phase; these three record checks mirror
        // those in startNewGame and spawnRandomTile.
        if (score >= highScore) {
            highScore = score;  saveHighScore();
        }
        if (estimatedScore >= bestEstimatedScore) {
            bestEstimatedScore = estimatedScore;
            saveBestEstimatedScore();
        }
        if (Math.pow(2, maxTileLevel) >= maxReach) {
            maxReach = (int) (Math.pow(2, maxTileLevel));
            saveMaxReach();
        }
    }

    // =====================================
    // 辅助移动函数
    // =====================================

    /**
     * 获取方向向量
     */
    private Position getDirectionVector(int dir) {
        // Entry i is the (x, y) step for direction i, and move uses x as the row index, so
        // direction 1 raises the row while direction 0 lowers the column.
        Position[] vectors = {
                new Position(0, -1),  // 上
                new Position(1, 0),   // 右
                new Position(0, 1),   // 下
                new Position(-1, 0)   // 左
        };
        // A new array is built on every call; hasAdjacentMatch calls this four times per tile.
        return vectors[dir];
    }

    /**
     * 获取行顺序（根据方向决定遍历顺序）
     */
    private List<Integer> rowOrder(Position vector) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            order.add(i);
        }
        // Only direction 1 has x = 1, so only it walks the rows from last to first: 5, 4, … 0 for
        // 6 rows.
        if (vector.getX() == 1) {
            // 向量x为1时，从最后一行开始处理
            Collections.reverse(order);
        }
        return order;
    }

    /**
     * 获取列顺序（根据方向决定遍历顺序）
     */
    private List<Integer> colOrder(Position vector) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < cols; i++) {
            order.add(i);
        }
        // Only direction 2 has y = 1, so only it reverses the column order.
        if (vector.getY() == 1) {
            // 向量y为1时，从最后一列开始处理
            Collections.reverse(order);
        }
        return order;
    }

    /**
     * 查找最远可移动位置
     */
    private Position[] findFarthestPosition(Position pos, Position vector) {
        // previous starts at the tile's own cell, so a tile that cannot move gets its current
        // position back.
        Position previous = new Position(pos.getX(), pos.getY());
        Position cell = new Position(pos.getX() + vector.getX(), pos.getY() + vector.getY());

        // Steps while the next cell is inside the board and empty: from (0,0) with vector (1,0),
        // empty cells (1,0) and (2,0) and a tile at (3,0) give {(2,0), (3,0)}.
        while (board.isCellWithinBounds(cell) && board.isCellAvailable(cell)) {
            previous = cell;
            cell = new Position(cell.getX() + vector.getX(), cell.getY() + vector.getY());
        }

        return new Position[]{previous, cell};
    }

    /**
     * 检查是否可以移动（有空位或有可合并的方块）
     * @return 是否可以移动
     */
    private boolean canMove() {
        // Any free cell means a move is possible, without looking at tile values.
        if (board.hasAvailableCells()) {
            return true;
        }

        // 检查是否有相邻相同数字可合并
        return hasAdjacentMatch();
    }

    /**
     * 检查棋盘上是否有相邻相同的方块
     */
    private boolean hasAdjacentMatch() {
        // Returns on the first pair of equal neighbouring levels it finds.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                Tile tile = board.getCellContent(new Position(i, j));
                if (tile != null) {
                    // Reuses the four direction vectors as neighbour offsets.
                    for (int dir = 0; dir < 4; dir++) {
                        Position vec = getDirectionVector(dir);
                        Position cellPos = new Position(vec.getX() + i, vec.getY() + j);
                        Tile other = board.getCellContent(cellPos);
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
     * 检查两个位置信息是否相同
     */
    private boolean samePosition(Position a, Position b) {
        return a.getX() == b.getX() && a.getY() == b.getY();
    }



    // =====================================
    // 辅助方法
    // =====================================

    private int getRewardThreshold() {
        // While active the threshold is level 11; in states 2 and 3 it is rewardMinValue, which is
        // 1000.
        return isActive()?11:rewardMinValue;
    }


    // 游戏状态管理
    public void pauseGame() {
        // Setting 2 does not make isPlayable false; what changes is that isActive turns false and
        // getRewardThreshold switches to rewardMinValue.
        gameState = 2; // 暂停
        gameView.invalidate();
        gameView.fullRefresh = true;
    }

    public boolean isActive(){

        // States 2 and 3 count as inactive; -1, 0 and every odd reward value except 3 count as
        // active.
        return gameState != 2 &&
                gameState != 3;
    }

    @Override
    public void d() {
        // Requests another rewarded ad only when a() returns false.
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardAdUnitId,
                    new AdRequest.Builder().build());
        }

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Every load failure shows the same toast, whatever the error code.
        Toast.makeText(context,R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    /**
     * a(), b(), c(), f() and e() are empty overrides, so those events change nothing here.
     */
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        int tileLevel;
        // Uses the same level rule as the second bonus tile in spawnExtraTiles, floored at 1; here
        // the level is only shown in the toast, not placed.
        if (progress < 50) {
            tileLevel = (int) maxTileLevel - 2;
            if (tileLevel < 1) {
                tileLevel = 1;
            }
        } else {
            tileLevel = (int) maxTileLevel-1;
            if (tileLevel < 1) {
                tileLevel = 1;
            }
        }

        Toast.makeText(context, "Reward number " + Math.pow(maxTileLevel, 2) + " and " + Math.pow(tileLevel,  2), Toast.LENGTH_LONG).show();
              // The board is left unchanged; the reward is recorded only in the static flag and
              // the isRewardedcontinue6s preference, both of which startNewGame and continueGame
              // reset to false.
              rewardedContinue = true;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isRewardedcontinue6s", true);
                editor.commit();
    }

    @Override
    public void c() {

    }

    @Override
    public void f() {

    }

    @Override
    public void e() {

    }
}
