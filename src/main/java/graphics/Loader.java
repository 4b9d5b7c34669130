package graphics;

/** Loading of a renderer's resources. */
public class Loader {
    public enum LoadState {
        Initialized
    }
}
