/*
 * Holds the action chains and command decoders read from one stream, each keyed by its id, in a
 * single instance made on first use. load must read chains before commands because both sections
 * come from the same stream in that order, and each find method returns null for an id that was
 * not loaded.
 */
package game;

import game.event.ActionChain;
import game.event.CommandDecoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class DataRegistry {
    private static DataRegistry instance;

    public Hashtable chainsById = new Hashtable();

    public Hashtable commandsById = new Hashtable();

    private DataRegistry() {
    }

    public static DataRegistry getInstance() {
        if (instance == null) {
            instance = new DataRegistry();
        }
        return instance;
    }

    /**
     * Each section is a short count followed by that many records; an id read twice keeps the
     * later record.
     */
    public void load(DataInputStream stream) throws IOException {
        loadChains(stream);
        loadCommands(stream);
    }

    private void loadChains(DataInputStream stream) throws IOException {
        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            ActionChain chain = new ActionChain();
            chain.load(stream);
            chainsById.put(new Integer(chain.getId()), chain);
        }
    }

    private void loadCommands(DataInputStream stream) throws IOException {
        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            CommandDecoder decoder = new CommandDecoder();
            decoder.read(stream);
            commandsById.put(new Integer(decoder.id), decoder);
        }
    }

    public ActionChain findChain(int id) {
        return (ActionChain) chainsById.get(new Integer(id));
    }

    public CommandDecoder findCommand(int id) {
        return (CommandDecoder) commandsById.get(new Integer(id));
    }
}
