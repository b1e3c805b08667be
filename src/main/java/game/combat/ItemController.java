package game.combat;

import app.tree.ConditionList;
import app.tree.IndexedMap;
import app.tree.State;
import app.tree.Transition;
import game.GameData;
import game.task.TaskRegistry;

public class ItemController {
   private IndexedMap items;
   public State currentItem;
   private CombatActor context;
   private AnimData table;
   public int moveCode = 23;
   public int attackCode = 24;
   public int cancelCode = 22;
   boolean changed = false;
   boolean hasSelection = false;
   Transition selectedSlot;
   private int cursor;

   public ItemController(CombatActor context) {
      this.items = new IndexedMap();
      this.context = context;
      this.table = this.context.getPathData();
   }

   public void buildItems() {
      if(this.table == null) {
         return;
      }

      short layerCount = (short)this.table.stepCount;
      byte[][] effectIds = this.table.conditionIds;
      byte[][] targets = this.table.targetIds;
      byte[] stateIds = this.table.actionIds;

      for(int i = 0; i < layerCount; ++i) {
         byte stateId = stateIds[i];
         game.combat.Frame frame = GameData.getInstance().findAction(stateId);
         State state = new State();
         state.setId(i + 1);
         state.setData(frame);
         int count = effectIds[i].length;

         for(int j = 0; j < count; ++j) {
            byte effectId = effectIds[i][j];
            ConditionList conditions = GameData.getInstance().findConditionList(effectId);
            Transition transition = new Transition();
            transition.setId(j);
            transition.setConditions(conditions);
            transition.setTarget(targets[i][j]);
            state.addTransition(transition);
         }

         this.items.put(state);
      }

   }

   public void select(int id) {
      this.clearSelection();
      State item = this.items.get(id);
      this.applyItem(item);
   }

   private void navigate(int id) {
      this.setCurrent(id);
      Transition transition = this.currentItem.findReadyTransition();
      if(transition != null) {
         int targetId = transition.getTarget();
         State next = this.items.get(targetId);
         if(next != null) {
            this.context.setState((byte)3);
            this.applyItem(next);
         }
      }

   }

   public void selectPrevious() {
      this.navigate(33);
   }

   public void openDetail() {
      this.context.setState((byte)3);
      this.select(37);
   }

   public void selectNext() {
      this.navigate(34);
   }

   public void selectLast() {
      this.navigate(35);
   }

   private void setCurrent(int id) {
      this.clearSelection();
      this.currentItem = this.items.get(id);
   }

   public boolean isSpecialItem() {
      int id = this.currentItem.getId();
      return id != 19 && id != 20 && id != 21?false:true;
   }

   private void clearSelection() {
      this.hasSelection = false;
      this.changed = false;
      this.selectedSlot = null;
   }

   private void loadCursor() {
      this.cursor = ((game.combat.Frame)this.currentItem.getData()).moveX;
   }

   public boolean processInput() {
      if(Actor2.runAction(this.context)) {
         this.changed = true;
      }

      this.syncCursor();
      Transition transition = this.currentItem.findReadyTransition();
      if(transition != null) {
         this.selectedSlot = transition;
         this.hasSelection = true;
      }

      if(this.context.view.isLastSubIndex()) {
         if(this.hasSelection && this.selectedSlot != null) {
            this.refreshCursorState();
            Object unusedRef = null;
            byte targetId = (byte)this.selectedSlot.getTarget();
            if(targetId >= 0) {
               State next = this.items.get(targetId);
               if(targetId == this.cancelCode) {
                  this.context.moveController.interact();
                  return false;
               }

               this.applyItem(next);
               this.context.view.setLoopCount(this.context.view.getLoopCount() - 1);
            }

            if(!this.changed) {
               this.context.setState((byte)1);
            }

            this.clearSelection();
            return this.changed;
         }

         this.clearSelection();
         this.context.setState((byte)1);
         return false;
      } else {
         return this.changed;
      }
   }

   private void applyItem(State item) {
      this.currentItem = item;
      game.combat.Frame frame = (game.combat.Frame)this.currentItem.getData();
      int amount = frame.excitement;
      if(amount > 0) {
         TaskRegistry.getInstance().advance(1001, amount);
      }

      this.context.view.setIndex(frame.animation);
      if(this.context.getKind() == 1) {
         byte facing = this.context.getFacing();
         this.context.setPlayerAnim(facing);
         this.loadCursor();
         // facing 3 mirrors the horizontal offset
         if(facing == 3) {
            this.cursor = -this.cursor;
         }
      } else {
         this.context.setOtherAnim(this.context.getFacing());
      }

   }

   private void syncCursor() {
      if(this.context.getMode() == 1 && !this.context.canPassTo(this.cursor)) {
         this.context.tryMoveX(this.cursor, 1);
      }

   }

   private void refreshCursorState() {
      if(this.context.getKind() == 1 && this.changed) {
         MatchScreen player = GameData.getInstance().player;
         player.advanceLap();
         int index = player.startPath.increase(1);
         if(player.startPath.isAtMax() && !player.roadPath.isAtMax()) {
            player.startPath.setValue(index);
            player.roadPath.increase(1);
         }

      }
   }
}
