/*
 * Stand-in for the plug-in framework (net.jaltador.small) that hosts this app: the app runs here
 * without it, so a JS call's result is only a type here.
 */
package net.jaltador.small.webkit;

public interface JsResult {
}
