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
    private int lastId;
    public int currentId;
    private static GameFlow instance;
    private int nextOnWin;
    private int nextOnLose;
    private int actionType;
    private int actionParam;
    private int nextOnDone;
    private int itemId;
    private byte state;
    public static TilePiece sprites;
    private boolean spritesLoaded;
    private byte phase;

    public static GameFlow getInstance() {
        if (instance == null) {
            instance = new GameFlow();
        }
        return instance;
    }

    private GameFlow() {
    }

    public void notifyIdChanged() {
        Vector dialogues = Scene.getInstance().players;
        if (dialogues != null) {
            int size = dialogues.size();
            for (int i = 0; i < size; i++) {
                ((Dialogue) dialogues.elementAt(i)).findMatch(currentId);
            }
        }
    }

    public void notifyRefresh() {
        Vector dialogues = Scene.getInstance().players;
        if (dialogues != null) {
            int size = dialogues.size();
            for (int i = 0; i < size; i++) {
                ((Dialogue) dialogues.elementAt(i)).checkGate();
            }
        }
        notifyIdChanged();
    }

    public void onLoad(Dialogue dialogue) {
        nextOnWin = dialogue.getYesTarget();
        nextOnLose = dialogue.getNoTarget();
        nextOnDone = dialogue.getEndTarget();
        actionType = dialogue.kind3;
        actionParam = dialogue.getSkipTarget();
        findItem(dialogue);
        enter();
    }

    private void findItem(Dialogue dialogue) {
        byte[] keys = dialogue.keys;
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            if (keys[i] == currentId) {
                itemId = dialogue.values[i];
                break;
            }
        }
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        GameplayController gameState = GameplayController.getInstance();
        this.state = state;
        switch (state) {
            case 1:
                if (nextOnWin != -1) {
                    gameState.startScene(nextOnWin, (byte) 3);
                    return;
                }
                setState((byte) 2);
                return;
            case 3:
                if (nextOnLose != -1) {
                    gameState.startScene(nextOnLose, (byte) 3);
                    return;
                }
                setState((byte) 4);
                return;
            case 2:
                runAction();
                return;
            case 4:
                goNextDone();
                return;
        }
    }

    public boolean canEnter(Dialogue dialogue) {
        itemId = dialogue.getMatchValue();
        if (!checkRequirements(dialogue)) {
            return false;
        }
        if (itemId <= 0 || !Scene.getInstance().findEntry(itemId).isActive()) {
            return false;
        }
        return true;
    }

    private boolean checkRequirements(Dialogue dialogue) {
        if (dialogue.getBody().equals("boss3")) {
            if (!GameData.getInstance().findEffect(516).allMet()) {
                return false;
            }
        } else if (dialogue.getBody().equals("boss4") && !GameData.getInstance().findEffect(519).allMet()) {
            return false;
        }
        return true;
    }

    private void goNextDone() {
        if (nextOnDone != -1) {
            GameplayController.getInstance().startScene(nextOnDone, (byte) 3);
        } else {
            GameplayController.getInstance().goToMenu();
            ActionQueue.getInstance().enqueueSave(true);
        }
    }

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
                ShopMenu.getInstance().setMode(actionParam);
            }
        } else {
            setState((byte) 3);
        }
    }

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
                    GameplayController.getInstance().goToMenu();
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
                updateSubA();
                return;
            case 3:
                updateSubB();
                return;
            case 4:
                updatePhase();
                return;
            default:
                setState((byte) 3);
                return;
        }
    }

    private void updateSubA() {
        ShopMenu.getInstance().update();
        if (ShopMenu.getInstance().isDone()) {
            setState((byte) 3);
        }
    }

    private void updateSubB() {
        if (ShopMenu.getInstance().isDone()) {
            setState((byte) 3);
        }
        ShopMenu.getInstance().tick();
    }

    private void enter() {
        GameplayController.getInstance().changeState((byte) 13);
        setState((byte) 1);
    }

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

    private void paintAction(Graphics graphics) {
        switch (actionType) {
            case 1:
                ShopMenu.getInstance().paint(graphics);
                return;
            case 2:
                ShopMenu.getInstance().paintDetail(graphics);
                return;
            case 3:
                ShopMenu.getInstance().paintFooter(graphics);
                return;
            case 4:
                return;
            default:
                setState((byte) 3);
                return;
        }
    }

    public void loadSprites() {
        if (spritesLoaded) {
            return;
        }
        ResourceLoader loader = new ResourceLoader("/r12", false);
        Object imageA = null;
        Object imageB = null;
        MediaResource[] resources = loader.loadBatch(new String[] { "ui52.png", "ui52.sprite" });
        Image image = resources[0].createImage();
        AnimationFrame frame = new AnimationFrame(resources[1]);
        sprites = new TilePiece(image, frame);
        spritesLoaded = true;
    }

    public void unloadSprites() {
        sprites = null;
        spritesLoaded = false;
    }

    public void onTaskChanged(TaskData task) {
        if (task.id == 1000) {
            setCurrentId(task.progress);
        }
    }

    private void setCurrentId(int id) {
        currentId = id;
        if (lastId != currentId) {
            notifyIdChanged();
            lastId = currentId;
        }
    }

    private void updatePhase() {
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
                    int value = 0;
                    if (actionParam == 100) {
                        value = 100;
                    } else if (actionParam == 101) {
                        value = 200;
                    }
                    GameData.getInstance().player.setHealth(value);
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
        GameCanvas.keyState.reset();
        GameplayController.getInstance().battleMenu.updateState();
    }
}
