/*
 * Declares an empty package-private class with no members.
 */
package com.nordetra.api.ctwifi;

class Placeholder {
}
