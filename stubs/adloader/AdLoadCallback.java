// Stand-in for the ad SDK's AdLoadCallback, told what the remote ad settings ask for.
package adloader;

/**
 * Result of AdLoader.load: 0 asks to load the ad units, 1 to show the rating prompt.
 */
public interface AdLoadCallback {
    void onResult(int type);
}
