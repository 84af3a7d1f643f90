/*
 * Checks Polygon.overlaps on four-vertex shapes laid out in x and z, calling it in both argument
 * orders.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PolygonTest {

	/**
	 * Builds an axis-aligned square at height 7, from corner (x, z) with a side of size.
	 */
	private static Polygon square(int x, int z, int size) {
		Polygon polygon = new Polygon();
		polygon.setVertex(0, new int[] { x, 7, z });
		polygon.setVertex(1, new int[] { x + size, 7, z });
		polygon.setVertex(2, new int[] { x + size, 7, z + size });
		polygon.setVertex(3, new int[] { x, 7, z + size });
		return polygon;
	}

	@Test
	public void overlappingSquaresOverlapAndSeparatedOnesDoNot() {
		// All sizes are shifted left by 16. Square a spans 0 to 10; a square from 5 to 15 overlaps
		// it, and so does one lying inside it. A square starting at 11, or one ending at -1,
		// leaves a gap.
		Polygon a = square(0, 0, 10 << 16);
		assertTrue(Polygon.overlaps(a, square(5 << 16, 5 << 16, 10 << 16)));
		assertTrue(Polygon.overlaps(square(5 << 16, 5 << 16, 10 << 16), a));
		assertTrue(Polygon.overlaps(a, square(2 << 16, 2 << 16, 2 << 16)));
		assertFalse(Polygon.overlaps(a, square(11 << 16, 0, 10 << 16)));
		assertFalse(Polygon.overlaps(a, square(0, -21 << 16, 20 << 16)));
	}

	@Test
	public void aDiamondBesideASquareCornerIsSeparatedOnlyByItsOwnEdge() {
		// The diamond, centred at (14, 14), has an edge on x + z = 23. The square's corner (10,
		// 10) sums to 20, so only that edge separates the two shapes. With a side of 13, the
		// corner (13, 13) sums to 26 and the shapes overlap. The diamond lies at height 0 and the
		// squares at 7, yet they still overlap, so height does not count.
		Polygon diamond = new Polygon();
		diamond.setVertex(0, new int[] { 14, 0, 9 });
		diamond.setVertex(1, new int[] { 19, 0, 14 });
		diamond.setVertex(2, new int[] { 14, 0, 19 });
		diamond.setVertex(3, new int[] { 9, 0, 14 });
		assertFalse(Polygon.overlaps(square(0, 0, 10), diamond));
		assertFalse(Polygon.overlaps(diamond, square(0, 0, 10)));
		assertTrue(Polygon.overlaps(square(0, 0, 13), diamond));
	}
}
