/*
 * Contract for building LoadData for a model at a given width and height.
 */
package unnamed;

public interface ModelLoader {
    LoadData buildLoadData(Object model, int width, int height);
}
