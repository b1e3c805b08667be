/*
 * Callback base: a subclass supplies handle, which receives a Slot to act on.
 */
package game.carousel;

public abstract class Handler {
   public abstract void handle(Slot slot);
}
