/*
 * Saves and loads game state in named record stores through Utils.loadRecord and Utils.saveRecord,
 * encoding it with DataOutputStream and DataInputStream. Options and player stats have their own
 * methods. Other sections go through loadRecord and saveRecord with a kind code, which readData,
 * writeData and setDefaults use to pick the subsystem. A missing record (null data) applies that
 * kind's defaults. Every exception is printed and swallowed, so a failed load leaves whatever was
 * read up to that point. For each kind, writeData and readData have to keep the same field order.
 */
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
    /**
     * Read and written as a single byte, so it must fit the byte range. It defaults to 60 when no
     * option record exists.
     */
    public static byte soundLevel;
    public static boolean vibrateOn;
    private boolean hasRecord;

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
                // These defaults are not written back here; the record is only created by
                // saveOptions.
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
            // The byte-then-boolean order has to match loadOptions.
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
        // Returns null when loadRecord throws. When the stream fails partway through readFrom, it
        // returns a partly filled object.
        UnitStats stats = null;
        try {
            final byte[] data = Utils.loadRecord("playerData");
            if (data == null) {
                stats = MatchScreen.defaultStats();
                return stats;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            stats = new UnitStats();
            stats.readFrom(dataInputStream);
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return stats;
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

    public void setHasRecord(final boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public boolean hasRecord() {
        return this.hasRecord;
    }

    public static void deleteAllRecords() {
        // The option store is not in this list, so sound and vibrate settings survive a reset.
        final String[] names = { "playerData", "lastLevel", "events", "tasks", "bag", "quests", "jiaoCheng" };
        for (int i = 0; i < names.length; ++i) {
            // Each store is deleted in its own try, so one failure does not stop the rest from
            // being deleted.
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

    public void loadRecord(final String name, final byte kind) {
        try {
            final byte[] data = Utils.loadRecord(name);
            if (data == null) {
                this.setDefaults(kind);
                return;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            this.readData(kind, dataInputStream);
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveRecord(final String name, final byte kind) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            this.writeData(kind, dataOutputStream);
            Utils.saveRecord(name, byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kinds 1 and 2 have no case, so a missing task record leaves that state unchanged.
     */
    private void setDefaults(final byte kind) {
        switch (kind) {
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
                this.hasRecord = false;
                break;
            }
        }
    }

    private void readData(final byte kind, final DataInputStream dataInputStream) throws IOException {
        switch (kind) {
            case 3: {
                // Bag before stock, matching the order writeData uses for kind 3.
                BattleShop.getInstance().bag.load(dataInputStream);
                BattleShop.getInstance().stock.load(dataInputStream);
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
                GameplayController.getInstance().readFlags(dataInputStream);
                break;
            }
            case 6: {
                GameplayController.getInstance().readProgress(dataInputStream);
                break;
            }
            case 9: {
                this.hasRecord = dataInputStream.readBoolean();
                break;
            }
        }
    }

    /**
     * A kind with no case writes nothing, so an empty record is saved under that name.
     */
    private void writeData(final byte kind, final DataOutputStream dataOutputStream) throws IOException {
        switch (kind) {
            case 3: {
                BattleShop.getInstance().bag.save(dataOutputStream);
                BattleShop.getInstance().stock.save(dataOutputStream);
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
                dataOutputStream.writeBoolean(this.hasRecord);
                break;
            }
        }
    }
}
