/*
 * Runs the in-game paid-item dialog for eight items, indexed 0 to 7, over an SmsBilling balance.
 * startPurchase opens the matching UI and picks the first state. advanceState either sends an SMS
 * payment request or pays from the existing balance. updateDialog, called repeatedly, draws the
 * current state's message and polls a pending request. applyPurchase grants the item, charges the
 * balance and persists progress, while saveBuyState and loadBuyState store purchase counts and
 * purchase-driven Game flags per save slot.
 */
package game;

import billing.SmsBilling;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PurchaseManager {
   /**
    * Shared by all instances; it holds the balance and the pending request that updateDialog
    * polls.
    */
   static SmsBilling payer = new SmsBilling();
   /**
    * Selects the costTable row; at 1, costOf returns 1 for every item.
    */
   private static int stageIndex = 1;
   private static int[][] costTable = new int[][]{{1, 2, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1}};
   private static int[] quantities = new int[]{2, 4, 2, 2, 2, 2, 2, 2};
   /**
    * Remaining purchases per item: -1 means repeatable and is passed to requestPurchase as true, a
    * positive count is decremented by applyPurchase, and 0 makes startPurchase show the
    * already-opened message.
    */
   private static int[] purchaseCounts = new int[]{-1, 1, -1, 1, 1, 1, 1, -1};
   private static String[][] codeTable = new String[][]{{"02", "01", "06", "03", "03"}, {"01", "02", "03", "04", "05"}};
   private static int[] levels = new int[]{1, 2, 3, 4, 4};
   /**
    * Index into costTable columns, purchaseCounts, productCodes and confirmTexts; it stays -1
    * until the first startPurchase.
    */
   public static int currentItem = -1;
   /**
    * 0 waits for confirmation, 1 is already opened, 2 is request sent, 3 is paid, 4 is failed; 5
    * makes updateDialog, advanceState and finishInteraction reset the dialog.
    */
   public static int state = 0;
   /**
    * Entry i is passed to requestPurchase for item i, parallel to confirmTexts and purchaseCounts.
    */
   private static String[] productCodes = new String[]{"0211C001251102219537651102219530350115125000000000000000000000000000", "0611C001251102219537651102219530340115125000000000000000000000000000", "0211C001251102219537651102219530380115125000000000000000000000000000", "0211C001251102219537651102219530390115125000000000000000000000000000", "0211C001251102219537651102219530410115125000000000000000000000000000", "0211C001251102219537651102219530360115125000000000000000000000000000", "0211C001251102219537651102219530370115125000000000000000000000000000", "0211C001251102219537651102219530400115125000000000000000000000000000"};
   private static String[] confirmTexts = new String[]{"立刻原地满状态复活，并赠送生命药、能量药各10个。信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？", "开启后续关卡，屠魔神器龙渊剑立刻解封，并送生命药、能量药各10个。信息费6元，需发送1条短信，6元/条（不含通信费）。是否支付？", "立即获得20000金币。信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？", "攻击立刻提升3倍，是否开启？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？", "所有武器无限耐久，是否获得？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？", "终极武器屠魔剑，高攻高暴，是否开启？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？", "两项终极技能无限使用，是否获得？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？", "主角立刻飞升10级，是否提升？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？"};
   boolean active = false;
   private boolean busy = false;
   private final String successText = "支付成功！请您及时保存游戏，祝您游戏愉快。";
   private final String sendingText = "正在发送请稍候……";
   private final String alreadyOpenedText = "此功能已经开启，不用再次开启。";
   private final String failText = "支付失败，请重试。";
   int mode = 0;

   private static int costOf(int item) {
      return costTable[stageIndex][item];
   }

   /**
    * The layout is eight ints from purchaseCounts, then gateOpened, attackLevel as an int and
    * three more booleans; loadBuyState must read in exactly this order. If writing throws, data is
    * still null when handed to Game.save.
    */
   public static void saveBuyState() {
      byte[] data = null;

      try {
         ByteArrayOutputStream byteStream;
         DataOutputStream out = new DataOutputStream(byteStream = new ByteArrayOutputStream());

         for (int i = 0; i < purchaseCounts.length; ++i) {
            out.writeInt(purchaseCounts[i]);
         }

         out.writeBoolean(Game.gateOpened);
         out.writeInt(Game.attackLevel);
         out.writeBoolean(Game.unlimitedDurability);
         out.writeBoolean(Game.tuMoUnlocked);
         out.writeBoolean(Game.unlimitedSkills);
         data = byteStream.toByteArray();
         byteStream.close();
         out.close();
      } catch (Exception e) {
         Game.log("BUY_" + GameScreen.bagSlot + ":" + e.toString());
      }

      Game.save("BUY_" + GameScreen.bagSlot, data);
   }

   public static void loadBuyState() {
      try {
         // A null record, or one shorter than the layout, throws and is only logged; on a short
         // record the fields read before the failure keep their new values.
         byte[] data = Game.load("BUY_" + GameScreen.bagSlot);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

         for (int i = 0; i < purchaseCounts.length; ++i) {
            purchaseCounts[i] = in.readInt();
         }

         Game.gateOpened = in.readBoolean();
         Game.attackLevel = in.readInt();
         Game.unlimitedDurability = in.readBoolean();
         Game.tuMoUnlocked = in.readBoolean();
         Game.unlimitedSkills = in.readBoolean();
         in.close();
      } catch (Exception e) {
         Game.log("BUY_" + GameScreen.bagSlot + ":" + e.toString());
      }
   }

   /**
    * Grants currentItem's effect, charges costOf(currentItem) to the balance, persists the
    * balance, uses up one purchase unless the item is repeatable, and saves the slot; it does not
    * check the balance, so callers must.
    */
   private static void applyPurchase() {
      switch (currentItem) {
         case 0:
            Game.setHp(Game.playerId, Game.getMaxHp(Game.playerId));
            Game.setMp(Game.playerId, Game.getMaxMp(Game.playerId));
            GameScreen.actors[GameScreen.playerIndex].setType(GameScreen.actors[GameScreen.playerIndex].unitType, 15);
            Game.addItem(104, 10);
            Game.addItem(115, 10);
            break;
         case 1:
            Game.gateOpened = true;
            GameScreen.gateUnlocked = true;
            break;
         case 2:
            Game.addGold(20000);
            break;
         case 3:
            Game.attackLevel = 3;
            break;
         case 4:
            Game.unlimitedDurability = true;
            break;
         case 5:
            Game.tuMoUnlocked = true;
            // Only when the player actor is unit type 36 on screen state 7 does it spawn actor 33
            // and switch to type 35; otherwise, with the Menu variable at 3, the HuoDe and KaiQi
            // visibility is swapped.
            if (GameScreen.actors[GameScreen.playerIndex].unitType == 36 && GameScreen.screenState == 7) {
               GameScreen.actors[GameScreen.playerIndex].spawnActor(33, 0, false, 0, 0, GameScreen.actors[GameScreen.playerIndex].groupId + 1);
               GameScreen.actors[GameScreen.playerIndex].setType(35, 0);
            } else if (Resources.getVar("Menu") == 3) {
               Resources.find("HuoDe").setVisible(true);
               Resources.find("KaiQi").setVisible(false);
            }
            break;
         case 6:
            Game.unlimitedSkills = true;
            break;
         case 7:
            Game.gainTenLevels(GameScreen.playerIndex);
      }

      payer.spend(costOf(currentItem));
      payer.saveBalance(payer.getBalance());
      // A count of -1 is left as is, so the item stays repeatable; a count of 1 drops to 0, and
      // the next startPurchase reports the item as already opened.
      if (purchaseCounts[currentItem] > 0) {
         purchaseCounts[currentItem]--;
      }

      Game.savePurchase(GameScreen.bagSlot);
      GameScreen.menuScreen.resetScroll();
      state = 3;
   }

   /**
    * Does nothing unless this instance is active and the purchase dialog is open; because it runs
    * repeatedly, state 2 keeps polling until the request is no longer busy.
    */
   final void updateDialog() {
      if (this.active && GameScreen.purchaseDialogOpen) {
         switch (state) {
            case 1:
               GameScreen.menuScreen.drawSideText(GameScreen.graphics, this.alreadyOpenedText);
               break;
            case 2:
               GameScreen.menuScreen.drawSideText(GameScreen.graphics, this.sendingText);
               DialogScreen.isAvailable();
               // wait until the payment request has finished
               if (!payer.isBusy()) {
                  // Stage 0 applies the item only if the balance now covers the cost, e.g. cost 1
                  // and balance 1. A smaller balance returns to state 0 so the player can confirm
                  // again, and any other stage goes to state 4.
                  if (payer.getStage() == 0) {
                     if (payer.getBalance() >= costOf(currentItem)) {
                        applyPurchase();
                     } else {
                        state = 0;
                        payer.saveBalance(payer.getBalance());
                     }
                  } else {
                     state = 4;
                     GameScreen.menuScreen.resetScroll();
                  }
               }
               break;
            case 3:
               GameScreen.menuScreen.drawSideText(GameScreen.graphics, this.successText);
               break;
            case 4:
               GameScreen.menuScreen.drawSideText(GameScreen.graphics, this.failText);
               break;
            case 5:
               this.reset();
         }
      }

   }

   /**
    * Item 0 before the gate is opened restores HP and MP at no cost, and item 1 after the gate is
    * opened does nothing; both skip the dialog.
    */
   final void startPurchase(int item) {
      boolean handled = false;
      switch(item) {
         case 0:
            if (!Game.gateOpened) {
               int slot = Game.playerId;
               Game.setMp(slot, Game.getMaxMp(slot));
               Game.setHp(slot, Game.getMaxHp(slot));
               handled = true;
            }
            break;
         case 1:
            if (Game.gateOpened) {
               handled = true;
            }
      }

      if (!handled) {
         if (item == 1) {
            Resources.show("OpenGate");
         } else {
            Resources.setVar("MessState", item);
            Resources.show("MessBuyUI");
         }

         // The balance and the counts are reloaded from storage before purchaseCounts is read
         // below, so the already-opened check uses the saved slot.
         payer.loadBalance();
         loadBuyState();
         GameScreen.menuScreen.resetScroll();
         currentItem = item;
         if (purchaseCounts[currentItem] == 0) {
            state = 1;
         } else {
            state = 0;
         }

         this.active = true;
         GameScreen.purchaseDialogOpen = true;
      }

   }

   /**
    * In state 0 the player has confirmed. If the balance is short (cost 1 against balance 0 gives
    * 1 > 0), an SMS request is sent and the dialog waits in state 2; otherwise the item is paid
    * from the balance at once.
    */
   final void advanceState() {
      switch (state) {
         case 0:
            int cost = costOf(currentItem);
            if (cost - payer.getBalance() > 0 && !this.busy) {
               // The request id is the item index as text, and the last argument is true only for
               // repeatable items.
               payer.requestPurchase(new StringBuilder(String.valueOf(currentItem)).toString(), productCodes[currentItem], confirmTexts[currentItem], this.successText, purchaseCounts[currentItem] == -1);
               state = 2;
            } else {
               applyPurchase();
               state = 3;
            }

            GameScreen.menuScreen.resetScroll();
            break;
         case 4:
            // Confirming on the failure message returns to state 0, so the next advanceState
            // retries the purchase.
            state = 0;
            GameScreen.menuScreen.resetScroll();
            GameScreen.clearKeys(3);
            break;
         case 5:
            this.reset();
      }

   }

   /**
    * In state 5, a player actor whose unit type is not 0, on screen state 7, spawns actor 33 and
    * is set back to type 0; every state then ends in reset.
    */
   final void finishInteraction() {
      switch (state) {
         case 5:
            if (GameScreen.actors[GameScreen.playerIndex].unitType != 0 && GameScreen.screenState == 7) {
               GameScreen.actors[GameScreen.playerIndex].spawnActor(33, 0, false, 0, 0, GameScreen.actors[GameScreen.playerIndex].groupId + 1);
               GameScreen.actors[GameScreen.playerIndex].setType(0, 0);
            }
      }

      this.reset();
   }

   /**
    * Hides the panel that startPurchase showed for currentItem, returns to state 0, and clears the
    * dialog, task, hint and interaction-lock flags.
    */
   public final void reset() {
      state = 0;
      this.active = false;
      GameScreen.menuScreen.resetScroll();
      GameScreen.clearKeys(0);
      if (currentItem == 1) {
         Resources.hide("OpenGate");
      } else {
         Resources.hide("MessBuyUI");
      }

      GameScreen.purchaseDialogOpen = false;
      GameScreen.taskDialogOpen = false;
      Game.interactionLocked = false;
      GameScreen.hintVisible = false;
   }
}
