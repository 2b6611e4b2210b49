package storage;

/**
 * Hears that a storage volume was mounted, unmounted or shared.
 */
public interface StorageListener {
    void onStorageChanged();
}
