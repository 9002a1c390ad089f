/*
 * Single-method callback with no arguments, reached only through onComplete.
 */
package ro.priderix.boditrax.callback;

public interface SimpleCallback {
    void onComplete();
}
