package game;

import game.event.ActionChain;
import game.event.CommandDecoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class DataRegistry {
    private static DataRegistry instance;

    public Hashtable typesById = new Hashtable();

    public Hashtable itemsById = new Hashtable();

    private DataRegistry() {
    }

    public static DataRegistry getInstance() {
        if (instance == null) {
            instance = new DataRegistry();
        }
        return instance;
    }

    public void load(DataInputStream stream) throws IOException {
        loadTypes(stream);
        loadItems(stream);
    }

    private void loadTypes(DataInputStream stream) throws IOException {
        short readShort = stream.readShort();
        for (int i = 0; i < readShort; i++) {
            ActionChain chain = new ActionChain();
            chain.load(stream);
            Integer integer = new Integer(chain.getId());
            typesById.put(integer, chain);
        }
    }

    private void loadItems(DataInputStream stream) throws IOException {
        short readShort = stream.readShort();
        for (int i = 0; i < readShort; i++) {
            CommandDecoder decoder = new CommandDecoder();
            decoder.read(stream);
            Integer integer = new Integer(decoder.seqId);
            itemsById.put(integer, decoder);
        }
    }

    public ActionChain findType(int id) {
        Integer integer = new Integer(id);
        return (ActionChain) typesById.get(integer);
    }

    public CommandDecoder findItem(int id) {
        Integer integer = new Integer(id);
        return (CommandDecoder) itemsById.get(integer);
    }
}
