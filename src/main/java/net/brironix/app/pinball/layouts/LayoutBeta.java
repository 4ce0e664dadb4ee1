/*
 * Serves fixed tables for five polygon outlines and their per-shape attributes to the ShapeData
 * base. Every override reads static arrays, indexed by mode and then by shape or group index. Only
 * mode 0 has entries, with five per shape table. Modes 1 and 2 are empty, so indexing them throws,
 * as does a mode outside 0 to 2. getGroupShapeIndices answers through a per-instance buffer that
 * each call reuses.
 */
package net.brironix.app.pinball.layouts;

import net.brironix.app.g2d.data.ShapeData;

public final class LayoutBeta extends ShapeData
{
	private static int[][] slots = new int[][] {
		new int[] {0, 0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
	
	/**
	 * Holds five mode-0 outlines of three floats per row, each starting with a third value of 0.
	 * The third outline returns exactly to its first point, (29,173). The others end within a unit
	 * of their start. Callers get these arrays without a copy.
	 */
	public static final float[][][][] shapes = {
		new float[][][] {
			new float[][] {
				new float[] {219.0f, 101.0f, 0.0f},
				new float[] {246.0f, 77.0f, 41.63354f},
				new float[] {296.0f, 164.0f, 299.88654f},
				new float[] {299.0f, 268.0f, 271.6523f},
				new float[] {260.0f, 263.0f, 172.69424f},
				new float[] {220.0f, 102.0f, 103.95248f},
			},
			new float[][] {
				new float[] {83.0f, 118.0f, 0.0f},
				new float[] {104.0f, 120.0f, 354.55966f},
				new float[] {111.0f, 163.0f, 279.24612f},
				new float[] {83.0f, 146.0f, 148.73627f},
				new float[] {82.0f, 118.0f, 92.04541f},
			},
			new float[][] {
				new float[] {29.0f, 173.0f, 0.0f},
				new float[] {49.0f, 173.0f, 0.0f},
				new float[] {48.0f, 236.0f, 269.0906f},
				new float[] {27.0f, 236.0f, 180.0f},
				new float[] {29.0f, 173.0f, 88.181694f},
			},
			new float[][] {
				new float[] {172.0f, 191.0f, 0.0f},
				new float[] {195.0f, 180.0f, 25.559965f},
				new float[] {217.0f, 214.0f, 302.90524f},
				new float[] {186.0f, 227.0f, 202.75098f},
				new float[] {172.0f, 192.0f, 111.80141f},
			},
			new float[][] {
				new float[] {117.0f, 193.0f, 0.0f},
				new float[] {143.0f, 166.0f, 46.080925f},
				new float[] {167.0f, 194.0f, 310.6013f},
				new float[] {143.0f, 218.0f, 225.0f},
				new float[] {118.0f, 194.0f, 136.16914f},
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
		new int[] {0, 0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
		
	private static int[][] globalTypes = new int[][] {
		new int[] {0, 0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
		
	private static int[][] groupTypes = new int[][] {
		new int[] {},
		new int[] {},
		new int[] {},
	};
		
	/**
	 * Holds one zeroed five-float row per outline, which getShapesAttrs returns by mode and shape
	 * index.
	 */
	private static float[][][] weights = new float[][][] {
		new float[][] {
			new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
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
		new int[] {0, 0, 0, 0, 0},
		new int[] {},
		new int[] {},
	};
	
	/**
	 * Each getGroupShapeIndices call overwrites this buffer. Its 64 slots hold the count plus at
	 * most 63 indices.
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
		
		// Example with mode 0 and groupType 0: all five global types are 0, so the buffer becomes
		// {5, 0, 1, 2, 3, 4}. A groupType matching nothing writes only buffer[0] = 0.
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
		// Searches only mode 0 and returns the position of the first group type equal to 1.
		// groupTypes[0] has no entries, so the loop body never runs and the call reaches the
		// throw.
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
		// Returns the first mode-0 index whose global type equals the argument. Every entry is 0,
		// so globalType 0 gives index 0 and any other value throws.
		for (int i = 0; i < globalTypes[0].length; i++) {
			if (globalTypes[0][i] == globalType) {
				return i;
			}
		}
		
		throw new RuntimeException("can not find global type:" + globalType + " in layer: " + 0);
	}
}
