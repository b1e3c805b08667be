/*
 * Runs a combo as a state machine of steps built from the actor's combo data, where each step
 * holds an action frame and transitions guarded by condition lists. buildSteps() must run before
 * any step starts. Entry points try a ready transition from step 33, 34 or 35, or jump to step 37.
 * processInput() runs per tick: it latches hits and ready transitions, and acts on them only at
 * the animation's last sub-index, either entering the next step or returning the actor to state 1.
 */
package game.combat;

import app.tree.ConditionList;
import app.tree.IndexedMap;
import app.tree.State;
import app.tree.Transition;
import game.GameData;
import game.task.TaskRegistry;

public class ItemController {
   private IndexedMap steps;
   public State currentStep;
   private CombatActor actor;
   private AnimData combo;
   public int moveCode = 23;
   public int attackCode = 24;
   public int guardCode = 22;
   boolean hit = false;
   boolean transitionReady = false;
   Transition nextTransition;
   private int moveX;

   public ItemController(CombatActor actor) {
      this.steps = new IndexedMap();
      this.actor = actor;
      this.combo = this.actor.getComboData();
   }

   /**
    * Step ids are 1-based, so row i becomes id i+1. Each transition's id is its position in the
    * row, and its target is another step id.
    */
   public void buildSteps() {
      if(this.combo == null) {
         return;
      }

      short stepCount = this.combo.stepCount;
      byte[][] conditionIds = this.combo.conditionIds;
      byte[][] targetIds = this.combo.targetIds;
      byte[] actionIds = this.combo.actionIds;

      for(int i = 0; i < stepCount; ++i) {
         byte actionId = actionIds[i];
         Frame action = GameData.getInstance().findAction(actionId);
         State state = new State();
         state.setId(i + 1);
         state.setData(action);
         int count = conditionIds[i].length;

         for(int j = 0; j < count; ++j) {
            byte conditionId = conditionIds[i][j];
            ConditionList conditions = GameData.getInstance().findConditionList(conditionId);
            Transition transition = new Transition();
            transition.setId(j);
            transition.setConditions(conditions);
            transition.setTarget(targetIds[i][j]);
            state.addTransition(transition);
         }

         this.steps.put(state);
      }

   }

   public void startStep(int id) {
      this.clearTransition();
      State step = this.steps.get(id);
      this.enterStep(step);
   }

   /**
    * Nothing happens unless the entry step has a ready transition to an existing step; only then
    * is the actor put in state 3.
    */
   private void tryStartFrom(int id) {
      this.setCurrentStep(id);
      Transition transition = this.currentStep.findReadyTransition();
      if(transition != null) {
         int targetId = transition.getTarget();
         State next = this.steps.get(targetId);
         if(next != null) {
            this.actor.setState((byte)3);
            this.enterStep(next);
         }
      }

   }

   public void tryStartFromStand() {
      this.tryStartFrom(33);
   }

   public void openDetail() {
      this.actor.setState((byte)3);
      this.startStep(37);
   }

   public void selectNext() {
      this.tryStartFrom(34);
   }

   public void selectLast() {
      this.tryStartFrom(35);
   }

   private void setCurrentStep(int id) {
      this.clearTransition();
      this.currentStep = this.steps.get(id);
   }

   public boolean isSpecialItem() {
      int id = this.currentStep.getId();
      return id != 19 && id != 20 && id != 21?false:true;
   }

   private void clearTransition() {
      this.transitionReady = false;
      this.hit = false;
      this.nextTransition = null;
   }

   private void loadMoveX() {
      this.moveX = ((Frame)this.currentStep.getData()).moveX;
   }

   /**
    * Returns whether a hit landed during the current step. hit and nextTransition stay latched
    * until cleared, so a condition met early in the animation still counts at its end.
    */
   public boolean processInput() {
      if(Entity.runAction(this.actor)) {
         this.hit = true;
      }

      this.applyMoveX();
      Transition transition = this.currentStep.findReadyTransition();
      if(transition != null) {
         this.nextTransition = transition;
         this.transitionReady = true;
      }

      if(this.actor.view.isLastSubIndex()) {
         if(this.transitionReady && this.nextTransition != null) {
            this.countHit();
            byte targetId = (byte)this.nextTransition.getTarget();
            // A negative target ends the combo without entering a new step. The guard target
            // instead calls the move controller's guard() and returns false at once.
            if(targetId >= 0) {
               State next = this.steps.get(targetId);
               if(targetId == this.guardCode) {
                  this.actor.moveController.guard();
                  return false;
               }

               this.enterStep(next);
               this.actor.view.setLoopCount(this.actor.view.getLoopCount() - 1);
            }

            // Without a hit, the actor drops back to state 1 even after chaining to a new step.
            if(!this.hit) {
               this.actor.setState((byte)1);
            }

            this.clearTransition();
            return this.hit;
         }

         // No transition became ready before the animation ended, so the combo ends here.
         this.clearTransition();
         this.actor.setState((byte)1);
         return false;
      } else {
         return this.hit;
      }
   }

   /**
    * Entering a step with excitement above zero advances task 1001 by that amount. Kind 1 mirrors
    * when facing left and reloads moveX from the action, negated when facing 3. Other kinds mirror
    * when facing right and keep the previous moveX.
    */
   private void enterStep(State step) {
      this.currentStep = step;
      Frame action = (Frame)this.currentStep.getData();
      int amount = action.excitement;
      if(amount > 0) {
         TaskRegistry.getInstance().advance(1001, amount);
      }

      this.actor.view.setIndex(action.animation);
      if(this.actor.getKind() == 1) {
         byte facing = this.actor.getFacing();
         this.actor.mirrorWhenFacingLeft(facing);
         this.loadMoveX();
         // facing 3 mirrors the step in x
         if(facing == 3) {
            this.moveX = -this.moveX;
         }
      } else {
         this.actor.mirrorWhenFacingRight(this.actor.getFacing());
      }

   }

   private void applyMoveX() {
      if(this.actor.getMode() == 1 && !this.actor.canPassTo(this.moveX)) {
         this.actor.tryMoveX(this.moveX, 1);
      }

   }

   /**
    * Only a kind-1 actor that landed a hit adds to the combo. When the meter is full and
    * excitement is not, the meter is set to the value increase() returned and excitement rises by
    * 1.
    */
   private void countHit() {
      if(this.actor.getKind() == 1 && this.hit) {
         MatchScreen player = GameData.getInstance().player;
         player.addComboHit();
         int index = player.comboMeter.increase(1);
         if(player.comboMeter.isAtMax() && !player.excitement.isAtMax()) {
            player.comboMeter.setValue(index);
            player.excitement.increase(1);
         }

      }
   }
}
