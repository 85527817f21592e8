package game;

/** Scene state that ActorSprite's scene units (53, 56) follow: 0 normal, 3 and 4 switch them. */
final class Scene {
   static int state;
}
