package game;

/**
 * The tutorial guide (GameState.guide): it shows the teaching page, and while that page is open gates
 * do not open; closing the page (Cancel) ends it.
 */
final class Guide {
   boolean isActive;

   /** Starts the guide; the page shows the whole guide, whatever the step. */
   void start(int step) {
      isActive = true;
      Resources.show("JuQingTeach");
   }
}
