package game;

import app.ui.Utils;
import game.combat.MatchScreen;
import game.combat.UnitStats;
import game.shop.BattleShop;
import game.task.TaskManager;
import game.task.TaskRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager {
    private static SaveManager instance;
    public static byte soundLevel;
    public static boolean vibrateOn;
    private boolean musicOn;

    private SaveManager() {
    }

    public static SaveManager getInstance() {
        if (SaveManager.instance == null) {
            SaveManager.instance = new SaveManager();
        }
        return SaveManager.instance;
    }

    public static void loadOptions() {
        try {
            final byte[] data = Utils.loadRecord("option");
            if (data == null) {
                SaveManager.soundLevel = 60;
                SaveManager.vibrateOn = true;
                return;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            SaveManager.soundLevel = dataInputStream.readByte();
            SaveManager.vibrateOn = dataInputStream.readBoolean();
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveOptions() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(SaveManager.soundLevel);
            dataOutputStream.writeBoolean(SaveManager.vibrateOn);
            Utils.saveRecord("option", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public UnitStats loadPlayerData() {
        UnitStats createStartBounds = null;
        try {
            final byte[] data = Utils.loadRecord("playerData");
            if (data == null) {
                createStartBounds = MatchScreen.createStartBounds();
                return createStartBounds;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            createStartBounds = new UnitStats();
            createStartBounds.readFrom(dataInputStream);
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return createStartBounds;
    }

    public void savePlayerData(final UnitStats unitStats) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            unitStats.writeTo(dataOutputStream);
            Utils.saveRecord("playerData", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setMusicOn(final boolean musicOn) {
        this.musicOn = musicOn;
    }

    public boolean isMusicOn() {
        return this.musicOn;
    }

    public static void deleteAllRecords() {
        final String[] names = { "playerData", "lastLevel", "events", "tasks", "bag", "quests", "jiaoCheng" };
        for (int i = 0; i < names.length; ++i) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            }
            catch (RecordStoreNotFoundException ex) {
                // a store the game has not written yet: nothing to delete
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void loadRecord(final String s, final byte b) {
        try {
            final byte[] data = Utils.loadRecord(s);
            if (data == null) {
                this.applyAction(b);
                return;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            this.readAction(b, dataInputStream);
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveRecord(final String s, final byte b) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            this.writeAction(b, dataOutputStream);
            Utils.saveRecord(s, byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyAction(final byte b) {
        switch (b) {
            case 3: {
                BattleShop.getInstance().addStartItems();
                break;
            }
            case 5: {
                GameplayController.getInstance().resetFlags();
                break;
            }
            case 6: {
                GameplayController.getInstance().setDefaultProgress();
                break;
            }
            case 9: {
                this.musicOn = false;
                break;
            }
        }
    }

    private void readAction(final byte b, final DataInputStream dataInputStream) throws IOException {
        switch (b) {
            case 3: {
                BattleShop.getInstance().nodeA.load(dataInputStream);
                BattleShop.getInstance().nodeB.load(dataInputStream);
                break;
            }
            case 2: {
                TaskManager.getInstance().loadState(dataInputStream);
                break;
            }
            case 1: {
                TaskRegistry.getInstance().loadStates(dataInputStream);
                break;
            }
            case 5: {
                GameplayController.getInstance().readFlags2(dataInputStream);
                break;
            }
            case 6: {
                GameplayController.getInstance().readProgress(dataInputStream);
                break;
            }
            case 9: {
                this.musicOn = dataInputStream.readBoolean();
                break;
            }
        }
    }

    private void writeAction(final byte n, final DataOutputStream dataOutputStream) throws IOException {
        switch (n) {
            case 3: {
                BattleShop.getInstance().nodeA.save(dataOutputStream);
                BattleShop.getInstance().nodeB.save(dataOutputStream);
                break;
            }
            case 2: {
                TaskManager.getInstance().saveState(dataOutputStream);
                break;
            }
            case 1: {
                TaskRegistry.getInstance().saveStates(dataOutputStream);
                break;
            }
            case 5: {
                GameplayController.getInstance().writeFlags(dataOutputStream);
                break;
            }
            case 6: {
                GameplayController.getInstance().writeProgress(dataOutputStream);
                break;
            }
            case 9: {
                dataOutputStream.writeBoolean(this.musicOn);
                break;
            }
        }
    }
}
