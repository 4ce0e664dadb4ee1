package net.brironix.app.g2d.polygon;

import org.junit.Test;

/** The slope areas and hit zones of the tables are convex outlines; a dent anywhere is refused. */
public class PolygonTest {

	@Test(expected = RuntimeException.class)
	public void aDentAtTheFirstVertexIsRefused() {
		// Only the first vertex, (2, 2), lies inside the square the others span.
		new Polygon(new float[][] { { 2, 2 }, { 4, 0 }, { 4, 4 }, { 0, 4 }, { 0, 0 }, { 2, 2 } });
	}
}
