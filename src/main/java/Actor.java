/*
 * Simulates one enemy of ten kinds, keeping every per-actor variable in the int array state and
 * the boolean array flags, and switching on the kind in state[0] inside each method. An attack
 * cycle runs through the methods via state[10]: checkAttack sets it from -1 to 0 when its per-kind
 * trigger holds, spawnAttack moves it to 1 and places projectiles in bullets, and updateCooldown
 * returns it to -1 when recovery ends. Bosses 7, 8 and 9 also step through a phase number in
 * state[29], which updateAi, updateFrame, checkAttack and moveBullets change at different points
 * while spawnAttack and updateCooldown read it. Projectile rows keep an origin, a current
 * position, an active flag and a direction, and paint converts world positions to screen pixels,
 * may call checkHits for two-way damage against the player, and then refreshes the screen-space
 * hit box.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One enemy or boss, driven entirely by the state array, with state[0] as the type index (0 to 9)
 * into the frameDelays, MAX_HP, ARMOR and ATTACK_DAMAGE tables. Each frame, the caller is
 * expected to run updateAi, updateFrame, checkAttack, spawnAttack, updateCooldown, moveBullets and
 * the paint methods. Screen coordinates assume a 128-pixel-high view, with y flipped.
 */
public final class Actor implements GameConstants {
   /**
    * Supplies the random draws for wandering choices, the hide rolls of kinds 5 and 6, kind 8's
    * check delay and the status roll when certain projectiles hit the player.
    */
   Random random;
   /**
    * Slot meanings as the code uses them: [1] and [2] world x and y with y growing upward, [4]
    * facing (0 left, 1 right), [19] horizontal motion (0 none, 1 left, 2 right), [18] vertical
    * motion (0 none, 1 up, 2 down), [5] hit points, [10] attack phase, [11] animation frame index,
    * [20] and [21] patrol bounds, [24] chase mode (0 or 2), [29] boss phase and [30] a per-kind
    * shot or strike counter.
    */
   public int[] state;
   /**
    * flags[2] decides whether paint draws the actor and runs hit checks, and kinds 5 and 6 clear
    * it to hide. flags[1] is raised when a player shot of hit type 4 lands and then blocks contact
    * damage to the player. flags[0] is set whenever movement resumes and cleared when an attack or
    * a stop begins.
    */
   public boolean[] flags;
   /**
    * History of values chosen by pickUniqueSlot, newest at index 0; -1 marks an unused entry, so
    * the first draws are not excluded by anything.
    */
   private byte[] recentSlots;
   /**
    * Screen-space hit box corners filled by updateHitBox: X holds left, right, right, left and Y
    * holds top, top, bottom, bottom, so index k of both arrays together gives the top-left,
    * top-right, bottom-right and bottom-left corners.
    */
   public int[] hitBoxX;
   public int[] hitBoxY;
   /**
    * Indexed by kind, this serves as the per-step distance for kinds 1, 4, 5 and 6 and as the
    * reload of the frame counter state[15] for kinds 8 and 9. It is static, so when kind 8 writes
    * 2 into its entry every Actor of kind 8 sees the new value.
    */
   private static final byte[] frameDelays = new byte[]{2, 2, 2, 2, 2, 2, 2, 4, 4, 4};
   /**
    * Second projectile set used by kind 8's wave: columns 2 and 3 hold position, 4 the active
    * flag, and 0 and 1 hold two radii that paintBullets chooses between using state[23].
    */
   public int[][] bulletStarts;
   /**
    * Up to six projectiles, one row each: columns 0 and 1 are the launch point, 2 and 3 the
    * current position, 4 is 1 while active and 5 the travel direction (0 left, 1 right). Kind 8's
    * wave reuses columns 0 and 1 as radii, and kind 9's pillars use column 0 as x and column 1 as
    * the pillar level.
    */
   public int[][] bullets;
   /**
    * Row 0 gives the x of each of kind 8's six wave shots, 20 apart; row 1 gives the x of kind 9's
    * five pillars, 24 apart.
    */
   public byte[][] spawnOffsets;
   /**
    * Indexed by direction (0 left, 1 right), the horizontal distance ahead of kind 7 at which its
    * shot starts.
    */
   public byte[] xKickOffsets;
   public byte[] bobOffsets;
   public byte[] dropOffsets;
   /**
    * Player position captured when kind 8 launches its aimed shot; moveBullets steers toward this
    * stored point, so the player's later movement does not change the shot's path.
    */
   public int[] targetPos;
   private GameWorld game;
   /**
    * Countdowns that pace boss phase steps in updateAi: index 0 for kind 7, 1 for kind 8 and 2 for
    * kind 9.
    */
   private byte[] timers;
   /**
    * Phase table for kind 7, read as stateTable[0][phase]; each row gives facing, movement
    * direction, frame counter and step size. Rows 0 and 3 are empty and are not read, because the
    * phase is incremented before the lookup and phase 3 has its own branch.
    */
   private byte[][][] stateTable;
   /**
    * Only entry 0 is used, as the call counter between wandering choices for kinds 1, 5 and 6.
    */
   private byte[] wanderTicks;

   /**
    * Builds an actor of kind type at world position (worldX, worldY) that patrols between
    * leftBound and rightBound. Hit points come from MAX_HP, and initialDirection (0 left, 1 right)
    * becomes both the facing and a motion of initialDirection + 1, except for kinds 7, 8 and 9,
    * which start stationary with a fixed facing.
    */
   public Actor(byte type, int worldX, int worldY, byte initialDirection, int leftBound, int rightBound, GameWorld owner) {
		this.random = new Random();
		this.state = new int[31];
		this.flags = new boolean[4];
		this.recentSlots = new byte[]{-1, -1, -1, -1, -1};
		this.hitBoxX = new int[]{0, 0, 0, 0};
		this.hitBoxY = new int[]{0, 0, 0, 0};
		this.bulletStarts = new int[6][6];
		this.bullets = new int[6][6];
		this.spawnOffsets = new byte[][]{{6, 26, 46, 66, 86, 106}, {4, 28, 52, 76, 100}};
		this.xKickOffsets = new byte[]{-27, 27};
		this.bobOffsets = new byte[]{-16, 16};
		this.dropOffsets = new byte[]{-14, 14};
		this.targetPos = new int[]{0, 0};
		this.timers = new byte[]{10, 10, 10};
		this.stateTable = new byte[][][]{{new byte[0], {1, 2, 2, 4}, {0, 1, 2, 4}, new byte[0], {1, 2, 2, 4}, {0, 1, 2, 4}, {1, 2, 2, 4}, {0, 1, 2, 8}}, new byte[0][], new byte[0][]};
		this.wanderTicks = new byte[10];
      this.state[0] = type;
      if(this.state[0] == 0) {
         this.flags[2] = false;
      }

      this.state[1] = worldX;
      this.state[2] = worldY;
      this.state[4] = initialDirection;
      // Maps facing to motion: 0 (left) gives 1 and 1 (right) gives 2, the encoding state[19] uses
      // everywhere.
      this.state[19] = this.state[4] + 1;
      this.state[5] = MAX_HP[this.state[0]];
      switch(this.state[0]) {
         case 7:
            this.state[4] = 0;
            this.state[19] = 0;
            break;
         case 8:
            this.state[4] = 1;
            this.state[19] = 0;
            break;
         case 9:
            this.state[4] = 0;
            this.state[19] = 0;
      }

      this.game = owner;
      this.state[20] = leftBound;
      this.state[21] = rightBound;
      // state[15] starts at the kind's delay, so kinds 8 and 9 count down that many calls before
      // their first move.
      this.state[15] = frameDelays[this.state[0]];
      // Remaining defaults: state[6] is the flash length copied into state[7] on a hit, state[8]
      // the hit-check pause copied into state[9], state[12] the first cooldown count, state[14]
      // the attack-check countdown, state[16] the step that moveWithCollision snaps to, state[23]
      // the starting spread radius and state[28] the first hidden period of kinds 5 and 6.
      // state[13], which updateCooldown reloads into state[12], and the range thresholds state[25]
      // to state[27] stay 0 here.
      this.state[6] = 8;
      this.state[8] = 4;
      this.state[10] = -1;
      this.state[12] = 3;
      this.state[14] = 5;
      this.state[16] = 2;
      this.state[22] = 60;
      this.state[23] = 5;
      this.state[28] = 4;
      this.flags[0] = true;
      this.flags[2] = true;
   }

   /**
    * Advances animation and position once per call according to kind. Kinds 1 and 4 fly freely
    * inside the room, kinds 2, 3 and 7 walk through moveWithCollision, kinds 5 and 6 fly and may
    * hide, and bosses 8 and 9 move only when their frame counter state[15] runs out. Directions
    * come from state[19] and state[18] as set by updateAi, checkAttack and updateCooldown.
    */
   public void updateFrame() {
      switch(this.state[0]) {
         case 1:
         case 4:
            // Kinds 1 and 4 flip between frames 0 and 1 on every call.
            if(this.state[11] == 0) {
               this.state[11] = 1;
            } else {
               this.state[11] = 0;
            }

            switch(this.state[19]) {
               case 1:
                  // The strict test stops the actor before x would reach 0 or below; with step 2
                  // and x = 3 the actor moves to 1 and then stays put.
                  if(this.state[1] > frameDelays[this.state[0]]) {
                     this.state[1] -= frameDelays[this.state[0]];
                  }
                  break;
               case 2:
                  // roomSizes[roomLevels[roomInfo[3]]] gives the current room's width at [0] and
                  // height at [1]; the step is subtracted first so x stays below the width after
                  // moving.
                  if(this.state[1] < this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[3]]][0] - frameDelays[this.state[0]]) {
                     this.state[1] += frameDelays[this.state[0]];
                  }
            }

            switch(this.state[18]) {
               case 1:
                  // Upward travel stops below the room height minus 32, leaving a band at the top
                  // of the room that the flyer does not enter.
                  if(this.state[2] < this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[3]]][1] - 32 - frameDelays[this.state[0]]) {
                     this.state[2] += frameDelays[this.state[0]];
                  }
                  break;
               case 2:
                  if(this.state[2] > frameDelays[this.state[0]]) {
                     this.state[2] -= frameDelays[this.state[0]];
                  }
            }

            return;
         case 2:
         case 3:
            switch(this.state[0]) {
               case 2:
                  if(this.state[11] == 0) {
                     this.state[11] = 1;
                  } else {
                     this.state[11] = 0;
                  }
            }

            this.moveWithCollision();
            return;
         case 5:
         case 6:
            // Kinds 5 and 6 alternate between shown and hidden. A shown actor hides on a roll
            // above 50 only while idle (state[10] is -1), farther than state[26] from the player
            // horizontally and with no shots counted in state[30]. A hidden one counts state[28]
            // down and reappears at 0, then reloads 9: the first hide lasts five calls from the
            // constructor's 4, later ones ten.
            int roll = Math.abs(this.random.nextInt());
            int dx2 = this.state[1] - this.game.player.posX;
            int dy2 = this.state[2] - this.game.player.posY;
            if(this.flags[2]) {
               if(roll % 100 > 50 && this.state[10] == -1 && Math.abs(this.state[1] - this.game.player.posX) > this.state[26] && this.state[30] == 0) {
                  this.flags[2] = false;
               }
            } else if(this.state[28] > 0) {
               --this.state[28];
            } else {
               this.state[28] = 9;
               this.flags[2] = true;
            }

            switch(this.state[19]) {
               case 0:
               default:
                  break;
               case 1:
                  // At the left edge a retreating actor (state[24] == 2) either drops back to
                  // normal mode when the player is more than 50 pixels away (2500 is 50 squared)
                  // or turns to face and move right; in normal mode x simply stays where it is.
                  if(this.state[1] > frameDelays[this.state[0]]) {
                     this.state[1] -= frameDelays[this.state[0]];
                  } else if(this.state[24] == 2) {
                     if(dx2 * dx2 + dy2 * dy2 > 2500) {
                        this.state[24] = 0;
                     } else {
                        this.state[4] = 1;
                        this.state[19] = this.state[4] + 1;
                     }
                  }
                  break;
               case 2:
                  // Mirror of the left-edge case at the room's right edge, turning a close
                  // retreating actor to move left.
                  if(this.state[1] < this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[3]]][0] - frameDelays[this.state[0]]) {
                     this.state[1] += frameDelays[this.state[0]];
                  } else if(this.state[24] == 2) {
                     if(dx2 * dx2 + dy2 * dy2 > 2500) {
                        this.state[24] = 0;
                     } else {
                        this.state[4] = 0;
                        this.state[19] = this.state[4] + 1;
                     }
                  }
            }

            switch(this.state[18]) {
               case 0:
               default:
                  break;
               case 1:
                  // For these kinds the upward limit is state[21], the rightBound passed to the
                  // constructor, not the room height.
                  if(this.state[2] < this.state[21] - frameDelays[this.state[0]]) {
                     this.state[2] += frameDelays[this.state[0]];
                  }
                  break;
               case 2:
                  // The downward test compares with 16 before subtracting, so the actor can end
                  // just under 16; at y = 17 with step 2 it moves to 15 and then stops.
                  if(this.state[2] > 16) {
                     this.state[2] -= frameDelays[this.state[0]];
                  }
            }

            return;
         case 7:
            // Kind 7 animates only while moving, then walks through moveWithCollision.
            if(this.state[19] != 0) {
               if(this.state[11] == 1) {
                  this.state[11] = 0;
               } else {
                  this.state[11] = 1;
               }
            }

            this.moveWithCollision();
            return;
         case 8:
            // Kinds 8 and 9 act only when state[15] reaches 0, then reload it from frameDelays:
            // with a delay of 4 they move on every fifth call, with 2 on every third. Only frames
            // 0 and 1 flip; attack frames such as 2 are left as they are.
            if(this.state[15] != 0) {
               --this.state[15];
            } else {
               if(this.state[11] == 0) {
                  this.state[11] = 1;
               } else if(this.state[11] == 1) {
                  this.state[11] = 0;
               }

               this.state[15] = frameDelays[this.state[0]];
               this.moveWithCollision();
            }
            return;
         case 9:
            if(this.state[15] != 0) {
               --this.state[15];
            } else {
               if(this.state[11] == 0) {
                  this.state[11] = 1;
               } else if(this.state[11] == 1) {
                  this.state[11] = 0;
               }

               // Kind 9 climbs and descends 6 per move between y 32 and the room height minus 36,
               // and walks 4 per move between x 8 and 120, clearing the direction when a limit is
               // reached so updateAi can choose the next step.
               switch(this.state[18]) {
                  case 0:
                  default:
                     break;
                  case 1:
                     // This boss measures height through roomInfo[1], while other types use
                     // roomInfo[3].
                     if(this.state[2] < this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[1]]][1] - 36) {
                        this.state[2] += 6;
                     } else {
                        this.state[18] = 0;
                     }
                     break;
                  case 2:
                     if(this.state[2] > 32) {
                        this.state[2] -= 6;
                     } else {
                        this.state[18] = 0;
                     }
               }

               switch(this.state[19]) {
                  case 0:
                  default:
                     break;
                  case 1:
                     if(this.state[1] > 8) {
                        this.state[1] -= 4;
                     } else {
                        this.state[19] = 0;
                     }
                     break;
                  case 2:
                     if(this.state[1] < 120) {
                        this.state[1] += 4;
                     } else {
                        this.state[19] = 0;
                     }
               }

               // In phase 3 the boss walks until x is exactly 64, which a 4-pixel walk from either
               // stop reaches: 8 + 14 * 4 and 120 - 14 * 4 are both 64. It then stops, shows frame
               // 2 and enters phase 4, the volley phase handled by checkAttack, spawnAttack and
               // moveBullets.
               if(this.state[29] == 3 && this.state[1] == 64) {
                  this.state[29] = 4;
                  this.state[10] = -1;
                  this.flags[0] = false;
                  this.state[19] = 0;
                  this.state[11] = 2;
               }
            }
      }

   }

   /**
    * Moves left or right within [state[20], state[21]]. On a slope, found by the player's slope
    * probes, the actor steps 4 diagonally along it. Reaching a bound reverses the facing and stops
    * movement; flags[0] is cleared.
    */
   private void moveWithCollision() {
      switch(this.state[19]) {
         case 1:
            if(this.state[1] > this.state[20]) {
               // The two player probes take this actor's position, the current room from
               // roomInfo[3] and the facing; the first one that reports true decides a 4-pixel
               // diagonal step, down for the first probe and up for the second.
               if(this.game.player.slopesDown(this.state[1], this.state[2], this.game.roomInfo[3], this.state[4])) {
                  this.state[1] -= 4;
                  this.state[2] -= 4;
               } else if(this.game.player.slopesUp(this.state[1], this.state[2], this.game.roomInfo[3], this.state[4])) {
                  this.state[1] -= 4;
                  this.state[2] += 4;
               } else {
                  // On flat ground x moves by state[16] and is then snapped down to a multiple of
                  // it: with step 10 and x = 57 the actor lands on 40 moving left (47 - 7) and on
                  // 60 moving right (67 - 7).
                  this.state[1] -= this.state[16];
                  this.state[1] -= this.state[1] % this.state[16];
               }
            } else {
               // At a bound the actor faces back into its range and stops; kinds 2 and 3 restart
               // in the new facing once updateAi's state[17] wait is over.
               this.state[4] = 1;
               this.state[19] = 0;
               this.flags[0] = false;
            }
            break;
         case 2:
            // The right test uses <= against state[21] while the left uses > against state[20], so
            // the actor can end up to one step past the right bound before it turns.
            if(this.state[1] <= this.state[21]) {
               if(this.game.player.slopesDown(this.state[1], this.state[2], this.game.roomInfo[3], this.state[4])) {
                  this.state[1] += 4;
                  this.state[2] -= 4;
               } else if(this.game.player.slopesUp(this.state[1], this.state[2], this.game.roomInfo[3], this.state[4])) {
                  this.state[1] += 4;
                  this.state[2] += 4;
               } else {
                  this.state[1] += this.state[16];
                  this.state[1] -= this.state[1] % this.state[16];
               }
            } else {
               this.state[4] = 0;
               this.state[19] = 0;
               this.flags[0] = false;
            }
      }

   }

   /**
    * Chooses facing and motion for the next updateFrame and, for bosses, advances the phase in
    * state[29]. Distances are compared squared against 2500 (50 pixels), 256 (16) and 3600 (60),
    * so no square root is taken. Kinds 1, 4, 5 and 6 switch between approaching the player,
    * wandering and the retreat mode state[24] == 2, and bosses 7, 8 and 9 step through phase lists
    * paced by timers.
    */
   public void updateAi() {
      switch(this.state[0]) {
         case 0:
            // Kind 0 shows itself and faces the player only while the horizontal gap is under
            // state[25]; standing at exactly the player's x changes nothing.
            if(this.state[1] > this.game.player.posX) {
               if(this.state[1] - this.game.player.posX < this.state[25]) {
                  this.flags[2] = true;
                  this.state[4] = 0;
               } else {
                  this.flags[2] = false;
               }
            } else if(this.state[1] < this.game.player.posX) {
               if(this.state[1] - this.game.player.posX > -this.state[25]) {
                  this.flags[2] = true;
                  this.state[4] = 1;
               } else {
                  this.flags[2] = false;
               }
            }
            break;
         case 1:
         case 4:
            int dx = this.state[1] - this.game.player.posX;
            int dy = this.state[2] - this.game.player.posY;
            // Close pursuit: within 50 pixels and not retreating, the flyer moves toward the
            // player on both axes, and once within 16 pixels it switches to retreat mode.
            if(dx * dx + dy * dy <= 2500 && this.state[24] == 0) {
               if(this.state[1] > this.game.player.posX) {
                  this.state[4] = 0;
                  this.state[19] = 1;
               } else if(this.state[1] < this.game.player.posX) {
                  this.state[4] = 1;
                  this.state[19] = 2;
               }

               if(this.state[2] > this.game.player.posY) {
                  this.state[18] = 2;
               } else if(this.state[2] < this.game.player.posY) {
                  this.state[18] = 1;
               }

               if(dx * dx + dy * dy < 256) {
                  this.state[24] = 2;
               }
            } else if(this.state[24] == 2) {
               if(this.state[0] == 1) {
                  int dx2 = this.state[1] - this.game.player.posX;
                  int dy2 = this.state[2] - this.game.player.posY;
                  if(dx2 * dx2 + dy2 * dy2 > 2500) {
                     this.state[24] = 0;
                  }
               }

               if(this.state[0] == 1) {
                  this.state[19] = Math.abs(this.random.nextInt()) % 2 + 1;
               } else if(this.state[1] > this.game.player.posX) {
                  this.state[4] = 0;
                  this.state[19] = 2;
               } else if(this.state[1] < this.game.player.posX) {
                  this.state[4] = 1;
                  this.state[19] = 1;
               }

               if(this.state[2] > this.game.player.posY) {
                  this.state[18] = 1;
               } else if(this.state[2] < this.game.player.posY) {
                  this.state[18] = 2;
               }
            } else if(this.wanderTicks[0] < 5 && this.state[0] == 1) {
               ++this.wanderTicks[0];
            } else {
               // pickUniqueSlot(8, 2) draws 0 to 7 while avoiding the last two draws. Draws 1 to 3
               // set vertical motion to 0, 1 or 2, draws 6 and 7 set facing to left or right
               // without changing motion, and 0, 4 and 5 change nothing; a draw of 2, for example,
               // makes the flyer climb.
               this.wanderTicks[0] = 0;
               this.pickUniqueSlot((byte)8, (byte)2);
               if(this.recentSlots[0] >= 1 && this.recentSlots[0] <= 3) {
                  this.state[18] = this.recentSlots[0] - 1;
               } else if(this.recentSlots[0] >= 6 && this.recentSlots[0] <= 7) {
                  this.state[4] = this.recentSlots[0] - 6;
               }

               // Within 16 pixels of a room side the horizontal motion is forced back toward the
               // middle.
               if(this.state[1] < 16) {
                  this.state[19] = 2;
               } else if(this.state[1] > this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[3]]][0] - 16) {
                  this.state[19] = 1;
               }
            }
            break;
         case 2:
         case 3:
            // Kinds 2 and 3 wait out state[17], which updateCooldown sets to 5 after kind 2's
            // attack, and then keep walking in the facing direction; after moveWithCollision turns
            // them at a bound, this is what starts them moving again.
            if(this.state[17] > 0) {
               --this.state[17];
            } else {
               switch(this.state[4]) {
                  case 0:
                     this.state[19] = 1;
                     break;
                  case 1:
                     this.state[19] = 2;
               }

               this.flags[0] = true;
            }
            break;
         case 5:
         case 6:
            int dx3 = this.state[1] - this.game.player.posX;
            int dy3 = this.state[2] - this.game.player.posY;
            // Normal mode for kinds 5 and 6: within 50 pixels they face the player and close in
            // while the horizontal gap exceeds state[26]; inside that gap kind 6 backs away and
            // kind 5 keeps its previous motion. Vertically they descend toward a lower player,
            // climb when more than 16 below the player, and otherwise hold height.
            if(this.state[24] == 0) {
               if(dx3 * dx3 + dy3 * dy3 <= 2500) {
                  if(this.state[1] > this.game.player.posX) {
                     this.state[4] = 0;
                     if(this.state[1] - this.game.player.posX > this.state[26]) {
                        this.state[4] = 0;
                        this.state[19] = 1;
                     } else if(this.state[0] == 6) {
                        this.state[4] = 1;
                        this.state[19] = 2;
                     }
                  } else if(this.state[1] - this.game.player.posX < -this.state[26]) {
                     this.state[4] = 1;
                     this.state[19] = 2;
                  } else if(this.state[0] == 6) {
                     this.state[4] = 0;
                     this.state[19] = 1;
                  }

                  if(this.state[2] > this.game.player.posY) {
                     this.state[18] = 2;
                  } else if(this.state[2] < this.game.player.posY - 16) {
                     this.state[18] = 1;
                  } else {
                     this.state[18] = 0;
                  }

                  this.flags[0] = true;
               } else if(this.wanderTicks[0] < 5) {
                  ++this.wanderTicks[0];
               } else {
                  // Wandering for kinds 5 and 6 works like that of kinds 1 and 4, except that near
                  // a room side both facing and motion are turned inward.
                  this.wanderTicks[0] = 0;
                  this.pickUniqueSlot((byte)8, (byte)2);
                  if(this.recentSlots[0] >= 1 && this.recentSlots[0] <= 3) {
                     this.state[18] = this.recentSlots[0] - 1;
                  } else if(this.recentSlots[0] >= 6 && this.recentSlots[0] <= 7) {
                     this.state[4] = this.recentSlots[0] - 6;
                  }

                  if(this.state[1] < 16) {
                     this.state[4] = 1;
                     this.state[19] = 2;
                  } else if(this.state[1] > this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[3]]][0] - 16) {
                     this.state[4] = 0;
                     this.state[19] = 1;
                  }

                  this.flags[0] = true;
               }
            } else if(this.state[24] == 2) {
               if(dx3 * dx3 + dy3 * dy3 > 3600) {
                  this.state[24] = 0;
               }

               this.state[18] = Math.abs(this.random.nextInt() % 3);
            }
            break;
         case 7:
            // Kind 7 steps its phase every 11 calls, but only while stopped. Phases 1, 2 and 4 to
            // 7 load a table row; phase 1, for example, makes it face right, walk right, set
            // state[15] to 2 and use step 4. Phase 3 stops it so checkAttack opens fire, and phase
            // 8 wraps to 0 facing right, so the next step is phase 1 again.
            if(this.timers[0] > 0) {
               --this.timers[0];
            } else {
               this.timers[0] = 10;
               if(this.state[19] == 0) {
                  ++this.state[29];
                  if(this.state[29] > 0 && this.state[29] < 3 || this.state[29] > 3 && this.state[29] < 8) {
                     this.state[4] = this.stateTable[0][this.state[29]][0];
                     this.state[19] = this.stateTable[0][this.state[29]][1];
                     this.state[15] = this.stateTable[0][this.state[29]][2];
                     this.state[16] = this.stateTable[0][this.state[29]][3];
                     this.flags[0] = true;
                  } else if(this.state[29] == 3) {
                     this.state[19] = 0;
                     this.flags[0] = false;
                  } else if(this.state[29] == 8) {
                     this.state[29] = 0;
                     this.state[4] = 1;
                     this.timers[0] = 10;
                  }
               }
            }
            break;
         case 8:
            // Kind 8 acts only while stopped and once timers[1] has run out. Phases 0, 1, 2, 6 and
            // 9 advance and start a fast walk in the facing direction (frame delay 2, step 10),
            // phases 4 and 7 advance in place, and phase 10 wraps to 0. Phases 3, 5 and 8 wait
            // here, and checkAttack and moveBullets move them on.
            if(this.timers[1] > 0) {
               --this.timers[1];
            } else if(this.state[19] == 0) {
               switch(this.state[29]) {
                  case 0:
                  case 1:
                  case 2:
                  case 6:
                  case 9:
                     ++this.state[29];
                     this.state[19] = this.state[4] + 1;
                     frameDelays[this.state[0]] = 2;
                     this.state[16] = 10;
                     this.flags[0] = true;
                     break;
                  case 4:
                  case 7:
                     ++this.state[29];
                     break;
                  case 10:
                     this.state[29] = 0;
                     break;
                  default:
                     break;
               }
            }
            break;
         case 9:
            // Kind 9 acts only when timers[2] has run out and it is fully stopped, turning inward
            // at the side stops x = 8 and 120. Phases 0, 6 and 8 wait 19 calls on state[17] and
            // then advance with a vertical move, phases 2 and 10 wait the same and then walk,
            // phase 12 waits and then walks and descends with frame 4, and the odd phases 1 to 13
            // advance at once. Phase 3 is left to updateFrame, and phases 4 and 14 to moveBullets.
            if(this.timers[2] > 0) {
               --this.timers[2];
            } else if(this.state[19] == 0 && this.state[18] == 0) {
               if(this.state[1] == 8) {
                  this.state[4] = 1;
               } else if(this.state[1] == 120) {
                  this.state[4] = 0;
               }

               switch(this.state[29]) {
                  case 0:
                  case 6:
                  case 8:
                     if(this.state[17] >= 18) {
                        ++this.state[29];
                        this.state[17] = 0;
                        this.state[19] = 0;
                        if(this.state[29] == 6) {
                           this.state[18] = 2;
                        } else {
                           this.state[18] = 1;
                        }

                        this.flags[0] = true;
                     } else {
                        ++this.state[17];
                     }
                     break;
                  case 1:
                  case 5:
                  case 7:
                  case 9:
                  case 11:
                  case 13:
                     // The odd phases fall through into the shared break, so each stops the boss
                     // and advances the phase by one.
                     ++this.state[29];
                     this.state[19] = 0;
                     this.state[18] = 0;
                     this.flags[0] = true;
                  case 3:
                  case 4:
                  default:
                     break;
                  case 2:
                  case 10:
                     if(this.state[17] >= 18) {
                        this.state[17] = 0;
                        ++this.state[29];
                        this.state[19] = this.state[4] + 1;
                        this.state[18] = 0;
                        this.flags[0] = true;
                     } else {
                        ++this.state[17];
                     }
                     break;
                  case 12:
                     if(this.state[17] >= 18) {
                        this.state[17] = 0;
                        ++this.state[29];
                        this.state[19] = this.state[4] + 1;
                        this.state[11] = 4;
                        this.state[18] = 2;
                        this.flags[0] = true;
                     } else {
                        ++this.state[17];
                     }
               }
            }
      }

   }

   /**
    * Decides when to start an attack by setting state[10] to 0, usually also stopping the actor
    * (flags[0] false) and showing it (flags[2] true). Most kinds test only every few calls, using
    * state[14] or state[17] as a countdown, and boss triggers depend on the phase in state[29].
    * Projectiles are not placed here; spawnAttack does that.
    */
   public void checkAttack() {
      int sum = 0;
      switch(this.state[0]) {
         case 0:
         case 2:
         case 3:
         case 5:
            // Every sixth call (state[14] counting 5 down to 0) kinds 0, 2, 3 and 5 fire when the
            // player is ahead of them at a horizontal gap between state[27] and state[26]. Facing
            // left at x 100 with state[27] 10 and state[26] 40, a player at x 70 (gap 30) triggers
            // and one at x 50 (gap 50) does not. Kind 5 also needs its single shot to be inactive.
            if(this.state[14] > 0) {
               --this.state[14];
            } else {
               this.state[14] = 5;
               if((this.state[1] - this.game.player.posX <= this.state[26] && this.state[1] - this.game.player.posX >= this.state[27] && this.state[4] == 0 || this.state[1] - this.game.player.posX >= -this.state[26] && this.state[1] - this.game.player.posX <= -this.state[27] && this.state[4] == 1) && (this.state[0] == 5 && this.bullets[0][4] == 0 || this.state[0] != 5)) {
                  this.state[10] = 0;
                  this.flags[0] = false;
                  this.flags[2] = true;
               }
            }
            break;
         case 1:
         default:
            break;
         case 4:
            int dx = this.state[1] - this.game.player.posX;
            int dy = this.state[2] - this.game.player.posY;
            // Kind 4 fires only from retreat mode, when more than 50 pixels away and when all four
            // of its previous shots are inactive.
            if(this.state[24] == 2 && dx * dx + dy * dy > 2500) {
               for(int i = 0; i < 4; ++i) {
                  sum += this.bullets[i][4];
               }

               if(sum == 0) {
                  this.state[10] = 0;
                  this.flags[0] = false;
                  this.flags[2] = true;
               }
            }
            break;
         case 6:
            int dx2 = this.state[1] - this.game.player.posX;
            int dy2 = this.state[2] - this.game.player.posY;
            // Kind 6 checks every 21 calls: it fires when the player is between 32 and 60 pixels
            // away (squares 1024 and 3600) and within 9 vertically, or whenever state[30] shows a
            // burst under way, turning to face the player first.
            if(this.state[14] > 0) {
               --this.state[14];
            } else {
               this.state[14] = 20;
               if(dx2 * dx2 + dy2 * dy2 < 3600 && dx2 * dx2 + dy2 * dy2 > 1024 && dy2 > -10 && dy2 < 10 || this.state[30] > 0) {
                  if(this.state[1] > this.game.player.posX) {
                     this.state[4] = 0;
                  } else {
                     this.state[4] = 1;
                  }

                  this.state[10] = 0;
                  this.flags[2] = true;
                  this.flags[0] = false;
               }
            }
            break;
         case 7:
            // Kind 7 requests an attack on every call during phase 3, turning toward the player.
            if(this.state[29] == 3) {
               if(this.state[1] > this.game.player.posX) {
                  this.state[4] = 0;
               } else {
                  this.state[4] = 1;
               }

               this.state[10] = 0;
               this.flags[0] = false;
               this.flags[2] = true;
            }
            break;
         case 8:
            // Kind 8 reloads state[14] with |nextInt() % 2 + 1|, which is 0, 1 or 2, so it checks
            // again after at most two skipped calls.
            if(this.state[14] == 0) {
               this.state[14] = Math.abs(this.random.nextInt() % 2 + 1);
               // In phase 2 the boss closes in until the player is within 17 horizontally and 33
               // vertically, then enters phase 3, which the next block handles in the same call.
               if(this.state[29] == 2) {
                  if(Math.abs(this.state[1] - this.game.player.posX) < 18 && Math.abs(this.state[2] - this.game.player.posY) <= 33) {
                     this.state[29] = 3;
                  } else {
                     this.flags[0] = true;
                     this.state[19] = this.state[4] + 1;
                  }
               }

               if(this.state[29] == 3) {
                  if(this.state[1] > this.game.player.posX) {
                     this.state[4] = 0;
                  } else if(this.state[1] < this.game.player.posX) {
                     this.state[4] = 1;
                  }

                  // Phase 3 is a close-range flurry: each check while the player stays close
                  // counts one strike in state[30] and stops to attack, and the fifth count
                  // instead moves on to phase 4 and a fast walk. If the player steps away, the
                  // boss returns to phase 2 and walks toward the side it now faces.
                  if(Math.abs(this.state[1] - this.game.player.posX) < 18 && Math.abs(this.state[2] - this.game.player.posY) <= 33) {
                     ++this.state[30];
                     if(this.state[30] == 5) {
                        this.state[29] = 4;
                        this.state[30] = 0;
                        this.flags[0] = true;
                        this.state[19] = this.state[4] + 1;
                        frameDelays[this.state[0]] = 2;
                        this.state[16] = 10;
                        this.state[10] = -1;
                     } else {
                        this.state[10] = 0;
                        this.state[19] = 0;
                        this.flags[0] = false;
                     }
                  } else {
                     this.state[29] = 2;
                     this.state[19] = this.state[4] + 1;
                     frameDelays[this.state[0]] = 2;
                     this.state[16] = 10;
                     this.flags[0] = true;
                  }
               }

               // Phases 5 and 8 request the aimed shot and the wave that spawnAttack builds.
               if(this.state[29] == 5) {
                  this.state[10] = 0;
                  this.flags[0] = false;
               }

               if(this.state[29] == 8) {
                  this.state[10] = 0;
                  this.flags[0] = false;
               }
            } else {
               --this.state[14];
            }
            break;
         case 9:
            // In phase 4 kind 9 checks every 11 counts of state[17] and requests a volley only
            // when all six shots are inactive and fewer than three volleys have been counted.
            // updateCooldown also counts state[17] during this phase, so both calls advance the
            // same counter.
            if(this.state[29] == 4) {
               if(this.state[17] >= 10) {
                  this.state[17] = 0;
                  if(this.state[30] >= 3) {
                     break;
                  }

                  for(int i = 0; i < 6; ++i) {
                     sum += this.bullets[i][4];
                  }

                  if(sum == 0) {
                     this.state[10] = 0;
                  }
               } else {
                  ++this.state[17];
               }
            } else if(this.state[29] == 14 && this.state[30] < 1) {
               if(this.state[17] >= 3) {
                  for(int i = 0; i < 5; ++i) {
                     sum += this.bullets[i][4];
                  }

                  if(sum < 5) {
                     this.state[17] = 0;
                     this.state[10] = 0;
                  }
               } else {
                  ++this.state[17];
               }
            }
      }

   }

   /**
    * Performs the attack requested by checkAttack: sets state[10] to 1 and, for kinds that shoot,
    * fills rows of bullets with a launch point, a copy of it as current position, the active flag
    * and a direction. Kinds 2 and 3 only switch to the attacking state, and kind 1 does nothing.
    */
   public void spawnAttack() {
      switch(this.state[0]) {
         case 0:
            // Kind 0 places one shot 5 pixels ahead and 9 up only if its previous shot is gone, so
            // a request while that shot still flies changes nothing.
            if(this.bullets[0][4] == 0) {
               if(this.state[4] == 0) {
                  this.bullets[0][0] = this.state[1] - 5;
               } else if(this.state[4] == 1) {
                  this.bullets[0][0] = this.state[1] + 5;
               }

               this.bullets[0][1] = this.state[2] + 9;
               this.bullets[0][2] = this.bullets[0][0];
               this.bullets[0][3] = this.bullets[0][1];
               this.bullets[0][4] = 1;
               this.bullets[0][5] = this.state[4];
               this.state[10] = 1;
               this.state[11] = 1;
            }
            break;
         case 1:
         default:
            break;
         case 2:
            this.state[10] = 1;
            break;
         case 3:
            this.state[10] = 1;
            this.state[11] = 1;
            break;
         case 4:
            // Kind 4 launches all four rows from its own position in its facing direction,
            // restarting the spread radius state[23] at 5; each row takes its own angle in
            // moveBullets.
            this.state[10] = 1;
            this.state[11] = 0;
            this.state[23] = 5;

            for(int i = 0; i < 4; ++i) {
               this.bullets[i][0] = this.state[1];
               this.bullets[i][1] = this.state[2];
               this.bullets[i][2] = this.bullets[i][0];
               this.bullets[i][3] = this.bullets[i][1];
               this.bullets[i][4] = 1;
               this.bullets[i][5] = this.state[4];
            }
            break;
         case 5:
         case 6:
            // Kinds 5 and 6 fire one shot 14 pixels ahead and 15 up. state[30] counts these shots,
            // which lets kind 6 end its two-shot burst in updateCooldown, and a nonzero count
            // keeps updateFrame from hiding the actor.
            if(this.state[0] == 5) {
               this.state[11] = 1;
            }

            if(this.bullets[0][4] == 0) {
               if(this.state[4] == 0) {
                  this.bullets[0][0] = this.state[1] - 14;
               } else if(this.state[4] == 1) {
                  this.bullets[0][0] = this.state[1] + 14;
               }

               this.bullets[0][1] = this.state[2] + 15;
               this.bullets[0][2] = this.bullets[0][0];
               this.bullets[0][3] = this.bullets[0][1];
               this.bullets[0][4] = 1;
               this.bullets[0][5] = this.state[4];
               this.state[30]++;
               this.state[10] = 1;
            }
            break;
         case 7:
            // Kind 7 clears state[15] so that updateCooldown fires its first shot on the next
            // call.
            this.state[10] = 1;
            this.state[11] = 0;
            this.state[15] = 0;
            break;
         case 8:
            this.state[10] = 1;
            this.state[11] = 1;
            this.state[15] = 0;
            // Kind 8 shows frame 1 and clears its frame counter for every attack; the projectile
            // depends on the phase.
            switch(this.state[29]) {
               case 5:
                  if(this.bullets[0][4] == 0) {
                     // Phase 5 aims one shot at the player's position 10 pixels up, sampled now
                     // into targetPos. The launch point is the sprite's drawn x (position plus
                     // spriteOffsets) and 25 up, and the direction is right when the target lies
                     // right of that point, otherwise left.
                     this.targetPos[0] = this.game.player.posX;
                     this.targetPos[1] = this.game.player.posY + 10;
                     if(this.targetPos[0] > this.state[1] + this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]]) {
                        this.bullets[0][5] = 1;
                     } else if(this.targetPos[0] <= this.state[1] + this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]]) {
                        this.bullets[0][5] = 0;
                     }

                     this.bullets[0][0] = this.state[1] + this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]];
                     this.bullets[0][1] = this.state[2] + 25;
                     this.bullets[0][2] = this.bullets[0][0];
                     this.bullets[0][3] = this.bullets[0][1];
                     this.bullets[0][4] = 1;
                  }
                  break;
               case 8:
                  for(int i = 0; i < 6; ++i) {
                     if(this.bullets[i][4] == 0) {
                        // Phase 8 builds a wave: each free row i gets x = spawnOffsets[0][i], with
                        // y 32 in bullets and y 64 in bulletStarts. Columns 0 and 1 hold 5 and 10
                        // in opposite order in the two sets, so with state[23] reset to 0 the
                        // lower dots draw at radius 5 and the upper ones at 10, and the two swap
                        // as moveBullets toggles state[23].
                        this.bulletStarts[i][2] = this.bullets[i][2] = this.spawnOffsets[0][i];
                        this.bullets[i][3] = 32;
                        this.bulletStarts[i][3] = this.bullets[i][3] + 32;
                        this.bullets[i][1] = this.bulletStarts[i][0] = 10;
                        this.bullets[i][0] = this.bulletStarts[i][1] = 5;
                        this.bulletStarts[i][4] = this.bullets[i][4] = 1;
                        this.state[23] = 0;
                     }
                  }
            }
            break;
         case 9:
            int sum2 = 0;
            // Phase 4 counts volleys in state[30] and fires only while the count after the
            // increment stays below 3, so at most two volleys launch and the third increment fires
            // nothing. Each volley puts six shots at the sprite's drawn x and 20 up, rows 0 to 2
            // going left and 3 to 5 right, and restarts the radius state[23] at 3.
            if(this.state[29] == 4) {
               for(int i = 0; i < 6; ++i) {
                  sum2 += this.bullets[i][4];
               }

               if(sum2 == 0 && this.state[30] < 3) {
                  ++this.state[30];
                  this.state[23] = 3;
                  if(this.state[30] < 3) {
                     for(int i = 0; i < 6; ++i) {
                        this.bullets[i][0] = this.state[1] + this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]];
                        this.bullets[i][1] = this.state[2] + 20;
                        this.bullets[i][2] = this.bullets[i][0];
                        this.bullets[i][3] = this.bullets[i][1];
                        this.bullets[i][4] = 1;
                        if(i < 3) {
                           this.bullets[i][5] = 0;
                        } else {
                           this.bullets[i][5] = 1;
                        }
                     }

                     this.state[11] = 2;
                  }
               }

               this.state[10] = 1;
            } else if(this.state[29] == 14) {
               this.state[17] = 0;

               // activates the first free pillar; once all five are up the wave counter advances
               for(int i = 0; i < 5; ++i) {
                  if(this.bullets[i][4] == 0) {
                     // Each pillar starts with column 1 at 128, which paintBullets draws with zero
                     // height; moveBullets then lowers that value to grow the pillar.
                     this.bullets[i][0] = this.spawnOffsets[1][i];
                     this.bullets[i][1] = 128;
                     this.bullets[i][4] = 1;
                     break;
                  }

                  if(i == 4) {
                     ++this.state[30];
                  }
               }

               this.state[10] = 1;
            }
      }

   }

   /**
    * Runs the recovery after an attack, counting down and then returning state[10] to -1 with
    * movement resumed, or, for kinds 7, 8 and 9, timing the boss's repeated shots and strike
    * frames. state[12] is the usual countdown and is reloaded from state[13] when it runs out.
    */
   public void updateCooldown() {
      switch(this.state[0]) {
         case 0:
         case 2:
         case 6:
            // For kinds 0, 2 and 6 the count state[12] runs down first. Kind 6 then either
            // requests its second shot (state[10] back to 0) or, after two shots, ends the burst
            // and enters retreat mode, while kinds 0 and 2 resume moving. state[17] = 5 makes kind
            // 2 wait five updateAi calls before walking.
            if(this.state[12] > 0) {
               --this.state[12];
            } else if(this.state[12] == 0) {
               this.state[12] = this.state[13];
               if(this.state[0] == 6) {
                  if(this.state[30] == 2) {
                     this.state[30] = 0;
                     this.flags[0] = true;
                     this.state[10] = -1;
                     this.state[24] = 2;
                  } else {
                     this.state[10] = 0;
                  }
               } else {
                  this.flags[0] = true;
                  this.state[10] = -1;
               }

               this.state[17] = 5;
               this.state[11] = 0;
            }
            break;
         case 3:
         case 5:
            // Kinds 3 and 5 flicker between frames 0 and 1 while counting down, then enter retreat
            // mode and move away from the player: an actor left of the player faces and moves
            // left.
            if(this.state[12] > 0) {
               --this.state[12];
               if(this.state[11] == 0) {
                  this.state[11] = 1;
               } else {
                  this.state[11] = 0;
               }
            } else if(this.state[12] == 0) {
               this.state[12] = this.state[13];
               this.state[24] = 2;
               if(this.state[1] < this.game.player.posX) {
                  this.state[4] = 0;
                  this.state[19] = 1;
               } else if(this.state[1] > this.game.player.posX) {
                  this.state[4] = 1;
                  this.state[19] = 2;
               }

               this.flags[0] = true;
               this.state[10] = -1;
               this.state[11] = 0;
            }
            break;
         case 4:
            if(this.state[12] > 0) {
               --this.state[12];
            } else if(this.state[12] == 0) {
               // Kind 4 leaves retreat mode here, which lets updateAi chase the player again.
               this.state[24] = 0;
               this.state[12] = this.state[13];
               this.flags[0] = true;
               this.state[10] = -1;
               this.state[11] = 0;
            }
            break;
         case 7:
            // Kind 7 fires while state[30] is at most 2: each time state[15] reaches 0 the count
            // rises, frame 2 shows and state[15] restarts at 10. Counts 1 and 2 fire a shot and
            // count 3 ends the attack, so each attack phase sends two shots 11 calls apart, and
            // clearing timers[0] lets updateAi step the phase on its next call.
            if(this.state[30] <= 2) {
               if(this.state[15] != 0) {
                  this.state[11] = 0;
                  --this.state[15];
               } else {
                  ++this.state[30];
                  this.state[11] = 2;
                  this.state[15] = 10;
                  if(this.state[30] == 3) {
                     this.flags[0] = true;
                     this.state[10] = -1;
                     this.state[30] = 0;
                     this.timers[0] = 0;
                     break;
                  }

                  this.bullets[0][5] = this.state[4];
                  // The shot starts 27 pixels ahead on the facing side plus the sprite offset.
                  this.bullets[0][0] = this.state[1] + this.xKickOffsets[this.bullets[0][5]] + this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]];
                  this.bullets[0][1] = this.state[2] + 13;
                  this.bullets[0][2] = this.bullets[0][0];
                  this.bullets[0][3] = this.bullets[0][1];
                  this.bullets[0][4] = 1;
               }
            }
            break;
         case 8:
            switch(this.state[29]) {
               // Phase 3 strike: every sixth call the frame goes to 2 and, at the next such point,
               // back to 0, which ends the strike and clears timers[1] so updateAi responds at
               // once.
               case 3:
                  if(this.state[15] == 0) {
                     this.state[15] = 5;
                     if(this.state[11] != 2) {
                        this.state[11] = 2;
                     } else if(this.state[11] == 2) {
                        this.state[11] = 0;
                        this.flags[0] = true;
                        this.state[10] = -1;
                        this.timers[1] = 0;
                     }
                  } else {
                     --this.state[15];
                  }
                  break;
               case 5:
                  // Phase 5 ends once the aimed shot is inactive.
                  if(this.bullets[0][4] == 0) {
                     this.state[10] = -1;
                     this.flags[0] = true;
                     this.timers[1] = 0;
                  }
            }
            break;
         case 9:
            // Phase 4: frame 3 shows while state[17] counts to 10, then frame 2 shows and the
            // attack ends so checkAttack can request the next volley. Phase 14 ends each pillar
            // request at once.
            if(this.state[29] == 4) {
               if(this.state[17] >= 10) {
                  this.state[17] = 0;
                  this.state[10] = -1;
                  this.state[11] = 2;
               } else {
                  ++this.state[17];
                  this.state[11] = 3;
               }
            } else if(this.state[29] == 14) {
               this.state[10] = -1;
            }
      }

   }

   /**
    * Advances the active projectiles of this actor by one step and deactivates each one that goes
    * out of range; for kinds 8 and 9 it also closes attack phases once their projectiles are gone.
    * Straight shots add a fixed step to column 2, while spreading shots recompute their position
    * from the launch point, a growing radius state[23] and angle tables scaled by 100000.
    */
   public void moveBullets() {
      int i = 0;
      switch(this.state[0]) {
         case 0:
            if(this.bullets[0][4] == 1) {
               switch(this.bullets[0][5]) {
                  case 0:
                     // Kind 0's shot moves 5 per call and disappears once it is more than 16 from
                     // its launch point, which happens on the fourth move (5, 10, 15, 20).
                     this.bullets[0][2] -= 5;
                     if(this.bullets[0][2] - this.bullets[0][0] < -16) {
                        this.bullets[0][4] = 0;
                     }
                     break;
                  case 1:
                     this.bullets[0][2] += 5;
                     if(this.bullets[0][2] - this.bullets[0][0] > 16) {
                        this.bullets[0][4] = 0;
                     }
               }
            }
            break;
         case 1:
         default:
            break;
         case 4:
            int sum = 0;

            for(int i1 = 0; i1 < 4; ++i1) {
               sum += this.bullets[i1][4];
            }

            if(sum != 0) {
               // The radius doubles on each call while any shot is active: 5, 10, 20, 40 and so
               // on. Row i uses angle i of COSINE_TABLE[0] and SINE_TABLE[0], whose values are
               // scaled by 100000, so a table value of 50000 with radius 40 gives an offset of 20.
               this.state[23] += this.state[23];

               for(int i1 = 0; i1 < 4; ++i1) {
                  if(this.bullets[i1][4] == 1) {
                     switch(this.bullets[i1][5]) {
                        case 0:
                           this.bullets[i1][2] = this.bullets[i1][0] - this.state[23] * COSINE_TABLE[0][i1] / 100000;
                           break;
                        case 1:
                           this.bullets[i1][2] = this.bullets[i1][0] + this.state[23] * COSINE_TABLE[0][i1] / 100000;
                     }

                     this.bullets[i1][3] = this.bullets[i1][1] - this.state[23] * SINE_TABLE[0][i1] / 100000;
                     // A shot is dropped when its screen y goes above the top of the view or its
                     // screen x leaves 0 to 128.
                     if(128 - (this.bullets[i1][3] - this.game.player.scrollY) < 0 || this.bullets[i1][2] - this.game.player.scrollX < 0 || this.bullets[i1][2] - this.game.player.scrollX > 128) {
                        this.bullets[i1][4] = 0;
                     }
                  }
               }
            }
            break;
         case 5:
         case 6:
            if(this.bullets[0][4] == 1) {
               switch(this.bullets[0][5]) {
                  case 0:
                     this.bullets[0][2] -= 5;
                     // Kinds 5 and 6 measure against the view rather than the launch point,
                     // dropping the shot 16 pixels past either edge of the 128-pixel view.
                     if(this.bullets[0][2] - this.game.player.scrollX < -16) {
                        this.bullets[0][4] = 0;
                     }
                     break;
                  case 1:
                     this.bullets[0][2] += 5;
                     if(this.bullets[0][2] - this.game.player.scrollX > 128 + 16) {
                        this.bullets[0][4] = 0;
                     }
               }
            }
            break;
         case 7:
            if(this.bullets[0][4] == 1) {
               switch(this.bullets[0][5]) {
                  case 0:
                     this.bullets[0][2] -= 4;
                     break;
                  case 1:
                     this.bullets[0][2] += 4;
               }

               // Kind 7's shot flies 4 per call until it has covered more than the room width.
               if(Math.abs(this.bullets[0][2] - this.bullets[0][0]) > this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[3]]][0]) {
                  this.bullets[0][4] = 0;
               }
            }
            break;
         case 8:
            if(this.state[29] == 5) {
               if(this.bullets[0][4] == 1) {
                  // The aimed shot moves 6 per call along x. On each call y moves by the
                  // launch-to-target rise divided by a quarter of the launch-to-target width, both
                  // measured from the fixed launch point: a target 40 to the side and 20 higher
                  // gives 20 / 10 = 2 per call. When the width is under 4 the quarter is 0 and y
                  // is not steered.
                  this.bullets[0][2] += DIRECTION_STEPS[this.bullets[0][5]] * 6;
                  if(Math.abs(this.targetPos[0] - this.bullets[0][0]) >> 2 != 0) {
                     if(this.targetPos[1] > this.bullets[0][1]) {
                        this.bullets[0][3] += (this.targetPos[1] - this.bullets[0][1]) / (Math.abs(this.targetPos[0] - this.bullets[0][0]) >> 2);
                     } else if(this.targetPos[1] < this.bullets[0][1]) {
                        this.bullets[0][3] += (this.targetPos[1] - this.bullets[0][1]) / (Math.abs(this.targetPos[0] - this.bullets[0][0]) >> 2);
                     }
                  }

                  // Uses roomLevels[32] directly rather than the current level index; roomLevels
                  // must be at least 33 long.
                  if(this.bullets[0][2] < -16 || this.bullets[0][2] > this.game.roomSizes[this.game.roomLevels[32]][0] + 16 || this.bullets[0][3] < -16 || this.bullets[0][3] > this.game.roomSizes[this.game.roomLevels[32]][1] + 16) {
                     // Leaving the room by 16 pixels frees the shot, ends phase 5 and the attack,
                     // and starts a fast walk.
                     this.bullets[0][4] = 0;
                     ++this.state[29];
                     this.state[10] = -1;
                     this.state[19] = this.state[4] + 1;
                     frameDelays[this.state[0]] = 2;
                     this.state[16] = 10;
                     this.flags[0] = true;
                  }
               }
            } else if(this.state[29] == 8) {
               // Phase 8 lasts 20 calls counted in state[30]; then the boss enters phase 9, walks
               // fast, clears timers[1] and removes both wave rows. Meanwhile state[23] toggles
               // between 0 and 1 on each call, which makes paintBullets swap the two radii.
               ++this.state[30];
               if(this.state[30] == 20) {
                  this.state[30] = 0;
                  this.flags[0] = true;
                  this.state[29] = 9;
                  this.state[10] = -1;
                  this.state[19] = this.state[4] + 1;
                  frameDelays[this.state[0]] = 2;
                  this.state[16] = 10;
                  this.flags[0] = true;
                  this.timers[1] = 0;

                  for(int i1 = 0; i1 < 6; ++i1) {
                     this.bullets[i1][4] = 0;
                     this.bulletStarts[i1][4] = 0;
                  }
               }

               if(this.state[23] == 0) {
                  this.state[23] = 1;
               } else if(this.state[23] == 1) {
                  this.state[23] = 0;
               }
            }
            break;
         case 9:
            if(this.state[29] == 4) {
               for(int i2 = 0; i2 < 6; ++i2) {
                  i += this.bullets[i2][4];
               }

               if(i != 0) {
                  // Kind 9's volley grows its radius by 10 per call from 3. Rows i and i + 3 share
                  // angle i % 3 of the second table row, mirrored left and right by column 5, and
                  // shots are dropped outside the room width or below y 0.
                  this.state[23] += 10;

                  for(int i2 = 0; i2 < 6; ++i2) {
                     if(this.bullets[i2][4] == 1) {
                        switch(this.bullets[i2][5]) {
                           case 0:
                              this.bullets[i2][2] = this.bullets[i2][0] - this.state[23] * COSINE_TABLE[1][i2 % 3] / 100000;
                              break;
                           case 1:
                              this.bullets[i2][2] = this.bullets[i2][0] + this.state[23] * COSINE_TABLE[1][i2 % 3] / 100000;
                        }

                        this.bullets[i2][3] = this.bullets[i2][1] - this.state[23] * SINE_TABLE[1][i2 % 3] / 100000;
                        if(this.bullets[i2][2] < 0 || this.bullets[i2][2] > this.game.roomSizes[this.game.roomLevels[this.game.roomInfo[3]]][0] || this.bullets[i2][3] < 0) {
                           this.bullets[i2][4] = 0;
                        }
                     }
                  }
               } else if(this.state[30] == 2) {
                  this.state[30] = 0;
                  this.state[11] = 1;
                  this.state[29] = 5;
                  this.state[19] = this.state[4] + 1;
                  this.flags[0] = true;
                  this.state[10] = -1;
               }
            } else if(this.state[29] == 14) {
               // Pillars lower column 1 by 12 per call to a floor of 16; one starting at 128
               // reaches 20 after nine calls and is clamped on the tenth. Once pillar 4 sits at
               // 16, each call counts state[3] up to 10, and the call after that sends the boss
               // back to phase 0 with timers[2] at 10.
               for(int i2 = 0; i2 < 5; ++i2) {
                  if(this.bullets[i2][4] != 0) {
                     if(this.bullets[i2][1] > 16) {
                        this.bullets[i2][1] -= 12;
                        if(this.bullets[i2][1] < 16) {
                           this.bullets[i2][1] = 16;
                        }
                     } else if(i2 == 4) {
                        this.state[11] = 0;
                        if(this.state[3] < 10) {
                           ++this.state[3];
                        } else {
                           this.state[3] = 0;
                           this.state[29] = 0;
                           this.timers[2] = 10;
                        }
                     }
                  }
               }
            }
      }

   }

   /**
    * Draws this actor's active projectiles at screen x = world x - scrollX and screen y = 128 -
    * (world y - scrollY), choosing an image from game.frames by kind, or dots and bars for kinds 8
    * and 9. Kind 4's four shots all use the direction of row 0 to choose images 13 to 16.
    */
   public void paintBullets(Graphics g) {
      switch(this.state[0]) {
         case 0:
            if(this.bullets[0][4] != 0) {
               g.drawImage(this.game.frames[0][this.bullets[0][5]][21], this.bullets[0][2] - this.game.player.scrollX, 128 - (this.bullets[0][3] - this.game.player.scrollY), Graphics.HCENTER | Graphics.TOP);
            }
            break;
         case 4:
            for(int i1 = 0; i1 < 4; ++i1) {
               if(this.bullets[i1][4] == 1) {
                  g.drawImage(this.game.frames[0][this.bullets[0][5]][i1 + 13], this.bullets[i1][2] - this.game.player.scrollX, 128 - (this.bullets[i1][3] - this.game.player.scrollY), Graphics.VCENTER | Graphics.HCENTER);
               }
            }
            break;
         case 5:
            if(this.bullets[0][4] == 1) {
               g.drawImage(this.game.frames[0][this.bullets[0][5]][12], this.bullets[0][2] - this.game.player.scrollX, 128 - (this.bullets[0][3] - this.game.player.scrollY), Graphics.VCENTER | Graphics.HCENTER);
            }
            break;
         case 6:
            if(this.bullets[0][4] == 1) {
               g.drawImage(this.game.frames[0][this.bullets[0][5]][11], this.bullets[0][2] - this.game.player.scrollX, 128 - (this.bullets[0][3] - this.game.player.scrollY), Graphics.VCENTER | Graphics.HCENTER);
            }
            break;
         case 7:
            if(this.bullets[0][4] == 1) {
               g.drawImage(this.game.frames[0][this.bullets[0][5]][17], this.bullets[0][2] - this.game.player.scrollX, 128 - (this.bullets[0][3] - this.game.player.scrollY), Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
         case 8:
            if(this.state[29] != 5) {
               if(this.state[29] == 8) {
                  for(int i1 = 0; i1 < 6; ++i1) {
                     if(this.bullets[i1][4] == 1) {
                        for(int i2 = 0; i2 < PALETTE_COLORS[1].length; ++i2) {
                           g.setColor(PALETTE_COLORS[1][i2]);
                           // Each wave dot is drawn once per color of PALETTE_COLORS[1] with
                           // radius r * (3 - i2) / 3, so a radius of 10 gives 10, 6 and 3 for the
                           // first three colors.
                           this.game.drawDot(g, this.bulletStarts[i1][2] - this.game.player.scrollX, 128 - (this.bulletStarts[i1][3] - this.game.player.scrollY), this.bulletStarts[i1][this.state[23]] * (3 - i2) / 3);
                           this.game.drawDot(g, this.bullets[i1][2] - this.game.player.scrollX, 128 - (this.bullets[i1][3] - this.game.player.scrollY), this.bullets[i1][this.state[23]] * (3 - i2) / 3);
                        }
                     }
                  }
               }
            } else if(this.bullets[0][4] == 1) {
               for(int i1 = 0; i1 < PALETTE_COLORS[1].length; ++i1) {
                  g.setColor(PALETTE_COLORS[1][i1]);
                  // The aimed shot uses a fixed radius of 5, drawn as 5, 3 and 1 for the first
                  // three colors.
                  this.game.drawDot(g, this.bullets[0][2] - this.game.player.scrollX, 128 - (this.bullets[0][3] - this.game.player.scrollY), 5 * (3 - i1) / 3);
               }
            }
            break;
         case 9:
            if(this.state[29] == 4) {
               for(int i1 = 0; i1 < 6; ++i1) {
                  if(this.bullets[i1][4] != 0) {
                     if(i1 < 3) {
                        // Rows i and i + 3 share image 18 + i % 3, taken from the image set for
                        // their own direction.
                        g.drawImage(this.game.frames[0][this.bullets[i1][5]][i1 + 18], this.bullets[i1][2] - this.game.player.scrollX, 128 - (this.bullets[i1][3] - this.game.player.scrollY), Graphics.VCENTER | Graphics.HCENTER);
                     } else {
                        g.drawImage(this.game.frames[0][this.bullets[i1][5]][i1 - 3 + 18], this.bullets[i1][2] - this.game.player.scrollX, 128 - (this.bullets[i1][3] - this.game.player.scrollY), Graphics.VCENTER | Graphics.HCENTER);
                     }

                     g.setColor(16711935);
                  }
               }
            } else if(this.state[29] == 14) {
               for(int i1 = 0; i1 < 5; ++i1) {
                  if(this.bullets[i1][4] != 0) {
                     // Iterates PALETTE_COLORS.length (rows) but reads PALETTE_COLORS[0], so it runs once per row
                     // count. Each pass narrows the bar by 4 and shifts it by 2.
                     for(int i2 = 0; i2 < PALETTE_COLORS.length; ++i2) {
                        g.setColor(PALETTE_COLORS[0][i2]);
                        // Each bar runs from the top of the screen down to 128 - column 1, so a
                        // pillar at 128 has zero height and one at 16 is 112 pixels tall.
                        g.fillRect(this.bullets[i1][0] + i2 * 2 - this.game.player.scrollX, 0, 12 - i2 * 4, 128 - this.bullets[i1][1]);
                     }
                  }
               }
            }
      }

   }

   // converts world coordinates to screen coordinates (screen y grows downward)
   private int[] toScreen(int worldX, int worldY) {
      return new int[]{worldX - this.game.player.scrollX, 128 - (worldY - this.game.player.scrollY)};
   }

   /**
    * Draws the actor bottom-centred at its position plus the frame's x offset from spriteOffsets,
    * overlays image 0 of frames as a hit flash while state[7] counts down, adds separate body and
    * gun layers for kind 7, and runs checkHits. Hit checks run only while the player has health
    * and this actor is shown, and pause for state[9] calls after a hit.
    */
   public void paint(Graphics g) {
      int offsetX = 0;
      Image image = null;
      if(this.flags[2]) {
         if(this.game.sprites[this.state[0]][0].length > 0) {
            g.drawImage(this.game.sprites[this.state[0]][this.state[4]][this.state[11]], this.state[1] + this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]] - this.game.player.scrollX, 128 - (this.state[2] - this.game.player.scrollY), Graphics.HCENTER | Graphics.BOTTOM);
            if(this.state[7] > 0) {
               --this.state[7];
               g.drawImage(this.game.frames[0][this.state[4]][0], this.state[1] + this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]] - this.game.player.scrollX, 128 - (this.state[2] - this.game.player.scrollY), Graphics.HCENTER | Graphics.BOTTOM);
            }

            offsetX = this.game.spriteOffsets[this.state[0]][this.state[4]][this.state[11]];
            image = this.game.sprites[this.state[0]][this.state[4]][this.state[11]];
         }

         if(this.state[0] == 7) {
            g.drawImage(this.game.bodySprites[this.state[4]][this.state[11]], this.state[1] - this.game.player.scrollX + this.game.bodyOffsets[1][this.state[4]][this.state[11]], 128 - (this.state[2] + this.game.bodyOffsets[0][0][this.state[11]] - this.game.player.scrollY), Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(this.game.gunSprites[this.state[4]], this.state[1] - this.game.player.scrollX + this.game.gunOffsets[1][this.state[4]][this.state[11]], 128 - (this.state[2] + this.game.gunOffsets[0][0][this.state[11]] - this.game.player.scrollY), Graphics.HCENTER | Graphics.BOTTOM);
         }

         if(this.game.player.health[0] > 0 && this.flags[2]) {
            if(this.state[9] > 0) {
               --this.state[9];
            } else if(this.state[9] == 0) {
               this.checkHits();
            }
         }
      }

      // image stays null when the actor is hidden or has no sprites, so the hit box keeps its last
      // position.
      if(image != null) {
         // The hit box is refreshed after checkHits, so each check uses the box from the previous
         // paint.
         this.updateHitBox(offsetX, image);
      }

   }

   /**
    * Draws a value from 0 to range - 1 that differs from the non-negative entries among the first
    * maxSlots of recentSlots, then shifts the five-entry history down one place, dropping the
    * oldest, and stores the new value at index 0. range must exceed maxSlots, or every value could
    * be excluded and the loop would not end. With history 3, 5 and empty slots, a draw of 3 is
    * retried, a draw of 6 is kept and the history becomes 6, 3, 5.
    */
   private void pickUniqueSlot(byte range, byte maxSlots) {
      boolean duplicate = false;
      // the first draw is discarded
      this.random.nextInt();
      int rIndex;

      do {
         rIndex = Math.abs(this.random.nextInt() % range);
         duplicate = false;

         // A match breaks out with duplicate true; each non-matching entry sets it back to false,
         // so the result reflects only whether some checked entry matched.
         for(int i = 0; i < maxSlots; ++i) {
            if(this.recentSlots[i] >= 0) {
               if(this.recentSlots[i] == rIndex) {
                  duplicate = true;
                  break;
               }

               duplicate = false;
            }
         }
      } while(duplicate);

      for(int i = 4; i >= 1; --i) {
         this.recentSlots[i] = this.recentSlots[i - 1];
      }

      this.recentSlots[0] = (byte)rIndex;
   }

   /**
    * Resolves the collisions between this actor and the player for one frame, in screen
    * coordinates throughout: player shots against the actor, the player's state[31] == 4 contact
    * against the actor, the actor's body against the player, and the actor's projectiles against
    * the player. Both paths out of the outer loop return, so the body runs once per call.
    */
   public void checkHits() {
      int i = 0;

      while(true) {
         // Each player weapon group i has rows of shots d, where column 4 marks an active shot,
         // columns 2 and 3 hold its world position, and column 7 holds its hit type.
         while(i < this.game.player.entities.length) {
            for(int d = 0; d < this.game.player.entities[i].length; ++d) {
               // Each player shot's box is half-width and half-height from hitBoxes, indexed by
               // the weapon's level group, (level - 1) / 3.
               if(this.game.player.entities[i][d][4] == 1 && this.game.overlaps(this.hitBoxX[0], this.hitBoxX[1], this.hitBoxX[2], this.hitBoxX[3], this.hitBoxY[0], this.hitBoxY[1], this.hitBoxY[2], this.hitBoxY[3], this.game.player.entities[i][d][2] - this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][0] - this.game.player.scrollX, this.game.player.entities[i][d][2] + this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][0] - this.game.player.scrollX, this.game.player.entities[i][d][2] - this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][0] - this.game.player.scrollX, this.game.player.entities[i][d][2] + this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][0] - this.game.player.scrollX, 128 - (this.game.player.entities[i][d][3] + this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][1] - this.game.player.scrollY), 128 - (this.game.player.entities[i][d][3] + this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][1] - this.game.player.scrollY), 128 - (this.game.player.entities[i][d][3] - this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][1] - this.game.player.scrollY), 128 - (this.game.player.entities[i][d][3] - this.game.player.hitBoxes[i][(this.game.player.weaponLevels[i] - 1) / 3][1] - this.game.player.scrollY))) {
                  int hitType = this.game.player.entities[i][d][7];
                  if(hitType == 4) {
                     this.flags[1] = true;
                     this.state[22] = 60;
                  }

                  // Hit types 0 to 5 consume the shot and add stats[3] to the weapon damage, while
                  // other types let the shot continue. Damage is scaled to 70 percent with integer
                  // division and reduced by the kind's armor: weapon damage 20, stats[3] 4 and
                  // armor 3 give 24 * 70 / 100 - 3 = 13.
                  if(this.state[5] > 0) {
                     if(hitType >= 0 && hitType <= 5) {
                        this.game.player.entities[i][d][4] = 0;
                        this.state[5] -= (this.game.player.damage[i][this.game.player.weaponLevels[i] - 1] + this.game.player.stats[3]) * 70 / 100 - ARMOR[this.state[0]];
                     } else {
                        this.state[5] -= this.game.player.damage[i][this.game.player.weaponLevels[i] - 1] * 70 / 100 - ARMOR[this.state[0]];
                     }

                     // A hit starts the flash (state[7] from state[6]) and pauses hit checks
                     // (state[9] from state[8]) only if no flash is running, so hits later in the
                     // flash still deal damage without extending it.
                     if(this.state[7] == 0) {
                        this.state[7] = this.state[6];
                        this.state[9] = this.state[8];
                     }

                     // Hit points clamp at 0, the kind is marked in defeated, and a kill is
                     // credited when the shot came from weapon group 0, 1 or 2.
                     if(this.state[5] <= 0) {
                        this.state[5] = 0;
                        this.game.player.defeated[this.state[0]] = 1;
                        if(i < 3) {
                           ++this.game.player.kills[i];
                        }
                     }
                  }
               }
            }

            ++i;
         }

         // While the player's state[31] is 4, touching the actor deals a fixed 15 minus armor to
         // the actor, and the body-contact check below does not hurt the player.
         if(this.game.player.state[31] == 4 && this.game.overlaps(this.hitBoxX[0], this.hitBoxX[1], this.hitBoxX[2], this.hitBoxX[3], this.hitBoxY[0], this.hitBoxY[1], this.hitBoxY[2], this.hitBoxY[3], this.game.player.boundsX[0], this.game.player.boundsX[1], this.game.player.boundsX[2], this.game.player.boundsX[3], this.game.player.boundsY[0], this.game.player.boundsY[1], this.game.player.boundsY[2], this.game.player.boundsY[3])) {
            if(this.state[5] > 0) {
               this.state[5] -= 15 - ARMOR[this.state[0]];
               if(this.state[7] == 0) {
                  this.state[7] = this.state[6];
                  this.state[9] = this.state[8];
               }
            }

            if(this.state[5] <= 0) {
               this.state[5] = 0;
               this.game.player.defeated[this.state[0]] = 1;
            }
         }

         // Contact damage to the player needs the player not already marked as hit (state[30] !=
         // 2) and state[36] at 0, and is blocked once a type 4 shot has set flags[1]. The damage
         // is ATTACK_DAMAGE[0][kind] minus a third of stats[2], falling back to 1 when that third
         // is larger: attack 5 against stats[2] 9 removes 2, against 18 removes 1.
         if(this.game.player.state[30] != 2 && this.game.player.state[36] == 0 && this.game.player.state[31] != 4 && !this.flags[1] && this.game.overlaps(this.hitBoxX[0], this.hitBoxX[1], this.hitBoxX[2], this.hitBoxX[3], this.hitBoxY[0], this.hitBoxY[1], this.hitBoxY[2], this.hitBoxY[3], this.game.player.boundsX[0], this.game.player.boundsX[1], this.game.player.boundsX[2], this.game.player.boundsX[3], this.game.player.boundsY[0], this.game.player.boundsY[1], this.game.player.boundsY[2], this.game.player.boundsY[3])) {
            // A player with flags[7] set drops out of that state: flags[6] and flags[7] clear,
            // state[29] and state[32] return to 0, and state[31] ends at 3.
            if(this.game.player.flags[7]) {
               this.game.player.state[31] = 2;
               this.game.player.state[29] = 0;
               this.game.player.state[32] = 0;
               this.game.player.flags[6] = false;
               this.game.player.flags[7] = false;
               this.game.player.state[31] = 3;
            }

            this.game.player.state[30] = 2;
            if(this.game.player.health[0] > 0) {
               if(ATTACK_DAMAGE[0][this.state[0]] < this.game.player.stats[2] / 3) {
                  --this.game.player.health[0];
               } else {
                  this.game.player.health[0] -= ATTACK_DAMAGE[0][this.state[0]] - this.game.player.stats[2] / 3;
               }

               if(this.game.player.health[0] <= 0) {
                  this.game.player.health[0] = 0;
               }
            }
         }

         // Projectile boxes are 4 by 4 pixels around each active shot's current position,
         // converted with toScreen.
         if(this.game.player.state[30] != 2 && this.game.player.state[36] == 0) {
            int i1;
            for(i1 = 0; i1 < this.bullets.length; ++i1) {
               if(this.bullets[i1][4] != 0 && this.game.overlaps(this.toScreen(this.bullets[i1][2] - 2, 0)[0], this.toScreen(this.bullets[i1][2] + 2, 0)[0], this.toScreen(this.bullets[i1][2] - 2, 0)[0], this.toScreen(this.bullets[i1][2] + 2, 0)[0], this.toScreen(0, this.bullets[i1][3] + 2)[1], this.toScreen(0, this.bullets[i1][3] + 2)[1], this.toScreen(0, this.bullets[i1][3] - 2)[1], this.toScreen(0, this.bullets[i1][3] - 2)[1], this.game.player.boundsX[0], this.game.player.boundsX[1], this.game.player.boundsX[2], this.game.player.boundsX[3], this.game.player.boundsY[0], this.game.player.boundsY[1], this.game.player.boundsY[2], this.game.player.boundsY[3])) {
                  if(this.game.player.flags[7]) {
                     this.game.player.state[31] = 2;
                     this.game.player.state[29] = 0;
                     this.game.player.state[32] = 0;
                     this.game.player.flags[6] = false;
                     this.game.player.flags[7] = false;
                     this.game.player.state[31] = 3;
                  }

                  this.game.player.state[30] = 2;
                  if(this.game.player.health[0] > 0) {
                     if(ATTACK_DAMAGE[0][this.state[0]] < this.game.player.stats[2] / 3) {
                        --this.game.player.health[0];
                     } else {
                        this.game.player.health[0] -= ATTACK_DAMAGE[0][this.state[0]] - this.game.player.stats[2] / 3;
                     }

                     if(this.game.player.health[0] <= 0) {
                        this.game.player.health[0] = 0;
                     }

                     // Kinds 0 and 5 may also set the player's state[5]: nextInt() % 10 lies in -9
                     // to 9, and the test passes for -1 to 3, five of the nineteen values.
                     if(this.state[0] == 0 || this.state[0] == 5) {
                        int roll = this.random.nextInt() % 10;
                        if(roll > -2 && roll < 4) {
                           this.game.player.state[5] = 1;
                        }
                     }
                  }
               }
            }

            // Kind 9's pillars in phase 14 are tested as boxes from x to x + 12 and from world
            // height 0 up to column 1.
            if(this.state[0] == 9 && this.state[29] == 14) {
               for(i1 = 0; i1 < this.bullets.length; ++i1) {
                  if(this.bullets[i1][4] != 0 && this.game.overlaps(this.toScreen(this.bullets[i1][0], 0)[0], this.toScreen(this.bullets[i1][0] + 12, 0)[0], this.toScreen(this.bullets[i1][0], 0)[0], this.toScreen(this.bullets[i1][0] + 12, 0)[0], this.toScreen(0, 0)[1], this.toScreen(0, 0)[1], this.toScreen(0, this.bullets[i1][1])[1], this.toScreen(0, this.bullets[i1][1])[1], this.game.player.boundsX[0], this.game.player.boundsX[1], this.game.player.boundsX[2], this.game.player.boundsX[3], this.game.player.boundsY[0], this.game.player.boundsY[1], this.game.player.boundsY[2], this.game.player.boundsY[3])) {
                     if(this.game.player.flags[7]) {
                        this.game.player.state[31] = 2;
                        this.game.player.state[29] = 0;
                        this.game.player.state[32] = 0;
                        this.game.player.flags[6] = false;
                        this.game.player.flags[7] = false;
                        this.game.player.state[31] = 3;
                     }

                     this.game.player.state[30] = 2;
                     if(this.game.player.health[0] > 0) {
                        if(ATTACK_DAMAGE[0][this.state[0]] < this.game.player.stats[2] / 3) {
                           --this.game.player.health[0];
                        } else {
                           this.game.player.health[0] -= ATTACK_DAMAGE[0][this.state[0]] - this.game.player.stats[2] / 3;
                        }

                        if(this.game.player.health[0] <= 0) {
                           this.game.player.health[0] = 0;
                        }
                     }
                  }
               }
            }

            if(this.state[0] == 8 && this.state[29] == 8) {
               ;
            }

            // The second wave set is tested the same way as bullets; only kind 8's wave sets these
            // rows active.
            for(i1 = 0; i1 < this.bulletStarts.length; ++i1) {
               if(this.bulletStarts[i1][4] != 0 && this.game.overlaps(this.toScreen(this.bulletStarts[i1][2] - 2, 0)[0], this.toScreen(this.bulletStarts[i1][2] + 2, 0)[0], this.toScreen(this.bulletStarts[i1][2] - 2, 0)[0], this.toScreen(this.bulletStarts[i1][2] + 2, 0)[0], this.toScreen(0, this.bulletStarts[i1][3] + 2)[1], this.toScreen(0, this.bulletStarts[i1][3] + 2)[1], this.toScreen(0, this.bulletStarts[i1][3] - 2)[1], this.toScreen(0, this.bulletStarts[i1][3] - 2)[1], this.game.player.boundsX[0], this.game.player.boundsX[1], this.game.player.boundsX[2], this.game.player.boundsX[3], this.game.player.boundsY[0], this.game.player.boundsY[1], this.game.player.boundsY[2], this.game.player.boundsY[3])) {
                  if(this.game.player.flags[7]) {
                     this.game.player.state[31] = 2;
                     this.game.player.state[29] = 0;
                     this.game.player.state[32] = 0;
                     this.game.player.flags[6] = false;
                     this.game.player.flags[7] = false;
                     this.game.player.state[31] = 3;
                  }

                  this.game.player.state[30] = 2;
                  if(this.game.player.health[0] > 0) {
                     if(ATTACK_DAMAGE[0][this.state[0]] < this.game.player.stats[2] / 3) {
                        --this.game.player.health[0];
                     } else {
                        this.game.player.health[0] -= ATTACK_DAMAGE[0][this.state[0]] - this.game.player.stats[2] / 3;
                     }

                     if(this.game.player.health[0] <= 0) {
                        this.game.player.health[0] = 0;
                     }
                  }
               }
            }

            return;
         }

         return;
      }
   }

   /**
    * Converts the sprite's drawn rectangle to screen space, centred on x plus offsetX to match the
    * HCENTER drawing and resting on y. For x 100, offsetX 2, scrollX 40 and a 16 by 20 image at y
    * 30 with scrollY 0, this gives left 54, right 70, top 78 and bottom 98.
    */
   public void updateHitBox(int offsetX, Image image) {
      this.hitBoxX[0] = this.state[1] + offsetX - this.game.player.scrollX - (image.getWidth() >> 1);
      this.hitBoxX[1] = this.hitBoxX[0] + image.getWidth();
      this.hitBoxX[2] = this.hitBoxX[1];
      this.hitBoxX[3] = this.hitBoxX[0];
      this.hitBoxY[0] = 128 - (this.state[2] + image.getHeight() - this.game.player.scrollY);
      this.hitBoxY[1] = this.hitBoxY[0];
      this.hitBoxY[2] = 128 - (this.state[2] - this.game.player.scrollY);
      this.hitBoxY[3] = this.hitBoxY[2];
   }
}
