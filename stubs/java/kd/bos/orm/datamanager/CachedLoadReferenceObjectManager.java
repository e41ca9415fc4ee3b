/*
 * Host stand-in: the switch of the cache of referenced base data. The stand-in keeps no such
 * cache (references are read from its store every time), so there is nothing to switch.
 */
package kd.bos.orm.datamanager;

public final class CachedLoadReferenceObjectManager {
    private CachedLoadReferenceObjectManager() {
    }

    public static void disableRefBasedataCache(boolean disable) {
        // no cache in the stand-in
    }
}
