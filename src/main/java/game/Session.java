package game;

/** Set when the session is ready; ActorSprite's unit 56 then switches to its state 1. */
final class Session {
   static boolean ready;
}
