package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.KJYS.Demo;
import android.a.a.c_2;
import android.gamelib.core.OffscreenImage;
import app.game.BitmapFont;
import app.game.ImageLoader;
import app.game.TextPager;
import billing.SmsBilling;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A purchase of 20000 gold (item 2) through the SMS billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseManagerTest {
   private PurchaseManager shop;

   @Before
   public void setUp() {
      Demo.d = Robolectric.buildActivity(Demo.class).get();
      BitmapFont.loadFont("/data/font.bin");
      Game.loadData();
      GameState.graphics = OffscreenImage.create(800, 480).getGraphics();
      GameState.menuScreen = new DialogScreen(null);
      Resources.images = new c_2[144];
      Resources.buttonImages = new c_2[44][2];
      Resources.labelImages = new c_2[28][2];
      Resources.highlightImages = new c_2[2];
      String help = ImageLoader.readText("/ui_data/UIEditHelp.txt");
      Resources.interfaceNames = TextPager.splitText(TextPager.substringBetween(help, "IfName:", "End"), ",");
      Resources.interfaceStates = new int[Resources.interfaceNames.length];
      Resources.clearAll();
      PurchaseManager.payer = new SmsBilling();
      shop = new PurchaseManager();
   }

   @Test
   public void purchaseEndsInTheFailureText() {
      int coins = Game.coins;
      shop.startPurchase(2);
      assertEquals(0, PurchaseManager.state);
      shop.advanceState();
      assertEquals(2, PurchaseManager.state);
      shop.updateDialog();
      assertEquals(4, PurchaseManager.state);
      assertEquals(coins, Game.coins);

      OffscreenImage shown = OffscreenImage.create(800, 480);
      GameState.graphics = shown.getGraphics();
      shop.updateDialog();
      OffscreenImage expected = OffscreenImage.create(800, 480);
      GameState.menuScreen.drawSideText(expected.getGraphics(), "支付失败，请重试。");
      assertTrue(shown.bitmap.sameAs(expected.bitmap));
      assertFalse(shown.bitmap.sameAs(OffscreenImage.create(800, 480).bitmap));
   }

   @Test
   public void balanceSavedWithTheServiceBuysWithoutARequest() {
      int coins = Game.coins;
      PurchaseManager.payer.saveBalance(1);
      shop.startPurchase(2);
      shop.advanceState();
      assertEquals(3, PurchaseManager.state);
      assertEquals(coins + 20000, Game.coins);
      assertEquals(0, PurchaseManager.payer.getBalance());
   }
}
