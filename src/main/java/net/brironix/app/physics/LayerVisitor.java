/*
 * Callback given each polyline's UserShape after its segment bodies exist, with the level index.
 */
package net.brironix.app.physics;

public interface LayerVisitor {
	void visit(UserShape shape, int levelIndex);
}
