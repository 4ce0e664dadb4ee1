/*
 * Serves fixed tables for four polygon outlines and their per-shape attributes to the ShapeData
 * base. Every override reads static arrays, first by mode and then by shape or group index. Only
 * mode 0 holds data, four entries per shape table. Indexing the empty modes 1 and 2, or a mode
 * outside 0 to 2, throws ArrayIndexOutOfBoundsException. The per-instance buffer carries
 * getGroupShapeIndices results and is overwritten on each call.
 */
package net.brironix.app.pinball.tables;

import net.brironix.app.g2d.data.ShapeData;

public final class LayoutGamma extends ShapeData
{
	private static int[][] slots = new int[][] {
		new int[] {0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
	
	/**
	 * Holds four mode-0 outlines of 9, 11, 8 and 7 rows, three floats per row, each beginning with
	 * a third value of 0. The third outline runs along x = 0 between its sixth and seventh rows.
	 * The second outline starts at (171,309), a row shared with the first outline's neighbourhood
	 * at (173,309).
	 */
	public static final float[][][][] shapes = {
		new float[][][] {
			new float[][] {
				new float[] {173.0f, 309.0f, 0.0f},
				new float[] {192.0f, 281.0f, 55.840305f},
				new float[] {227.0f, 273.0f, 12.875002f},
				new float[] {256.0f, 291.0f, 328.17255f},
				new float[] {263.0f, 323.0f, 282.33908f},
				new float[] {244.0f, 355.0f, 239.30028f},
				new float[] {219.0f, 362.0f, 195.64224f},
				new float[] {185.0f, 349.0f, 159.0755f},
				new float[] {174.0f, 308.0f, 105.018364f},
			},
			new float[][] {
				new float[] {171.0f, 309.0f, 0.0f},
				new float[] {184.0f, 352.0f, 286.8214f},
				new float[] {171.0f, 387.0f, 249.62357f},
				new float[] {141.0f, 408.0f, 214.99202f},
				new float[] {112.0f, 407.0f, 178.02507f},
				new float[] {59.0f, 372.0f, 146.56013f},
				new float[] {55.0f, 328.0f, 95.19443f},
				new float[] {74.0f, 296.0f, 59.300278f},
				new float[] {114.0f, 279.0f, 23.025492f},
				new float[] {161.0f, 292.0f, 344.5388f},
				new float[] {172.0f, 309.0f, 302.90524f},
			},
			new float[][] {
				new float[] {19.0f, 347.0f, 0.0f},
				new float[] {126.0f, 419.0f, 326.0635f},
				new float[] {127.0f, 441.0f, 272.60257f},
				new float[] {113.0f, 457.0f, 228.81407f},
				new float[] {87.0f, 456.0f, 177.79741f},
				new float[] {0.0f, 407.0f, 150.611f},
				new float[] {0.0f, 348.0f, 90.0f},
				new float[] {22.0f, 347.0f, 2.6025622f},
			},
			new float[][] {
				new float[] {195.0f, 400.0f, 0.0f},
				new float[] {292.0f, 339.0f, 32.16439f},
				new float[] {319.0f, 338.0f, 2.1210964f},
				new float[] {319.0f, 400.0f, 270.0f},
				new float[] {217.0f, 453.0f, 207.45674f},
				new float[] {191.0f, 440.0f, 153.43495f},
				new float[] {194.0f, 400.0f, 85.710846f},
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
		
	/**
	 * getSoundType returns these by mode and shape index. All four mode-0 values are 0.
	 */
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
	 * Holds one five-float row per outline, all zero, which getShapesAttrs returns without
	 * copying.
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
	 * Its 64 slots fit the count plus up to 63 matching indices. Each call replaces the previous
	 * contents.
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
		// offsets has no rows in any mode, so every call ends in ArrayIndexOutOfBoundsException.
		return offsets[mode][groupType];
	}
	
	// buffer[0] holds the number of matches, the matching indices follow from buffer[1]
	@Override
	public int[] getGroupShapeIndices(int mode, int groupType)
	{
		int count = 0;
		
		// Example with mode 0 and groupType 0: each of the four zero entries matches, so the
		// buffer starts {4, 0, 1, 2, 3}. A groupType of 1 sets only buffer[0] to 0.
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
		// Scans only mode 0 for group type 1. groupTypes[0] is empty, so execution goes straight
		// to the throw.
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
		// Scans mode 0 regardless of any mode the caller uses elsewhere and returns the first
		// match. Every global type is 0, so globalType 0 yields 0 and other values throw.
		for (int i = 0; i < globalTypes[0].length; i++) {
			if (globalTypes[0][i] == globalType) {
				return i;
			}
		}
		
		throw new RuntimeException("can not find global type:" + globalType + " in layer: " + 0);
	}
}
