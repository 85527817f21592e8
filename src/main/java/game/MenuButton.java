/*
 * Screen widgets of many kinds: images, buttons, text pages, stat readouts and animated sprites,
 * all sharing one field set whose meaning depends on the kind code chosen by an init method. A
 * typical lifecycle is an init call, then setVisible(true) and markReady(), before any input is
 * accepted. onHover presses a button when the pointer is inside its bounds and flags it for a
 * hover check; onRelease inside the bounds marks it triggered. performAction, polled afterwards,
 * runs the command picked by the element's name, either from a battle-mode table keyed by the
 * static mode or from the main name chain. It then runs dispatchCommand for any pending hover
 * check. The static slide fields are shared by every sliding element, and the static mode is
 * shared by every instance.
 */
package game;

import android.KJYS.Demo;
import android.compat.ui.Graphics;
import app.game.InputState;
import app.game.Painter;
import app.game.TextPager;
import app.game.TileMap;

public final class MenuButton
{

	/**
	 * Set by onRelease when a press ends inside bounds; performAction runs the named command once
	 * and clears it, and resetState also clears it.
	 */
	private boolean triggered;
	/**
	 * Set when onHover first moves the element into its pressed state; performAction consumes it
	 * outside battle mode by calling dispatchCommand, then clears it.
	 */
	private boolean pendingCheck;

	private final int stateHover;
	private final int stateNormal;
	private final int statePressed;
	/**
	 * Input and actions are handled only while this equals Resources.activeGroup; the default -1
	 * holds until setGroupId is called.
	 */
	private int groupId;
	/**
	 * Name of the panel hidden by the Cancel and ExitNo commands; empty until setReturnTarget is
	 * called.
	 */
	private String returnTarget;
	private int posX;
	private int posY;
	private int width;
	private int height;
	/**
	 * Chooses the draw branch and is set by exactly one init method per kind, for example 1 by
	 * initSpriteWithOverlay, 9 by initAnimated and 15 by initSlide.
	 */
	private int kind;
	private int frameX;
	private int frameY;
	private int gap;
	private int altFrame;
	private int extent;
	/**
	 * Shared per kind: the fill value for kind 2 and the value passed to TextPager for kinds 6, 7
	 * and 18.
	 */
	private int frame;
	private int subState;
	/**
	 * For kind 14 in its rest state, the button shows its second image while
	 * Resources.getVarAt(guardIndex) equals guardValue.
	 */
	private int guardIndex;
	private int guardValue;
	private String name;
	private int imageIndex;
	private int spriteSet;
	private int overlayIndex;
	/**
	 * Shared by all instances; in battle mode performAction uses it to pick which single command
	 * (0, 1 or 2) a release may run.
	 */
	public static int mode = 0;
	/**
	 * Sprite driven by draw for kinds 9 and 10; the ShopMoney command also reads and changes its
	 * state, so that element needs one of those init methods.
	 */
	private ActorSprite animator;
	private int layer;
	/**
	 * Inclusive hit rectangle as left, top, right, bottom. Only the init methods that set
	 * clickable allocate it, and onHover and onRelease read it only after the clickable check.
	 */
	private int[] bounds;
	/**
	 * Visibility flag: draw paints nothing and input is ignored while false. Every init method
	 * clears it, so setVisible(true) must follow.
	 */
	private boolean active;
	/**
	 * Input gate set only by markReady; the clickable init methods reset it to false, so an
	 * element cannot react to input before markReady.
	 */
	private boolean ready;
	private boolean clickable;
	/**
	 * For kind 11, the element counts as selected while Resources.getVarAt(checkIndex) equals
	 * checkValue, which changes both its image and its highlight.
	 */
	private int checkIndex;
	private int checkValue;
	/**
	 * Index into Resources.highlightImages for kind 11; subIndex is the mode for kind 13 and
	 * animIndex the text page for kind 18.
	 */
	int variant;
	int subIndex;
	int animIndex;
	/**
	 * Drop state for kind 15, shared by all instances: slideOffset and slideSpeed move while
	 * slideState is 0, and the drop ends by setting it to 1.
	 */
	static int slideState;
	static int slideSpeed;
	static int slideOffset;

	/**
	 * Starts as an invisible kind-0 element with no image, sprite set or overlay (all -1), no
	 * group (-1) and empty name and return target.
	 */
	public MenuButton()
	{
		stateNormal = 0;
		stateHover = 1;
		statePressed = 2;
		groupId = -1;
		returnTarget = "";
		posX = 0;
		posY = 0;
		width = 0;
		height = 0;
		kind = 0;
		frameX = 0;
		frameY = 0;
		gap = 0;
		altFrame = 0;
		extent = 0;
		frame = 0;
		subState = 0;
		name = "";
		imageIndex = -1;
		spriteSet = -1;
		overlayIndex = -1;
		triggered = false;
		pendingCheck = false;
	}

	public final int getLayer()
	{
		return layer;
	}

	public final void setGroupId(int group)
	{
		groupId = group;
	}

	/**
	 * Filled rectangle (kind 2); value is the fill passed to Painter.fillRect. It is not clickable
	 * and starts hidden.
	 */
	public final void initStatic(int x, int y, int w, int h, int value, int depth)
	{
		kind = 2;
		posX = x;
		posY = y;
		width = w;
		height = h;
		frame = value;
		layer = depth;
		clickable = false;
		active = false;
	}

	/**
	 * Text page element (kind 18); index selects Strings.textPages and value becomes frame for
	 * TextPager.drawBulletList.
	 */
	public final void initStaticIndexed(int x, int y, int w, int h, int value, int depth, int index)
	{
		kind = 18;
		posX = x;
		posY = y;
		width = w;
		height = h;
		frame = value;
		layer = depth;
		animIndex = index;
		clickable = false;
		active = false;
	}

	/**
	 * Hidden elements draw nothing. graphics is the target for most kinds, but some kinds draw
	 * through GameState.graphics instead.
	 */
	public final void draw(Graphics graphics)
	{
		if(active)
			switch(kind)
			{
			case 0:
				// Kind 0 draws Resources.images[imageIndex] at its position; the -1 default would
				// fail here, so an image must be set first.
				Painter.drawImage(graphics, Resources.images[imageIndex], posX, posY);
				break;

			case 1:
				// States 0 and 1 share the normal image and state 2, set by onHover, uses the
				// pressed image at index 1 of the sprite set.
				switch(subState)
				{
				case 0:
				case 1:
					Painter.drawImage(graphics, Resources.buttonImages[spriteSet][0], posX, posY);
					// The label is centred on the button: subtraction binds tighter than the
					// shift, so a 120-wide button with an 80-wide label gives an offset of (120 -
					// 80) >> 1 = 20.
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][0], posX + (Resources.buttonImages[spriteSet][0].bitmap.getWidth() - Resources.labelImages[overlayIndex][0].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][0].bitmap.getHeight() - Resources.labelImages[overlayIndex][0].bitmap.getHeight() >> 1));
					break;

				case 2:
					Painter.drawImage(graphics, Resources.buttonImages[spriteSet][1], posX, posY);
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][1], posX + (Resources.buttonImages[spriteSet][1].bitmap.getWidth() - Resources.labelImages[overlayIndex][1].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][1].bitmap.getHeight() - Resources.labelImages[overlayIndex][1].bitmap.getHeight() >> 1));
					break;
				}
				break;

			// frame is passed as the fill value, with width and height as the rectangle size.
			case 2:
				Painter.fillRect(graphics, posX, posY, width, height, frame);
				break;

			case 3:
				// The array is rebuilt on each draw with 21 live stat values and subState picks
				// one, so valid stat indices are 0 to 20. For example 7 shows max HP, while 16 to
				// 18 read the weapon chosen by the WeaponPoint variable.
				Painter.drawFrame(GameState.graphics, Resources.images[imageIndex], (new int[] {
					Game.coins, Game.jade, Game.experience, Game.killCount, Game.potionCount, Game.elixirCount, Game.getHp(GameState.playerIndex), Game.getMaxHp(GameState.playerIndex), Game.getMp(GameState.playerIndex), Game.getMaxMp(GameState.playerIndex),
					Game.getPlayerAttack(GameState.playerIndex), Game.getDefense(GameState.playerIndex), Game.itemCounts[0], Game.skillLevels[Resources.getVar("SkillPoint")], Game.skillUses[Resources.getVar("SkillPoint")], Game.getSkillCost(2),
					Game.weaponStats[Resources.getVar("WeaponPoint")][0], Game.weaponStats[Resources.getVar("WeaponPoint")][1], Game.weaponStats[Resources.getVar("WeaponPoint")][2], Game.getLevel(0), Game.getSceneReward(GameState.stageId)
				})[subState], posX, posY, width, height, 0);
				break;

			case 4:
				// Kind 4 passes its stored region fields unchanged to Painter.drawRegion, drawing
				// on GameState.graphics rather than the argument.
				Painter.drawRegion(GameState.graphics, Resources.images[imageIndex], posX, posY, gap, altFrame, frameX, frameY, extent);
				break;

			case 6:
				// Kinds 6 and 7 page through the help and about text, using frame as the page
				// value and the size as the text box.
				TextPager.drawBulletList(GameState.graphics, Strings.helpText(), frame, posX, posY, width, height);
				break;

			case 7:
				TextPager.drawBulletList(GameState.graphics, Strings.aboutText(), frame, posX, posY, width, height);
				break;

			case 9:
			case 10:
				// flags[3] switches the sprite on; the gate commands clear it after entering a
				// scene, which stops both drawing and animation here.
				if(animator != null && animator.flags[3])
				{
					animator.updateFrame();
					ActorSprite sprite = animator;
					// While this count is above zero each draw only counts it down, so the sprite
					// is hidden for that many frames.
					if(sprite.player.kind == 9 && sprite.monsterId > 0)
					{
						sprite.monsterId--;
						break;
					}
					// On screen 22 the sprite stays hidden until the sliding element of kind 15
					// lands and sets rewardReady.
					if(!GameState.rewardReady && GameState.screenState == 22)
						break;
					if(GameState.rewardReady && GameState.screenState == 22 && GameState.offsetPending)
					{
						// offsetPending makes this shift happen once per landing. For example,
						// rewardStreak 2 moves the sprite 206 pixels right.
						sprite.posX += GameState.rewardStreak * 103;
						GameState.offsetPending = false;
					}
					// Gates 1 and 2 shift right by gate * 184, so gate 2 moves 368 pixels. Higher
					// gates wrap into a second row: gate 4 gives 4 % 3 = 1, so 184 right and 118
					// down. Gate 0 is never shifted.
					if(GameState.screenState == 23 && GameState.selectedGate != 0 && Game.levelsUnlocked[GameState.selectedGate])
						if(GameState.selectedGate <= 2)
						{
							if(GameState.offsetPending)
							{
								sprite.posX += GameState.selectedGate * 184;
								GameState.offsetPending = false;
							}
						} else
						if(GameState.offsetPending)
						{
							sprite.posX = sprite.posX + GameState.selectedGate % 3 * 184;
							sprite.posY = sprite.posY + 118;
							GameState.offsetPending = false;
						}
					sprite.actions.drawFrame(sprite.posX, sprite.posY, sprite.flags[0], sprite.flags[1], sprite.frameIndex);
					// Frame timing: actionPhase counts draws. The frame advances when it reaches
					// the frame's duration, shortened by action value 1 unless hasAttacked was set for
					// this frame.
					if(sprite.frameIndex != -1 && sprite.actionPhase >= 0)
					{
						sprite.actionPhase++;
						// attackPower counts down by one per draw and stops at zero, and it is
						// cleared when the frame advances.
						if(sprite.attackPower > 0)
							sprite.attackPower--;
						// For example a duration of 6 with action value 1 equal to 2 advances
						// after 4 draws, or after 6 when hasAttacked is set.
						int duration = sprite.actions.getDuration(sprite.state, sprite.subState);
						if(!sprite.hasAttacked)
							duration -= sprite.actions.getActionParam(sprite.state, sprite.subState, 1);
						if(sprite.actionPhase >= duration)
						{
							sprite.subState++;
							if(sprite.subState >= sprite.actions.cellCounts[sprite.state])
							{
								// At the end of the action, hasFinishedFrame keeps the last frame and any
								// other setting wraps to frame 0. Either way frameReady is raised,
								// so callers can poll it.
								if(sprite.hasFinishedFrame)
									sprite.subState--;
								else
									sprite.subState = 0;
								sprite.frameReady = true;
							}
							sprite.frameIndex = sprite.actions.getFrameIndex(sprite.state, sprite.subState);
							sprite.actionPhase = 0;
							sprite.hasAttacked = false;
							sprite.attackPower = 0;
						}
					}
				}
				break;

			case 11:
				switch(subState)
				{
				case 0:
				case 1:
					// Rest and hover states show the second image when the checked variable
					// matches, so one of a group of these buttons reads as selected.
					if(Resources.getVarAt(checkIndex) != checkValue)
						Painter.drawImage(graphics, Resources.buttonImages[spriteSet][0], posX, posY);
					else
						Painter.drawImage(graphics, Resources.buttonImages[spriteSet][1], posX, posY);
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][0], posX + (Resources.buttonImages[spriteSet][0].bitmap.getWidth() - Resources.labelImages[overlayIndex][0].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][0].bitmap.getHeight() - Resources.labelImages[overlayIndex][0].bitmap.getHeight() >> 1));
					break;

				case 2:
					Painter.drawImage(graphics, Resources.buttonImages[spriteSet][1], posX, posY);
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][1], posX + (Resources.buttonImages[spriteSet][1].bitmap.getWidth() - Resources.labelImages[overlayIndex][1].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][1].bitmap.getHeight() - Resources.labelImages[overlayIndex][1].bitmap.getHeight() >> 1));
					break;
				}
				// The highlight is centred on the button: a highlight 20 pixels wider than the
				// button is drawn (20 >> 1) = 10 pixels further left.
				if(Resources.getVarAt(checkIndex) == checkValue)
					Painter.drawImage(graphics, Resources.highlightImages[variant], posX - (Resources.highlightImages[variant].bitmap.getWidth() - Resources.buttonImages[spriteSet][0].bitmap.getWidth() >> 1), posY - (Resources.highlightImages[variant].bitmap.getHeight() - Resources.buttonImages[spriteSet][0].bitmap.getHeight() >> 1));
				break;

			case 12:
				// gap and altFrame are passed as the two extra frame parameters set by initFramed.
				Painter.drawFramed(graphics, Resources.images[imageIndex], posX, posY, width, height, gap, altFrame);
				break;

			case 13:
				// subIndex, set by initLabel, is the draw mode.
				Painter.drawImageMode(graphics, Resources.images[imageIndex], posX, posY, subIndex);
				break;

			case 14:
				switch(subState)
				{
				case 0:
					// The rest state reflects the guard variable with no label; hover (1) and
					// press (2) draw the normal layout with labels.
					if(Resources.getVarAt(guardIndex) == guardValue)
						Painter.drawImage(graphics, Resources.buttonImages[spriteSet][1], posX, posY);
					else
						Painter.drawImage(graphics, Resources.buttonImages[spriteSet][0], posX, posY);
					break;

				case 1:
					Painter.drawImage(graphics, Resources.buttonImages[spriteSet][0], posX, posY);
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][0], posX + (Resources.buttonImages[spriteSet][0].bitmap.getWidth() - Resources.labelImages[overlayIndex][0].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][0].bitmap.getHeight() - Resources.labelImages[overlayIndex][0].bitmap.getHeight() >> 1));
					break;

				case 2:
					Painter.drawImage(graphics, Resources.buttonImages[spriteSet][1], posX, posY);
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][1], posX + (Resources.buttonImages[spriteSet][1].bitmap.getWidth() - Resources.labelImages[overlayIndex][1].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][1].bitmap.getHeight() - Resources.labelImages[overlayIndex][1].bitmap.getHeight() >> 1));
					break;
				}
				break;

			case 15:
				// The image sits slideOffset below posY and the offset grows each draw until the
				// drop ends.
				Painter.drawImage(graphics, Resources.images[imageIndex], posX, posY + slideOffset);
				switch(slideState)
				{
				case 0:
					// The speed rises by 2 per draw, so from a start of 0 the offsets are 2, 6,
					// 12, 20 and so on until slideOffset reaches posY.
					slideSpeed += 2;
					slideOffset += slideSpeed;
					if(slideOffset >= posY)
					{
						slideSpeed = 0;
						slideSpeed = 0;
						slideState = 1;
						SoundManager.playSound(8);
						// Landing sets both reward flags, which lets the kind 9 or 10 sprite show
						// and make its one-time offset shift on screen 22.
						GameState.rewardReady = true;
						GameState.offsetPending = true;
					}
					break;
				}
				break;

			case 16:
				switch(subState)
				{
				case 0:
				case 1:
					Painter.drawImage(graphics, Resources.buttonImages[spriteSet][0], posX, posY);
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][0], posX + (Resources.buttonImages[spriteSet][0].bitmap.getWidth() - Resources.labelImages[overlayIndex][0].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][0].bitmap.getHeight() - Resources.labelImages[overlayIndex][0].bitmap.getHeight() >> 1));
					break;

				case 2:
					// The press effect scales the button by 1.2 through GameState.graphics. The
					// label keeps its offsets from the unscaled image size.
					GameState.graphics.drawImage(Resources.buttonImages[spriteSet][0], posX, posY, 1.2F, 1.2F);
					if(overlayIndex != -1)
						Painter.drawImage(graphics, Resources.labelImages[overlayIndex][0], posX + (Resources.buttonImages[spriteSet][0].bitmap.getWidth() - Resources.labelImages[overlayIndex][0].bitmap.getWidth() >> 1), posY + (Resources.buttonImages[spriteSet][0].bitmap.getHeight() - Resources.labelImages[overlayIndex][0].bitmap.getHeight() >> 1));
					break;
				}
				break;

			case 17:
				// Draws one copy per level of the skill chosen by SkillPoint, each gap pixels to
				// the right: level 3 with gap 20 draws at x, x + 20 and x + 40. Level 0 draws
				// nothing.
				int level = Game.skillLevels[Resources.getVar("SkillPoint")];
				for(int i = 0; i < level; i++)
					Painter.drawImage(graphics, Resources.images[imageIndex], posX + gap * i, posY);

				break;

			case 18:
				// animIndex, set by initStaticIndexed, selects the text page.
				TextPager.drawBulletList(GameState.graphics, Strings.textPages[animIndex], frame, posX, posY, width, height);
				break;

			// Hit rectangles (kind 5) and indexed buttons (kind 8) draw nothing.
			case 5:
			case 8:
			default:
				break;
			}
	}

	/**
	 * Stored for the Cancel and ExitNo commands, which hide the panel with this name.
	 */
	public final void setReturnTarget(String target)
	{
		returnTarget = target;
	}

	/**
	 * Kind 8 draws nothing and is not clickable; it keeps an image index, name and layer.
	 */
	public final void initIndexedButton(String label, int image, int depth)
	{
		kind = 8;
		imageIndex = image;
		name = label;
		layer = depth;
		clickable = false;
		active = false;
	}

	/**
	 * Plain image element (kind 0) at a fixed position, not clickable.
	 */
	public final void initSprite(String label, int image, int x, int y, int depth)
	{
		kind = 0;
		imageIndex = image;
		posX = x;
		posY = y;
		name = label;
		layer = depth;
		clickable = false;
		active = false;
	}

	/**
	 * Repeated image (kind 17); spacing is the horizontal step between the copies drawn per skill
	 * level.
	 */
	public final void initRepeated(String label, int image, int x, int y, int depth, int spacing)
	{
		kind = 17;
		imageIndex = image;
		posX = x;
		posY = y;
		name = label;
		layer = depth;
		gap = spacing;
		clickable = false;
		active = false;
	}

	/**
	 * Writes the shared slideOffset and slideSpeed, so it affects every kind 15 element.
	 * slideState is not touched, so the drop runs only while it is still 0.
	 */
	public final void initSlide(String label, int image, int x, int y, int depth, int offset, int speed)
	{
		kind = 15;
		imageIndex = image;
		posX = x;
		posY = y;
		name = label;
		layer = depth;
		slideOffset = offset;
		slideSpeed = speed;
		clickable = false;
		active = false;
	}

	/**
	 * stat becomes subState and must be 0 to 20 to index the array built in draw. Because the
	 * element is not clickable, hover never overwrites it.
	 */
	public final void initStatIcon(String label, int image, int x, int y, int w, int h, int stat, int depth)
	{
		kind = 3;
		imageIndex = image;
		posX = x;
		posY = y;
		width = w;
		height = h;
		name = label;
		subState = stat;
		layer = depth;
		active = false;
		clickable = false;
	}

	/**
	 * Framed image (kind 12); gapValue and altValue are passed to Painter.drawFramed.
	 */
	public final void initFramed(String label, int image, int x, int y, int w, int h, int gapValue, int altValue, int depth)
	{
		kind = 12;
		imageIndex = image;
		posX = x;
		posY = y;
		width = w;
		height = h;
		gap = gapValue;
		altFrame = altValue;
		name = label;
		layer = depth;
		clickable = false;
		active = false;
	}

	/**
	 * Region of an image (kind 4); the region and the three extra values are stored as given and
	 * passed to Painter.drawRegion.
	 */
	public final void initRegion(String label, int image, int x, int y, int regionX, int regionY, int gapValue, int altValue, int extentValue, int depth)
	{
		kind = 4;
		imageIndex = image;
		posX = x;
		posY = y;
		frameX = regionX;
		frameY = regionY;
		gap = gapValue;
		altFrame = altValue;
		extent = extentValue;
		frame = 0;
		name = label;
		layer = depth;
		active = false;
		clickable = false;
	}

	/**
	 * Kind 9 creates a new ActorSprite bound to this element and loads its animation from record
	 * at index. It is not clickable.
	 */
	public final void initAnimated(String label, short record[], int index, int depth)
	{
		kind = 9;
		animator = new ActorSprite(this);
		animator.loadFromRecord(record, index);
		name = label;
		layer = depth;
		clickable = false;
		active = false;
		ready = false;
	}

	/**
	 * Visibility alone does not enable input; markReady is also needed.
	 */
	public final void setVisible(boolean visible)
	{
		active = visible;
	}

	/**
	 * Returns true only for a release that ends a press inside the bounds of a visible, ready,
	 * clickable element in the active group.
	 */
	public final boolean onRelease(int x, int y)
	{
		if(!clickable || !active || !ready)
			return false;
		// Only a pressed element (subState 2, set by onHover) can be released; other releases are
		// ignored and leave state untouched.
		if(subState == 2 && groupId == Resources.activeGroup)
		{
			// The pressed look is dropped before the hit test, so a release outside the bounds
			// cancels the press without triggering.
			resetState();
			// The edges count as inside: with bounds 10, 20, 110, 60 a release at (110, 60)
			// triggers.
			if(x >= bounds[0] && y >= bounds[1] && x <= bounds[2] && y <= bounds[3])
			{
				triggered = true;
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
	}

	public final String getReturnTarget()
	{
		return returnTarget;
	}

	public final void initMenuIcon(int x, int y, int w, int h, int value, int depth)
	{
		kind = 6;
		posX = x;
		posY = y;
		width = w;
		height = h;
		frame = value;
		layer = depth;
		clickable = false;
		active = false;
	}

	public final void initLabel(String label, int image, int x, int y, int depth, int index)
	{
		kind = 13;
		imageIndex = image;
		posX = x;
		posY = y;
		name = label;
		layer = depth;
		subIndex = index;
		clickable = false;
		active = false;
	}

	public final void initHitRect(String label, int x, int y, int left, int top, int w, int h, int depth)
	{
		kind = 5;
		bounds = new int[4];
		posX = x;
		posY = y;
		bounds[0] = left;
		bounds[1] = top;
		bounds[2] = left + w;
		bounds[3] = top + h;
		subState = 0;
		name = label;
		layer = depth;
		ready = false;
		clickable = true;
		active = false;
	}

	public final void initSelectable(String label, int sprites, int overlay, int highlight, int x, int y, int depth, int varIndex, int varValue)
	{
		kind = 11;
		spriteSet = sprites;
		overlayIndex = overlay;
		variant = highlight;
		bounds = new int[4];
		posX = x;
		posY = y;
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = x + Resources.buttonImages[spriteSet][0].bitmap.getWidth();
		bounds[3] = y + Resources.buttonImages[spriteSet][0].bitmap.getHeight();
		subState = 0;
		name = label;
		layer = depth;
		checkIndex = varIndex;
		checkValue = varValue;
		ready = false;
		active = false;
		clickable = true;
	}

	/**
	 * Bounds come from record values 3 and 4 as the corner and 5 and 6 as width and height; for
	 * example 10, 20, 100, 40 gives the rectangle 10, 20 to 110, 60.
	 */
	public final void initAnimatedHitbox(String label, short record[], int index, int depth)
	{
		kind = 10;
		bounds = new int[4];
		bounds[0] = record[3];
		bounds[1] = record[4];
		bounds[2] = record[3] + record[5];
		bounds[3] = record[4] + record[6];
		animator = new ActorSprite(this);
		animator.loadFromRecord(record, index);
		name = label;
		layer = depth;
		ready = false;
		active = false;
		clickable = true;
	}

	/**
	 * Returns the element to its rest state and drops any pending trigger or hover check.
	 */
	private void resetState()
	{
		subState = 0;
		triggered = false;
		pendingCheck = false;
	}

	/**
	 * Returns true while the pointer is inside the bounds of a visible, ready, clickable element
	 * in the active group.
	 */
	public final boolean onHover(int x, int y)
	{
		if(!clickable || !active || !ready)
			return false;
		if(groupId == Resources.activeGroup)
			if(x >= bounds[0] && y >= bounds[1] && x <= bounds[2] && y <= bounds[3])
			{
				// Only entering the pressed state sets pendingCheck, so staying inside across
				// several calls queues one hover check.
				if(subState != 2)
				{
					subState = 2;
					triggered = false;
					pendingCheck = true;
				}
				return true;
			} else
			{
				// Leaving the bounds cancels the press, so a later onRelease sees subState 0 and
				// returns false.
				resetState();
				return false;
			}
		return false;
	}

	public final int getKind()
	{
		return kind;
	}

	/**
	 * Button with an optional label (kind 1); the hit rectangle is the size of the sprite set's
	 * first image, so those images must be loaded first.
	 */
	public final void initSpriteWithOverlay(String label, int sprites, int overlay, int x, int y, int depth)
	{
		kind = 1;
		spriteSet = sprites;
		overlayIndex = overlay;
		bounds = new int[4];
		posX = x;
		posY = y;
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = x + Resources.buttonImages[spriteSet][0].bitmap.getWidth();
		bounds[3] = y + Resources.buttonImages[spriteSet][0].bitmap.getHeight();
		subState = 0;
		name = label;
		layer = depth;
		ready = false;
		active = false;
		clickable = true;
	}

	/**
	 * Button whose rest image follows a guarded variable (kind 14), with the same hit rectangle
	 * rule as initSpriteWithOverlay.
	 */
	public final void initStatusButton(String label, int sprites, int overlay, int x, int y, int depth, int varIndex, int varValue)
	{
		kind = 14;
		spriteSet = sprites;
		overlayIndex = overlay;
		bounds = new int[4];
		posX = x;
		posY = y;
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = x + Resources.buttonImages[spriteSet][0].bitmap.getWidth();
		bounds[3] = y + Resources.buttonImages[spriteSet][0].bitmap.getHeight();
		subState = 0;
		name = label;
		layer = depth;
		guardIndex = varIndex;
		guardValue = varValue;
		ready = false;
		active = false;
		clickable = true;
	}

	/**
	 * Kind 7 shows the about text through TextPager, with value as its page.
	 */
	public final void initAltImage(int x, int y, int w, int h, int value, int depth)
	{
		kind = 7;
		posX = x;
		posY = y;
		width = w;
		height = h;
		frame = value;
		layer = depth;
		clickable = false;
		active = false;
	}

	public final String getName()
	{
		return name;
	}

	/**
	 * Button that grows by 1.2 when pressed (kind 16), sized from the sprite set's first image.
	 */
	public final void initConditionalSprite(String label, int sprites, int overlay, int x, int y, int depth)
	{
		kind = 16;
		spriteSet = sprites;
		overlayIndex = overlay;
		bounds = new int[4];
		posX = x;
		posY = y;
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = x + Resources.buttonImages[spriteSet][0].bitmap.getWidth();
		bounds[3] = y + Resources.buttonImages[spriteSet][0].bitmap.getHeight();
		subState = 0;
		name = label;
		layer = depth;
		ready = false;
		active = false;
		clickable = true;
	}

	public final ActorSprite getAnimator()
	{
		return animator;
	}

	/**
	 * Hides the element and drops its bounds, sprite and name. An init method that allocates
	 * bounds must run again before a clickable element is shown and readied.
	 */
	public final void clearBinding()
	{
		active = false;
		ready = false;
		bounds = null;
		animator = null;
		name = "";
	}

	/**
	 * Enables input; every clickable init method resets this, so call it after init.
	 */
	public final void markReady()
	{
		ready = true;
	}

	public final boolean isReady()
	{
		return ready;
	}

	/**
	 * Polled after input. It runs the command for a release, then the hover check for a new press,
	 * in that order within one call.
	 */
	public final void performAction()
	{
		// The same gates as the input methods, so a hidden, unready or inactive-group element
		// drops both its trigger and its hover check until they are cleared.
		if(!active || !ready || groupId != Resources.activeGroup || !clickable)
			return;
		if(triggered)
		{
			// In battle only one name is honoured per mode, and only when the player is not
			// already in the target state.
			if(GameState.battleMode)
			{
				switch(mode)
				{
				default:
					break;

				case 0:
					if(name.equals("JiNeng1") && GameState.actors[GameState.playerIndex].state != 32)
						GameState.actors[GameState.playerIndex].changeState(32);
					break;

				case 1:
					if(name.equals("JiNeng2") && GameState.actors[GameState.playerIndex].state != 34)
					{
						TileMap.released = true;
						// The effect's posY is set only when spawnActor returns a non-negative
						// index.
						int effectIndex = GameState.actors[GameState.playerIndex].spawnActor(32, 0, false, 0, -40, GameState.actors[GameState.playerIndex].groupId);
						if(effectIndex >= 0)
							GameState.actors[effectIndex].posY = 79360;
						GameState.actors[GameState.playerIndex].changeState(34);
					}
					break;

				case 2:
					// Battle switching cycles unit types 0 to 35, 35 to 36 and 36 back to 0, only
					// from player state 0.
					if(name.equals("QieHuan") && GameState.actors[GameState.playerIndex].state == 0)
					{
						switch(GameState.actors[GameState.playerIndex].unitType)
						{
						case 0:
							GameState.actors[GameState.playerIndex].setType(35, 0);
							break;

						case 35:
							GameState.actors[GameState.playerIndex].setType(36, 0);
							break;

						case 36:
							GameState.actors[GameState.playerIndex].setType(0, 0);
							break;
						}
					}
					break;
				}
			} else
			if(name.equals("CGbutton"))
			{
				// Clears the shown panels and sets skipRequested.
				Resources.clearAll();
				GameState.skipRequested = true;
			} else
			if(name.equals("MoreGame"))
			{
				Demo.MoreGames.open("");
			} else
			if(name.equals("JiNeng1"))
			{
				// Checks run in order: locked input or zero HP, then a broken weapon, then no uses
				// left unless unlimitedSkills, and only then the cast. Each refusal plays sound
				// 10.
				if(GameState.animLocked || GameState.inputLocked || Game.getHp(GameState.playerIndex) <= 0)
				{
					SoundManager.playSound(10);
				} else
				{
					if(Game.isWeaponBroken())
					{
						GameState.taskDialogOpen = true;
						GameState.showWeaponHint = true;
						SoundManager.playSound(10);
						Resources.show("WeaponNaiJiu");
					} else
					if(Game.skillUses[0] <= 0 && !Game.unlimitedSkills)
					{
						Resources.show("SkillTimes");
						SoundManager.playSound(10);
						GameState.taskDialogOpen = true;
					} else
					{
						SoundManager.playSound(13);
						Game.castSkillOne();
					}
				}
			} else
			if(name.equals("JiNeng2"))
			{
				// Same checks as JiNeng1 but with skillUses[1] and castSkillTwo.
				if(GameState.animLocked || GameState.inputLocked || Game.getHp(GameState.playerIndex) <= 0)
				{
					SoundManager.playSound(10);
				} else
				{
					if(Game.isWeaponBroken())
					{
						SoundManager.playSound(10);
						GameState.taskDialogOpen = true;
						GameState.showWeaponHint = true;
						Resources.show("WeaponNaiJiu");
					} else
					if(Game.skillUses[1] <= 0 && !Game.unlimitedSkills)
					{
						SoundManager.playSound(10);
						Resources.show("SkillTimes");
						GameState.taskDialogOpen = true;
					} else
					{
						SoundManager.playSound(13);
						Game.castSkillTwo();
					}
				}
			} else
			if(name.equals("QieHuan"))
			{
				// Outside battle the cycle runs the other way: 0 to 36, 36 to 35 and 35 to 0. Each
				// change first spawns actor 33 one group above the player. It needs
				// featureUnlocked[1] and player state 0.
				if(GameState.animLocked || GameState.inputLocked || Game.getHp(GameState.playerIndex) <= 0)
				{
					SoundManager.playSound(10);
				} else
				if(Game.featureUnlocked[1])
				{
					SoundManager.playSound(22);
					if(GameState.actors[GameState.playerIndex].state == 0)
					{
						switch(GameState.actors[GameState.playerIndex].unitType)
						{
						case 35:
							GameState.actors[GameState.playerIndex].spawnActor(33, 0, false, 0, 0, GameState.actors[GameState.playerIndex].groupId + 1);
							GameState.actors[GameState.playerIndex].setType(0, 0);
							break;

						case 36:
							// Changing from 36 to 35 needs tuMoUnlocked, or autoSave off;
							// otherwise the BuyWeaponSecond panel opens instead.
							if(Game.tuMoUnlocked || !Game.autoSave)
							{
								GameState.actors[GameState.playerIndex].spawnActor(33, 0, false, 0, 0, GameState.actors[GameState.playerIndex].groupId + 1);
								GameState.actors[GameState.playerIndex].setType(35, 0);
							} else
							{
								Resources.show("BuyWeaponSecond");
								GameState.taskDialogOpen = true;
							}
							break;

						case 0:
							GameState.actors[GameState.playerIndex].spawnActor(33, 0, false, 0, 0, GameState.actors[GameState.playerIndex].groupId + 1);
							GameState.actors[GameState.playerIndex].setType(36, 0);
							break;
						}
					}
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("RepairYes"))
			{
				SoundManager.playSound(13);
				// When both weapons 1 and 2 are at full durability nothing is spent and the
				// NaiJiuFull panel replaces the repair prompt.
				if(Game.weaponStats[1][2] == Game.weaponMaxStats[1][2] && Game.weaponStats[2][2] == Game.weaponMaxStats[2][2])
				{
					Resources.hide("WeaponNaiJiu");
					Resources.show("NaiJiuFull");
					GameState.showWeaponHint = false;
				} else
				if(Game.spend(1))
				{
					// A successful spend(1) restores durability (stat 2) of the current weapon
					// only, then saves slot 0.
					Game.weaponStats[Game.currentWeapon][2] = Game.weaponMaxStats[Game.currentWeapon][2];
					Game.saveSlot(0);
					Resources.hide("WeaponNaiJiu");
					GameState.taskDialogOpen = false;
					GameState.showWeaponHint = false;
				} else
				{
					Resources.hide("WeaponNaiJiu");
					Resources.show("GameMessBuy");
					GameState.showWeaponHint = false;
				}
			} else
			if(name.equals("RepairNO"))
			{
				SoundManager.playSound(13);
				Resources.hide("WeaponNaiJiu");
				GameState.taskDialogOpen = false;
				GameState.showWeaponHint = false;
			} else
			if(name.equals("StartGame"))
			{
				Resources.clearAll();
				SoundManager.playSound(13);
				// When cgWatched[0] is set the film is skipped and stage 114 starts directly;
				// otherwise the stage is reset and film 3 plays.
				if(Game.cgWatched[0])
				{
					GameState.stageId = 114;
					GameState.changeState(2);
				} else
				{
					Demo.gameScreen.resetStage();
					Resources.show("GameCG");
					Demo.gameScreen.playFilm(3);
				}
			} else
			if(name.equals("Help"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("Help");
				GameState.changeState(11);
			} else
			if(name.equals("Option"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("Option");
				GameState.changeState(11);
			} else
			if(name.equals("HelpExit"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("GameMenu");
				GameState.changeState(5);
			} else
			if(name.equals("OptionExit"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("GameMenu");
				GameState.changeState(5);
			} else
			if(name.equals("Cancel"))
			{
				SoundManager.playSound(13);
				Resources.hide(returnTarget);
				GameState.guide.isActive = false;
			} else
			if(name.equals("Exit"))
			{
				SoundManager.playSound(13);
				GameState.toggleExitDialog();
			} else
			if(name.equals("Pause"))
			{
				// Refused with sound 10 when the player's HP is zero; otherwise the shop menu
				// opens on page 0 and ShopMoney is hidden when the stage has no shop coin.
				if(Game.getHp(Game.playerId) > 0)
				{
					SoundManager.playSound(13);
					Resources.clearAll();
					Resources.setVar("Menu", 0);
					Resources.show("GameMenuShop");
					if(!Game.hasShopCoin(GameState.stageId))
						Resources.find("ShopMoney").active = false;
					GameState.changeState(17);
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("SystemMenuKey"))
			{
				if(Game.getHp(Game.playerId) > 0)
				{
					SoundManager.playSound(13);
					Resources.clearAll();
					Resources.show("SystemMenu");
					GameState.changeState(9);
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("ReturnGame"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("GameMainUI");
				// The JuQingTeach panel is added only on stage 101 while featureUnlocked[1] is
				// false.
				if(!Game.featureUnlocked[1] && GameState.stageId == 101)
					Resources.show("JuQingTeach");
				GameState.changeState(7);
			} else
			if(name.equals("ReturnHome"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("GameMainUI");
				// Saves only when autoSave is on, before moving to stage 114.
				if(Game.autoSave)
					Game.saveSlot(0);
				GameState.stageId = 114;
				GameState.changeState(2);
			} else
			if(name.equals("Seting"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("SystemOption");
				GameState.changeState(11);
			} else
			if(name.equals("ExitSystemSeting"))
			{
				Resources.clearAll();
				Resources.show("SystemMenu");
				GameState.changeState(9);
			} else
			if(name.equals("SystemHelp"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("SystemHelp");
				GameState.changeState(11);
			} else
			if(name.equals("ExitSystemHelp"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("SystemMenu");
				GameState.changeState(9);
			} else
			if(name.equals("ReturnMenu"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("GameMenu");
				GameState.changeState(5);
				// Sound 1 is played after the menu state change; the slot is saved only when
				// autoSave is on.
				SoundManager.playSound(1);
				if(Game.autoSave)
					Game.saveSlot(0);
			} else
			if(name.equals("ExitYes"))
			{
				SoundManager.playSound(13);
				Resources.setVar("ExitState", 1);
				Resources.clearAll();
				// -1 is passed to stop sounds before the app quits.
				SoundManager.stopSound(-1);
				Demo.instance.quit();
			} else
			if(name.equals("ExitNo"))
			{
				SoundManager.playSound(13);
				Resources.setVar("ExitState", 0);
				GameState.exitDialogOpen = false;
				Resources.hide(returnTarget);
			} else
			if(name.equals("FanHui"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				GameState.changeState(7);
				Resources.show("GameMainUI");
				if(!Game.featureUnlocked[1] && GameState.stageId == 101)
					Resources.show("JuQingTeach");
			} else
			if(name.equals("RenWu"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.setVar("Menu", 1);
				Resources.show("GameMenuShop");
				// The UI58 element is shown only on stage 114.
				if(GameState.stageId == 114)
					Resources.find("UI58").active = true;
				else
					Resources.find("UI58").active = false;
			} else
			if(name.equals("ZhuJiao"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.setVar("Menu", 2);
				Resources.setVar("BuffType", InputState.readState(2));
				Resources.show("GameMenuShop");
				// Exactly one of the three hero panels is active, matching currentWeapon 0, 1 or
				// 2.
				Resources.find("Hero").active = Game.currentWeapon == 0;
				Resources.find("Hero1").active = Game.currentWeapon == 1;
				Resources.find("Hero2").active = Game.currentWeapon == 2;
			} else
			if(name.equals("ShangCheng"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.setVar("Menu", 0);
				Resources.show("GameMenuShop");
				if(!Game.hasShopCoin(GameState.stageId))
					Resources.find("ShopMoney").active = false;
			} else
			if(name.equals("WuQi"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.setVar("Menu", 3);
				// Resetting WeaponPoint to 0 matches the panel states set below, which are the
				// same as the XuanTianJian selector sets in dispatchCommand.
				Resources.setVar("WeaponPoint", 0);
				Resources.show("GameMenuShop");
				Resources.find("UI31_NaiJiu").active = false;
				Resources.find("HuoDe").active = true;
				Resources.find("KaiQi").active = false;
			} else
			if(name.equals("JiNeng"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.setVar("Menu", 4);
				Resources.setVar("SkillPoint", 0);
				Resources.show("GameMenuShop");
				Resources.find("UI46").active = true;
				Resources.find("UI45").active = false;
				// UI26 and UI19_WuXian are complementary, so one of them shows depending on
				// unlimitedSkills and autoSave.
				Resources.find("UI26").active = Game.unlimitedSkills || !Game.autoSave;
				Resources.find("UI19_WuXian").active = !Game.unlimitedSkills && Game.autoSave;
				// Both level panels show only while the selected skill is below level 5.
				Resources.find("UI3_skill").active = Game.skillLevels[Resources.getVar("SkillPoint")] < 5;
				Resources.find("UI47").active = !(Game.skillLevels[Resources.getVar("SkillPoint")] >= 5);
			} else
			if(name.equals("KaiQi"))
			{
				SoundManager.playSound(13);
				GameState.purchaseManager.startPurchase(5);
			} else
			if(name.equals("BuyYes"))
			{
				SoundManager.playSound(13);
				Resources.hide("GameMessBuy");
				GameState.showWeaponHint = false;
				GameState.purchaseManager.startPurchase(2);
			} else
			if(name.equals("BuyNO"))
			{
				SoundManager.playSound(13);
				Resources.hide("GameMessBuy");
				GameState.taskDialogOpen = false;
				GameState.showWeaponHint = false;
			} else
			if(name.equals("SkillLvUp"))
			{
				SoundManager.playSound(13);
				Game.upgradeSkill(Resources.getVar("SkillPoint"));
				// Recomputed after the upgrade so the level panels hide once the skill reaches
				// level 5.
				Resources.find("UI3_skill").active = Game.skillLevels[Resources.getVar("SkillPoint")] < 5;
				Resources.find("UI47").active = Game.skillLevels[Resources.getVar("SkillPoint")] < 5;
			} else
			if(name.equals("ZhongJiWuQi"))
			{
				SoundManager.playSound(13);
				// An already unlocked weapon shows a notice instead of starting purchase 5.
				if(Game.tuMoUnlocked)
				{
					Resources.show("OpenedToMo");
					GameState.taskDialogOpen = true;
				} else
				{
					GameState.purchaseManager.startPurchase(5);
				}
			} else
			if(name.equals("ZhongJiJiNeng"))
			{
				SoundManager.playSound(13);
				if(Game.unlimitedSkills)
				{
					Resources.show("OpenedMaxSkill");
					GameState.taskDialogOpen = true;
				} else
				{
					GameState.purchaseManager.startPurchase(6);
				}
			} else
			if(name.equals("HuoDeJinBi"))
			{
				SoundManager.playSound(13);
				GameState.purchaseManager.startPurchase(2);
			} else
			if(name.equals("MoreAttack"))
			{
				SoundManager.playSound(13);
				// At attackLevel 3 the notice replaces purchase 3.
				if(Game.attackLevel == 3)
				{
					Resources.show("OpenedMaxAttack");
					GameState.taskDialogOpen = true;
				} else
				{
					GameState.purchaseManager.startPurchase(3);
				}
			} else
			if(name.equals("LvUpTen"))
			{
				// Level 99 and above refuses purchase 7 with sound 10.
				if(Game.getLevel(GameState.playerIndex) >= 99)
				{
					SoundManager.playSound(10);
				} else
				{
					SoundManager.playSound(13);
					GameState.purchaseManager.startPurchase(7);
				}
			} else
			if(name.equals("WuXianNaiJiu"))
			{
				SoundManager.playSound(13);
				if(Game.unlimitedDurability)
				{
					Resources.show("OpenedMaxNaiJiu");
					GameState.taskDialogOpen = true;
				} else
				{
					GameState.purchaseManager.startPurchase(4);
				}
			} else
			if(name.equals("XuanTianJian") || name.equals("LongYuanJian") || name.equals("TuMoJian") || name.equals("Skill_1") || name.equals("Skill_2"))
			{
				// these selectors act on hover, in dispatchCommand
			} else
			if(name.equals("WuBaiJin"))
			{
				// rewardUnlocked gates the reward and rewardCollected prevents paying it twice.
				// Pressing a collected day does nothing and plays no sound.
				if(GameState.rewardUnlocked[0])
				{
					if(!GameState.rewardCollected[0])
					{
						SoundManager.playSound(13);
						GameState.rewardCollected[0] = true;
						Game.addGold(500);
						// Clearing both flags after the 500 gold grant ends the waiting and the
						// one-time shift of the reward sprite in draw.
						GameState.rewardReady = false;
						GameState.offsetPending = false;
						Game.saveSlot(0);
					}
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("NaiJiu"))
			{
				if(GameState.rewardUnlocked[1])
				{
					if(!GameState.rewardCollected[1])
					{
						SoundManager.playSound(13);
						GameState.rewardCollected[1] = true;
						GameState.rewardReady = false;
						GameState.offsetPending = false;
						// Restores durability (stat 2) of weapons 1 and 2 to their maximum.
						Game.weaponStats[1][2] = Game.weaponMaxStats[1][2];
						Game.weaponStats[2][2] = Game.weaponMaxStats[2][2];
						Game.saveSlot(0);
					}
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("SkillTimes"))
			{
				if(GameState.rewardUnlocked[2])
				{
					if(!GameState.rewardCollected[2])
					{
						SoundManager.playSound(13);
						GameState.rewardCollected[2] = true;
						// Refills skill uses, then clears the reward flags and saves like the
						// other rewards.
						Game.refillSkillUses();
						GameState.rewardReady = false;
						GameState.offsetPending = false;
						Game.saveSlot(0);
					}
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("LiangQianJin"))
			{
				if(GameState.rewardUnlocked[3])
				{
					if(!GameState.rewardCollected[3])
					{
						SoundManager.playSound(13);
						GameState.rewardCollected[3] = true;
						Game.addGold(2000);
						GameState.rewardReady = false;
						GameState.offsetPending = false;
						Game.saveSlot(0);
					}
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("Kaijia"))
			{
				if(GameState.rewardUnlocked[4])
				{
					if(!GameState.rewardCollected[4])
					{
						SoundManager.playSound(13);
						GameState.rewardCollected[4] = true;
						// This reward opens the TaskFinish panel; TaskFinishKey closes it.
						GameState.taskDialogOpen = true;
						Resources.show("TaskFinish");
						GameState.rewardReady = false;
						GameState.offsetPending = false;
						Game.saveSlot(0);
					}
				} else
				{
					SoundManager.playSound(10);
				}
			} else
			if(name.equals("Gate1"))
			{
				if(Game.levelsUnlocked[0])
				{
					SoundManager.playSound(13);
					// With autoSave on, scene 115 is entered directly; otherwise the film path
					// used by StartGame runs.
					if(Game.autoSave)
					{
						Game.enterScene(115);
					} else
					{
						Resources.clearAll();
						Demo.gameScreen.resetStage();
						Resources.show("GameCG");
						Demo.gameScreen.playFilm(3);
					}
				} else
				{
					Resources.show("NoOpenGate");
					SoundManager.playSound(10);
					GameState.gateNoticeOpen = true;
				}
			} else
			if(name.equals("Gate2"))
			{
				if(Game.levelsUnlocked[1])
				{
					SoundManager.playSound(13);
					Game.enterScene(201);
					// Clearing flags[3] stops draw from animating and drawing this element's
					// sprite.
					if(animator != null)
						animator.flags[3] = false;
				} else
				{
					Resources.show("NoOpenGate");
					SoundManager.playSound(10);
					GameState.gateNoticeOpen = true;
				}
			} else
			if(name.equals("Gate3"))
			{
				if(Game.levelsUnlocked[2])
				{
					SoundManager.playSound(13);
					Game.enterScene(301);
					if(animator != null)
						animator.flags[3] = false;
				} else
				{
					Resources.show("NoOpenGate");
					SoundManager.playSound(10);
					GameState.gateNoticeOpen = true;
				}
			} else
			if(name.equals("Gate4"))
			{
				if(Game.levelsUnlocked[3])
				{
					SoundManager.playSound(13);
					Game.enterScene(401);
					if(animator != null)
						animator.flags[3] = false;
				} else
				{
					Resources.show("NoOpenGate");
					SoundManager.playSound(10);
					GameState.gateNoticeOpen = true;
				}
			} else
			if(name.equals("Gate5"))
			{
				if(Game.levelsUnlocked[4])
				{
					SoundManager.playSound(13);
					Game.enterScene(105);
					if(animator != null)
						animator.flags[3] = false;
				} else
				{
					Resources.show("NoOpenGate");
					SoundManager.playSound(10);
					GameState.gateNoticeOpen = true;
				}
			} else
			if(name.equals("Gate6"))
			{
				if(Game.levelsUnlocked[5])
				{
					SoundManager.playSound(13);
					Game.enterScene(410);
					if(animator != null)
						animator.flags[3] = false;
				} else
				{
					Resources.show("NoOpenGate");
					SoundManager.playSound(10);
					GameState.gateNoticeOpen = true;
				}
			} else
			if(name.equals("SelGate"))
			{
				SoundManager.playSound(13);
				// One of two notice panels opens, chosen by allGatesCleared, and the task dialog
				// flag is raised.
				if(!Game.allGatesCleared())
					Resources.show("FinishFirst");
				else
					Resources.show("FinishAllGate");
				GameState.taskDialogOpen = true;
			} else
			if(name.equals("FinishFirstKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("FinishFirst");
				GameState.taskDialogOpen = false;
			} else
			if(name.equals("FinishAllKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("FinishAllGate");
				GameState.taskDialogOpen = false;
			} else
			if(name.equals("GateFanHui"))
			{
				SoundManager.playSound(13);
				Resources.clearAll();
				Resources.show("GameMainUI");
				GameState.changeState(7);
				// The player is placed at fixed coordinates and returned to state 0 only if in
				// another state, avoiding a redundant changeState.
				GameState.actors[GameState.playerIndex].posX = 238080;
				GameState.actors[GameState.playerIndex].posY = 146688;
				if(GameState.actors[GameState.playerIndex].state != 0)
					GameState.actors[GameState.playerIndex].changeState(0);
			} else
			if(name.equals("ShopYaoExit"))
			{
				SoundManager.playSound(13);
				GameState.shopOpen = false;
				Resources.hide("BuyYao");
				GameState.taskDialogOpen = false;
			} else
			if(name.equals("BuyYaokey"))
			{
				SoundManager.playSound(13);
				// A successful spend(0) adds 10 of items 104 and 115 and saves; a failed spend
				// swaps the panel for the GameMessBuy prompt.
				if(Game.spend(0))
				{
					Game.addItem(104, 10);
					Game.addItem(115, 10);
					Resources.hide("BuyYao");
					GameState.taskDialogOpen = false;
					GameState.shopOpen = false;
					Game.saveSlot(0);
				} else
				{
					Resources.hide("BuyYao");
					Resources.show("GameMessBuy");
					GameState.taskDialogOpen = true;
				}
			} else
			if(name.equals("ExitMessbuy"))
			{
				SoundManager.playSound(13);
				// Closes the purchase prompt by resetting PurchaseManager.
				GameState.purchaseManager.reset();
			} else
			if(name.equals("BuyMoneyKey"))
			{
				SoundManager.playSound(13);
				// Billing keys branch on PurchaseManager.state: value 3 completes the pending
				// purchase, and any other value asks to confirm it.
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("BuyAttackKey"))
			{
				SoundManager.playSound(13);
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("ShopNaiJiuExit"))
			{
				SoundManager.playSound(13);
				Resources.hide("BuyNaiJiu");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("BuyNaiJiuKey"))
			{
				SoundManager.playSound(13);
				// Same full-durability check as RepairYes, but a successful spend restores weapons
				// 1 and 2, not just the current one.
				if(Game.weaponStats[1][2] == Game.weaponMaxStats[1][2] && Game.weaponStats[2][2] == Game.weaponMaxStats[2][2])
				{
					Resources.hide("BuyNaiJiu");
					Resources.show("NaiJiuFull");
				} else
				if(Game.spend(1))
				{
					Game.weaponStats[1][2] = Game.weaponMaxStats[1][2];
					Game.weaponStats[2][2] = Game.weaponMaxStats[2][2];
					Resources.hide("BuyNaiJiu");
					GameState.taskDialogOpen = false;
					Game.saveSlot(0);
				} else
				{
					Resources.hide("BuyNaiJiu");
					Resources.show("GameMessBuy");
				}
			} else
			if(name.equals("NaiJiuFullExit") || name.equals("NaiJiuFullKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("NaiJiuFull");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("LVFullExit") || name.equals("LVFullKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("HeroLVFull");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("MaxNaiJiuExit") || name.equals("MaxNaiJiuKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("MaxNaiJiu");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("MaxSkillExit") || name.equals("MaxSkillKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("MaxSkill");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("OpenedMaxNaiJiuExit") || name.equals("OpenedMaxNaiJiuKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("OpenedMaxNaiJiu");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("OpenedMaxSkillExit") || name.equals("OpenedMaxSkillKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("OpenedMaxSkill");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("OpenedMaxAttackExit") || name.equals("OpenedMaxAttackKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("OpenedMaxAttack");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("OpenedToMoExit") || name.equals("OpenedToMoKey"))
			{
				SoundManager.playSound(13);
				Resources.hide("OpenedToMo");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("ShopNaiJiuExit"))
			{
				SoundManager.playSound(13);
				Resources.show("NaiJiuFullExit");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("BuyWXNaiJiuKey"))
			{
				SoundManager.playSound(13);
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("BuyMaxWeaponKey"))
			{
				SoundManager.playSound(13);
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("ShopSkillExit"))
			{
				SoundManager.playSound(13);
				Resources.hide("BuySkill");
				GameState.taskDialogOpen = false;
				GameState.shopOpen = false;
				GameState.shopOpen = false;
			} else
			if(name.equals("BuySkillKey"))
			{
				SoundManager.playSound(13);
				if(Game.spend(0))
				{
					Game.refillSkillUses();
					Resources.hide("BuySkill");
					GameState.taskDialogOpen = false;
					GameState.shopOpen = false;
					GameState.shopOpen = false;
				} else
				{
					Resources.hide("BuySkill");
					Resources.show("GameMessBuy");
					GameState.taskDialogOpen = true;
				}
			} else
			if(name.equals("BuyLvUpKey"))
			{
				// Unlike the other billing keys, this key and BuyMaxSkillKey play no click sound.
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("BuyMaxSkillKey"))
			{
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("TaskFinishKey"))
			{
				// finishTask runs only on screen 22; on other screens the panel just closes.
				if(GameState.screenState == 22)
				{
					Game.finishTask();
					Game.taskFinishShown = true;
				}
				Resources.hide("TaskFinish");
				GameState.taskDialogOpen = false;
			} else
			if(name.equals("BuySkillYes"))
			{
				SoundManager.playSound(13);
				Resources.hide("SkillTimes");
				GameState.purchaseManager.startPurchase(6);
			} else
			if(name.equals("BuySkillNO"))
			{
				SoundManager.playSound(13);
				Resources.hide("SkillTimes");
				GameState.taskDialogOpen = false;
			} else
			if(name.equals("ShopMoney"))
			{
				SoundManager.playSound(13);
				// The coin pays out only while the sprite is not yet in state 5, so a second press
				// adds no gold.
				if(animator.state != 5)
				{
					animator.changeState(5);
					Game.coinAvailable[Game.gateOf(GameState.stageId)] = false;
					Game.addGold(100);
				}
			} else
			if(name.equals("SuiPianKey"))
			{
				SoundManager.playSound(13);
				// Closes the fragment notice and resets messageTimer.
				GameState.showFragment = false;
				Resources.hide("HuoDeSuiPian");
				GameState.taskDialogOpen = false;
				GameState.messageTimer = 0;
			} else
			if(name.equals("BuyGateKey"))
			{
				SoundManager.playSound(13);
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("ExitBuyGate"))
			{
				SoundManager.playSound(13);
				GameState.purchaseManager.reset();
			} else
			if(name.equals("BuyFuHuoKey"))
			{
				SoundManager.playSound(13);
				if(PurchaseManager.state != 3)
					GameState.purchaseManager.advanceState();
				else
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("ExitFuHuoKey"))
			{
				SoundManager.playSound(13);
				// State 0 cancels and returns to town, state 3 finishes the purchase, and any
				// other state is ignored.
				if(PurchaseManager.state == 0)
				{
					GameState.purchaseManager.reset();
					GameState.returnToTown();
				} else
				if(PurchaseManager.state == 3)
					GameState.purchaseManager.finishInteraction();
			} else
			if(name.equals("OpenTuMo"))
			{
				SoundManager.playSound(13);
				Resources.hide("BuyWeaponSecond");
				GameState.purchaseManager.startPurchase(5);
			} else
			if(name.equals("CloseTuMo"))
			{
				SoundManager.playSound(13);
				Resources.hide("BuyWeaponSecond");
				GameState.taskDialogOpen = false;
				// Declining the unlock reverts a switched unit to type 0, spawning actor 33 as the
				// switch commands do.
				if(GameState.actors[GameState.playerIndex].unitType != 0)
				{
					GameState.actors[GameState.playerIndex].spawnActor(33, 0, false, 0, 0, GameState.actors[GameState.playerIndex].groupId + 1);
					GameState.actors[GameState.playerIndex].setType(0, 0);
				}
			} else
			if(name.equals("Open") || name.equals("Closed") || name.equals("SystemOpen") || name.equals("SystemClosed"))
			{
				// these switches act on hover, in dispatchCommand
			} else
			if(name.equals("NoOpenGateKey"))
			{
				// Closes the locked-gate notice without a sound and resets messageTimer.
				Resources.hide("NoOpenGate");
				GameState.gateNoticeOpen = false;
				GameState.messageTimer = 0;
			} else
			if(name.equals("SaleItemKey"))
			{
				Resources.hide("GetSaleItem");
				GameState.saleItemGranted = false;
				GameState.messageTimer = 0;
				// Closing the sale notice grants 10 each of items 104 and 115.
				Game.addItem(104, 10);
				Game.addItem(115, 10);
			}
			// Cleared for every name, including unknown ones, so a trigger runs at most once.
			triggered = false;
		}
		// In battle the hover check is dropped without running; the boolean returned by
		// dispatchCommand is not used.
		if(pendingCheck)
		{
			if(!GameState.battleMode)
				dispatchCommand();
			pendingCheck = false;
		}
	}

	/**
	 * Returns true for each name it lists and false for any other. Only the weapon and skill
	 * selectors and the four sound switches act; the rest return at once. Sound 13 is played only
	 * by those acting branches.
	 */
	private boolean dispatchCommand()
	{
		if(name.equals("cg1"))
			return true;
		if(name.equals("JiNeng1"))
			return true;
		if(name.equals("JiNeng2"))
			return true;
		if(name.equals("QieHuan"))
			return true;
		if(name.equals("RepairYes"))
			return true;
		if(name.equals("RepairNO"))
			return true;
		if(name.equals("StartGame"))
			return true;
		if(name.equals("Help"))
			return true;
		if(name.equals("Option"))
			return true;
		if(name.equals("HelpExit"))
			return true;
		if(name.equals("OptionExit"))
			return true;
		if(name.equals("Cancel"))
			return true;
		if(name.equals("Exit"))
			return true;
		if(name.equals("Pause"))
			return true;
		if(name.equals("SystemMenuKey"))
			return true;
		if(name.equals("ReturnGame"))
			return true;
		if(name.equals("ReturnHome"))
			return true;
		if(name.equals("Seting"))
			return true;
		if(name.equals("ExitSystemSeting"))
			return true;
		if(name.equals("SystemHelp"))
			return true;
		if(name.equals("ExitSystemHelp"))
			return true;
		if(name.equals("ReturnMenu"))
			return true;
		if(name.equals("ExitYes"))
			return true;
		if(name.equals("ExitNo"))
			return true;
		if(name.equals("FanHui"))
			return true;
		if(name.equals("RenWu"))
			return true;
		if(name.equals("ZhuJiao"))
			return true;
		if(name.equals("ShangCheng"))
			return true;
		if(name.equals("WuQi"))
			return true;
		if(name.equals("JiNeng"))
			return true;
		if(name.equals("KaiQi"))
			return true;
		if(name.equals("BuyYes"))
			return true;
		if(name.equals("BuyNO"))
			return true;
		if(name.equals("SkillLvUp"))
			return true;
		if(name.equals("ZhongJiWuQi"))
			return true;
		if(name.equals("ZhongJiJiNeng"))
			return true;
		if(name.equals("HuoDeJinBi"))
			return true;
		if(name.equals("MoreAttack"))
			return true;
		if(name.equals("LvUpTen"))
			return true;
		if(name.equals("WuXianNaiJiu"))
			return true;
		// Selecting a weapon sets WeaponPoint, which the stat readout of kind 3 reads for weapon
		// values 16 to 18.
		if(name.equals("XuanTianJian"))
		{
			SoundManager.playSound(13);
			Resources.find("HuoDe").active = true;
			Resources.find("KaiQi").active = false;
			Resources.find("UI26").active = true;
			Resources.find("UI31_NaiJiu").active = false;
			Resources.setVar("WeaponPoint", 0);
			return true;
		} else
		if(name.equals("LongYuanJian"))
		{
			SoundManager.playSound(13);
			Resources.find("HuoDe").active = true;
			Resources.find("KaiQi").active = false;
			// UI26 and UI31_NaiJiu are complementary: UI26 shows when durability is unlimited or
			// autoSave is off.
			Resources.find("UI26").active = Game.unlimitedDurability || !Game.autoSave;
			Resources.find("UI31_NaiJiu").active = !Game.unlimitedDurability && Game.autoSave;
			Resources.setVar("WeaponPoint", 1);
			return true;
		} else
		if(name.equals("TuMoJian"))
		{
			SoundManager.playSound(13);
			// HuoDe and KaiQi are complementary on tuMoUnlocked or autoSave off, so KaiQi shows
			// only while this weapon is still locked.
			Resources.find("HuoDe").active = Game.tuMoUnlocked || !Game.autoSave;
			Resources.find("KaiQi").active = !Game.tuMoUnlocked && Game.autoSave;
			Resources.find("UI26").active = Game.unlimitedDurability || !Game.autoSave;
			Resources.find("UI31_NaiJiu").active = !Game.unlimitedDurability && Game.autoSave;
			Resources.setVar("WeaponPoint", 2);
			return true;
		} else
		if(name.equals("Skill_1"))
		{
			SoundManager.playSound(13);
			// Selecting a skill sets SkillPoint, which drives the kind 3 skill values, the kind 17
			// level icons and the level-5 panel check.
			Resources.find("UI46").active = true;
			Resources.find("UI45").active = false;
			Resources.setVar("SkillPoint", 0);
			Resources.find("UI3_skill").active = Game.skillLevels[Resources.getVar("SkillPoint")] < 5;
			Resources.find("UI47").active = Game.skillLevels[Resources.getVar("SkillPoint")] < 5;
			return true;
		} else
		if(name.equals("Skill_2"))
		{
			SoundManager.playSound(13);
			Resources.find("UI46").active = false;
			Resources.find("UI45").active = true;
			Resources.setVar("SkillPoint", 1);
			Resources.find("UI3_skill").active = Game.skillLevels[Resources.getVar("SkillPoint")] < 5;
			Resources.find("UI47").active = Game.skillLevels[Resources.getVar("SkillPoint")] < 5;
			return true;
		} else
		if(name.equals("WuBaiJin"))
			return true;
		if(name.equals("NaiJiu"))
			return true;
		if(name.equals("SkillTimes"))
			return true;
		if(name.equals("LiangQianJin"))
			return true;
		if(name.equals("Kaijia"))
			return true;
		if(name.equals("Gate1"))
			return true;
		if(name.equals("Gate2"))
			return true;
		if(name.equals("Gate3"))
			return true;
		if(name.equals("Gate4"))
			return true;
		if(name.equals("Gate5"))
			return true;
		if(name.equals("Gate6"))
			return true;
		if(name.equals("SelGate"))
			return true;
		if(name.equals("FinishFirstKey"))
			return true;
		if(name.equals("FinishAllKey"))
			return true;
		if(name.equals("GateFanHui"))
			return true;
		if(name.equals("ShopYaoExit"))
			return true;
		if(name.equals("BuyYaokey"))
			return true;
		if(name.equals("ExitMessbuy"))
			return true;
		if(name.equals("BuyMoneyKey"))
			return true;
		if(name.equals("BuyAttackKey"))
			return true;
		if(name.equals("ShopNaiJiuExit"))
			return true;
		if(name.equals("BuyNaiJiuKey"))
			return true;
		if(name.equals("NaiJiuFullExit"))
			return true;
		if(name.equals("NaiJiuFullKey"))
			return true;
		if(name.equals("LVFullExit"))
			return true;
		if(name.equals("LVFullKey"))
			return true;
		if(name.equals("MaxNaiJiuExit"))
			return true;
		if(name.equals("MaxNaiJiuKey"))
			return true;
		if(name.equals("MaxSkillExit"))
			return true;
		if(name.equals("MaxSkillKey"))
			return true;
		if(name.equals("OpenedMaxNaiJiuExit"))
			return true;
		if(name.equals("OpenedMaxNaiJiuKey"))
			return true;
		if(name.equals("OpenedMaxSkillExit"))
			return true;
		if(name.equals("OpenedMaxSkillKey"))
			return true;
		if(name.equals("OpenedMaxAttackExit"))
			return true;
		if(name.equals("OpenedMaxAttackKey"))
			return true;
		if(name.equals("OpenedToMoExit"))
			return true;
		if(name.equals("OpenedToMoKey"))
			return true;
		if(name.equals("ShopNaiJiuExit"))
			return true;
		if(name.equals("BuyWXNaiJiuKey"))
			return true;
		if(name.equals("BuyMaxWeaponKey"))
			return true;
		if(name.equals("ShopSkillExit"))
			return true;
		if(name.equals("BuySkillKey"))
			return true;
		if(name.equals("BuyLvUpKey"))
			return true;
		if(name.equals("BuyMaxSkillKey"))
			return true;
		if(name.equals("TaskFinishKey"))
			return true;
		if(name.equals("BuySkillYes"))
			return true;
		if(name.equals("BuySkillNO"))
			return true;
		if(name.equals("ShopMoney"))
			return true;
		if(name.equals("SuiPianKey"))
			return true;
		if(name.equals("BuyGateKey"))
			return true;
		if(name.equals("ExitBuyGate"))
			return true;
		if(name.equals("BuyFuHuoKey"))
			return true;
		if(name.equals("ExitFuHuoKey"))
			return true;
		if(name.equals("OpenTuMo"))
			return true;
		if(name.equals("CloseTuMo"))
			return true;
		if(name.equals("Open"))
		{
			SoundManager.playSound(13);
			// soundOn is set before sound 1 is requested; OptionState is 0 for on and 1 for off.
			GameState.soundOn = true;
			SoundManager.playSound(1);
			Resources.setVar("OptionState", 0);
		} else
		if(name.equals("Closed"))
		{
			SoundManager.playSound(13);
			GameState.soundOn = false;
			SoundManager.playSound(1);
			Resources.setVar("OptionState", 1);
		} else
		if(name.equals("SystemOpen"))
		{
			SoundManager.playSound(13);
			GameState.soundOn = true;
			// The system menu replays sound 14 on stage 114 and sound 2 on any other stage.
			if(GameState.stageId == 114)
				SoundManager.playSound(14);
			else
				SoundManager.playSound(2);
			Resources.setVar("OptionState", 0);
		} else
		if(name.equals("SystemClosed"))
		{
			SoundManager.playSound(13);
			GameState.soundOn = false;
			if(GameState.stageId == 114)
				SoundManager.playSound(14);
			else
				SoundManager.playSound(2);
			Resources.setVar("OptionState", 1);
		} else
		{
			// Unlisted names return false; the four sound switches fall through to return true
			// after acting.
			return false;
		}
		return true;
	}

}
