/*
 * Routes a carousel Slot activation to an action chosen by the slot's numeric id, calling into the
 * MainGameCanvas, GameplayController, ShopPanel or BattleShop singletons, then clears the public
 * busy flag. A single shared handler is created lazily through getInstance. Ids 19 and 30 read
 * extra arguments from slot.values. Only id 0 leaves busy untouched; every other id, including ids
 * with no case, ends with busy set to false.
 */
package game;

import game.carousel.Handler;
import game.carousel.Slot;
import game.shop.BattleShop;
import game.shop.ShopPanel;

public class CommandHandler extends Handler {
   private static CommandHandler instance;
   /**
    * Cleared at the end of handle for every slot id except 0; nothing in this class sets it to
    * true.
    */
   public boolean busy = false;

   private CommandHandler() {
   }

   /**
    * Lazy singleton: the first call creates the handler and later calls return the same object;
    * creation is not synchronized.
    */
   public static CommandHandler getInstance() {
      if (instance == null) {
         instance = new CommandHandler();
      }

      return instance;
   }

   public void handle(Slot slot) {
      // A null slot returns before the busy flag is touched, so busy keeps whatever value it had.
      if (slot == null) {
         return;
      }

      // Set to false only by id 0, so that id keeps the busy flag as it was.
      boolean clearBusy = true;
      switch (slot.id) {
         case 0:
            clearBusy = false;
            break;
         case 1:
            MainGameCanvas.getInstance().enableSound();
            MainGameCanvas.getInstance().enterLoading();
            break;
         case 2:
            MainGameCanvas.getInstance().disableSound();
            MainGameCanvas.getInstance().enterLoading();
            break;
         case 3:
            MainGameCanvas.getInstance().closePage();
            break;
         case 4:
            MainGameCanvas.getInstance().closePage();
            break;
         case 5:
            MainGameCanvas.getInstance().saveAndExitOptions();
            break;
         case 6:
            MainGameCanvas.getInstance().initLevel();
            break;
         case 8:
            MainGameCanvas.getInstance().exitGame();
            break;
         case 9:
            MainGameCanvas.getInstance().returnOrResume();
            break;
         case 10:
            GameplayController.getInstance().promptBox.pickFirst();
            break;
         case 11:
            GameplayController.getInstance().promptBox.pickSecond();
            break;
         case 14:
            break;
         case 17:
            MainGameCanvas.getInstance().advanceMainMenu();
            break;
         case 18:
            MainGameCanvas.getInstance().executeMenuItem();
            break;
         case 19:
            // Only a first value of exactly 1 counts as confirmation; 0, 2 or any other value
            // passes false.
            boolean confirmed = false;
            if (slot.values[0] == 1) {
               confirmed = true;
            }

            MainGameCanvas.getInstance().closeExitConfirm(confirmed);
            break;
         case 21:
            MainGameCanvas.getInstance().showPreviousHelpPage();
            break;
         case 22:
            MainGameCanvas.getInstance().showNextHelpPage();
            break;
         case 27:
            MainGameCanvas.getInstance().enterMenu();
            break;
         case 29:
            GameplayController.getInstance().backToLevel();
            MainGameCanvas.getInstance().inputBlocked = false;
            break;
         case 30:
            // Expects values to hold at least two entries, with index 0 passed as the zone and
            // index 1 as the stage; a shorter array throws ArrayIndexOutOfBoundsException.
            int zone = slot.values[0];
            int stage = slot.values[1];
            GameplayController.getInstance().enterStage(zone, stage);
            break;
         case 31:
            MainGameCanvas.getInstance().startNewGame();
            break;
         case 32:
            MainGameCanvas.getInstance().resumeFromPause();
            break;
         case 33:
            MainGameCanvas.getInstance().closeExitConfirm(true);
            break;
         case 34:
            MainGameCanvas.getInstance().confirmingExit = false;
            break;
         case 35:
            ShopPanel.getInstance().confirmUse();
            break;
         case 36:
            ShopPanel.getInstance().resetMode();
            break;
         case 37:
            BattleShop.getInstance().enter();
            break;
         case 38:
            GameplayController.getInstance().quitToMainMenu();
            break;
         case 39:
            GameplayController.getInstance().saveGame();
            break;
         case 40:
            GameplayController.getInstance().promptBox.handleSelect();
            break;
         case 41:
            GameplayController.getInstance().promptBox.reset();
            break;
         case 42:
            GameplayController.getInstance().enterWorldStage();
            break;
         case 43:
            GameplayController.getInstance().changeState((byte) 22);
            break;
         case 49:
            MainGameCanvas.getInstance().helpScreen.setState((byte) 7);
            break;
         case 99:
            // Clears busy directly; the shared check below would clear it anyway.
            this.busy = false;
      }

      if (clearBusy) {
         this.busy = false;
      }

   }
}
