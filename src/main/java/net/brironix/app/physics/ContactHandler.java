/*
 * Callback that receives every Box2D contact begin and end, together with both bodies involved.
 */
package net.brironix.app.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

public interface ContactHandler {
	
	void beginContact(Contact contact, Body body1, Body body2);

	void endContact(Contact contact, Body body1, Body body2);
}
