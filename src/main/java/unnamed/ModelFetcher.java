/*
 * LoadData that holds one Model, fixed at construction.
 */
package unnamed;

public class ModelFetcher implements LoadData {
    public final Model model;

    public ModelFetcher(Model model) {
        this.model = model;
    }
}
