package engine;

/**
 * Part of the stand-in for the game's C++ engine (stubs/game.c): the objects that the program
 * registered with com.dralavio.JavaCallManager, so that a run or a test can call them as the
 * engine would.
 */
public final class Engine {

    private Engine() {
    }

    /** The object registered under this name, or null. */
    public static native Object registeredObject(String objectName);
}
