package net.brironix.app.g2d.data;

/**
 * The shapes of one table, kept per layer (the Layout* classes call a layer "mode"). Each shape
 * has a shape type (0 polyline, 1 arc, 2 circle), its points, a global type (what the game does
 * with it), a sound type, group bits and five attributes (0 friction, 1 restitution, 3 kick,
 * 4 extra). Each layer also has group types, each with its group attributes ([0] score).
 */
public abstract class ShapeData
{
	/** Shape type (0 polyline, 1 arc, 2 circle) of every shape of the layer. */
	public abstract int[] getShapeTypes(int layer);

	/** Points of one shape: polyline rows {x, y, angle}; arc {cx, cy, r, start, sweep}; circle {x, y, r}. */
	public abstract float[][] getShapesData(int layer, int index);

	/** The five attributes of one shape. */
	public abstract float[] getShapesAttrs(int layer, int index);

	/** Group bits of every shape of the layer. */
	public abstract int[] getShapeGroups(int layer);

	/**
	 * Global type of one shape, the key that getGroupShapeIndices and findShapeIndex match on.
	 */
	public abstract int getShapeGlobalType(int layer, int index);

	/**
	 * Sound type of one shape, as given by its entry.
	 */
	public abstract int getSoundType(int layer, int index);

	/** Attributes of one group of the layer ([0] score). */
	public abstract float[] getGroupsAttrs(int layer, int group);

	/**
	 * Indices of the layer's shapes whose global type is globalType: [0] holds the count, the
	 * indices follow from [1]. The array is shared; read it before the next call.
	 */
	public abstract int[] getGroupShapeIndices(int layer, int globalType);

	/** Index of the first layer-0 group whose group type is 1; throws if there is none. */
	public abstract int findGroupGlobalType();

	/** Index of the first layer-0 shape with this global type; throws if there is none. */
	public abstract int findShapeIndex(int globalType);
}
