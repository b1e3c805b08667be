package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads the entries of a pack. A pack such as "/r0" is the folder r0 at the root of the jar,
 * its entries plain files in it, read by name.
 */
public class ResourceLoader {
	private static boolean caching;
	/**
	 * Shared by all loaders and keyed by the full path, so equal names in different packs don't
	 * collide.
	 */
	private static Hashtable cache = new Hashtable();

	private String packPath;

	public ResourceLoader(String packPath, boolean flag) {
		this.packPath = packPath;
	}

	/** While set, entries once read are kept and handed out again without reading the jar. */
	public static void setCaching(boolean enabled) {
		caching = enabled;
		if (!enabled) {
			cache.clear();
		}
	}

	/** The entry of that name, or null (the failure logged) when the pack has none. */
	public MediaResource load(String name) {
		String path = packPath + "/" + name;
		try {
			// The cache is checked even while caching is off. Turning caching off empties it, so
			// it then always misses.
			byte[] data = (byte[]) cache.get(path);
			if (data == null) {
				data = read(path);
				if (caching) {
					cache.put(path, data);
				}
			}
			// A missing entry throws in read and ends in the catch, so the result is null and
			// never a resource without data.
			return new MediaResource(data, (byte) 0, data.length);
		} catch (Exception e) {
			Utils.logError(e);
			return null;
		}
	}

	/** The entries of those names, in the order asked for. */
	public MediaResource[] loadBatch(String[] names) {
		MediaResource[] resources = new MediaResource[names.length];
		for (int i = 0; i < names.length; i++) {
			resources[i] = load(names[i]);
		}
		return resources;
	}

	private byte[] read(String path) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no entry " + path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Stops when read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
