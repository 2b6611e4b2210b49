// Stand-in for the ad SDK's BannerAd, a loaded banner that an activity may show. None is ever
// loaded, so nothing creates one.
package ad;

/**
 * A loaded banner ad.
 */
public class BannerAd {
}
