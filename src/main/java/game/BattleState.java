/*
 * Runs the per-frame behavior of battle actors as state machines keyed first by unitType and then
 * by state. updateBehavior picks the table: unit types 0, 35 and 36 set Game.mode to 0, 2 or 1 and
 * share updateControlled, type 2 has its own table, and type 41 maps held direction keys to states
 * 0 to 7. States a table does not list go to updateCommonStates, which covers landing, hit
 * reactions, the HP check that ends a round through states 21 and 22, and idle input. Most states
 * wait for frameReady, the end of the current animation, before moving on, and finished actions go
 * through returnToIdle, which releases the global locks in GameState.
 */
package game;

import app.game.InputState;
import app.game.TileMap;

public final class BattleState extends Actor {

    /**
     * Static, so every BattleState shares one value, and every loadFromData sets it back to false.
     * State 22 reads it to choose between leaving the scene and offering another round.
     */
    static boolean confirmPending;

    /**
     * Settles one step of an input chain. On every frame an action press is remembered in
     * inputLatched, so a press early in the animation still counts. When frameReady holds, a
     * latched press with isAttacking set records the result, reapplies the current Game.mode and
     * moves to nextState; anything else returns to idle. Both flags are cleared at that point, so
     * the next step needs a new press. Returns false while the animation is still running.
     */
    private boolean advanceState(int nextState) {
        boolean result = true;
        if (TouchController.actionPressed)
            inputLatched = true;
        if (frameReady) {
            if (inputLatched && isAttacking) {
                // Won only when the attack is strictly greater. A tie counts as lost.
                GameState.menuScreen.setWon(Game.getStrikeAttack(monsterId) > Game.getStrikeDefense(monsterId));
                Game.applyMode(Game.mode);
                changeState(nextState);
            } else
                returnToIdle();
            inputLatched = false;
            isAttacking = false;
        } else
            result = false;
        return result;
    }

    /**
     * Handles the states that every controlled actor shares and returns true when it handled one.
     * While a cutscene plays it returns false and changes nothing, Game.cooldown included; it also
     * returns false for a state with no case here. Otherwise Game.cooldown drops by one per call
     * and stops at 0.
     */
    private boolean updateCommonStates() {
        boolean handled = true;
        if(GameState.cutscenePlaying) {
                handled = false;
            } else {
                if(Game.cooldown > 0)
                    Game.cooldown--;
                switch (state) {
                    // States 10, 12 and 13 wait for isLanded rather than frameReady, so they last
                    // exactly as long as the actor is in the air.
                    case 10:
                        if(isLanded())
                            changeState(14);
                        break;
                    // 11 and 8 both lead to 10, and 9 passes through 8 first, so each of them ends
                    // by landing.
                    case 11:
                        if(frameReady)
                            changeState(10);
                        break;
                    case 9:
                        if(frameReady)
                            changeState(8);
                        break;
                    case 8:
                        if(frameReady)
                            changeState(10);
                        break;
                    case 7:
                        // Read before the frameReady check, but used only once frameReady holds.
                        // With no HP left, the actor goes to 21 instead of back to 0.
                        int i = Game.getHp(monsterId);
                        if(frameReady)
                            if(i > 0)
                                returnToIdle();
                            else
                            if(state != 21)
                                changeState(21);
                        break;
                    case 12:
                        if(isLanded()) {
                            changeState(13);
                            // Landing from 12 shakes the screen and passes through 13 before
                            // reaching 14.
                            DialogScreen.startVerticalShake(6, 8);
                        }
                        break;
                    case 13:
                        if(isLanded())
                            changeState(14);
                        break;
                    case 14:
                        if(!frameReady)
                            break;
                        // HP left: continue at 15. None left: confirmPending makes the coming
                        // state 22 switch to scene 0 and request exit.
                        if(Game.getHp(monsterId) > 0) {
                            changeState(15);
                        } else {
                            confirmPending = true;
                            changeState(21);
                            SoundManager.playSound(4);
                        }
                        break;
                    case 16:
                        if(frameReady)
                            changeState(14);
                        break;
                    case 17:
                        // Stays in 17 while the actor is inside the screen and not blocked on the
                        // side picked by the sign of velX; reaching either ends the slide at 10
                        // with a shake.
                        if((!isAtScreenEdge()) && (!isBlockedSide(velX < 0))) {
                            break;
                        }
                        changeState(10);
                        DialogScreen.startVerticalShake(6, 8);
                        break;
                    case 15:
                        if(frameReady)
                            returnToIdle();
                        break;
                    case 21:
                        if(frameReady)
                            changeState(22);
                        break;
                    case 22:
                        if(!frameReady)
                            break;
                        if (confirmPending) {
                            GameState.actorMap.switchScene(0);
                            GameState.exitRequested = true;
                            confirmPending = false;
                            break;
                        }
                        // Reached with confirmPending unset, which is the path from state 7 with
                        // no HP. Setting it here makes the next pass through 22 leave the scene.
                        // With HP left the actor resumes at 15 and sound 2 plays; otherwise the
                        // game returns to the menu.
                        confirmPending = true;
                        if(Game.getHp(monsterId) > 0) {
                            changeState(15);
                            SoundManager.playSound(2);
                        } else {
                            GameState.returnToMenu();
                        }
                        break;
                    case 20:
                        // Idle input keeps being read through resetControl while state 20
                        // animates, so a direction or the confirm key can cut it short.
                        tickTimer(0);
                        if(frameReady) {
                            returnToIdle();
                        } else {
                            resetControl();
                        }
                        break;
                    case 0:
                        // Idle reads input on every frame; see resetControl.
                        resetControl();
                        break;

                    // States 1 to 3 change nothing here but still count as handled, so the caller
                    // gets true.
                    case 1:
                    case 2:
                    case 3:
                    break;

                    // posY is fixed point with 8 fraction bits, so >> 8 gives pixels. The checks
                    // use 480 as the visible height below cameraY.
                    case 4:
                    case 5:
                        // turn back when blocked or at the top/bottom edge of the visible area
                        if((isBlockedVertical(velY < 0) || (posY >> 8) + bounds[3] >= (GameState.cameraY + 480) - 1 && velY > 0 || (posY >> 8) + bounds[1] <= GameState.cameraY + 1 && velY < 0) && state != 1) {
                            setFacing(flags[0]);
                            setType(unitType, 1);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }
            }
            return handled;

        }

    /**
     * Each finished action comes through here: back to idle state 0 with inputLocked and
     * animLocked released, flagReset cleared and tickTimer called with 0.
     */
    private void returnToIdle() {
        changeState(0);
        GameState.inputLocked = false;
        GameState.animLocked = false;
        flagReset = false;
        tickTimer(0);
    }

    /**
     * Idle step. Once tickTimer(3000) reports true the actor goes to 20 instead of reading input.
     * Otherwise directionPressed is checked in order 0 to 7 and only the first pressed index picks
     * the state, so with 0 and 2 both held the result is 2. Indices 2, 4 and 7 turn the player
     * actor one way and 3, 5 and 6 the other; the facing is set on the player, not on this actor.
     */
    private void resetControl() {
        if(tickTimer(3000)) {
            changeState(20);
        } else {
            moveVertically(1, true);
            if(TouchController.directionPressed[0]) {
                changeState(2);
            } else
            if(TouchController.directionPressed[1]) {
                changeState(3);
            } else
            if(TouchController.directionPressed[2]) {
                GameState.actors[GameState.playerIndex].setFacing(true);
                changeState(1);
            } else
            if(TouchController.directionPressed[3]) {
                GameState.actors[GameState.playerIndex].setFacing(false);
                changeState(1);
            } else
            if(TouchController.directionPressed[4]) {
                GameState.actors[GameState.playerIndex].setFacing(true);
                changeState(4);
            } else
            if(TouchController.directionPressed[5]) {
                GameState.actors[GameState.playerIndex].setFacing(false);
                changeState(4);
            } else
            if(TouchController.directionPressed[6]) {
                GameState.actors[GameState.playerIndex].setFacing(false);
                changeState(5);
            } else
            if(TouchController.directionPressed[7]) {
                GameState.actors[GameState.playerIndex].setFacing(true);
                changeState(5);
            }
            // Checked after the directions, so the confirm key overrides a direction pressed on
            // the same frame and starts the chain at 26 with no latched press.
            if(GameState.isConfirmKey(false)) {
                changeState(26);
                inputLatched = false;
            }
        }
    }

    /**
     * Skill one wins when both keys are down. Skill two stores posX, posY and posZ (posZ into
     * savedVelY) before moving to 34. Returns false when neither fires, which lets
     * chooseRandomSide finish the step normally.
     */
    private boolean tryCastSkill() {
        boolean result = true;
        if(canCastSkillOne && GameState.isSkillKey()) {
            changeState(32);
        } else
        if(canCastSkillTwo && GameState.isItemKey()) {
            Game.savedPosX = posX;
            Game.savedPosY = posY;
            Game.savedVelY = posZ;
            changeState(34);
        } else
            result = false;
        return result;
    }

    /**
     * Shared update for unit types 0, 35 and 36. States not listed here fall through to
     * updateCommonStates.
     */
    private void updateControlled() {
        // Recomputed on every frame: all four action permissions are off while the menu screen
        // flashes and back on once it stops.
        phaseActive = true;
        phaseLocked = false;
        canUseSkill = !GameState.menuScreen.isFlashing();
        canCastSkillOne = !GameState.menuScreen.isFlashing();
        canCastSkillTwo = !GameState.menuScreen.isFlashing();
        canUseItem = !GameState.menuScreen.isFlashing();
        hudVisible = true;
        // With the tutorial on and exactly one item 10 in the inventory, resetItem runs on every
        // frame this holds.
        if(Game.tutorialEnabled && Game.countItem(Game.inventory, 10) == 1)
            Game.resetItem(monsterId);
        int[] SpawnX = {
            15, 16, 17, 21
        };
        switch (state) {
            // 24 leads through 25 to 33, which has no rule of its own here.
            case 24:
                if(frameReady)
                    changeState(25);
                break;
            case 25:
                if(frameReady)
                    changeState(33);
                break;
            // States 26 to 30 form a chain. Each step plays its sound on a given isAtFrameFromEnd check
            // and advances through advanceState, so a missed input aborts the chain to state 0.
            case 26:
                if(isAtFrameFromEnd(2))
                    SoundManager.playSound(17);
                advanceState(27);
                break;
            case 27:
                if(isAtFrameFromEnd(2))
                    SoundManager.playSound(16);
                advanceState(28);
                break;
            case 28:
                if(isAtFrameFromEnd(3))
                    SoundManager.playSound(15);
                advanceState(29);
                break;
            case 29:
                // Sound 21 plays at 9, 7, 5 and 3 frames before the end of the animation.
                advanceState(30);
                if(isAtFrameFromEnd(9))
                    SoundManager.playSound(21);
                else
                if(isAtFrameFromEnd(7))
                    SoundManager.playSound(21);
                else
                if(isAtFrameFromEnd(5))
                    SoundManager.playSound(21);
                else
                if(isAtFrameFromEnd(3))
                    SoundManager.playSound(21);
                break;
            case 30:
                // Last step of the chain; a skill key pressed here branches to 32 or 34 instead of
                // ending it.
                chooseRandomSide();
                break;
            case 32:
                if(isAtFrameFromEnd(2))
                    SoundManager.playSound(12);
                if(frameReady) {
                    // Four orbit actors with orbitRadii 130 and orbitAngles 45, 135, 225, 315. spawnActor can
                    // return -1, and such a slot gets no position.
                    for(int i = 0; i < 4; i++) {
                        Game.orbitActors[i] = spawnActor(2, 0, false, 0, 0, 100);
                        Game.orbitRadii[i] = 130;
                        Game.orbitAngles[i] = 45 + i * 90;
                        if(Game.orbitActors[i] != -1) {
                            // Screen offsets are in pixels and are shifted into the same 8-bit
                            // fixed point as posX. orbitAngles[0] + i * 90 equals orbitAngles[i]. For example,
                            // i = 2 gives 225.
                            GameState.actors[Game.orbitActors[i]].posX = (GameState.cameraX + 400 << 8) + (InputState.orbitX(Game.orbitAngles[0] + i * 90, Game.orbitRadii[i] * 2) << 8);
                            // The radius argument is doubled for x and halved for y, so a radius
                            // of 130 passes 260 to orbitX and 65 to orbitY, and the y angle is
                            // offset by 180. The y base 0x19000 is 400 pixels in this fixed point.
                            GameState.actors[Game.orbitActors[i]].posY = 0x19000 + (InputState.orbitY(Game.orbitAngles[0] + 180 + i * 90, Game.orbitRadii[i] / 2) << 8);
                            GameState.actors[Game.orbitActors[i]].secondaryParam = i;
                            GameState.actors[Game.orbitActors[i]].canMove = false;
                        }
                    }

                    // TileMap.released stays set until state 36 clears it.
                    TileMap.released = true;
                    flags[3] = false;
                }
                break;
            case 33:
            case 35:
                break;
            case 34:
                if(isAtFrameFromEnd(9)) {
                    SoundManager.playSound(12);
                    spawnActor(0x21, 0, flags[0], 0, 0, groupId + 1);
                } else
                if(isAtFrameFromEnd(3)) {
                    SoundManager.playSound(8);
                } else
                if(frameReady) {
                    // The partner's unit type follows this actor's: 0 gives 1, 35 gives 39 and any
                    // other gives 45. It is placed 220 pixels to one side of x 400, the side set
                    // by flags[0], at y 133120, which is 520 pixels.
                    GameState.partnerIndex = spawnActor(unitType != 0 ? unitType != 35 ? 45 : 39 : 1, 0, flags[0], 0, 0, groupId);
                    if(GameState.partnerIndex != -1) {
                        GameState.actors[GameState.partnerIndex].posX = ((flags[0] ? 220 : -220) + 400) << 8;
                        GameState.actors[GameState.partnerIndex].posY = 133120;
                        GameState.actors[GameState.partnerIndex].posZ = 0;
                        GameState.actors[GameState.partnerIndex].canMove = false;
                        GameState.actors[GameState.partnerIndex].canJump = false;
                    }
                    flags[3] = false;
                }
                break;
            case 36:
                // The locks are released on every frame of 36, not only when it ends.
                TileMap.released = false;
                GameState.animLocked = false;
                GameState.inputLocked = false;
                if(frameReady)
                    returnToIdle();
                break;
            case 50:
                if(frameReady) changeState(51);
                break;
            case 48:
                // 48, 46 and 44 are single steps through advanceState; their targets 49, 47 and 45
                // have no case here and fall to updateCommonStates.
                advanceState(49);
                break;
            case 46:
                advanceState(47);
                break;
            case 44:
                advanceState(45);
                break;
            case 56:
                applySelectedItem();
                break;
            default:
                updateCommonStates();
                break;
        }
    }

    /**
     * Both keys are checked, so with left and right held together the right key's setFacing(false)
     * wins.
     */
    private void updateFacing() {
        if(GameState.isLeftPressed())
            setFacing(true);
        if(GameState.isRightPressed())
            setFacing(false);
    }

    /**
     * When the animation ends and the actor is back at idle, the selected quick item is found
     * through quickSelection, quickItemIndex and quickItems, its inventory slot is looked up, and
     * the item in that slot is set back as the quick item.
     */
    private void applySelectedItem() {
        if(frameReady) {
            returnToIdle();
            int j = Game.findItemSlot(Game.inventory, GameState.menuScreen.quickItems[GameState.menuScreen.quickItemIndex[GameState.menuScreen.quickSelection]]);
            GameState.menuScreen.setQuickItem(Game.getItemAt(Game.inventory, j));
        }
    }

    /**
     * Ends a chain step: a skill key can redirect it through tryCastSkill; otherwise sound 8 plays
     * 6 frames before the end and the actor returns to idle when the animation finishes.
     */
    private void chooseRandomSide() {
        if(!tryCastSkill()) {
            if (isAtFrameFromEnd(6))
                SoundManager.playSound(8);
            if(frameReady)
                returnToIdle();
        }
    }

    /**
     * Reads one 12-short record starting at offset, in this order: unitType, state, flag bits,
     * monsterId, secondaryParam, two pair ids, x, y, actorClass, groupId. unitType must be a valid
     * index into GameState.spriteSheets.
     */
    @Override
    final void loadFromData(short data[], int offset, int index) {
        {
            // A new EffectPool per load, so effects from an earlier record do not carry over.
            effects =  new EffectPool();
            effects.clearEntries();
            actorIndex = index;
            unitType = data[offset++];
            actions = GameState.spriteSheets[unitType];
            state = data[offset++];
            short flagBits = data[offset++];
            // Example: flagBits 0x45 sets flags[0], flags[2] and isFriendly and leaves the rest
            // false.
            flags[0] = (flagBits & 1) != 0;
            flags[1] = (flagBits & 2) != 0;
            flags[2] = (flagBits & 4) != 0;
            flags[3] = (flagBits & 8) != 0;
            isSolid = (flagBits & 0x20) != 0;
            isFriendly = (flagBits & 0x40) != 0;
            // facingSpeed is baseSpeed negated when flags[0] is set.
            facingSpeed = flags[0] ? -baseSpeed : baseSpeed;
            monsterId = data[offset++];
            secondaryParam = data[offset++];
            pairIds[0] = data[offset++];
            pairIds[1] = data[offset++];
            // Record coordinates are whole pixels; << 8 moves them into fixed point, so x 100
            // becomes 25600.
            posX = data[offset++] << 8;
            posY = data[offset++] << 8;
            posZ = 0;
            actorClass = data[offset++];
            groupId = data[offset++];
            // Applies the loaded state; savedOffset takes bounds[1] only after this call.
            changeState(state);
            savedOffset = bounds[1];
            scriptIndex = -1;
            acceptsInput = true;
            // Static, so loading any actor clears a pending confirmation for all of them.
            confirmPending = false;
        }
    }

    @Override
    final void updateBehavior() {
        // A unitType other than 0, 35, 36, 2 and 41 does nothing here.
        switch (unitType) {
            case 0:
                if(Game.mode != 0)
                    Game.mode = 0;
                updateControlled();
                break;
            case 35:
                if(Game.mode != 2)
                    Game.mode = 2;
                updateControlled();
                break;
            case 36:
                if(Game.mode != 1)
                    Game.mode = 1;
                updateControlled();
                break;
            case 2:
                // A paused type 2 actor skips everything, including the permission refresh below.
                if(isPaused())
                    break;
                phaseActive = true;
                phaseLocked = true;
                canUseSkill = !GameState.menuScreen.isFlashing();
                canCastSkillOne = !GameState.menuScreen.isFlashing();
                canCastSkillTwo = !GameState.menuScreen.isFlashing();
                canUseItem = !GameState.menuScreen.isFlashing();
                hudVisible = true;
                // The four hud flags are set only for type 2 and never cleared here.
                hudFlagA = true;
                hudFlagB = true;
                hudFlagC = true;
                hudFlagD = true;
                if(Game.tutorialEnabled && Game.countItem(Game.inventory, 10) == 1)
                    Game.resetItem(monsterId);
                switch (state) {
                    case 24:
                        if(frameReady)
                            changeState(25);
                        break;
                    case 25:
                        if(frameReady)
                            changeState(33);
                        break;
                    // Type 2 runs the same chain 26 to 30 without sounds, and also ends 45 and 49
                    // through chooseRandomSide.
                    case 26:
                        advanceState(27);
                        break;
                    case 27:
                        advanceState(28);
                        break;
                    case 28:
                        advanceState(29);
                        break;
                    case 29:
                        advanceState(30);
                        break;
                    case 37:
                        if(frameReady)
                            changeState(38);
                        break;
                    case 38:
                        if(isLanded())
                            changeState(39);
                        break;
                    case 39:
                        if(frameReady)
                            returnToIdle();
                        break;
                    case 34:
                        // States 34 to 36 follow the left and right keys on every frame.
                        updateFacing();
                        if(frameReady)
                            changeState(35);
                        break;
                    case 35:
                        updateFacing();
                        if(frameReady)
                            changeState(36);
                        break;
                    case 36:
                        updateFacing();
                        if(frameReady)
                            returnToIdle();
                        break;
                    case 49:
                    case 45:
                    case 30:
                        chooseRandomSide();
                        break;
                    case 33:
                        if(frameReady)
                            returnToIdle();
                        break;
                    case 50:
                        advanceState(51);
                        break;
                    case 48:
                        advanceState(49);
                        break;
                    case 44:
                        advanceState(45);
                        break;
                    case 56:
    {
            // Same steps as applySelectedItem.
            if(frameReady) {
            returnToIdle();
            int j = Game.findItemSlot(Game.inventory, GameState.menuScreen.quickItems[GameState.menuScreen.quickItemIndex[GameState.menuScreen.quickSelection]]);
            GameState.menuScreen.setQuickItem(Game.getItemAt(Game.inventory, j));
            }
    };
                        break;
                    default:
                        updateCommonStates();
                        break;
                }
                break;
            case 41:
                // During a cutscene the first frame drops a moving state 4 to 7 to its resting
                // state (state % 4, so 6 becomes 2), and wasHit keeps this to once per cutscene;
                // wasHit clears when the cutscene ends.
                if(GameState.cutscenePlaying) {
                    if(wasHit)
                        break;
                    changeState(state % 4);
                    wasHit = true;
                    break;
                } else {
                    wasHit = false;
                }
                switch(state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // Keys are tested in the order up, down, left, right, and the first one
                        // held moves any resting state to 4, 5, 6 or 7.
                        if(GameState.isUpKey(false)) {
                            changeState(4);
                            break;
                        }
                        if(GameState.isDownKey(false)) {
                            changeState(5);
                            break;
                        }
                        if(GameState.isLeftPressed()) {
                            changeState(6);
                            break;
                        }
                        if(GameState.isRightPressed())
                            changeState(7);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Releasing the key that matches the moving state drops it back by 4, for
                        // example 7 to 3, which keeps the last direction.
                        if(state == 4 && !GameState.isUpKey(false) || state == 5 && !GameState.isDownKey(false) || state == 6 && !GameState.isLeftPressed() || state == 7 && !GameState.isRightPressed())
                            changeState(state - 4);
                        break;
                }
                break;
        }
    }

    /**
     * Set by any action press during a chain step and consumed by advanceState.
     */
    boolean inputLatched;
    long lastTickA;
    long lastTickB;
    boolean phaseActive;
    boolean phaseLocked;
    boolean canUseSkill;
    boolean canCastSkillOne;
    boolean canCastSkillTwo;
    boolean canUseItem;
    boolean hudVisible;
    boolean hudFlagA;
    boolean hudFlagB;
    boolean hudFlagC;
    boolean hudFlagD;
    /**
     * For type 41: true once the cutscene snap has run.
     */
    boolean wasHit;
    boolean flagReset;
    boolean acceptsInput;

    /** Landed: the height posZ is back at the ground. */
    boolean isLanded() {
        // Negative posZ is height above the ground; zero or more counts as landed.
        return posZ >= 0;
    }

    public BattleState() {
        inputLatched = false;
        lastTickA = 0L;
        lastTickB = 0L;
    }
}
