/*
 * Declares an empty marker interface that has no members to implement.
 */
package com.scoreloop.client.android.core.model;

public interface Entity {
}
