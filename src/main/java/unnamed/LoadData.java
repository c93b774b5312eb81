/*
 * Marker interface with no methods; ModelFetcher implements it and ModelLoader returns it.
 */
package unnamed;

public interface LoadData {
}
