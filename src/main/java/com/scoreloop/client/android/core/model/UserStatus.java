/*
 * Lists six account status values as lowercase, package-private enum constants.
 */
package com.scoreloop.client.android.core.model;

enum UserStatus {

	anonymous, active, deleted, passive, pending, suspended;

}
