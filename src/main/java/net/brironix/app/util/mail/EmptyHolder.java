/*
 * Declares an empty final class with no fields or methods.
 */
package net.brironix.app.util.mail;

public final class EmptyHolder {
}
