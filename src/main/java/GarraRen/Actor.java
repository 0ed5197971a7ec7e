package GarraRen;

/**
 * 地图上反复出生的游荡敌人
 * 由 GameCanvas.spawnActor 在出生点激活，由 GameLoop 驱动其追击玩家、返回出生点并在战斗后重生
 */
class Actor {
    /** 是否在地图上追击玩家（1:在地图上, 0:不在地图上） */
    int chasing = 0;
    /** 当前X坐标 */
    int chaseX = 0;
    /** 当前Y坐标 */
    int chaseY = 0;
    /** 出生点X坐标 */
    int homeX = 0;
    /** 出生点Y坐标 */
    int homeY = 0;
    /** 重生计时器，战斗后在出生点离开屏幕时递减 */
    int respawnTimer = 0;

    /**
     * 清除该敌人，使槽位空闲
     */
    void clear() {
        chasing = 0;
        chaseX = 0;
        chaseY = 0;
        homeX = 0;
        homeY = 0;
        respawnTimer = 0;
    }
}
