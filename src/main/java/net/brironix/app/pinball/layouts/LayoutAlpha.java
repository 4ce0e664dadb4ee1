/*
 * Serves fixed tables for two polygon outlines and their per-shape attributes to the ShapeData
 * base. Every override reads static arrays, first by mode and then by shape or group index. Only
 * mode 0 holds entries. Modes 1 and 2 are empty arrays, so any index into them throws
 * ArrayIndexOutOfBoundsException, as does a mode outside 0 to 2. The only per-instance state is
 * the scratch buffer that getGroupShapeIndices fills.
 */
package net.brironix.app.pinball.layouts;

import net.brironix.app.g2d.data.ShapeData;

public final class LayoutAlpha extends ShapeData
{
	private static int[][] slots = new int[][] {
		new int[] {0, 0},
		new int[] {},
		new int[] {},
	};
	
	/**
	 * Holds one outline per mode-0 shape, with three floats per row; the first row's third value
	 * is 0. The last row ends within a unit of the first: (48,185) against (49,185). getShapesData
	 * returns these inner arrays themselves, so writing into one changes it for every instance.
	 */
	public static final float[][][][] shapes = {
		new float[][][] {
			new float[][] {
				new float[] {49.0f, 185.0f, 0.0f},
				new float[] {83.0f, 191.0f, 349.99203f},
				new float[] {92.0f, 231.0f, 282.6804f},
				new float[] {64.0f, 258.0f, 223.95837f},
				new float[] {39.0f, 222.0f, 124.77783f},
				new float[] {48.0f, 185.0f, 76.32869f},
			},
			new float[][] {
				new float[] {215.0f, 213.0f, 0.0f},
				new float[] {248.0f, 213.0f, 0.0f},
				new float[] {257.0f, 283.0f, 277.32642f},
				new float[] {213.0f, 286.0f, 183.9005f},
				new float[] {216.0f, 213.0f, 87.646706f},
			},
		},
		new float[][][] {},
		new float[][][] {},
	};
		
	private static int[][][] paths = new int[][][] {
		new int[][] {},
		new int[][] {},
		new int[][] {},
	};
		
	private static int[][] types = new int[][] {
		new int[] {0, 0},
		new int[] {},
		new int[] {},
	};
		
	private static int[][] globalTypes = new int[][] {
		new int[] {0, 0},
		new int[] {},
		new int[] {},
	};
		
	private static int[][] groupTypes = new int[][] {
		new int[] {},
		new int[] {},
		new int[] {},
	};
		
	/**
	 * Holds one five-float row per mode-0 shape, all zero, which getShapesAttrs returns as is.
	 */
	private static float[][][] weights = new float[][][] {
		new float[][] {
			new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
			new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
		},
		new float[][] {},
		new float[][] {},
	};
		
	private static float[][][] offsets = new float[][][] {
		new float[][] {},
		new float[][] {},
		new float[][] {},
	};
		
	private static int[][] others = new int[][] {
		new int[] {0, 0},
		new int[] {},
		new int[] {},
	};
	
	/**
	 * Each getGroupShapeIndices call on this instance overwrites this buffer, so a caller must
	 * read the result before calling again. It fits a count plus at most 63 indices.
	 */
	private int[] buffer = new int[64];
	
	@Override
	public int[] getShapeTypes(int mode)
	{
		return slots[mode];
	}
	
	@Override
	public float[][] getShapesData(int mode, int globalIndex)
	{
		return shapes[mode][globalIndex];
	}
	
	@Override
	public float[] getShapesAttrs(int mode, int globalIndex)
	{
		return weights[mode][globalIndex];
	}
	
	@Override
	public int[] getShapeGroups(int mode)
	{
		return others[mode];
	}
	
	@Override
	public int getShapeGlobalType(int mode, int index)
	{
		return globalTypes[mode][index];
	}
	
	@Override
	public int getSoundType(int mode, int index)
	{		
		return types[mode][index];
	}
	
	@Override
	public float[] getGroupsAttrs(int mode, int groupType)
	{		
		return offsets[mode][groupType];
	}
	
	// buffer[0] holds the number of matches, the matching indices follow from buffer[1]
	@Override
	public int[] getGroupShapeIndices(int mode, int groupType)
	{
		int count = 0;
		
		// Example with mode 0 and groupType 0: both entries of globalTypes[0] match, so the buffer
		// starts {2, 0, 1}. Any other groupType sets buffer[0] to 0 and leaves older values after
		// it.
		for (int i = 0; i < globalTypes[mode].length; i++) {
			if (globalTypes[mode][i] == groupType) {
				buffer[++count] = i;
			}
		}
		
		buffer[0] = count;
		
		return buffer;
	}
	
	@Override
	public int findGroupGlobalType()
	{
		for (int i = 0; i < groupTypes[0].length; i++) {
			if (groupTypes[0][i] == 1) {
				return i;
			}
		}
		
		throw new RuntimeException("can not find group global type:" + 1 + " in layer: " + 0);
	}
	
	@Override
	public int findShapeIndex(int globalType)
	{
		for (int i = 0; i < globalTypes[0].length; i++) {
			if (globalTypes[0][i] == globalType) {
				return i;
			}
		}
		
		throw new RuntimeException("can not find global type:" + globalType + " in layer: " + 0);
	}
}
