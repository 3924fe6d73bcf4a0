package sbzr;

/**
 * The computing engine that an App may provide (App.newEngine()); the apps that compute
 * their result through the filter evaluator provide none.
 */
public abstract class Engine {
}
