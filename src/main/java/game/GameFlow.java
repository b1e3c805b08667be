/*
 * Runs a talk with a scene character as a sequence of states. State 1 shows the first text, state
 * 2 runs the character's action (a shop menu in one of two modes, a travel list or a rest prompt),
 * state 3 shows the second text, and state 4 shows the last text, then returns to the level and
 * queues a save. setState starts each state and skips a text whose id is -1, and update polls the
 * battle menu or the action each frame to move on. It also listens for task changes to track the
 * current quest, and asks every dialogue in the scene to re-match when the quest changes.
 */
package game;

import app.input.KeyMap;
import app.ui.AnimationFrame;
import app.ui.GameCanvas;
import app.ui.MediaResource;
import app.ui.ResourceLoader;
import app.ui.TilePiece;

import game.event.Dialogue;
import game.shop.ShopMenu;
import game.task.TaskData;
import game.task.TaskListener;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameFlow implements TaskListener {
    /**
     * Quest last announced to dialogues; setCurrentQuest compares against it so notifications go
     * out only on a change.
     */
    private int lastQuest;
    public int currentQuest;
    private static GameFlow instance;
    /**
     * Text ids copied from the dialogue by startTalk; -1 means that text is skipped.
     */
    private int firstText;
    private int secondText;
    /**
     * Values 1 to 4 select the action in runAction, updateAction and paintAction; any other value
     * moves on to state 3.
     */
    private int actionType;
    private int actionParam;
    private int lastText;
    /**
     * Scene entry id set by canEnter and possibly replaced in startTalk by the entry matched to
     * the current quest.
     */
    private int entryId;
    private byte state;
    public static TilePiece questMark;
    private boolean questMarkLoaded;
    /**
     * Rest prompt progress: 1 waits for fire, 2 shows the confirm frame, and 0 means no prompt.
     */
    private byte phase;

    public static GameFlow getInstance() {
        if (instance == null) {
            instance = new GameFlow();
        }
        return instance;
    }

    private GameFlow() {
    }

    /**
     * Asks every dialogue in the scene's people list to re-match against the current quest; does
     * nothing when the list is null.
     */
    public void notifyQuestChanged() {
        Vector dialogues = Scene.getInstance().people;
        if (dialogues != null) {
            int size = dialogues.size();
            for (int i = 0; i < size; i++) {
                ((Dialogue) dialogues.elementAt(i)).findMatch(currentQuest);
            }
        }
    }

    /**
     * Refreshes each dialogue's shown state first, then re-matches all of them against the current
     * quest.
     */
    public void notifyRefresh() {
        Vector dialogues = Scene.getInstance().people;
        if (dialogues != null) {
            int size = dialogues.size();
            for (int i = 0; i < size; i++) {
                ((Dialogue) dialogues.elementAt(i)).updateShown();
            }
        }
        notifyQuestChanged();
    }

    /**
     * Copies everything the later states need from the dialogue before entering state 1, since
     * those states read only these fields.
     */
    public void startTalk(Dialogue dialogue) {
        firstText = dialogue.getFirstText();
        secondText = dialogue.getSecondText();
        lastText = dialogue.getLastText();
        actionType = dialogue.action;
        actionParam = dialogue.getActionParam();
        findQuestEntry(dialogue);
        enter();
    }

    /**
     * Takes the entry paired with the first quest key equal to currentQuest; with no match,
     * entryId keeps the value canEnter set.
     */
    private void findQuestEntry(Dialogue dialogue) {
        byte[] keys = dialogue.quests;
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            if (keys[i] == currentQuest) {
                entryId = dialogue.questEntries[i];
                break;
            }
        }
    }

    public byte getState() {
        return state;
    }

    /**
     * Stores the state before acting on it so update and getState see it. A skipped text falls
     * through at once: with firstText and secondText both -1 and actionParam -1, state 1 runs
     * straight through to state 4 within this one call.
     */
    public void setState(byte state) {
        GameplayController controller = GameplayController.getInstance();
        this.state = state;
        switch (state) {
            case 1:
                if (firstText != -1) {
                    controller.showDialogue(firstText, (byte) 3);
                    return;
                }
                setState((byte) 2);
                return;
            case 3:
                if (secondText != -1) {
                    controller.showDialogue(secondText, (byte) 3);
                    return;
                }
                setState((byte) 4);
                return;
            case 2:
                runAction();
                return;
            case 4:
                showLastText();
                return;
        }
    }

    /**
     * Checks the sprite requirements first, then needs a positive entry id whose scene entry is
     * active.
     */
    public boolean canEnter(Dialogue dialogue) {
        entryId = dialogue.getMatchValue();
        if (!checkRequirements(dialogue)) {
            return false;
        }
        if (entryId <= 0 || !Scene.getInstance().findEntry(entryId).isActive()) {
            return false;
        }
        return true;
    }

    /**
     * Only sprites named boss3 and boss4 have requirements, condition list 516 or 519 being fully
     * met; every other sprite passes.
     */
    private boolean checkRequirements(Dialogue dialogue) {
        if (dialogue.getSpriteName().equals("boss3")) {
            if (!GameData.getInstance().findConditionList(516).allMet()) {
                return false;
            }
        } else if (dialogue.getSpriteName().equals("boss4") && !GameData.getInstance().findConditionList(519).allMet()) {
            return false;
        }
        return true;
    }

    /**
     * With no last text the talk ends here at once, the same way update ends state 4 once the menu
     * goes idle.
     */
    private void showLastText() {
        if (lastText != -1) {
            GameplayController.getInstance().showDialogue(lastText, (byte) 3);
        } else {
            GameplayController.getInstance().backToLevel();
            ActionQueue.getInstance().enqueueSave(true);
        }
    }

    /**
     * With actionParam -1 no action runs and the flow moves to state 3. Type 4 sets phase 1 before
     * starting the battle menu in mode 3 with the param as its text id. An unknown type with a
     * param does nothing here, and updateAction then moves to state 3.
     */
    private void runAction() {
        if (actionParam != -1) {
            if (actionType == 1) {
                ShopMenu.getInstance().open((byte) 2, actionParam);
            } else if (actionType == 2) {
                ShopMenu.getInstance().open((byte) 3, actionParam);
            } else if (actionType == 4) {
                phase = 1;
                GameplayController.getInstance().battleMenu.start(actionParam, (byte) 3);
            } else if (actionType == 3) {
                ShopMenu.getInstance().openTravelList(actionParam);
            }
        } else {
            setState((byte) 3);
        }
    }

    /**
     * Polls the current state once per frame; states 1, 3 and 4 wait for the battle menu to go
     * idle. Key state is cleared at the end so a press counts in one frame only.
     */
    public void update() {
        BattleMenu battleMenu = GameplayController.getInstance().battleMenu;
        switch (state) {
            case 1:
                battleMenu.updateState();
                if (!battleMenu.isBusy()) {
                    setState((byte) 2);
                }
                break;
            case 2:
                EffectPool.getInstance().update();
                GameplayController.getInstance().updateEffects();
                updateAction();
                break;
            case 3:
                battleMenu.updateState();
                if (!battleMenu.isBusy()) {
                    setState((byte) 4);
                }
                break;
            case 4:
                battleMenu.updateState();
                if (!battleMenu.isBusy()) {
                    GameplayController.getInstance().backToLevel();
                    ActionQueue.getInstance().enqueueSave(true);
                }
                break;
        }
        GameCanvas.keyState.reset();
    }

    private void updateAction() {
        switch (actionType) {
            case 1:
            case 2:
                updateShop();
                return;
            case 3:
                updateTravel();
                return;
            case 4:
                updateRest();
                return;
            default:
                setState((byte) 3);
                return;
        }
    }

    private void updateShop() {
        ShopMenu.getInstance().update();
        if (ShopMenu.getInstance().isDone()) {
            setState((byte) 3);
        }
    }

    /**
     * Checks done before ticking, so on the frame the list finishes it is still ticked once after
     * the move to state 3.
     */
    private void updateTravel() {
        if (ShopMenu.getInstance().isDone()) {
            setState((byte) 3);
        }
        ShopMenu.getInstance().tick();
    }

    private void enter() {
        GameplayController.getInstance().changeState((byte) 13);
        setState((byte) 1);
    }

    /**
     * Draws the scene, then the battle menu, then the state 2 action on top, and last the rest
     * prompt frame while phase is 2.
     */
    public void paint(Graphics graphics) {
        GameplayController.getInstance().paintScene(graphics);
        GameplayController.getInstance().battleMenu.paint(graphics);
        switch (state) {
            case 2:
                paintAction(graphics);
                break;
        }
        if (phase == 2) {
            MenuUi.getInstance().paintFrame(graphics);
        }
    }

    /**
     * Rest draws nothing here because its text is the battle menu's and its frame is drawn by
     * paint.
     */
    private void paintAction(Graphics graphics) {
        switch (actionType) {
            case 1:
                ShopMenu.getInstance().paint(graphics);
                return;
            case 2:
                ShopMenu.getInstance().paintSkills(graphics);
                return;
            case 3:
                ShopMenu.getInstance().paintTravel(graphics);
                return;
            case 4:
                return;
            default:
                setState((byte) 3);
                return;
        }
    }

    /**
     * Loads the quest mark only once; later calls return early until unloadQuestMark clears the
     * flag.
     */
    public void loadQuestMark() {
        if (questMarkLoaded) {
            return;
        }
        ResourceLoader loader = new ResourceLoader("/r12", false);
        MediaResource[] resources = loader.loadBatch(new String[] { "ui52.png", "ui52.sprite" });
        Image image = resources[0].createImage();
        AnimationFrame frame = new AnimationFrame(resources[1]);
        questMark = new TilePiece(image, frame);
        questMarkLoaded = true;
    }

    public void unloadQuestMark() {
        questMark = null;
        questMarkLoaded = false;
    }

    /**
     * Only task 1000 carries the quest; its progress becomes the current quest.
     */
    public void onTaskChanged(TaskData task) {
        if (task.id == 1000) {
            setCurrentQuest(task.progress);
        }
    }

    /**
     * Notifies dialogues only when the quest differs from the last one; lastQuest starts at 0, so
     * setting quest 0 first sends nothing.
     */
    private void setCurrentQuest(int quest) {
        currentQuest = quest;
        if (lastQuest != currentQuest) {
            notifyQuestChanged();
            lastQuest = currentQuest;
        }
    }

    /**
     * In phase 1, fire sets the prompt title and moves to phase 2. In phase 2, fire reloads the
     * stage, sets health to 100 for param 100, 200 for param 101 and 0 otherwise, shows the player
     * panel and goes to state 3. The other key cancels in any phase.
     */
    private void updateRest() {
        switch (phase) {
            case 1:
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
                    MenuUi.getInstance().setTitle("\u662f\u5426\u9700\u8981\u4f11\u606f\uff1f");
                    phase = 2;
                    break;
                }
                break;
            case 2:
                if (GameCanvas.keyState.wasPressed(KeyMap.fireCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.fireCombo)) {
                    GameplayController.getInstance().reloadStage();
                    int health = 0;
                    if (actionParam == 100) {
                        health = 100;
                    } else if (actionParam == 101) {
                        health = 200;
                    }
                    GameData.getInstance().player.setHealth(health);
                    GameData.getInstance().player.panel.show();
                    phase = 0;
                    setState((byte) 3);
                    break;
                }
                break;
        }
        if (GameCanvas.keyState.wasPressed(KeyMap.codeCombo) || MainGameCanvas.getInstance().isKeyPressed(KeyMap.codeCombo)) {
            phase = 0;
            setState((byte) 3);
        }
        // Cleared before the battle menu update, so a press handled above is not seen again
        // through GameCanvas.keyState there.
        GameCanvas.keyState.reset();
        GameplayController.getInstance().battleMenu.updateState();
    }
}
