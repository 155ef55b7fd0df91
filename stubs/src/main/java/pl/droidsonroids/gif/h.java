// Stand-in for android-gif-drawable's animation listener, which the app's files name by its shrunk
// name pl.droidsonroids.gif.h and implement with two callbacks. The real library (a native one)
// does not load on this host; see GifDrawable.
package pl.droidsonroids.gif;

public interface h {
    /** The animation ended: it played as many loops as its loop count says. */
    void a();

    /** One loop of the animation ended. */
    void b();
}
