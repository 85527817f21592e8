package game;

/** The tutorial guide (GameState.guide); while it is active, gates do not open. */
final class Guide {
   boolean isActive;
   int step;

   /** Starts the guide at the given step. */
   void start(int step) {
      this.step = step;
      isActive = true;
   }
}
