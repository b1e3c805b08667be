package game.carousel;

import java.util.Vector;

/**
 * Valor limitado entre 0 e um maximo, que avisa os `PositionListener`s
 * cadastrados a cada mudanca com o valor novo e o anterior.
 */
public class BoundedValue {
   private int prev;
   private int value;
   private int maxValue;
   private int cap = Integer.MAX_VALUE;
   private Vector listeners;

   /**
    * maxValue starts at cap (Integer.MAX_VALUE), so until setMaxValue is called only negative
    * values get clamped.
    */
   public BoundedValue() {
      this.maxValue = this.cap;
   }

   /**
    * A listener that is already present is not added again; its existing index is returned.
    */
   public int addListener(PositionListener listener) {
      if (this.listeners == null) {
         this.listeners = new Vector(3);
      }

      if (!this.listeners.contains(listener)) {
         this.listeners.addElement(listener);
      }

      return this.listeners.indexOf(listener);
   }

   /**
    * Fixa o valor dentro de [0, `maxValue`] e avisa os ouvintes. Devolve
    * quanto o valor pedido passou do limite, ou 0 se ficou dentro dele.
    */
   public int setValue(int value) {
      // With maxValue 10, setValue(13) stores 10 and returns 3, and setValue(-2) stores 0 and
      // returns 2.
      int overflow = 0;
      if (value > this.maxValue) {
         overflow = value - this.maxValue;
         value = this.maxValue;
      } else if (value < 0) {
         overflow = -value;
         value = 0;
      }

      // prev is taken before the write so listeners get both values. They are notified even when
      // the value does not change.
      this.prev = this.value;
      this.value = value;
      this.notifyListeners();
      return overflow;
   }

   public void notifyListeners() {
      if (this.listeners != null) {
         int n = this.listeners.size();
         for (int i = 0; i < n; ++i) {
            ((PositionListener)this.listeners.elementAt(i)).setPosition(this.value, this.prev);
         }
      }
   }

   public int getValue() {
      return this.value;
   }

   public int increase(int value) {
      return this.setValue(this.value + value);
   }

   public int decrease(int value) {
      return this.setValue(this.value - value);
   }

   /**
    * Leva `value` ao maximo (`maxValue`).
    */
   public void reset() {
      this.setValue(this.maxValue);
   }

   public boolean isAtMax() {
      return this.value >= this.maxValue;
   }

   /**
    * Clamps to [1, cap]. The current value is left as it is and no listener is notified.
    */
   public void setMaxValue(int max) {
      if (max < 1) {
         max = 1;
      } else if (max > this.cap) {
         max = this.cap;
      }

      this.maxValue = max;
   }

   public int getMaxValue() {
      return this.maxValue;
   }

   /**
    * Soma `delta` ao maximo; com `reset=true` leva o valor ao novo maximo.
    */
   public void adjust(int delta, boolean reset) {
      this.setMaxValue(this.maxValue + delta);
      if (reset) {
         this.reset();
      }
   }

   /**
    * maxValue is not touched; the new cap only applies at the next setMaxValue.
    */
   public void setCap(int max) {
      this.cap = max;
   }
}
