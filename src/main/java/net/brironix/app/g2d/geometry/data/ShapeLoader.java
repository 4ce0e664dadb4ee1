package net.brironix.app.g2d.geometry.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import net.brironix.app.g2d.data.ShapeData;
import net.brironix.app.g2d.geometry.GeometryUtil;

/**
 * Reads a table file (assets/scenes/level*.bin) into a ShapeData. The file is plain text, one
 * entry per line, '#' starts a comment:
 *
 * <pre>
 * layer L                                  following entries belong to layer L (0..2)
 * group TYPE A0 A1 ...                     next group of the layer (index 0, 1, ...); A0 is its score
 * KIND GLOBAL SOUND BITS A0 A1 A2 A3 A4 : COORDS...
 * </pre>
 *
 * KIND is poly (COORDS x y x y ...; each point becomes {x, y, angle}, the angle being the heading
 * from the previous point in degrees, y pointing down, the first point 0), arc (cx cy r start
 * sweep) or circle (x y r). A shape's index is its place in its layer. A line that starts with a
 * number carries on the coordinates of the shape above it.
 */
public final class ShapeLoader
{
	/**
	 * Any read failure becomes an unchecked exception that names the asset path, so callers need
	 * not handle IOException.
	 */
	public static ShapeData load(Context context, String assetPath)
	{
		try {
			Reader reader = new InputStreamReader(context.getAssets().open(assetPath), "UTF-8");
			try {
				return parse(reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("can not read " + assetPath, e);
		}
	}

	/**
	 * Always builds exactly three layers, any of which may be empty. Entries go to the current
	 * layer, which starts at 0. The first bad entry throws with its line number.
	 */
	static ShapeData parse(Reader source) throws IOException
	{
		BufferedReader in = new BufferedReader(source);
		ArrayList<ArrayList<Shape>> shapes = new ArrayList<ArrayList<Shape>>();
		ArrayList<ArrayList<float[]>> groups = new ArrayList<ArrayList<float[]>>();
		// Only layers 0..2 exist, so "layer 3" fails in get(layer) and is reported with its line.
		for (int i = 0; i < 3; i++) {
			shapes.add(new ArrayList<Shape>());
			groups.add(new ArrayList<float[]>());
		}
		int layer = 0;
		Shape last = null;
		String line;
		int lineNo = 0;
		while ((line = in.readLine()) != null) {
			lineNo++;
			// '#' anywhere cuts off the rest of the line, so a comment may follow an entry.
			int hash = line.indexOf('#');
			if (hash >= 0) {
				line = line.substring(0, hash);
			}
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			// After trim the line is not empty, so tokens[0] is never an empty string.
			String[] tokens = line.split("\\s+");
			try {
				if (tokens[0].equals("layer")) {
					layer = Integer.parseInt(tokens[1]);
					// Coordinate lines after a layer or group entry must not attach to the shape
					// above it.
					last = null;
				} else if (tokens[0].equals("group")) {
					float[] group = new float[tokens.length - 1];
					for (int i = 0; i < group.length; i++) {
						group[i] = Float.parseFloat(tokens[i + 1]);
					}
					groups.get(layer).add(group);
					last = null;
				} else if (tokens[0].equals("poly") || tokens[0].equals("arc") || tokens[0].equals("circle")) {
					// Tokens 1..8 hold global, sound, bits and five attributes, so ':' must be
					// token 9. Coordinates start at token 10 and may all follow on later lines.
					if (tokens.length < 10 || !tokens[9].equals(":")) {
						throw new IllegalArgumentException("':' expected after five attributes");
					}
					last = new Shape();
					last.type = tokens[0].equals("poly") ? 0 : tokens[0].equals("arc") ? 1 : 2;
					last.globalType = Integer.parseInt(tokens[1]);
					last.sound = Integer.parseInt(tokens[2]);
					last.bits = Integer.parseInt(tokens[3]);
					for (int i = 0; i < 5; i++) {
						last.attrs[i] = Float.parseFloat(tokens[4 + i]);
					}
					last.addCoords(tokens, 10);
					shapes.get(layer).add(last);
				} else if (last != null && Character.isDigit(tokens[0].charAt(tokens[0].charAt(0) == '-' ? 1 : 0))) {
					last.addCoords(tokens, 0);
				} else {
					throw new IllegalArgumentException("unknown entry '" + tokens[0] + "'");
				}
			} catch (RuntimeException e) {
				throw new RuntimeException("line " + lineNo + ": " + e.getMessage(), e);
			}
		}
		Level level = new Level();
		for (int layerIndex = 0; layerIndex < 3; layerIndex++) {
			ArrayList<Shape> list = shapes.get(layerIndex);
			int n = list.size();
			level.types[layerIndex] = new int[n];
			level.data[layerIndex] = new float[n][][];
			level.attrs[layerIndex] = new float[n][];
			level.bits[layerIndex] = new int[n];
			level.globalTypes[layerIndex] = new int[n];
			level.sounds[layerIndex] = new int[n];
			for (int i = 0; i < n; i++) {
				Shape shape = list.get(i);
				level.types[layerIndex][i] = shape.type;
				// Coordinate counts are checked only here, after the whole file is read, so these
				// errors name the layer and shape index instead of a line.
				level.data[layerIndex][i] = shape.toData(layerIndex, i);
				level.attrs[layerIndex][i] = shape.attrs;
				level.bits[layerIndex][i] = shape.bits;
				level.globalTypes[layerIndex][i] = shape.globalType;
				level.sounds[layerIndex][i] = shape.sound;
			}
			ArrayList<float[]> groupRows = groups.get(layerIndex);
			level.groupTypes[layerIndex] = new int[groupRows.size()];
			level.groupAttrs[layerIndex] = new float[groupRows.size()][];
			for (int i = 0; i < groupRows.size(); i++) {
				// The first value is the group type, cast to int with any fraction dropped. The
				// rest shift down so that [0] is the score, e.g. "group 1 500 2" gives type 1 and
				// attrs {500, 2}.
				level.groupTypes[layerIndex][i] = (int) groupRows.get(i)[0];
				float[] attrs = new float[groupRows.get(i).length - 1];
				System.arraycopy(groupRows.get(i), 1, attrs, 0, attrs.length);
				level.groupAttrs[layerIndex][i] = attrs;
			}
		}
		return level;
	}

	/** One shape as read, before it becomes rows of the ShapeData. */
	private static final class Shape
	{
		int type;
		int globalType;
		int sound;
		int bits;
		float[] attrs = new float[5];
		ArrayList<Float> coords = new ArrayList<Float>();

		void addCoords(String[] tokens, int from)
		{
			for (int i = from; i < tokens.length; i++) {
				coords.add(Float.valueOf(tokens[i]));
			}
		}

		/**
		 * A poly needs an even count of at least 4 numbers (two points), an arc exactly 5 and a
		 * circle exactly 3.
		 */
		float[][] toData(int layer, int index)
		{
			int n = coords.size();
			if (type == 0) {
				if (n < 4 || n % 2 != 0) {
					throw new RuntimeException("layer " + layer + " shape " + index + ": poly needs x y pairs");
				}
				float[][] rows = new float[n / 2][];
				for (int i = 0; i < rows.length; i++) {
					float x = coords.get(2 * i);
					float y = coords.get(2 * i + 1);
					// The first point has no previous point, so its angle is 0.
					float angle = i == 0 ? 0 : GeometryUtil.angleDegrees(rows[i - 1][0], rows[i - 1][1], x, y);
					rows[i] = new float[] {x, y, angle};
				}
				return rows;
			}
			if (n != (type == 1 ? 5 : 3)) {
				throw new RuntimeException("layer " + layer + " shape " + index + ": "
						+ (type == 1 ? "arc needs cx cy r start sweep" : "circle needs x y r"));
			}
			float[] row = new float[n];
			for (int i = 0; i < n; i++) {
				row[i] = coords.get(i);
			}
			return new float[][] {row};
		}
	}

	/** The ShapeData of one table file; its lookups work as those of the Layout classes. */
	static final class Level extends ShapeData
	{
		/**
		 * Every array is indexed [layer][shape], and parse fills all three layers, possibly with
		 * length 0.
		 */
		final int[][] types = new int[3][];
		final float[][][][] data = new float[3][][][];
		final float[][][] attrs = new float[3][][];
		final int[][] bits = new int[3][];
		final int[][] globalTypes = new int[3][];
		final int[][] sounds = new int[3][];
		final int[][] groupTypes = new int[3][];
		final float[][][] groupAttrs = new float[3][][];

		/** Shared result of getGroupShapeIndices: [0] the count, the indices from [1]. */
		private int[] buffer = new int[64];

		@Override
		public int[] getShapeTypes(int layer)
		{
			return types[layer];
		}

		@Override
		public float[][] getShapesData(int layer, int index)
		{
			return data[layer][index];
		}

		@Override
		public float[] getShapesAttrs(int layer, int index)
		{
			return attrs[layer][index];
		}

		@Override
		public int[] getShapeGroups(int layer)
		{
			return bits[layer];
		}

		@Override
		public int getShapeGlobalType(int layer, int index)
		{
			return globalTypes[layer][index];
		}

		@Override
		public int getSoundType(int layer, int index)
		{
			return sounds[layer][index];
		}

		@Override
		public float[] getGroupsAttrs(int layer, int group)
		{
			return groupAttrs[layer][group];
		}

		@Override
		public int[] getGroupShapeIndices(int layer, int globalType)
		{
			// Entries past [count] keep the values of earlier calls. The 64-slot buffer has room
			// for 63 indices.
			int count = 0;
			for (int i = 0; i < globalTypes[layer].length; i++) {
				if (globalTypes[layer][i] == globalType) {
					buffer[++count] = i;
				}
			}
			buffer[0] = count;
			return buffer;
		}

		@Override
		public int findGroupGlobalType()
		{
			// Only layer 0 is searched; the first match wins.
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
			// Only layer 0 is searched; the first shape in file order wins.
			for (int i = 0; i < globalTypes[0].length; i++) {
				if (globalTypes[0][i] == globalType) {
					return i;
				}
			}
			throw new RuntimeException("can not find global type:" + globalType + " in layer: " + 0);
		}
	}
}
