/*
 * Scene actor driven by an owning MenuButton. loadFromRecord fills it from a short record,
 * updateFrame gates each tick on the owner being ready, and updateBehavior picks per-frame logic
 * by the owner's getKind() (9 or 10), then by unitType, then by state. Most behaviours move the
 * actor between states in step with shared values such as Scene.state, Game.pendingState and
 * Session.ready. They signal back through Game.dialogPending, Game.shopVisited, screen shakes or
 * Resources.useButton on the owner.
 */
package game;

import app.game.InputState;

/**
 * Scene actor whose behaviour depends on its unit type and on
 * the mode of its owning {@link MenuButton}.
 */
public final class ActorSprite extends Actor {
    /**
     * The owner whose readiness and kind decide what this actor does each frame.
     */
    MenuButton player;

    public ActorSprite(MenuButton actor) {
        player = actor;
    }

    /**
     * Returns the actor to an empty state: no actions or effects, state and scriptIndex -1, moving
     * and turning allowed, jumping not. The loop clears the first four entries of flags, bounds
     * and boundsOffset.
     */
    @Override
    final void resetState() {
        actions = null;
        effects = null;
        posX = 0;
        posY = 0;
        minX = 0;
        minY = 0;
        velX = 0;
        velY = 0;
        posX = 0;
        posY = 0;
        stateCounter = 0;
        holdTicks = 0L;
        for (int i = 0; i < 4; i++) {
            flags[i] = false;
            bounds[i] = 0;
            boundsOffset[i] = 0;
        }
        frameIndex = 0;
        actionPhase = 0;
        state = -1;
        subState = 0;
        unitType = 0;
        actorClass = 0;
        hasFinishedFrame = false;
        frameReady = false;
        cooldown = 0;
        scriptIndex = -1;
        canMove = true;
        canTurn = true;
        canJump = false;
        baseSpeed = 0;
        stateCounter = 0;
        subCounter = 0;
        moveCounter = 0;
        comboCount = 0;
    }

    /** Load the actor's parameters from a record. */
    final void loadFromRecord(short[] data, int idx) {
        // Besides the fields marked inline, [1] is the initial state, [3] monsterId, [4]
        // secondaryParam and [5] and [6] the pairIds, so a record needs 11 entries. A negative
        // type id sets only the index fields and leaves the rest as they were.
        index = idx;
        actorIndex = index;
        spriteIndex = data[0]; // Type id
        if (spriteIndex >= 0) {
            unitType = spriteIndex;
            actions = GameState.spriteSheets[unitType];
            state = data[1];
            short bits = data[2]; // Bit packed flags
            // Bits 0 to 3 become flags[0] to flags[3]; for example bits 9 sets flags[0] and
            // flags[3]. updateFrame runs behaviour only while flags[3] is set.
            flags[0] = (bits & 1) != 0;
            flags[1] = (bits & 2) != 0;
            flags[2] = (bits & 4) != 0;
            flags[3] = (bits & 8) != 0;
            monsterId = data[3];
            secondaryParam = data[4];
            pairIds[0] = data[5];
            pairIds[1] = data[6];
            monsterId = data[3];
            secondaryParam = data[4];
            pairIds[0] = data[5];
            pairIds[1] = data[6];
            posX = data[7]; // Position x
            posY = data[8]; // Position y
            actorClass = data[9]; // Class
            groupId = data[10]; // Group id
            scriptIndex = -1;
            // The state change comes after every field is loaded, and class 0 actors then have
            // setFrameHold(false) applied.
            changeState(state);
            if (actorClass == 0)
                setFrameHold(false);
        }
    }

    /** Run the type-specific behaviour while the owner is ready. */
    @Override
    final void updateFrame() {
        // Nothing runs while the owner is not ready. Under kind 9 a positive monsterId acts as a
        // start delay: with monsterId 3 the first three ready ticks count it down, and behaviour
        // begins on the fourth. unitType -1 or frameIndex -1 also keep behaviour off.
        if (player.isReady()) {
            if (player.getKind() == 9 && monsterId > 0)
                monsterId--;
            else if (unitType != -1 && flags[3] && frameIndex != -1)
                updateBehavior();
        }
    }

    /** Type-specific behaviour, selected by the owner's mode and the unit type. */
    @Override
    final void updateBehavior() {
        // Kinds other than 9 and 10, and unit types not listed under each kind, do nothing.
        switch (player.getKind()) {
            case 9:
                switch (unitType) {
                    case 9:
                        switch (state) {
                            case 6:
                                // In state 6 the ShopTeach resource is shown when checkTimer(8000)
                                // reports true; any other state is pulled to Game.pendingState.
                                if (InputState.checkTimer(8000))
                                    Resources.show("ShopTeach");
                                break;
                            default:
                                if (state != Game.pendingState)
                                    changeState(Game.pendingState);
                                break;
                        }
                        break;

                    case 20:
                        // This actor follows the WeaponPoint variable only while the screen state
                        // is 17.
                        if (GameState.screenState == 17 && state != Resources.getVar("WeaponPoint"))
                            changeState(Resources.getVar("WeaponPoint"));
                        break;

                    case 51:
                        // The frame hold is released every tick; Game.shopVisited makes sound 11
                        // play only on the first frameReady while it stays true.
                        setFrameHold(false);
                        if (frameReady && (Game.shopVisited == false)) {
                            SoundManager.playSound(11);
                            Game.shopVisited = true;
                        }
                        break;

                    case 53:
                        switch (state) {
                            case 0:
                                // State 0 switches to 11 while Scene.state is 3 or 4 and switches
                                // back once it is 0; each frameReady sets Game.dialogPending.
                                if (Scene.state == 3 || Scene.state == 4) {
                                    changeState(11);
                                }
                                break;
                            case 11:
                                if (Scene.state == 0) {
                                    changeState(0);
                                }
                                break;
                        }
                        if (frameReady) {
                            Game.dialogPending = true;
                        }
                        break;

                    case 54:
                        switch (state) {
                            case 0:
                                // A shake starts when isAtFrameFromEnd(4) reports true, and the
                                // finished animation moves the actor to state 1, where nothing
                                // more happens.
                                if (isAtFrameFromEnd(4)) {
                                    DialogScreen.startHorizontalShake(8);
                                }

                                if (frameReady) {
                                    changeState(1);
                                }
                                break;
                        }
                        break;

                    case 56:
                        switch (state) {
                            case 0:
                                // Works as type 53 does, but Session.ready also triggers state 1.
                                if (Scene.state == 3 || Session.ready || Scene.state == 4) {
                                    changeState(1);
                                }
                                break;
                            case 1:
                                if (Scene.state == 0) {
                                    changeState(0);
                                }
                                break;
                        }
                        if (frameReady) {
                            Game.dialogPending = true;
                        }
                        break;

                    case 79:
                        // Shakes near the end of the animation, then has Resources.useButton act
                        // on the owner on each frameReady.
                        if (isAtFrameFromEnd(2)) {
                            DialogScreen.startHorizontalShake(8);
                        }

                        if (frameReady) {
                            Resources.useButton(player);
                        }
                        break;
                }
                break;

            case 10:
                switch (unitType) {
                    case 37:
                        switch (state) {
                            case 5:
                                if (frameReady) {
                                    // Clearing flags[3] stops updateFrame from calling
                                    // updateBehavior again for this actor.
                                    flags[3] = false;
                                }
                                break;
                        }
                        break;

                    case 46:
                        if (state == 4) {
                            if (frameReady) {
                                Resources.useButton(player);
                            }
                        }
                        break;
                }
                break;
        }
    }

}
