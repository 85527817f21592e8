package billing;

/**
 * Stand-in for the SMS payment service the game was built against (not rebuilt here). It sends
 * no message: a request finishes at once and fails, and the balance starts at 0, so every
 * purchase ends unpaid. Only the members PurchaseManager calls.
 */
public class SmsBilling {
   private int balance = 0;
   private int savedBalance = 0;
   private int stage = 0;

   public void loadBalance() {
      this.balance = this.savedBalance;
   }

   public int getBalance() {
      return this.balance;
   }

   public void saveBalance(int value) {
      this.savedBalance = value;
   }

   public void spend(int amount) {
      this.balance -= amount;
   }

   /** No SMS can be sent: the request is over (not busy) and stage 1 (failed). */
   public void requestPurchase(String itemId, String code, String confirmText, String successText, boolean repeatable) {
      this.stage = 1;
   }

   public boolean isBusy() {
      return false;
   }

   /** 0 when the last request went through, 1 when it failed. */
   public int getStage() {
      return this.stage;
   }
}
