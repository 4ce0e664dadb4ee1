/*
 * Chooses which level shapes become bodies and which global types act as sensors.
 */
package net.brironix.app.physics;

import net.brironix.app.g2d.data.ShapeData;

public interface LayerFilter {
	boolean acceptsShape(ShapeData level, int layerIndex, int shapeIndex);
	
	boolean isSensorType(int globalType);
}
