/*
 * Four tracing states; GameView starts at DO_NOT_TRACE.
 */
package net.brironix.app.g2d;

public enum TraceState {

    DO_NOT_TRACE, INIT, DOTRACE, TRACED,

}
