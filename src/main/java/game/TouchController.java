/*
 * Turns screen touches into game input laid out on a fixed 800 by 480 space. onTouchEvent scales
 * raw coordinates into that space and moves the virtual stick knob, which drawControls paints over
 * the pad image. onPress, onDrag and onRelease take x and y in the same space and test them
 * against pad zones built from the size fields. onPress dismisses notices, forwards hits to menu
 * buttons and sets directionPressed or the action flag; onDrag sets the player actor's movement
 * state from the zone under the finger; onRelease clears the shared flags and returns a moving
 * actor to idle. All three do nothing while GameState.blockDepth is positive.
 */
package game;

import android.compat.ui.Graphics;
import android.view.MotionEvent;
import app.game.Painter;

public final class TouchController {
	/**
	 * Pad centre and radius in 800 by 480 space. The stick knob starts at this centre and is
	 * returned to it on ACTION_UP.
	 */
	public static int joystickCenterX = 94;
	public static int joystickCenterY = 386;
	public static int joystickRadius = 74;
	public static float stickX = 94.0f;
	public static float stickY = 386.0f;
	/**
	 * Half the knob image size, subtracted so that the image is centred on stickX and stickY.
	 */
	public static float stickDrawRadius = 30.0f;
	public static int tapCount = 0;
	public static int dragCount = 0;
	public static int[] keyCodes = { -1, -2, -3, -4, -5, 11, 12, 13, 14, 15, 16, 17, 18 };
	/**
	 * With the defaults, padSize 148, padHeight 60, marginLeft 20 and marginBottom 20 give a pad
	 * top of 480 - 20 - 148 = 312 in onPress and onDrag.
	 */
	public static int padSize = 148;
	public static int buttonSize = 60;
	public static int padHeight = 60;
	/**
	 * actionButtonOffset sizes the square action hit box at (682, 370). actionButtonSize and
	 * buttonOffset size the two bottom buttons on screen state 8.
	 */
	public static int actionButtonSize = 100;
	public static int buttonOffset = 60;
	public static int actionButtonOffset = 100;
	public static boolean actionPressed = false;
	/**
	 * Record the diagonal that onDrag last applied, so that staying in that diagonal only
	 * refreshes facing instead of restarting the state. onRelease clears all four.
	 */
	public static boolean upLeftHeld = false;
	public static boolean upRightHeld = false;
	public static boolean downLeftHeld = false;
	public static boolean downRightHeld = false;
	public static int marginLeft = 20;
	public static int marginBottom = 20;
	static int padding = 80;
	static int buttonSpacing = 65;
	/**
	 * Computed once when the class is initialised: 720 with the default padding.
	 */
	static int rightEdgeX = 800 - padding;
	static int originOffset = 0;
	public static int stickSpacing = 70;
	/**
	 * Indexed 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6 down-right, 7 down-left, as
	 * onPress sets them. Cleared on every release.
	 */
	static boolean[] directionPressed = new boolean[8];

	public static void onPress(int x, int y) {
		if (GameState.blockDepth > 0)
			return;
		// While the pause notice is shown, any tap on screen dismisses it, and the effect played
		// depends on the screen state and the stage.
		if (GameState.pauseNoticeShown) {
			// isInRect is strict, so a touch exactly on x 0 or y 0 misses this full-screen test.
			if (isInRect(x, y, 0, 0, 800, 480)) {
				if (GameState.screenState == 5) {
					SoundManager.playSound(1);
				} else if (GameState.stageId == 114) {
					SoundManager.playSound(14);
				} else {
					SoundManager.playSound(2);
				}
				GameState.pauseNoticeShown = false;
			}
			return;
		}
		// A tap while a message or notes are up only latches input; onRelease clears the latch.
		if (GameState.menuScreen.messageOpen || GameState.menuScreen.hasNotes) {
			if (isInRect(x, y, 0, 0, 800, 480)) {
				GameState.inputLatched = true;
			}
			return;
		}
		// Equivalent to locked || dialogOpen; either stops the press here.
		if (GameState.locked || (!GameState.locked && GameState.dialogOpen)) {
			return;
		}
		boolean buttonHit = false;
		// The first button that reports a hover consumes the press, and nothing below runs.
		if (Resources.useButtons && !GameState.dialogOpen) {
			for (int i = 0; i < Resources.buttons.size(); i++) {
				if (((MenuButton) Resources.buttons.elementAt(i)).onHover(x, y)) {
					buttonHit = true;
					break;
				}
			}
		}
		if (buttonHit)
			return;

		// The reward screen can be dismissed only once statsDrawn is set; dismissing it opens the
		// screen for the current stage.
		if (GameState.gateRewardShown) {
			if (GameState.statsDrawn && isInRect(x, y, 0, 0, 800, 480)) {
				GameState.gateRewardShown = false;
				Resources.hide("GateReward");
				GameState.showResult = false;
				GameState.statsDrawn = false;
				Game.openScreen(Game.screenFor(GameState.stageId));
			}
			return;
		}
		if (GameState.taskDialogOpen || GameState.showResult || GameState.cutscenePlaying) {
			return;
		}

		// Only screen states 7 and 8 react to a press.
		switch (GameState.screenState) {
		case 7:
			// The pad responds only when not paused, not game over, the player has HP, and the
			// player is not already in state 26, the state the action button enters.
			if (!GameState.pausedMenu && !GameState.gameOver && Game.getHp(GameState.playerIndex) > 0
					&& GameState.actors[GameState.playerIndex].state != 26) {
				int pw = padSize;
				int ph = padHeight;
				int pwHalf = pw / 2;
				int phHalf = ph / 2;
				int margin = marginLeft;
				int top = 480 - marginBottom - pw;
				// Zones are tested in order and the first match wins, so any overlap goes to the
				// earlier direction. With the defaults this left zone spans x 1-78 and y 369-404.
				// Several later zones are widened by 100 pixels.
				if (isInRect(x, y, 0, top + pwHalf - pwHalf / 4, margin + pwHalf - phHalf / 2, pwHalf / 2)) {
					System.out.println("按键左");
					directionPressed[2] = true;
				} else if (isInRect(x, y, margin + pw - phHalf / 2, top + pwHalf - pw / 8, ph + pwHalf - phHalf + 100,
						pw / 4)) {
					System.out.println("按键右");
					directionPressed[3] = true;
				} else if (isInRect(x, y, margin + pwHalf - pw / 8, top - pwHalf - 100, pw / 4,
						pw - phHalf / 2 + 100)) {
					System.out.println("按键上");
					directionPressed[0] = true;
				} else if (isInRect(x, y, margin + pwHalf - pw / 8, top + pw - phHalf / 2, pw / 4,
						pwHalf + phHalf)) {
					System.out.println("按键下");
					directionPressed[1] = true;
				} else if (isInRect(x, y, margin + pwHalf + pw / 8, top - 100, ph + pwHalf + 100,
						pwHalf - phHalf / 2 + 100)) {
					System.out.println("按键右上");
					directionPressed[5] = true;
				} else if (isInRect(x, y, margin + pw - phHalf / 2, top + pwHalf + phHalf, pwHalf + phHalf + 100,
						pwHalf + phHalf)) {
					System.out.println("按键右下");
					directionPressed[6] = true;
				} else if (isInRect(x, y, 0, top, margin + pwHalf - phHalf / 2, pwHalf - phHalf / 2)) {
					System.out.println("按键左上");
					directionPressed[4] = true;
				} else if (isInRect(x, y, 0, top + pwHalf + pwHalf / 4, margin + pwHalf - phHalf / 2,
						margin + pwHalf - phHalf / 2)) {
					System.out.println("按键左下");
					directionPressed[7] = true;
				} else if (isInRect(x, y, 682, 370, actionButtonOffset, actionButtonOffset)) {
					// A broken weapon opens the weapon hint dialog instead of acting.
					if (Game.isWeaponBroken()) {
						GameState.taskDialogOpen = true;
						GameState.showWeaponHint = true;
						Resources.show("WeaponNaiJiu");
					} else {
						// autoFire is set only when there is a last target.
						if (Game.lastTarget != -1) {
							Game.autoFire = true;
						}
						actionPressed = true;
						// Only states below 6 switch to 26. Higher states keep running, but
						// actionPressed is still set.
						if (GameState.actors[GameState.playerIndex].state < 6) {
							GameState.actors[GameState.playerIndex].changeState(26);
						}
					}
				}
			}
			break;
		case 8:
			// The rectangle's height reaches past the screen, so any y below 420 counts. The left
			// button turns sound on and plays a sound, the right one turns it off, and both return
			// to the menu.
			if (isInRect(x, y, 0, 480 - buttonOffset, actionButtonSize, 480)) {
				GameState.soundOn = true;
				GameState.returnToMenu();
				SoundManager.playSound(3);
			} else if (isInRect(x, y, 800 - actionButtonSize, 480 - buttonOffset, actionButtonSize, 480)) {
				GameState.soundOn = false;
				GameState.returnToMenu();
			}
			break;
		}
	}

	public static void drawControls(Graphics canvas) {
		// Controls are drawn only in screen state 7, with no dialog, task dialog or pause notice
		// open and no save in progress.
		if (GameState.screenState == 7 && !GameState.dialogOpen && !GameState.taskDialogOpen && (!GameState.dialogOpen || !GameState.hintA)
				&& (!GameState.dialogOpen || !GameState.hintB) && !GameState.pauseNoticeShown && !GameState.saving) {
			// The pad image's top-left is the centre minus the radius: (20, 312) by default.
			Painter.drawImage(canvas, Resources.images[18], joystickCenterX - joystickRadius,
					joystickCenterY - joystickRadius);
			Painter.drawImage(canvas, Resources.images[17], (int) stickX - (int) stickDrawRadius,
					(int) stickY - (int) stickDrawRadius);
			// Image 61 is shown while the action button is held, image 62 otherwise.
			Painter.drawImage(canvas, actionPressed ? Resources.images[61] : Resources.images[62], 682, 370);
		}
	}

	private static boolean isInRect(int x, int y, int rx, int ry, int rw, int rh) {
		// The test is strict on all four sides, so a point on the border of the rectangle (rx, ry,
		// rw, rh) misses.
		return x > rx && y > ry && x < rx + rw && y < ry + rh;
	}

	public static boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		// DOWN and MOVE are handled alike. Any action other than UP leaves the knob where it is
		// and returns true.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// Scales to the 800 by 480 layout; for example, x 400 on a 1600-wide view becomes 200.
			// The coordinate is truncated to int before the multiply.
			int x = (int) event.getX() * 800 / (int) android.gamelib.core.BaseCanvasView.viewWidth;
			int y = (int) event.getY() * 480 / (int) android.gamelib.core.BaseCanvasView.viewHeight;
			// The cutoff is 4 radii, which is 296 by default.
			if (Math.sqrt(Math.pow(joystickCenterX - x, 2.0)
					+ Math.pow(joystickCenterY - y, 2.0)) >= joystickRadius * 4) {
				consumed = false;
			} else {
				// Outside the radius but within the cutoff, the knob is clamped to the rim along
				// the touch direction, and false is returned. acos gives 0 to pi, and the angle is
				// negated for touches above the centre because screen y grows downward. For
				// example, a touch at (242, 386) gives angle 0 and puts the knob at (168, 386).
				if (Math.sqrt(Math.pow(joystickCenterX - x, 2.0) + Math.pow(joystickCenterY - y, 2.0)) >= joystickRadius) {
					float dx = joystickCenterX;
					float dy = joystickCenterY;
					float py = y;
					float angle = (float) Math.acos((x - dx) / (float) Math.sqrt(Math.pow(x - dx, 2.0) + Math.pow(dy - py, 2.0)));
					if (y < dy) {
						angle = -angle;
					}
					stickX = joystickCenterX + (float) (joystickRadius * Math.cos(angle));
					stickY = joystickCenterY + (float) (joystickRadius * Math.sin(angle));
					consumed = false;
				} else {
					// Inside the radius the knob follows the finger exactly, and true is returned.
					stickX = x;
					stickY = y;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Recentres using the default literals rather than joystickCenterX and
			// joystickCenterY.
			stickX = 94.0f;
			stickY = 386.0f;
		}
		return consumed;
	}

	/**
	 * Ends a touch. The latch, direction and held flags, the action flag and the counters are
	 * cleared before any early return.
	 */
	public static void onRelease(int x, int y) {
		// Nothing is cleared while input is blocked.
		if (GameState.blockDepth > 0)
			return;
		GameState.inputLatched = false;
		for (int i = 0; i < directionPressed.length; i++)
			directionPressed[i] = false;
		upLeftHeld = upRightHeld = downLeftHeld = downRightHeld = false;
		tapCount = 0;
		dragCount = 0;
		// Kept so the checks below still see that this touch pressed the action button.
		boolean actionReleased = actionPressed;
		actionPressed = false;
		// With a dialog open and the game unlocked, the flags are already cleared, but buttons and
		// the actor are left alone.
		if (!GameState.locked && GameState.dialogOpen)
			return;
		// The first button whose onRelease returns true ends the loop.
		if (Resources.useButtons && !GameState.dialogOpen) {
			for (int i = 0; i < Resources.buttons.size(); i++) {
				MenuButton btn = (MenuButton) Resources.buttons.elementAt(i);
				if (btn.onRelease(x, y))
					break;
			}
		}
		// A locked game, or an active purchase manager in state 0, stops before the actor is
		// touched.
		if (GameState.locked || (GameState.purchaseManager.active && PurchaseManager.state == 0))
			return;

		switch (GameState.screenState) {
		case 7:
			switch (GameState.actors[GameState.playerIndex].state) {
			case 32:
			case 34:
				break;
			default:
				// States 32 and 34 are left alone. An idle actor, or a release that follows the
				// action button, also keeps its state.
				// So does a player moved by a script command (a stage's walk-in), which waits for it.
				if (GameState.actors[GameState.playerIndex].state != 0 && !actionReleased && GameState.actors[GameState.playerIndex].scriptIndex < 0) {
					if (Game.getHp(GameState.playerIndex) <= 0) {
						// With no HP, state 21 is entered once, and the confirmPending flag
						// stops repeats.
						if (GameState.actors[GameState.playerIndex].state != 21 && !BattleState.confirmPending) {
							GameState.actors[GameState.playerIndex].changeState(21);
							BattleState.confirmPending = true;
						}
					} else if (GameState.actors[GameState.playerIndex].state < 6) {
						// With HP left, only movement states below 6 return to idle state 0;
						// states 6 and above are left to finish.
						GameState.actors[GameState.playerIndex].changeState(0);
					}
				}
				break;
			}
			break;
		}
	}

	public static void onDrag(int x, int y) {
		if (GameState.blockDepth > 0)
			return;
		// Because the inner test returns on locked, only an unlocked game with no dialog, task
		// dialog, result or cutscene reaches the zones.
		if (GameState.locked || !GameState.dialogOpen) {
			if (GameState.locked || GameState.taskDialogOpen || GameState.showResult || GameState.cutscenePlaying) {
				return;
			} else {
				// Same layout values as onPress, but these zones lack the 100-pixel widening that
				// onPress uses, and some start at different x positions.
				int pw = padSize;
				int ph = padHeight;
				int pwHalf = pw / 2;
				int phHalf = ph / 2;
				int margin = marginLeft;
				int top = 480 - marginBottom - pw;

				switch (GameState.screenState) {
				case 7:
					if (!GameState.pausedMenu && !GameState.gameOver && Game.getHp(GameState.playerIndex) > 0
							&& GameState.actors[GameState.playerIndex].state != 26) {
						// Left enters state 1 with setFacing(true). If the actor is already in
						// state 1, it is re-entered only while flags[0] is false; right does the
						// mirror test with flags[0] true.
						if (isInRect(x, y, 0, top + pwHalf - pwHalf / 4, margin + pwHalf - phHalf / 2, pwHalf / 2)) {
							System.out.println("------左-----------");
							if (GameState.actors[GameState.playerIndex].state != 1) {
								GameState.actors[GameState.playerIndex].setFacing(true);
								GameState.actors[GameState.playerIndex].changeState(1);
							} else if (!GameState.actors[GameState.playerIndex].flags[0]) {
								GameState.actors[GameState.playerIndex].setFacing(true);
								GameState.actors[GameState.playerIndex].changeState(1);
							}
						} else if (isInRect(x, y, margin + pwHalf + phHalf / 2, top + pwHalf - pw / 8,
								ph + pwHalf - phHalf, pw / 4)) {
							System.out.println("------右-----------");
							if (GameState.actors[GameState.playerIndex].state != 1) {
								GameState.actors[GameState.playerIndex].setFacing(false);
								GameState.actors[GameState.playerIndex].changeState(1);
							} else if (GameState.actors[GameState.playerIndex].flags[0]) {
								GameState.actors[GameState.playerIndex].setFacing(false);
								GameState.actors[GameState.playerIndex].changeState(1);
							}
						} else if (isInRect(x, y, margin + pwHalf - pw / 8, top - pwHalf, pw / 4,
								pw - phHalf / 2)) {
							System.out.println("------上-----------");
							// Up enters state 2 and down enters state 3, and neither is re-entered
							// while already active.
							if (GameState.actors[GameState.playerIndex].state != 2) {
								GameState.actors[GameState.playerIndex].changeState(2);
							} 
						} else if (isInRect(x, y, margin + pwHalf - pw / 8, top + pwHalf + phHalf / 2, pw / 4,
								pwHalf + phHalf)) {
							System.out.println("------下-----------");
							if (GameState.actors[GameState.playerIndex].state != 3) {
								GameState.actors[GameState.playerIndex].changeState(3);
							}
						} else if (isInRect(x, y, margin + pwHalf + pw / 8, top, ph + pwHalf, pwHalf - phHalf / 2)) {
							System.out.println("------右上-----------");
							// Holding the same diagonal only re-applies facing. Entering it fresh
							// sets state 4 for up diagonals or 5 for down ones. The held flags are
							// then set so that only one diagonal is marked.
							if (upRightHeld) {
								GameState.actors[GameState.playerIndex].setFacing(false);
							} else if (GameState.actors[GameState.playerIndex].state != 4) {
								GameState.actors[GameState.playerIndex].setFacing(false);
								GameState.actors[GameState.playerIndex].changeState(4);
							}
							upRightHeld = true;
							downRightHeld = false;
							upLeftHeld = false;
							downLeftHeld = false;
						} else if (isInRect(x, y, margin + pwHalf + phHalf / 2, top + pwHalf + phHalf / 2,
								pwHalf + phHalf, pwHalf + phHalf)) {
							System.out.println("------右下-----------");
							if (downRightHeld) {
								GameState.actors[GameState.playerIndex].setFacing(false);
							} else if (GameState.actors[GameState.playerIndex].state != 5) {
								GameState.actors[GameState.playerIndex].setFacing(false);
								GameState.actors[GameState.playerIndex].changeState(5);
							}
							upRightHeld = false;
							downRightHeld = true;
							upLeftHeld = false;
							downLeftHeld = false;
						} else if (isInRect(x, y, 0, top, margin + pwHalf - phHalf / 2, pwHalf - phHalf / 2)) {
							System.out.println("------左上-----------");
							// The left diagonals also re-enter their state while flags[0] is
							// false, so an actor already in that state but not facing the same way
							// is restarted.
							if (upLeftHeld) {
								GameState.actors[GameState.playerIndex].setFacing(true);
							} else if (GameState.actors[GameState.playerIndex].state != 4) {
								GameState.actors[GameState.playerIndex].setFacing(true);
								GameState.actors[GameState.playerIndex].changeState(4);
							} else if (!GameState.actors[GameState.playerIndex].flags[0]) {
								GameState.actors[GameState.playerIndex].setFacing(true);
								GameState.actors[GameState.playerIndex].changeState(4);
							}
							upRightHeld = false;
							downRightHeld = false;
							upLeftHeld = true;
							downLeftHeld = false;
						} else if (isInRect(x, y, 0, top + pwHalf + pwHalf / 4, margin + pwHalf - phHalf / 2,
								margin + pwHalf - phHalf / 2)) {
							System.out.println("------左下-----------");
							if (downLeftHeld) {
								GameState.actors[GameState.playerIndex].setFacing(true);
							} else if (GameState.actors[GameState.playerIndex].state != 5) {
								GameState.actors[GameState.playerIndex].setFacing(true);
								GameState.actors[GameState.playerIndex].changeState(5);
							} else if (!GameState.actors[GameState.playerIndex].flags[0]) {
								GameState.actors[GameState.playerIndex].setFacing(true);
								GameState.actors[GameState.playerIndex].changeState(5);
							}
							upRightHeld = false;
							downRightHeld = false;
							upLeftHeld = false;
							downLeftHeld = true;
						}
					}
					break;
				}
			}
		}
	}
}
