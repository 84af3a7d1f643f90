package unnamed;

/**
 * 16.16 fixed point helpers: 65536 is 1.0, and angles are 16.16 radians.
 */
final class Projection {

	static final int ONE = 65536;
	private static final int TWO_PI = 411775;

	static int mul(int a, int b) {
		return (int) ((long) a * b >> 16);
	}

	static int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/**
	 * Position of `value` between `from` and `to`, clamped to 0..65536.
	 */
	static int ratio(int from, int to, int value) {
		if (value <= from) {
			return 0;
		}
		if (value >= to) {
			return ONE;
		}
		return div(value - from, to - from);
	}

	static int normalize(int min, int max, int value) {
		return ratio(min, max, value);
	}

	static int wrapAngle(int angle) {
		angle %= TWO_PI;
		return angle < 0 ? angle + TWO_PI : angle;
	}

	/**
	 * Rotates the point (x, z) by `angle` in the x/z plane and writes it to `out`.
	 */
	static void rotate(int x, int z, int[] out, int angle) {
		double a = angle / 65536.0;
		int cos = (int) (Math.cos(a) * ONE);
		int sin = (int) (Math.sin(a) * ONE);
		out[0] = mul(x, cos) - mul(z, sin);
		out[1] = mul(x, sin) + mul(z, cos);
	}

	/**
	 * Writes the right-hand normal of the direction `d` to `out`; for an edge of a polygon wound
	 * counter-clockwise in the x/z plane it points outward.
	 */
	static void perpendicular(int[] d, int[] out) {
		int x = d[0];
		out[0] = d[1];
		out[1] = -x;
	}

	/**
	 * Side of the line through `point` with normal `normal` on which the x/z points of `vertices`
	 * lie: 1 when all are in front, -1 when all are behind, 0 when they straddle or touch it.
	 */
	static int classify(int[][] vertices, int[] normal, int[] point) {
		int front = 0;
		int behind = 0;
		for (int i = 0; i < vertices.length; i++) {
			long side = (long) (vertices[i][0] - point[0]) * normal[0] + (long) (vertices[i][2] - point[1]) * normal[1];
			if (side > 0) {
				front++;
			} else if (side < 0) {
				behind++;
			}
		}
		if (front == vertices.length) {
			return 1;
		}
		return behind == vertices.length ? -1 : 0;
	}
}
