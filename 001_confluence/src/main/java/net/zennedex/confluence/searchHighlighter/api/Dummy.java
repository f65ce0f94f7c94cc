/*
 * Declares an empty public class with no fields or methods.
 */
package net.zennedex.confluence.searchHighlighter.api;

public class Dummy {
}
