package net.brironix.app.g2d.polygon;

import net.brironix.app.g2d.geometry.GeometryUtil;

public final class Polygon {

	private float[][] vertices = null;
	private final int xIndex = 0;
	private final int yIndex = 1;
	private int direction = 2;

	public Polygon(float[][] points) {
		// The last input point is dropped, since it is expected to repeat the first point and
		// close the outline.
		vertices = new float[points.length - 1][2];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i][xIndex] = points[i][xIndex];
			vertices[i][yIndex] = points[i][yIndex];
		}
		/**
		 * find the direction (clockwise/counter) of a polygon by analyze three
		 * points orientations
		 * 
		 * if direction of some three points are not consistent, then it's not a
		 * convex polygon
		 */
		int dir = 2;
		// Walks every consecutive triple, wrapping around to the turn at vertex 0, and requires the
		// turn direction to stay the same; this accepts only convex outlines, and collinear triples
		// (0) keep the previous direction.
		for (int i = 2; i <= vertices.length + 1; i++) {
			int turn = GeometryUtil.orientation(vertices[i - 2][xIndex], vertices[i - 2][yIndex],
					vertices[(i - 1) % vertices.length][xIndex], vertices[(i - 1) % vertices.length][yIndex],
					vertices[i % vertices.length][xIndex], vertices[i % vertices.length][yIndex]);
			
			if (dir == turn || dir == 2 || turn == 0) {
				
			} else {
				throw new RuntimeException("the " + i + "th point is illegal direction!!!" + "\n" + "lastdir:" + dir
						+ ", dir:" + turn);
			}
			
			if (turn == 0) {
				turn = dir;
			}
			
			dir = turn;
		}

		// A direction of 2 means every triple was collinear.
		if (dir == 2) {
			throw new RuntimeException("It's not polygon, just a line!");
		}

		direction = dir;
	}

	/**
	 * A point is inside when it is never on the opposite side of any edge; a point on an edge
	 * counts as inside.
	 */
	public final boolean contains(float x, float y) {
		boolean retval = true;
		for (int i = 1; i <= vertices.length; i++) {
			int turn = GeometryUtil.orientation(vertices[i - 1][xIndex], vertices[i - 1][yIndex],
					vertices[i % vertices.length][xIndex], vertices[i % vertices.length][yIndex], x, y);
			if (turn != 0 && direction != turn) {
				retval = false;
				break;
			}
		}
		return retval;
	}
}
