/*
 * Runs the game's single background thread. On each pass it sleeps, advances one step of whatever
 * screen the shared GameCanvas is showing, and then repaints. Nearly all state lives in canvas
 * fields: the loop reads the key flags, acts on them, then calls resetInput. Most screen changes
 * go through a fade: code stores the target state in pendingItem and sets fadeMode to 3, and
 * updateTransition swaps screenState partway through. The story is driven by storyStage.
 * applyStageEvents rebuilds the map choice and tile edits from the current stage, and state 101
 * runs battles set up by startEncounter.
 */
package GarraRen;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

// 游戏主循环线程，负责管理屏幕状态推进、输入处理与动画更新。
public class GameLoop extends Thread {

   /**
    * Holds the game state this thread mutates directly: screen, map, player, battle and input
    * fields. The canvas draws from the same fields when repaint is serviced at the end of each
    * pass.
    */
   GameCanvas canvas;
   /**
    * One shared generator for enemy health, damage rolls, the bonus experience after a win and the
    * loot roll.
    */
   Random random;

   /**
    * Milliseconds slept at the top of every non-paused pass, so it sets the base frame rate. The
    * two splash states sleep a further 50 ms per pass.
    */
   int frameDelay = 50;
   /**
    * Page index into pages, used by states 51 and 52. It is reset to 0 whenever a new page array
    * is installed, either by showPages or by the victory branch of state 101.
    */
   int selectedIndex = 0;
   /**
    * Selects which animation state 54 runs each frame: 1 to 5 dispatch to moveForward,
    * blinkMarker, playCutscene, animateDrop and animateRise. Any other value leaves state 54 doing
    * nothing.
    */
   int actionMode = 0;
   /**
    * Frame counter shared by the five animations. setActionMode zeroes it on entry, and each
    * animation except moveForward zeroes it again when it finishes. That keeps the next animation
    * starting from 0.
    */
   int tickCount = 0;
   /**
    * Used here only to call exit when the player quits, either from the main menu or through a
    * fade whose target is 555.
    */
   GarraRen_2 midlet;
   /**
    * Text pages shown one after another by the popup sequence in states 51 to 53. They are read at
    * selectedIndex and compared against dialogCharIndex to decide when a page is finished.
    */
   String[] pages;
   /**
    * Loop condition for run. It is cleared just before midlet.exit so the current pass skips its
    * final repaint and the thread ends.
    */
   boolean running = true;

   // 构造游戏循环并绑定画布与随机源。
   public GameLoop(GameCanvas screen, GarraRen_2 game) {
      this.canvas = screen;
      this.midlet = game;
      this.random = new Random();
   }

   // 将当前线程休眠指定毫秒数。
   protected void pause(long duration) {
      try {
         // Any exception from sleep, including an interrupt, is swallowed, so that frame is merely
         // shorter and the loop carries on.
         Thread.sleep(duration);
      } catch (Exception ex) {
      }
   }

   // 打开多页文本界面。
   void showPages(String[] pageTexts) {
      // Switches to state 51 directly instead of through a fade. State 51 grows the popup box over
      // several frames before it reads pages[selectedIndex], so the array assigned below is in
      // place by then.
      this.canvas.screenState = 51;
      this.selectedIndex = 0;
      // The old page array is dropped and a collection requested before the new array is stored,
      // following the same pattern as the other text loads in this class.
      this.pages = null;
      System.gc();
      this.pages = pageTexts;
   }

   // 显示一段动态对白，并在关闭后返回当前地图。
   void showText(String text) {
      // Loads the text into the canvas dialog and queues a fade to state 100. State 100 waits
      // until the text is fully revealed and a confirm key is pressed. It then fades back to state
      // 4 and reapplies stage events.
      this.canvas.clearDialogLines();
      this.canvas.setDialogText(text);
      System.gc();
      this.canvas.pendingItem = 100;
      this.canvas.fadeMode = 3;
      // Clears the current key flags so the press that triggered the dialogue is not read again by
      // the next state.
      this.canvas.resetInput();
   }

   // 进入固定剧情动画模式。
   void setActionMode(int mode) {
      // Enters state 54 without a fade, so the animation starts on the very next pass. Zeroing
      // tickCount is what lets each animation measure its phases from frame 1.
      this.actionMode = mode;
      this.canvas.screenState = 54;
      this.tickCount = 0;
   }

   // 执行镜头纵向卷动动画。
   void moveForward() {
      // Scrolls the camera down 4 pixels per frame. Starting from cameraY 0, reaching 352 takes 88
      // frames.
      this.canvas.cameraY += 4;
      // Once past 352 the camera is pinned there and control returns to the map. Unlike the other
      // animations, this one neither resets tickCount nor calls applyStageEvents.
      if (this.canvas.cameraY > 352) {
         this.canvas.cameraY = 352;
         this.canvas.screenState = 4;
      }
   }

   // 执行标记闪烁动画。
   void blinkMarker() {
      // Counts frames 1 to 41. Frames 1 to 29 flash tile [28][2], frames 30 to 40 hold it steady,
      // and frame 41 ends the animation.
      this.tickCount++;
      // On frame 41 the loop returns to state 4 and reapplies stage events. This animation is
      // started at stage 12 and the stage is already 13 by then, so applyStageEvents sets the same
      // tile to 21 again.
      if (this.tickCount > 40) {
         this.tickCount = 0;
         this.canvas.screenState = 4;
         this.applyStageEvents();
      } else if (this.tickCount < 30) {
         // Even frames show tile value 20 and odd frames show 21. For example, frame 2 gives 20
         // and frame 3 gives 21. Value 20 is also the tile the interaction code answers with
         // dialogue, so the tile can be talked to on even frames.
         if (this.tickCount % 2 == 0) {
            this.canvas.tileMap[28][2] = 20;
         } else {
            this.canvas.tileMap[28][2] = 21;
         }
      } else {
         // Frames 30 to 40 leave the tile fixed at 21 before the animation ends.
         this.canvas.tileMap[28][2] = 21;
      }
   }

   // 执行主角的小型位移动画，结束后增加经验并结算等级。
   void playCutscene() {
      // The phases are frames 1 to 19 walking down, 20 to 39 in an attack pose, 40 to 59 walking
      // back up, and frame 61 finishing. Frame 60 matches no branch and changes nothing.
      this.tickCount++;
      // Finishing restores the player facing up and standing, then grants a fixed experience bonus
      // to all three skills before resolving levels.
      if (this.tickCount > 60) {
         this.tickCount = 0;
         this.canvas.screenState = 4;
         this.canvas.poseIndex = 1;
         this.canvas.attackState = 1;
         // The fixed rewards are 340 player, 250 sword and 200 dragon fist experience. They are
         // added to whatever the player already has.
         this.canvas.playerExp += 340;
         this.canvas.swordExp += 250;
         this.canvas.dragonFistExp += 200;

         // A player level rises while experience exceeds 3 times the level cubed, capped so the
         // level stops at 11. From level 1 with 340 experience: 340 is above 3, 24, 81 and 192,
         // giving level 5, but not above 375, so it stops at 5.
         while (this.canvas.playerLevel <= 10 && this.canvas.playerExp > this.canvas.playerLevel * this.canvas.playerLevel * this.canvas.playerLevel * 3) {
            this.canvas.playerLevel++;
         }

         // Sword levels use twice the cube. From level 1 with exactly 250: 2, 16, 54 and 128 are
         // passed, giving level 5. 250 is not greater than 250, so it stops there.
         while (this.canvas.swordLevel <= 10 && this.canvas.swordExp > this.canvas.swordLevel * this.canvas.swordLevel * this.canvas.swordLevel * 2) {
            this.canvas.swordLevel++;
         }

         // Dragon fist uses the same doubled-cube rule. From level 1 with 200 it also stops at 5,
         // because 200 does not exceed 250.
         while (this.canvas.dragonFistLevel <= 10 && this.canvas.dragonFistExp > this.canvas.dragonFistLevel * this.canvas.dragonFistLevel * this.canvas.dragonFistLevel * 2) {
            this.canvas.dragonFistLevel++;
         }

      } else if (this.tickCount < 20) {
         // Frames 1 to 19 face down and move 1 pixel per frame (attackState 2), so the player ends
         // 19 pixels lower.
         this.canvas.poseIndex = 3;
         this.canvas.attackState = 2;
         this.canvas.playerY++;
      } else if (this.tickCount < 40) {
         this.canvas.poseIndex = 3;
         // Frames 20 to 39 switch between attackState 1 and 10 every three frames. For example,
         // frames 21 to 23 give tickCount/3 of 7, which is odd, so they use 10.
         if (this.tickCount / 3 % 2 == 0) {
            this.canvas.attackState = 1;
         } else {
            this.canvas.attackState = 10;
         }
      } else if (this.tickCount < 60) {
         // Frames 40 to 59 face up and move 1 pixel per frame back. That is 20 steps against 19
         // down, so playerY ends 1 lower in value than at the start.
         this.canvas.poseIndex = 1;
         this.canvas.attackState = 2;
         this.canvas.playerY--;
      }

   }

   // 驱动第四段剧情动画，逐帧更新偏移量。
   void animateDrop() {
      // Advances 4 per frame and keeps showBoss set while running. The finish check fires on the
      // frame tickCount reaches 68, after 17 frames.
      this.tickCount += 4;
      this.canvas.showBoss = 1;
      // Finishing hides the boss, returns to the map and reapplies stage events. The offset line
      // below still runs on this frame, using the reset tickCount.
      if (this.tickCount > 64) {
         this.canvas.showBoss = 0;
         this.canvas.flyerOffset = 0;
         this.tickCount = 0;
         this.canvas.screenState = 4;
         this.applyStageEvents();
      }

      // The offset is centred on 31. Frame 1 gives 4-31 = -27, and tickCount 64 gives 33.
      this.canvas.flyerOffset = this.tickCount - 31;
   }

   // 驱动第五段剧情动画，主角朝下并逐帧更新偏移量。
   void animateRise() {
      // Advances 2 per frame with the player facing down. The offset tracks tickCount up to 62,
      // holds from 64 to 84, and the animation ends when tickCount reaches 86.
      this.tickCount += 2;
      this.canvas.showFlyer = 1;
      this.canvas.poseIndex = 3;
      // On finishing it returns to state 4 and reapplies stage events. showFlyer is left at 1
      // here.
      if (this.tickCount > 84) {
         this.tickCount = 0;
         this.canvas.screenState = 4;
         this.applyStageEvents();
      } else if (this.tickCount < 64) {
         // The offset equals tickCount while it is below 64. For example, tickCount 40 gives
         // offset 40.
         this.canvas.flyerOffset = this.tickCount;
      }

   }

   // 根据当前剧情进度刷新地图与隐藏状态。
   void applyStageEvents() {
      // Picks the map from the stage: below 20 is map 1, 20 to 32 is map 2, and 33 or more is map
      // 3. loadMap runs only when the map differs, so a repeat call on the same map keeps the
      // current tile array and simply reapplies the edits below.
      if (this.canvas.storyStage < 20) {
         if (this.canvas.mapId != 1) {
            this.canvas.loadMap(1);
         }
      } else if (this.canvas.storyStage < 33) {
         if (this.canvas.mapId != 2) {
            this.canvas.loadMap(2);
         }
      } else if (this.canvas.storyStage >= 33 && this.canvas.mapId != 3) {
         this.canvas.loadMap(3);
      }

      // The sword flag is derived from the stage here, so a game loaded at any stage past 8 gets
      // the sword without replaying stage 10.
      if (this.canvas.storyStage > 8) {
         this.canvas.hasSword = 1;
      }

      if (this.canvas.mapId == 1) {
         // From stage 3 on, map 1 clears tile [4][27]. If the player cannot move yet (attackState
         // 0), they are placed at (34,432) facing down and set standing. Walking in state 4
         // requires attackState above 0, so this is what first enables movement.
         if (this.canvas.storyStage >= 3) {
            this.canvas.tileMap[4][27] = 0;
            if (this.canvas.attackState == 0) {
               this.canvas.attackState = 1;
               this.canvas.poseIndex = 3;
               this.canvas.playerX = 34;
               this.canvas.playerY = 432;
            }
         }

         // The tile edits are cumulative thresholds, not one-off events. Calling this method again
         // at the same stage reproduces the same map, which the save-loading path in state 288
         // relies on.
         if (this.canvas.storyStage > 4) {
            this.canvas.tileMap[6][22] = 0;
         }

         // Past stage 5, four tiles are cleared at once. For example, at stage 7 this block and
         // the one above both apply.
         if (this.canvas.storyStage > 5) {
            this.canvas.tileMap[20][29] = 0;
            this.canvas.tileMap[20][28] = 0;
            this.canvas.tileMap[4][26] = 0;
            this.canvas.tileMap[8][25] = 0;
         }

         if (this.canvas.storyStage > 6) {
            this.canvas.tileMap[23][4] = 0;
         }

         // Past stage 12, tile [28][2] is fixed at 21, the value blinkMarker settles on. The tile
         // therefore looks the same after a reload.
         if (this.canvas.storyStage > 12) {
            this.canvas.tileMap[28][2] = 21;
         }

         // Stages 18 and 19 are the only map-1 stages this matches, since 20 switches maps. Every
         // call at these stages places the player at (90,360) facing down, overriding where they
         // walked. Tile [4][26] becomes 16, the tile value the interaction code handles for the
         // later father dialogue.
         if (this.canvas.storyStage > 17) {
            this.canvas.tileMap[6][22] = 4;
            this.canvas.tileMap[4][26] = 16;
            this.canvas.playerX = 90;
            this.canvas.playerY = 360;
            this.canvas.attackState = 1;
            this.canvas.poseIndex = 3;
         }
      } else if (this.canvas.mapId == 2) {
         // On map 2, four tiles open past stage 23.
         if (this.canvas.storyStage > 23) {
            this.canvas.tileMap[10][20] = 0;
            this.canvas.tileMap[11][20] = 0;
            this.canvas.tileMap[14][23] = 0;
            this.canvas.tileMap[14][24] = 0;
         }

         // The tile at [23][3] becomes 31 past stage 27. The threshold at 30 clears it again and
         // places 26 at [23][2], so for stages 31 and 32 only the last block's values remain.
         if (this.canvas.storyStage > 27) {
            this.canvas.tileMap[23][3] = 31;
         }

         if (this.canvas.storyStage > 28) {
            this.canvas.tileMap[21][3] = 26;
         }

         // Stages above 30 override the two edits above by clearing [23][3] and [21][3].
         if (this.canvas.storyStage > 30) {
            this.canvas.tileMap[23][3] = 0;
            this.canvas.tileMap[21][3] = 0;
            this.canvas.tileMap[23][2] = 26;
         }
      } else if (this.canvas.mapId == 3) {
         // On map 3, past stage 33, two tiles at column 9 are cleared. Past 34, tile [0][12] opens
         // as well.
         if (this.canvas.storyStage > 33) {
            this.canvas.tileMap[3][9] = 0;
            this.canvas.tileMap[4][9] = 0;
         }

         if (this.canvas.storyStage > 34) {
            this.canvas.tileMap[0][12] = 0;
         }

         // Past stage 35 a column of three tiles is set at x 22 to 24, and past 37 the middle one
         // is cleared again.
         if (this.canvas.storyStage > 35) {
            this.canvas.tileMap[23][10] = 28;
            this.canvas.tileMap[22][10] = 32;
            this.canvas.tileMap[24][10] = 32;
         }

         if (this.canvas.storyStage > 37) {
            this.canvas.tileMap[23][10] = 0;
         }

         // After the final story text (stage 44 and above) this queues a fade to state 299. That
         // state releases the game images and fades to the main menu.
         if (this.canvas.storyStage > 43) {
            this.canvas.pendingItem = 299;
            this.canvas.fadeMode = 3;
            this.canvas.resetInput();
         }
      }

      // Tile edits and player placement above can move the player, so the camera is clamped
      // afterwards.
      this.canvas.clampCamera();
   }

   // 初始化战斗数值并跳转到战斗界面。
   void startEncounter(int timer, int event) {
      // Resets the turn timer and starts the player on the first turn (enemyTurn 0).
      this.canvas.enemyTurnTimer = 0;
      // Both bars start full at 24, the same cap state 101 applies to healing.
      this.canvas.healthBar = 24;
      this.canvas.spiritBar = 24;
      this.canvas.selectedItem = 0;
      // Enemy health is the given base plus a roll from 0 to 29, plus 30 per map after the first.
      // For example, startEncounter(150, 23) on map 2 gives 150 + r + 30, so 180 to 209.
      this.canvas.enemyHealth = timer + Math.abs(this.random.nextInt()) % 30 + (this.canvas.mapId - 1) * 30;
      this.canvas.currentEvent = event;
      this.canvas.enemyTurn = 0;
      this.canvas.pendingItem = 101;
      this.canvas.fadeMode = 3;
      // Popup timers at 0 mean no pending effect. State 101 starts counting a popup only after an
      // action sets its timer to 1.
      this.canvas.popupValues[0] = 0;
      this.canvas.popupValues[1] = 0;
      this.canvas.popupTimers[0] = 0;
      this.canvas.popupTimers[1] = 0;
      // Per-battle experience counters start at zero. State 101 adds them to the totals only when
      // the enemy is defeated.
      this.canvas.battlePlayerExp = 0;
      this.canvas.battleFistExp = 0;
      this.canvas.battleSwordExp = 0;
   }

   // 驱动主线程的界面切换与输入循环。
   public void run() {
      // Each pass either waits for unpause or runs one frame. A frame clamps items, ticks the
      // animation counter, sleeps, handles the current state or fade, and repaints.
      while (this.running) {
         // While paused the pass does nothing except watch for the left soft key. Resuming also
         // clears input, so that press is not handled again.
         if (this.canvas.paused) {
            if (this.canvas.softKeyLeft == 1) {
               this.canvas.paused = false;
               this.canvas.softKeyLeft = 0;
               this.canvas.resetInput();
            }
         } else {
            // Both item counts are capped at 99 at the start of each frame, so any amount gained
            // beyond that is dropped on the next pass.
            if (this.canvas.strengthPacks > 99) {
               this.canvas.strengthPacks = 99;
            }

            if (this.canvas.spiritPotions > 99) {
               this.canvas.spiritPotions = 99;
            }

            // A frame counter for drawing. It wraps back to 0 after passing 9999999 so it stays
            // small.
            ++this.canvas.animTick;
            if (this.canvas.animTick > 9999999) {
               this.canvas.animTick = 0;
            }

            this.pause(this.frameDelay);
            // While a fade is in progress only updateTransition runs. No state handler sees input
            // during the fade, and updateTransition clears input every frame.
            if (this.canvas.fadeMode != 0) {
               this.updateTransition();
            } else if (this.canvas.screenState == -2) {
               // Splash state -2 lasts until splashTimer passes 20, which is 21 passes of about
               // 100 ms each (50 frame delay plus 50 here). It then resets the timer and moves to
               // -1.
               this.pause(50L);
               ++this.canvas.splashTimer;
               if (this.canvas.splashTimer > 20) {
                  this.canvas.screenState = -1;
                  this.canvas.splashTimer = 0;
               }
            } else if (this.canvas.screenState == -1) {
               // Splash state -1 counts the same way from 0 and then enters state 0. The timer is
               // left at 21 here.
               this.pause(50L);
               ++this.canvas.splashTimer;
               if (this.canvas.splashTimer > 20) {
                  this.canvas.screenState = 0;
               }
            } else {
               int i;
               if (this.canvas.screenState == 0) {
                  // State 0 waits up to 20 sleeps of 100 ms, about 2 seconds, or stops early when
                  // any key is pressed. It then shows the story text in state 1 without a fade.
                  this.canvas.resetInput();

                  // This wait blocks inside one pass, so there is no repaint until it ends.
                  for(i = 0; i < 20; ++i) {
                     this.pause(100L);
                     if (this.canvas.anyKeyPressed == 1) {
                        break;
                     }

                  }

                  // Entering state 1 loads the story text into the dialog lines for scrolling.
                  this.canvas.screenState = 1;
                  this.canvas.resetInput();
                  this.canvas.clearDialogLines();
                  this.canvas.setDialogText(this.canvas.storyText);
                  System.gc();
               } else if (this.canvas.screenState == 1) {
                  // In state 1 a soft key or fire leaves the screen. Otherwise Up or keyDownOne
                  // scrolls up, and keyDownSix or keyDownEight scrolls down.
                  if (this.canvas.softKeyRight != 1 && this.canvas.softKeyLeft != 1 && this.canvas.keyFire != 1) {
                     if (this.canvas.keyUp != 1 && this.canvas.keyDownOne != 1) {
                        if (this.canvas.keyDownSix == 1 || this.canvas.keyDownEight == 1) {
                           this.canvas.scrollDialogDown();
                        }
                     } else {
                        this.canvas.scrollDialogUp();
                     }
                  } else {
                     // Save slots are loaded from storage before the menu is reached, so the load
                     // screen in state 501 can tell which slots are used.
                     this.canvas.loadScores();
                     this.canvas.pendingItem = 2;
                     this.canvas.fadeMode = 3;
                     System.gc();
                  }

                  this.canvas.resetInput();
               } else if (this.canvas.screenState == 2) {
                  // State 2 loads the scene images and then fades to the main menu, state 3.
                  this.canvas.loadSceneImages();
                  this.canvas.pendingItem = 3;
                  this.canvas.fadeMode = 3;
               } else if (this.canvas.screenState == 211) {
                  // State 211 is used for a new game and after a flight. It resets the game,
                  // rebuilds the map for the current stage, loads level images and fades into the
                  // map, state 4.
                  this.canvas.resetGame();
                  this.applyStageEvents();
                  this.canvas.loadLevelImages();
                  this.canvas.pendingItem = 4;
                  this.canvas.fadeMode = 3;
               } else if (this.canvas.screenState == 299) {
                  // State 299 frees the game images and fades back to the main menu.
                  this.canvas.releaseGameImages();
                  this.canvas.pendingItem = 3;
                  this.canvas.fadeMode = 3;
               } else if (this.canvas.screenState == 288) {
                  // State 288 loads a save. Each slot is 14 ints: index 0 marks the slot used, 1
                  // is the stage, 2 to 5 are attack state, pose and position, and 6 to 13 are the
                  // skill experience and levels plus both item counts.
                  this.canvas.resetGame();
                  // Slot 2, for example, starts at index 28, so its stage is read from index 29.
                  this.canvas.storyStage = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 1];
                  // Forcing mapId to 0 matches none of maps 1 to 3, so the call below reloads the
                  // map even if the same map was already loaded.
                  this.canvas.mapId = 0;
                  this.applyStageEvents();
                  // The saved attack state, pose and position are restored after applyStageEvents.
                  // Depending on the stage it can reposition the player, and these reads put back
                  // the saved values.
                  this.canvas.attackState = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 2];
                  this.canvas.poseIndex = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 3];
                  this.canvas.playerX = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 4];
                  this.canvas.playerY = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 5];
                  this.canvas.playerExp = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 6];
                  this.canvas.playerLevel = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 7];
                  this.canvas.dragonFistExp = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 8];
                  this.canvas.dragonFistLevel = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 9];
                  this.canvas.swordExp = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 10];
                  this.canvas.swordLevel = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 11];
                  this.canvas.spiritPotions = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 12];
                  this.canvas.strengthPacks = this.canvas.savedScores[this.canvas.scoreSlot * 14 + 13];
                  this.canvas.clampCamera();
                  this.canvas.loadLevelImages();
                  this.canvas.pendingItem = 4;
                  this.canvas.fadeMode = 3;
               } else {
                  if (this.canvas.screenState == 3) {
                     // The main menu has five entries, 0 to 4, and Up and keyDownSix wrap around.
                     // For example, Up on entry 0 goes to 4.
                     if (this.canvas.keyUp == 1) {
                        --this.canvas.menuIndex;
                        if (this.canvas.menuIndex < 0) {
                           this.canvas.menuIndex = 4;
                        }
                     } else if (this.canvas.keyDownSix == 1) {
                        ++this.canvas.menuIndex;
                        if (this.canvas.menuIndex > 4) {
                           this.canvas.menuIndex = 0;
                        }
                     } else if (this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) {
                        // Entry 4 quits straight away without a fade, stopping this loop before
                        // calling exit.
                        if (this.canvas.menuIndex == 4) {
                           // 555 is also the target updateTransition treats as quit, so both exit
                           // paths use the same value.
                           this.canvas.pendingItem = 555;
                           this.running = false;
                           this.midlet.exit();
                        } else if (this.canvas.menuIndex == 3) {
                           // Entries 3 and 2 both open the scrolling text screen, state 5, loaded
                           // with the credits text or the help text.
                           this.canvas.pendingItem = 5;
                           this.canvas.fadeMode = 3;
                           this.canvas.clearDialogLines();
                           this.canvas.setDialogText(this.canvas.creditsText);
                           System.gc();
                        } else if (this.canvas.menuIndex == 2) {
                           this.canvas.pendingItem = 5;
                           this.canvas.fadeMode = 3;
                           this.canvas.clearDialogLines();
                           this.canvas.setDialogText(this.canvas.helpText);
                           System.out.println("11");
                           System.gc();
                        } else if (this.canvas.menuIndex == 1) {
                           // Entry 1 opens the load screen, state 501.
                           this.canvas.pendingItem = 501;
                           this.canvas.fadeMode = 3;
                        } else if (this.canvas.menuIndex == 0) {
                           // Entry 0 starts a new game at stage 0. State 211 then builds map 1,
                           // and the stage-0 event in state 4 starts the opening scroll.
                           this.canvas.storyStage = 0;
                           this.canvas.pendingItem = 211;
                           this.canvas.fadeMode = 3;
                           this.canvas.resetPlayer();
                        }
                     }

                     this.canvas.resetInput();
                  } else if (this.canvas.screenState == 301) {
                     // The pause menu runs in three phases chosen by menuReady. Phase 0 grows
                     // menuItemWidth by 3 per frame until it passes pendingAction, then clamps it.
                     // With a target of 10 that is 3, 6, 9, 12, so after 4 frames the width
                     // settles at 10 and input is taken.
                     if (this.canvas.menuReady == 0) {
                        // Input is discarded while the menu is still growing.
                        this.canvas.menuItemWidth += 3;
                        if (this.canvas.menuItemWidth > this.canvas.pendingAction) {
                           ++this.canvas.menuReady;
                           this.canvas.menuItemWidth = this.canvas.pendingAction;
                        }

                        this.canvas.resetInput();
                     } else if (this.canvas.menuReady == 1) {
                        // Confirming stores the next screen in pendingItem and moves to phase 2 to
                        // shrink. Entries 0 to 3 pick states 201, 202, 203 and 204.
                        if (this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) {
                           if (this.canvas.pauseSelection == 0) {
                              this.canvas.pendingItem = 201;
                              ++this.canvas.menuReady;
                           } else if (this.canvas.pauseSelection == 1) {
                              this.canvas.pendingItem = 202;
                              // Save and load use a wider width target of 19. Their own states
                              // start from menuReady 0 and regrow to that width.
                              this.canvas.pendingAction = 19;
                              ++this.canvas.menuReady;
                           } else if (this.canvas.pauseSelection == 2) {
                              this.canvas.pendingItem = 203;
                              this.canvas.pendingAction = 19;
                              ++this.canvas.menuReady;
                           } else if (this.canvas.pauseSelection == 3) {
                              this.canvas.pendingItem = 204;
                              ++this.canvas.menuReady;
                              this.canvas.clearDialogLines();
                              this.canvas.setDialogText(this.canvas.helpText);
                              System.out.println("22");
                              System.gc();
                           } else if (this.canvas.pauseSelection == 4) {
                              // Entry 4 quits through a fade instead of the shrink phase.
                              // menuReady stays 1 and the fade's 555 target ends the thread.
                              this.canvas.pendingItem = 555;
                              this.canvas.fadeMode = 3;
                           }

                           this.canvas.resetInput();
                        } else if (this.canvas.softKeyLeft == 1) {
                           // The left soft key closes the menu by shrinking back to the map, state
                           // 4.
                           ++this.canvas.menuReady;
                           this.canvas.pendingItem = 4;
                           this.canvas.resetInput();
                        } else if (this.canvas.keyDownSix == 1) {
                           // Five entries, 0 to 4, wrapping. For example, keyDownSix on entry 4
                           // goes to 0.
                           ++this.canvas.pauseSelection;
                           if (this.canvas.pauseSelection > 4) {
                              this.canvas.pauseSelection = 0;
                           }

                           this.canvas.resetInput();
                        } else if (this.canvas.keyUp == 1) {
                           --this.canvas.pauseSelection;
                           if (this.canvas.pauseSelection < 0) {
                              this.canvas.pauseSelection = 4;
                           }

                           this.canvas.resetInput();
                        }
                     } else {
                        // Phase 2 shrinks by 3 per frame. From 10 that is 7, 4, 1, -2, so the
                        // switch happens on the fourth frame.
                        this.canvas.menuItemWidth -= 3;
                        if (this.canvas.menuItemWidth < 0) {
                           this.canvas.menuReady = 0;
                           this.canvas.menuItemWidth = 0;
                           // Switches straight to the stored screen with no fade, resetting
                           // menuReady so the next menu opens from phase 0.
                           this.canvas.screenState = this.canvas.pendingItem;
                           this.canvas.resetInput();
                           System.gc();
                        }
                     }
                  } else if (this.canvas.screenState == 4) {
                     // The left soft key opens the pause menu from the map. The rest of this
                     // frame's map handling below still runs before the menu state takes over.
                     if (this.canvas.softKeyLeft == 1) {
                        this.canvas.screenState = 301;
                        this.canvas.pendingAction = 10;
                        this.canvas.menuItemWidth = 0;
                        this.canvas.menuReady = 0;
                     }

                     // Loot from the last battle is applied once on returning to the map. 1 adds a
                     // spirit potion, 2 adds a strength pack, and any other roll gives nothing.
                     if (this.canvas.battleLoot == 1) {
                        ++this.canvas.spiritPotions;
                     } else if (this.canvas.battleLoot == 2) {
                        ++this.canvas.strengthPacks;
                     }

                     // Clearing the loot ensures the item is granted only once.
                     this.canvas.battleLoot = 0;
                     // Occupancy is rebuilt before actors move, so canOccupy checks against
                     // current positions.
                     this.canvas.rebuildOccupancy();
                     // Reused as a flag for whether a story event fired this frame.
                     i = 0;
                     // Each listed stage fires as soon as the map is shown and advances the stage.
                     // A dialogue returns through state 100 to state 4, so consecutive listed
                     // stages play in a chain. Stages 3, 5, 6, 7, 11, 18, 21, 25, 34 and 36
                     // advance only by talking to tiles below, and 35 and 40 advance only by
                     // position.
                     if (this.canvas.storyStage == 0) {
                        this.setActionMode(1);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 1) {
                        this.canvas.clearDialogLines();
                        this.showText(DialogueLines.birthNewsDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 2) {
                        this.showText("十六年后…");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 4) {
                        this.showText("第二天龙拜别双亲,亲了亲年幼的妹妹，离开了家门……");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 8) {
                        // Stage 8 starts a battle with base health 120 and enemy type 22. Victory
                        // or defeat is handled in state 101.
                        this.startEncounter(120, 22);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 9) {
                        this.showText(DialogueLines.oldWifeGiftDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 10) {
                        // Stage 10 grants the sword and advances with no dialogue, so stage 11
                        // follows on the next frame.
                        this.canvas.hasSword = 1;
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 12) {
                        this.setActionMode(2);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 13) {
                        this.showText(DialogueLines.dukeTreasureBoxDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 14) {
                        this.setActionMode(3);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 15) {
                        this.showText("三年后…");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 16) {
                        this.showText(DialogueLines.teacherFlyingBoxDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 17) {
                        this.showText("回家路上…");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 19) {
                        this.showText("飞往恶龙岛途中…");
                        ++this.canvas.storyStage;
                        // pendingFlight makes state 100 close into state 211 instead of a plain
                        // return. The game is reset and rebuilt for the new stage, which at stage
                        // 20 is map 2.
                        this.canvas.pendingFlight = 1;
                        i = 1;
                     } else if (this.canvas.storyStage == 20) {
                        this.showText(DialogueLines.brokenBoxDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 22) {
                        this.startEncounter(150, 23);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 23) {
                        this.showText(DialogueLines.snakeEncounterDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 24) {
                        this.showText("救下小青蛇......");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 26) {
                        this.startEncounter(330, 25);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 27) {
                        this.showText("巨龙闷叫一声，似乎什么病症突然发作，痛苦地颓然倒下......");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 28) {
                        this.setActionMode(4);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 29) {
                        this.showText(DialogueLines.dragonGirlDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 30) {
                        this.showText("龙看望妹妹，确认妹妹无恙后，第二天与丹和巨龙神拜别…");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 31) {
                        this.showText(DialogueLines.danFarewellDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 32) {
                        this.showText("飞往\"火龙山\"的路上...过了三天三夜，\"飞天宝盒\"突然开始下降...");
                        this.canvas.pendingFlight = 1;
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 33) {
                        this.showText(DialogueLines.flyingBoxRemarkDialogue);
                        ++this.canvas.storyStage;
                        // Stage 33 reapplies stage events straight away so the map-3 tiles are set
                        // before the dialogue closes.
                        this.applyStageEvents();
                        i = 1;
                     } else if (this.canvas.storyStage == 35 && (this.canvas.playerY < 80 || this.canvas.playerX > 80)) {
                        this.showText(DialogueLines.lostBoxDialogue);
                        ++this.canvas.storyStage;
                        this.applyStageEvents();
                        i = 1;
                     } else if (this.canvas.storyStage == 37) {
                        this.startEncounter(450, 28);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 38) {
                        this.showText("得到\"焰火菖蒲\"...");
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 39) {
                        this.showText(DialogueLines.fireGodGiftDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 40 && this.canvas.playerX < 320) {
                        this.showText(DialogueLines.stuckBoxDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 41) {
                        this.setActionMode(5);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 42) {
                        this.showText(DialogueLines.butterflyMountainDialogue);
                        ++this.canvas.storyStage;
                        i = 1;
                     } else if (this.canvas.storyStage == 43) {
                        this.showText("这只蝴蝶是从哪里来的？恶龙岛上到底发生了什么？没有\"飞天宝盒\"的龙如何赶回恶龙岛？他和小龙女丹会有怎样的感情发展呢？敬请期待续集：新热力RPG游戏《魔龙传奇II》");
                        ++this.canvas.storyStage;
                        i = 1;
                     }

                     // When a story event fired, the frame repaints here, sleeps 100 ms and
                     // restarts the loop. Actor movement, interaction and walking are skipped for
                     // that frame, along with the repaint at the end of the loop.
                     if (i == 1) {
                        this.canvas.repaint();
                        this.canvas.serviceRepaints();
                        this.pause(100L);
                        continue;
                     } else {
                        // Updates every roaming actor. A defeated actor waits out its respawn
                        // timer and then chases from its home point.
                        for(i = 0; i < this.canvas.actors.length; ++i) {
                           // The respawn timer counts down only while the actor's home lies
                           // outside the 128 by 128 square starting at the camera, so actors do
                           // not reappear in view.
                           if (this.canvas.actors[i].respawnTimer > 0 && (this.canvas.actors[i].homeX < this.canvas.cameraX || this.canvas.actors[i].homeX > this.canvas.cameraX + 128 || this.canvas.actors[i].homeY < this.canvas.cameraY || this.canvas.actors[i].homeY > this.canvas.cameraY + 128)) {
                              --this.canvas.actors[i].respawnTimer;
                              // Starting from 100 it takes 99 off-screen frames to reach 1. At
                              // that point the actor restarts at its home position in chase mode.
                              if (this.canvas.actors[i].respawnTimer == 1) {
                                 this.canvas.actors[i].respawnTimer = 0;
                                 this.canvas.actors[i].chasing = 1;
                                 this.canvas.actors[i].chaseX = this.canvas.actors[i].homeX;
                                 this.canvas.actors[i].chaseY = this.canvas.actors[i].homeY;
                              }
                           }

                           int moved = 0;
                           if (this.canvas.actors[i].chasing > 0) {
                              // The distance is Manhattan distance from the actor's chase position
                              // to the player. For example, an actor at (100,100) and a player at
                              // (130,120) are 50 apart.
                              int centerDistance = Math.abs(this.canvas.actors[i].chaseX - this.canvas.playerX) + Math.abs(this.canvas.actors[i].chaseY - this.canvas.playerY);
                              int targetX = this.canvas.actors[i].chaseX;
                              int targetY = this.canvas.actors[i].chaseY;
                              // At 70 or more the actor steps one pixel on each axis toward its
                              // home. On an axis where it already matches home it still steps by
                              // -1.
                              if (centerDistance >= 70) {
                                 if (targetX < this.canvas.actors[i].homeX) {
                                    ++targetX;
                                 } else {
                                    --targetX;
                                 }

                                 if (targetY < this.canvas.actors[i].homeY) {
                                    ++targetY;
                                 } else {
                                    --targetY;
                                 }

                                 // The step is taken only if canOccupy accepts the new point for
                                 // this actor. Otherwise the actor stays put this frame.
                                 if (this.canvas.canOccupy(targetX, targetY, i)) {
                                    this.canvas.actors[i].chaseX = targetX;
                                    this.canvas.actors[i].chaseY = targetY;
                                 }
                              } else if (centerDistance > 25 && centerDistance < 70) {
                                 // Between 26 and 69 the actor steps one pixel per axis toward the
                                 // player. The actor in the example above moves to (101,101).
                                 if (targetX < this.canvas.playerX) {
                                    ++targetX;
                                 } else {
                                    --targetX;
                                 }

                                 if (targetY < this.canvas.playerY) {
                                    ++targetY;
                                 } else {
                                    --targetY;
                                 }

                                 if (this.canvas.canOccupy(targetX, targetY, i)) {
                                    this.canvas.actors[i].chaseX = targetX;
                                    this.canvas.actors[i].chaseY = targetY;
                                 }
                              } else if (centerDistance < 25) {
                                 // Below 25 the actor stops chasing, starts a 100-frame respawn
                                 // wait and opens a battle with base health 20 and enemy type 30.
                                 // At exactly 25 none of the branches act.
                                 this.canvas.actors[i].chasing = 0;
                                 this.canvas.actors[i].respawnTimer = 100;
                                 this.startEncounter(20, 30);
                                 // Only one encounter starts per frame. The remaining actors are
                                 // not moved this frame.
                                 break;
                              }
                           }
                        }

                        int frontTileX;
                        int frontTileY;
                        if (this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) {
                           // Fire or the right soft key checks the tile in front of the player.
                           // The column is (playerX-8)/16 and the row is playerY/16, indexed as
                           // tileMap[column][row].
                           frontTileX = (this.canvas.playerX - 8) / 16;
                           frontTileY = this.canvas.playerY / 16;
                           // Facing shifts the tile: pose 0 is one column left, 1 one row up, 2
                           // one column right and 3 one row down. For example, (90,360) facing
                           // down checks column 5, row 23.
                           if (this.canvas.poseIndex == 0) {
                              --frontTileX;
                           } else if (this.canvas.poseIndex == 1) {
                              --frontTileY;
                           } else if (this.canvas.poseIndex == 2) {
                              ++frontTileX;
                           } else if (this.canvas.poseIndex == 3) {
                              ++frontTileY;
                           }

                           // Tiles outside the map are ignored, so facing off an edge does
                           // nothing.
                           if (frontTileX >= 0 && frontTileX < this.canvas.tileMap.length && frontTileY >= 0 && frontTileY < this.canvas.tileMap[0].length) {
                              // The tile value chooses the speaker, and the stage chooses the
                              // line. Some talks also advance the stage, after which the
                              // auto-events above take over once the dialogue closes.
                              if (this.canvas.tileMap[frontTileX][frontTileY] == 17) {
                                 if (this.canvas.storyStage < 4) {
                                    this.showText(DialogueLines.monsterOneDialogue);
                                 } else {
                                    this.showText(DialogueLines.villagerDialogue);
                                 }
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 16) {
                                 // Tile 16 has three lines by stage. From stage 18 the reunion
                                 // line also advances the stage, and the check below advances
                                 // stages under 4.
                                 if (this.canvas.storyStage < 5) {
                                    this.showText(DialogueLines.fatherDragonWarningDialogue);
                                 } else if (this.canvas.storyStage < 18) {
                                    this.showText(DialogueLines.fatherFarewellDialogue);
                                 } else {
                                    this.showText(DialogueLines.reunionFatherDialogue);
                                    ++this.canvas.storyStage;
                                 }

                                 // This advance applies to any stage below 4. At stage 3 it is
                                 // what moves the story to 4.
                                 if (this.canvas.storyStage < 4) {
                                    ++this.canvas.storyStage;
                                 }
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 19) {
                                 // Tile 19 advances only at stage 5 and applies the tile changes
                                 // straight away. At other stages it repeats a fixed line.
                                 if (this.canvas.storyStage == 5) {
                                    this.showText(DialogueLines.npc19QuestDialogue);
                                    ++this.canvas.storyStage;
                                    this.applyStageEvents();
                                 } else {
                                    this.showText(DialogueLines.npc19IdleDialogue);
                                 }
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 20) {
                                 if (this.canvas.storyStage == 6) {
                                    this.showText(DialogueLines.dukeFatImmortalDialogue);
                                    ++this.canvas.storyStage;
                                    this.applyStageEvents();
                                 } else if (this.canvas.storyStage >= 10) {
                                    // Tile 20 advances the stage on every talk from stage 10 on.
                                    // Stage 10 itself is passed automatically, so in practice this
                                    // moves 11 to 12.
                                    this.showText(DialogueLines.npc20ReturnDialogue);
                                    ++this.canvas.storyStage;
                                 } else if (this.canvas.storyStage > 6 && this.canvas.storyStage < 10) {
                                    this.showText(DialogueLines.npc20WaitDialogue);
                                 }
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 22) {
                                 if (this.canvas.storyStage == 7) {
                                    this.showText(DialogueLines.npc22QuestDialogue);
                                    ++this.canvas.storyStage;
                                 } else {
                                    this.showText(DialogueLines.npc22IdleDialogue);
                                 }
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 23) {
                                 if (this.canvas.storyStage == 21) {
                                    this.showText(DialogueLines.npc23QuestDialogue);
                                    ++this.canvas.storyStage;
                                 }
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 25) {
                                 // Tiles 25 and 28 advance the stage on every talk, whatever the
                                 // current stage.
                                 this.showText(DialogueLines.npc25Dialogue);
                                 ++this.canvas.storyStage;
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 27) {
                                 if (this.canvas.storyStage == 34) {
                                    this.showText(DialogueLines.npc27QuestDialogue);
                                    ++this.canvas.storyStage;
                                 } else {
                                    this.showText(DialogueLines.npc27IdleDialogue);
                                 }
                              } else if (this.canvas.tileMap[frontTileX][frontTileY] == 28) {
                                 this.showText(DialogueLines.npc28Dialogue);
                                 ++this.canvas.storyStage;
                              }
                           }
                        }

                        // Movement is possible only once attackState is above 0. Each frame starts
                        // standing (1), and a direction key first turns the player. Only if they
                        // already face that way does it set walking (2).
                        if (this.canvas.attackState > 0) {
                           this.canvas.attackState = 1;
                           // Keys are checked in priority order: down, then up, then pose 2, then
                           // pose 0. For example, holding keyDownSix while facing up only turns
                           // the player down this frame.
                           if (this.canvas.keyDownSix == 1 || this.canvas.keyDownEight == 1) {
                              if (this.canvas.poseIndex != 3) {
                                 this.canvas.poseIndex = 3;
                              } else {
                                 this.canvas.attackState = 2;
                              }
                           } else if (this.canvas.keyUp == 1 || this.canvas.keyDownOne == 1) {
                              if (this.canvas.poseIndex != 1) {
                                 this.canvas.poseIndex = 1;
                              } else {
                                 this.canvas.attackState = 2;
                              }
                           } else if (this.canvas.keyDownFive == 1 || this.canvas.keyDownSecond == 1) {
                              if (this.canvas.poseIndex != 2) {
                                 this.canvas.poseIndex = 2;
                              } else {
                                 this.canvas.attackState = 2;
                              }
                           } else if (this.canvas.keyDownTwo == 1 || this.canvas.keyTwoHeld == 1) {
                              if (this.canvas.poseIndex != 0) {
                                 this.canvas.poseIndex = 0;
                              } else {
                                 this.canvas.attackState = 2;
                              }
                           }
                        }

                        if (this.canvas.attackState == 2) {
                           // The two front-tile variables are reused here as pixel coordinates for
                           // the proposed position, one walkStep along the facing.
                           frontTileX = this.canvas.playerX;
                           frontTileY = this.canvas.playerY;
                           if (this.canvas.poseIndex == 0) {
                              frontTileX -= this.canvas.walkStep;
                           } else if (this.canvas.poseIndex == 1) {
                              frontTileY -= this.canvas.walkStep;
                           } else if (this.canvas.poseIndex == 2) {
                              frontTileX += this.canvas.walkStep;
                           } else if (this.canvas.poseIndex == 3) {
                              frontTileY += this.canvas.walkStep;
                           }

                           // Both the point and a second point 10 pixels to its right must be
                           // walkable. A blocked step leaves the player where they are.
                           if (this.canvas.isWalkable(frontTileX, frontTileY) && this.canvas.isWalkable(frontTileX + 10, frontTileY)) {
                              this.canvas.playerX = frontTileX;
                              this.canvas.playerY = frontTileY;
                           }
                        }

                        // The camera follows the player after movement, and input is then cleared
                        // for the next frame.
                        this.canvas.clampCamera();
                        this.canvas.resetInput();
                     }
                  } else if (this.canvas.screenState == 5) {
                     // State 5 shows the help or credits text. The same scroll keys as state 1
                     // apply, and any confirm key fades back to the main menu.
                     if (this.canvas.keyDownSix == 1 || this.canvas.keyDownEight == 1) {
                        this.canvas.scrollDialogDown();
                     } else if (this.canvas.keyUp == 1 || this.canvas.keyDownOne == 1) {
                        this.canvas.scrollDialogUp();
                     }

                     if (this.canvas.softKeyLeft == 1 || this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) {
                        this.canvas.pendingItem = 3;
                        this.canvas.fadeMode = 3;
                     }

                     this.canvas.resetInput();
                  } else if (this.canvas.screenState == 501) {
                     // The load screen cycles three slots, 0 to 2, with wrapping.
                     if (this.canvas.keyDownSix == 1) {
                        ++this.canvas.scoreSlot;
                        if (this.canvas.scoreSlot > 2) {
                           this.canvas.scoreSlot = 0;
                        }
                     } else if (this.canvas.keyUp == 1) {
                        --this.canvas.scoreSlot;
                        if (this.canvas.scoreSlot < 0) {
                           this.canvas.scoreSlot = 2;
                        }
                     }

                     if (this.canvas.softKeyLeft == 1) {
                        this.canvas.pendingItem = 3;
                        this.canvas.fadeMode = 3;
                     } else if ((this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) && this.canvas.savedScores[this.canvas.scoreSlot * 14] > 0) {
                        this.canvas.pendingItem = 288;
                        this.canvas.fadeMode = 3;
                     }

                     this.canvas.resetInput();
                  } else if (this.canvas.screenState == 6) {
                     // State 6 follows a lost battle. It waits up to about 2 seconds or until a
                     // key is pressed, then returns to the menu through state 299, which also
                     // releases the game images.
                     this.canvas.resetInput();

                     for(i = 0; i < 20; ++i) {
                        this.pause(100L);
                        if (this.canvas.anyKeyPressed == 1) {
                           break;
                        }
                     }

                     this.canvas.pendingItem = 299;
                     this.canvas.fadeMode = 3;
                     this.canvas.resetInput();
                  } else {
                     if (this.canvas.screenState == 51) {
                        // The popup box grows by 10 per side each frame, capped at 100, until both
                        // sides reach 88. From 0 it reaches 90 in 9 frames, and on the next frame
                        // the first page loads and state 52 begins.
                        if (this.canvas.boxWidth >= 88 && this.canvas.boxHeight >= 88) {
                           this.canvas.clearDialogLines();
                           this.canvas.setDialogText(this.pages[this.selectedIndex]);
                           System.gc();
                           this.canvas.screenState = 52;
                        } else {
                           this.canvas.boxWidth += 10;
                           this.canvas.boxHeight += 10;
                           if (this.canvas.boxWidth > 100) {
                              this.canvas.boxWidth = 100;
                           }

                           if (this.canvas.boxHeight > 100) {
                              this.canvas.boxHeight = 100;
                           }
                        }

                        this.canvas.resetInput();
                     } else if (this.canvas.screenState == 52) {
                        // After a confirm press that skips ahead, timerE blocks further confirms
                        // for 5 frames. This stops one held press from skipping the next page.
                        if (this.canvas.timerE > 0) {
                           --this.canvas.timerE;
                        }

                        if ((this.canvas.keyFire == 1 || this.canvas.softKeyRight == 1 || this.canvas.softKeyLeft == 1) && this.canvas.timerE == 0) {
                           // When the page is fully revealed, confirm moves to the next page. On
                           // the last page it moves to state 53 to close the box.
                           if (this.canvas.dialogCharIndex >= this.pages[this.selectedIndex].length()) {
                              if (this.selectedIndex < this.pages.length - 1) {
                                 ++this.selectedIndex;
                                 this.canvas.clearDialogLines();
                                 this.canvas.setDialogText(this.pages[this.selectedIndex]);
                                 System.gc();
                              } else {
                                 this.canvas.screenState = 53;
                              }
                           } else if (this.canvas.dialogCharIndex > 1) {
                              // A confirm while the page is still appearing (more than one
                              // character shown) calls layoutDialog with fixed arguments and
                              // starts the 5-frame lockout.
                              this.canvas.layoutDialog(18, 15, 90, 98);
                              this.canvas.timerE = 5;
                           }
                        } else if (this.canvas.keyDownSix == 1 || this.canvas.keyDownEight == 1) {
                           this.canvas.scrollDialogDown();
                        } else if (this.canvas.keyUp == 1 || this.canvas.keyDownOne == 1) {
                           this.canvas.scrollDialogUp();
                        }

                        this.canvas.resetInput();
                     } else if (this.canvas.screenState == 53) {
                        // The box shrinks by 10 per frame with each side floored at 0. When both
                        // reach 0 it returns to the map and empties all dialog lines and the
                        // dialog text.
                        if (this.canvas.boxWidth > 0 || this.canvas.boxHeight > 0) {
                           this.canvas.boxWidth -= 10;
                           this.canvas.boxHeight -= 10;
                           if (this.canvas.boxWidth < 0) {
                              this.canvas.boxWidth = 0;
                           }

                           if (this.canvas.boxHeight < 0) {
                              this.canvas.boxHeight = 0;
                           }
                        } else {
                           this.canvas.screenState = 4;

                           for(i = 0; i < this.canvas.dialogLines.length; ++i) {
                              this.canvas.dialogLines[i] = "";
                           }

                           this.canvas.dialogText = "";
                           System.gc();
                        }

                        this.canvas.resetInput();
                     } else if (this.canvas.screenState == 54) {
                        // Runs the animation selected by setActionMode. Each animation decides for
                        // itself when to leave state 54.
                        if (this.actionMode == 1) {
                           this.moveForward();
                        } else if (this.actionMode == 2) {
                           this.blinkMarker();
                        } else if (this.actionMode == 3) {
                           this.playCutscene();
                        } else if (this.actionMode == 4) {
                           this.animateDrop();
                        } else if (this.actionMode == 5) {
                           this.animateRise();
                        }
                     } else if (this.canvas.screenState == 100) {
                        // The dialogue closes only once every character has been revealed, so a
                        // confirm press before then is discarded.
                        if ((this.canvas.softKeyLeft == 1 || this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) && this.canvas.dialogCharIndex >= this.canvas.dialogText.length()) {
                           this.canvas.pendingItem = 4;
                           this.canvas.fadeMode = 3;
                           this.applyStageEvents();
                           System.gc();
                           // After a flight dialogue the fade target is replaced with 211, which
                           // resets and rebuilds for the new stage. The flag is cleared so the
                           // next dialogue returns normally.
                           if (this.canvas.pendingFlight == 1) {
                              this.canvas.pendingItem = 211;
                              this.canvas.fadeMode = 3;
                              this.canvas.pendingFlight = 0;
                           }
                        }

                        this.canvas.resetInput();
                     } else if (this.canvas.screenState == 101) {
                        // A popup timer at 0 is idle. Once set to 1 it counts up each frame, and
                        // its value takes effect when it passes 20, so effects land about 20
                        // frames after the action.
                        if (this.canvas.popupTimers[0] > 0) {
                           ++this.canvas.popupTimers[0];
                           if (this.canvas.popupTimers[0] > 20) {
                              this.canvas.popupTimers[0] = 0;
                              // A negative player value is enemy damage. Values 5 and 6 refill
                              // spirit and health by 24, and both bars are then capped at 24.
                              if (this.canvas.popupValues[0] < 0) {
                                 this.canvas.healthBar += this.canvas.popupValues[0];
                              } else {
                                 // For example, a strength pack used with health 10 gives 34,
                                 // which the cap cuts to 24.
                                 if (this.canvas.popupValues[0] == 5) {
                                    this.canvas.spiritBar += 24;
                                 } else if (this.canvas.popupValues[0] == 6) {
                                    this.canvas.healthBar += 24;
                                 }

                                 if (this.canvas.spiritBar > 24) {
                                    this.canvas.spiritBar = 24;
                                 }

                                 if (this.canvas.healthBar > 24) {
                                    this.canvas.healthBar = 24;
                                 }
                              }
                           }
                        }

                        // The enemy popup value is added to enemy health, so the negative attack
                        // values reduce it.
                        if (this.canvas.popupTimers[1] > 0) {
                           ++this.canvas.popupTimers[1];
                           if (this.canvas.popupTimers[1] > 20) {
                              this.canvas.popupTimers[1] = 0;
                              this.canvas.enemyHealth += this.canvas.popupValues[1];
                           }
                        }

                        // Defeat triggers only when health drops below 0. A bar at exactly 0 keeps
                        // fighting.
                        if (this.canvas.healthBar < 0) {
                           this.canvas.healthBar = 0;
                           this.canvas.pendingItem = 6;
                           this.canvas.fadeMode = 3;
                        }

                        // Victory triggers when enemy health drops below 0. Setting it to 0
                        // prevents the block from running again on later frames while the fade
                        // runs.
                        if (this.canvas.enemyHealth < 0) {
                           this.canvas.enemyHealth = 0;
                           // Adds a random 0 to 5 to the player experience earned this battle,
                           // then folds all three battle counters into the totals.
                           this.canvas.battlePlayerExp += Math.abs(this.random.nextInt()) % 6;
                           this.canvas.playerExp += this.canvas.battlePlayerExp;
                           this.canvas.swordExp += this.canvas.battleSwordExp;
                           this.canvas.dragonFistExp += this.canvas.battleFistExp;
                           // Rolls 0 to 10. Rolls 1 to 3 become 2 (strength pack, 3 in 11) and 4
                           // to 5 become 1 (spirit potion, 2 in 11). Other values stay as they
                           // are, and state 4 grants nothing for them.
                           this.canvas.battleLoot = Math.abs(this.random.nextInt()) % 11;
                           if (this.canvas.battleLoot >= 1 && this.canvas.battleLoot < 4) {
                              this.canvas.battleLoot = 2;
                           } else if (this.canvas.battleLoot >= 4 && this.canvas.battleLoot < 6) {
                              this.canvas.battleLoot = 1;
                           }

                           // One page that collects level-up and loot lines. It becomes pages
                           // after the fade so the result popup can show it.
                           String[] msg = new String[]{""};
                           this.selectedIndex = 0;
                           this.pages = null;
                           boolean changed = false;

                           // Levels use the same rules as playCutscene. For example, playerLevel 3
                           // with 70 plus 12 earned is 82, which is above 81, so the player
                           // reaches level 4. It is not above 192, so it stops there.
                           while (this.canvas.playerLevel <= 10 && this.canvas.playerExp > this.canvas.playerLevel * this.canvas.playerLevel * this.canvas.playerLevel * 3) {
                              ++this.canvas.playerLevel;
                              changed = true;
                           }

                           // A line is added only when at least one level was gained. changed is
                           // reset before each skill's loop.
                           if (changed) {
                              msg[0] = msg[0] + "玩家升级到" + this.canvas.playerLevel + "级\n";
                           }

                           changed = false;

                           while (this.canvas.swordLevel <= 10 && this.canvas.swordExp > this.canvas.swordLevel * this.canvas.swordLevel * this.canvas.swordLevel * 2) {
                              ++this.canvas.swordLevel;
                              changed = true;
                           }

                           if (changed) {
                              msg[0] = msg[0] + "降魔剑升级到" + this.canvas.swordLevel + "级\n";
                           }

                           changed = false;

                           while (this.canvas.dragonFistLevel <= 10 && this.canvas.dragonFistExp > this.canvas.dragonFistLevel * this.canvas.dragonFistLevel * this.canvas.dragonFistLevel * 2) {
                              ++this.canvas.dragonFistLevel;
                              changed = true;
                           }

                           if (changed) {
                              msg[0] = msg[0] + "龙拳升级到 " + this.canvas.dragonFistLevel + "级\n";
                           }

                           if (this.canvas.battleLoot == 1) {
                              msg[0] = msg[0] + "获得灵力药水\n";
                           }

                           if (this.canvas.battleLoot == 2) {
                              msg[0] = msg[0] + "获得体力包子\n";
                           }

                           // msg[0] still holds the literal it started with when nothing was
                           // appended. Any appended line makes it a new string, so the result
                           // popup, state 51, opens only when there is something to report.
                           if (msg[0] != "") {
                              this.canvas.pendingItem = 51;
                           } else {
                              this.canvas.pendingItem = 4;
                           }

                           this.canvas.fadeMode = 3;
                           // The pages are installed without going through showPages.
                           // selectedIndex was already reset above, and state 51 reads them after
                           // the fade.
                           this.pages = msg;
                           System.gc();
                        }

                        // On the player's turn, keyDownFive and keyDownTwo cycle the four actions:
                        // 0 fist, 1 spirit potion, 2 strength pack, 3 sword.
                        if (this.canvas.enemyTurn == 0) {
                           // Without the sword, action 3 is skipped. Moving forward from 2 wraps
                           // to 0.
                           if (this.canvas.keyDownFive == 1) {
                              this.canvas.selectedItem = this.canvas.selectedItem + 1;
                              if (this.canvas.selectedItem < 0) {
                                 this.canvas.selectedItem += 4;
                              }

                              this.canvas.selectedItem %= 4;
                              if (this.canvas.hasSword == 0 && this.canvas.selectedItem == 3) {
                                 this.canvas.selectedItem = 0;
                              }
                           } else if (this.canvas.keyDownTwo == 1) {
                              // Moving back from 0 gives -1, which becomes 3. Without the sword
                              // that is turned into 2.
                              this.canvas.selectedItem = this.canvas.selectedItem - 1;
                              if (this.canvas.selectedItem < 0) {
                                 this.canvas.selectedItem += 4;
                              }

                              this.canvas.selectedItem %= 4;
                              if (this.canvas.hasSword == 0 && this.canvas.selectedItem == 3) {
                                 this.canvas.selectedItem = 2;
                              }
                           }

                           // Each successful action sets enemyTurn to 1. A potion or pack with
                           // none left does nothing, so the player keeps the turn.
                           if (this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) {
                              if (this.canvas.selectedItem == 0) {
                                 i = 0;
                                 if (this.canvas.dragonFistExp > 500) {
                                    i = 600;
                                 }

                                 this.canvas.popupTimers[1] = 1;
                                 // With spirit left, fist damage is 3 plus a roll of 0 to 5, plus
                                 // player and fist levels. For example, levels 4 and 3 with roll 2
                                 // deal 12.
                                 if (this.canvas.spiritBar > 0) {
                                    // At fist level 9 or more the base becomes 300 instead of 3.
                                    if (this.canvas.dragonFistLevel < 9) {
                                       this.canvas.popupValues[1] = -(3 + Math.abs(this.random.nextInt()) % 6 + this.canvas.playerLevel + this.canvas.dragonFistLevel);
                                    } else {
                                       this.canvas.popupValues[1] = -(300 + Math.abs(this.random.nextInt()) % 6 + this.canvas.playerLevel + this.canvas.dragonFistLevel);
                                    }
                                 } else {
                                    // With no spirit the fist still attacks, but only for 3 or 4
                                    // damage.
                                    this.canvas.popupValues[1] = -(3 + Math.abs(this.random.nextInt()) % 2);
                                 }

                                 ++this.canvas.battleFistExp;
                                 ++this.canvas.battlePlayerExp;
                                 // Each fist attack costs 1 spirit, never going below 0, and adds
                                 // one point each to the fist and player battle counters.
                                 if (this.canvas.spiritBar > 0) {
                                    --this.canvas.spiritBar;
                                 } else {
                                    this.canvas.spiritBar = 0;
                                 }

                                 // Handing the turn to the enemy starts the enemy turn timer
                                 // counting from its current value.
                                 this.canvas.enemyTurn = 1;
                              } else if (this.canvas.selectedItem == 1) {
                                 // Potions and packs queue their effect through the player popup
                                 // (values 5 and 6) and are used up immediately.
                                 if (this.canvas.spiritPotions > 0) {
                                    this.canvas.popupTimers[0] = 1;
                                    this.canvas.popupValues[0] = 5;
                                    this.canvas.enemyTurn = 1;
                                    --this.canvas.spiritPotions;
                                 }
                              } else if (this.canvas.selectedItem == 2) {
                                 if (this.canvas.strengthPacks > 0) {
                                    this.canvas.popupTimers[0] = 1;
                                    this.canvas.popupValues[0] = 6;
                                    this.canvas.enemyTurn = 1;
                                    --this.canvas.strengthPacks;
                                 }
                              } else if (this.canvas.selectedItem == 3 && this.canvas.spiritBar > 0) {
                                 // The sword needs spirit above 0 and deals 13 plus a roll of 0 to
                                 // 5, plus player and sword levels. It costs 3 spirit, and at 1 or
                                 // 2 spirit the bar drops to 0.
                                 this.canvas.popupTimers[1] = 1;
                                 this.canvas.popupValues[1] = -(13 + Math.abs(this.random.nextInt()) % 6 + this.canvas.playerLevel + this.canvas.swordLevel);
                                 ++this.canvas.battleSwordExp;
                                 ++this.canvas.battlePlayerExp;
                                 // For example, spirit 2 goes to 0 instead of -1.
                                 if (this.canvas.spiritBar > 2) {
                                    this.canvas.spiritBar -= 3;
                                 } else {
                                    this.canvas.spiritBar = 0;
                                 }

                                 this.canvas.enemyTurn = 1;
                              }
                           }
                        } else {
                           // The enemy acts once the timer passes 30 frames. Its damage then takes
                           // another 20 frames through the popup before the health bar changes.
                           this.canvas.enemyTurnTimer++;
                           if (this.canvas.enemyTurnTimer > 30) {
                              this.canvas.enemyTurnTimer = 0;
                              this.canvas.popupTimers[0] = 1;
                              // Damage depends on the enemy type passed to startEncounter. Type 30
                              // (roaming actors) deals 3 to 5 plus 1 per map after the first.
                              // Types 22, 23, 25 and 28 deal 4 to 6, 5 to 6, 6 to 8 and 7 to 10.
                              if (this.canvas.currentEvent == 30) {
                                 this.canvas.popupValues[0] = -(3 + Math.abs(this.random.nextInt()) % 3 + (this.canvas.mapId - 1));
                              } else if (this.canvas.currentEvent == 22) {
                                 this.canvas.popupValues[0] = -(4 + Math.abs(this.random.nextInt()) % 3);
                              } else if (this.canvas.currentEvent == 23) {
                                 this.canvas.popupValues[0] = -(5 + Math.abs(this.random.nextInt()) % 2);
                              } else if (this.canvas.currentEvent == 25) {
                                 this.canvas.popupValues[0] = -(6 + Math.abs(this.random.nextInt()) % 3);
                              } else if (this.canvas.currentEvent == 28) {
                                 this.canvas.popupValues[0] = -(7 + Math.abs(this.random.nextInt()) % 4);
                              }

                              this.canvas.enemyTurn = 0;
                           }
                        }

                        this.canvas.resetInput();
                     } else if (this.canvas.screenState == 203) {
                        // The in-game load screen uses the same grow, select and shrink phases as
                        // the pause menu, growing to the width target 19 that the pause menu set.
                        if (this.canvas.menuReady == 0) {
                           this.canvas.menuItemWidth += 3;
                           if (this.canvas.menuItemWidth > this.canvas.pendingAction) {
                              ++this.canvas.menuReady;
                              this.canvas.menuItemWidth = this.canvas.pendingAction;
                           }

                           this.canvas.resetInput();
                        } else if (this.canvas.menuReady == 1) {
                           if (this.canvas.keyDownSix == 1) {
                              ++this.canvas.scoreSlot;
                              if (this.canvas.scoreSlot > 2) {
                                 this.canvas.scoreSlot = 0;
                              }
                           } else if (this.canvas.keyUp == 1) {
                              --this.canvas.scoreSlot;
                              if (this.canvas.scoreSlot < 0) {
                                 this.canvas.scoreSlot = 2;
                              }
                           }

                           // The left soft key shrinks back into the pause menu, resetting its
                           // width target to 10 so the menu regrows to its own size.
                           if (this.canvas.softKeyLeft == 1) {
                              this.canvas.pendingItem = 301;
                              this.canvas.pendingAction = 10;
                              ++this.canvas.menuReady;
                           } else if ((this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) && this.canvas.savedScores[this.canvas.scoreSlot * 14] > 0) {
                              // Confirm on a used slot fades straight to the load state, 288,
                              // without shrinking this panel.
                              this.canvas.pendingItem = 288;
                              this.canvas.fadeMode = 3;
                           }

                           this.canvas.resetInput();
                        } else {
                           this.canvas.menuItemWidth -= 3;
                           if (this.canvas.menuItemWidth < 0) {
                              this.canvas.menuReady = 0;
                              this.canvas.menuItemWidth = 0;
                              this.canvas.screenState = this.canvas.pendingItem;
                              this.canvas.resetInput();
                              System.gc();
                           }
                        }
                     } else if (this.canvas.screenState == 202) {
                        if (this.canvas.menuReady == 0) {
                           this.canvas.menuItemWidth += 3;
                           if (this.canvas.menuItemWidth > this.canvas.pendingAction) {
                              ++this.canvas.menuReady;
                              this.canvas.menuItemWidth = this.canvas.pendingAction;
                           }

                           this.canvas.resetInput();
                        } else if (this.canvas.menuReady == 1) {
                           if (this.canvas.keyDownSix == 1) {
                              ++this.canvas.scoreSlot;
                              if (this.canvas.scoreSlot > 2) {
                                 this.canvas.scoreSlot = 0;
                              }
                           } else if (this.canvas.keyUp == 1) {
                              --this.canvas.scoreSlot;
                              if (this.canvas.scoreSlot < 0) {
                                 this.canvas.scoreSlot = 2;
                              }
                           }

                           if (this.canvas.softKeyLeft == 1) {
                              this.canvas.pendingItem = 301;
                              this.canvas.pendingAction = 10;
                              ++this.canvas.menuReady;
                           } else if (this.canvas.softKeyRight == 1 || this.canvas.keyFire == 1) {
                              // The slot layout matches the load code in state 288. Index 0 stores
                              // the current time in seconds, which stays above 0 and marks the
                              // slot as used.
                              this.canvas.savedScores[this.canvas.scoreSlot * 14] = (int)(System.currentTimeMillis() / 1000L);
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 1] = this.canvas.storyStage;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 2] = this.canvas.attackState;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 3] = this.canvas.poseIndex;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 4] = this.canvas.playerX;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 5] = this.canvas.playerY;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 6] = this.canvas.playerExp;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 7] = this.canvas.playerLevel;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 8] = this.canvas.dragonFistExp;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 9] = this.canvas.dragonFistLevel;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 10] = this.canvas.swordExp;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 11] = this.canvas.swordLevel;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 12] = this.canvas.spiritPotions;
                              this.canvas.savedScores[this.canvas.scoreSlot * 14 + 13] = this.canvas.strengthPacks;
                              // Writes the slot array to storage before returning, so the save
                              // survives leaving the game.
                              this.canvas.saveScores();
                              // After saving, the panel shrinks back into the pause menu.
                              this.canvas.pendingItem = 301;
                              this.canvas.pendingAction = 10;
                              ++this.canvas.menuReady;
                           }

                           this.canvas.resetInput();
                        } else {
                           this.canvas.menuItemWidth -= 3;
                           if (this.canvas.menuItemWidth < 0) {
                              this.canvas.menuReady = 0;
                              this.canvas.menuItemWidth = 0;
                              this.canvas.screenState = this.canvas.pendingItem;
                              this.canvas.resetInput();
                              System.gc();
                           }
                        }
                     } else if (this.canvas.screenState == 201) {
                        // State 201 waits for the right soft key and then reopens the pause menu
                        // from a width of 0.
                        if (this.canvas.softKeyRight == 1) {
                           this.canvas.screenState = 301;
                           this.canvas.pendingAction = 10;
                           this.canvas.menuItemWidth = 0;
                           this.canvas.menuReady = 0;
                           this.canvas.resetInput();
                        }
                     } else if (this.canvas.screenState == 204) {
                        // The help screen opened from the pause menu returns on the right soft key
                        // and scrolls with the usual keys.
                        if (this.canvas.softKeyRight == 1) {
                           this.canvas.screenState = 301;
                           this.canvas.pendingAction = 10;
                           this.canvas.menuItemWidth = 0;
                           this.canvas.menuReady = 0;
                        }

                        if (this.canvas.keyDownSix == 1 || this.canvas.keyDownEight == 1) {
                           this.canvas.scrollDialogDown();
                        } else if (this.canvas.keyUp == 1 || this.canvas.keyDownOne == 1) {
                           this.canvas.scrollDialogUp();
                        }

                        this.canvas.resetInput();
                     }
                  }
               }
            }

            // Skips the repaint once the loop has been told to stop.
            if (this.running) {
               this.canvas.repaint();
               this.canvas.serviceRepaints();
            }
         }
      }

   }

   // 推进场景切换淡入淡出过程。
   public void updateTransition() {
      // Fade out runs while fadeStep counts 1 to 9. On the ninth frame the step resets and the
      // mode drops to 2.
      if (this.canvas.fadeMode == 3) {
         ++this.canvas.fadeStep;
         if (this.canvas.fadeStep > 8) {
            this.canvas.fadeStep = 0;
            --this.canvas.fadeMode;
         }
      } else if (this.canvas.fadeMode == 2) {
         // Target 555 ends the thread and exits instead of switching screens.
         if (this.canvas.pendingItem == 555) {
            this.running = false;
            this.midlet.exit();
         } else {
            // The screen switch happens in a single frame between fading out and fading in.
            // pendingItem is cleared once it has been used.
            this.canvas.screenState = this.canvas.pendingItem;
            this.canvas.pendingItem = 0;
            --this.canvas.fadeMode;
         }
      } else if (this.canvas.fadeMode == 1) {
         // Fade in takes another 9 frames. With the 50 ms frame delay the whole transition lasts
         // 19 frames, roughly a second.
         ++this.canvas.fadeStep;
         if (this.canvas.fadeStep > 8) {
            this.canvas.fadeStep = 0;
            --this.canvas.fadeMode;
         }
      }

      // Input is cleared on every fade frame, so key presses during a transition are discarded.
      this.canvas.resetInput();
   }
}
