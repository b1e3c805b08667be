/*
 * Holds slots in a fixed-size array set at construction; setCurrent picks a slot and resets state
 * to 0, after which markReady and markClosed move it to 1 or 2.
 */
package game.carousel;

/**
 * Lista fixa de `Slot`s com um indice atual e um estado (0, 1 ou 2).
 */
public class SlotList {
   private Slot[] slots;
   private int current;
   private byte state;

   public SlotList(int size) {
      this.slots = new Slot[size];
   }

   public void set(int index, Slot slot) {
      this.slots[index] = slot;
   }

   public Slot get(int index) {
      return this.slots[index];
   }

   /**
    * Returns null if the current index was never filled, and slot 0 before any setCurrent.
    */
   public Slot getCurrent() {
      return this.slots[this.current];
   }

   public void setCurrent(int index) {
      this.current = index;
      this.state = 0;
   }

   public void markReady() {
      this.state = 1;
   }

   public void markClosed() {
      this.state = 2;
   }

   public byte getState() {
      return this.state;
   }

   public int getSize() {
      return this.slots.length;
   }
}
