/*
 * Exercises Resources, which holds the UI layers read from ui_data/, and MenuButton's touch
 * handling without running the game loop. setUp rebuilds the static state each test needs. That
 * state is an Activity instance for asset reads, the music and effect players, and empty image
 * tables sized as the game sizes them. It also holds the interface names parsed from
 * UIEditHelp.txt between "IfName:" and "End", one state slot per name, and an empty layer stack.
 * Tests open layers with show and stack one over another. They check that only the top group
 * answers touches and that hiding it restores the one below. Images are released only when no open
 * layer still refers to them.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import android.compat.ui.Image;
import app.game.ImageLoader;
import app.game.TextPager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** UI layers read from assets ui_data/, tapped through MenuButton's touch entry points. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
   @Before
   public void setUp() {
      // The Activity is built but not started; it only serves as Demo.instance for asset access.
      Demo.instance = Robolectric.buildActivity(Demo.class).get();
      // Gives every media source empty media info so the MediaPlayer that SoundPlayer uses can
      // open any asset.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
      GameState.music = new engine.SoundPlayer(RuntimeEnvironment.getApplication());
      GameState.soundEffects = new SoundPlayer(RuntimeEnvironment.getApplication());
      // as GameScreen's data loading sets them up
      Resources.images = new Image[144];
      Resources.buttonImages = new Image[44][2];
      Resources.labelImages = new Image[28][2];
      Resources.highlightImages = new Image[2];
      String help = ImageLoader.readText("/ui_data/UIEditHelp.txt");
      Resources.interfaceNames = TextPager.splitText(TextPager.substringBetween(help, "IfName:", "End"), ",");
      // One state per interface name, each starting at 0.
      Resources.interfaceStates = new int[Resources.interfaceNames.length];
      // Resources is static and keeps layers between tests, so each test starts with none open.
      Resources.clearAll();
   }

   /** A press inside the button and its release, a frame after each. */
   private static void tap(MenuButton button, int x, int y) {
      button.onHover(x, y);
      Resources.update(100);
      button.onRelease(x, y);
      Resources.update(100);
   }

   @Test
   public void onlyTheTopLayerTakesTouches() {
      Resources.show("GameMenu");
      MenuButton start = Resources.find("StartGame");
      assertTrue(Resources.useButtons);
      // onHover is true only for a point inside a button of the active group.
      assertTrue(start.onHover(350, 130));

      Resources.show("Exit");
      // Exit opened over GameMenu becomes group 2; StartGame still exists but stops answering at
      // the same point.
      assertEquals(2, Resources.activeGroup);
      assertFalse(start.onHover(350, 130));
      assertTrue(Resources.find("ExitNo").onHover(420, 260));
      // the button image sets the bounds: 120 x 50 from the layer's position
      assertFalse(Resources.find("ExitNo").onHover(531, 260));
   }

   @Test
   public void soundSwitchSetsSoundAndOptionState() {
      GameState.soundOn = true;
      Resources.show("Option");
      // On the Option layer, Closed sits at x 425 and Open at 325; each tap sets soundOn and
      // writes OptionState as 1 for off and 0 for on.
      tap(Resources.find("Closed"), 425, 85);
      assertFalse(GameState.soundOn);
      assertEquals(1, Resources.getVar("OptionState"));

      tap(Resources.find("Open"), 325, 85);
      assertTrue(GameState.soundOn);
      assertEquals(0, Resources.getVar("OptionState"));
   }

   @Test
   public void hidingALayerRestoresTheOneBelow() {
      Resources.show("GameMenu");
      Resources.show("Exit");
      // ExitNo's command hides Exit, so its buttons can no longer be found and group 1 becomes
      // active again.
      tap(Resources.find("ExitNo"), 420, 260);
      assertNull(Resources.find("ExitYes"));
      assertEquals(1, Resources.activeGroup);
      assertTrue(Resources.find("StartGame").onHover(350, 130));

      Resources.clearAll();
      // After clearAll no buttons are in use and find returns null for any name.
      assertFalse(Resources.useButtons);
      assertNull(Resources.find("StartGame"));
   }

   @Test
   public void useButtonFiresTheButtonsCommand() {
      Resources.show("GameMenu");
      Resources.show("Exit");
      // useButton runs the button's command with no touch and has the same effect as tapping
      // ExitNo.
      Resources.useButton(Resources.find("ExitNo"));
      assertNull(Resources.find("ExitNo"));
      assertEquals(1, Resources.activeGroup);
   }

   @Test
   public void showingAnOpenLayerAgainChangesNothing() {
      Resources.show("GetSaleItem");
      // Showing an open layer again adds no group and no buttons: still one group and
      // GetSaleItem's two buttons.
      Resources.show("GetSaleItem");
      assertEquals(1, Resources.activeGroup);
      assertEquals(2, Resources.buttons.size());
   }

   @Test
   public void conditionalLinesFollowTheUiVariable() {
      // The UI variable Menu chooses which of GameMenuShop's conditional lines are built: 3 gives
      // KaiQi without HuoDeJinBi, 0 gives the reverse.
      Resources.setVar("Menu", 3);
      Resources.show("GameMenuShop");
      assertNotNull(Resources.find("KaiQi"));
      assertNull(Resources.find("HuoDeJinBi"));

      Resources.clearAll();
      Resources.setVar("Menu", 0);
      Resources.show("GameMenuShop");
      assertNull(Resources.find("KaiQi"));
      assertNotNull(Resources.find("HuoDeJinBi"));
   }

   @Test
   public void layerImagesAreLoadedAndReleasedByReference() {
      Resources.show("GameMenu");
      Resources.show("Exit");
      assertNotNull(Resources.buttonImages[8][1]);
      Resources.hide("Exit");
      // Hiding drops Exit's references; releaseUnused then clears only images that no open layer
      // holds, so button 8 goes while GameMenu's button 0 stays.
      ImageRef.releaseUnused();
      assertNull(Resources.buttonImages[8][0]);
      // still held by the open main menu
      assertNotNull(Resources.buttonImages[0][0]);
   }
}
