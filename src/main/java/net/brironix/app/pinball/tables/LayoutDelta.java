/*
 * Serves fixed tables for four polygon outlines and their per-shape attributes to the ShapeData
 * base. Each override reads static arrays, indexed by mode and then by shape or group index. Only
 * mode 0 has entries, with four per shape table. Indexing modes 1 and 2, or a mode outside 0 to 2,
 * throws ArrayIndexOutOfBoundsException. getGroupShapeIndices collects matches into a per-instance
 * buffer shared across calls.
 */
package net.brironix.app.pinball.tables;

import net.brironix.app.g2d.data.ShapeData;

public final class LayoutDelta extends ShapeData
{
	private static int[][] slots = new int[][] {
		new int[] {0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
	
	/**
	 * Holds four mode-0 outlines with five to seven rows each, so callers must use each outline's
	 * own length. The fourth outline ends at (175,308), four units from its start at (171,308).
	 */
	public static final float[][][][] shapes = {
		new float[][][] {
			new float[][] {
				new float[] {66.0f, 96.0f, 0.0f},
				new float[] {99.0f, 85.0f, 18.434948f},
				new float[] {245.0f, 110.0f, 350.28333f},
				new float[] {211.0f, 186.0f, 245.89777f},
				new float[] {98.0f, 177.0f, 175.44623f},
				new float[] {66.0f, 96.0f, 111.557076f},
			},
			new float[][] {
				new float[] {46.0f, 231.0f, 0.0f},
				new float[] {65.0f, 174.0f, 71.56505f},
				new float[] {214.0f, 193.0f, 352.73303f},
				new float[] {208.0f, 243.0f, 263.15723f},
				new float[] {138.0f, 248.0f, 184.08562f},
				new float[] {45.0f, 231.0f, 169.64095f},
			},
			new float[][] {
				new float[] {78.0f, 254.0f, 0.0f},
				new float[] {245.0f, 252.0f, 0.6861442f},
				new float[] {246.0f, 288.0f, 271.59113f},
				new float[] {107.0f, 315.0f, 190.99251f},
				new float[] {76.0f, 254.0f, 116.93953f},
			},
			new float[][] {
				new float[] {171.0f, 308.0f, 0.0f},
				new float[] {271.0f, 327.0f, 349.24203f},
				new float[] {271.0f, 362.0f, 270.0f},
				new float[] {119.0f, 370.0f, 183.01279f},
				new float[] {117.0f, 321.0f, 92.3373f},
				new float[] {147.0f, 308.0f, 23.428692f},
				new float[] {175.0f, 308.0f, 0.0f},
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
		new int[] {0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
		
	private static int[][] globalTypes = new int[][] {
		new int[] {0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
		
	private static int[][] groupTypes = new int[][] {
		new int[] {},
		new int[] {},
		new int[] {},
	};
		
	/**
	 * Holds one zeroed five-float row per outline. The row count must match the outline count for
	 * getShapesAttrs to cover every shape index.
	 */
	private static float[][][] weights = new float[][][] {
		new float[][] {
			new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
			new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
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
		new int[] {0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
	
	/**
	 * getGroupShapeIndices rewrites this buffer on each call, so earlier results are lost. It
	 * holds a count and at most 63 indices.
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
		// Every mode's offsets array is empty, so any groupType index here throws.
		return offsets[mode][groupType];
	}
	
	// buffer[0] holds the number of matches, the matching indices follow from buffer[1]
	@Override
	public int[] getGroupShapeIndices(int mode, int groupType)
	{
		int count = 0;
		
		// Example with mode 0 and groupType 0: all four entries match, giving {4, 0, 1, 2, 3}.
		// Slots past buffer[0] + 1 keep values from earlier calls.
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
		// Looks only at mode 0 for a group type equal to 1. With groupTypes[0] empty, the loop
		// does not run and the exception is thrown.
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
