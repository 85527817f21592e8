/*
 * Drives PurchaseManager through a purchase of 20000 gold (item 2), with SmsBilling as the payer,
 * and checks the state value and the coin total after each call. setUp fills the static state the
 * shop reads before the shop is built: assets, font, game data, kill-task tables, an 800x480
 * graphics target and a dialog screen. One test ends in state 4 with coins unchanged and compares
 * the drawn frame with the failure text. The other saves a balance with the payer first and
 * expects state 3, 20000 more gold and the balance used up.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.gamelib.core.OffscreenImage;
import app.game.BitmapFont;
import billing.SmsBilling;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A purchase of 20000 gold (item 2) through the SMS billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseManagerTest {
   private PurchaseManager shop;

   @Before
   public void setUp() {
      // Reuses ResourcesTest's setup for the Activity instance, the sound players and the UI layer
      // tables that later loads need.
      new ResourcesTest().setUp();
      BitmapFont.loadFont("/data/font.bin");
      Game.loadData();
      TaskManager.loadKillEnemyFiles();
      GameState.graphics = OffscreenImage.create(800, 480).getGraphics();
      GameState.menuScreen = new DialogScreen(null);
      PurchaseManager.payer = new SmsBilling();
      shop = new PurchaseManager();
   }

   @Test
   public void purchaseEndsInTheFailureText() {
      int coins = Game.coins;
      shop.startPurchase(2);
      assertEquals(0, PurchaseManager.state);
      // With no saved balance, one advance after startPurchase moves state from 0 to 2; the next
      // update then settles it as 4 with no gold added.
      shop.advanceState();
      assertEquals(2, PurchaseManager.state);
      shop.updateDialog();
      assertEquals(4, PurchaseManager.state);
      assertEquals(coins, Game.coins);

      OffscreenImage shown = OffscreenImage.create(800, 480);
      // A fresh target, so the next update is the only thing drawn on it.
      GameState.graphics = shown.getGraphics();
      shop.updateDialog();
      OffscreenImage expected = OffscreenImage.create(800, 480);
      GameState.menuScreen.drawSideText(expected.getGraphics(), "支付失败，请重试。");
      // Equal pixels mean the update drew the failure text and nothing else; the next line rules
      // out both bitmaps being blank.
      assertTrue(shown.bitmap.sameAs(expected.bitmap));
      assertFalse(shown.bitmap.sameAs(OffscreenImage.create(800, 480).bitmap));
   }

   @Test
   public void balanceSavedWithTheServiceBuysWithoutARequest() {
      int coins = Game.coins;
      PurchaseManager.payer.saveBalance(1);
      shop.startPurchase(2);
      shop.advanceState();
      // A saved balance of 1 lets advance skip state 2 and go straight to 3, adding 20000 gold and
      // taking the balance to 0.
      assertEquals(3, PurchaseManager.state);
      assertEquals(coins + 20000, Game.coins);
      assertEquals(0, PurchaseManager.payer.getBalance());
   }
}
