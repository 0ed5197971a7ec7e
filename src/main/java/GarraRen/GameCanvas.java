/*
 * Runs a full-screen game canvas: it loads tile maps and their images, keeps player, battle,
 * dialog, menu and save state in fields, and draws one of many screens chosen by screenState into
 * a 128x128 view centred in a 176x208 frame. loadMap reads a map resource, places the player and
 * spawns actors, and rebuildOccupancy turns actor and player positions into a grid that
 * isWalkable, canOccupy and paint all decode the same way. Image sets are swapped by mapId through
 * loadLevelImages and releaseGameImages so that only one map's enemy graphics are held at once.
 * The key handlers only record pressed and held flags, and resetInput clears the one-shot ones.
 * loadSceneImages must run before loadMap, because loadMap and paint use every actor slot without
 * a null check.
 */
package GarraRen;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主画布类
 * 负责游戏画面渲染、按键处理、图片资源加载以及存档读写
 * 继承自FullCanvas以提供全屏游戏体验
 */
class GameCanvas extends FullCanvas {
    // ========== 图形和显示相关 ==========
    byte[] frameBuffer = new byte[10240]; // 字节缓冲区
    /**
     * On screen -2, paint shows the whole splash logo only once this passes 10, and it reveals the
     * band below the logo 10 px wider per tick (a value of 4 shows 40 px).
     */
    int splashTimer = 0; // 启动画面定时器

    // ========== 游戏文本和对话系统 ==========
    Display display; // 显示对象引用
    Random random; // 随机数生成器
    /**
     * Each "\n" in this text forces a new line in drawDialogBox and layoutDialog, so blank lines
     * come from two line breaks in a row; every other line break comes only from width-based
     * wrapping.
     */
    String helpText =
            "    方向键控制角色行走。在其他游戏人物前按确定键或5键，即可与之对话。野外的道路上有反复出生的敌人，可以选择躲开它们或与它们战斗。战斗为回合制，用左右键在“龙拳、灵力药水、体力包子、魔剑”之间移动，用确定键或5键做出选择。在我方头像的两侧，是绿色的体力槽和蓝色的灵力槽，战斗中要时刻注意补充体力和灵力。体力为零时战斗失败，游戏将结束。可用体力包子补满体力，灵力药水补满灵力，二者都可从敌人身上获得。战斗中对“龙拳”和“魔剑”不同程度的使用，将导致它们不同程度的升级。随着战斗所得的经验点增加，玩家的等级将随之提高。\n\n服务电话：\n0000-0000000\n000000000000\n服务邮箱：\nservice@game.example\n\n";
    /** 游戏背景故事文本 */
    String storyText =
            "    黄帝之后，颛顼即帝。水神共工起来造反，双方大战了十天十夜，共工渐渐落败。杀红了眼的他，一头撞断了不周山，顿时天塌地陷。幸亏女娲熔五色石补了天缺，天下百姓都以为从此四海升平。但东海的的巨龙岛上却乌云密布，住在岛上的温顺巨龙突然变得面目狰狞，不时飞到临近村镇，虏掠童男童女。失去儿女的父母痛不欲生。每一次恶龙为患，都会带来巨大海潮，淹没乡舍农田，将人间变成炼狱，百姓悲愤，将巨龙岛改称为恶龙岛，对其望而生畏。无能为力的百姓们携家带口，背井离乡，日夜向上天祈求，希望天降神迹，救万民于水深火热。终于有一天，在逃难的人群中，一个注定不凡的男婴呱呱坠地了…";
    /** 推荐游戏信息文本 */
    String creditsText =
            "    寻宝行动：\n\n新热力最劲推介\n角色扮演：\n《魔龙传奇》\n坏企鹅系列：\n《赏金猎人》\n《太空骇客》\n《炼狱魔龙》\n《冰岛惊魂》\n《坏企鹅》\n《坏企鹅II》\n纳米系列：\n《纳米小子》\n王牌小兵系列：\n《3D坦克大战》\n《火星任务》\n《敌后武工队》\n《王牌小兵》\n恶搞动作游戏：\n《魔兔之月》\n尽在梦网百宝箱：\nWap地址：\nmbox.monternet.com\nWeb地址：\nwww.monternet.com\n";
    /** 主菜单项 */
    String[] menuItems = {"开始游戏", "读取进度", "帮助", "寻宝行动", "退出"};
    /** 暂停菜单项 */
    String[] pauseMenuItems = {"玩家状态", "存储进度", "读取进度", "帮助", "退出游戏"};
    String emptyText = ""; // 空文本

    // ========== 对话框系统 ==========
    String[] dialogLines = new String[50]; // 对话框文本行数组
    /**
     * The dialog typewriter takes one character from here per drawDialogBox call; once
     * dialogCharIndex reaches its length, the text is fully shown and the "确定" prompt starts
     * blinking.
     */
    String dialogText = ""; // 对话框文本
    /**
     * Vertical offset added to every dialog line's y position; setDialogText starts it at 10,
     * drawDialogBox lowers it by 3 as the text overflows, and the two scroll methods move it by 5
     * within limits.
     */
    int dialogScrollY = 0; // 对话框滚动Y坐标
    /**
     * Position of the next character of dialogText to lay out; it only grows, and is reset to 0 by
     * setDialogText.
     */
    int dialogCharIndex = 0; // 当前字符索引
    /**
     * Index in dialogLines of the line being filled; it moves forward on a "\n" or when the line
     * grows too wide, and all lines from 0 up to it are drawn.
     */
    int dialogLineIndex = 0; // 当前行索引
    /**
     * dialogX through dialogHeight hold the geometry of the last box that laid out text;
     * scrollDialogUp uses dialogX as its upper bound, and scrollDialogDown uses dialogY plus
     * dialogHeight as its lower edge.
     */
    int dialogX = 0; // 对话框X坐标
    int dialogY = 0; // 对话框Y坐标
    int dialogWidth = 0; // 对话框宽度
    int dialogHeight = 0; // 对话框高度
    /**
     * boxWidth and boxHeight size the framed panel that paint centres for screens 0x33 to 0x35;
     * for example, a width of 100 puts the panel's left inner edge at (128-100)/2 = 14.
     */
    int boxWidth = 0; // 文本框宽度
    int boxHeight = 0; // 文本框高度
    /**
     * Only drawDialogBox and layoutDialog set this to 1, once a line would pass the box bottom
     * margin, and the scroll methods do nothing until it is 1; setDialogText and resetGame put it
     * back to 0.
     */
    int dialogState = 0; // 对话框状态：1 表示文本超出对话框需要滚动
    /** 本类中未使用的变量 */
    int unusedH = 0;

    // ========== 地图和场景系统 ==========
    /** 本类中未使用的变量 */
    int unusedA1 = 0;
    /** 地图主题变体 */
    byte tileVariant = 0; // 地图主题/风格/瓦片样式编号
    /** 地图瓦片数组 */
    byte[][] tileMap; // 地图瓦片数据
    /** 地图占用数组（游戏实体位置） */
    int[][] occupancyMap; // 地图占用数据

    // ========== 游戏状态标志 ==========
    /** 是否显示Boss */
    int showBoss = 0; // 是否显示Boss
    /** 是否显示飞行单位 */
    int showFlyer = 0; // 是否显示飞行单位
    /** 玩家每步移动的像素 */
    int walkStep = 8; // 玩家每步移动的像素
    /** 是否拥有魔剑 */
    int hasSword = 0; // 是否拥有魔剑
    /** 敌人回合计时器（超过20时显示敌人出手的图片） */
    int enemyTurnTimer = 0; // 敌人回合计时器
    /** 体力值 */
    int healthBar = 24; // 体力值
    /** 灵力值 */
    int spiritBar = 24; // 灵力值
    /** 选中的物品索引 */
    int selectedItem = 0; // 选中的物品索引
    /** 当前事件类型 */
    int currentEvent = 0; // 当前事件类型
    /** 战斗中敌人的体力 */
    int enemyHealth = 0; // 敌人体力

    // ========== 游戏逻辑标志 ==========
    /** 敌人回合标志（玩家已出手） */
    int enemyTurn = 0; // 敌人回合标志
    /** 弹出数值数组 */
    int[] popupValues = {0, 0}; // 弹出数值数组
    /** 弹出文本计时器数组 */
    int[] popupTimers = {0, 0}; // 弹出文本计时器数组
    /** 战斗所得物品（1:灵力药水, 2:体力包子） */
    int battleLoot = 0; // 战斗所得物品
    /** 本场战斗所得玩家经验 */
    int battlePlayerExp = 0; // 本场战斗所得玩家经验
    /** 本场战斗所得龙拳经验 */
    int battleFistExp = 0; // 本场战斗所得龙拳经验

    // ========== 其他状态变量 ==========
    /** 本场战斗所得魔剑经验 */
    int battleSwordExp = 0; // 本场战斗所得魔剑经验
    /** 地图ID */
    int mapId = 0; // 地图ID
    /** 剧情进度 */
    int storyStage = 0; // 剧情进度
    /** 攻击状态 */
    int attackState = 0; // 攻击状态
    /** 姿态索引 */
    int poseIndex = 0; // 姿态索引

    /** 玩家X坐标 */
    int playerX = 0; // 玩家X坐标
    /** 玩家Y坐标 */
    int playerY = 0; // 玩家Y坐标
    /** 玩家经验值 */
    int playerExp = 0; // 玩家经验值

    // ========== 玩家属性 ==========
    /** 玩家等级 */
    int playerLevel = 1; // 玩家等级
    /** 龙拳经验值 */
    int dragonFistExp = 0; // 龙拳经验值
    /** 龙拳等级 */
    int dragonFistLevel = 1; // 龙拳等级
    /** 魔剑经验值 */
    int swordExp = 0; // 魔剑经验值
    /** 魔剑等级 */
    int swordLevel = 1; // 魔剑等级
    /** 灵力药水数量 */
    int spiritPotions = 3; // 灵力药水数量
    /** 体力包子数量 */
    int strengthPacks = 3; // 体力包子数量
    /** 存档数据数组（3个存档，每个14项，每个存档第一项为存档时间） */
    int[] savedScores = new int[42]; // 存档数据数组
    /** 飞行单位Y偏移 */
    int flyerOffset = 0; // 飞行单位Y偏移

    // ========== 摄像机和视角 ==========
    /** 演员数组（敌人、NPC等） */
    Actor[] actors = new Actor[50]; // 演员数组
    /** 摄像机X坐标 */
    int cameraX = 0;
    /** 摄像机Y坐标 */
    int cameraY = 0;
    /** 本类中未使用的变量 */
    int unusedR = 0;
    /** 计时器E */
    int timerE = 0;

    // ========== 游戏状态控制 ==========
    /** 屏幕状态 */
    int screenState = -2; // -2、-1:启动画面, 0:公司logo, 1:文本页, 2:游戏载入, 3:主菜单
    /**
     * Kept here for the item or action still to be applied; nothing in this class reads or writes
     * it after startup.
     */
    int pendingItem = 0; // 待处理的物品索引
    /**
     * drawFade uses this together with fadeStep. Mode 3 grows black stripes as fadeStep rises,
     * mode 1 shrinks them, and mode 2 blacks out the whole view.
     */
    int fadeMode = 0; // 过渡效果模式：0:无, 1和3:条状遮挡, 2:黑屏
    /**
     * Width in pixels of each fade stripe in mode 3, or its complement 8 - fadeStep in mode 1;
     * values 0 to 8 cover each 8-pixel column from empty to full.
     */
    int fadeStep = 0; // 淡入淡出步骤
    /**
     * Index into menuItems, drawn centred on the main menu; it must stay between 0 and 4, or paint
     * will index past the array.
     */
    int menuIndex = 0; // 当前菜单索引
    /**
     * Row of the pause menu drawn in white; the other rows use the grey text colour. Rows are 0 to
     * 4.
     */
    int pauseSelection = 0; // 暂停菜单选择
    /**
     * Slot 0 to 2; multiplying by 14 gives the index in savedScores of that slot's timestamp, for
     * example slot 2 starts at index 28.
     */
    int scoreSlot = 0; // 当前存档槽位（0-2）
    /**
     * Until this is 1, the pause and save-slot screens draw blank buttons of width menuItemWidth*6
     * in place of labelled ones, which lets the buttons grow before the text appears.
     */
    int menuReady = 0; // 菜单准备就绪标志
  
    /**
     * Width factor for buttons while menuReady is 0; paint multiplies it by 6, so a value of 10
     * draws 60-pixel buttons.
     */
    int menuItemWidth = 0; // 菜单项宽度
    /** 待处理的动作 */
    int pendingAction = 0; // 待处理的动作
    /** 对话结束后飞往下一张地图的标志 */
    int pendingFlight = 0;

    // ========== 图形资源（图片） ==========
    Image companyLogo; // 公司logo图片
    Image titleLogo; // 标题logo图片
    /**
     * A strip of four cells, each 19 px wide; tile codes 4 to 7 choose cell 0 to 3 by moving the
     * image left by 19 px per code.
     */
    Image backgroundImage; // 背景图片
    /**
     * A sheet of 32x32 ground cells; tileVariant % 2 picks the column and tileVariant / 2 picks
     * the row, so variant 3 uses the cell at (32,32).
     */
    Image groundTile; // 地面瓦片图片
    /**
     * Holds two 65-pixel-wide halves: tile 11 draws the left half, and tile 12 moves the image 65
     * px left to show the right half.
     */
    Image treesImage; // 树木图片
    Image houseImage; // 房子图片
    Image enemyImageA; // 敌人A图片
    Image enemyImageB; // 敌人B图片
    Image enemyImageC; // 敌人C图片
    Image enemyImageD; // 敌人D图片
    Image enemyImageE; // 敌人E图片
    Image enemyImageF; // 敌人F图片
    Image enemyImageG; // 敌人G图片
    Image bossImageC; // Boss C图片
    Image snakeImage; // 蛇形敌人图片
    Image dyingDragonImage; // 垂死的恶龙图片
    Image longDyingImage; // 垂死的长龙图片
    Image danImage; // 小龙女丹的图片
    Image bossImageG; // Boss G图片
    Image flyingImage; // 飞行单位图片
    /**
     * Used for every chasing actor on the map and for the enemy on a currentEvent 30 battle, so it
     * stays loaded across all maps.
     */
    Image roamingEnemyImage; // 地图上游荡敌人的图片
    Image bossImageI; // Boss I图片
    Image boardImage; // 游戏板图片
    /**
     * A sprite sheet whose rows are 30 px apart (one per poseIndex) and whose frames are 22 px
     * wide; paint picks a row by pose and a frame by attackState and animTick.
     */
    Image playerImage; // 玩家图片
    Image statusImage; // 状态条图片
    Image toolsImage; // 工具栏图片
    Image hitImage; // 命中图片
    Image bossImageA; // Boss A图片
    Image bossImageB; // Boss B图片
    Image bossImageH; // Boss H图片
    Image enemyImageH; // 敌人H图片
    Image attackImage; // 攻击图片
    Image menuIconImage; // 菜单图标图片
    /**
     * Loaded in the constructor and never set to null in this class, because drawButton and the
     * main menu draw it on any screen.
     */
    Image edgeImage; // 边框图片
    Image monternetLogo; // 梦网logo图片
    Image mboxLogo; // 梦网百宝箱logo图片
    /**
     * Drawn over the whole 176x208 screen after any screen whose state is above 0, so the 128x128
     * view shows through its centre.
     */
    Image frameImage; // 游戏框架图片
    /**
     * Drawn over a black screen whenever paused is true, covering whatever screen state is active.
     */
    Image pauseImage = null; // 暂停图片

    // ========== 动画和状态标志 ==========
    /** 动画计时器 */
    int animTick = 0; // 动画计时器
    /** 输入标志，由 resetInput 清零 */
    int unusedAS = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAR = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAP = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAO = 0;
    /** 5键按下标志 */
    int keyFire = 0; // 5键按下标志
    /** 输入标志，由 resetInput 清零 */
    int unusedAL = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAK = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAJ = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAF = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAT = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedAC = 0;
    /** 输入标志，由 resetInput 清零 */
    int unusedBD = 0;
    /** 上键或2键按下标志 */
    int keyUp = 0; // 上键或2键按下标志
    /** 下键或8键按下标志 */
    int keyDownSix = 0; // 下键或8键按下标志
    /** 右键或6键按下标志 */
    int keyDownFive = 0; // 右键或6键按下标志
    /** 左键或4键按下标志 */
    int keyDownTwo = 0; // 左键或4键按下标志

    // ========== 按键状态标志 ==========
    /** 上键或2键按住状态 */
    int keyDownOne = 0; // 上键或2键按住状态
    /** 下键或8键按住状态 */
    int keyDownEight = 0; // 下键或8键按住状态
    /** 右键或6键按住状态 */
    int keyDownSecond = 0; // 右键或6键按住状态
    /** 左键或4键按住状态 */
    int keyTwoHeld = 0; // 左键或4键按住状态
    /** 确定标志 */
    int softKeyRight = 0; // 确定标志
    /** 输入标志，由 resetInput 清零 */
    int unusedAA = 0;
    /** 返回标志 */
    int softKeyLeft = 0; // 返回标志
    /** 任意键按下标志 */
    int anyKeyPressed = 0; // 任意键按下标志
    /** 对话框字体 */
    Font dialogFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL); // 对话框字体
    /** 暂停标志 */
    public boolean paused = false;

    public GameCanvas(Display display) {
        // Kept so that requestRepaint can make this canvas the current displayable again.
        this.display = display;
        random = new Random();
        int i = 0;
        // Every slot starts with timestamp 0, which paint shows as the all-zero placeholder until
        // loadScores fills the array.
        while (i < savedScores.length) {
            savedScores[i] = 0;
            ++i;
        }
        try {
            // Loads the images needed before any map: button caps, the menu graphics, the splash
            // logos, the outer frame and the pause overlay. If one load throws, the later ones in
            // the list stay null.
            edgeImage = Image.createImage("/pics/bianyuan.png");
            titleLogo = Image.createImage("/pics/logo.png");
            companyLogo = Image.createImage("/pics/company_logo.png");
            menuIconImage = Image.createImage("/pics/menuicon.png");
            monternetLogo = Image.createImage("/monternet_logo.png");
            mboxLogo = Image.createImage("/mbox_logo.png");
            frameImage = Image.createImage("/waikuang.png");
            pauseImage = Image.createImage("/pause.png");
            // The return leaves the catch only for a failed load; in that case the exception text
            // is printed and the constructor ends with some images unset.
            return;
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
    }

    /**
     * 加载大部分游戏图片资源，并统一创建所有演员对象
     */
    void loadSceneImages() {
        // The splash and company images are dropped first so their memory is free for the scene
        // images. After this call, screens -2, -1 and 0 must not be painted again, because paint
        // draws these images there.
        companyLogo = null;
        monternetLogo = null;
        mboxLogo = null;
        // Asks for a collection between the release and the allocations below, which matters on
        // devices with little heap.
        System.gc();
        try {
            // If any of these loads throws, the rest are skipped, but the actor slots below are
            // still created.
            attackImage = Image.createImage("/pics/pa.png");
            backgroundImage = Image.createImage("/pics/background.png");
            treesImage = Image.createImage("/pics/trees.png");
            houseImage = Image.createImage("/pics/house.png");
            roamingEnemyImage = Image.createImage("/pics/i.png");
            boardImage = Image.createImage("/pics/board.png");
            playerImage = Image.createImage("/pics/playerimg.png");
            statusImage = Image.createImage("/pics/status.png");
            toolsImage = Image.createImage("/pics/tools.png");
            hitImage = Image.createImage("/pics/hit.png");
            groundTile = Image.createImage("/pics/ground.png");
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        // Fills every slot with a fresh Actor. loadMap, spawnActor, rebuildOccupancy and paint all
        // dereference actors[i] with no null check, so this has to run before the first map is
        // loaded.
        int i = 0;
        while (i < actors.length) {
            actors[i] = new Actor();
            ++i;
        }
    }

    /**
     * 释放游戏中敌人的大图资源，并加载标题logo与菜单图标
     */
    void releaseGameImages() {
        // Drops every level-specific image, which is the union of the sets that loadLevelImages
        // loads for maps 1, 2 and 3, so no enemy graphics remain while the menus are shown.
        bossImageA = null;
        bossImageB = null;
        bossImageC = null;
        snakeImage = null;
        dyingDragonImage = null;
        longDyingImage = null;
        danImage = null;
        bossImageH = null;
        bossImageG = null;
        flyingImage = null;
        bossImageI = null;
        enemyImageH = null;
        enemyImageA = null;
        enemyImageB = null;
        enemyImageC = null;
        enemyImageD = null;
        enemyImageE = null;
        enemyImageF = null;
        enemyImageG = null;
        System.gc();
        try {
            // Reloads the two images that the main menu and screen 0x1F5 draw; loadLevelImages set
            // them to null.
            titleLogo = Image.createImage("/pics/logo.png");
            menuIconImage = Image.createImage("/pics/menuicon.png");
            return;
        } catch (Exception exception) {
            // A failed load is ignored, so titleLogo or menuIconImage may stay null, and paint
            // would then fail on the menu screens.
            return;
        }
    }

    /**
     * 加载当前关卡所需的敌人图片资源
     */
    void loadLevelImages() {
        // The reverse of releaseGameImages: the menu graphics are freed before a level's enemy set
        // is loaded.
        titleLogo = null;
        menuIconImage = null;
        System.gc();
        try {
            // Each branch first nulls the other two maps' sets and collects them, then loads its
            // own, so at most one map's enemy graphics are held at once. The tile codes in a map
            // file must match the set loaded for its mapId, because paint draws the image for each
            // code without checking it.
            if (mapId == 1) {
                bossImageA = null;
                bossImageB = null;
                bossImageC = null;
                snakeImage = null;
                dyingDragonImage = null;
                longDyingImage = null;
                danImage = null;
                bossImageH = null;
                bossImageG = null;
                flyingImage = null;
                bossImageI = null;
                System.gc();
                enemyImageH = Image.createImage("/pics/f1.png");
                enemyImageA = Image.createImage("/pics/e.png");
                enemyImageB = Image.createImage("/pics/k.png");
                enemyImageC = Image.createImage("/pics/l.png");
                enemyImageD = Image.createImage("/pics/a.png");
                enemyImageE = Image.createImage("/pics/c.png");
                enemyImageF = Image.createImage("/pics/d.png");
                enemyImageG = Image.createImage("/pics/f.png");
                return;
            }
            // Map 2's set covers tile codes 23 to 26 and 31, and the battle images for events 23
            // and 25.
            if (mapId == 2) {
                enemyImageH = null;
                enemyImageA = null;
                enemyImageB = null;
                enemyImageC = null;
                enemyImageD = null;
                enemyImageE = null;
                enemyImageF = null;
                enemyImageG = null;
                bossImageH = null;
                bossImageG = null;
                flyingImage = null;
                bossImageI = null;
                System.gc();
                bossImageA = Image.createImage("/pics/b1.png");
                bossImageB = Image.createImage("/pics/j1.png");
                bossImageC = Image.createImage("/pics/b.png");
                snakeImage = Image.createImage("/pics/snake.png");
                dyingDragonImage = Image.createImage("/pics/j.png");
                longDyingImage = Image.createImage("/pics/longdying.png");
                danImage = Image.createImage("/pics/h.png");
                return;
            }
            // Any mapId other than 1 to 3 loads nothing, while titleLogo and menuIconImage have
            // already been freed above.
            if (mapId != 3) {
                return;
            }
            // Map 3's set covers tile codes 27 to 29, the showFlyer and showBoss sprites, and the
            // battle images for event 28.
            enemyImageH = null;
            enemyImageA = null;
            enemyImageB = null;
            enemyImageC = null;
            enemyImageD = null;
            enemyImageE = null;
            enemyImageF = null;
            enemyImageG = null;
            bossImageA = null;
            bossImageB = null;
            bossImageC = null;
            snakeImage = null;
            dyingDragonImage = null;
            longDyingImage = null;
            danImage = null;
            System.gc();
            bossImageH = Image.createImage("/pics/m1.png");
            bossImageG = Image.createImage("/pics/g.png");
            flyingImage = Image.createImage("/pics/fly.png");
            bossImageI = Image.createImage("/pics/m.png");
            return;
        } catch (Exception exception) {
            System.out.println(exception.toString());
            return;
        }
    }

    /**
     * 在第一个空闲的 Actor 槽位上创建一个生物对象
     * @param tileX 生成的瓦片 X 坐标
     * @param tileY 生成的瓦片 Y 坐标
     */
    void spawnActor(int tileX, int tileY) {
        // The chasing field marks a slot in use, so the first slot with 0 is taken; if all 50 are
        // busy the spawn is silently dropped.
        var i = 0;
        while (i < actors.length) {
            if (actors[i].chasing == 0) {
                actors[i].chasing = 1;
                // Converts the tile to pixels, using the same +8 x offset that isWalkable and
                // rebuildOccupancy subtract. Tile (3,2) becomes x 56 and y 48, the bottom edge of
                // that tile row. The home point records this spawn position.
                actors[i].chaseX = tileX * 0x10 + 8;
                actors[i].chaseY = tileY * 0x10 + 16;
                actors[i].homeX = actors[i].chaseX;
                actors[i].homeY = actors[i].chaseY;
                return;
            }
            ++i;
        }
    }

    /**
     * 判断像素坐标位置是否可通行
     * @param pixelX 像素 X 坐标
     * @param pixelY 像素 Y 坐标
     * @return 可通行返回 true
     */
    boolean isWalkable(int pixelX, int pixelY) {
        // This check comes before the division because integer division truncates toward zero:
        // without it, pixelX 0 would give (0-8)/16 = 0 and pass as column 0.
        if (pixelX < 8 || pixelY < 8) {
            return false;
        }
        // Pixel to tile, for example x 56 gives (56-8)/16 = 3 and y 40 gives 2; tileMap is indexed
        // [column][row].
        var tileX = (pixelX - 8) / 0x10;
        var tileY = pixelY / 0x10;
        // Only columns below tileMap.length - 1 are accepted, so the last column always counts as
        // blocked here.
        if ((tileX < 0) || (tileX >= (tileMap.length - 1)) || (tileY < 0) || (tileY >= tileMap[0].length)) {
            return false;
        }
        // A cell is passable only when its tile code is 0 or 32 and its occupancy is 0 or at least
        // 125. A value of 125 or more marks the player's own cell, so the player is never blocked
        // by itself.
        if (((tileMap[tileX][tileY] != 0) && (tileMap[tileX][tileY] != 32)) || ((occupancyMap[tileX][tileY] != 0) && (occupancyMap[tileX][tileY] < 125))) {
            return false;
        }
        return true;
    }

    /**
     * 判断某生物是否可以占据新位置
     * @param pixelX 目标位置 X 坐标
     * @param pixelY 目标位置 Y 坐标
     * @param excludeId 排除的生物 ID（该生物自身占据的格子视为可通行）
     * @return 可占据返回 true
     */
    boolean canOccupy(int pixelX, int pixelY, int excludeId) {
        // Uses the same tile mapping as isWalkable but without the below-8 guard, so x values from
        // 0 to 7 also truncate to column 0.
        var tileX = (pixelX - 8) / 0x10;
        var tileY = pixelY / 0x10;
        if ((tileX < 0) || (tileX >= (tileMap.length - 1)) || (tileY < 0) || (tileY >= tileMap[0].length)) {
            return false;
        }
        // Only tile code 0 is accepted here, not 32. The cell may be empty, hold this actor alone
        // (excludeId+1), or hold the player plus this actor; for excludeId 4 the accepted values
        // are 0, 5 and 130.
        if ((tileMap[tileX][tileY] == 0) && ((occupancyMap[tileX][tileY] == 0) || (occupancyMap[tileX][tileY] == (excludeId + 1)) || (occupancyMap[tileX][tileY] == (125 + excludeId + 1)))) {
            return true;
        }
        return false;
    }

    /**
     * 玩家存在时让摄像机跟随玩家，并约束视角不超出地图边界
     */
    void clampCamera() {
        // The camera follows only while attackState is above 0, that is, while the player is on
        // the map. The offsets 54 and 49 place the player near the middle of the 128-pixel view.
        if (attackState > 0) {
            cameraX = playerX - 54;
            cameraY = playerY - 49;
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        // The largest camera position is the map size in pixels minus the 128-pixel view; a
        // 40-column map gives 640 - 128 = 512.
        if (cameraX > ((tileMap.length * 0x10) - 128)) {
            cameraX = (tileMap.length * 0x10) - 128;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY > ((tileMap[0].length * 0x10) - 128)) {
            cameraY = (tileMap[0].length * 0x10) - 128;
        }
    }

    /**
     * 将时间戳秒数转换为可读日期时间字符串
     * @param seconds 秒级时间戳
     * @return 格式化后的日期时间字符串
     */
    String formatTimestamp(int seconds) {
        // Uses the device's default time zone, so the same stored seconds can read differently on
        // phones with different zone settings.
        var calendar = Calendar.getInstance(TimeZone.getDefault());
        // The multiply by 1000L is done in long so that second counts above about 2.1 million do
        // not overflow int.
        calendar.setTime(new Date(seconds * 1000L));
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE and SECOND. MONTH counts from 0, hence the +1. No field is zero-padded, so minute
        // 7 prints as "7".
        return new StringBuffer().append("").append(calendar.get(1)).append("-").append(calendar.get(2) + 1).
                append("-").append(calendar.get(5)).append(" ").append(calendar.get(11)).append(":").
                append(calendar.get(12)).append(":").append(calendar.get(13)).toString();
    }

    /**
     * 加载指定编号的地图数据，并初始化当前场景内的所有角色和生物
     * @param mapIndex 地图编号（对应 /Map/&lt;编号&gt;.map）
     */
    void loadMap(int mapIndex) {
        // mapId is set first, and the old grids are dropped and collected before the new ones are
        // allocated.
        mapId = mapIndex;
        tileMap = null;
        occupancyMap = null;
        System.gc();
        // Header byte 0 is the column count (the first index of tileMap), byte 1 is the row count,
        // and byte 2 is the ground variant; the other five bytes are read but not used.
        byte[] header = new byte[8];
        // The resource path is built from the number, for example map 2 is read from /Map/2.map;
        // try-with-resources closes the stream on both paths.
        try (var inputStream = getClass().getResourceAsStream(new StringBuffer().append("/Map/").append(mapIndex).append(".map").toString())) {
            inputStream.read(header);
            tileMap = new byte[header[0]][header[1]];
            tileVariant = header[2];
            var row = 0;
            while (row < tileMap.length) {
                // Each read fills one whole column of header[1] bytes, so the file stores tiles
                // column by column after the header.
                inputStream.read(tileMap[row]);
                ++row;
            }
            // The occupancy grid has the same shape as tileMap and starts empty; rebuildOccupancy
            // fills it later.
            occupancyMap = new int[header[0]][header[1]];
            for (var col = 0; col < header[0]; col++) {
                for (var mapRow = 0; mapRow < header[1]; mapRow++) {
                    occupancyMap[col][mapRow] = 0;
                }
            }
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        // All actors are cleared before scanning, so no actor from the previous map survives into
        // the new one.
        var i = 0;
        while (i < actors.length) {
            actors[i].clear();
            i++;
        }
        // Marker codes are replaced by 0 as they are found, so they become plain walkable ground
        // after loading.
        for (var tileX = 0; tileX < tileMap.length; tileX++) {
            var tileY = 0;
            while (tileY < tileMap[0].length) {
                // Code 15 is the player start. For tile (5,4) the player is set to x 88 and y
                // 64+16-30 = 50. poseIndex 3 and attackState 1 put the player on the map in its
                // standing frame.
                if (tileMap[tileX][tileY] == 15) {
                    tileMap[tileX][tileY] = 0;
                    playerX = (tileX * 0x10) + 8;
                    playerY = ((tileY * 0x10) + 16) - 30;
                    poseIndex = 3;
                    attackState = 1;
                    // The continue skips the code-30 test below, which the cleared tile could not
                    // match anyway.
                    tileY++;
                    continue;
                }
                // Code 30 becomes a chasing actor at this tile; markers beyond the 50 free slots
                // are dropped by spawnActor.
                if (tileMap[tileX][tileY] == 30) {
                    tileMap[tileX][tileY] = 0;
                    spawnActor(tileX, tileY);
                }
                ++tileY;
            }
        }
        // Map 1 uses a fixed camera and sets attackState to 0. clampCamera then stops following
        // the player, and rebuildOccupancy no longer marks a player cell, so paint draws no player
        // sprite.
        if (mapIndex == 1) {
            cameraX = 300;
            cameraY = 0;
            attackState = 0;
        }
        System.gc();
    }

    /**
     * 绘制场景切换过程中的淡入淡出效果
     * @param g 图形对象用于绘制效果
     */
    public void drawFade(Graphics g) {
        // Clipping to the 128x128 view keeps the stripes off the outer frame; there are 16
        // columns, each 8 px wide.
        g.setClip(0, 0, 0x80, 0x80);
        if (fadeMode == 3) {
            int j = 0;
            // Mode 3 draws stripes fadeStep wide: at 3 each column is 3 px black and 5 px clear,
            // and at 8 the view is fully covered.
            while (j < 16) {
                g.setColor(0);
                g.fillRect(8 * j, 0, fadeStep, 0x80);
                ++j;
            }
        } else if (fadeMode == 2) {
            g.setColor(0);
            g.fillRect(0, 0, 0x80, 0x80);
        } else if (fadeMode == 1) {
            // Mode 1 draws stripes 8 - fadeStep wide, so the same fadeStep values uncover the
            // view: at 0 it is fully black, and at 8 nothing is drawn.
            int j = 0;
            while (j < 16) {
                g.setColor(0);
                g.fillRect(8 * j, 0, 8 - fadeStep, 0x80);
                ++j;
            }
        }
    }

    /**
     * 将对话、输入等所有临时游戏状态重置为初始值
     */
    void resetGame() {
        // Clears dialog layout, player position, bars and map flags, but not level, weapon
        // experience or item counts, which only resetPlayer restores.
        dialogScrollY = 0;
        dialogCharIndex = 0;
        dialogLineIndex = 0;
        dialogX = 0;
        dialogY = 0;
        dialogWidth = 0;
        dialogHeight = 0;
        boxWidth = 0;
        boxHeight = 0;
        dialogState = 0;
        attackState = 0;
        poseIndex = 0;
        playerX = 0;
        playerY = 0;
        playerExp = 0;
        // Both bars start at 24, which paint draws as a 12-pixel column because it halves the
        // value.
        healthBar = 24;
        spiritBar = 24;
        mapId = 0;
        showBoss = 0;
        showFlyer = 0;
        // One-shot key flags are cleared so that a key pressed during the previous screen does not
        // act on the new one.
        resetInput();
    }

    /**
     * 将玩家属性（等级、药水、武器等）恢复为初始值
     */
    void resetPlayer() {
        // Restores the new-game profile: level 1 for player, fist and sword, three of each
        // consumable, and no sword.
        playerExp = 0;
        playerLevel = 1;
        dragonFistExp = 0;
        dragonFistLevel = 1;
        swordExp = 0;
        swordLevel = 1;
        spiritPotions = 3;
        strengthPacks = 3;
        hasSword = 0;
    }

    /**
     * 空实现
     */
    void updateIdle() {
    }

    /**
     * 空实现
     */
    void updateHints() {
    }

    /**
     * 对话框文本全部显示后向上滚动
     */
    void scrollDialogUp() {
        // Scrolling is allowed only after the text is fully typed and has overflowed. Each call
        // adds 5 until the offset reaches dialogX; from -20 with dialogX 13 it goes -15 ... 10,
        // 15, then snaps back to 13.
        if ((dialogCharIndex >= dialogText.length()) && (dialogState == 1)) {
            if (dialogScrollY < dialogX) {
                dialogScrollY += 5;
            } else {
                dialogScrollY = dialogX;
            }
        }
    }

    /**
     * 对话框文本向下滚动（查看后续行）
     */
    void scrollDialogDown() {
        // The lower limit keeps the last line's bottom 20 px above the box bottom. With y 15,
        // height 95 and line index 9, the limit is 110 - 150 - 20 = -60, and each call subtracts 5
        // until that limit is reached.
        if ((dialogCharIndex >= dialogText.length()) && (dialogState == 1)) {
            if ((dialogScrollY + (dialogLineIndex + 1) * 0xF) > ((dialogY + dialogHeight) - 20)) {
                dialogScrollY -= 5;
            } else {
                dialogScrollY = (dialogY + dialogHeight) - ((dialogLineIndex + 1) * 0xF) - 20;
            }
        }
    }

    /**
     * 清空对话框所有已布局的文本行
     */
    void clearDialogLines() {
        // Fills all 50 slots with empty strings, because drawDialogBox appends to the current line
        // and appending to a null String through StringBuffer gives the text "null". setDialogText
        // does not clear these lines, so new text needs both calls.
        var i = 0;
        while (i < dialogLines.length) {
            dialogLines[i] = "";
            i++;
        }
        System.gc();
    }

    /**
     * 设置要在对话框中显示的文本内容并重置所有布局状态
     * @param text 要显示的完整对话文本
     */
    public void setDialogText(String text) {
        // The offset starts at 10 so the first line sits a little below the box top; layout and
        // overflow state start over from the first character.
        dialogText = text;
        dialogScrollY = 10;
        dialogCharIndex = 0;
        dialogLineIndex = 0;
        dialogState = 0;
        System.gc();
    }

    /**
     * 在给定区域内绘制带可滚动文本的对话框，每次调用追加一个字符
     * @param g 图形对象用于绘制
     * @param x 对话框左上角 X 坐标
     * @param y 对话框左上角 Y 坐标
     * @param width 对话框宽度
     * @param height 对话框高度
     */
    void drawDialogBox(Graphics g, int x, int y, int width, int height) {
        // The clip is 10 px wider than the box so that the cursor after a full-width line is still
        // visible.
        g.setClip(x, y, width + 10, height);
        g.setColor(-1);
        var i = 0;
        // Every line up to the current one is drawn 15 px apart; a line whose offset is -10 or
        // less has scrolled above the top and is skipped.
        while (i < dialogLineIndex + 1) {
            if ((i * 0xF) + dialogScrollY > -10) {
                g.drawString(dialogLines[i], x, y + (i * 0xF) + dialogScrollY, 0x14);
            }
            // The "_" cursor follows the current line and shows on even ticks only, so it blinks
            // at half the repaint rate.
            if ((animTick % 2 == 0) && (i == dialogLineIndex)) {
                g.drawString("_",
                        x + 2 + dialogFont.stringWidth(dialogLines[i]),
                        y + (i * 0xF) + dialogScrollY, 0x14);
            }
            i++;
        }
        // Only one character is added per call, so typing speed is tied to how often paint runs,
        // and the box keeps typing only while it is being repainted.
        if (dialogCharIndex < dialogText.length()) {
            if (dialogText.charAt(dialogCharIndex) == '\n') {
                dialogLineIndex++;
            } else {
                dialogLines[dialogLineIndex] = new StringBuffer().
                        append(dialogLines[dialogLineIndex]).append(dialogText.charAt(dialogCharIndex)).toString();
                // The width check runs after the character is appended, so the character that
                // crosses width - 15 stays on the old line; with width 108 a line wraps once it is
                // wider than 93 px.
                if (dialogFont.stringWidth(dialogLines[dialogLineIndex]) > (width - 15)) {
                    dialogLineIndex++;
                }
            }
            dialogCharIndex++;
            // When the next line's bottom would pass 20 px above the box bottom, the text moves up
            // 3 px per character and overflow is recorded for the scroll methods.
            if (((dialogLineIndex + 1) * 0xF) + dialogScrollY > ((y + height) - 20)) {
                dialogScrollY -= 3;
                dialogState = 1;
            }
            // The geometry is recorded only while text is still being typed; later calls keep the
            // values from the last typed character.
            dialogX = x;
            dialogY = y;
            dialogWidth = width;
            dialogHeight = height;
        }
    }

    /**
     * 对话框文本布局函数（一次性布局完整文本到多行）
     * @param x 对话框左上角 X 坐标
     * @param y 对话框左上角 Y 坐标
     * @param width 对话框宽度
     * @param height 对话框高度
     */
    void layoutDialog(int x, int y, int width, int height) {
        // Lays out the whole remaining text at once, with no drawing and no automatic scroll, and
        // marks overflow only. It wraps at width - 10 and not width - 15, so the same text can
        // break differently than in drawDialogBox. Lines must have been cleared first.
        while (dialogCharIndex < dialogText.length()) {
            if (dialogText.charAt(dialogCharIndex) == '\n') {
                dialogLineIndex++;
            } else {
                dialogLines[dialogLineIndex] = new StringBuffer().
                        append(dialogLines[dialogLineIndex]).append(dialogText.charAt(dialogCharIndex)).toString();
                if (dialogFont.stringWidth(dialogLines[dialogLineIndex]) > (width - 10)) {
                    dialogLineIndex++;
                }
            }
            dialogCharIndex++;
            if (((dialogLineIndex + 1) * 0xF) + dialogScrollY > ((y + height) - 20)) {
                dialogState = 1;
            }
            dialogX = x;
            dialogY = y;
            dialogWidth = width;
            dialogHeight = height;
        }
    }

    /**
     * 重建地图中占用信息数组（生物为编号+1，玩家所在格再加125）
     */
    void rebuildOccupancy() {
        // The whole grid is cleared row by row before the current positions are written back.
        int i = 0,j ;
        while (i < tileMap[0].length) {
            j = 0;
            while (j < tileMap.length) {
                occupancyMap[j][i] = 0;
                j++;
            }
            i++;
        }
        i = 0;
        while (i < actors.length) {
            var tileX = 0;
            var tileY = 0;
            // Only actors in use are marked. Index i is stored as i+1 so that 0 can mean empty;
            // when two actors share a cell, the higher index wins.
            if (actors[i].chasing == 1) {
                tileX = (actors[i].chaseX - 8) / 0x10;
                tileY = actors[i].chaseY / 0x10;
                if ((tileX >= 0) && (tileX < tileMap.length) && (tileY >= 0) && (tileY < tileMap[0].length)) {
                    occupancyMap[tileX][tileY] = i + 1;
                }
            }
            i++;
        }
        // The player's cell gets 125 added to whatever is there, so an empty cell becomes 125 and
        // a cell with actor 3 (value 4) becomes 129. paint decodes values above 125 by subtracting
        // 126.
        if (attackState > 0) {
            var tileX = 0;
            var tileY = 0;
            tileX = (playerX - 8) / 0x10;
            tileY = playerY / 0x10;
            if ((tileX >= 0) && (tileX < tileMap.length) && (tileY >= 0) && (tileY < tileMap[0].length)) {
                occupancyMap[tileX][tileY] = 125 + occupancyMap[tileX][tileY];
            }
        }
    }

    /**
     * 在屏幕上绘制一个按钮样式的矩形区域
     * @param graphics 图形对象用于绘制按钮
     * @param buttonX 按钮 X 坐标
     * @param buttonY 按钮 Y 坐标
     * @param buttonWidth 按钮宽度
     * @param label 按钮上显示的文本标签
     * @param textColor 按钮文字颜色
     */
    void drawButton(Graphics graphics, int buttonX, int buttonY, int buttonWidth, String label, int textColor) {
        // The button is 16 px tall and centred on buttonX, but the label is always centred on the
        // view's middle column, x 64, whatever buttonX is.
        graphics.setClip(0, 0, 0x80, 0x80);
        graphics.setColor(10834217);
        graphics.fillRect(buttonX - (buttonWidth / 2), buttonY, buttonWidth, 0x10);
        graphics.setColor(0);
        graphics.drawRect(buttonX - (buttonWidth / 2), buttonY, buttonWidth, 0x10);
        if (label != "") {
            graphics.setColor(textColor);
            graphics.drawString(label, 0x40 - (dialogFont.stringWidth(label) / 2), (buttonY + 8) - ((dialogFont.getHeight() / 2)) + 2, 0x14);
        }
        // The caps are 11x21 pieces of edgeImage; the right cap's image is moved 11 px left inside
        // its clip so that the right half of the image shows.
        graphics.setClip(buttonX - (buttonWidth / 2) - 5, buttonY - 2, 11, 21);
        graphics.drawImage(edgeImage, buttonX - (buttonWidth / 2) - 5, buttonY - 2, 0x14);
        graphics.setClip((buttonX + (buttonWidth / 2)) - 6, buttonY - 2, 11, 21);
        graphics.drawImage(edgeImage, (buttonX + (buttonWidth / 2)) - 6 - 11, buttonY - 2, 0x14);
    }

    /** 隐藏时自动暂停游戏 */
    public void hideNotify() {
        // The platform calls this when the canvas is hidden. paint then draws the pause overlay,
        // and only the right soft key clears it in keyPressed. Clearing the flags stops a key held
        // at hide time from acting later.
        paused = true;
        resetInput();
    }

    /**
     * 主绘制方法，负责渲染整个游戏画面
     * @param graphics 图形对象用于绘制游戏画面
     */
    protected void paint(Graphics graphics) {
        int i;
        // The 24 and 40 offsets centre the 128x128 view in a 176x208 screen, since 24+128+24 = 176
        // and 40+128+40 = 208; all the per-screen drawing below uses view coordinates.
        graphics.translate(24, 40);
        graphics.setFont(dialogFont);
        graphics.setClip(0, 0, 0x80, 0x80);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 0x80, 0x80);
        // Screen -2 shows the splash logo: its lower band widens by 10 px per splashTimer tick,
        // and the full logo appears once the timer passes 10.
        if (screenState == -2) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 0x80, 0x80);
            graphics.setClip(0, (0x80 - monternetLogo.getHeight()) / 2, 0x80, 0x37);
            if (splashTimer > 10) {
                graphics.drawImage(monternetLogo, (0x80 - monternetLogo.getWidth()) / 2, (0x80 - monternetLogo.getHeight()) / 2, 20);
            }
            graphics.setClip((0x80 - monternetLogo.getWidth()) / 2, ((0x80 - monternetLogo.getHeight()) / 2) + 0x37, splashTimer * 10, 40);
            graphics.drawImage(monternetLogo, (0x80 - monternetLogo.getWidth()) / 2, (0x80 - monternetLogo.getHeight()) / 2, 20);
        } else if (screenState == -1) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 0x80, 0x80);
            graphics.drawImage(mboxLogo, (0x80 - mboxLogo.getWidth()) / 2, (0x80 - mboxLogo.getHeight()) / 2, 20);
        } else if (screenState == 0) {
            // The company logo is drawn in screen coordinates, so the translation is undone and
            // the clip covers the whole 176x208 display.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, 0xB0, 0xD0);
            graphics.drawImage(companyLogo, 0, 0, 20);
        } else if (screenState == 1) {
            // On a text page the "确定" label bobs by one pixel on odd ticks once all text is typed,
            // to show that it can be confirmed.
            drawDialogBox(graphics, 0xF, 10, 0x6C, 0x6C);
            graphics.setClip(0, 0, 0x80, 0x80);
            graphics.setColor(16777215);
            if (dialogCharIndex >= dialogText.length()) {
                graphics.drawString("确定", 3, 113 + animTick % 2, 0x14);
            } else {
                graphics.drawString("确定", 3, 113, 0x14);
            }
        } else if ((screenState == 2) || (screenState == 0x120) || (screenState == 0x12B) || (screenState == 0xD3)) {
            graphics.setColor(-1);
            graphics.drawString("游戏载入...", 36, 59, 0x14);
        } else if (screenState == 3) {
            // The menu border is 14 icons per row, moved left 1 px per animTick with a period of
            // 10. For tick 3 and i 2, the clip starts at 20 + 9 - 3 - 10 = 16.
            i = 0;
            while (i < 14) {
                graphics.setClip(((i * 10) + 9 - (animTick % 10)) - 10, 0, (i * 10) + 10, 12);
                graphics.drawImage(menuIconImage, ((i * 10) + 9 - (animTick % 10)) - 10, 0, 20);
                graphics.setClip(((i * 10) + 9 - (animTick % 10)) - 10, 116, (i * 10) + 10, 12);
                graphics.drawImage(menuIconImage, ((i * 10) + 9 - (animTick % 10)) - 10, 116, 20);
                i++;
            }
            graphics.setClip(0, 0, 0x80, 0x80);
            graphics.drawImage(titleLogo, 0x12, 15, 20);
            graphics.setColor(10834217);
            graphics.fillRect(33, 99, 62, 0x10);
            graphics.setColor(13417386);
            graphics.drawRect(33, 99, 62, 0x10);
            graphics.setColor(16777215);
            // The menu shows only the selected item, centred on x 64; up and down arrows come from
            // two 10x12 windows into menuIconImage.
            graphics.drawString(menuItems[menuIndex], 0x40 - (dialogFont.stringWidth(menuItems[menuIndex]) / 2), 101, 0x14);
            graphics.setClip(59, 88, 10, 12);
            graphics.drawImage(menuIconImage, 49, 88, 20);
            graphics.setClip(59, 115, 10, 12);
            graphics.drawImage(menuIconImage, 39, 115, 20);
            graphics.setClip(26, 97, 11, 21);
            graphics.drawImage(edgeImage, 26, 97, 20);
            graphics.setClip(92, 97, 11, 21);
            graphics.drawImage(edgeImage, 81, 97, 20);
        } else if ((screenState == 4) || (screenState == 0x33) || (screenState == 0x34) || (screenState == 0x35) || (screenState == 0x36) || (screenState == 0x12D) || (screenState == 0xC9) || (screenState == 0xCA) || (screenState == 0xCB) || (screenState == 0xCC)) {
            // The visible tile range gets extra margins, most of all 5 rows below the view,
            // because tall sprites are drawn upward from their tile's bottom edge; a tree can rise
            // up to 65 px from a tile below the screen.
            int startTileX = cameraX / 0x10 - 2;
            int endTileX = (cameraX + 0x80) / 0x10 + 3;
            int startTileY = cameraY / 0x10 - 1;
            int endTileY = (cameraY + 0x80) / 0x10 + 5;
            if (startTileX < 0) {
                startTileX = 0;
            }
            if (startTileY < 0) {
                startTileY = 0;
            }
            if (endTileY > tileMap[0].length) {
                endTileY = tileMap[0].length;
            }
            if (endTileX > tileMap.length) {
                endTileX = tileMap.length;
            }
            // This works out to -(cameraX % 32), so the 32-pixel ground grid scrolls with the
            // camera; a camera x of 70 starts it at -6. Five cells per axis cover the 128-pixel
            // view plus one cell of slack.
            int baseX = (32 - (cameraX % 32)) - 32;
            int baseY = (32 - (cameraY % 32)) - 32;
            i = 0;
            while (i < 5) {
                var j = 0;
                while (j < 5) {
                    graphics.setClip(baseX + (j * 32), baseY + (i * 32), 32, 32);
                    graphics.drawImage(groundTile, (baseX + (j * 32)) - ((tileVariant % 2) * 32), (baseY + (i * 32)) - ((tileVariant / 2) * 32), 20);
                    j++;
                }
                i++;
            }
            // Rows are drawn from top to bottom, so objects lower on the map are drawn later and
            // overlap those above them.
            i = startTileY;
            while (i < endTileY) {
                var j = startTileX;
                while (j < endTileX) {
                    var screenTileX = (j * 0x10) - cameraX;
                    var screenTileY = (i * 0x10) - cameraY;
                    // Most sprites are anchored at the tile's bottom centre (screen x + 8, y + 16)
                    // and rise upward, and each clip cuts one frame out of its sheet.
                    if (tileMap[j][i] == 11) {
                        graphics.setClip(((screenTileX + 8) - 32), ((screenTileY + 16) - 65), 65, 65);
                        graphics.drawImage(treesImage, ((screenTileX + 8) - 32), ((screenTileY + 16) - 65), 20);
                    } else if (tileMap[j][i] == 12) {
                        graphics.setClip(((screenTileX + 8) - 17), ((screenTileY + 16) - 65), 65, 65);
                        graphics.drawImage(treesImage, ((screenTileX + 8) - 17) - 65, ((screenTileY + 16) - 65), 20);
                    } else if (tileMap[j][i] == 4) {
                        graphics.setClip(screenTileX - 2, screenTileY, 19, 0x10);
                        graphics.drawImage(backgroundImage, screenTileX - 2, screenTileY, 20);
                    } else if (tileMap[j][i] == 5) {
                        graphics.setClip(screenTileX - 2, screenTileY, 19, 0x10);
                        graphics.drawImage(backgroundImage, (screenTileX - 19) - 2, screenTileY, 20);
                    } else if (tileMap[j][i] == 6) {
                        graphics.setClip(screenTileX - 2, screenTileY, 19, 0x10);
                        graphics.drawImage(backgroundImage, (screenTileX - 38) - 2, screenTileY, 20);
                    } else if (tileMap[j][i] == 7) {
                        graphics.setClip(screenTileX - 2, screenTileY, 19, 0x10);
                        graphics.drawImage(backgroundImage, (screenTileX - 57) - 2, screenTileY, 20);
                    } else if (tileMap[j][i] == 13) {
                        graphics.setClip(((screenTileX + 8) - 24), ((screenTileY + 16) - 36), 48, 36);
                        graphics.drawImage(houseImage, ((screenTileX + 8) - 24), ((screenTileY + 16) - 36), 20);
                    } else if (tileMap[j][i] == 16) {
                        graphics.setClip(((screenTileX + 8) - 10), ((screenTileY + 16) - 31), 21, 31);
                        graphics.drawImage(enemyImageA, ((screenTileX + 8) - 10), ((screenTileY + 16) - 31), 20);
                    } else if (tileMap[j][i] == 17) {
                        graphics.setClip(((screenTileX + 8) - 6), ((screenTileY + 16) - 21), 21, 31);
                        graphics.drawImage(enemyImageB, ((screenTileX + 8) - 6), ((screenTileY + 16) - 21), 20);
                    } else if (tileMap[j][i] == 18) {
                        graphics.setClip(((screenTileX + 8) - 11), ((screenTileY + 16) - 26), 22, 26);
                        graphics.drawImage(enemyImageC, ((screenTileX + 8) - 11), ((screenTileY + 16) - 26), 20);
                    } else if (tileMap[j][i] == 19) {
                        graphics.setClip(((screenTileX + 8) - 10), ((screenTileY + 16) - 27), 21, 29);
                        graphics.drawImage(enemyImageD, ((screenTileX + 8) - 10), ((screenTileY + 16) - 29), 20);
                    } else if (tileMap[j][i] == 20) {
                        graphics.setClip(((screenTileX + 8) - 10), ((screenTileY + 16) - 29), 20, 29);
                        graphics.drawImage(enemyImageE, ((screenTileX + 8) - 10), ((screenTileY + 16) - 29), 20);
                    } else if (tileMap[j][i] == 21) {
                        graphics.setClip(((screenTileX + 8) - 16), ((screenTileY + 16) - 36), 32, 34);
                        graphics.drawImage(enemyImageF, ((screenTileX + 8) - 16), ((screenTileY + 16) - 36), 20);
                    } else if (tileMap[j][i] == 22) {
                        graphics.setClip(((screenTileX + 8) - 11), ((screenTileY + 16) - 30), 23, 30);
                        graphics.drawImage(enemyImageG, ((screenTileX + 8) - 11), ((screenTileY + 16) - 30), 20);
                    } else if (tileMap[j][i] == 23) {
                        graphics.setClip(((screenTileX + 8) - 12), ((screenTileY + 16) - 28), 25, 28);
                        graphics.drawImage(bossImageC, ((screenTileX + 8) - 12), ((screenTileY + 16) - 28), 20);
                    } else if (tileMap[j][i] == 24) {
                        graphics.setClip(screenTileX, screenTileY, 0x10, 0x10);
                        // The snake alternates between two 16-pixel frames on odd and even ticks.
                        graphics.drawImage(snakeImage, screenTileX - ((animTick % 2) * 16), screenTileY, 20);
                    } else if (tileMap[j][i] == 25) {
                        graphics.setClip(((screenTileX + 8) - 23), ((screenTileY + 16) - 45), 47, 45);
                        graphics.drawImage(dyingDragonImage, ((screenTileX + 8) - 23), ((screenTileY + 16) - 45), 20);
                    } else if (tileMap[j][i] == 31) {
                        graphics.setClip(((screenTileX + 8) - 32), ((screenTileY + 16) - 45), 65, 45);
                        graphics.drawImage(longDyingImage, ((screenTileX + 8) - 32), ((screenTileY + 16) - 45), 20);
                    } else if (tileMap[j][i] == 26) {
                        graphics.setClip(((screenTileX + 8) - 13), ((screenTileY + 16) - 31), 17, 31);
                        graphics.drawImage(danImage, ((screenTileX + 8) - 13), ((screenTileY + 16) - 31), 20);
                    } else if (tileMap[j][i] == 27) {
                        graphics.setClip(((screenTileX + 8) - 8), ((screenTileY + 16) - 30), 17, 30);
                        graphics.drawImage(bossImageG, ((screenTileX + 8) - 8), ((screenTileY + 16) - 30), 20);
                    } else if (tileMap[j][i] == 28) {
                        graphics.setClip(((screenTileX + 8) - 22), ((screenTileY + 16) - 42), 45, 42);
                        graphics.drawImage(bossImageI, ((screenTileX + 8) - 22), ((screenTileY + 16) - 42), 20);
                    } else if (tileMap[j][i] == 29) {
                        // The flyer alternates between a 13-pixel-wide frame and a 17-pixel-wide
                        // frame taken 16 px further into its image.
                        if (animTick % 2 == 1) {
                            graphics.setClip(((screenTileX + 8) - 6), ((screenTileY + 16) - 13), 13, 13);
                            graphics.drawImage(flyingImage, ((screenTileX + 8) - 6), ((screenTileY + 16) - 13), 20);
                        } else {
                            graphics.setClip(((screenTileX + 8) - 8), ((screenTileY + 16) - 13), 17, 13);
                            graphics.drawImage(flyingImage, ((screenTileX + 8) - 8) - 16, ((screenTileY + 16) - 13), 20);
                        }
                    }
                    j++;
                }
                // A second pass over the same row draws the player and actors after that row's
                // tiles, so they cover their own row but are covered by the rows below.
                j = startTileX;
                while (j < endTileX) {
                    // A value of 125 or more marks the player's cell; the sprite is drawn from the
                    // player position, not the cell position. The image rows are offset 0, -60,
                    // -30 and -90 for poses 0 to 3; attackState 1 picks the still frame, and
                    // attackState 2 alternates two frames at -22 and -44.
                    if (occupancyMap[j][i] >= 125) {
                        var spriteX = (playerX - 15) - cameraX;
                        var spriteY = (playerY - 20) - cameraY;
                        graphics.setClip(spriteX, spriteY, 22, 30);
                        if (poseIndex == 0) {
                            if (attackState == 1) {
                                graphics.drawImage(playerImage, spriteX, spriteY, 20);
                            } else if (attackState == 2) {
                                graphics.drawImage(playerImage, (spriteX - 22) - ((animTick % 2) * 22), spriteY, 20);
                            }
                        } else if (poseIndex == 1) {
                            if (attackState == 1) {
                                graphics.drawImage(playerImage, spriteX, spriteY - 60, 20);
                            } else if (attackState == 2) {
                                graphics.drawImage(playerImage, (spriteX - 22) - ((animTick % 2) * 22), spriteY - 60, 20);
                            }
                        } else if (poseIndex == 2) {
                            if (attackState == 1) {
                                graphics.drawImage(playerImage, spriteX, spriteY - 30, 20);
                            } else if (attackState == 2) {
                                graphics.drawImage(playerImage, (spriteX - 22) - ((animTick % 2) * 22), spriteY - 30, 20);
                            }
                        } else if (poseIndex == 3) {
                            if (attackState == 1) {
                                graphics.drawImage(playerImage, spriteX, spriteY - 90, 20);
                            } else if (attackState == 2) {
                                graphics.drawImage(playerImage, (spriteX - 22) - ((animTick % 2) * 22), spriteY - 90, 20);
                            } else if (attackState == 10) {
                                graphics.setClip(0, 0, 0x80, 0x80);
                                graphics.drawImage(attackImage, spriteX - 4, spriteY, 20);
                            }
                        }
                        // A value above 125 means an actor shares the player's cell, and value
                        // minus 126 recovers its index; for example 129 is actor 3.
                        if (occupancyMap[j][i] > 125) {
                            var entityX = (actors[occupancyMap[j][i] - 126].chaseX - 8) - cameraX;
                            var entityY = (actors[occupancyMap[j][i] - 126].chaseY - 20) - cameraY;
                            graphics.setClip(entityX, entityY + ((animTick + j) % 2), 21, 24);
                            graphics.drawImage(roamingEnemyImage, entityX, entityY + ((animTick + j) % 2), 20);
                        }
                    } else if (occupancyMap[j][i] > 0) {
                        var entityX = (actors[occupancyMap[j][i] - 1].chaseX - 8) - cameraX;
                        var entityY = (actors[occupancyMap[j][i] - 1].chaseY - 20) - cameraY;
                        graphics.setClip(entityX, entityY + ((animTick + j) % 2), 21, 24);
                        graphics.drawImage(roamingEnemyImage, entityX, entityY + ((animTick + j) % 2), 20);
                    }
                    j++;
                }
                i++;
            }
            // showBoss draws danImage at a fixed world x of 0x14B with flyerOffset as its world y;
            // showFlyer slides the flyer in from the right edge, at x = 128 - flyerOffset.
            if (showBoss == 1) {
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.drawImage(danImage, 0x14B - cameraX, flyerOffset - cameraY, 20);
            } else if (showFlyer == 1) {
                graphics.setClip(0x80 - flyerOffset, 60 + (animTick % 3), 15, 11);
                graphics.drawImage(flyingImage, (0x80 - flyerOffset) - ((animTick % 2) * 15), 60 + (animTick % 3), 20);
            }
            // Screens 0x33 to 0x35 draw a centred framed panel sized by boxWidth and boxHeight,
            // with 8x8 corner pieces cut from boardImage.
            if ((screenState == 0x33) || (screenState == 0x34) || (screenState == 0x35)) {
                int boxX = (0x80 - boxWidth) / 2;
                int boxY = (0x80 - boxHeight) / 2;
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.setColor(8467227);
                graphics.fillRect(boxX - 7, boxY - 7, boxWidth + 13, boxHeight + 13);
                graphics.setColor(0);
                graphics.drawRect(boxX - 7, boxY - 7, boxWidth + 13, boxHeight + 13);
                graphics.setColor(11842228);
                graphics.drawRect(boxX - 6, boxY - 6, boxWidth + 11, boxHeight + 11);
                graphics.setClip(boxX - 8, boxY - 8, 8, 8);
                graphics.drawImage(boardImage, boxX - 8, boxY - 8, 20);
                graphics.setClip(boxX + boxWidth, boxY - 8, 8, 8);
                graphics.drawImage(boardImage, (boxX + boxWidth) - 8, boxY - 8, 20);
                graphics.setClip(boxX - 8, boxY + boxHeight, 8, 8);
                graphics.drawImage(boardImage, boxX - 8, (boxY + boxHeight) - 8, 20);
                graphics.setClip(boxX + boxWidth, boxY + boxHeight, 8, 8);
                graphics.drawImage(boardImage, (boxX + boxWidth) - 8, (boxY + boxHeight) - 8, 20);
            }
            // Screen 0x34 types dialog inside that panel's area.
            if (screenState == 0x34) {
                drawDialogBox(graphics, 20, 15, 90, 95);
            } else if (screenState == 0x12D) {
                // The pause menu has five rows 22 px apart, starting at y 10; labels appear only
                // once menuReady is 1.
                i = 0;
                while (i < 5) {
                    if (menuReady == 1) {
                        if (pauseSelection == i) {
                            drawButton(graphics, 0x40, 10 + (i * 22), menuItemWidth * 6, pauseMenuItems[i], 16777215);
                        } else {
                            drawButton(graphics, 0x40, 10 + (i * 22), menuItemWidth * 6, pauseMenuItems[i], 10000536);
                        }
                    } else {
                        drawButton(graphics, 0x40, 10 + (i * 22), menuItemWidth * 6, "", 16777215);
                    }
                    i++;
                }
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.setColor(16777215);
                graphics.drawString("确定", 3, 113, 0x14);
                graphics.drawString("返回", 99, 113, 0x14);
            } else if (screenState == 0xCC) {
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.setColor(5251599);
                graphics.fillRect(5, 5, 118, 118);
                graphics.setColor(0);
                graphics.drawRect(5, 5, 118, 118);
                graphics.setColor(13552590);
                graphics.drawRect(6, 6, 116, 116);
                drawDialogBox(graphics, 13, 13, 108, 108);
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.setColor(16777215);
                graphics.drawString("确定", 3, 113, 0x14);
            } else if (screenState == 0xC9) {
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.setColor(5251599);
                graphics.fillRect(5, 5, 118, 118);
                graphics.setColor(0);
                graphics.drawRect(5, 5, 118, 118);
                graphics.setColor(13552590);
                graphics.drawRect(6, 6, 116, 116);
                graphics.setColor(10834217);
                graphics.fillRect(16, 16, 25, 30);
                graphics.setColor(0);
                graphics.drawRect(16, 16, 25, 30);
                graphics.setClip(18, 16, 22, 30);
                // The portrait shows the pose-3 sheet row and alternates between two frames on odd
                // and even ticks.
                graphics.drawImage(playerImage, -4 - ((animTick % 2) * 22), -74, 20);
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.setColor(13013103);
                graphics.drawString("玩家状态", 55, 25, 0x14);
                graphics.setColor(14929087);
                graphics.drawString(new StringBuffer().append("玩家等级    ").append(playerLevel).toString(), 30, 50, 0x14);
                graphics.drawString(new StringBuffer().append("龙拳等级    ").append(dragonFistLevel).toString(), 30, 63, 0x14);
                // The sword line is drawn only after the sword is owned, and the lines below keep
                // their places whether it is shown or not.
                if (hasSword == 1) {
                    graphics.drawString(new StringBuffer().append("魔剑等级    ").append(swordLevel).toString(), 30, 76, 0x14);
                }
                graphics.drawString(new StringBuffer().append("灵力药水 x ").append(spiritPotions).toString(), 30, 89, 0x14);
                graphics.drawString(new StringBuffer().append("体力包子 x ").append(strengthPacks).toString(), 30, 102, 0x14);
                graphics.setColor(16777215);
                graphics.drawString("确定", 3, 113, 0x14);
            } else if ((screenState == 0xCA) || (screenState == 0xCB)) {
                i = 0;
                while (i < 3) {
                    if (menuReady == 1) {
                        String string;
                        // A slot's first int is its timestamp in seconds; 0 marks an empty slot
                        // and is shown as the all-zero placeholder instead of being formatted.
                        if (savedScores[i * 14] == 0) {
                            string = "0000-0-0 00:00:00";
                        } else {
                            string = formatTimestamp(savedScores[i * 14]);
                        }
                        if (scoreSlot == i) {
                            drawButton(graphics, 0x40, 30 + (i * 25), 115, string, 16777215);
                        } else {
                            drawButton(graphics, 0x40, 30 + (i * 25), 115, string, 10000536);
                        }
                    } else {
                        drawButton(graphics, 0x40, 30 + (i * 25), menuItemWidth * 6, "", 10000536);
                    }
                    i++;
                }
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.setColor(16777215);
                // Screen 0xCA always offers "确定", while 0xCB offers it only when the selected
                // slot's timestamp is positive; "返回" is always drawn.
                if ((savedScores[scoreSlot * 14] > 0) || (screenState == 0xCA)) {
                    graphics.drawString("确定", 3, 113, 0x14);
                }
                graphics.drawString("返回", 99, 113, 0x14);
            }
        } else if (screenState == 5) {
            drawDialogBox(graphics, 13, 10, 108, 108);
            graphics.setClip(0, 0, 0x80, 0x80);
            graphics.setColor(16777215);
            if (dialogCharIndex >= dialogText.length()) {
                graphics.drawString("确定", 3, 113 + (animTick % 2), 0x14);
            } else {
                graphics.drawString("确定", 3, 113, 0x14);
            }
        } else if (screenState == 0x1F5) {
            // Screen 0x1F5 draws the slot list inside the scrolling menu border, so menuIconImage
            // must be loaded, as it is after releaseGameImages.
            i = 0;
            while (i < 14) {
                graphics.setClip(((i * 10) + 9 - (animTick % 10)) - 10, 0, (i * 10) + 10, 12);
                graphics.drawImage(menuIconImage, ((i * 10) + 9 - (animTick % 10)) - 10, 0, 20);
                graphics.setClip(((i * 10) + 9 - (animTick % 10)) - 10, 116, (i * 10) + 10, 12);
                graphics.drawImage(menuIconImage, ((i * 10) + 9 - (animTick % 10)) - 10, 116, 20);
                i++;
            }
            i = 0;
            while (i < 3) {
                var string = "";
                if (savedScores[i * 14] == 0) {
                    string = "0000-0-0 00:00:00";
                } else {
                    string = formatTimestamp(savedScores[i * 14]);
                }
                if (scoreSlot == i) {
                    drawButton(graphics, 0x40, 30 + (i * 25), 115, string, 16777215);
                } else {
                    drawButton(graphics, 0x40, 30 + (i * 25), 115, string, 10000536);
                }
                i++;
            }
            graphics.setClip(0, 0, 0x80, 0x80);
            graphics.setColor(16777215);
            if (savedScores[scoreSlot * 14] > 0) {
                graphics.drawString("确定", 3, 113, 0x14);
            }
            graphics.drawString("返回", 99, 113, 0x14);
        } else if (screenState == 6) {
            // The game-over text is centred on x 64 using the dialog font's width.
            graphics.setClip(0, 0, 0x80, 0x80);
            graphics.setColor(-1);
            graphics.drawString("游戏结束", 0x40 - (dialogFont.stringWidth("游戏结束") / 2), 59, 0x14);
        } else if (screenState == 100) {
            graphics.setClip(0, 0, 0x80, 0x80);
            graphics.setColor(-1);
            drawDialogBox(graphics, 10, 10, 108, 108);
        } else if (screenState == 0x65) {
            // The battle screen starts with a 4x4 grid of 32-pixel ground cells, drawn without the
            // variant offset.
            i = 0;
            while (i < 4) {
                var b = 0;
                while (b < 4) {
                    graphics.setClip(i * 32, b * 32, 32, 32);
                    graphics.drawImage(groundTile, i * 32, b * 32, 20);
                    b++;
                }
                i++;
            }
            // The player sprite is swapped for attackImage while popupTimers[0] is between 1 and
            // 19 with a positive popupValues[0], or while popupTimers[1] is between 1 and 9.
            if ((popupTimers[0] > 0) && (popupTimers[0] < 20) && (popupValues[0] > 0)) {
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.drawImage(attackImage, 15, 60 + ((animTick % 10) / 5), 20);
            } else if ((popupTimers[1] > 0) && (popupTimers[1] < 10)) {
                graphics.setClip(0, 0, 0x80, 0x80);
                graphics.drawImage(attackImage, 15, 60 + ((animTick % 10) / 5), 20);
            } else {
                graphics.setClip(20, 60 + ((animTick % 10) / 5), 22, 30);
                graphics.drawImage(playerImage, 20, -30 + ((animTick % 10) / 5), 20);
            }
            // The enemy image follows currentEvent, which uses the same numbers as the map tile
            // codes (30, 22, 23, 25, 28); once enemyTurnTimer passes 20, the enemy's attack frame
            // is shown.
            if (currentEvent == 30) {
                if (enemyTurnTimer > 20) {
                    graphics.setClip(76, 60 + ((animTick % 8) / 4), 27, 30);
                    graphics.drawImage(roamingEnemyImage, 55, 60 + ((animTick % 8) / 4), 20);
                } else {
                    graphics.setClip(80, 60 + ((animTick % 8) / 4), 21, 30);
                    graphics.drawImage(roamingEnemyImage, 80, 60 + ((animTick % 8) / 4), 20);
                }
            } else if (currentEvent == 22) {
                graphics.setClip(80, 60 + ((animTick % 8) / 4), 30, 30);
                if (enemyTurnTimer > 20) {
                    graphics.drawImage(enemyImageH, 80, 60 + ((animTick % 8) / 4) + 3, 20);
                } else {
                    graphics.drawImage(enemyImageG, 81, 60 + ((animTick % 8) / 4), 20);
                }
            } else if (currentEvent == 23) {
                graphics.setClip(80, 60 + ((animTick % 8) / 4), 30, 30);
                if (enemyTurnTimer > 20) {
                    graphics.drawImage(bossImageA, 80, 60 + ((animTick % 8) / 4), 20);
                } else {
                    graphics.drawImage(bossImageC, 81, 60 + ((animTick % 8) / 4), 20);
                }
            } else if (currentEvent == 25) {
                graphics.setClip(0, 0, 0x80, 0x80);
                if (enemyTurnTimer > 20) {
                    graphics.drawImage(bossImageB, 74, 60 + ((animTick % 8) / 4), 20);
                } else {
                    graphics.drawImage(dyingDragonImage, 80, 60 + ((animTick % 8) / 4), 20);
                }
            } else if (currentEvent == 28) {
                graphics.setClip(0, 0, 0x80, 0x80);
                if (enemyTurnTimer > 20) {
                    graphics.drawImage(bossImageH, 83, 60 + ((animTick % 8) / 4), 20);
                } else {
                    graphics.drawImage(bossImageI, 82, 60 + ((animTick % 8) / 4), 20);
                }
            }
            graphics.setClip(0, 0, 0x80, 0x80);
            // The hit flash shows only on the frame where a timer equals 1, so each hit flashes
            // once.
            if ((popupTimers[0] == 1) && (popupValues[0] < 0)) {
                graphics.drawImage(hitImage, 20, 50, 20);
            }
            if (popupTimers[1] == 1) {
                graphics.drawImage(hitImage, 80, 55, 20);
            }
            if (popupTimers[0] > 0) {
                graphics.setColor(16711680);
                if (popupValues[0] <= 0) {
                    // Damage text rises one pixel per timer tick from y 70. The player-side value
                    // is scaled by 1 + mapId, so a value of -3 on map 2 reads "-9", while the
                    // enemy-side value is shown as it is.
                    graphics.drawString(new StringBuffer().append("-").append(Math.abs(popupValues[0]) * (1 + mapId)).toString(), 25, 70 - popupTimers[0], 0x14);
                } else if (popupValues[0] == 5) {
                    graphics.setColor(255);
                    graphics.drawString("灵力回复", 25, 70 - popupTimers[0], 0x14);
                } else if (popupValues[0] == 6) {
                    graphics.setColor(255);
                    graphics.drawString("体力回复", 25, 70 - popupTimers[0], 0x14);
                }
            }
            if (popupTimers[1] > 0) {
                graphics.setColor(16711680);
                if (popupValues[1] <= 0) {
                    graphics.drawString(new StringBuffer().append("-").append(Math.abs(popupValues[1])).toString(), 95, 70 - popupTimers[1], 0x14);
                }
            }
            graphics.setClip(0, 0, 0x80, 0x80);
            graphics.setColor(5251599);
            graphics.fillRect(47, 0, 80, 42);
            graphics.setColor(0);
            graphics.drawRect(47, 0, 80, 42);
            graphics.setColor(11842228);
            graphics.drawRect(48, 1, 78, 40);
            graphics.setColor(13013103);
            // Each level bar is a 40-pixel track filled by level * 4, so level 10 fills it.
            graphics.drawString("等级:", 50, 2, 0x14);
            graphics.setColor(3806728);
            graphics.fillRect(80, 6, 40, 5);
            graphics.setColor(13013103);
            graphics.fillRect(80, 6, playerLevel * 4, 5);
            graphics.setColor(13013103);
            graphics.drawString("龙拳: ", 50, 15, 0x14);
            graphics.setColor(3806728);
            graphics.fillRect(80, 19, 40, 5);
            graphics.setColor(13013103);
            graphics.fillRect(80, 19, dragonFistLevel * 4, 5);
            if (hasSword > 0) {
                graphics.setColor(13013103);
                graphics.drawString("魔剑: ", 50, 28, 0x14);
                graphics.setColor(3806728);
                graphics.fillRect(80, 32, 40, 5);
                graphics.setColor(13013103);
                graphics.fillRect(80, 32, swordLevel * 4, 5);
            }
            graphics.setColor(8318976);
            // The bars grow upward from y 28 and are half their value in height, so the starting
            // 24 draws a 12-pixel column.
            graphics.fillRect(38, 28 - (healthBar / 2), 5, healthBar / 2);
            graphics.setColor(65532);
            graphics.fillRect(4, 28 - (spiritBar / 2), 5, spiritBar / 2);
            graphics.drawImage(statusImage, 2, 2, 20);
            // The tool strip is clipped to 60 px, or 80 px once hasSword is 1, which shows the
            // sword icon as a fourth choice.
            graphics.setClip(0, 108, (3 + hasSword) * 20, 20);
            graphics.drawImage(toolsImage, 0, 108, 20);
            // The selection frame blinks light only while enemyTurn is 0, which marks when the
            // player may act.
            if ((enemyTurn == 0) && (animTick % 2 == 0)) {
                graphics.setColor(15790320);
            } else {
                graphics.setColor(0);
            }
            graphics.setClip(0, 0, 0x80, 0x80);
            // The frame sits 20 px per item from the left; items 1 and 2 also show their remaining
            // counts.
            graphics.drawRect(0 + (selectedItem * 20), 108, 19, 19);
            if (selectedItem == 1) {
                graphics.setColor(8930338);
                graphics.drawString(new StringBuffer().append("数量x").append(spiritPotions).toString(), 84, 112, 0x14);
            } else if (selectedItem == 2) {
                graphics.setColor(8930338);
                graphics.drawString(new StringBuffer().append("数量x").append(strengthPacks).toString(), 84, 112, 0x14);
            }
        }
        // The fade is drawn over every screen, including splash states, but under the outer frame.
        if (fadeMode != 0) {
            drawFade(graphics);
        }
        // The frame is drawn for every state above 0, so the splash screens and the full-screen
        // company logo stay unframed.
        if (screenState > 0) {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, 0xB0, 0xD0);
            graphics.drawImage(frameImage, 0, 0, 20);
        }
        // The pause overlay is drawn last, so it hides the whole screen, frame included.
        if (paused) {
            graphics.setClip(0, 0, 0xB0, 0xD0);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 0xB0, 0xD0);
            graphics.drawImage(pauseImage, 15, 65, 20);
        }
    }

    /**
     * 从 MIDP 记录储存中加载存档数据
     */
    void loadScores() {
        try {
            // The second argument creates the store on first run. Each record is read as 42
            // big-endian ints (168 bytes) into savedScores in order, so a later record overwrites
            // an earlier one.
            var recordStore = RecordStore.openRecordStore("PenguinLevelPlayed", true);
            var recordEnum = recordStore.enumerateRecords(null, null, true);
            while (recordEnum.hasNextElement()) {
                var recordId = recordEnum.nextRecordId();
                var byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(recordId));
                var dataInputStream = new DataInputStream(byteArrayInputStream);
                var i = 0;
                while (i < savedScores.length) {
                    savedScores[i] = dataInputStream.readInt();
                    i++;
                }
            }
            // The enumeration and store are released only after all records have been read.
            recordEnum.destroy();
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("error in reading--").append(exception.toString()).toString());
        }
        System.gc();
    }

    /**
     * 将存档数据通过 MIDP 记录储存进行持久化保存
     */
    void saveScores() {
        try {
            // The 42 ints become 168 bytes in DataOutputStream's big-endian order, the same layout
            // that loadScores reads back.
            var byteArrayOutputStream = new ByteArrayOutputStream();
            var dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            var i = 0;
            while (i < savedScores.length) {
                dataOutputStream.writeInt(savedScores[i]);
                i++;
            }
            var byteArray = byteArrayOutputStream.toByteArray();
            var recordStore = RecordStore.openRecordStore("PenguinLevelPlayed", true);
            var recordEnum = recordStore.enumerateRecords(null, null, true);
            recordEnum.reset();
            // The first existing record is overwritten, or one is added if the store is empty, so
            // the store holds a single save record.
            if (recordEnum.hasNextElement()) {
                var recordId = recordEnum.nextRecordId();
                recordStore.setRecord(recordId, byteArray, 0, byteArray.length);
            } else {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            recordEnum.destroy();
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("error in storing--").append(exception.toString()).toString());
        }
        System.gc();
    }

    /**
     * 请求切换到当前 canvas 并触发重绘
     */
    protected void requestRepaint() {
        // Making this canvas current before repainting brings it back if another displayable had
        // replaced it.
        display.setCurrent(this);
        super.repaint();
    }

    /**
     * 处理键盘按下事件，映射为不同的游戏动作标志
     */
    public void keyPressed(int keyCode) {
        // While paused, only the right soft key (-7) clears the pause. Every key press also clears
        // one-shot and held flags and returns before anyKeyPressed is set, so the press that ends
        // the pause does nothing else.
        if (paused) {
            if (keyCode == -7) {
                paused = false;
			}
			resetInput();
			keyDownOne = 0;
			keyDownEight = 0;
			keyDownSecond = 0;
			keyTwoHeld = 0;
			return;
		}
		anyKeyPressed = 1;
		// Negative codes are soft keys and device keys. On screen 4 the two soft keys swap roles:
		// -6 sets softKeyLeft and -7 sets softKeyRight, and elsewhere it is the reverse. -5 always
		// confirms.
		if (keyCode < 0) {
            if (keyCode == -6) {
                if (screenState == 4) {
                    softKeyLeft = 1;
                    return;
				}
				softKeyRight = 1;
				return;
			}
			if (keyCode == -5) {
                softKeyRight = 1;
                return;
            }
            if (keyCode == -7) {
                if (screenState == 4) {
                    softKeyRight = 1;
                    return;
				}
				softKeyLeft = 1;
				return;
			}
            // The Canvas game actions 6, 1, 2 and 5 are DOWN, UP, LEFT and RIGHT. Each sets a
            // one-shot pressed flag, which resetInput clears, and a held flag, which keyReleased
            // clears.
            switch (getGameAction(keyCode)) {
                case 6 -> {
                    keyDownSix = 1;
                    keyDownEight = 1;
                }
                case 1 -> {
                    keyUp = 1;
                    keyDownOne = 1;
                }
                case 2 -> {
                    keyDownTwo = 1;
                    keyTwoHeld = 1;
                }
                case 5 -> {
                    keyDownFive = 1;
                    keyDownSecond = 1;
                }
            }
        } else {
            // Positive codes are digit characters: 50, 52, 54 and 56 are '2', '4', '6' and '8',
            // which mirror the arrows, and 53 is '5', which only marks keyFire on press.
            switch (keyCode) {
                case 50:
                    keyUp = 1;
                    keyDownOne = 1;
                    break;
                case 52:
                    keyDownTwo = 1;
                    keyTwoHeld = 1;
                    break;
                case 53:
                    keyFire = 1;
                    break;
                case 54:
                    keyDownFive = 1;
                    keyDownSecond = 1;
                    break;
                case 56:
                    keyDownSix = 1;
                    keyDownEight = 1;
                    break;
            }
        }
    }

    /**
     * 处理键盘释放事件，清除已按下的按键状态
     */
    public void keyReleased(int keyCode) {
        // Releases mirror the soft-key swap on screen 4 so that the flag set on press is the one
        // cleared here.
        if (keyCode < 0) {
            if (keyCode == -6) {
                if (screenState == 4) {
                    softKeyLeft = 0;
                    return;
                }
                softKeyRight = 0;
                return;
            } else if (keyCode == -7) {
                if (screenState == 4) {
                    softKeyRight = 0;
                    return;
                }
                softKeyLeft = 0;
                return;
            } else {
                // Only the held flags are cleared on release; the one-shot pressed flags stay set
                // until resetInput.
                switch (getGameAction(keyCode)) {
                    case 6 -> keyDownEight = 0;
                    case 1 -> keyDownOne = 0;
                    case 2 -> keyTwoHeld = 0;
                    case 5 -> keyDownSecond = 0;
                }
            }
        } else {
            switch (keyCode) {
                case 50:
                    keyDownOne = 0;
                    break;
                case 52:
                    keyTwoHeld = 0;
                    break;
                case 53:
                    // Releasing the 5 key sets the confirm flag rather than clearing anything, so
                    // a 5 press gives keyFire and its release gives softKeyRight.
                    softKeyRight = 1;
                    break;
                case 54:
                    keyDownSecond = 0;
                    break;
                case 56:
                    keyDownEight = 0;
                    break;
            }
        }
    }

    /**
     * 将所有用户输入标志重置为空闲/未按下状态
     */
    public void resetInput() {
        // Clears every one-shot flag and both soft-key flags, but not the four held flags, so a
        // direction key still physically down keeps its held state; the paused branch of
        // keyPressed clears those separately.
        unusedAS = 0;
        unusedAR = 0;
        unusedAP = 0;
        unusedAO = 0;
        keyFire = 0;
        unusedAL = 0;
        unusedAK = 0;
        unusedAJ = 0;
        unusedAF = 0;
        unusedAT = 0;
        unusedAC = 0;
        unusedBD = 0;
        softKeyRight = 0;
        unusedAA = 0;
        softKeyLeft = 0;
        anyKeyPressed = 0;
        keyUp = 0;
        keyDownSix = 0;
        keyDownFive = 0;
        keyDownTwo = 0;
    }
}
