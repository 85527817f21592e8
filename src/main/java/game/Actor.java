/*
 * Actor is one slot of the GameState.actors pool: a sprite-driven object whose position, velocity
 * and combat values are kept in fixed point with 8 fractional bits, so posX >> 8 is a pixel. Each
 * updateFrame call applies screen effects from the current cell and any script command, then
 * updateBehavior dispatches on unitType, or failing that on actorClass, to pickups, doors, chests,
 * triggers, hazards and the enemy AI routines. The AI routines first let updateSpecialStates
 * (incoming hits through tryCounterAttack, hurt and death states) and updateTargetLock consume the
 * call, and only then choose moves or attacks by state. Every state switch goes through
 * changeState, which reloads frame boxes and mirrored velocities from the SpriteSheet in actions,
 * and most transitions wait for frameReady. Spawning reuses idle slots (flags[3] false) of the
 * enemy slot range, and most cross-actor data is read from static GameState and Game fields, above
 * all the actor at GameState.playerIndex.
 */
package game;

import android.KJYS.Demo;
import app.game.InputState;
import app.game.TileMap;

public class Actor {
  /**
   * Spawners give children groupId + 1, while buff followers and crate drops get groupId - 1;
   * loadFromData reads it as the last field of a record.
   */
  int groupId;
  /**
   * Key for the Game stat lookups such as HP, attack and defence. Trigger classes 5, 16, 19 and 21
   * reuse it as a horizontal reach in pixels, chests and item drops as an item id, and door
   * classes 6/7 as the value stored in Game.checkpointEntry.
   */
  int monsterId;
  /**
   * Filled from getEnemyMaxHp for health classes in loadFromData and lowered by applyPlayerHit;
   * many states test hitPoints <= 0 to pick a death state, and the arena class 18 counts an actor
   * as still fighting while it is above zero.
   */
  int hitPoints;
  int displayHitPoints;
  int maxHitPoints;
  /**
   * Its role depends on the user: vertical reach in pixels for the trigger classes, orbit slot for
   * type 2, pickup count for chests, the map entry for doors, and the key passed to
   * Game.getDeathEvent in onDeath.
   */
  int secondaryParam;
  boolean spareFlag;
  /**
   * Set only by the arena class 18 on the actors it wakes; it is what enables clampToScreenEdge.
   */
  boolean clampToScreen;
  /**
   * The four wall fields hold the tile value the last move probe recorded on that side. 0 and 11
   * count as blocked, 11 being written when a solid actor rather than a tile stopped the probe;
   * isBlockedSide, isBlockedVertical and the AI walk states read them.
   */
  byte ceilingTileType;
  byte floorTileType;
  byte leftWallType;
  byte rightWallType;
  /**
   * Row into actions.frameBoxes, eight shorts per row; -1 leaves all three box getters at zero and
   * makes updateFrame skip the actor.
   */
  int frameIndex;
  /**
   * Phase within the current cell; changeState resets it to 0. tryMeleeHit tests a hit only while
   * the attacker's own value is 0, and tryCounterAttack requires the player's or a friendly
   * actor's value to be 0. setFrameHold writes -1.
   */
  byte actionPhase;
  /**
   * Index into the per-state tables of actions (cellCounts, cellFlags and the four stateVelocities
   * entries starting at state * 4); resetState sets -1.
   */
  int state;
  int subState;
  boolean hasFinishedFrame;
  /**
   * Cleared by changeState and resetState; nearly every transition in the AI and behaviour code
   * waits for it to be true before moving on.
   */
  boolean frameReady;
  boolean isSolid;
  int scriptIndex;
  int facingSpeed;
  SpriteSheet actions;
  int baseSpeed;
  int savedOffset;
  /**
   * On the side being attacked a positive value blocks damage: tryMeleeHit needs the player's
   * cooldown to be 0 or less, and tryCounterAttack skips its reaction. Class 22 pins the player's
   * value at 2 while they touch it.
   */
  int cooldown;
  byte attackPower;
  boolean hasAttacked;
  boolean isAttacking;
  boolean isPrimaryHit;
  boolean isPlayerAttack;
  byte delayTicks;
  /**
   * Counter for tickTimer; 0 means no duration is being timed.
   */
  long holdTicks;
  int stateCounter;
  int subCounter;
  int comboCount;
  int skillId;
  boolean pendingReset;
  int startX;
  EffectPool effects;
  /**
   * actorIndex and index both receive the slot id in loadFromData. actorIndex keys the menu lock,
   * markOpened and markTriggered calls; index is compared when scanning solid actors, recorded as
   * the last-hit or boss actor, and used as the arena's base slot.
   */
  int actorIndex;
  int index;
  int unitType;
  int spriteIndex;
  /**
   * Phase counter for multi-step behaviours: chest payouts (items, then coins), the arena trigger
   * (waiting, then fighting) and the shop (touching or not).
   */
  int moveCounter;
  int actorClass;
  boolean isFriendly;
  boolean isStatic;
  boolean isBoss;
  boolean isGate;
  boolean isClosedGate;
  /**
   * posX, posY and posZ use 8 fractional bits: 300 pixels is stored as 300 << 8 = 76800. posY is
   * the ground position and posZ a height offset that is negative above the ground, which is why
   * getDrawY adds them.
   */
  int posX;
  int posY;
  int posZ;
  /**
   * changeState loads velX, velY, accelX and accelY from actions.stateVelocities as pixels shifted
   * by 8, negating the X pair for flags[0] and the Y pair for flags[1]; setFacing negates the X
   * pair again on every turn.
   */
  int velX;
  int velY;
  /**
   * The pickup and coin behaviours add jumpSpeed << 8 to posZ on each call and then add gravity to
   * jumpSpeed, so jumpSpeed acts as pixels per call and gravity as its change per call.
   */
  int jumpSpeed;
  int accelX;
  int accelY;
  int gravity;
  /**
   * When true, updateFrame still applies cell effects and scripts but does not call
   * updateBehavior.
   */
  boolean isLocked = false;
  /**
   * When false, moveHorizontally, moveVertically and snapToSlope return false without probing and
   * updateTargetLock does nothing; spawners clear it on shots and orbiters.
   */
  boolean canMove = true;
  /**
   * Also widens collision: with canTurn true, tile 1 stops downward movement in moveVertically and
   * snapToSlope recognises slope tiles 7, 4 and 5 as well.
   */
  boolean canTurn = true;
  boolean canJump = true;
  /**
   * minX and minY are pixel targets for script commands 7 and 8; targetType is the state that
   * script command 50 waits for.
   */
  int minX = 0;
  int minY = 0;
  int targetType = 0;
  boolean isHit = false;
  /**
   * 2560 is 10 pixels in this fixed point.
   */
  final int maxSpeed = 2560;
  boolean isSelfPaused = false;
  /**
   * chooseRandomAction restarts these: idleTicks to 0, idleLimit to nextRandom() * 5 and
   * isIdleMode on.
   */
  int idleTicks = 0;
  int idleLimit = 0;
  boolean isIdleMode = false;
  /**
   * Raw player position captured when boss type 18 fires a state-14 shot; the shot steers its Y
   * toward pushY and zeroes both when it ends.
   */
  int pushX = 0;
  int pushY = 0;
  /**
   * Raw fixed-point reach for updateTargetLock: 128000 >> 8 = 500 pixels horizontally and 51200 >>
   * 8 = 200 pixels vertically.
   */
  int horizontalRange = 128000;
  int verticalRange = 51200;
  /**
   * -1 means no lock; onDeath releases any other value through GameState.removeTarget, as does
   * updateTargetLock once the player is out of range.
   */
  int targetLockId = -1;
  /**
   * flags[0] faces left and mirrors X, flags[1] mirrors Y velocities, flags[3] marks the slot live
   * (spawners claim slots where it is false), and flags[2] must be set on the player for
   * pushPlayerOut to act.
   */
  boolean[] flags = new boolean[4];
  /**
   * bounds caches the frame box from getBounds, boundsCopy is rewritten by every getAttackBounds
   * call, and boundsOffset holds the body box from getBodyBounds; all are pixel offsets from the
   * actor position as left, top, right, bottom.
   */
  int[] bounds = new int[4];
  int[] boundsCopy = new int[4];
  int[] boundsOffset = new int[4];
  /**
   * Two class-specific values: target map and flag for exits and doors, two actor slots for class
   * 21, item id and count for class 8 chests, scroll bounds for the arena, target slot and state
   * for class 10, and the coin total in pairIds[1] for chest classes 17, 23 and 29.
   */
  int[] pairIds = new int[2];

  /**
   * resetState leaves state -1 and unitType 0; actions stays null until loadFromData or a setType
   * call with a type other than 0 assigns it, and effects stays null until loadFromData.
   */
  public Actor() {
    resetState();
  }

  /**
   * Drives actorClass 24 enemies. In idle state 0 and walk states 1–5 it decides by distance:
   * within 60 px horizontally it goes to state 6; within 180 × 21 px it starts the melee chain
   * 24→25→26 with 65% odds; within 360 × 21 px it starts the spawn sequence 27→28→29 with 35%
   * odds; otherwise it chases to 180 px or takes a random action. State 20 is the shared recovery,
   * and states 30 and 32 are run by the state-30 actors it spawns, which share its class.
   */
  private void runAiStrategyA() {
    boolean controlActive = false;
    Actor target = game.GameState.actors[game.GameState.playerIndex];

    // When updateSpecialStates handled a hurt, death or hit state, or updateTargetLock reports an
    // evade, the state machine below is skipped for this call.
    if ((updateSpecialStates()) || (updateTargetLock()))
      return;

    switch (this.state)
    {
    case 0:
      // isInAttackRange and isOutOfAttackRange differ only in facing, so together they mean
      // "within 800 px horizontally and 600 px (200 × 3) vertically of the player"; an idle actor
      // waits here until that holds, input is enabled and frameReady is set.
      if ((!game.GameState.inputEnabled) || (!this.frameReady) || ((!isInAttackRange(target, 200)) && (!isOutOfAttackRange(target, 200))))
      {
        break;
      }

      // setFacing(!flags[0]) flips facing, so the actor turns toward the player before the range
      // tests that require facing.
      if (!isFacingTarget(target)) {
        setFacing(!flags[0]);
      }

      // 60 px becomes 60 << 8 = 15360 raw units inside isWithinDistance; this close, the actor
      // goes to state 6 before trying any attack.
      if (isWithinDistance(60, game.GameState.playerIndex)) {
        changeState(6);
        break;
      }if (isInRangeAndReady(180, 21))
      {
        // The melee test needs the player within 180 px horizontally and 21 px vertically, faced,
        // interruptible and alive; a failed 65% roll falls to chooseRandomAction rather than
        // chasing.
        if (InputState.rollChance(65)) {
          changeState(24);
          break;
        }

        chooseRandomAction();
      } else if (isInRangeAndReady(360, 21))
      {
        // Between 180 and 360 px the sequence 27→28→29 is tried at 35%; state 28 spawns the
        // state-30 actor.
        if (InputState.rollChance(35)) {
          changeState(27);
          break;
        }

        chooseRandomAction();
      } else if (InputState.rollChance(40)) {
        if (this.frameReady) {
          chaseTarget(target, 180);
        }
      }
      else chooseRandomAction();

      break;
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      // velX < 0 means travelling left; isBlockedSide then reads the wall type recorded for that
      // side by the last horizontal probe, and a blocked actor is set to face left with no other
      // step this call.
      controlActive = this.velX < 0;
      if (isBlockedSide(controlActive)) {
        setFacing(true);
      } else {
        if (isWithinDistance(60, game.GameState.playerIndex)) {
          changeState(6);
          break;
        }

        if (isInRangeAndReady(180, 21))
        {
          if (InputState.rollChance(65)) {
            changeState(24);
            break;
          }

          chooseRandomAction();
        } else if (isInRangeAndReady(360, 21))
        {
          if (InputState.rollChance(35)) {
            changeState(27);
            break;
          }

          chooseRandomAction();
        } else {
          // With && binding tighter than ||, this reads (isBlockedByTile and state 1, 2 or 5) or
          // (an up or down probe reports blocked and state 3, 4 or 6). Short-circuiting matters:
          // moveVertically may snap posY, and it runs only when the first part is false, the up
          // probe before the down probe.
          if ((isBlockedByTile()) && ((this.state == 1) || (this.state == 2) || (this.state == 5)) || ((moveVertically(-1, true)) || (moveVertically(1, true))) && ((this.state == 3) || (this.state == 4) || (this.state == 6)))
          {
            chooseRandomAction();
            break;
          }if (this.frameReady)
            chaseTarget(target, 180);
        }
      }
      break;
    case 29:
      if (this.frameReady)
        changeState(20);
      break;
    case 28:
      if (this.frameReady) {
        // The spawned actor has the same unitType, starts in state 30 at this actor's position and
        // facing, and inherits its class; canMove false makes its tile probes, snapToSlope and
        // target lock return without acting.
        int spawned = spawnActor(this.unitType, 30, flags[0], 0, 0, this.groupId + 1);
        if (spawned >= 0) {
          game.GameState.actors[spawned].canMove = false;
        }
        changeState(29);
      }

      break;
    case 27:
      if (this.frameReady) {
        changeState(28);
      }
      break;
    case 24:
      // tryMeleeHit runs on every call of the three melee states; its own conditions decide on
      // which of those calls damage is applied.
      tryMeleeHit();
      if (this.frameReady) {
        changeState(25);
      }
      break;
    case 25:
      tryMeleeHit();
      if (this.frameReady) {
        changeState(26);
      }
      break;
    case 26:
      tryMeleeHit();
      if (this.frameReady) {
        changeState(20);
      }
      break;
    case 20:
      if (this.frameReady) {
        // Recovery ends with a coin flip: back to idle with subCounter 1, or into state 6.
        if (InputState.randomInt(2) == 0) {
          changeState(0);
          this.subCounter = 1;
        } else {
          changeState(6);
        }
      }
      break;
    case 30:
      // A state-30 actor that lands a hit moves to state 32 and deactivates at frameReady;
      // otherwise it deactivates as soon as releaseCarriedItem reports it fully off screen in its
      // travel direction.
      if (tryMeleeHit()) {
        changeState(32);
        break;
      }

      if (releaseCarriedItem()) {
        flags[3] = false;
      }
      break;
    case 32:
      if (this.frameReady) {
        flags[3] = false;
      }
      break;
    case 31:
      if (this.frameReady) {
        changeState(20);
      }
      break;
    }
  }

  /**
   * Variant for actorClass 11 with no melee chain: within 50 px it goes to state 6, within 300 ×
   * 21 px it starts the spawn sequence 27→28→29 at 65%, and otherwise it chases to 150 px on 90%
   * of idle calls. States 20, 30, 31 and 32 match runAiStrategyA, so the state-30 actors it spawns
   * hit and expire the same way.
   */
  private void runAiStrategyB()
  {
    boolean controlActive = false;
    Actor target = game.GameState.actors[game.GameState.playerIndex];

    if ((updateSpecialStates()) || (updateTargetLock()))
      return;

    switch (this.state)
    {
    case 0:
      if ((!game.GameState.inputEnabled) || (!this.frameReady) || ((!isInAttackRange(target, 200)) && (!isOutOfAttackRange(target, 200))))
      {
        break;
      }

      if (!isFacingTarget(target)) {
        setFacing(!flags[0]);
      }

      if (isWithinDistance(50, game.GameState.playerIndex)) {
        changeState(6);
        break;
      }if (isInRangeAndReady(300, 21))
      {
        if (InputState.rollChance(65)) {
          changeState(27);
          break;
        }

        chooseRandomAction();
      } else if (InputState.rollChance(90))
      {
        if (this.frameReady) {
          chaseTarget(target, 150);
        }
      }
      else chooseRandomAction();

      break;
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      controlActive = this.velX < 0;
      if (isBlockedSide(controlActive)) {
        setFacing(true);
      } else {
        if (isWithinDistance(50, game.GameState.playerIndex)) {
          changeState(6);
          break;
        }

        if (isInRangeAndReady(300, 21))
        {
          if (InputState.rollChance(65)) {
            changeState(27);
            break;
          }

          chooseRandomAction();
        } else {
          if ((isBlockedByTile()) && ((this.state == 1) || (this.state == 2) || (this.state == 5)) || ((moveVertically(-1, true)) || (moveVertically(1, true))) && ((this.state == 3) || (this.state == 4) || (this.state == 6)))
          {
            chooseRandomAction();
            break;
          }if (this.frameReady)
            chaseTarget(target, 150);
        }
      }
      break;
    case 29:
      if (this.frameReady)
        changeState(20);
      break;
    case 28:
      if (this.frameReady) {
        int spawned = spawnActor(this.unitType, 30, flags[0], 0, 0, this.groupId + 1);
        if (spawned >= 0) {
          game.GameState.actors[spawned].canMove = false;
        }
        changeState(29);
      }

      break;
    case 27:
      if (this.frameReady) {
        changeState(28);
      }
      break;
    case 20:
      if (this.frameReady) {
        if (InputState.randomInt(2) == 0) {
          changeState(0);
          this.subCounter = 1;
        } else {
          changeState(6);
        }
      }
      break;
    case 30:
      if (tryMeleeHit()) {
        changeState(32);
        break;
      }

      if (releaseCarriedItem()) {
        flags[3] = false;
      }
      break;
    case 32:
      if (this.frameReady) {
        flags[3] = false;
      }
      break;
    case 31:
      if (this.frameReady)
        changeState(20);
      break;
    }
  }

  /**
   * Tests whether this actor's attack box hits the player and applies the damage. It returns true
   * when damage was applied, whether or not the player staggers, and false otherwise, including
   * when it instead moves a player with no HP into state 21 or sends an actorClass 29 actor to
   * state 1. Callers in shot states use true to end the shot.
   */
  private boolean tryMeleeHit()
  {
    boolean blocked = false;
    boolean controlActive = false;
    Actor target = game.GameState.actors[game.GameState.playerIndex];

    // When the player's HP is at or below zero, the first caller to see it moves them to state 21
    // and sets BattleState.confirmPending, which stops other attackers from repeating the switch.
    if ((game.Game.getHp(target.monsterId) <= 0) && (target.state != 21) && (!BattleState.confirmPending)) {
      target.changeState(21);
      BattleState.confirmPending = true;
    } else if (this.actorClass == 29) {
      changeState(1);
    } else if (((this.unitType == 18) && (this.state != 14) || (isDistanceWithin(game.GameState.yRange / 2, game.GameState.playerIndex)))
        && (target.cooldown <= 0) && (!target.actions.isNoInterrupt(target.state)) && (target.overlapsTarget(this))
        && (this.actionPhase == 0)) {

      this.hasAttacked = true;
      this.isAttacking = true;
      // attackPower takes column 1 of this cell's action parameters.
      this.attackPower = ((byte)this.actions.getActionParam(this.state, this.subState, 1));

      shakeOnHeavyFrame();

      if (this.actions.isActionFlagged(this.state, this.subState)) {
        game.GameState.menuScreen.requestFlash();
      }

      target.cooldown = 0;
      target.delayTicks = 0;

      // Damage starts from Game.getAttack and is adjusted in order: a player cell whose column 3
      // is 3 replaces it with 5% of the player's armor, this cell's column 3 of 4 halves it and 5
      // raises it by half, and defence is subtracted last. Example: attack 50, column 5, defence
      // 20 gives 50 * 3 / 2 - 20 = 55.
      int damage = game.Game.getAttack(this);
      Game.log("敌人攻击力：" + damage);

      controlActive = target.actions.getActionParam(target.state, target.subState, 3) == 3;

      if (controlActive) {
        damage = game.Game.getArmor(target.monsterId) * 5 / 100;
      }

      if (this.actions.getActionParam(this.state, this.subState, 3) == 4) {
        damage /= 2;
      }

      if (this.actions.getActionParam(this.state, this.subState, 3) == 5) {
        damage = damage * 3 / 2;
      }

      Game.log("主角防御力：" + game.Game.getDefense(target.monsterId));

      // These attackers skip the defence step and deal getArmor(playerIndex) / 10, for example 300
      // gives 30, replacing the value computed above.
      if ((this.unitType == 46) || (this.unitType == 38) || ((this.unitType == 22) && (this.state == 1))) {
        damage = game.Game.getArmor(game.GameState.playerIndex) / 10;
      } else {
        damage -= game.Game.getDefense(target.monsterId);
      }

      Game.hitCount += 1;

      // Any hit that connects deals at least 1 point, so a defence above the attack never makes
      // the player immune.
      if (damage <= 0) {
        damage = 1;
      }

      game.Game.applyDamage(target.monsterId, damage);
      target.effects.addBurst(target, damage, false);

      // The player keeps their state when they survive and are in a locked state, the menu screen
      // is flashing, or their skill 4 level is above 1; otherwise they turn to face the attacker
      // (type 18 attackers excepted) and enter state 7. Both paths report the hit.
      if ((game.Game.getHp(target.monsterId) > 0) && ((target.actions.isLockedState(target.state)) || (game.GameState.menuScreen.isFlashing()) || (game.Game.getSkillLevel(game.Game.playerId, 4) > 1))) {
        blocked = true;
      } else {
        if ((this.unitType != 18) && (!target.isFacingTarget(this))) {
          target.setFacing(!target.flags[0]);
        }

        target.changeState(7);
        blocked = true;
      }
    }

    return blocked;
  }

  /**
   * Resolves the player, the partner or a friendly actor hitting this actor. A boss in a grab
   * state facing a grabbing player first checks for a clinch; otherwise a landed hit updates the
   * player's attack fields and lets this actor's class choose its reaction through reactToHit or
   * applyPlayerHit. It returns true only when that reaction ran, so a clinch, a miss, an active
   * cooldown or the state-24 counter all return false and let the caller's state switch continue.
   */
  private boolean tryCounterAttack()
  {
    boolean resolved = false;
    boolean grabbed = false;
    Actor target = GameState.actors[GameState.playerIndex];

    // Both sides in a grab state facing each other with overlapping attack boxes: start a clinch.
    if (isBoss && actions.isGrabState(state) && target.actions.isGrabState(target.state) && isFacingTarget(target)
        && target.flags[0] != flags[0]) {
      int[] attackBox = target.getAttackBounds();
      boolean overlap = false;
      if (attackBox[0] != 0 || attackBox[1] != 0 || attackBox[2] != 0 || attackBox[3] != 0) {
        int[] ownBox = getAttackBounds();
        if (ownBox[0] != 0 || ownBox[1] != 0 || ownBox[2] != 0 || ownBox[3] != 0) {
          // The shift applies after the subtraction, so dx is (target.posX - posX) >> 8 in pixels.
          // The test shifts the player's attack box by that offset and requires it to meet each
          // edge of this actor's attack box; an all-zero box on either side leaves overlap false.
          int dx = target.posX - posX >> 8;
          int dy = target.posY - posY >> 8;
          overlap = attackBox[0] + dx <= ownBox[2] && attackBox[1] + dy <= ownBox[3]
              && dx + attackBox[2] >= ownBox[0] && attackBox[3] + dy >= ownBox[1];
        }
      }
      if (overlap) {
        // On a clinch the player is moved onto this actor's position, both enter state 34,
        // comboCount becomes 5 and player input is switched off.
        target.posX = posX;
        target.posY = posY;
        target.changeState(34);
        changeState(34);
        comboCount = 5;
        GameState.inputEnabled = false;
        grabbed = true;
      }
    }

    // A hit lands when this actor is interruptible and on screen, and one of these holds: the
    // partner is active in one of the listed sub-states; the player is within yRange vertically
    // with an overlapping attack on the first tick of its frame; or a friendly actor's attack
    // overlaps (isHitByFriendlyActor). The dodge roll must also fail. With dodge 30 and accuracy 10, one hit
    // in five misses.
    if (!grabbed && !actions.isNoInterrupt(state) && isOnScreen()
        && (GameState.partnerIndex != -1 && GameState.actors[GameState.partnerIndex].flags[3]
            && (GameState.actors[GameState.partnerIndex].subState == 5 || GameState.actors[GameState.partnerIndex].subState == 6
                || GameState.actors[GameState.partnerIndex].subState == 9 || GameState.actors[GameState.partnerIndex].subState == 10
                || GameState.actors[GameState.partnerIndex].subState == 20 || GameState.actors[GameState.partnerIndex].subState == 28)
            || isDistanceWithin(GameState.yRange, GameState.playerIndex) && overlapsTarget(target) && target.actionPhase == 0
            || isHitByFriendlyActor())
        && !InputState.rollChance(Game.getEnemyDodge(monsterId, isBoss) - Game.getAccuracy(target.monsterId))) {
      // Game.lastHitActor records this slot, and the player's hasAttacked, isAttacking and
      // attackPower are set from the player's current cell as tryMeleeHit does for enemies,
      // including the column-3 shake and the menu flash.
      Game.lastHitActor = index;
      target.hasAttacked = true;
      target.isAttacking = true;
      target.attackPower = (byte) target.actions.getActionParam(target.state, target.subState, 1);
      target.shakeOnHeavyFrame();
      if (target.actions.isActionFlagged(target.state, target.subState)) {
        GameState.menuScreen.requestFlash();
      }
      // While cooldown is positive the hit is ignored. updateFrame() counts it down and flashes the
      // actor meanwhile.
      if (cooldown <= 0) {
        // isPlayerAttack on this actor gives it a skillId percent chance, while it is on the
        // ground, to answer the hit with state 24 instead of reacting; that path returns false.
        if (isPlayerAttack && posZ >= 0 && InputState.rollChance(skillId)) {
          changeState(24);
        } else {
          // With a partner active the actor gets cooldown 3, which updateFrame decrements before
          // behaviour runs, so the next two calls ignore hits; without a partner cooldown stays 0
          // and every qualifying call can hit.
          if (GameState.partnerIndex != -1) {
            cooldown = 3;
          } else {
            cooldown = 0;
          }
          delayTicks = 0;
          // The reaction depends on actorClass: classes 3, 11 and 24 and boss types 3, 8 and 11 go
          // through reactToHit; boss type 18 takes damage through applyPlayerHit and counts hits
          // in subCounter, entering state 7 once it reaches 3 and state 3 otherwise when unlocked;
          // class 15 only checks for death; classes 20 and 29 go straight to state 1 without any
          // HP change.
          switch (actorClass) {
            case 3:
            case 11:
            case 24:
              reactToHit(target);
              break;
            case 4:
              switch (unitType) {
                case 3:
                  reactToHit(target);
                  break;
                case 8:
                  reactToHit(target);
                  break;
                case 11:
                  reactToHit(target);
                  break;
                case 18:
                  applyPlayerHit(target, true);
                  if (hitPoints <= 0) {
                    changeState(6);
                    break;
                  }
                  if (subCounter >= 3) {
                    changeState(7);
                    break;
                  }
                  if (!actions.isLockedState(state)) {
                    GameState.menuScreen.clearLock(actorIndex);
                    subCounter++;
                    changeState(3);
                  }
                  break;
                default:
                  break;
              }
              break;
            case 15:
              applyPlayerHit(target, false);
              if (!actions.isLockedState(state) && hitPoints <= 0) {
                changeState(4);
              }
              break;
            case 20:
              changeState(1);
              break;
            case 29:
              changeState(1);
              break;
            default:
              break;
          }
          switch (target.unitType) {
            case 3:
              {
                int targetState = target.state;
                break;
              }
            default:
              break;
          }
          resolved = true;
        }
      }
    }
    return resolved;
  }

  /**
   * Scans the enemy slots from firstEnemySlot through lastEnemySlot inclusive for a live friendly
   * actor whose attack box overlaps this actor's frame box while that actor's actionPhase is 0.
   */
  private boolean isHitByFriendlyActor()
  {
    for (int slot = GameState.actorMap.firstEnemySlot; slot <= GameState.actorMap.lastEnemySlot; slot++) {
      Actor ally = GameState.actors[slot];
      if (ally.flags[3] && ally.isFriendly && overlapsTarget(ally) && ally.actionPhase == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Applies the attacker's hit to this actor's hitPoints and starts the matching effects. The
   * multiplier is Game.getDamageScale / 100 in integer division, so 150 gives 1 and 250 gives 2;
   * only a multiplier above 1 counts as critical, and a scale under 100 gives 0, removing nothing.
   * Example: attack 40, enemy defence 25 and scale 200 give damage 15 and take 30 from hitPoints.
   */
  private void applyPlayerHit(Actor attacker, boolean showDamage) {
    int attack = Game.getPlayerAttack(attacker.monsterId);
    Game.log("\u4e3b\u89d2\u653b\u51fb\u529b\uff1a" + attack);
    int multiplier = Game.getDamageScale(GameState.playerIndex) / 100;
    boolean critical;
    if (multiplier > 1) {
      critical = true;
    } else {
      critical = false;
    }
    Game.log("\u4e3b\u89d2\u53cc\u500d\u653b\u51fb\u529b\uff1a" + critical);
    // Active skills multiply attack by integer factors from the combo frame counts: skill one by
    // (comboFrames[0] + 5) / 5, skill two by (comboFrames[1] + 9) / 5. With comboFrames[0] = 7 the
    // first factor is 12 / 5 = 2; counts of 0 give factors of 1.
    if (GameState.isSkillOneActive) {
      attack *= (Game.comboFrames[0] + 6 - 1) / 5;
    }
    if (GameState.isSkillTwoActive) {
      attack *= (Game.comboFrames[1] + 10 - 1) / 5;
    }
    Game.log("\u4e3b\u89d2\u52a8\u753b\u5e27\u5c5e\u6027\u4fee\u6b63\u540e\u653b\u51fb\u529b\uff1a" + attack);
    Game.log("\u654c\u4eba\u9632\u5fa1\u529b\uff1a" + Game.getEnemyDefense(monsterId, isBoss));
    int damage = attack - Game.getEnemyDefense(monsterId, isBoss);
    // Defence never reduces a hit below 1 before the multiplier is applied.
    if (damage <= 0) {
      damage = 1;
    }
    // displayHitPoints keeps the value from before this hit.
    displayHitPoints = hitPoints;
    Game.log("\u4e3b\u89d2\u654c\u4eba\u9632\u5fa1\u4fee\u6b63\u540e\u653b\u51fb\u529b\uff1a" + damage);
    int total = damage * multiplier;
    hitPoints -= total;
    Game.log("\u654c\u4eba\u751f\u547d\u5269\u4f59\uff1a" + hitPoints);
    // Boss types record themselves in GameState.bossActorIndex, which the orbit behaviour of type
    // 2 checks before its on-screen sound.
    if (Camera.isBossType(unitType)) {
      GameState.bossActorIndex = index;
    }
    if (showDamage) {
      // The number shown in the burst is the real total offset by InputState.randomInt(10), not
      // exactly the HP removed.
      effects.addBurst(this, total + InputState.randomInt(10), critical);
    }
    DialogScreen.startVerticalShake(1, 2);
    // The menu preview switches to this actor only while previewChanged is false.
    if (!GameState.menuScreen.previewChanged) {
      GameState.menuScreen.setPreview(index);
    }
    // The attacker gains 2 energy per hit when their skill 5 is above level 1, otherwise 1.
    int energy = Game.getSkillLevel(Game.playerId, 5) > 1 ? 2 : 1;
    Game.gainEnergy(attacker.monsterId, energy);
    // Friendly attackers spawn a type-17 effect at the horizontal middle of this frame box and two
    // thirds of its top offset; criticals always use state 4, other hits a state from
    // randomInt(6).
    if (attacker.isFriendly) {
      if (critical) {
        spawnEffect(17, 4, attacker.flags[0], (getBounds(false)[0] + getBounds(false)[2]) / 2, getBounds(false)[1] * 2 / 3, groupId + 1);
      } else {
        int variant = InputState.randomInt(6);
        spawnEffect(17, variant, attacker.flags[0], (getBounds(false)[0] + getBounds(false)[2]) / 2, getBounds(false)[1] * 2 / 3, groupId + 1);
      }
    }
    // Criticals add a stronger vertical shake and TileMap.shakeHard on top of the shake started
    // above.
    if (critical) {
      DialogScreen.startVerticalShake(1, 5);
      TileMap.shakeHard();
    } else {
      TileMap.shakeSoft();
    }
  }

  /**
   * Tests a box given in pixel offsets around raw point (x, y) against this actor's cached frame
   * box with inclusive edges. Example: own box [-20,-80,20,0] and an attacker 50 px to the left
   * with attack box [30,-50,60,-20]: the shifted box spans -20..10 by -50..-20, which meets the
   * own box, so the result is true. An all-zero box counts as absent and never overlaps.
   */
  private boolean overlapsBounds(int x, int y, int[] box) {
    boolean overlap = false;
    if (box[0] != 0 || box[1] != 0 || box[2] != 0 || box[3] != 0) {
      int[] own = getBounds(false);
      int dx = x - posX >> 8;
      int dy = y - posY >> 8;
      if (box[0] + dx <= own[2] && box[1] + dy <= own[3] && dx + box[2] >= own[0] && box[3] + dy >= own[1]) {
        overlap = true;
      }
    }
    return overlap;
  }

  // side: 0 left, 1 right, 2 top, 3 bottom; padding widens the body box.
  private boolean overlapsBody(int x, int y, int[] box, int padX, int padY, int side) {
    // The padded test first accepts any box within padX and padY of the body box; the side check
    // then drops boxes on the wrong side. For side 0 a box whose left edge lies beyond the body's
    // right edge minus padX is rejected, and sides 1, 2 and 3 mirror this for right, top and
    // bottom. Any other side value yields false. The move probes pass a 1-px pad when extend is
    // set.
    boolean result = true;
    boolean overlap = false;
    if (box[0] != 0 || box[1] != 0 || box[2] != 0 || box[3] != 0) {
      int[] own = getBodyBounds(false);
      int dx = x - posX >> 8;
      int dy = y - posY >> 8;
      if (box[0] + dx <= own[2] + padX && box[1] + dy <= own[3] + padY && box[2] + dx >= own[0] - padX
          && box[3] + dy >= own[1] - padY) {
        switch (side) {
          case 0:
            if (dx + box[0] > own[2] - padX) {
              result = false;
            }
            break;
          case 1:
            if (dx + box[2] < own[0] - padX) {
              result = false;
            }
            break;
          case 2:
            if (box[1] + dy > own[3] - padY) {
              result = false;
            }
            break;
          case 3:
            if (box[3] + dy < own[1] - padY) {
              result = false;
            }
            break;
          default:
            result = false;
            break;
        }
        overlap = result;
      }
    }
    return overlap;
  }

  private boolean isFacingTarget(Actor target) {
    // When the target is to the right (posX smaller), facing means flags[0] false; otherwise,
    // including equal positions, facing means flags[0] true.
    return posX - target.posX < 0 ? !flags[0] : flags[0];
  }

  /**
   * The horizontal reach is fixed at 800 px and the vertical reach is range * 3, so the callers'
   * 200 means 600 px and 240 means 720 px.
   */
  private boolean isInAttackRange(Actor target, int range) {
    return isFacingTarget(target) && isWithinDistance(800, GameState.playerIndex) && isDistanceWithin(range * 3, GameState.playerIndex);
  }

  /**
   * Reads as "the attacker's attack box reaches my frame box", so target.overlapsTarget(this) is
   * the test for this actor's attack landing on the target.
   */
  private boolean overlapsTarget(Actor attacker) {
    int[] box = attacker.getAttackBounds();
    return overlapsBounds(attacker.posX, attacker.posY, box);
  }

  private boolean isOutOfAttackRange(Actor target, int range) {
    return !isFacingTarget(target) && isWithinDistance(800, GameState.playerIndex) && isDistanceWithin(range * 3, GameState.playerIndex);
  }

  /**
   * Clears the shared prompt only when the prompt actor's stateCounter matches promptId, the 1, 2
   * or 3 a sign wrote into it on spawn, so one sign cannot dismiss a prompt opened by another.
   * Zeroing the prompt actor's stateCounter lets behaviour type 44 remove it at its next
   * frameReady.
   */
  private void clearPrompt(Actor prompt, int promptId) {
    if (prompt.stateCounter == promptId) {
      prompt.stateCounter = 0;
      stateCounter = 0;
      Game.promptActor = -1;
      Game.promptConfirmed = false;
    }
  }

  /**
   * Horizontal test only: |posX - other.posX| <= distance << 8, so distance 50 accepts raw gaps up
   * to 12800. The vertical counterpart is isDistanceWithin.
   */
  private boolean isWithinDistance(int distance, int actorId) {
    return Math.abs(posX - GameState.actors[actorId].posX) <= distance << 8;
  }

  /**
   * Frame box against frame box; chests, switches, the shop and fragment pickups use it to react
   * to the player standing in them.
   */
  private boolean touches(Actor other) {
    int[] box = other.getBounds(false);
    return overlapsBounds(other.posX, other.posY, box);
  }

  /**
   * Horizontal gaps come first: the actor faces the target and walks in state 1 when it is at
   * least distance px to the right or more than that to the left, with 150 meaning 38400 raw. Only
   * inside that band does it change lanes: state 3 when the target's posY is at least yRange / 2
   * px larger, state 2 when more than that smaller, and state 0 once both axes are close. Each
   * branch skips changeState when already in that state so the animation is not restarted.
   */
  private void chaseTarget(Actor target, int distance) {
    if (posX + (distance << 8) <= target.posX) {
      setFacing(false);
      if (state != 1) {
        changeState(1);
      }
    } else if (posX - (distance << 8) > target.posX) {
      setFacing(true);
      if (state != 1) {
        changeState(1);
      }
    } else if (posY + (GameState.yRange / 2 << 8) <= target.posY) {
      if (state != 3) {
        changeState(3);
      }
    } else if (posY + (-GameState.yRange / 2 << 8) > target.posY) {
      if (state != 2) {
        changeState(2);
      }
    } else if (state != 0) {
      changeState(0);
    }
  }

  /**
   * All five must hold: horizontal gap within distanceX px, vertical gap within distanceY px,
   * facing the player, the player's state interruptible and their HP above zero. The AIs pass 21
   * or 56 px vertically, so attacks start only when the actor is close to the player's lane.
   */
  private boolean isInRangeAndReady(int distanceX, int distanceY) {
    Actor target = GameState.actors[GameState.playerIndex];
    return isWithinDistance(distanceX, GameState.playerIndex) && isDistanceWithin(distanceY, GameState.playerIndex)
        && isFacingTarget(target) && !target.actions.isNoInterrupt(target.state) && Game.getHp(target.monsterId) > 0;
  }

  /**
   * Body box against body box. Unlike overlapsBounds the edges are tested in two steps: a box
   * starting past this actor's right or bottom edge fails at once, then the remaining two edges
   * decide. An all-zero body box on the other actor never overlaps.
   */
  private boolean bodyOverlaps(Actor other) {
    int[] box = other.getBodyBounds(false);
    if (box[0] != 0 || box[1] != 0 || box[2] != 0 || box[3] != 0) {
      int[] own = getBodyBounds(false);
      int dx = other.posX - posX >> 8;
      int dy = other.posY - posY >> 8;
      if (box[0] + dx > own[2] || box[1] + dy > own[3]) {
        return false;
      }
      if (dx + box[2] >= own[0] && box[3] + dy >= own[1]) {
        return true;
      }
    }
    return false;
  }

  /**
   * The other actor's body box against this actor's frame box; the pickup types use it to detect
   * the player entering them.
   */
  private boolean isReachedBy(Actor other) {
    int[] box = other.getBodyBounds(false);
    return overlapsBounds(other.posX, other.posY, box);
  }

  /**
   * Called by updateSpecialStates in state 6 at a screen edge and by updateTargetLock when the
   * target queue is full. In states 2–6 it does nothing until frameReady and still returns true;
   * otherwise it turns toward the target and randomly enters state 2, 3 or 6, returning true. Only
   * a randomInt(3) result outside 0–2 reaches the false return.
   */
  private boolean tryEvade(Actor target) {
    boolean evaded = true;
    evade: switch (state) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        if (!frameReady) {
          break;
        }
      default:
        // When already facing the target, setFacing(flags[0]) changes nothing, since setFacing
        // acts only when the value differs.
        if (!isFacingTarget(target)) {
          setFacing(!flags[0]);
        } else {
          setFacing(flags[0]);
        }
        switch (InputState.randomInt(3)) {
          case 0:
            changeState(2);
            break evade;
          case 1:
            changeState(3);
            break evade;
          case 2:
            changeState(6);
            break evade;
          default:
            break;
        }
        evaded = false;
        break;
    }
    return evaded;
  }

  /**
   * Applies damage through applyPlayerHit and then picks the hurt state. A lethal hit picks state
   * 21, 22 or 23 at random. Otherwise the actor turns to face an attacker facing the same way, and
   * unless its state is locked the attacker's cell column 0 (hitKind) chooses the reaction: 3
   * gives 17 in the air or 14 on the ground, 2 in the air gives 8, and other cases follow the
   * chains below. Locked states take the damage with no state change.
   */
  private void reactToHit(Actor attacker) {
    int chance = 0;
    applyPlayerHit(attacker, true);
    if (hitPoints <= 0) {
      int pick = InputState.randomInt(3);
      changeState((new int[] {21, 22, 23})[pick]);
    } else {
      if (unitType != 18 && attacker.flags[0] == flags[0]) {
        setFacing(!flags[0]);
      }
      if (!actions.isLockedState(state)) {
        GameState.menuScreen.clearLock(actorIndex);
        int hitKind = attacker.actions.getActionParam(attacker.state, attacker.subState, 0);
        if (hitKind == 3) {
          // posZ < 0 means the actor is above the ground.
          if (posZ < 0) {
            changeState(17);
          } else {
            changeState(14);
          }
        } else if (posZ < 0 && (hitKind == 2 || hitPoints <= 0)) {
          changeState(8);
        } else {
          // A cell flag with bit 4 set for the actor's current state forces hitKind 1 for the
          // chains below.
          if ((actions.cellFlags[state] & 4) != 0) {
            hitKind = 1;
          }
          // Chains by current state: 8 goes to 12 on hitKind 2 and otherwise to 9; 10 and 11 go to
          // 12 on hitKind 2 and otherwise to 11; 14 goes to 16 on hitKind 2 and otherwise to 11; 9
          // restarts itself and 12 is left alone.
          switch (state) {
            case 8:
              if (hitKind == 2) {
                changeState(12);
                break;
              }
              changeState(9);
              break;
            case 9:
              changeState(9);
              break;
            case 10:
              if (hitKind == 2) {
                changeState(12);
                break;
              }
              changeState(11);
              break;
            case 11:
              if (hitKind == 2) {
                changeState(12);
                break;
              }
              changeState(11);
              break;
            case 12:
              break;
            case 14:
              if (hitKind == 2) {
                changeState(16);
                break;
              }
              changeState(11);
              break;
            default:
              // For any other state and a hitKind other than 1 the actor may answer with state 24.
              // Ordinary enemies have 5%; bosses get a chance by unitType and stage, for example
              // type 8 has 15% on stage 209 and 20% on stage 409, type 18 always 25%, and unlisted
              // combinations 0%. actorClass 11 never answers. While either skill is active no
              // state change happens at all.
              if (hitKind != 1 && hitPoints > 0) {
                if (isBoss) {
                  switch (unitType) {
                    case 3:
                      if (GameState.stageId == 204) {
                        chance = 10;
                      }
                      break;
                    case 8:
                      if (GameState.stageId == 209) {
                        chance = 15;
                        break;
                      }
                      if (GameState.stageId == 409) {
                        chance = 20;
                      }
                      break;
                    case 11:
                      if (GameState.stageId != 103) {
                        if (GameState.stageId == 309) {
                          chance = 15;
                          break;
                        }
                        if (GameState.stageId == 113) {
                          chance = 20;
                        }
                        break;
                      }
                      chance = 5;
                      break;
                    case 18:
                      chance = 25;
                      break;
                    default:
                      break;
                  }
                } else {
                  chance = 5;
                }
                if (!GameState.isSkillOneActive && !GameState.isSkillTwoActive) {
                  if (actorClass != 11 && InputState.rollChance(chance)) {
                    if (state != 24) {
                      changeState(24);
                    }
                    break;
                  }
                  changeState(7);
                }
                break;
              }
              // hitKind 1, including the cell-flag case, gives an even choice between states 8 and
              // 7.
              if (InputState.rollChance(50)) {
                changeState(8);
                break;
              }
              changeState(7);
              break;
          }
        }
      }
    }
  }

  /**
   * Uses the cached frame box against an 800 × 480 px view whose top-left corner is (cameraX,
   * cameraY); touching the view edge counts as on screen.
   */
  private boolean isOnScreen() {
    return (posX >> 8) + bounds[2] >= GameState.cameraX && (posX >> 8) + bounds[0] <= GameState.cameraX + 800
        && (posY >> 8) + bounds[3] >= GameState.cameraY && (posY >> 8) + bounds[1] <= GameState.cameraY + 480;
  }

  /**
   * True once the whole frame box has passed the right view edge while moving right, or the left
   * edge while moving left; an actor with velX 0 never qualifies. State-30 spawns, type-2 orbiters
   * and boss state-14 shots use it to expire.
   */
  private boolean releaseCarriedItem() {
    return (posX >> 8) + bounds[0] >= GameState.cameraX + 800 && velX > 0
        || (posX >> 8) + bounds[2] <= GameState.cameraX && velX < 0;
  }

  /**
   * Either the recorded wall on the side of travel blocks, or clampToScreenEdge pushed an arena
   * actor back, which also moves posX as a side effect.
   */
  private boolean isBlockedByTile() {
    return isBlockedSide(velX < 0) || clampToScreenEdge(velX);
  }

  /**
   * Boss type 11 shares the chase and melee logic of runAiBasic with ranges of 150 and 450 px and
   * adds a leap: state 27 leads to 28, which stores the player's posX in Game.leapTargetX and sets
   * jumpSpeed -100. State 29 steps posX toward that X on each call until posZ reaches -153600 (600
   * px up), where state 30 re-aims and switches to jumpSpeed 100 and gravity 50; touching down
   * leads through the melee state 31 to 32.
   */
  private void runBossAiType11() {
    Actor target = GameState.actors[GameState.playerIndex];
    if (!updateSpecialStates() && !updateTargetLock()) {
      switch (state) {
        case 0:
          if (GameState.inputEnabled && frameReady && (isInAttackRange(target, 200) || isOutOfAttackRange(target, 200))) {
            if (!isFacingTarget(target)) {
              setFacing(!flags[0]);
            }
            if (isWithinDistance(50, GameState.playerIndex)) {
              changeState(6);
              break;
            }
            if (isInRangeAndReady(150, 21)) {
              if (InputState.rollChance(65)) {
                changeState(24);
                break;
              }
              chooseRandomAction();
              break;
            }
            if (isInRangeAndReady(450, 21)) {
              if (InputState.rollChance(35)) {
                changeState(27);
                break;
              }
              chooseRandomAction();
              break;
            }
            if (InputState.rollChance(40)) {
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            chooseRandomAction();
          }
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          // 11 is the wall value the move probes write when a solid actor, not a tile, blocked
          // them. A walking boss with such a record at either side goes to state 3; one with a
          // record only above or below goes to state 1, since rightWallType cannot be 11 at that
          // point.
          if (leftWallType != 11 && rightWallType != 11) {
            if (ceilingTileType != 11 && floorTileType != 11) {
              if (isWithinDistance(50, GameState.playerIndex)) {
                changeState(6);
                break;
              }
              if (isInRangeAndReady(150, 21)) {
                if (InputState.rollChance(65)) {
                  changeState(24);
                  break;
                }
                chooseRandomAction();
                break;
              }
              if (isInRangeAndReady(450, 21)) {
                if (InputState.rollChance(35)) {
                  changeState(27);
                  break;
                }
                chooseRandomAction();
                break;
              }
              if (isBlockedByTile() && (state == 1 || state == 6)
                  || (moveVertically(-1, true) || moveVertically(1, true)) && (state == 2 || state == 3 || state == 4 || state == 5)) {
                chooseRandomAction();
                break;
              }
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            if (rightWallType == 11) {
              changeState(3);
              break;
            }
            changeState(1);
            break;
          }
          changeState(3);
          break;
        case 20:
          if (frameReady) {
            if (InputState.randomInt(2) == 0) {
              changeState(0);
              subCounter = 1;
              break;
            }
            changeState(6);
          }
          break;
        case 24:
          tryMeleeHit();
          if (frameReady) {
            changeState(25);
          }
          break;
        case 25:
          tryMeleeHit();
          if (frameReady) {
            changeState(26);
          }
          break;
        case 26:
          tryMeleeHit();
          if (frameReady) {
            changeState(20);
          }
          break;
        case 27:
          if (frameReady) {
            changeState(28);
          }
          break;
        case 28:
          if (frameReady) {
            Game.leapTargetX = target.posX;
            jumpSpeed = -100;
            changeState(29);
          }
          break;
        case 29:
          {
            // moveTowards is given the stored X and the player's posY with 14080 raw units (55 px)
            // as the speed argument; only the X component of its step is applied.
            int[] step = InputState.moveTowards(Game.leapTargetX, target.posY, posX, posY, 14080);
            posX += step[0];
            // Reaching 600 px up triggers the re-aim in state 30; being back on the ground (posZ
            // >= 0) with frameReady ends the leap in state 31.
            if (posZ <= -153600) {
              changeState(30);
              break;
            }
            if (posZ >= 0 && frameReady) {
              changeState(31);
            }
            break;
          }
        case 30:
          if (frameReady) {
            Game.leapTargetX = target.posX;
            jumpSpeed = 100;
            gravity = 50;
            changeState(29);
          }
          break;
        case 31:
          tryMeleeHit();
          if (frameReady) {
            changeState(32);
          }
          break;
        case 32:
          if (frameReady) {
            // Clearing leapTargetX and gravity ends the leap before recovery in state 20.
            Game.leapTargetX = 0;
            gravity = 0;
            changeState(20);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Boss type 8 starts melee within 300 px and a volley within 450 px, each at 65%. Its melee
   * chain 24→25→26 tests for a hit only in state 25. The volley shows effect 21 70 px above the
   * boss in state 27, fires in state 28 and recovers through 29 to 20. Its shots are same-type
   * actors in state 30 that call tryMeleeHit on each call and remove themselves at frameReady.
   */
  private void runBossAiType8() {
    Actor target = GameState.actors[GameState.playerIndex];
    if (!updateSpecialStates() && !updateTargetLock()) {
      switch (state) {
        case 0:
          if (GameState.inputEnabled && frameReady && (isInAttackRange(target, 200) || isOutOfAttackRange(target, 200))) {
            if (!isFacingTarget(target)) {
              setFacing(!flags[0]);
            }
            if (isWithinDistance(50, GameState.playerIndex)) {
              changeState(6);
              break;
            }
            if (isInRangeAndReady(300, 21)) {
              if (InputState.rollChance(65)) {
                changeState(24);
                break;
              }
              chooseRandomAction();
              break;
            }
            if (isInRangeAndReady(450, 21)) {
              if (InputState.rollChance(65)) {
                changeState(27);
                break;
              }
              chooseRandomAction();
              break;
            }
            if (InputState.rollChance(40)) {
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            chooseRandomAction();
          }
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          if (leftWallType != 11 && rightWallType != 11) {
            if (ceilingTileType != 11 && floorTileType != 11) {
              if (isWithinDistance(50, GameState.playerIndex)) {
                changeState(6);
                break;
              }
              if (isInRangeAndReady(300, 21)) {
                if (InputState.rollChance(65)) {
                  changeState(24);
                  break;
                }
                chooseRandomAction();
                break;
              }
              if (isInRangeAndReady(450, 21)) {
                if (InputState.rollChance(65)) {
                  changeState(27);
                  break;
                }
                chooseRandomAction();
                break;
              }
              if (isBlockedByTile() && (state == 1 || state == 2 || state == 5)
                  || (moveVertically(-1, true) || moveVertically(1, true)) && (state == 3 || state == 4 || state == 6)) {
                chooseRandomAction();
                break;
              }
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            if (rightWallType == 11) {
              changeState(3);
              break;
            }
            changeState(1);
            break;
          }
          changeState(3);
          break;
        case 20:
          if (frameReady) {
            if (InputState.randomInt(2) == 0) {
              changeState(0);
              subCounter = 1;
              break;
            }
            changeState(6);
          }
          break;
        case 24:
          if (frameReady) {
            changeState(25);
          }
          break;
        case 25:
          tryMeleeHit();
          if (frameReady) {
            changeState(26);
          }
          break;
        case 26:
          if (frameReady) {
            changeState(20);
          }
          break;
        case 27:
          if (frameReady) {
            spawnEffect(21, 0, flags[0], 0, -70, groupId + 1);
            changeState(28);
          }
          break;
        case 28:
          // Fires a projectile every sixth tick, eighteen ticks in total.
          stateCounter++;
          if (stateCounter % 6 == 0) {
            // The offset is the player's pixel offset shortened by 30 px on the near side, so each
            // shot appears beside the player at their posY: with the player 300 px to the right of
            // a boss facing right, the shot starts at offset 270, 30 px short of the player.
            int spawned = spawnActor(unitType, 30, flags[0], (target.posX - posX >> 8) + (flags[0] ? 30 : -30), target.posY - posY >> 8,
                groupId + 1);
            if (spawned >= 0) {
              GameState.actors[spawned].canMove = false;
            }
          }
          if (stateCounter >= 18) {
            setFrameHold(true);
            stateCounter = 0;
            changeState(29);
            break;
          }
          setFrameHold(false);
          break;
        case 29:
          if (frameReady) {
            changeState(20);
          }
          break;
        case 30:
          tryMeleeHit();
          if (frameReady) {
            flags[3] = false;
            // unitType -1 makes updateFrame() skip the slot as well as clearing flags[3].
            unitType = -1;
          }
          break;
        case 31:
          if (frameReady) {
            changeState(20);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Boss type 3 starts melee within 150 px (hit tested only in state 25) and, within 450 px at
   * 65%, shows effect 21 22 px in front and 40 px up before entering state 27, whose hit is tested
   * in state 28. States 30–33 form a sequence that waits in 32 for posZ to return to 0 before
   * recovering.
   */
  private void runBossAiType3() {
    Actor target = GameState.actors[GameState.playerIndex];
    if (!updateSpecialStates() && !updateTargetLock()) {
      switch (state) {
        case 0:
          if (GameState.inputEnabled && frameReady && (isInAttackRange(target, 200) || isOutOfAttackRange(target, 200))) {
            if (!isFacingTarget(target)) {
              setFacing(!flags[0]);
            }
            if (isWithinDistance(50, GameState.playerIndex)) {
              changeState(6);
              break;
            }
            if (isInRangeAndReady(150, 21)) {
              if (InputState.rollChance(65)) {
                changeState(24);
                break;
              }
              chooseRandomAction();
              break;
            }
            if (isInRangeAndReady(450, 21)) {
              if (InputState.rollChance(65)) {
                spawnEffect(21, 0, flags[0], flags[0] ? -22 : 22, -40, groupId + 1);
                changeState(27);
                break;
              }
              chooseRandomAction();
              break;
            }
            if (InputState.rollChance(40)) {
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            chooseRandomAction();
          }
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          if (leftWallType != 11 && rightWallType != 11) {
            if (ceilingTileType != 11 && floorTileType != 11) {
              if (isWithinDistance(50, GameState.playerIndex)) {
                changeState(6);
                break;
              }
              if (isInRangeAndReady(150, 21)) {
                if (InputState.rollChance(65)) {
                  changeState(24);
                  break;
                }
                chooseRandomAction();
                break;
              }
              if (isInRangeAndReady(450, 21)) {
                if (InputState.rollChance(65)) {
                  spawnEffect(21, 0, flags[0], flags[0] ? -22 : 22, -40, groupId + 1);
                  changeState(27);
                  break;
                }
                chooseRandomAction();
                break;
              }
              if (isBlockedByTile() && (state == 1 || state == 6)
                  || (moveVertically(-1, true) || moveVertically(1, true)) && (state == 2 || state == 3 || state == 4 || state == 5)) {
                chooseRandomAction();
                break;
              }
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            if (rightWallType == 11) {
              changeState(3);
              break;
            }
            changeState(1);
            break;
          }
          changeState(3);
          break;
        case 20:
          if (frameReady) {
            if (InputState.randomInt(2) == 0) {
              changeState(0);
              subCounter = 1;
              break;
            }
            changeState(6);
          }
          break;
        case 24:
          if (frameReady) {
            changeState(25);
          }
          break;
        case 25:
          tryMeleeHit();
          if (frameReady) {
            changeState(26);
          }
          break;
        case 26:
          if (frameReady) {
            changeState(20);
          }
          break;
        case 27:
          if (frameReady) {
            changeState(28);
          }
          break;
        case 28:
          tryMeleeHit();
          if (frameReady) {
            changeState(29);
          }
          break;
        case 29:
          if (frameReady) {
            changeState(20);
          }
          break;
        case 30:
          if (frameReady) {
            changeState(31);
          }
          break;
        case 31:
          if (frameReady) {
            changeState(32);
          }
          break;
        case 32:
          if (posZ >= 0) {
            changeState(33);
          }
          break;
        case 33:
          if (frameReady) {
            changeState(20);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Boss type 18 skips updateSpecialStates and updateTargetLock and calls tryCounterAttack
   * directly, so its hurt and death states (3, 4, 6) are handled in its own switch. Within 340 ×
   * 56 px it strikes through states 7–9 when InputState.checkTimer(1000) allows; within 1600 × 56
   * px it fires a volley of three state-14 shots through states 10–12; otherwise pickRandomMove
   * chooses state 1 or 2. Its range test uses 240, i.e. 720 px vertically.
   */
  private void runBossAiType18() {
    Actor target = GameState.actors[GameState.playerIndex];
    if (!tryCounterAttack()) {
      switch (state) {
        case 0:
          if (GameState.inputEnabled && frameReady && (isInAttackRange(target, 240) || isOutOfAttackRange(target, 240))) {
            if (!isFacingTarget(target)) {
              setFacing(!flags[0]);
            }
            if (isInRangeAndReady(340, 56)) {
              if (InputState.checkTimer(1000)) {
                changeState(7);
                break;
              }
              pickRandomMove();
              break;
            }
            if (isInRangeAndReady(1600, 56)) {
              // A shotCount below 3 starts a volley at once; a completed volley leaves it at 3,
              // after which a new volley also needs checkTimer(3000).
              if (Game.shotCount < 3) {
                changeState(10);
                break;
              }
              if (InputState.checkTimer(3000)) {
                changeState(10);
                break;
              }
              pickRandomMove();
              break;
            }
            pickRandomMove();
          }
          break;
        case 1:
        case 2:
          if (frameReady) {
            if (isInRangeAndReady(340, 56)) {
              if (InputState.checkTimer(1000)) {
                changeState(7);
                break;
              }
              changeState(0);
              break;
            }
            if (isInRangeAndReady(1600, 56)) {
              if (Game.shotCount < 3) {
                changeState(10);
                break;
              }
              if (InputState.checkTimer(3000)) {
                changeState(10);
                break;
              }
              changeState(0);
              break;
            }
            // Walking stops when the vertical wall record on the side given by the sign of velY is
            // blocked.
            if (isBlockedVertical(velY < 0)) {
              changeState(0);
            }
          }
          break;
        case 3:
          if (frameReady) {
            if (hitPoints <= 0) {
              changeState(4);
              break;
            }
            changeState(0);
          }
          break;
        case 4:
          if (frameReady) {
            changeState(6);
          }
          break;
        case 5:
          if (frameReady) {
            if (InputState.randomInt(2) == 0) {
              changeState(0);
              subCounter = 1;
              break;
            }
            changeState(1);
          }
          break;
        case 6:
          finishDeath();
          break;
        case 7:
          if (frameReady) {
            changeState(8);
          }
          break;
        case 8:
          {
            tryMeleeHit();
            if (frameReady) {
              // The strike spawns a same-type actor in state 13, 110 px ahead and 50 px lower in
              // posY, which runs tryMeleeHit until its frameReady.
              int spawned = spawnActor(unitType, 13, flags[0], flags[0] ? -110 : 110, 50, groupId + 1);
              if (spawned >= 0) {
                GameState.actors[spawned].canMove = false;
              }
              changeState(9);
            }
            break;
          }
        case 9:
          if (frameReady) {
            subCounter = 0;
            InputState.checkTimer(0);
            changeState(0);
          }
          break;
        case 10:
          if (frameReady) {
            Game.shotCount = 0;
            changeState(11);
          }
          break;
        case 11:
          {
            tryMeleeHit();
            if (frameReady) {
              // The first shot fires on the first frameReady call of state 11; shots two and three
              // each wait for checkTimer(1000) and then call checkTimer(0); once shotCount is 3
              // the default branch moves to state 12.
              switch (Game.shotCount) {
                case 0:
                  {
                    int spawned = spawnActor(unitType, 14, flags[0], flags[0] ? 78 : 70, 0, groupId + 1);
                    if (spawned >= 0) {
                      // Shots start 302 px up (-77312 >> 8) with jumpSpeed 8, and store the
                      // player's raw position at firing time in pushX and pushY for the step in
                      // state 14.
                      GameState.actors[spawned].posZ = -77312;
                      GameState.actors[spawned].jumpSpeed = 8;
                      GameState.actors[spawned].canMove = false;
                      GameState.actors[spawned].pushX = target.posX;
                      GameState.actors[spawned].pushY = target.posY;
                    }
                    Game.shotCount++;
                    break;
                  }
                case 1:
                case 2:
                  if (InputState.checkTimer(1000)) {
                    int spawned = spawnActor(unitType, 14, flags[0], flags[0] ? 78 : 70, 0, groupId + 1);
                    if (spawned >= 0) {
                      GameState.actors[spawned].posZ = -77312;
                      GameState.actors[spawned].jumpSpeed = 8;
                      GameState.actors[spawned].canMove = false;
                      GameState.actors[spawned].pushX = target.posX;
                      GameState.actors[spawned].pushY = target.posY;
                    }
                    Game.shotCount++;
                    InputState.checkTimer(0);
                  }
                  break;
                default:
                  changeState(12);
                  break;
              }
            }
            break;
          }
        case 12:
          if (frameReady) {
            // The next state is chosen from the player's posY: state 1 when the boss's posY is
            // larger, state 2 when smaller, no change when equal.
            if (posY > target.posY) {
              changeState(1);
            } else if (posY < target.posY) {
              changeState(2);
            }
            InputState.checkTimer(0);
          }
          break;
        case 13:
          tryMeleeHit();
          if (frameReady) {
            flags[3] = false;
          }
          break;
        case 14:
          {
            // Homing shot: drifts left while tracking the stored target height.
            int[] step = InputState.moveTowards(pushX, pushY, posX, posY, 5120);
            // posX drops by 6400 raw (25 px) on every call whatever the facing, while the Y step
            // comes from moveTowards with speed 5120 (20 px).
            posX -= 6400;
            posY += step[1];
            // The shot ends on a hit, when it leaves the screen, or once posZ is no longer
            // negative; pushX and pushY are zeroed because resetState does not touch them when the
            // slot is reused.
            if (!tryMeleeHit() && !releaseCarriedItem() && posZ < 0) {
              break;
            }
            pushX = 0;
            pushY = 0;
            flags[3] = false;
            break;
          }
        case 15:
          if (frameReady) {
            changeState(0);
          }
          break;
        case 16:
          if (frameReady) {
            changeState(0);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Even choice between states 1 and 2 from randomInt(2).
   */
  private void pickRandomMove() {
    if (InputState.randomInt(2) == 0) {
      changeState(1);
    } else {
      changeState(2);
    }
  }

  /**
   * Retires the actor at frameReady; used by types 5, 17 and 21.
   */
  private void removeWhenFinished() {
    if (frameReady) {
      unitType = -1;
      flags[3] = false;
    }
  }

  /**
   * Strict bounds: the player must be less than 800 px away horizontally and less than 480 px
   * vertically. Classes 12, 14 and 15 gate pushPlayerOut and tryCounterAttack on it, class 13
   * gates pushPlayerOut, and class 20 its whole behaviour.
   */
  private boolean isNearPlayer() {
    return Math.abs(posX - GameState.actors[GameState.playerIndex].posX) >> 8 < 800
        && Math.abs(posY - GameState.actors[GameState.playerIndex].posY) >> 8 < 480;
  }

  /**
   * Keeps the player out of a solid actor horizontally. It acts only when the player has flags[2]
   * and flags[3], their state is solid, and the vertical extents overlap, using the player's draw
   * Y (posY + posZ) for their top. The player is pushed back on the side they are on: with this
   * actor at 500 px, bounds[0] = -25 and the player's bounds[2] = 20, the limit is 455 px, so a
   * player at 470 px is set to 455 px. The move probes and snapToSlope then settle the player
   * against tiles at the new spot.
   */
  private boolean pushPlayerOut() {
    boolean pushed = false;
    Actor target = GameState.actors[GameState.playerIndex];
    if (target != null && target.flags[2] && target.flags[3] && target.actions.isSolidState(target.state)
        && posY + (bounds[1] << 8) <= target.posY + (target.bounds[3] << 8)
        && posY + (bounds[3] << 8) >= target.getDrawY() + (target.bounds[1] << 8)) {
      if (posX > target.posX) {
        int limit = posX + (bounds[0] - target.bounds[2] << 8);
        if (target.posX > limit) {
          target.posX = limit;
          target.moveHorizontally(-1, false);
          target.moveVertically(1, false);
          target.snapToSlope(true);
          pushed = true;
        }
      } else {
        int limit = posX + (bounds[2] - target.bounds[0] << 8);
        if (target.posX < limit) {
          target.posX = limit;
          target.moveHorizontally(1, false);
          target.moveVertically(1, false);
          target.snapToSlope(true);
          pushed = true;
        }
      }
    }
    return pushed;
  }

  private void shakeOnHeavyFrame() {
    if (actions.getActionParam(state, subState, 3) == 6) {
      DialogScreen.startVerticalShake(3, 8);
    }
  }

  /**
   * Returns true when the caller's state machine should skip this call: during a cutscene
   * (isPaused), after tryCounterAttack reports a hit reaction, or when the current state is one of
   * states 6–17 and 21–23 handled below. Solid actors push the player out first on every call that
   * is not paused.
   */
  private boolean updateSpecialStates() {
    boolean handled = true;
    if (!isPaused()) {
      if (actions.isSolidState(state)) {
        pushPlayerOut();
      }
      if (!tryCounterAttack()) {
        switch (state) {
          case 6:
            {
              Actor target = GameState.actors[GameState.playerIndex];
              if (isAtScreenEdge() || isBlockedSide(velX < 0)) {
                if (tryEvade(target)) {
                  setFacing(!flags[0]);
                } else {
                  setFacing(flags[0]);
                }
              }
              if (frameReady) {
                changeState(0);
              }
              break;
            }
          case 7:
            if (frameReady) {
              changeState(0);
            }
            break;
          case 8:
            // States 8, 9, 12, 10 and 13 run in that order: below 60 px height (-15360 raw) the
            // actor gets jumpSpeed -20 and gravity 1 and enters 9; at 110 px (-28160) jumpSpeed
            // drops to 0 and it waits in 12 until the player leaves states 28–30, then takes
            // jumpSpeed 20 and gravity 5 in state 10 and reaches 13 at posZ 0.
            if (posZ > -15360) {
              jumpSpeed = -20;
              gravity = 1;
              changeState(9);
            }
            break;
          case 9:
            if (posZ <= -28160) {
              jumpSpeed = 0;
              changeState(12);
            }
            break;
          case 10:
            if (posZ >= 0) {
              changeState(13);
            }
            break;
          case 11:
            if (frameReady) {
              changeState(10);
            }
            break;
          case 12:
            {
              Actor target = GameState.actors[GameState.playerIndex];
              if (target.state != 28 && target.state != 29 && target.state != 30) {
                jumpSpeed = 20;
                gravity = 5;
                changeState(10);
              }
              break;
            }
          case 13:
            // Since state is 13 here, the test reduces to "neither the horizontal nor the vertical
            // wall on the side of travel is blocked"; then the actor waits for frameReady and
            // moves to 15, while a blocked actor has posZ forced to 0 and returns to state 0 at
            // once.
            if (!isBlockedSide(velX < 0) && !isBlockedVertical(velY < 0) || state == 0) {
              if (frameReady) {
                changeState(15);
              }
              break;
            }
            posZ = 0;
            changeState(0);
            break;
          case 14:
            if (frameReady) {
              if (hitPoints > 0) {
                changeState(15);
                break;
              }
              int pick = InputState.randomInt(3);
              changeState((new int[] {21, 22, 23})[pick]);
            }
            break;
          case 15:
            if (frameReady) {
              changeState(0);
            }
            break;
          case 16:
            if (frameReady) {
              changeState(14);
            }
            break;
          case 17:
            {
              // State 17 waits until the actor reaches the screen edge or a blocked wall in its
              // travel direction, then sets jumpSpeed 30 and enters state 10, or calls onDeath
              // directly when no HP is left; the shake starts in both cases.
              if (!isAtScreenEdge() && !isBlockedSide(velX < 0)) {
                break;
              }
              jumpSpeed = 30;
              if (hitPoints > 0) {
                changeState(10);
              } else {
                onDeath();
              }
              DialogScreen.startVerticalShake(6, 8);
              break;
            }
          case 21:
          case 22:
          case 23:
            finishDeath();
            break;
          default:
            handled = false;
            break;
        }
      }
    }
    return handled;
  }

  /**
   * playSound(16) is called on every call spent in a death state, not once; onDeath runs on a call
   * where frameReady is set.
   */
  private void finishDeath() {
    SoundManager.playSound(16);
    if (frameReady) {
      onDeath();
    }
  }

  /**
   * Does nothing during a map transition. A configured death event (getDeathEvent >= 0) replaces
   * the normal bookkeeping, and the actor is removed only if the event reports running, otherwise
   * it stays live. Without an event, boss types lower Game.bossesLeft and set bossesCleared at
   * zero, which lets class 6/7 doors leave state 0; then the actor is removed, recorded as a kill
   * and effect 5 is spawned at its position.
   */
  private void onDeath() {
    if (!GameState.isTransitioning) {
      if (targetLockId != -1) {
        GameState.removeTarget(targetLockId);
      }
      if (Game.getDeathEvent(secondaryParam) >= 0) {
        GameState.actorMap.runEvent(Game.getDeathEvent(secondaryParam));
        if (GameState.actorMap.eventRunning) {
          flags[3] = false;
          Game.recordKill(this);
          GameState.actorMap.spawnEffectAt(5, posX, posY + ((getBounds(false)[0] + getBounds(false)[2]) / 2 << 8), groupId + 1);
        }
      } else {
        if (Camera.isBossType(unitType)) {
          Game.bossesLeft--;
          GameState.bossActorIndex = -1;
          // Clamped to 0 so extra boss kills never drive the count negative.
          if (Game.bossesLeft <= 0) {
            Game.bossesLeft = 0;
            Game.bossesCleared = true;
          }
        }
        flags[3] = false;
        Game.recordKill(this);
        GameState.actorMap.spawnEffectAt(5, posX, posY + ((getBounds(false)[0] + getBounds(false)[2]) / 2 << 8), groupId + 1);
        GameState.menuScreen.resetBlink();
      }
    }
  }

  /**
   * Only actors with canMove take part. An actor with a lock releases it once the player is 500 px
   * or more away horizontally or 200 px vertically. An actor without one, inside that range, joins
   * the target queue through addTarget(index), or when the queue is full calls tryEvade and
   * returns its result; only that path reports true to the AI.
   */
  private boolean updateTargetLock() {
    boolean evaded = false;
    Actor target = GameState.actors[GameState.playerIndex];
    if (canMove) {
      if (targetLockId != -1) {
        if (Math.abs(posX - target.posX) >= horizontalRange || Math.abs(posY - target.posY) >= verticalRange) {
          GameState.removeTarget(targetLockId);
        }
      } else if (Math.abs(posX - target.posX) < horizontalRange && Math.abs(posY - target.posY) < verticalRange) {
        if (GameState.isTargetQueueFull()) {
          if (tryEvade(target)) {
            evaded = true;
          }
        } else {
          GameState.addTarget(index);
        }
      }
    }
    return evaded;
  }

  /**
   * Seven outcomes from randomInt(7): state 1 facing left, state 1 facing right, or states 2, 3,
   * 6, 4 or 5 with facing unchanged. The idle fields are restarted after every pick.
   */
  private void chooseRandomAction() {
    switch (InputState.randomInt(7)) {
      case 0:
        setFacing(true);
        changeState(1);
        break;
      case 1:
        setFacing(false);
        changeState(1);
        break;
      case 2:
        changeState(2);
        break;
      case 3:
        changeState(3);
        break;
      case 4:
        changeState(6);
        break;
      case 5:
        changeState(4);
        break;
      case 6:
        changeState(5);
        break;
      default:
        break;
    }
    idleTicks = 0;
    idleLimit = InputState.nextRandom() * 5;
    isIdleMode = true;
  }

  /**
   * actorClass 3 enemies: the decision tree of runAiStrategyA without the spawn sequence, with 50
   * px triggering state 6, a 150 × 21 px melee chain at 65%, and a chase to 150 px on 40% of idle
   * calls; the walk states use the same solid-actor wall rule as the bosses.
   */
  private void runAiBasic() {
    Actor target = GameState.actors[GameState.playerIndex];
    if (!updateSpecialStates() && !updateTargetLock()) {
      switch (state) {
        case 0:
          if (GameState.inputEnabled && frameReady && (isInAttackRange(target, 200) || isOutOfAttackRange(target, 200))) {
            if (!isFacingTarget(target)) {
              setFacing(!flags[0]);
            }
            if (isWithinDistance(50, GameState.playerIndex)) {
              changeState(6);
              break;
            }
            if (isInRangeAndReady(150, 21)) {
              if (InputState.rollChance(65)) {
                changeState(24);
                break;
              }
              chooseRandomAction();
              break;
            }
            if (InputState.rollChance(40)) {
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            chooseRandomAction();
          }
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          if (leftWallType != 11 && rightWallType != 11) {
            if (ceilingTileType != 11 && floorTileType != 11) {
              if (isWithinDistance(50, GameState.playerIndex)) {
                changeState(6);
                break;
              }
              if (isInRangeAndReady(150, 21)) {
                if (InputState.rollChance(65)) {
                  changeState(24);
                  break;
                }
                chooseRandomAction();
                break;
              }
              if (isBlockedByTile() && (state == 1 || state == 2 || state == 5)
                  || (moveVertically(-1, true) || moveVertically(1, true)) && (state == 3 || state == 4 || state == 6)) {
                chooseRandomAction();
                break;
              }
              if (frameReady) {
                chaseTarget(target, 150);
              }
              break;
            }
            if (rightWallType == 11) {
              changeState(3);
              break;
            }
            changeState(1);
            break;
          }
          changeState(3);
          break;
        case 20:
          if (frameReady) {
            if (InputState.randomInt(2) == 0) {
              changeState(0);
              subCounter = 1;
              break;
            }
            changeState(6);
          }
          break;
        case 24:
          tryMeleeHit();
          if (frameReady) {
            changeState(25);
          }
          break;
        case 25:
          tryMeleeHit();
          if (frameReady) {
            changeState(26);
          }
          break;
        case 26:
          tryMeleeHit();
          if (frameReady) {
            changeState(20);
          }
          break;
        case 31:
          if (frameReady) {
            changeState(20);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Claims the first idle slot (flags[3] false) from firstEnemySlot up to but not including
   * lastEnemySlot and copies this actor's identity into it: friendliness, monster and secondary
   * ids, pairIds, class, boss and gate flags. Offsets are pixels added to this actor's raw
   * position. Returns the slot, or -1 when every slot in the range is live, which callers check
   * before touching the new actor.
   */
  final int spawnActor(int type, int startState, boolean facingLeft, int offsetX, int offsetY, int group) {
    int slot = GameState.actorMap.firstEnemySlot;
    while (slot < GameState.actorMap.lastEnemySlot) {
      if (GameState.actors[slot].flags[3]) {
        slot++;
        continue;
      }
      Actor spawned = GameState.actors[slot];
      spawned.resetState();
      spawned.isFriendly = this.isFriendly;
      spawned.flags[0] = facingLeft;
      spawned.flags[1] = false;
      spawned.flags[2] = true;
      spawned.flags[3] = true;
      spawned.posX = posX + (offsetX << 8);
      spawned.posY = posY + (offsetY << 8);
      spawned.posZ = posZ;
      spawned.monsterId = monsterId;
      spawned.secondaryParam = secondaryParam;
      spawned.pairIds[0] = pairIds[0];
      spawned.pairIds[1] = pairIds[1];
      spawned.actorClass = actorClass;
      spawned.isStatic = isStatic;
      spawned.isBoss = isBoss;
      spawned.isGate = isGate;
      spawned.isClosedGate = isClosedGate;
      spawned.groupId = group;
      // setType comes last because changeState reads flags[0] and flags[1] to mirror the loaded
      // velocities. After resetState unitType is 0, so a spawn of type 0 keeps the slot's previous
      // actions sheet.
      spawned.setType(type, startState);
      Game.log("creat Actor ID=(" + slot + ") type=" + type + " state=" + startState + "-----Began=" + GameState.actorMap.firstEnemySlot);
      return slot;
    }
    Game.log("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
    return -1;
  }

  /**
   * Returns a slot to an idle baseline. It leaves actions, effects, index, actorIndex,
   * displayHitPoints, startX, facingSpeed, the recorded wall and floor types, isLocked,
   * targetLockId and the idle and push fields alone, so a reused slot keeps those from its last
   * user unless the spawner sets them.
   */
  void resetState() {
    unitType = 0;
    state = -1;
    for (int n = 0; n < 4; n++) {
      flags[n] = false;
      bounds[n] = 0;
      boundsCopy[n] = 0;
      boundsOffset[n] = 0;
    }
    isSolid = false;
    isFriendly = false;
    monsterId = 0;
    secondaryParam = 0;
    pairIds[0] = 0;
    pairIds[1] = 0;
    posX = 0;
    posY = 0;
    posZ = 0;
    actorClass = 0;
    groupId = 0;
    hitPoints = 0;
    maxHitPoints = 0;
    moveCounter = 0;
    minX = 0;
    minY = 0;
    targetType = 0;
    velX = 0;
    velY = 0;
    jumpSpeed = 0;
    accelX = 0;
    accelY = 0;
    gravity = 0;
    stateCounter = 0;
    subCounter = 0;
    delayTicks = 0;
    cooldown = 0;
    skillId = 0;
    comboCount = 0;
    holdTicks = 0L;
    scriptIndex = -1;
    pendingReset = false;
    frameIndex = 0;
    actionPhase = 0;
    attackPower = 0;
    subState = 0;
    hasFinishedFrame = false;
    frameReady = false;
    spareFlag = false;
    hasAttacked = false;
    isAttacking = false;
    isPlayerAttack = false;
    isPrimaryHit = false;
    canMove = true;
    canTurn = true;
    canJump = true;
    isStatic = false;
    isBoss = false;
    isGate = false;
    isClosedGate = false;
    clampToScreen = false;
    baseSpeed = 100;
  }

  /**
   * Swaps the SpriteSheet only when the type changes, then restarts the state through changeState
   * in both cases.
   */
  final void setType(int newType, int newState) {
    if (unitType == newType) {
      changeState(newState);
    } else {
      unitType = newType;
      actions = GameState.spriteSheets[unitType];
      changeState(newState);
    }
  }

  /**
   * One record is eleven shorts: type, state, flag bits, monsterId, secondaryParam, two pair ids,
   * x and y in pixels, class, group. Flag bits: 1 face left, 2 flip vertical, 4 flags[2], 8 live,
   * 0x20 solid, 0x40 friendly. A negative type leaves the slot unconfigured apart from a fresh
   * EffectPool.
   */
  void loadFromData(short[] data, int offset, int id) {
    // A fresh EffectPool is made for every record, negative types included, so each slot owns its
    // own effects queue.
    effects = new EffectPool();
    effects.clearEntries();
    this.actorIndex = id;
    index = this.actorIndex;
    int cursor = offset;
    spriteIndex = data[cursor++];
    if (spriteIndex >= 0) {
      unitType = spriteIndex;
      actions = GameState.spriteSheets[unitType];
      state = data[cursor++];
      short flagBits = data[cursor++];
      flags[0] = (flagBits & 1) != 0;
      flags[1] = (flagBits & 2) != 0;
      flags[2] = (flagBits & 4) != 0;
      flags[3] = (flagBits & 8) != 0;
      isSolid = (flagBits & 0x20) != 0;
      this.isFriendly = (flagBits & 0x40) != 0;
      // facingSpeed starts as plus or minus baseSpeed by facing; setFacing negates it on each
      // turn.
      facingSpeed = flags[0] ? -baseSpeed : baseSpeed;
      monsterId = data[cursor++];
      secondaryParam = data[cursor++];
      pairIds[0] = data[cursor++];
      pairIds[1] = data[cursor++];
      // Record positions are pixels and become fixed point here: x 120 is stored as 30720.
      posX = data[cursor++] << 8;
      posY = data[cursor++] << 8;
      posZ = 0;
      actorClass = data[cursor++];
      groupId = data[cursor];
      // initStats and initAppearance run before the stage override below, so they see the record's
      // monsterId while every later lookup sees the override.
      Game.initStats(this);
      Game.initAppearance(this);
      isStatic = actorClass == 1;
      // Classes 3, 4, 11, 12, 13, 14, 15, 20 and 24 get hit points; class 4 is the boss class and
      // also sets isPrimaryHit.
      boolean hasHealth = actorClass == 3 || actorClass == 11 || actorClass == 12 || actorClass == 13 || actorClass == 14
          || actorClass == 15 || actorClass == 20 || actorClass == 24 || actorClass == 4;
      boolean bossClass = actorClass == 4;
      isBoss = bossClass;
      isPrimaryHit = bossClass;
      isGate = actorClass == 6 || actorClass == 7;
      isClosedGate = actorClass == 7;
      scriptIndex = -1;
      stateCounter = 0;
      subCounter = 0;
      moveCounter = 0;
      changeState(state);
      if (hasHealth) {
        // The override table is indexed by the stage id split at hundreds: stage 204 reads
        // monsterOverrides[2][4], and only a positive entry replaces monsterId.
        short override = Game.monsterOverrides[GameState.stageId / 100][GameState.stageId % 100];
        if (override > 0) {
          monsterId = override;
        }
        hitPoints = Game.getEnemyMaxHp(monsterId, isBoss);
        maxHitPoints = hitPoints;
        // Health actors starting in state 2 record their start X, the anchor that class 13
        // measures its horizontal reversal in states 2 and 3 against.
        if (state == 2) {
          startX = posX;
        }
      }
      if (actorClass == 25) {
        GameState.exitActorIndex = index;
      }
    }
  }

  /**
   * True on the last phase of the cell that lies framesFromEnd cells before the end of the state:
   * with cellCounts 30 and framesFromEnd 5, subState must be 25 and actionPhase must equal that
   * cell's duration minus 1. Types 1, 39 and 45 use it to time sounds.
   */
  final boolean isAtFrameFromEnd(int framesFromEnd) {
    return subState == actions.cellCounts[state] - framesFromEnd && actionPhase == actions.getDuration(state, subState) - 1;
  }

  /**
   * Probes tiles and solid actors beside the body box in direction dir (-1 left, 1 right) and
   * snaps posX against the first blocker. Tile value 0 is treated as blocking and any other value
   * as passable; extend probes one pixel beyond the edge. The result is true when the final tile
   * or actor record is 0 or 11, and the wall type for that side is updated whenever a hit is
   * recorded.
   */
  final boolean moveHorizontally(int dir, boolean extend) {
    if (canMove) {
      int edgeX = posX >> 8;
      if (dir < 0) {
        edgeX += boundsOffset[0];
        if (extend) {
          edgeX--;
        }
      } else if (dir > 0) {
        edgeX += boundsOffset[2];
        if (extend) {
          edgeX++;
        }
      }
      int column;
      // Integer division truncates toward zero, so a negative edge would land in column 0; mapping
      // it to -1 keeps the area left of the map apart from the first column.
      if (edgeX < 0) {
        column = -1;
      } else {
        column = edgeX / TileMap.tileWidth();
      }
      // Rows span the body box from one pixel below its top to its bottom and are scanned upward
      // from the bottom row until a blocking tile is found.
      int topRow = ((posY >> 8) + boundsOffset[1] + 1) / TileMap.tileHeight();
      int row = ((posY >> 8) + boundsOffset[3]) / TileMap.tileHeight();
      byte tile = 0;
      boolean hit;
      while (true) {
        if (row < topRow) {
          hit = extend;
          break;
        }
        tile = TileMap.getTile(column, row);
        if (tile != 0) {
          row--;
          continue;
        }
        // Moving right puts the body's right edge one pixel before the blocking column; moving
        // left, or dir 0 while facing left, steps one column right and puts the left edge at that
        // column's start. dir 0 facing right records the hit without moving.
        if (dir != -1 && (dir != 0 || !flags[0])) {
          if (dir == 1) {
            posX = column * TileMap.tileWidth() - 1 - boundsOffset[2] << 8;
          }
        } else {
          column++;
          posX = column * TileMap.tileWidth() - boundsOffset[0] << 8;
        }
        hit = true;
        break;
      }
      // Solid actors are checked after tiles and override them: a live, solid, different actor
      // whose body box overlaps on the probed side moves posX to one pixel outside it and records
      // 11.
      int slot = GameState.actorMap.firstSolidSlot;
      while (slot < GameState.actorMap.lastSolidSlot) {
        Actor other = GameState.actors[slot];
        if (other == null || !other.flags[3] || other.index == index || !other.isSolid
            || !overlapsBody(other.posX, other.posY, other.getBodyBounds(false), extend ? 1 : 0, 0, dir == -1 ? 0 : 1)) {
          slot++;
          continue;
        }
        if (dir == -1) {
          if (posX > other.posX) {
            posX = other.posX + (other.getBodyBounds(false)[2] - boundsOffset[0] + 1 << 8);
          }
        } else if (dir == 1 && posX < other.posX) {
          posX = other.posX + (other.getBodyBounds(false)[0] - boundsOffset[2] - 1 << 8);
        }
        tile = 11;
        hit = true;
        break;
      }
      // Only a hit rewrites the wall record; with extend true a clear probe still counts as a hit
      // and records the passable tile it last read, which clears an earlier blocked record.
      if (hit) {
        if (dir == -1) {
          leftWallType = tile;
        } else if (dir == 1) {
          rightWallType = tile;
        }
      }
      return tile == 0 || tile == 11;
    }
    return false;
  }

  final boolean isBlockedSide(boolean left) {
    // A side counts as blocked when its recorded type is 0 (tile) or 11 (solid actor).
    return (leftWallType == 0 && left || rightWallType == 0 && !left) || (leftWallType == 11 && left || rightWallType == 11 && !left);
  }

  public final int getDrawY() {
    // posZ is negative above the ground, so the drawn Y moves up by the height.
    return posY + posZ;
  }

  /**
   * Same slot search as spawnActor, but the new actor gets a neutral identity (monsterId 0, class
   * 0, not friendly, not boss or gate), so its behaviour comes from its unitType alone. Returns -1
   * when no slot is free.
   */
  final int spawnEffect(int type, int startState, boolean facingLeft, int offsetX, int offsetY, int group) {
    int slot = GameState.actorMap.firstEnemySlot;
    while (slot < GameState.actorMap.lastEnemySlot) {
      if (GameState.actors[slot].flags[3]) {
        slot++;
        continue;
      }
      Actor spawned = GameState.actors[slot];
      spawned.resetState();
      spawned.flags[0] = facingLeft;
      spawned.flags[1] = false;
      spawned.flags[2] = true;
      spawned.flags[3] = true;
      spawned.posX = posX + (offsetX << 8);
      spawned.posY = posY + (offsetY << 8);
      spawned.posZ = posZ;
      spawned.monsterId = 0;
      spawned.secondaryParam = 0;
      spawned.pairIds[0] = 0;
      spawned.pairIds[1] = 0;
      spawned.actorClass = 0;
      spawned.isStatic = false;
      spawned.isBoss = false;
      spawned.isGate = false;
      spawned.isClosedGate = false;
      spawned.groupId = group;
      spawned.setType(type, startState);
      Game.log("creat Actor ID=(" + slot + ") type=" + type + " state=" + startState + "-----Began=" + GameState.actorMap.firstEnemySlot);
      return slot;
    }
    Game.log("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
    return -1;
  }

  /**
   * Acts only for actors put into an arena (clampToScreen). The right bound is scrollMaxX + 800
   * px. posX is pushed back so the frame box stays inside.
   */
  final boolean clampToScreenEdge(int dir) {
    // dir picks the edge tested: negative tests the left frame edge against scrollMinX, positive
    // the right edge against scrollMaxX + 800, and dir 0 never clamps. Example: scrollMaxX 1200
    // and bounds[2] 25 with the right edge at 2000 px while moving right puts posX at (2000 - 25)
    // << 8.
    boolean clamped;
    if (!clampToScreen) {
      clamped = false;
    } else {
      int x = posX >> 8;
      int edge = (dir < 0 ? getBounds(false)[0] : getBounds(false)[2]) + x;
      if (edge >= GameState.scrollMaxX + 800 && dir > 0) {
        posX = GameState.scrollMaxX + 800 - getBounds(false)[2] << 8;
        clamped = true;
      } else if (edge <= GameState.scrollMinX && dir < 0) {
        posX = GameState.scrollMinX - getBounds(false)[0] << 8;
        clamped = true;
      } else {
        clamped = false;
      }
    }
    return clamped;
  }

  /**
   * Vertical counterpart of isWithinDistance: |posY - other.posY| <= distance << 8, ignoring posZ.
   */
  final boolean isDistanceWithin(int distance, int actorId) {
    return Math.abs(posY - GameState.actors[actorId].posY) <= distance << 8;
  }

  final boolean moveVertically(int dir, boolean extend) {
    // Vertical counterpart of moveHorizontally across the columns under the body box; it does
    // nothing while delayTicks is positive. Moving up, only tile 0 blocks; moving down, tile 0
    // blocks, and tile 1 also blocks when canTurn is true. The result is true when the recorded
    // value is 0 or 11, or 1 when moving down.
    boolean moved;
    if (!canMove) {
      moved = false;
    } else {
      if (delayTicks <= 0) {
        int leftColumn = ((posX >> 8) + boundsOffset[0]) / TileMap.tileWidth();
        int rightColumn = ((posX >> 8) + boundsOffset[2]) / TileMap.tileWidth();
        int edgeY = posY >> 8;
        if (dir < 0) {
          edgeY += boundsOffset[1];
          if (extend) {
            edgeY--;
          }
        } else if (dir > 0) {
          edgeY += boundsOffset[3];
          if (extend) {
            edgeY++;
          }
        }
        int row = edgeY / TileMap.tileHeight();
        // Edges from -15 to -1 would divide to row 0; they are moved to row -1 so the probe looks
        // above the map instead of at its first row.
        if (edgeY < 0 && edgeY > -16) {
          row = -1;
        }
        byte tile = 0;
        boolean hit;
        while (true) {
          if (leftColumn > rightColumn) {
            hit = extend;
            break;
          }
          tile = TileMap.getTile(leftColumn, row);
          // Columns are scanned left to right and passable tiles skipped; the first blocking tile
          // stops the scan.
          if (dir < 0 && tile != 0 || dir > 0 && (!canTurn ? tile != 0 : tile != 0 && tile != 1)) {
            leftColumn++;
            continue;
          }
          // Moving up puts the body's top at the start of the row below the blocker; moving down
          // puts its bottom one pixel above the blocking row. With 32-px tiles, a floor in row 5
          // and bottom offset 10 give posY = (160 - 1 - 10) << 8, i.e. 149 px.
          if (dir == -1) {
            row++;
            posY = row * TileMap.tileHeight() - boundsOffset[1] << 8;
          } else if (dir == 1) {
            posY = row * TileMap.tileHeight() - 1 - boundsOffset[3] << 8;
          }
          hit = true;
          break;
        }
        int slot = GameState.actorMap.firstSolidSlot;
        while (slot < GameState.actorMap.lastSolidSlot) {
          Actor other = GameState.actors[slot];
          if (other == null || !other.flags[3] || other.index == index || !other.isSolid
              || !overlapsBody(other.posX, other.posY, other.getBodyBounds(false), 0, extend ? 1 : 0, dir == -1 ? 2 : 3)) {
            slot++;
            continue;
          }
          // Solid actors override tiles here too, snapping the body one pixel outside theirs and
          // recording 11.
          if (dir == -1) {
            posY = other.posY + (other.getBodyBounds(false)[3] - boundsOffset[1] + 1 << 8);
          } else {
            posY = other.posY + (other.getBodyBounds(false)[1] - boundsOffset[3] - 1 << 8);
          }
          tile = 11;
          hit = true;
          break;
        }
        if (hit) {
          if (dir < 0) {
            ceilingTileType = tile;
          } else if (dir > 0) {
            floorTileType = tile;
          }
        }
        return dir < 0 ? tile == 0 || tile == 11 : tile == 0 || tile == 11 || tile == 1;
      }
      moved = false;
    }
    return moved;
  }

  final boolean isBlockedVertical(boolean up) {
    return (ceilingTileType == 0 && up || floorTileType == 0 && !up) || (ceilingTileType == 11 && up || floorTileType == 11 && !up);
  }

  final void changeState(int newState) {
    // Restarts the new state at cell 0, phase 0, with frameReady and hasFinishedFrame cleared,
    // refreshes the frame and body boxes and loads the four velocity entries at state * 4. Each
    // entry is pixels shifted by 8 and mirrored by facing: a row [3, 0, 0, 0] while facing left
    // gives velX = -768. savedOffset keeps the new frame's top offset.
    try {
      frameReady = false;
      state = newState;
      subState = 0;
      actionPhase = 0;
      frameIndex = actions.getFrameIndex(state, subState);
      hasFinishedFrame = false;
      getBounds(true);
      getBodyBounds(true);
      savedOffset = bounds[1];
      velX = actions.stateVelocities[state * 4 + 0] << 8;
      if (flags[0]) {
        velX = -velX;
      }
      velY = actions.stateVelocities[state * 4 + 1] << 8;
      if (flags[1]) {
        velY = -velY;
      }
      accelX = actions.stateVelocities[state * 4 + 2] << 8;
      if (flags[0]) {
        accelX = -accelX;
      }
      accelY = actions.stateVelocities[state * 4 + 3] << 8;
      if (flags[1]) {
        accelY = -accelY;
      }
    } catch (Exception error) {
      // Any exception, such as a state past the end of the tables or a null sheet, is logged with
      // the ids and swallowed; state already holds the new value, and fields assigned before the
      // failure keep their new values.
      Game.log("-----------------------------------");
      Game.log("\u8f6c\u72b6\u6001\u51fa\u9519");
      Game.log("MyID:" + index);
      Game.log("MyType:" + unitType);
      Game.log("MyState:" + state);
      Game.log("ToState:" + newState);
    }
  }

  /**
   * Uses the cached frame box: true when moving right with the right edge at or past cameraX +
   * 799, or moving left with the left edge at or before cameraX + 1.
   */
  final boolean isAtScreenEdge() {
    return (posX >> 8) + bounds[2] >= GameState.cameraX + 800 - 1 && velX > 0
        || (posX >> 8) + bounds[0] <= GameState.cameraX + 1 && velX < 0;
  }

  // Keeps the actor standing on slope tiles: 6/7 are steep slopes, 2..5 gentle half-height slopes.
  final boolean snapToSlope(boolean force) {
    // Sets posY so the frame bottom follows a slope tile's surface. It skips actors that cannot
    // move, that are in delayTicks, or that are idle (no velocity and column 2 of the cell is 0)
    // unless force is set, and actors moving up (velY < 0). Two passes run in order, steep then
    // gentle, each over the single row at the frame bottom; the gentle pass can overwrite a steep
    // snap, and the result is true when either pass snapped.
    boolean snapped;
    if (!canMove) {
      snapped = false;
    } else if (!force && velX == 0 && velY == 0 && actions.getActionParam(state, subState, 2) == 0) {
      snapped = false;
    } else if (delayTicks > 0) {
      snapped = false;
    } else {
      if (velY >= 0) {
        int rightColumn = ((posX >> 8) + bounds[2]) / TileMap.tileWidth();
        // rightOffset is how far into its tile the right edge sits, plus 1: with 32-px tiles and
        // the edge at x 70 it is 70 % 32 + 1 = 7, and a matching steep tile in row 3 that
        // isSlopeLeft rejects gives posY = (4 * 32 - 1 - 7) << 8, i.e. 120 px.
        int rightOffset = ((posX >> 8) + bounds[2]) % TileMap.tileWidth() + 1;
        int leftColumn = ((posX >> 8) + bounds[0]) / TileMap.tileWidth();
        int leftOffset = ((posX >> 8) + bounds[0]) % TileMap.tileWidth();
        int row = ((posY >> 8) + bounds[3]) / TileMap.tileHeight();
        // canTurn false restricts the steep tiles to 6, and below the gentle ones to 2 and 3.
        byte[] steepTiles;
        if (canTurn) {
          steepTiles = new byte[] {6, 7};
        } else {
          steepTiles = new byte[] {6};
        }
        int currentRow = row;
        int steepHit;
        steep: while (true) {
          // Only the starting row is tried: after every tile kind fails, currentRow is
          // decremented, falls below row and ends the pass with steepHit 0.
          if (currentRow < row) {
            steepHit = 0;
            break;
          }
          int tileSlot = 0;
          while (true) {
            if (tileSlot >= steepTiles.length) {
              currentRow--;
              continue steep;
            }
            byte tile = steepTiles[tileSlot];
            // Tiles that isSlopeLeft rejects are matched at the right edge with the offset
            // subtracted; tiles it accepts are matched at the left edge with leftOffset added.
            if (!TileMap.isSlopeLeft(rightColumn, currentRow) && TileMap.getTile(rightColumn, currentRow) == tile) {
              posY = (currentRow + 1) * TileMap.tileHeight() - 1 - rightOffset << 8;
              floorTileType = tile;
              steepHit = 1;
              break;
            }
            if (TileMap.isSlopeLeft(leftColumn, currentRow) && TileMap.getTile(leftColumn, currentRow) == tile) {
              posY = TileMap.tileHeight() * currentRow - 1 + leftOffset << 8;
              floorTileType = tile;
              steepHit = 1;
              break;
            }
            // While moving horizontally or standing still, the rows above and below and the next
            // column outward are tried too, which catches an edge that has crossed into a
            // neighbouring tile; the outward tests require the tile under the edge to be 0 or 1.
            if (velY == 0 || velX != 0) {
              if (!TileMap.isSlopeLeft(rightColumn, currentRow - 1) && TileMap.getTile(rightColumn, currentRow - 1) == tile) {
                posY = TileMap.tileHeight() * currentRow - 1 - rightOffset << 8;
                floorTileType = tile;
                steepHit = 1;
                break;
              }
              if (!TileMap.isSlopeLeft(rightColumn, currentRow + 1) && TileMap.getTile(rightColumn, currentRow + 1) == tile) {
                posY = (currentRow + 2) * TileMap.tileHeight() - 1 - rightOffset << 8;
                floorTileType = tile;
                steepHit = 1;
                break;
              }
              if (!TileMap.isSlopeLeft(rightColumn + 1, currentRow) && TileMap.getTile(rightColumn + 1, currentRow) == tile
                  && (TileMap.getTile(rightColumn, currentRow + 1) == 0 || TileMap.getTile(rightColumn, currentRow + 1) == 1)) {
                posY = (currentRow + 1) * TileMap.tileHeight() - 1 << 8;
                floorTileType = tile;
                steepHit = 1;
                break;
              }
              if (TileMap.isSlopeLeft(leftColumn, currentRow - 1) && TileMap.getTile(leftColumn, currentRow - 1) == tile) {
                posY = (currentRow - 1) * TileMap.tileHeight() - 1 + leftOffset << 8;
                floorTileType = tile;
                steepHit = 1;
                break;
              }
              if (TileMap.isSlopeLeft(leftColumn, currentRow + 1) && TileMap.getTile(leftColumn, currentRow + 1) == tile) {
                posY = (currentRow + 1) * TileMap.tileHeight() - 1 + leftOffset << 8;
                floorTileType = tile;
                steepHit = 1;
                break;
              }
              if (TileMap.isSlopeLeft(leftColumn - 1, currentRow) && TileMap.getTile(leftColumn - 1, currentRow) == tile
                  && (TileMap.getTile(leftColumn, currentRow + 1) == 0 || TileMap.getTile(leftColumn, currentRow + 1) == 1)) {
                posY = (currentRow + 1) * TileMap.tileHeight() - 1 << 8;
                floorTileType = tile;
                steepHit = 1;
                break;
              }
            }
            tileSlot++;
          }
          break;
        }
        int rightColumn2 = ((posX >> 8) + bounds[2]) / TileMap.tileWidth();
        // Offsets within the tile are halved for gentle slopes, and the raised variants add half a
        // tile height: they apply to tiles 3 and 5 at the right edge and 2 and 4 at the left edge.
        // With the edge at x 70 and 32-px tiles, rightHalf is 6 / 2 + 1 = 4 and rightHalfRaised 4
        // + 16 = 20.
        int rightHalf = ((posX >> 8) + bounds[2]) % TileMap.tileWidth() / 2 + 1;
        int rightHalfRaised = rightHalf + TileMap.tileHeight() / 2;
        int leftColumn2 = ((posX >> 8) + bounds[0]) / TileMap.tileWidth();
        int leftHalf = ((posX >> 8) + bounds[0]) % TileMap.tileWidth() / 2;
        int leftHalfRaised = leftHalf + TileMap.tileHeight() / 2;
        int row2 = ((posY >> 8) + bounds[3]) / TileMap.tileHeight();
        byte[] gentleTiles;
        if (canTurn) {
          gentleTiles = new byte[] {2, 3, 4, 5};
        } else {
          gentleTiles = new byte[] {2, 3};
        }
        int[] leftOffsets = {leftHalfRaised, leftHalf, leftHalfRaised, leftHalf};
        int[] rightOffsets = {rightHalf, rightHalfRaised, rightHalf, rightHalfRaised};
        int currentRow2 = row2;
        gentle: while (true) {
          int gentleHit;
          if (currentRow2 >= row2) {
            int tileSlot = 0;
            while (true) {
              if (tileSlot >= gentleTiles.length) {
                currentRow2--;
                continue gentle;
              }
              byte tile = gentleTiles[tileSlot];
              if (!TileMap.isSlopeLeft(rightColumn2, currentRow2) && TileMap.getTile(rightColumn2, currentRow2) == tile) {
                posY = (currentRow2 + 1) * TileMap.tileHeight() - 1 - rightOffsets[tileSlot] << 8;
                floorTileType = tile;
                gentleHit = 1;
                break;
              }
              if (TileMap.isSlopeLeft(leftColumn2, currentRow2) && TileMap.getTile(leftColumn2, currentRow2) == tile) {
                posY = TileMap.tileHeight() * currentRow2 - 1 + leftOffsets[tileSlot] << 8;
                floorTileType = tile;
                gentleHit = 1;
                break;
              }
              // Unlike the steep pass, neighbouring rows and columns are tried only when velY is
              // 0.
              if (velY == 0) {
                if (!TileMap.isSlopeLeft(rightColumn2, currentRow2 - 1) && TileMap.getTile(rightColumn2, currentRow2 - 1) == tile) {
                  posY = TileMap.tileHeight() * currentRow2 - 1 - rightOffsets[tileSlot] << 8;
                  floorTileType = tile;
                  gentleHit = 1;
                  break;
                }
                if (!TileMap.isSlopeLeft(rightColumn2, currentRow2 + 1) && TileMap.getTile(rightColumn2, currentRow2 + 1) == tile) {
                  posY = (currentRow2 + 2) * TileMap.tileHeight() - 1 - rightOffsets[tileSlot] << 8;
                  floorTileType = tile;
                  gentleHit = 1;
                  break;
                }
                if (!TileMap.isSlopeLeft(rightColumn2 + 1, currentRow2) && TileMap.getTile(rightColumn2 + 1, currentRow2) == tile
                    && (TileMap.getTile(rightColumn2, currentRow2 + 1) == 0 || TileMap.getTile(rightColumn2, currentRow2 + 1) == 1)) {
                  posY = (currentRow2 + 1) * TileMap.tileHeight() - 1 << 8;
                  floorTileType = tile;
                  gentleHit = 1;
                  break;
                }
                if (TileMap.isSlopeLeft(leftColumn2, currentRow2 - 1) && TileMap.getTile(leftColumn2, currentRow2 - 1) == tile) {
                  posY = (currentRow2 - 1) * TileMap.tileHeight() - 1 + leftOffsets[tileSlot] << 8;
                  floorTileType = tile;
                  gentleHit = 1;
                  break;
                }
                if (TileMap.isSlopeLeft(leftColumn2, currentRow2 + 1) && TileMap.getTile(leftColumn2, currentRow2 + 1) == tile) {
                  posY = (currentRow2 + 1) * TileMap.tileHeight() - 1 + leftOffsets[tileSlot] << 8;
                  floorTileType = tile;
                  gentleHit = 1;
                  break;
                }
                if (TileMap.isSlopeLeft(leftColumn2 - 1, currentRow2) && TileMap.getTile(leftColumn2 - 1, currentRow2) == tile
                    && (TileMap.getTile(leftColumn2, currentRow2 + 1) == 0 || TileMap.getTile(leftColumn2, currentRow2 + 1) == 1)) {
                  posY = (currentRow2 + 1) * TileMap.tileHeight() - 1 << 8;
                  floorTileType = tile;
                  gentleHit = 1;
                  break;
                }
              }
              tileSlot++;
            }
          } else {
            gentleHit = 0;
          }
          // The method returns from inside the gentle loop once its single row has been tried.
          return steepHit != 0 || gentleHit != 0;
        }
      }
      snapped = false;
    }
    return snapped;
  }

  void updateFrame() {
    // Entry point for each update of this actor. It acts only on live actors with a type and a
    // frame that Camera.isSpriteActive accepts. Column 3 of the current cell drives menu and
    // screen effects (10 sets the pause index, 7 and 8 shake, 11 takes and 15 clears the menu
    // lock); a pending script command is checked next, and finally updateBehavior runs unless a
    // script holds a non-friendly actor or the actor is locked, static or held by the menu lock,
    // which types 17, 32 and 33 ignore.
    boolean scripted = false;
    if (unitType != -1 && flags[3] && frameIndex != -1) {
      if (Camera.isSpriteActive(this)) {
        // While cooldown counts down, this actor's menu lock is cleared on every call.
        if (cooldown > 0) {
          GameState.menuScreen.clearLock(actorIndex);
          cooldown--;
        }
        GameState.menuScreen.setPauseIndex(actions.getActionParam(state, subState, 3) == 10, actorIndex);
        GameState.menuScreen.startFlash(actions.getActionParam(state, subState, 3), actorIndex);
        if (actions.getActionParam(state, subState, 3) == 7) {
          DialogScreen.startVerticalShake(2, 3);
        }
        if (actions.getActionParam(state, subState, 3) == 8) {
          DialogScreen.startVerticalShake(3, 7);
        }
        if (actions.getActionParam(state, subState, 3) == 11) {
          GameState.menuScreen.takeLock(actorIndex);
        }
        if (actions.getActionParam(state, subState, 3) == 15) {
          GameState.menuScreen.clearLock(actorIndex);
        }
        if (scriptIndex >= 0) {
          // Script commands are rows of GameState.scriptCommands: column 0 is the kind, column 2 a
          // state to wait for and column 5 an argument; when a command finishes the actor writes
          // 99 into column 7 and drops scriptIndex, and kind 38 also writes it early when column 5
          // is 1.
          switch (GameState.scriptCommands[scriptIndex][0]) {
            case 6:
              if (state == GameState.scriptCommands[scriptIndex][2] && isAtFrameFromEnd(GameState.scriptCommands[scriptIndex][5] + 1)) {
                GameState.scriptCommands[scriptIndex][7] = 99;
                scriptIndex = -1;
              }
              break;
            case 7:
              // Kinds 7 and 8 move until the position reaches minX or minY in the direction of
              // travel, then snap to it and stop: minX 300 with velX positive snaps posX to 76800
              // once it gets there.
              if (posX >= minX << 8 && velX > 0 || posX <= minX << 8 && velX < 0) {
                posX = minX << 8;
                velX = 0;
                GameState.scriptCommands[scriptIndex][7] = 99;
                scriptIndex = -1;
              }
              break;
            case 8:
              if (posY >= minY << 8 && velY > 0 || posY <= minY << 8 && velY < 0) {
                posY = minY << 8;
                velY = 0;
                GameState.scriptCommands[scriptIndex][7] = 99;
                scriptIndex = -1;
              }
              break;
            case 17:
              if (state == GameState.scriptCommands[scriptIndex][2] && frameReady) {
                flags[3] = false;
                GameState.scriptCommands[scriptIndex][7] = 99;
                scriptIndex = -1;
              }
              break;
            case 38:
              if (state == GameState.scriptCommands[scriptIndex][2]) {
                if (GameState.scriptCommands[scriptIndex][5] == 1) {
                  GameState.scriptCommands[scriptIndex][7] = 99;
                }
                if (frameReady) {
                  GameState.scriptCommands[scriptIndex][7] = 99;
                  flags[3] = false;
                  scriptIndex = -1;
                }
              }
              break;
            case 50:
              if (state == targetType) {
                GameState.scriptCommands[scriptIndex][7] = 99;
                scriptIndex = -1;
                break;
              }
              // Kind 50 waits for the state stored in targetType and meanwhile puts the actor back
              // in state 0 whenever a floor is recorded.
              if (isOnGround()) {
                changeState(0);
              }
              break;
            default:
              break;
          }
          scripted = true;
        }
        // A scripted actor's own behaviour is suspended unless it is friendly; delayTicks counts
        // down only on calls where behaviour runs.
        if ((!scripted || this.isFriendly) && !isLocked && !isStatic
            && (!GameState.menuScreen.isLocked(actorIndex) || unitType == 17 || unitType == 32 || unitType == 33)) {
          if (delayTicks > 0) {
            delayTicks--;
          }
          updateBehavior();
        }
      }
    }
  }

  final void setFacing(boolean left) {
    // A no-op when the facing is unchanged; otherwise the X velocity, acceleration and facingSpeed
    // are negated and both cached boxes refreshed for the mirrored frame.
    if (flags[0] != left) {
      flags[0] = left;
      velX = -velX;
      accelX = -accelX;
      facingSpeed = -facingSpeed;
      getBounds(true);
      getBodyBounds(true);
    }
  }

  // Returns true once per elapsed duration, counted in 70 ms ticks; a non-positive duration resets it.
  final boolean tickTimer(int duration) {
    // Trace for 300: the limit is 300 / 70 = 4; successive calls set holdTicks to 1, 2, 3, 4, then
    // 5 exceeds 4, resets to 0 and returns true, so it fires on every fifth call. Chest payouts
    // use it to pace one spawn per firing.
    boolean elapsed = false;
    if (duration <= 0) {
      holdTicks = 0L;
    } else if (holdTicks == 0L) {
      holdTicks = 1L;
    } else {
      holdTicks += 1L;
      if (holdTicks > duration / 70L) {
        holdTicks = 0L;
        elapsed = true;
      }
    }
    return elapsed;
  }

  /**
   * Unit types with their own case run only that case; every other type falls to the actorClass
   * switch. The labelled switch lets the nested payout and arena loops leave the whole method with
   * break behaviour while their counters keep the position for the next call.
   */
  void updateBehavior() {
    behaviour: switch (unitType) {
      case 1:
      case 39:
      case 45:
        switch (state) {
          case 0:
            // The sound plays at four cells counted from the end (28, 23, 14 and 5); at frameReady
            // this actor hides itself, clears the partner link and reactivates the player in state
            // 36.
            if (isAtFrameFromEnd(28)) {
              SoundManager.playSound(8);
            } else if (isAtFrameFromEnd(23)) {
              SoundManager.playSound(8);
            } else if (isAtFrameFromEnd(14)) {
              SoundManager.playSound(8);
            } else if (isAtFrameFromEnd(5)) {
              SoundManager.playSound(8);
            }
            if (frameReady) {
              flags[3] = false;
              GameState.partnerIndex = -1;
              GameState.actors[GameState.playerIndex].flags[3] = true;
              GameState.actors[GameState.playerIndex].changeState(36);
            }
            break;
          default:
            break;
        }
        break;
      case 2:
        switch (state) {
          case 0:
          case 1:
            if (frameReady) {
              // States 0 and 1 step forward one state at each frameReady, leading into the orbit
              // state 2.
              changeState(state + 1);
            }
            break;
          case 2:
            if (isAtFrameFromEnd(3) && Game.bossesLeft > 0 && GameState.bossActorIndex != -1
                && GameState.actors[GameState.bossActorIndex].isOnScreen()) {
              SoundManager.playSound(21);
            }
            // Each call advances this orbiter's angle by orbitSpeed and places it around the view
            // centre (cameraX + 400) at Y 102400 (400 px); orbitX gets twice and orbitY half the
            // stored radius, 260 and 65 for radius 130, and the Y angle is offset by 180.
            Game.orbitAngles[secondaryParam] += Game.orbitSpeed;
            posX = (GameState.cameraX + 400 << 8) + (InputState.orbitX(Game.orbitAngles[secondaryParam], Game.orbitRadii[secondaryParam] * 2) << 8);
            posY = 102400 + (InputState.orbitY(Game.orbitAngles[secondaryParam] + 180, Game.orbitRadii[secondaryParam] / 2) << 8);
            // After 48 calls the orbiter leaves for state 3 + secondaryParam, so orbit slots 0–3
            // exit through states 3–6.
            if (++stateCounter >= 48) {
              stateCounter = 0;
              changeState(secondaryParam + 3);
            }
            break;
          case 3:
          case 4:
          case 5:
          case 6:
            // Once an exiting orbiter is fully off screen it removes itself, clears
            // TileMap.released and skill one, frees its orbit slot and restores the player to
            // state 0; each of the four orbiters runs this restore.
            if (releaseCarriedItem()) {
              unitType = -1;
              flags[3] = false;
              TileMap.released = false;
              GameState.actors[GameState.playerIndex].flags[3] = true;
              GameState.actors[GameState.playerIndex].changeState(0);
              GameState.isSkillOneActive = false;
              Game.orbitActors[secondaryParam] = -1;
            }
            break;
          default:
            break;
        }
        break;
      case 5:
      case 17:
        removeWhenFinished();
        break;
      case 7:
        switch (state) {
          case 0:
            if (frameReady) {
              unitType = -1;
              flags[3] = false;
            }
            break;
          default:
            break;
        }
        break;
      case 12:
        switch (state) {
          case 0:
            if (frameReady) {
              unitType = -1;
              flags[3] = false;
            }
            break;
          case 1:
            if (frameReady) {
              unitType = -1;
              flags[3] = false;
            }
            break;
          case 2:
            // On the first phase of the third-to-last cell, four orbiters are spawned at 45, 135,
            // 225 and 315 with radius 130, their slot number in secondaryParam and canMove false;
            // when this actor ends it hides the player and sets TileMap.released.
            if (subState == actions.cellCounts[state] - 3 && actionPhase == 0) {
              for (int slot = 0; slot < 4; slot++) {
                Game.orbitActors[slot] = spawnActor(2, 0, false, 0, 0, 100);
                Game.orbitRadii[slot] = 130;
                Game.orbitAngles[slot] = slot * 90 + 45;
                if (Game.orbitActors[slot] != -1) {
                  GameState.actors[Game.orbitActors[slot]].posX = (GameState.cameraX + 400 << 8)
                      + (InputState.orbitX(Game.orbitAngles[0] + slot * 90, Game.orbitRadii[slot] * 2) << 8);
                  GameState.actors[Game.orbitActors[slot]].posY = 102400
                      + (InputState.orbitY(Game.orbitAngles[0] + 180 + slot * 90, Game.orbitRadii[slot] / 2) << 8);
                  GameState.actors[Game.orbitActors[slot]].secondaryParam = slot;
                  GameState.actors[Game.orbitActors[slot]].canMove = false;
                }
              }
            }
            if (frameReady) {
              TileMap.released = true;
              GameState.actors[GameState.playerIndex].flags[3] = false;
              unitType = -1;
              flags[3] = false;
            }
            break;
          default:
            break;
        }
        break;
      case 16:
        // Every state of type 16 ends the same way: the actor hides at frameReady.
        switch (state) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
            if (frameReady) {
              flags[3] = false;
            }
            break;
          default:
            if (frameReady) {
              flags[3] = false;
            }
            break;
        }
        break;
      case 19:
        break;
      case 21:
        removeWhenFinished();
        break;
      case 24:
        {
          Actor target = GameState.actors[GameState.playerIndex];
          // Collection happens when the player's body box enters this pickup's frame box: state 0
          // grants item 104 and state 1 item 115, each with an icon on the player.
          if (isReachedBy(target)) {
            if (state == 0) {
              target.effects.addItemIcon(target, 104);
              Game.addItem(104, 1);
            } else if (state == 1) {
              target.effects.addItemIcon(target, 115);
              Game.addItem(115, 1);
            }
            flags[3] = false;
            break;
          }
          switch (state) {
            case 0:
            case 1:
              // In flight the height changes by jumpSpeed pixels per call and jumpSpeed by
              // gravity; above 120 px (posZ <= -30720) gravity becomes 2, and reaching posZ >= 0
              // stops all motion. Crate drops start with gravity -1, so they rise until that
              // switch.
              posZ += jumpSpeed << 8;
              jumpSpeed += gravity;
              if (posZ <= -30720) {
                gravity = 2;
              }
              if (posZ >= 0) {
                velX = 0;
                jumpSpeed = 0;
                gravity = 0;
              }
              break;
            default:
              break;
          }
          break;
        }
      case 32:
        // Type 32 stays until the player is in state 36 or 0, then retires.
        if (GameState.actors[GameState.playerIndex].state != 36 && GameState.actors[GameState.playerIndex].state != 0) {
          break;
        }
        unitType = -1;
        flags[3] = false;
        break;
      case 33:
        if (state == 0 && frameReady) {
          unitType = -1;
          flags[3] = false;
        }
        break;
      case 37:
        {
          Actor target = GameState.actors[GameState.playerIndex];
          if (state < 4 && isReachedBy(target)) {
            // A coin pays stateCounter times InputState.rollReward(10, state). The shown number is
            // written straight into the player's effect queue at its cursor, which wraps to 0 at
            // the end, only when that entry's column 5 is 0; the gold is added even when the entry
            // was busy.
            int reward = InputState.rollReward(10, state);
            if (reward > 0) {
              EffectPool queue = target.effects;
              int amount = stateCounter * reward;
              queue.currentSprite = target;
              if (queue.cursor >= queue.entries.length) {
                queue.cursor = 0;
              }
              int centerX = (target.posX >> 8) + (target.getBounds(false)[0] + target.getBounds(false)[2]) / 2;
              int topY = target.bounds[1] + (target.posY >> 8);
              if (queue.entries[queue.cursor][5] == 0) {
                queue.entries[queue.cursor][0] = centerX;
                queue.entries[queue.cursor][1] = topY;
                queue.entries[queue.cursor][2] = 0;
                queue.entries[queue.cursor][3] = amount;
                queue.entries[queue.cursor][4] = 6;
                queue.entries[queue.cursor][5] = 1;
                queue.cursor++;
              }
              Game.addGold(stateCounter * reward);
            }
            stateCounter = 0;
            changeState(4);
            break;
          }
          switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
              posX += velX;
              posY += velY;
              posZ += jumpSpeed << 8;
              jumpSpeed += gravity;
              if (posZ <= -30720) {
                gravity = 2;
              }
              if (posZ >= 0) {
                velY = 0;
                velX = 0;
                jumpSpeed = 0;
                gravity = 0;
              }
              break;
            case 4:
              if (frameReady) {
                flags[3] = false;
              }
              break;
            default:
              break;
          }
          break;
        }
      case 42:
      case 43:
        {
          Actor target = GameState.actors[GameState.playerIndex];
          posX = target.posX;
          posY = target.posY;
          // Types 42 and 43 follow the player. Each buff timer with time left loses one unit
          // whenever InputState.checkTimer(1000) fires; any timer found at 0 removes this actor
          // and calls Game.clearBuff.
          for (int slot = 0; slot < Game.buffTimers.length; slot++) {
            if (Game.buffTimers[slot] > 0) {
              if (InputState.checkTimer(1000)) {
                Game.buffTimers[slot]--;
              }
            } else {
              flags[3] = false;
              Game.clearBuff();
            }
          }
          break;
        }
      case 44:
        // The prompt actor retires once clearPrompt has zeroed its stateCounter, clearing the
        // partner link as well.
        if (frameReady && stateCounter == 0) {
          unitType = -1;
          flags[3] = false;
          GameState.partnerIndex = -1;
        }
        break;
      default:
        switch (actorClass) {
          case 2:
            // Class 2 signs: while the player's body overlaps, the sign spawns one prompt (type
            // 44, 183 or 153 px above, tagged 1, 2 or 3 in both actors' stateCounter) and calls
            // Game.showPrompt while Game.promptConfirmed is set; on stage 114 showPrompt runs once
            // on first contact instead. Stepping off clears the prompt through clearPrompt.
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0 && monsterId != 0) {
              Actor target = GameState.actors[GameState.playerIndex];
              switch (unitType) {
                case 47:
                  if (bodyOverlaps(target)) {
                    if (GameState.stageId != 114) {
                      if (stateCounter == 0) {
                        Game.promptActor = spawnActor(44, 0, false, 0, -183, groupId);
                        if (Game.promptActor >= 0) {
                          GameState.actors[Game.promptActor].stateCounter = 1;
                        }
                        stateCounter = 1;
                      }
                      if (Game.promptConfirmed) {
                        Game.showPrompt(stateCounter);
                      }
                      break;
                    }
                    if (stateCounter == 0) {
                      Game.promptActor = spawnActor(44, 0, false, 0, -183, groupId);
                      if (Game.promptActor >= 0) {
                        GameState.actors[Game.promptActor].stateCounter = 1;
                      }
                      stateCounter = 1;
                      Game.showPrompt(stateCounter);
                    }
                    break;
                  }
                  if (Game.promptActor >= 0) {
                    clearPrompt(GameState.actors[Game.promptActor], 1);
                  }
                  break;
                case 49:
                  if (bodyOverlaps(target)) {
                    if (GameState.stageId != 114) {
                      if (stateCounter == 0) {
                        Game.promptActor = spawnActor(44, 0, false, 20, -183, groupId);
                        if (Game.promptActor >= 0) {
                          GameState.actors[Game.promptActor].stateCounter = 2;
                        }
                        stateCounter = 2;
                      }
                      if (Game.promptConfirmed) {
                        Game.showPrompt(stateCounter);
                      }
                      break;
                    }
                    if (stateCounter == 0) {
                      Game.promptActor = spawnActor(44, 0, false, 20, -183, groupId);
                      if (Game.promptActor >= 0) {
                        GameState.actors[Game.promptActor].stateCounter = 2;
                      }
                      stateCounter = 2;
                      Game.showPrompt(stateCounter);
                    }
                    break;
                  }
                  if (Game.promptActor >= 0) {
                    clearPrompt(GameState.actors[Game.promptActor], 2);
                  }
                  break;
                case 50:
                  if (bodyOverlaps(target)) {
                    if (GameState.stageId != 114) {
                      if (stateCounter == 0) {
                        Game.promptActor = spawnActor(44, 0, false, 0, -153, groupId);
                        if (Game.promptActor >= 0) {
                          GameState.actors[Game.promptActor].stateCounter = 3;
                        }
                        stateCounter = 3;
                      }
                      if (Game.promptConfirmed) {
                        Game.showPrompt(stateCounter);
                      }
                      break;
                    }
                    if (stateCounter == 0) {
                      Game.promptActor = spawnActor(44, 0, false, 0, -153, groupId);
                      if (Game.promptActor >= 0) {
                        GameState.actors[Game.promptActor].stateCounter = 3;
                      }
                      stateCounter = 3;
                      Game.showPrompt(stateCounter);
                    }
                    break;
                  }
                  if (Game.promptActor >= 0) {
                    clearPrompt(GameState.actors[Game.promptActor], 3);
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 3:
            runAiBasic();
            break;
          case 4:
            switch (unitType) {
              case 3:
                runBossAiType3();
                break;
              case 8:
                runBossAiType8();
                break;
              case 11:
                runBossAiType11();
                break;
              case 18:
                runBossAiType18();
                break;
              default:
                break;
            }
            break;
          case 5:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              // Class 5 exits use monsterId and secondaryParam as horizontal and vertical reach in
              // pixels; when the player enters, the actor retires, sets stage flag pairIds[1]
              // unless it is negative, and changes to map pairIds[0] at entry 0.
              if (isWithinDistance(monsterId, GameState.playerIndex) && isDistanceWithin(secondaryParam, GameState.playerIndex)) {
                flags[3] = false;
                if (pairIds[1] >= 0) {
                  Game.setFlag(GameState.stageId, pairIds[1]);
                }
                ActorMap.changeMap(pairIds[0], 0);
              }
            }
            break;
          case 6:
          case 7:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0 && !GameState.guide.isActive
                && !GameState.isSkillOneActive && !GameState.isSkillTwoActive) {
              Actor target = GameState.actors[GameState.playerIndex];
              switch (state) {
                case 0:
                  // A class 6/7 door in state 0 moves to state 1 on bonus stages once that stage's
                  // fragment, fragments[group - 1], is collected, and on other stages once
                  // Game.bossesCleared is set.
                  if (Game.isBonusStage(GameState.stageId)) {
                    if (Game.fragments[Game.getFragmentGroup(GameState.stageId) - 1]) {
                      changeState(1);
                    }
                    break;
                  }
                  if (Game.bossesCleared && !Game.isBonusStage(GameState.stageId)) {
                    changeState(1);
                  }
                  break;
                case 1:
                  // On the first call in state 1 a type-19 actor is spawned at a fixed spot: X
                  // 204800 (800 px) when the door is right of the player, 1280 (5 px) when left,
                  // both at Y 38400 (150 px); equal X spawns none.
                  if (subCounter == 0) {
                    if (posX > target.posX) {
                      int spawned = spawnActor(19, 0, false, 0, 0, groupId + 1);
                      if (spawned >= 0) {
                        GameState.actors[spawned].posX = 204800;
                        GameState.actors[spawned].posY = 38400;
                        GameState.actors[spawned].canMove = false;
                        GameState.actors[spawned].canJump = false;
                      }
                    }
                    if (posX < target.posX) {
                      int spawned = spawnActor(19, 0, true, 0, 0, groupId + 1);
                      if (spawned >= 0) {
                        GameState.actors[spawned].posX = 1280;
                        GameState.actors[spawned].posY = 38400;
                        GameState.actors[spawned].canMove = false;
                        GameState.actors[spawned].canJump = false;
                      }
                    }
                    subCounter = 1;
                  }
                  // Touching the body box marks the stage cleared once the tutorial is done; on
                  // stage 103 before that it starts guide step 1 once instead. Class 6 doors
                  // (isClosedGate false) then save the player's state, type and canMove for the
                  // next map and change map, with pairIds[0] and secondaryParam both 0 selecting
                  // the default map and entry; class 7 never changes map.
                  if (bodyOverlaps(target)) {
                    if (Game.tutorialDone) {
                      Game.clearedStages[Game.getStageSlot(GameState.stageId)] = true;
                    }
                    if (GameState.stageId == 103 && !Game.tutorialDone && stateCounter == 0) {
                      GameState.guide.start(1);
                      GameState.eventPending = true;
                      stateCounter = 1;
                      break;
                    }
                    if (!isClosedGate) {
                      if (GameState.stageId == Game.checkpointStage) {
                        Game.checkpointEntry = monsterId;
                      }
                      Game.pendingSub = target.state;
                      Game.pendingAnim = target.unitType;
                      Game.pendingFlag = target.canMove;
                      if (pairIds[0] == 0 && secondaryParam == 0) {
                        Game.pendingX = Game.defaultEntryX;
                        Game.pendingY = Game.defaultEntryY;
                        Game.pendingSub = Game.defaultState;
                        pairIds[0] = Game.defaultMap;
                      }
                      stateCounter = 0;
                      subCounter = 0;
                      ActorMap.changeMap(pairIds[0], secondaryParam);
                    }
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 8:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              switch (state) {
                case 0:
                  // Class 8 chests open when the player's attack box reaches them; at the end of
                  // the opening they spawn secondaryParam pickups of item monsterId and pairIds[1]
                  // pickups of item pairIds[0], each tagged with its item id, and are marked
                  // opened.
                  if (overlapsTarget(GameState.actors[GameState.playerIndex])) {
                    changeState(1);
                  }
                  break;
                case 1:
                  if (frameReady) {
                    changeState(2);
                    for (int count = 0; count < secondaryParam; count++) {
                      int spawned = spawnActor(24, Game.getPickupState(monsterId), flags[0], 0, 0, groupId + 1);
                      if (spawned >= 0) {
                        GameState.actors[spawned].pairIds[1] = monsterId;
                      }
                    }
                    for (int count = 0; count < pairIds[1]; count++) {
                      int spawned = spawnActor(24, Game.getPickupState(pairIds[0]), flags[0], 0, 0, groupId + 1);
                      if (spawned >= 0) {
                        GameState.actors[spawned].pairIds[1] = pairIds[0];
                      }
                    }
                    Game.markOpened(actorIndex);
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 10:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              switch (state) {
                case 0:
                  // Class 10 switches as soon as the player's frame box does not overlap its own,
                  // putting the actor in slot pairIds[0] into state pairIds[1].
                  if (!touches(GameState.actors[GameState.playerIndex])) {
                    changeState(1);
                    GameState.actors[pairIds[0]].changeState(pairIds[1]);
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 11:
            runAiStrategyB();
            break;
          case 12:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              if (isNearPlayer()) {
                if (actions.isSolidState(state)) {
                  pushPlayerOut();
                }
                if (tryCounterAttack()) {
                  break;
                }
              }
              switch (state) {
                case 0:
                  tryMeleeHit();
                  break;
                default:
                  break;
              }
            }
            break;
          case 13:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              // Class 13 moves back and forth: states 0 and 1 reverse when the vertical wall
              // record or probe reports blocked, and states 2 and 3 reverse beyond 178 px (45568
              // raw) from startX or when the horizontal probe is blocked. tryMeleeHit runs on
              // every call.
              if (isNearPlayer() && actions.isSolidState(state)) {
                pushPlayerOut();
              }
              switch (state) {
                case 0:
                  tryMeleeHit();
                  if (!isBlockedVertical(velY < 0) && !moveVertically(-1, false)) {
                    break;
                  }
                  changeState(1);
                  break;
                case 1:
                  tryMeleeHit();
                  if (!isBlockedVertical(velY < 0) && !moveVertically(1, false)) {
                    break;
                  }
                  changeState(0);
                  break;
                case 2:
                  tryMeleeHit();
                  if (startX - posX <= 45568 && !moveHorizontally(-1, false)) {
                    break;
                  }
                  changeState(3);
                  break;
                case 3:
                  tryMeleeHit();
                  if (posX - startX <= 45568 && !moveHorizontally(1, false)) {
                    break;
                  }
                  changeState(2);
                  break;
                default:
                  break;
              }
            }
            break;
          case 14:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              if (isNearPlayer()) {
                if (actions.isSolidState(state)) {
                  pushPlayerOut();
                }
                if (tryCounterAttack()) {
                  break;
                }
              }
              switch (state) {
                case 0:
                  // Class 14 triggers when the player's frame box meets its own, tested from the
                  // player's side, goes on to state 5 after state 1, and in state 2 tests hits
                  // until it retires at the end of state 3.
                  if (GameState.actors[GameState.playerIndex].touches(this)) {
                    changeState(1);
                  }
                  break;
                case 1:
                  if (frameReady) {
                    changeState(5);
                  }
                  break;
                case 2:
                  tryMeleeHit();
                  if (frameReady) {
                    changeState(3);
                  }
                  break;
                case 3:
                  if (frameReady) {
                    flags[3] = false;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 15:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              if (isNearPlayer()) {
                if (actions.isSolidState(state)) {
                  pushPlayerOut();
                }
                if (tryCounterAttack()) {
                  break;
                }
              }
              switch (state) {
                case 1:
                  if (frameReady) {
                    changeState(2);
                  }
                  break;
                case 3:
                  if (frameReady) {
                    changeState(0);
                  }
                  break;
                case 4:
                  if (frameReady) {
                    flags[3] = false;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 16:
            if (Game.getHp(Game.playerId) > 0) {
              // Class 16 runs actor-map event pairIds[0] once the player is within monsterId px
              // horizontally and secondaryParam px vertically, marks itself triggered and retires.
              if (isWithinDistance(monsterId, GameState.playerIndex) && isDistanceWithin(secondaryParam, GameState.playerIndex)) {
                GameState.actorMap.runEvent(pairIds[0]);
                Game.markTriggered(actorIndex);
                flags[3] = false;
              }
            }
            break;
          case 17:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              switch (state) {
                case 0:
                  if (overlapsTarget(GameState.actors[GameState.playerIndex])) {
                    changeState(1);
                  }
                  break;
                case 1:
                  // Classes 17 and 23 pay out one spawn per tickTimer(300) firing, resuming from
                  // stateCounter and subCounter: moveCounter 0 spawns the pickups for item ids
                  // monsterId, secondaryParam and pairIds[0], skipping negative ids, and
                  // moveCounter 1 spawns coins.
                  if (tickTimer(300)) {
                    switch (moveCounter) {
                      case 0:
                        {
                          int[] itemIds = {monsterId, secondaryParam, pairIds[0]};
                          while (stateCounter < itemIds.length) {
                            if (itemIds[stateCounter] >= 0) {
                              int spawned = spawnActor(24, Game.getPickupState(itemIds[stateCounter]), false, 0, 0, groupId + 1);
                              if (spawned >= 0) {
                                GameState.actors[spawned].pairIds[1] = itemIds[stateCounter];
                                stateCounter++;
                                break;
                              }
                            }
                            stateCounter++;
                          }
                          if (stateCounter >= itemIds.length) {
                            moveCounter = 1;
                            stateCounter = 0;
                          }
                          break;
                        }
                      case 1:
                        {
                          int coins = pairIds[1];
                          // The coin total in pairIds[1] splits into counts per denomination:
                          // thousands, hundreds, tens and units halved, so 1234 gives {1, 2, 3,
                          // 2}, spawned as type 37 in states 3, 2, 1 and 0. A failed spawn still
                          // advances subCounter, so that coin is skipped.
                          int[] counts = {coins / 1000, coins % 1000 / 100, coins % 100 / 10, coins % 10 / 2};
                          int[] coinStates = new int[4];
                          coinStates[0] = 3;
                          coinStates[1] = 2;
                          coinStates[2] = 1;
                          while (stateCounter < counts.length) {
                            if (counts[stateCounter] > 0) {
                              while (subCounter < counts[stateCounter]) {
                                int spawned = spawnActor(37, coinStates[stateCounter], false, 0, 0, groupId + 1);
                                if (spawned >= 0) {
                                  // each drop is one coin
                                  GameState.actors[spawned].stateCounter = 1;
                                  GameState.actors[spawned].velX = InputState.randomRange(5) << 8;
                                  GameState.actors[spawned].jumpSpeed = -2048;
                                  GameState.actors[spawned].gravity = 512;
                                  subCounter++;
                                  // Leaving the whole method keeps stateCounter and subCounter
                                  // pointing at the next coin for the next firing.
                                  break behaviour;
                                }
                                subCounter++;
                              }
                              if (subCounter >= counts[stateCounter]) {
                                subCounter = 0;
                              }
                            }
                            stateCounter++;
                          }
                          if (stateCounter >= counts.length) {
                            moveCounter = 0;
                            stateCounter = 0;
                            subCounter = 0;
                            flags[3] = false;
                            Game.markOpened(actorIndex);
                          }
                          break;
                        }
                      default:
                        break;
                    }
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 18:
            switch (moveCounter) {
              case 0:
                {
                  // Class 18 arenas: when the player is within 16 px horizontally and monsterId px
                  // vertically, the scroll bounds become pairIds and the secondaryParam slots
                  // after this one are made live and screen-clamped, so index 40 with
                  // secondaryParam 3 wakes slots 41–43. Phase 1 ends the arena only when none of
                  // them is live with HP left.
                  if (isWithinDistance(16, GameState.playerIndex) && isDistanceWithin(monsterId, GameState.playerIndex)) {
                    Camera.setScrollBounds(pairIds[0], pairIds[1]);
                    for (int slot = index + 1; slot <= index + secondaryParam; slot++) {
                      if (GameState.actors[slot] != null) {
                        GameState.actors[slot].flags[3] = true;
                        GameState.actors[slot].clampToScreen = true;
                      }
                    }
                    moveCounter = 1;
                  }
                  break;
                }
              case 1:
                for (int slot = index + 1; slot <= index + secondaryParam; slot++) {
                  if (GameState.actors[slot] != null && GameState.actors[slot].flags[3] && GameState.actors[slot].hitPoints > 0) {
                    break behaviour;
                  }
                }
                Camera.resetBounds();
                moveCounter = 0;
                flags[3] = false;
                break;
              default:
                break;
            }
            break;
          case 19:
            if (Game.getHp(Game.playerId) > 0) {
              // Class 19 retires and sets flag pairIds[1] of stage pairIds[0] once the player is
              // within its reach.
              if (isWithinDistance(monsterId, GameState.playerIndex) && isDistanceWithin(secondaryParam, GameState.playerIndex)) {
                flags[3] = false;
                Game.setFlag(pairIds[0], pairIds[1]);
              }
            }
            break;
          case 20:
            if (!GameState.cutscenePlaying && isNearPlayer()) {
              // Class 20: state 0 only takes hits through tryCounterAttack; states 1 and 2 call
              // onDeath at frameReady, state 1 also testing its own attack and playing sound 8.
              switch (state) {
                case 0:
                  tryCounterAttack();
                  break;
                case 1:
                  tryMeleeHit();
                  if (frameReady) {
                    SoundManager.playSound(8);
                    onDeath();
                  }
                  break;
                case 2:
                  if (frameReady) {
                    onDeath();
                  }
                  break;
                case 3:
                  if (frameReady) {
                    changeState(0);
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 21:
            if (Game.getHp(Game.playerId) > 0) {
              if (isWithinDistance(monsterId, GameState.playerIndex) && isDistanceWithin(secondaryParam, GameState.playerIndex)) {
                flags[3] = false;
                // Class 21 retires and makes the actors in slots pairIds[0] and pairIds[1] live at
                // its own position.
                for (int slot = 0; slot < pairIds.length; slot++) {
                  if (GameState.actors[pairIds[slot]] != null) {
                    GameState.actors[pairIds[slot]].flags[3] = true;
                    GameState.actors[pairIds[slot]].posX = posX;
                    GameState.actors[pairIds[slot]].posY = posY;
                  }
                }
              }
            }
            break;
          case 22:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              Actor target = GameState.actors[GameState.playerIndex];
              // Class 22: while the player touches it their cooldown is held at 2, which keeps
              // tryMeleeHit from hitting them, and a grounded player who presses confirm opens the
              // store. Stepping off sets moveCounter 1 and hides the digits until the next touch.
              switch (moveCounter) {
                case 0:
                  if (!touches(target)) {
                    effects.lastIndex = 11;
                    moveCounter = 1;
                    GameState.menuScreen.setDigits(-1, index);
                    stateCounter = 0;
                    break;
                  }
                  target.cooldown = 2;
                  if (target.posZ >= 0) {
                    if (stateCounter == 0 && !GameState.menuScreen.digitsReady) {
                      effects.lastIndex = -1;
                      GameState.menuScreen.setDigits(5, index);
                      stateCounter = 1;
                    }
                    if (stateCounter == 1 && GameState.isConfirmKey(true)) {
                      Demo.instance.openStore();
                      GameState.clearKeys(0);
                    }
                  }
                  break;
                case 1:
                  if (touches(target)) {
                    moveCounter = 0;
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 23:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              switch (state) {
                case 0:
                  if (!touches(GameState.actors[GameState.playerIndex])) {
                    if (stateCounter == 1) {
                      GameState.menuScreen.setDigits(-1, -1);
                      stateCounter = 0;
                    }
                    break;
                  }
                  if (stateCounter == 0 && !GameState.menuScreen.digitsReady) {
                    GameState.menuScreen.setDigits(5, -1);
                    stateCounter = 1;
                  }
                  if (stateCounter == 1 && GameState.isConfirmKey(true)) {
                    // Class 23 needs Game.isUnlocked or player skill 0 above level 1 to open,
                    // otherwise it queues text 168; its payout matches class 17 but ends in state
                    // 2 instead of retiring.
                    if (!Game.isUnlocked && Game.getSkillLevel(Game.playerId, 0) <= 1) {
                      GameState.menuScreen.queueMessage(Strings.texts[168]);
                    } else {
                      changeState(1);
                      GameState.menuScreen.setDigits(-1, -1);
                    }
                    GameState.clearKeys(0);
                  }
                  break;
                case 1:
                  if (tickTimer(300)) {
                    switch (moveCounter) {
                      case 0:
                        {
                          int[] itemIds = {monsterId, secondaryParam, pairIds[0]};
                          while (stateCounter < itemIds.length) {
                            if (itemIds[stateCounter] >= 0) {
                              int spawned = spawnActor(24, Game.getPickupState(itemIds[stateCounter]), false, 0, 0, groupId + 1);
                              if (spawned >= 0) {
                                GameState.actors[spawned].pairIds[1] = itemIds[stateCounter];
                                stateCounter++;
                                break;
                              }
                            }
                            stateCounter++;
                          }
                          if (stateCounter >= itemIds.length) {
                            moveCounter = 1;
                            stateCounter = 0;
                          }
                          break;
                        }
                      case 1:
                        {
                          int coins = pairIds[1];
                          int[] counts = {coins / 1000, coins % 1000 / 100, coins % 100 / 10, coins % 10 / 2};
                          int[] coinStates = new int[4];
                          coinStates[0] = 3;
                          coinStates[1] = 2;
                          coinStates[2] = 1;
                          while (stateCounter < counts.length) {
                            if (counts[stateCounter] > 0) {
                              while (subCounter < counts[stateCounter]) {
                                int spawned = spawnActor(37, coinStates[stateCounter], false, 0, 0, groupId + 1);
                                if (spawned >= 0) {
                                  // each drop is one coin
                                  GameState.actors[spawned].stateCounter = 1;
                                  GameState.actors[spawned].velX = InputState.randomRange(5) << 8;
                                  GameState.actors[spawned].jumpSpeed = -2048;
                                  GameState.actors[spawned].gravity = 512;
                                  subCounter++;
                                  break behaviour;
                                }
                                subCounter++;
                              }
                              if (subCounter >= counts[stateCounter]) {
                                subCounter = 0;
                              }
                            }
                            stateCounter++;
                          }
                          if (stateCounter >= counts.length) {
                            moveCounter = 0;
                            stateCounter = 0;
                            subCounter = 0;
                            changeState(2);
                            Game.markOpened(actorIndex);
                          }
                          break;
                        }
                      default:
                        break;
                    }
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          case 24:
            runAiStrategyA();
            break;
          case 25:
            {
              Actor target = GameState.actors[GameState.playerIndex];
              if (Game.bossesCleared && target.state == 0) {
                // Class 25 starts scene pairIds[0] once the bosses are cleared and the player is
                // in state 0.
                ActorMap.startScene(String.valueOf(pairIds[0]));
                flags[3] = false;
              }
              break;
            }
          case 26:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0 && bodyOverlaps(GameState.actors[GameState.playerIndex])) {
              // Class 26 opens the door menu screen on body contact.
              Resources.clearAll();
              Resources.show("GameDoorMenu");
              GameState.changeState(23);
              GameState.doorMenuOpen = true;
            }
            break;
          case 27:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              Actor target = GameState.actors[GameState.playerIndex];
              if (touches(target)) {
                SoundManager.playSound(20);
                switch (unitType) {
                  case 40:
                    {
                      // Class 27 buffs: the follower (type 42 or 43) is spawned from the player
                      // with the player's groupId - 1 and placed on them, and the buff duration
                      // and icon are set; the pickup retires on contact whatever its type.
                      int spawned = target.spawnActor(42, 0, false, 0, 0, target.groupId - 1);
                      if (spawned >= 0) {
                        GameState.actors[spawned].posX = target.posX;
                        GameState.actors[spawned].posY = target.posY;
                      }
                      Game.buffDurations[0] = 50;
                      target.effects.addBuffIcon(target, 10);
                      break;
                    }
                  case 41:
                    {
                      int spawned = target.spawnActor(43, 0, false, 0, 0, target.groupId - 1);
                      if (spawned >= 0) {
                        GameState.actors[spawned].posX = target.posX;
                        GameState.actors[spawned].posY = target.posY;
                      }
                      Game.buffDurations[1] = 100;
                      target.effects.addBuffIcon(target, 9);
                      break;
                    }
                  default:
                    break;
                }
                flags[3] = false;
              }
            }
            break;
          case 28:
            {
              Actor target = GameState.actors[GameState.playerIndex];
              switch (state) {
                case 0:
                  if (touches(target)) {
                    // Class 28 fragments: state 0 sets fragments[0] with no screen, while states
                    // 5–8 set fragments 1–4 and show the fragment screen.
                    Game.fragments[0] = true;
                    flags[3] = false;
                  }
                  break;
                case 5:
                case 6:
                case 7:
                case 8:
                  if (touches(target)) {
                    Resources.show("HuoDeSuiPian");
                    GameState.fragmentIndex = state - 4;
                    GameState.showFragment = true;
                    GameState.eventPending = true;
                    Game.fragments[state - 4] = true;
                    flags[3] = false;
                  }
                  break;
                default:
                  break;
              }
              break;
            }
          case 29:
            if (!GameState.cutscenePlaying && Game.getHp(Game.playerId) > 0) {
              switch (state) {
                case 0:
                  tryCounterAttack();
                  break;
                case 1:
                  if (frameReady) {
                    changeState(2);
                  }
                  break;
                case 2:
                  if (frameReady) {
                    switch (moveCounter) {
                      case 0:
                        // Class 29 pays out after its state-2 animation: moveCounter 0 spawns
                        // secondaryParam pickups 30 px apart with a vertical offset of
                        // randomRange(2) * 60 px and gravity -1, counting successes in
                        // stateCounter; moveCounter 1 spawns one coin actor per denomination
                        // carrying the whole count, so 1234 gives four coins with stateCounter 1,
                        // 2, 3 and 4, and a failed spawn keeps its count for a later call.
                        for (int count = 0; count < secondaryParam; count++) {
                          int spawned = spawnActor(24, Game.getPickupState(monsterId), flags[0], 0, 0, groupId - 1);
                          if (spawned >= 0) {
                            GameState.actors[spawned].pairIds[1] = monsterId;
                            Actor drop = GameState.actors[spawned];
                            // The shift applies after the arithmetic, so drop n moves n * 30 px.
                            drop.posX += count * 60 / 2 << 8;
                            GameState.actors[spawned].posY += InputState.randomRange(2) * 60 << 8;
                            GameState.actors[spawned].gravity = -1;
                            stateCounter++;
                          }
                        }
                        if (stateCounter >= secondaryParam) {
                          stateCounter = 0;
                          moveCounter = 1;
                        }
                        break;
                      case 1:
                        {
                          int coins = pairIds[1];
                          int[] counts = {coins / 1000, coins % 1000 / 100, coins % 100 / 10, coins % 10};
                          int[] coinStates = new int[4];
                          coinStates[0] = 3;
                          coinStates[1] = 2;
                          coinStates[2] = 1;
                          for (int count = 0; count < counts.length; count++) {
                            if (counts[count] > 0) {
                              int spawned = spawnActor(37, coinStates[count], false, 0, 0, groupId - 1);
                              if (spawned >= 0) {
                                GameState.actors[spawned].velX = InputState.randomRange(8) << 8;
                                GameState.actors[spawned].gravity = -1;
                                GameState.actors[spawned].stateCounter = counts[count];
                                counts[count] = 0;
                              }
                            }
                          }
                          if (counts[0] == 0 && counts[1] == 0 && counts[2] == 0 && counts[3] == 0) {
                            moveCounter = 0;
                            subCounter = 0;
                            flags[3] = false;
                            Game.markOpened(actorIndex);
                          }
                          break;
                        }
                      default:
                        break;
                    }
                  }
                  break;
                default:
                  break;
              }
            }
            break;
          default:
            break;
        }
        break;
    }
  }

  /**
   * frameBoxes stores eight shorts per frame: the frame box (left, top, right, bottom) at 0-3 and
   * the attack box at 4-7. Facing left mirrors x by swapping and negating, so [-10,-60,30,0]
   * becomes [-30,-60,10,0]. With refresh false the cached array from the last changeState or
   * setFacing is returned.
   */
  final int[] getBounds(boolean refresh) {
    if (refresh) {
      // Zeroing first means a missing frame or a sheet without boxes yields the all-zero box,
      // which the overlap helpers treat as absent.
      for (int n = 0; n < 4; n++) {
        bounds[n] = 0;
      }
      short[] boxes = actions.frameBoxes;
      if (frameIndex != -1 && boxes != null) {
        bounds[1] = boxes[frameIndex * 8 + 1];
        bounds[3] = boxes[frameIndex * 8 + 3];
        if (flags[0]) {
          bounds[0] = -boxes[frameIndex * 8 + 2];
          bounds[2] = -boxes[frameIndex * 8 + 0];
        } else {
          bounds[0] = boxes[frameIndex * 8 + 0];
          bounds[2] = boxes[frameIndex * 8 + 2];
        }
      }
      return bounds;
    }
    return bounds;
  }

  /**
   * Recomputed on every call into the shared boundsCopy array, so a caller that keeps the result
   * sees it change on this actor's next call. Mirroring matches getBounds, using shorts 4–7 of the
   * frame row.
   */
  final int[] getAttackBounds() {
    short[] boxes = actions.frameBoxes;
    for (int n = 0; n < 4; n++) {
      boundsCopy[n] = 0;
    }
    if (frameIndex != -1 && boxes != null) {
      if (flags[0]) {
        boundsCopy[0] = -boxes[frameIndex * 8 + 4 + 2];
        boundsCopy[2] = -boxes[frameIndex * 8 + 4 + 0];
      } else {
        boundsCopy[0] = boxes[frameIndex * 8 + 4 + 0];
        boundsCopy[2] = boxes[frameIndex * 8 + 4 + 2];
      }
      boundsCopy[1] = boxes[frameIndex * 8 + 4 + 1];
      boundsCopy[3] = boxes[frameIndex * 8 + 4 + 3];
    }
    return boundsCopy;
  }

  /**
   * The body box has a fixed size per unitType rather than coming from frameBoxes, and it is not
   * mirrored by facing, so the uneven boxes of types 22 and 49 keep their shape when the actor
   * turns. A frame index of -1 leaves it all zero.
   */
  final int[] getBodyBounds(boolean refresh) {
    if (refresh) {
      for (int n = 0; n < 4; n++) {
        boundsOffset[n] = 0;
      }
      short[] boxes = actions.frameBoxes;
      if (frameIndex != -1 && boxes != null) {
        switch (unitType) {
          case 0:
          case 35:
          case 36:
            boundsOffset[0] = -40;
            boundsOffset[1] = -15;
            boundsOffset[2] = 40;
            boundsOffset[3] = 15;
            break;
          case 6:
            boundsOffset[0] = -40;
            boundsOffset[1] = -20;
            boundsOffset[2] = 40;
            boundsOffset[3] = 20;
            break;
          case 10:
            boundsOffset[0] = -45;
            boundsOffset[1] = -15;
            boundsOffset[2] = 45;
            boundsOffset[3] = 15;
            break;
          case 13:
            boundsOffset[0] = -30;
            boundsOffset[1] = -70;
            boundsOffset[2] = 30;
            boundsOffset[3] = 0;
            break;
          case 18:
            boundsOffset[0] = -15;
            boundsOffset[1] = -10;
            boundsOffset[2] = 15;
            boundsOffset[3] = 10;
            break;
          case 22:
            boundsOffset[0] = -40;
            boundsOffset[1] = -20;
            boundsOffset[2] = 30;
            boundsOffset[3] = 0;
            break;
          case 47:
          case 50:
            boundsOffset[0] = -90;
            boundsOffset[1] = -40;
            boundsOffset[2] = 90;
            boundsOffset[3] = 40;
            break;
          case 49:
            boundsOffset[0] = -90;
            boundsOffset[1] = -40;
            boundsOffset[2] = 120;
            boundsOffset[3] = 40;
            break;
          default:
            boundsOffset[0] = -25;
            boundsOffset[1] = -10;
            boundsOffset[2] = 25;
            boundsOffset[3] = 10;
            break;
        }
      }
      return boundsOffset;
    }
    return boundsOffset;
  }

  /**
   * Holding writes actionPhase -1; releasing marks hasFinishedFrame.
   */
  final void setFrameHold(boolean hold) {
    if (hold) {
      actionPhase = -1;
    } else {
      hasFinishedFrame = true;
    }
  }

  final boolean isOnGround() {
    // A floorTileType of -1 means no floor is recorded.
    return floorTileType != -1;
  }

  final boolean isPaused() {
    // True during a cutscene; any other call also clears pendingReset.
    boolean paused = false;
    if (GameState.cutscenePlaying) {
      paused = true;
    } else {
      pendingReset = false;
    }
    return paused;
  }
}
