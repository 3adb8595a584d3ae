/*
 * Stand-in for the plug-in framework (net.jaltador.small) that hosts this app: the app runs here
 * without it, so a bundle is only a type here.
 */
package net.jaltador.small;

public class Bundle {
}
