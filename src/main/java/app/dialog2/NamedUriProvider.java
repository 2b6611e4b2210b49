/*
 * UriProvider that also supplies a name alongside its title and URIs.
 */
package app.dialog2;

public interface NamedUriProvider extends UriProvider {
    String getName();
}
