/*
 * Pairs an owning GameState with a slot index fixed at construction.
 */
package game;

public final class Slot {
	final GameState owner;
	int slotIndex;

	public Slot(GameState gameState, int index) {
		this.owner = gameState;
		this.slotIndex = 0;
		this.slotIndex = index;
	}
}
