/*
 * Parses shape tables with ShapeLoader.parse and checks the ShapeData they give. It first asserts
 * every value of a small inline sample. It then loads the three shipped level files and checks
 * that the shape types, counts and groups the table controllers look up are there.
 */
package net.brironix.app.g2d.geometry.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import net.brironix.app.g2d.data.ShapeData;

import org.junit.Test;

public class ShapeLoaderTest
{
	/**
	 * Each line names a layer, a group (its id, then its attributes) or a shape. A shape line
	 * gives its keyword, type, sound and group bits, then attributes before the colon and
	 * coordinates after it, and the coordinates may carry on to the next line.
	 */
	private static final String SAMPLE = "layer 0   # playfield\n"
			+ "group 0 100\n"
			+ "group 1 20 1.5\n"
			+ "poly 0 9 3  0.2 0.3 0 0.5 2 : 0 0  10 0\n"
			+ "   10 10\n"
			+ "circle 15 0 1  0 0 0 0 0 : 50 60 12\n"
			+ "layer 2\n"
			+ "arc 15 0 0  0 0 0 0 0 : 1 2 3 4 5\n";

	private static ShapeData level(int n) throws IOException
	{
		// Reads the file as UTF-8 text, relative to the working directory; the finally closes it
		// even when parse throws.
		Reader in = new InputStreamReader(new FileInputStream("assets/scenes/level" + n + ".bin"), "UTF-8");
		try {
			return ShapeLoader.parse(in);
		} finally {
			in.close();
		}
	}

	private static int count(ShapeData d, int layer, int globalType)
	{
		// Element 0 of getGroupShapeIndices is the number of matches and the shape indices follow
		// it, so {1, 1} means one shape, at index 1.
		return d.getGroupShapeIndices(layer, globalType)[0];
	}

	@Test
	public void readsLayersGroupsAndShapes() throws IOException
	{
		ShapeData d = ShapeLoader.parse(new StringReader(SAMPLE));
		// Shape kinds come back as codes per layer: poly 0 and circle 2 here, arc 1 below. Layer 1
		// is never declared and reads as empty.
		assertArrayEquals(new int[] {0, 2}, d.getShapeTypes(0));
		assertEquals(0, d.getShapeTypes(1).length);
		assertArrayEquals(new int[] {1}, d.getShapeTypes(2));
		// polyline rows are {x, y, heading from the previous point}; the last row came on its own line
		float[][] poly = d.getShapesData(0, 0);
		// The step from (10, 0) to (10, 10) moves +10 in y and gives heading 270.
		assertArrayEquals(new float[] {10, 10, 270}, poly[2], 1e-4f);
		assertArrayEquals(new float[] {0.2f, 0.3f, 0, 0.5f, 2}, d.getShapesAttrs(0, 0), 0);
		assertEquals(9, d.getSoundType(0, 0));
		// Group bits 3 put the polygon in groups 0 and 1; bits 1 put the circle in group 0.
		assertArrayEquals(new int[] {3, 1}, d.getShapeGroups(0));
		assertArrayEquals(new float[] {50, 60, 12}, d.getShapesData(0, 1)[0], 0);
		assertArrayEquals(new float[] {1, 2, 3, 4, 5}, d.getShapesData(2, 0)[0], 0);
		// groups are indexed in their order; the type-1 group holds the meter's [push, scale]
		assertEquals(1, d.findGroupGlobalType());
		assertArrayEquals(new float[] {20, 1.5f}, d.getGroupsAttrs(0, 1), 0);
		int[] found = d.getGroupShapeIndices(0, 15);
		assertEquals(1, found[0]);
		assertEquals(1, found[1]);
		assertEquals(1, d.findShapeIndex(15));
	}

	@Test(expected = RuntimeException.class)
	public void findShapeIndexLooksOnlyAtLayerZero() throws IOException
	{
		// With the circle renamed to 16, the only type-15 shape is the arc on layer 2, so the
		// lookup throws.
		ShapeLoader.parse(new StringReader(SAMPLE.replace("circle 15", "circle 16"))).findShapeIndex(15);
	}

	@Test
	public void shippedTablesHoldWhatTheirControllersRead() throws IOException
	{
		for (int n = 1; n <= 3; n++) {
			ShapeData d = level(n);
			assertEquals("flipper pivots", 2, count(d, 0, 8));
			assertEquals("plunger segment", 2, d.getShapesData(0, d.findShapeIndex(6)).length);
			d.findShapeIndex(4);
			for (int layer = 0; layer < 3; layer++) {
				for (int bits : d.getShapeGroups(layer)) {
					if (bits != 0) {
						// numberOfTrailingZeros picks the lowest set bit, so bits 6 look up group
						// 1; shapes with bits 0 are skipped, where it would give 32.
						d.getGroupsAttrs(layer, Integer.numberOfTrailingZeros(bits));
					}
				}
			}
		}
		ShapeData t = level(1);
		assertTrue(count(t, 0, 14) >= 2 && count(t, 0, 15) >= 3 && count(t, 0, 16) >= 2);
		assertTrue(count(t, 0, 11) >= 3 && count(t, 1, 12) == 1 && count(t, 0, 13) == 1 && count(t, 0, 10) == 1);
		assertEquals(2, t.getGroupsAttrs(0, t.findGroupGlobalType()).length);
		int[] lanes = t.getGroupShapeIndices(0, 5);
		assertEquals(2, lanes[0]);
		// The two type-5 shapes must carry attribute-4 values that sum to 3, as 1 and 2 do.
		assertEquals(3f, t.getShapesAttrs(0, lanes[1])[4] + t.getShapesAttrs(0, lanes[2])[4], 0);
		for (int i = 0; i < 20; i++) {
			assertEquals(7, t.getShapeGlobalType(2, i));
		}
		ShapeData g = level(2);
		g.findShapeIndex(17);
		assertTrue(count(g, 0, 20) >= 3 && count(g, 0, 21) >= 3 && count(g, 0, 16) >= 2);
		assertEquals(3, count(g, 1, 28));
		assertTrue(count(g, 1, 27) >= 1 && count(g, 0, 2) >= 1);
		ShapeData m = level(3);
		assertEquals(3, m.getShapesData(0, m.findShapeIndex(22))[0].length);
		assertTrue(count(m, 0, 16) >= 2 && count(m, 1, 25) >= 5 && count(m, 1, 5) == 1);
		assertTrue(count(m, 0, 23) >= 3 && count(m, 0, 24) >= 3 && count(m, 0, 26) >= 3);
	}
}
