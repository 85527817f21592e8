/*
 * Keeps the 800 by 480 view and the level's actor table in step. Actor records in
 * GameScreen.levelData are split into fixed-size records, and pooled actors are spawned when their
 * spawn point nears the view and returned when it leaves. Each frame, actors move through tile
 * collision in sub-steps, are depth-sorted and drawn with shadows and effect entries, and the
 * camera either scrolls toward a point or follows an actor inside the scroll bounds. Nearly all
 * state lives in GameScreen's static fields. initSprites must run before anything else, because it
 * sizes every array that the other methods index by actorCount. After it, updateSprites places the
 * player and the camera, and each frame updateCamera and renderFrame are called.
 */
package game;

import app.game.BitmapFont;
import app.game.Painter;
import app.game.TextPager;
import app.game.TileMap;

/**
 * Every member is static, so there is one camera and one actor table, shared through GameScreen by
 * every caller.
 */
public final class Camera
{
    /**
     * Scratch arrays for the draw sort in drawSprites, one entry per actor record. priorities
     * takes each actor's groupId, yPositions its posY, and order its actor index, or -1 when that
     * slot is skipped this frame.
     */
    static int[] priorities;
    static int[] yPositions;
    static int[] order;
    /**
     * The point that point mode scrolls toward, in world pixels. moveCameraTo sets it, together
     * with speed, and applyCameraMove reads it.
     */
    private static int targetX;
    private static int targetY;
    /**
     * The largest distance per axis, in pixels, that applyCameraMove moves the camera on a
     * non-jump frame. Its sign is ignored, and 0 keeps the camera from moving toward the target at
     * all.
     */
    private static int speed;
    /**
     * setScrollBounds and resetBounds set this to true whenever the scroll limits change; nothing
     * in this class clears it.
     */
    static boolean dirty = false;

    /**
     * Splits dataLength into dataLength / recordSize records, and integer division drops any
     * trailing partial record: 100 with recordSize 12 gives 8 actors. It allocates every per-actor
     * array and a pool with one slot per record, then creates only the flagged actors up front. It
     * always returns 0.
     */
    static int initSprites(int dataLength)
    {
        // The assignment inside the expression sets GameScreen.actorCount, which every later loop
        // in this class uses as its bound.
        GameScreen.actorOffsets = new int[GameScreen.actorCount = dataLength / GameScreen.recordSize];
        yPositions = new int[GameScreen.actorCount];
        priorities = new int[GameScreen.actorCount];
        order = new int[GameScreen.actorCount];
        GameScreen.actorCoords = new int[GameScreen.actorCount][];
        GameScreen.actors = new Actor[GameScreen.actorCount];

        // 액터 풀 초기화
        int poolSize = GameScreen.actorCount;
        GameScreen.actorPool = new Actor[poolSize];
        GameScreen.poolOwner = new short[poolSize];
        GameScreen.poolUsed = new boolean[poolSize];

        for (int i = 0; i < poolSize; i++)
        {
            GameScreen.actorPool[i] = new Actor();
            // A poolOwner of -1 means the slot belongs to no record. Owners are stored as short,
            // so a record index must fit in a short.
            GameScreen.poolOwner[i] = -1;
            GameScreen.poolUsed[i] = false;
        }

        int dataPos = 0;
        for (int spriteIdx = 0; spriteIdx < GameScreen.actorCount; spriteIdx++)
        {
            // actorOffsets[i] is where record i starts in levelData, and loadFromData later reads
            // from that offset.
            GameScreen.actorOffsets[spriteIdx] = dataPos;

            // Bit 16 of the record's third value makes the actor exist from the start instead of
            // coming from the pool. Adding bit 64 makes it a BattleState and also sets both
            // playerIndex and focusIndex to it; if several records carry bit 64, the last one
            // wins.
            if ((GameScreen.levelData[dataPos + 2] & 16) != 0)
            {
                if ((GameScreen.levelData[dataPos + 2] & 64) != 0)
                {
                    GameScreen.actors[spriteIdx] = new BattleState();
                    GameScreen.playerIndex = spriteIdx;
                    GameScreen.focusIndex = spriteIdx;
                }
                else
                {
                    GameScreen.actors[spriteIdx] = new Actor();
                }
                // pendingReset keeps the actor out of every despawn path here:
                // clearInactiveSprites, clearSprites and moveSprites all skip it. It also makes
                // isSpriteActive return true for it wherever it is.
                GameScreen.actors[spriteIdx].pendingReset = true;
            }

            // Adds to Game.bossesLeft without resetting it, so repeated loads keep adding to the
            // count.
            if (isBossType(GameScreen.levelData[dataPos]))
            {
                Game.bossesLeft++;
            }

            // The spawn point comes from record values 7 and 8; recordSize * spriteIdx equals
            // dataPos here. isInView tests this fixed point, never the actor's current position.
            GameScreen.actorCoords[spriteIdx] = new int[2];
            GameScreen.actorCoords[spriteIdx][0] = GameScreen.levelData[GameScreen.recordSize * spriteIdx + 7];
            GameScreen.actorCoords[spriteIdx][1] = GameScreen.levelData[GameScreen.recordSize * spriteIdx + 8];
            dataPos += GameScreen.recordSize;
        }
        return 0;
    }

    /**
     * Nulls every actor that lacks pendingReset and frees its pool slot. It then hides
     * GameScreen.playerActor by clearing flags[3].
     */
    static void clearInactiveSprites()
    {
        for (int spriteIdx = 0; spriteIdx < GameScreen.actorCount; spriteIdx++)
        {
            if (GameScreen.actors[spriteIdx] != null && !GameScreen.actors[spriteIdx].equals(GameScreen.actors) && !GameScreen.actors[spriteIdx].pendingReset)
            {
                GameScreen.actors[spriteIdx] = null;
                // The actor's pool slot is found through poolOwner.
                for (int slot = 0; slot < GameScreen.actorCount; slot++)
                {
                    if (GameScreen.poolOwner[slot] == spriteIdx)
                    {
                        GameScreen.poolUsed[slot] = false;
                        break;
                    }
                }
            }
        }
        if (GameScreen.playerActor != null)
        {
            // drawSprites and moveSprites both skip actors whose flags[3] is false, so this actor
            // is neither drawn nor moved until something sets the flag again.
            GameScreen.playerActor.flags[3] = false;
        }
    }

    /**
     * Sets the horizontal scroll range in world pixels; the vertical range is left as it is.
     * Passing -1 for both arguments pins cameraX where it is now. Otherwise maxX is the right
     * world edge, so the view width of 800 is subtracted from it and the result is capped by the
     * map. For example, maxX 2000 on a 1600-pixel map gives 1200, which is then capped to 800. A
     * minX below 0 is raised to 0.
     */
    static void setScrollBounds(int minX, int maxX)
    {
        if (minX == -1 && maxX == -1)
        {
            GameScreen.scrollMinX = GameScreen.cameraX;
            GameScreen.scrollMaxX = GameScreen.cameraX;
        }
        else
        {
            GameScreen.scrollMinX = minX;
            if (minX < 0)
            {
                GameScreen.scrollMinX = 0;
            }

            GameScreen.scrollMaxX = maxX - 800;

            if (GameScreen.scrollMaxX > TileMap.getPixelWidth() - 800)
            {
                GameScreen.scrollMaxX = TileMap.getPixelWidth() - 800;
            }
        }
        dirty = true;
    }

    /**
     * Enters point mode, so followTarget calls applyCameraMove instead of following an actor. When
     * instant is false, the camera jumps to the target at once. When instant is true, only the
     * target is stored, and followTarget then moves toward it by at most speed pixels per frame.
     */
    static void moveCameraTo(int x, int y, int speed, boolean instant)
    {
        GameScreen.pointMode = true;
        // This marks the camera as moving before any motion happens. The next applyCameraMove
        // recomputes cameraMoved from the real positions.
        GameScreen.cameraMoved = true;
        Camera.targetX = x;
        Camera.targetY = y;
        Camera.speed = speed;

        if (!instant)
        {
            applyCameraMove(true);
        }
    }

    /**
     * Centres the view on the target by subtracting half the view size: target (1000, 600) asks
     * for a camera at (600, 360). A first frame jumps the full distance with no shake. Later
     * frames move by clampStep and then apply shake. Both paths then clamp to the scroll bounds.
     */
    private static void applyCameraMove(boolean isFirstFrame)
    {
        int targetCamX = targetX - 400;
        int targetCamY = targetY - 240;
        int diffX = targetCamX - GameScreen.cameraX;
        int diffY = targetCamY - GameScreen.cameraY;

        // Running updateFlags first sets lastCamera to the position before this move. The
        // comparison at the end therefore tells whether this call itself moved the camera.
        updateFlags();

        if (isFirstFrame)
        {
            TileMap.firstFrame = true;
            GameScreen.cameraX += diffX;
            GameScreen.cameraY += diffY;
        }
        else
        {
            int clampedX = clampStep(diffX, speed);
            int clampedY = clampStep(diffY, speed);
            GameScreen.cameraX += clampedX;
            GameScreen.cameraY += clampedY;

            // The shake alternates with the counter, decrementing once per frame. An odd count
            // adds shakeAmount and an even count subtracts it. With a count of 4 and an amount of
            // 3 the offsets are -3, +3, -3, +3, which sum to zero.
            if (GameScreen.shakeYCount > 0)
            {
                int shakeOffset;
                if (GameScreen.shakeYCount % 2 == 1)
                {
                    shakeOffset = GameScreen.shakeAmount;
                }
                else
                {
                    shakeOffset = -GameScreen.shakeAmount;
                }
                GameScreen.cameraY += shakeOffset;
                GameScreen.shakeYCount--;
            }

            // Horizontal shake uses its own counter but the same amount and the same odd/even rule
            // as the vertical shake.
            if (GameScreen.shakeXCount > 0)
            {
                int shakeOffset;
                if (GameScreen.shakeXCount % 2 == 1)
                {
                    shakeOffset = GameScreen.shakeAmount;
                }
                else
                {
                    shakeOffset = -GameScreen.shakeAmount;
                }
                GameScreen.cameraX += shakeOffset;
                GameScreen.shakeXCount--;
            }
        }

        // The clamp runs after the shake, so shake at a scroll edge can be cut off. If a minimum
        // ever exceeds its maximum, the maximum wins because it is applied second.
        if (GameScreen.cameraX < GameScreen.scrollMinX)
        {
            GameScreen.cameraX = GameScreen.scrollMinX;
        }

        if (GameScreen.cameraX > GameScreen.scrollMaxX)
        {
            GameScreen.cameraX = GameScreen.scrollMaxX;
        }

        if (GameScreen.cameraY < GameScreen.scrollMinY)
        {
            GameScreen.cameraY = GameScreen.scrollMinY;
        }

        if (GameScreen.cameraY > GameScreen.scrollMaxY)
        {
            GameScreen.cameraY = GameScreen.scrollMaxY;
        }

        // cameraMoved ends up true only when this call changed the camera position.
        if (GameScreen.lastCameraX == GameScreen.cameraX && GameScreen.lastCameraY == GameScreen.cameraY)
        {
            GameScreen.cameraMoved = false;
        }
        else
        {
            GameScreen.lastCameraX = GameScreen.cameraX;
            GameScreen.lastCameraY = GameScreen.cameraY;
            GameScreen.cameraMoved = true;
        }
    }

    /**
     * Positions are 8.8 fixed point, so >> 8 gives pixels. The camera aims to put the actor at the
     * view centre: a posX of 102400 is pixel 400, which asks for cameraX 0. Friendly actors are
     * handled differently. Their x target is shifted by facingSpeed, and their y target is fixed
     * at 32, except on stage 114, where savedOffset is added to the centred y.
     */
    static void followSprite(boolean isFirstFrame, Actor sprite)
    {
        int screenX = (sprite.posX >> 8) - 400;
        int screenY = (sprite.posY >> 8) - 240;
        int deltaX;
        int deltaY;

        if (sprite.isFriendly)
        {
            deltaX = sprite.facingSpeed - GameScreen.cameraX + screenX;
            if (GameScreen.stageId == 114)
            {
                deltaY = sprite.savedOffset - GameScreen.cameraY + screenY;
            }
            else
            {
                // This delta does not depend on the actor's y, so the camera heads for cameraY 32.
                deltaY = 32 - GameScreen.cameraY;
            }
        }
        else
        {
            deltaX = screenX - GameScreen.cameraX;
            deltaY = screenY - GameScreen.cameraY;
        }

        updateFlags();

        if (isFirstFrame)
        {
            TileMap.firstFrame = true;
            GameScreen.cameraX += deltaX;
            GameScreen.cameraY += deltaY;
        }
        else
        {
            // On a follow frame each axis moves by quantizeStep, which keeps pace with the actor's
            // own velocity in pixels and adds a catch-up amount that grows with the distance.
            int clampedX = quantizeStep(deltaX, sprite.velX >> 8);
            int clampedY = quantizeStep(deltaY, sprite.velY >> 8);
            GameScreen.cameraX += clampedX;
            GameScreen.cameraY += clampedY;

            if (GameScreen.shakeYCount > 0)
            {
                int shakeOffset;
                if (GameScreen.shakeYCount % 2 == 1)
                {
                    shakeOffset = GameScreen.shakeAmount;
                }
                else
                {
                    shakeOffset = -GameScreen.shakeAmount;
                }
                GameScreen.cameraY += shakeOffset;
                GameScreen.shakeYCount--;
            }

            if (GameScreen.shakeXCount > 0)
            {
                int shakeOffset;
                if (GameScreen.shakeXCount % 2 == 1)
                {
                    shakeOffset = GameScreen.shakeAmount;
                }
                else
                {
                    shakeOffset = -GameScreen.shakeAmount;
                }
                GameScreen.cameraX += shakeOffset;
                GameScreen.shakeXCount--;
            }
        }

        if (GameScreen.cameraX < GameScreen.scrollMinX)
        {
            GameScreen.cameraX = GameScreen.scrollMinX;
        }

        if (GameScreen.cameraX > GameScreen.scrollMaxX)
        {
            GameScreen.cameraX = GameScreen.scrollMaxX;
        }

        if (GameScreen.cameraY < GameScreen.scrollMinY)
        {
            GameScreen.cameraY = GameScreen.scrollMinY;
        }

        if (GameScreen.cameraY > GameScreen.scrollMaxY)
        {
            GameScreen.cameraY = GameScreen.scrollMaxY;
        }

        if (GameScreen.lastCameraX == GameScreen.cameraX && GameScreen.lastCameraY == GameScreen.cameraY)
        {
            GameScreen.cameraMoved = false;
        }
        else
        {
            GameScreen.lastCameraX = GameScreen.cameraX;
            GameScreen.lastCameraY = GameScreen.cameraY;
            GameScreen.cameraMoved = true;
        }

        // This is a one-shot hand-off. When transitionFlag is 2 after a follow, it switches
        // stageId to 101 and screenState to 2 and zeroes the flag, so it fires only once for each
        // time the flag is set.
        if (GameScreen.transitionFlag == 2)
        {
            GameScreen.stageId = 101;
            GameScreen.transitionStep = 0;
            GameScreen.transitionFlag = 0;
            GameScreen.screenState = 2;
        }
    }

    /**
     * True when the spawn point lies within one view size beyond each edge of the view. That means
     * x from camX - 800 to camX + 1600, and y from camY - 480 to camY + 960.
     */
    private static boolean isInView(int camX, int camY, int spriteIndex)
    {
        return camX <= GameScreen.actorCoords[spriteIndex][0] + 800
                && camY <= GameScreen.actorCoords[spriteIndex][1] + 480
                && camX + 800 >= GameScreen.actorCoords[spriteIndex][0] - 800
                && camY + 480 >= GameScreen.actorCoords[spriteIndex][1] - 480;
    }

    /**
     * pendingReset actors and actors whose canJump is false always count as active. Any other
     * actor counts only when its box, made of posX and posY in pixels plus the bounds offsets (0
     * left, 1 top, 2 right, 3 bottom), overlaps a wide window. That window runs from camX - 1600
     * to camX + 2400 across and from camY - 960 to camY + 1440 down.
     */
    static boolean isSpriteActive(Actor sprite)
    {
        return sprite.pendingReset || !sprite.canJump || ((sprite.posX >> 8) + sprite.bounds[0] <= GameScreen.cameraX + 2400
                && (sprite.posX >> 8) + sprite.bounds[2] >= GameScreen.cameraX - 1600
                && (sprite.posY >> 8) + sprite.bounds[1] <= GameScreen.cameraY + 1440
                && (sprite.posY >> 8) + sprite.bounds[3] >= GameScreen.cameraY - 960);
    }

    /**
     * A value that fits within |maxStep| is returned unchanged, so the camera lands exactly.
     * Otherwise, a maxStep with the same sign is first taken off the value. The leftover is then
     * bucketed by size to 1, 2, 4, 8, 16 or 32, keeping its sign, and maxStep is added back when
     * it points the same way. For example, value 100 with maxStep 3 gives 97, then 8, then 11.
     * Value -50 with maxStep 4 gives -4.
     */
    private static int quantizeStep(int value, int maxStep)
    {
        if (Math.abs(value) > Math.abs(maxStep))
        {
            // value / maxStep is positive only when the two have the same sign, because the test
            // above already guarantees |value| > |maxStep|. With maxStep 0 the value is bucketed
            // as it is.
            if (maxStep != 0 && value / maxStep > 0)
            {
                value -= maxStep;
            }

            if (value > 0)
            {
                if (value < 16)
                {
                    value = 1;
                }
                else if (value < 32)
                {
                    value = 2;
                }
                else if (value < 64)
                {
                    value = 4;
                }
                else if (value < 128)
                {
                    value = 8;
                }
                else if (value < 256)
                {
                    value = 16;
                }
                else
                {
                    value = 32;
                }

                // maxStep is added back only when it points the same way as the catch-up step, so
                // an actor moving away from the camera's direction does not slow the catch-up.
                if (maxStep > 0)
                {
                    value += maxStep;
                }
            }
            else
            {
                if (value > -16)
                {
                    value = -1;
                }
                else if (value > -32)
                {
                    value = -2;
                }
                else if (value > -64)
                {
                    value = -4;
                }
                else if (value > -128)
                {
                    value = -8;
                }
                else if (value > -256)
                {
                    value = -16;
                }
                else
                {
                    value = -32;
                }

                if (maxStep < 0)
                {
                    value += maxStep;
                }
            }
        }
        return value;
    }

    // Boss unit types: Game.bossesLeft counts the stage's actors of these types.
    static boolean isBossType(int spriteType)
    {
        return spriteType == 3 || spriteType == 4 || spriteType == 8 || spriteType == 10
                || spriteType == 11 || spriteType == 15 || spriteType == 18;
    }

    /**
     * Unlike clearInactiveSprites, this frees every pool slot and sets every owner back to -1,
     * including slots of actors that are kept. The pool loop does not check for null, so poolOwner
     * and poolUsed must exist whenever actorCount is above 0.
     */
    static void clearSprites()
    {
        if (GameScreen.actors != null)
        {
            for (int spriteIdx = 0; spriteIdx < GameScreen.actorCount; spriteIdx++)
            {
                if (GameScreen.actors[spriteIdx] != null && !GameScreen.actors[spriteIdx].pendingReset)
                {
                    GameScreen.actors[spriteIdx] = null;
                }
            }
        }

        for (int i = 0; i < GameScreen.actorCount; i++)
        {
            GameScreen.poolOwner[i] = -1;
            GameScreen.poolUsed[i] = false;
        }
    }

    /**
     * Limits the magnitude to |maxStep| and keeps the sign of value. With maxStep 8, -50 becomes
     * -8 and 5 stays 5. With maxStep 0 every step is 0.
     */
    private static int clampStep(int value, int maxStep)
    {
        if (Math.abs(value) > Math.abs(maxStep))
        {
            if (value > 0)
            {
                value = Math.abs(maxStep);
            }
            else
            {
                value = -Math.abs(maxStep);
            }
        }
        return value;
    }

    // 모든 유닛의 데이터를 렌더링 유닛에 로드하고 이동 목표를 처리합니다
    static void updateSprites()
    {
        // The portal position, in 8.8 units. Both coordinates staying at 0 means no portal, and
        // the test at the later branch needs both to be nonzero, so a portal exactly on x = 0 or y
        // = 0 is not used.
        int portalX = 0;
        int portalY = 0;
        int portalMode = 0;

        // GameScreen.playerActor must already be set here; its state is reset before any record is
        // reloaded.
        GameScreen.playerActor.resetState();

        for (int spriteIdx = 0; spriteIdx < GameScreen.actorCount; spriteIdx++)
        {
            Actor sprite = GameScreen.actors[spriteIdx];
            if (sprite == null)
            {
                continue;
            }

            // Every live actor, including pendingReset ones created in initSprites, is refreshed
            // from its level record before placement.
            sprite.loadFromData(GameScreen.levelData, GameScreen.actorOffsets[spriteIdx], spriteIdx);

            // The last actor whose monsterId matches triggerId decides the portal.
            // pairIds[1] picks the side of its collision box: 0 top, 1 bottom, 2 left, 3
            // right. The portal point is one pixel outside that edge, shifted by << 8 into the
            // same units as posX and posY.
            if (GameScreen.triggerId > 0 && !GameScreen.triggerBlocked
                    && sprite.isGate && GameScreen.triggerId == sprite.monsterId)
            {
                int offsetDX = 0;
                int offsetDY = 0;
                switch (sprite.pairIds[1])
                {
                    case 0:
                        offsetDY = sprite.getBodyBounds(false)[1] - 1;
                        break;
                    case 1:
                        offsetDY = sprite.getBodyBounds(false)[3] + 1;
                        break;
                    case 2:
                        offsetDX = sprite.getBodyBounds(false)[0] - 1;
                        break;
                    case 3:
                        offsetDX = sprite.getBodyBounds(false)[2] + 1;
                        break;
                }
                // Offsets are in pixels and are shifted into 8.8 units. For example, posX 25600
                // (pixel 100) with a right edge of 20 gives offsetDX 21, so portalX is 25600 +
                // 5376 = 30976, which is pixel 121. If pairIds[1] is outside 0 to 3, both offsets
                // stay 0.
                portalX = sprite.posX + (offsetDX << 8);
                portalY = sprite.posY + (offsetDY << 8);
                portalMode = sprite.pairIds[1];
            }
        }

        // A pending position from Game takes priority over a portal. It is applied once and then
        // consumed: only pendingX and pendingY are zeroed, while pendingFlag, pendingAnim and
        // pendingSub keep their values.
        if (Game.pendingX != 0 || Game.pendingY != 0)
        {
            Actor playerSprite = GameScreen.actors[GameScreen.playerIndex];
            playerSprite.posX = Game.pendingX;
            playerSprite.posY = Game.pendingY;
            playerSprite.canMove = Game.pendingFlag;
            playerSprite.setType(Game.pendingAnim, Game.pendingSub);
            Game.pendingY = 0;
            Game.pendingX = 0;
        }
        else if (portalX != 0 && portalY != 0)
        {
            Actor playerSprite = GameScreen.actors[GameScreen.playerIndex];
            switch (portalMode)
            {
                // The player's own box edge is subtracted so the player starts outside the trigger
                // actor.
                case 0:
                    portalY -= playerSprite.getBodyBounds(false)[3] << 8;
                    break;
                case 1:
                    portalY -= playerSprite.getBodyBounds(false)[1] << 8;
                    break;
                case 2:
                    portalX -= playerSprite.getBodyBounds(false)[2] << 8;
                    break;
                case 3:
                    portalX -= playerSprite.getBodyBounds(false)[0] << 8;
                    break;
                default:
                    break;
            }
            GameScreen.actors[GameScreen.playerIndex].posX = portalX;
            // Only top and bottom portals use the computed y. Left and right portals put the
            // player at the fixed y in the constant, and keep the computed x.
            GameScreen.actors[GameScreen.playerIndex].posY = portalMode == 0 || portalMode == 1 ? portalY : 102144;
            GameScreen.actors[GameScreen.playerIndex].canMove = Game.pendingFlag;

            // Actors of unitType 41 get changeState with the side number. Other actors get
            // pendingAnim and are made to face according to the side: facing true for a left
            // portal and false for a right one.
            if (GameScreen.actors[GameScreen.playerIndex].unitType == 41)
            {
                playerSprite.changeState(portalMode);
            }
            else
            {
                playerSprite.setType(Game.pendingAnim, 0);
                switch (portalMode)
                {
                    case 2:
                        playerSprite.setFacing(true);
                        break;
                    case 3:
                        playerSprite.setFacing(false);
                        break;
                }
            }
        }

        // The camera snaps to the player before the spawn pass, so isInView below measures from
        // the new view and not the old one.
        followSprite(true, GameScreen.actors[GameScreen.playerIndex]);

        // Fills every empty slot whose spawn point is near the new view with a pooled actor.
        for (int spriteIdx = 0; spriteIdx < GameScreen.actorCount; spriteIdx++)
        {
            if (isInView(GameScreen.cameraX, GameScreen.cameraY, spriteIdx) && GameScreen.actors[spriteIdx] == null)
            {
                GameScreen.actors[spriteIdx] = spawnSprite(spriteIdx);
            }
        }
    }

    /**
     * Leaves point mode and focuses on spriteIdx. It returns true only when the focus was already
     * on spriteIdx and the last camera update did not move the camera, so repeated calls return
     * true once the view has settled on that actor.
     */
    static boolean setActiveSprite(int spriteIdx)
    {
        boolean isNewFocus = false;
        GameScreen.pointMode = false;
        if (GameScreen.focusIndex != spriteIdx)
        {
            GameScreen.focusIndex = spriteIdx;
        }
        else if (!GameScreen.cameraMoved)
        {
            isNewFocus = true;
        }
        return isNewFocus;
    }

    /**
     * Takes the first unused pool slot, records its owner, resets the pooled Actor, and loads it
     * from the record. A free slot is a precondition: with none, sprite is still null when
     * loadFromData is called on it.
     */
    private static Actor spawnSprite(int spriteIdx)
    {
        // 풀에서 미사용 유닛 찾기
        Actor sprite = null;
        for (int poolIdx = 0; poolIdx < GameScreen.actorCount; poolIdx++)
        {
            if (!GameScreen.poolUsed[poolIdx])
            {
                GameScreen.poolOwner[poolIdx] = (short) spriteIdx;
                GameScreen.poolUsed[poolIdx] = true;
                GameScreen.actorPool[poolIdx].resetState();
                sprite = GameScreen.actorPool[poolIdx];
                break;
            }
        }

        // 생성된 유닛 데이터 로드
        GameScreen.actors[spriteIdx] = sprite;
        GameScreen.actors[spriteIdx].loadFromData(GameScreen.levelData, GameScreen.actorOffsets[spriteIdx], spriteIdx);

        return sprite;
    }

    // 현재 장면 렌더링
    static void renderFrame()
    {
        // When drawBackground returns true, the whole scene is skipped, including
        // Game.updateEntities and Game.updateTimers. Those therefore advance only on frames when
        // the scene is drawn. Tiles are drawn before actors and the HUD layers after them.
        if (!GameScreen.menuScreen.drawBackground())
        {
            TileMap.draw(GameScreen.cameraX, GameScreen.cameraY, GameScreen.graphics);
            drawSprites();
            GameScreen.menuScreen.drawCells();
            TaskManager.drawTaskHints();
            GameScreen.menuScreen.drawHud();
            GameScreen.menuScreen.drawTicker();
            GameScreen.menuScreen.drawBlink();
            Game.updateEntities();
            Game.updateTimers();
            GameScreen.menuScreen.drawPending();
            GameScreen.menuScreen.tickAnimation();
        }
    }

    // 모든 유닛 렌더링
    static void drawSprites()
    {
        // Width and height of the current actor's body box, which are used to scale its shadow.
        int tileBoxX = 0;
        int tileBoxY = 0;

        // First pass: a slot is marked -1 when its actor is missing, hidden (flags[3] false) or
        // not active by isSpriteActive. Otherwise the slot takes the actor's sort keys.
        for (int spriteIdx = GameScreen.actorCount - 1; spriteIdx >= 0; spriteIdx--)
        {
            if (GameScreen.actors[spriteIdx] == null || !GameScreen.actors[spriteIdx].flags[3] || !isSpriteActive(GameScreen.actors[spriteIdx]))
            {
                order[spriteIdx] = -1;
            }
            else
            {
                priorities[spriteIdx] = GameScreen.actors[spriteIdx].groupId;
                yPositions[spriteIdx] = GameScreen.actors[spriteIdx].posY;
                order[spriteIdx] = spriteIdx;
            }
        }

        // Second pass is an exchange sort over the valid slots only; -1 slots stay where they are.
        // After it, higher indices hold lower groupId. For example, keys 5, 100, 3 at slots 0 to 2
        // become 100, 5, 3. Drawing runs from the top index down, so a higher groupId is drawn
        // later and appears on top. Equal keys keep their order.
        for (int spriteIdx = GameScreen.actorCount - 1; spriteIdx > 0; spriteIdx--)
        {
            if (order[spriteIdx] < 0)
            {
                continue;
            }
            for (int otherIdx = spriteIdx - 1; otherIdx >= 0; otherIdx--)
            {
                if (order[otherIdx] < 0)
                {
                    continue;
                }
                if (priorities[spriteIdx] > priorities[otherIdx])
                {
                    int temp = priorities[spriteIdx];
                    priorities[spriteIdx] = priorities[otherIdx];
                    priorities[otherIdx] = temp;
                    temp = yPositions[spriteIdx];
                    yPositions[spriteIdx] = yPositions[otherIdx];
                    yPositions[otherIdx] = temp;
                    temp = order[spriteIdx];
                    order[spriteIdx] = order[otherIdx];
                    order[otherIdx] = temp;
                }
            }
        }

        // Third pass: among slots whose priority is exactly 100, it sorts by posY in the same way.
        // The smaller posY is drawn first, so an actor lower on screen covers one above it. The
        // priorities array is untouched because both keys are 100.
        for (int spriteIdx = GameScreen.actorCount - 1; spriteIdx > 0; spriteIdx--)
        {
            if (order[spriteIdx] < 0 || priorities[spriteIdx] != 100)
            {
                continue;
            }
            for (int otherIdx = spriteIdx - 1; otherIdx >= 0; otherIdx--)
            {
                if (order[otherIdx] < 0 || priorities[otherIdx] != 100)
                {
                    continue;
                }
                if (yPositions[spriteIdx] > yPositions[otherIdx])
                {
                    int temp = yPositions[spriteIdx];
                    yPositions[spriteIdx] = yPositions[otherIdx];
                    yPositions[otherIdx] = temp;
                    temp = order[spriteIdx];
                    order[spriteIdx] = order[otherIdx];
                    order[otherIdx] = temp;
                }
            }
        }

        int drawPosX = 0;
        int drawPosY = 0;
        int drawPosYBottom = 0;

        // Drawing walks from the highest index down, which is the order the two sorts set up.
        for (int spriteIdx = GameScreen.actorCount - 1; spriteIdx >= 0; spriteIdx--)
        {
            if (order[spriteIdx] < 0)
            {
                continue;
            }
            Actor sprite = GameScreen.actors[order[spriteIdx]];

            // Static actors are skipped while TileMap.released is set, and so are actors hidden
            // after sorting.
            if (TileMap.released && sprite.isStatic || sprite == null || !sprite.flags[3])
            {
                continue;
            }

            int baseX = GameScreen.cameraX;
            int baseY = GameScreen.cameraY;

            // Projectiles are drawn only when menuScreen.hasFlash() returns false.
            if (!sprite.isStatic || !GameScreen.menuScreen.hasFlash())
            {
                // The same test as isSpriteActive, with a narrower window: half a view beyond each
                // edge, from camX - 400 to camX + 1200 across and from camY - 240 to camY + 720
                // down. Only drawing and the debug overlay depend on it; the animation step below
                // runs either way.
                if (sprite.pendingReset || !sprite.canJump
                        || ((sprite.posX >> 8) + sprite.bounds[0] <= GameScreen.cameraX + 800 + 400 && (sprite.posX >> 8) + sprite.bounds[2] >= GameScreen.cameraX - 400
                        && (sprite.posY >> 8) + sprite.bounds[1] <= GameScreen.cameraY + 480 + 240 && (sprite.posY >> 8) + sprite.bounds[3] >= GameScreen.cameraY - 240))
                {
                    drawPosX = sprite.posX >> 8;
                    drawPosY = sprite.posY >> 8;
                    tileBoxX = sprite.getBodyBounds(true)[2] - sprite.getBodyBounds(true)[0];
                    tileBoxY = sprite.getBodyBounds(true)[3] - sprite.getBodyBounds(true)[1];

                    // 그림자를 그리는 유닛 유형
                    if (sprite.unitType == 0 || sprite.unitType == 35 || sprite.unitType == 36 || sprite.unitType == 37 || sprite.unitType == 38
                            || sprite.unitType == 3 || sprite.unitType == 4 || sprite.unitType == 4 && sprite.state == 30
                            || sprite.unitType == 8 || sprite.unitType == 10 || sprite.unitType == 11
                            || sprite.unitType == 15 || sprite.unitType == 15 && sprite.state == 30
                            || sprite.unitType == 18 || sprite.unitType == 18 && sprite.state == 14
                            || sprite.unitType == 24)
                    {
                        // The shadow is centred on the actor's pixel position minus the camera and
                        // ignores posZ, so it stays on the ground while the actor rises. It is
                        // drawn only if a box the size of the body would overlap the 800 by 480
                        // view. It is scaled so the image matches the box: a 40-pixel-wide image
                        // under a 60-pixel box scales by 1.5.
                        int adjustedX = drawPosX - baseX - GameScreen.shadowImage.bitmap.getWidth() / 2;
                        int adjustedY = drawPosY - baseY - GameScreen.shadowImage.bitmap.getHeight() / 2;
                        if (adjustedX - tileBoxX / 2 < 800 && tileBoxX / 2 + adjustedX > 0
                                && adjustedY - tileBoxY / 2 < 480 && tileBoxY / 2 + adjustedY > 0)
                        {
                            int spriteVelY = sprite.posZ;
                            int width = GameScreen.shadowImage.bitmap.getWidth();
                            int height = GameScreen.shadowImage.bitmap.getHeight();
                            Painter.resetState(GameScreen.graphics);
                            GameScreen.graphics.drawImage(GameScreen.shadowImage, adjustedX, adjustedY,
                                    (float) (tileBoxX * 1.0 / width), (float) (tileBoxY * 1.0 / height));
                        }
                    }

                    // Actors with canJump are placed in world coordinates and converted to screen
                    // coordinates by subtracting the camera. Other actors use their pixel
                    // positions as they are. The frame's vertical anchor is getDrawY, not posY.
                    if (sprite.canJump)
                    {
                        drawPosX = (sprite.posX >> 8) - baseX;
                        drawPosY = (sprite.posY >> 8) - baseY;
                        drawPosYBottom = (sprite.getDrawY() >> 8) - baseY;
                    }
                    else
                    {
                        drawPosX = sprite.posX >> 8;
                        drawPosY = sprite.posY >> 8;
                        drawPosYBottom = sprite.getDrawY() >> 8;
                    }

                    // flags[0] is also the flag that reverses the action speed in moveSprites, so
                    // drawing and movement agree on the actor's direction.
                    sprite.actions.drawFrame(drawPosX, drawPosYBottom, sprite.flags[0], sprite.flags[1], sprite.frameIndex);

                    if (sprite.effects != null)
                    {
                        EffectPool effectPool = sprite.effects;
                        if (effectPool.lastIndex >= 0)
                        {
                            int spriteX = sprite.posX;
                            int camX = GameScreen.cameraX;
                            int spriteY = sprite.posY;
                            int savedOffset = sprite.savedOffset;
                            int camY = GameScreen.cameraY;
                        }

                        // Each effect entry holds x and y in world pixels at [0] and [1], a step
                        // counter at [2], a parameter at [3], a kind at [4] and an active flag at
                        // [5]. x is shifted 10 or 20 pixels depending on currentSprite.flags[0].
                        if (effectPool.cursor != 0 && effectPool.currentSprite != null)
                        {
                            for (int effIdx = 0; effIdx < effectPool.entries.length; effIdx++)
                            {
                                if (effectPool.entries[effIdx][5] == 1)
                                {
                                    int effEntry1 = effectPool.entries[effIdx][4];
                                    int effEntry2 = effectPool.entries[effIdx][2];
                                    int effEntry3 = effectPool.entries[effIdx][3];
                                    int offsetDX = (effectPool.entries[effIdx][0] + (effectPool.currentSprite.flags[0] ? 10 : 20)) - GameScreen.cameraX;
                                    int offsetDY = effectPool.entries[effIdx][1] - GameScreen.cameraY;
                                    int[] effTable1 = effectPool.yOffsets;
                                    // The kind selects what is drawn: 0 is the pool's own effect,
                                    // 1 adds frames from images 29 or 30 picked by step, 2 and 3
                                    // are tile frames raised by spacings, 4, 6 and 7 are item or
                                    // coin text, 8 is a frame of image 27, and 9 and 10 are still
                                    // images. A kind with no case draws nothing, but its step
                                    // still advances.
                                    switch (effEntry1)
                                    {
                                        case 0 -> effectPool.drawEffect(effEntry2, effEntry3, offsetDX, offsetDY);
                                        case 1 ->
                                        {
                                            effectPool.drawEffect(effEntry2, effEntry3, offsetDX, offsetDY + 30);
                                            // The extra frames are offset by yOffsets[step], the
                                            // same amount to the right and upward. Steps below 3
                                            // use image 29, steps 3 and 4 use image 30 at two
                                            // positions, and from step 5 on another frame is added
                                            // 25 pixels further along the same diagonal.
                                            int ofs = effectPool.yOffsets[effEntry2];
                                            if (effEntry2 < 3)
                                            {
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[29], effEntry3,
                                                        offsetDX + ofs, offsetDY - ofs, 56, 47, 3);
                                            }
                                            else if (effEntry2 < 5)
                                            {
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        offsetDX + ofs, offsetDY - ofs, 43, 37, 3);
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        offsetDX + ofs, offsetDY - ofs, 43, 37, 3);
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        offsetDX + ofs, offsetDY - ofs, 43, 37, 3);
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        offsetDX + ofs + 20, offsetDY - ofs - 27, 43, 37, 3);
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        offsetDX + ofs + 20, offsetDY - ofs - 27, 43, 37, 3);
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        offsetDX + ofs + 20, offsetDY - ofs - 27, 43, 37, 3);
                                            }
                                            else if (effEntry2 < 6)
                                            {
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        offsetDX + ofs, offsetDY - ofs, 43, 37, 3);
                                            }
                                            if (effEntry2 >= 5)
                                            {
                                                Painter.drawFrame(GameScreen.graphics, Resources.images[30], effEntry3,
                                                        25 + offsetDX + ofs, offsetDY - 25 - ofs, 43, 37, 3);
                                            }
                                        }
                                        case 2 -> Painter.drawFrame(GameScreen.graphics, GameScreen.tileImages[3], effEntry3,
                                                offsetDX, offsetDY - 15 - effectPool.spacings[effEntry2], 13, 15, 2);
                                        case 3 -> Painter.drawFrame(GameScreen.graphics, GameScreen.tileImages[4], effEntry3,
                                                offsetDX, offsetDY - 15 - effectPool.spacings[effEntry2], 13, 15, 2);
                                        case 4 ->
                                        {
                                            // The label is centred over the middle of
                                            // currentSprite's box and raised by thresholds[step].
                                            // Its colour depends on whether the item is owned and
                                            // whether its owned count or its equipped count is
                                            // above 0. Items that are not owned use a separate
                                            // colour.
                                            if (Game.isOwned(effEntry3))
                                            {
                                                if (Game.ownedCount(effEntry3) > 0)
                                                {
                                                    TextPager.drawText(GameScreen.graphics, Strings.texts[134] + Game.getItemLabel(effEntry3),
                                                            (effectPool.currentSprite.posX >> 8) + (effectPool.currentSprite.getBounds(false)[0] + effectPool.currentSprite.getBounds(false)[2]) / 2 - GameScreen.cameraX,
                                                            (effectPool.currentSprite.posY >> 8) + effectPool.currentSprite.bounds[1] - GameScreen.cameraY - effectPool.thresholds[effEntry2],
                                                            16670045, 16777215, 0);
                                                }
                                                else if (Game.equippedCount(effEntry3) > 0)
                                                {
                                                    TextPager.drawText(GameScreen.graphics, Strings.texts[134] + Game.getItemLabel(effEntry3),
                                                            (effectPool.currentSprite.posX >> 8) + (effectPool.currentSprite.getBounds(false)[0] + effectPool.currentSprite.getBounds(false)[2]) / 2 - GameScreen.cameraX,
                                                            (effectPool.currentSprite.posY >> 8) + effectPool.currentSprite.bounds[1] - GameScreen.cameraY - effectPool.thresholds[effEntry2],
                                                            6133503, 16777215, 0);
                                                }
                                                else
                                                {
                                                    Painter.drawText(GameScreen.graphics, Strings.texts[134] + Game.getItemLabel(effEntry3), 15597476,
                                                            (effectPool.currentSprite.posX >> 8) + (effectPool.currentSprite.getBounds(false)[0] + effectPool.currentSprite.getBounds(false)[2]) / 2 - GameScreen.cameraX,
                                                            (effectPool.currentSprite.posY >> 8) + effectPool.currentSprite.bounds[1] - GameScreen.cameraY - effectPool.thresholds[effEntry2], 33);
                                                }
                                            }
                                            else
                                            {
                                                int color = 16776960;
                                                String label = Strings.texts[134] + Game.getItemLabel(effEntry3);
                                                Painter.drawText(GameScreen.graphics, label, color,
                                                        (effectPool.currentSprite.posX >> 8) + (effectPool.currentSprite.getBounds(false)[0] + effectPool.currentSprite.getBounds(false)[2]) / 2 - GameScreen.cameraX,
                                                        (effectPool.currentSprite.posY >> 8) + effectPool.currentSprite.bounds[1] - GameScreen.cameraY - effectPool.thresholds[effEntry2], 33);
                                            }
                                        }
                                        case 6 ->
                                        {
                                            // The amount in effEntry3 is shown as a number between
                                            // the prefix text and a fixed suffix.
                                            String label2 = Strings.texts[134] + effEntry3 + "金币";
                                            TextPager.drawText(GameScreen.graphics,
                                                    label2,
                                                    (effectPool.currentSprite.posX >> 8) + (effectPool.currentSprite.getBounds(false)[0] + effectPool.currentSprite.getBounds(false)[2]) / 2 - GameScreen.cameraX,
                                                    (effectPool.currentSprite.posY >> 8) + effectPool.currentSprite.bounds[1] - GameScreen.cameraY - effectPool.thresholds[effEntry2],
                                                    15258666, 0, 0);
                                        }
                                        case 7 ->
                                        {
                                            // Special items show describeItem's text. Owned items
                                            // show a 16 by 16 icon from actorImages[65], taken at
                                            // x 112 when owned count is above 0 or x 80 when
                                            // equipped count is above 0, followed by the text.
                                            // halfWidth centres icon and text together: text 64
                                            // wide gives 40, so the icon sits at -40 and the text
                                            // at -24. An owned item with neither count above 0
                                            // draws nothing.
                                            if (Game.isSpecialItem(effEntry3))
                                            {
                                                String special = Game.describeItem(effEntry3, 0, false, false);
                                                Painter.drawText(GameScreen.graphics, special, 10485922, offsetDX, offsetDY - effectPool.thresholds[effEntry2], 33);
                                            }
                                            else if (Game.isOwned(effEntry3))
                                            {
                                                String itemInfo = Strings.texts[92] + Game.getItemLabel(effEntry3);
                                                int halfWidth = (BitmapFont.measure(itemInfo) + 16) >> 1;
                                                if (Game.ownedCount(effEntry3) > 0)
                                                {
                                                    Painter.drawImageRegion(GameScreen.graphics, GameScreen.actorImages[65],
                                                            offsetDX - halfWidth, offsetDY - effectPool.thresholds[effEntry2] - 16, 16, 16, 112, 0);
                                                    TextPager.drawText(GameScreen.graphics, itemInfo,
                                                            offsetDX - halfWidth + 16, offsetDY - effectPool.thresholds[effEntry2], 16717334, 16777215, 0);
                                                }
                                                else if (Game.equippedCount(effEntry3) > 0)
                                                {
                                                    Painter.drawImageRegion(GameScreen.graphics, GameScreen.actorImages[65],
                                                            offsetDX - halfWidth, offsetDY - effectPool.thresholds[effEntry2] - 16, 16, 16, 80, 0);
                                                    TextPager.drawText(GameScreen.graphics, itemInfo,
                                                            offsetDX - halfWidth + 16, offsetDY - effectPool.thresholds[effEntry2], 6133503, 16777215, 0);
                                                }
                                            }
                                        }
                                        case 8 -> Painter.drawFrame(GameScreen.graphics, Resources.images[27], effEntry3,
                                                offsetDX + 0, offsetDY - effectPool.yOffsets[effEntry2], 43, 34, 2);
                                        case 9 -> Painter.drawImage(GameScreen.graphics, Resources.images[76],
                                                offsetDX, offsetDY - effectPool.thresholds[effEntry2]);
                                        case 10 -> Painter.drawImage(GameScreen.graphics, Resources.images[77],
                                                offsetDX, offsetDY - effectPool.thresholds[effEntry2]);
                                    }

                                    // The break leaves the entry loop. So each frame, only the
                                    // first active entry is drawn and advanced until its step
                                    // reaches 7. At that point it is reset to step 0 and marked
                                    // inactive, and the loop goes on to the next active entry
                                    // within the same frame.
                                    effectPool.entries[effIdx][2]++;
                                    if (effectPool.entries[effIdx][2] < 7)
                                    {
                                        break;
                                    }
                                    if (effectPool.entries[effIdx][2] >= 7)
                                    {
                                        effectPool.entries[effIdx][2] = 0;
                                        effectPool.entries[effIdx][5] = 0;
                                    }
                                }
                            }
                        }
                    }

                    // The debug overlay prints the actor's index and outlines three boxes:
                    // getBounds, getAttackBounds and getBodyBounds. Each is 6 pixels below its
                    // anchor, and the body box is anchored on drawPosY instead of drawPosYBottom.
                    if (Game.debug)
                    {
                        Painter.clearRect(GameScreen.graphics, drawPosX, drawPosYBottom + 6, 100, 100);
                        GameScreen.graphics.setColor(16711680);
                        GameScreen.graphics.drawString("myID:" + sprite.index, drawPosX, drawPosYBottom + 6);

                        EffectPool effectPool = sprite.effects;
                        int[] collisionSpriteBox = sprite.getBounds(true);
                        GameScreen.graphics.setClip(0, 0, 800, 480);
                        GameScreen.graphics.setColor(65280);
                        GameScreen.graphics.drawRect(drawPosX + collisionSpriteBox[0],
                                drawPosYBottom + 6 + collisionSpriteBox[1],
                                (-collisionSpriteBox[0] + collisionSpriteBox[2]),
                                (-collisionSpriteBox[1]) + collisionSpriteBox[3]);

                        EffectPool effectPool1 = sprite.effects;
                        int[] spriteHitBox = sprite.getAttackBounds();
                        GameScreen.graphics.setClip(0, 0, 800, 480);
                        GameScreen.graphics.setColor(16711680);
                        GameScreen.graphics.drawRect(drawPosX + spriteHitBox[0],
                                drawPosYBottom + 6 + spriteHitBox[1],
                                (-spriteHitBox[0] + spriteHitBox[2]),
                                (-spriteHitBox[1]) + spriteHitBox[3]);

                        EffectPool effectPool2 = sprite.effects;
                        int[] hrollSpriteBox = sprite.getBodyBounds(true);
                        GameScreen.graphics.setClip(0, 0, 800, 480);
                        GameScreen.graphics.setColor(255);
                        GameScreen.graphics.drawRect(drawPosX + hrollSpriteBox[0],
                                6 + drawPosY + hrollSpriteBox[1],
                                (-hrollSpriteBox[0] + hrollSpriteBox[2]),
                                (-hrollSpriteBox[1]) + hrollSpriteBox[3]);
                    }
                }

                // Animation advances only in screenState 7, with no menu open, no plate image and
                // input unlocked. isHit is cleared first, so it stays false on frames when no step
                // runs.
                if (GameScreen.screenState == 7 && !GameScreen.menuScreen.menuOpen && !GameScreen.menuScreen.plateImage && !GameScreen.inputLocked)
                {
                    sprite.isHit = false;
                    // Actors the menu has locked still animate if their unitType is 17, 32 or 33.
                    if (!GameScreen.menuScreen.isLocked(sprite.actorIndex)
                            || sprite.unitType == 17 || sprite.unitType == 32 || sprite.unitType == 33)
                    {
                        if (sprite.frameIndex != -1 && sprite.actionPhase >= 0)
                        {
                            sprite.actionPhase++;
                            if (sprite.attackPower > 0)
                            {
                                sprite.attackPower--;
                            }

                            // Each cell lasts its duration in frames, shortened by action
                            // parameter 1 until the actor has attacked. With a duration of 6 and a
                            // parameter of 2, phases 1 to 3 set isHit, and phase 4 moves to the
                            // next cell and resets the phase to 0, so the cell shows for 4 frames.
                            int totalPhases = sprite.actions.getDuration(sprite.state, sprite.subState);
                            if (!sprite.hasAttacked)
                            {
                                totalPhases -= sprite.actions.getActionParam(sprite.state, sprite.subState, 1);
                            }

                            if (sprite.actionPhase < totalPhases)
                            {
                                sprite.isHit = true;
                                int currentFrame = sprite.frameIndex;
                            }
                            else
                            {
                                // Passing the last cell either holds the final cell, when
                                // hasFinishedFrame is set, or loops back to cell 0. Both cases
                                // raise frameReady, and every cell change clears hasAttacked and
                                // attackPower.
                                sprite.subState++;
                                if (sprite.subState >= sprite.actions.cellCounts[sprite.state])
                                {
                                    if (sprite.hasFinishedFrame)
                                    {
                                        sprite.subState--;
                                    }
                                    else
                                    {
                                        sprite.subState = 0;
                                    }
                                    sprite.frameReady = true;
                                }
                                sprite.frameIndex = sprite.actions.getFrameIndex(sprite.state, sprite.subState);
                                sprite.actionPhase = 0;
                                sprite.hasAttacked = false;
                                sprite.attackPower = 0;

                                int currentFrame = sprite.frameIndex;
                            }
                        }
                    }
                }
            }
        }
    }

    // 매 프레임 카메라 업데이트
    static void updateCamera()
    {
        // Order of one frame's update: movement, then per-actor frame updates for actors with
        // flags[2], then the camera, which follows the positions just computed, then menu input.
        moveSprites();
        for (int spriteIdx = GameScreen.actorCount - 1; spriteIdx >= 0; spriteIdx--)
        {
            Actor sprite = GameScreen.actors[spriteIdx];
            if (sprite != null && sprite.flags[2])
            {
                sprite.updateFrame();
            }
        }
        followTarget();
        GameScreen.menuScreen.handleInput();
    }

    // 모든 유닛 업데이트
    static void moveSprites()
    {
        // Runs from the top index down. A slot is spawned when its spawn point is near the view.
        // When it is not, the actor is returned to the pool unless it has pendingReset, has
        // flags[2] set, or is GameScreen.playerActor.
        for (int spriteIdx = GameScreen.actorCount - 1; spriteIdx >= 0; spriteIdx--)
        {
            Actor sprite = GameScreen.actors[spriteIdx];
            if (isInView(GameScreen.cameraX, GameScreen.cameraY, spriteIdx))
            {
                if (sprite == null)
                {
                    sprite = spawnSprite(spriteIdx);
                }
            }
            else if (sprite != null && !sprite.pendingReset && !sprite.flags[2] && !sprite.equals(GameScreen.playerActor))
            {
                // 화면 밖 유닛을 풀로 반환
                GameScreen.actors[spriteIdx] = null;
                // Unlike clearInactiveSprites, this resets the pooled Actor as soon as it is
                // returned.
                for (int slot = 0; slot < GameScreen.actorCount; slot++)
                {
                    if (GameScreen.poolOwner[slot] == spriteIdx)
                    {
                        GameScreen.poolUsed[slot] = false;
                        GameScreen.actorPool[slot].resetState();
                        break;
                    }
                }
                continue;
            }

            // Only actors that are present, updating, typed, visible and on a real frame go on to
            // be moved.
            if (sprite == null || !sprite.flags[2] || sprite.unitType == -1 || !sprite.flags[3] || sprite.frameIndex == -1)
            {
                continue;
            }
            if (sprite.isLocked || GameScreen.menuScreen.pauseMask || GameScreen.menuScreen.menuOpen)
            {
                continue;
            }

            if (!isSpriteActive(sprite) || sprite.isStatic)
            {
                continue;
            }

            if (GameScreen.menuScreen.isLocked(sprite.actorIndex))
            {
                continue;
            }

            // Jump speed and gravity only run on frames where drawSprites left isHit false. posZ
            // is capped at 0, so it never becomes positive.
            if (!sprite.isHit)
            {
                sprite.posZ += sprite.jumpSpeed << 8;
                sprite.jumpSpeed += sprite.gravity;
                if (sprite.posZ > 0)
                {
                    sprite.posZ = 0;
                }
            }

            // The action's own speed comes from action parameter 2 in pixels, is reversed when
            // flags[0] is set, is reversed again when parameter 3 equals 2, and is shifted into
            // 8.8 units to be added to velX.
            int targetVelX = (sprite.flags[0] ? -sprite.actions.getActionParam(sprite.state, sprite.subState, 2) : sprite.actions.getActionParam(sprite.state, sprite.subState, 2)) << 8;

            if (sprite.actions.getActionParam(sprite.state, sprite.subState, 3) == 2)
            {
                targetVelX = -targetVelX;
            }

            if (sprite.velX != 0 || sprite.velY != 0 || sprite.accelX != 0 || sprite.accelY != 0 || targetVelX != 0)
            {
                // 타일 크기 단위로 이동을 나누어 충돌을 검사
                int horizontalTile = TileMap.tileWidth();
                int verticalTile = TileMap.tileHeight();
                // The move is split so no step crosses more than a tile. For example, velX plus
                // action speed of 10240 (40 pixels) on 16-pixel tiles gives 10240 / 16 = 640,
                // which shifts to 2, so there are 3 steps of 3413 each. Integer division loses the
                // remainder, here 1 unit.
                int stepCount = Math.max(
                        Math.abs((sprite.velX + targetVelX) / horizontalTile) >> 8,
                        Math.abs(sprite.velY / verticalTile) >> 8
                ) + 1;

                int stepVelX = (targetVelX + sprite.velX) / stepCount;
                int stepVelYDir = sprite.velY / stepCount;

                // While an attack is running (hasAttacked is set and attackPower is above 0), the
                // actor stays in place and its acceleration is not applied either.
                if (!sprite.hasAttacked || sprite.attackPower <= 0)
                {
                    // A value of -1 means no contact on that side. The collision calls inside the
                    // loop record a tile type there, and any side still at -1 afterwards gets one
                    // probe call with true.
                    sprite.leftWallType = -1;
                    sprite.rightWallType = -1;
                    sprite.ceilingTileType = -1;
                    sprite.floorTileType = -1;

                    for (int step = 0; step < stepCount; step++)
                    {
                        boolean stopVerticalMove;
                        boolean stopXMove;

                        // Both axes move first and are then resolved, in this order: slope,
                        // horizontal walls, screen edge, vertical tiles, then the screen clamp. An
                        // axis that is stopped stays at zero for the remaining steps.
                        sprite.posX += stepVelX;
                        sprite.posY += stepVelYDir;

                        // Once snapToSlope reports a stop, vertical motion stays at zero for the
                        // remaining steps.
                        if (sprite.snapToSlope(false))
                        {
                            stepVelYDir = 0;
                        }

                        if (stepVelX != 0)
                        {
                            if ((stopXMove = stepVelX > 0 ? sprite.moveHorizontally(1, false) : sprite.moveHorizontally(-1, false)))
                            {
                                stepVelX = 0;
                            }
                        }

                        // The screen-edge check runs on every step, even after stepVelX has
                        // already become 0.
                        stopXMove = sprite.clampToScreenEdge(stepVelX);
                        if (stopXMove)
                        {
                            stepVelX = 0;
                        }

                        if (stepVelYDir != 0)
                        {
                            if ((stopXMove = stepVelYDir > 0 ? sprite.moveVertically(1, false) : sprite.moveVertically(-1, false)))
                            {
                                stepVelYDir = 0;
                            }
                        }

                        // Keeps the box inside the full scroll range vertically: its bottom no
                        // higher than scrollMaxY + 480 and its top no lower than scrollMinY. The
                        // shift applies to the whole sum. With scrollMaxY 320 and a bottom offset
                        // of 16, posY becomes pixel 784.
                        if (sprite.clampToScreen)
                        {
                            stopVerticalMove = false;
                            int verticalEdge = (sprite.posY >> 8) + (stepVelYDir < 0 ? sprite.getBounds(false)[1] : sprite.getBounds(false)[3]);

                            if (verticalEdge >= GameScreen.scrollMaxY + 480 && stepVelYDir > 0)
                            {
                                sprite.posY = GameScreen.scrollMaxY + 480 - sprite.getBounds(false)[3] << 8;
                                stopVerticalMove = true;
                            }
                            else if (verticalEdge <= GameScreen.scrollMinY && stepVelYDir < 0)
                            {
                                sprite.posY = GameScreen.scrollMinY - sprite.getBounds(false)[1] << 8;
                                stopVerticalMove = true;
                            }

                            if (stopVerticalMove)
                            {
                                stepVelYDir = 0;
                            }
                        }
                    }

                    // Runs after all the steps, once, so the final resting position is snapped to
                    // a slope and probed on any side that never touched a tile.
                    sprite.snapToSlope(true);
                    if (sprite.leftWallType == -1)
                    {
                        sprite.moveHorizontally(-1, true);
                    }
                    if (sprite.rightWallType == -1)
                    {
                        sprite.moveHorizontally(1, true);
                    }
                    if (sprite.ceilingTileType == -1)
                    {
                        sprite.moveVertically(-1, true);
                    }
                    if (sprite.floorTileType == -1)
                    {
                        sprite.moveVertically(1, true);
                    }

                    // Acceleration is applied once per frame, after the move, so a change in
                    // velocity takes effect on the next frame.
                    sprite.velX += sprite.accelX;
                    sprite.velY += sprite.accelY;
                }
            }
        }
    }

    /**
     * In point mode the camera steps toward the stored target. Otherwise it follows
     * actors[focusIndex], which must not be null.
     */
    static void followTarget()
    {
        if (GameScreen.pointMode)
        {
            applyCameraMove(false);
        }
        else
        {
            followSprite(false, GameScreen.actors[GameScreen.focusIndex]);
        }
    }

    /**
     * Opens the scroll range to the whole map: a 3200 by 960 map gives scrollMaxX 2400 and
     * scrollMaxY 480.
     */
    static void resetBounds()
    {
        GameScreen.scrollMinX = 0;
        GameScreen.scrollMaxX = TileMap.getPixelWidth() - 800;
        GameScreen.scrollMinY = 0;
        GameScreen.scrollMaxY = TileMap.getPixelHeight() - 480;
        dirty = true;
    }

    /**
     * Puts the focus back on the player without leaving point mode. It returns true only when the
     * focus was already on the player and the last camera update found the camera still.
     */
    static boolean isTargetChanged()
    {
        if (GameScreen.focusIndex != GameScreen.playerIndex)
        {
            GameScreen.focusIndex = GameScreen.playerIndex;
        }
        else if (!GameScreen.cameraMoved)
        {
            return true;
        }
        return false;
    }

    /**
     * Leaves point mode and marks the camera as moving, so setActiveSprite and isTargetChanged
     * return false until a follow frame finds the camera at rest.
     */
    static void markReady()
    {
        GameScreen.pointMode = false;
        GameScreen.cameraMoved = true;
    }

    /**
     * Records the current position as lastCamera and reports whether it differs from the last
     * recorded one. Both camera movers call this before they move, so their own final comparison
     * measures only the motion they make.
     */
    private static void updateFlags()
    {
        if (GameScreen.lastCameraX == GameScreen.cameraX && GameScreen.lastCameraY == GameScreen.cameraY)
        {
            GameScreen.cameraMoved = false;
            return;
        }
        GameScreen.lastCameraX = GameScreen.cameraX;
        GameScreen.lastCameraY = GameScreen.cameraY;
        GameScreen.cameraMoved = true;
    }
}
