/*
 * Holds a four-vertex shape with three coordinates per vertex and tests whether two shapes overlap
 * using only each vertex's first and third coordinates; setVertex fills vertices before overlaps
 * reads them.
 */
package unnamed;

final class Polygon {

    private int[][] vertices = new int[4][3];
    /**
     * Static buffers reused by every overlaps call: scratch holds an edge vector, then the edge's
     * start point.
     */
    private static int[] scratch = new int[2];
    private static int[] axis = new int[2];

    public Polygon() {}

    public void setVertex(final int n, final int[] nv) {
        vertices[n][0] = nv[0];
        vertices[n][1] = nv[1];
        vertices[n][2] = nv[2];
    }

    // Separating axis test in the x/z plane: each edge of either polygon
    // yields an axis; the polygons overlap unless one axis separates them.
    public static boolean overlaps(final Polygon p1, final Polygon p2) {
        final int[] s = scratch;
        final int[] l = axis;
        final int[][] v1 = p1.vertices;
        final int[][] v2 = p2.vertices;
        // j starts at the last index and trails i, giving edges (3,0), (0,1), (1,2), (2,3).
        for (int i = 0, j = v1.length - 1, len = v1.length; i < len; j = i++) {
            final int[] c = v1[i];
            final int[] n = v1[j];
            s[0] = c[0] - n[0];
            s[1] = c[2] - n[2];
            Projection.perpendicular(s, l);
            s[0] = c[0];
            s[1] = c[2];
            // Result 1 ends the test with false; any other result moves to the next edge.
            if (Projection.classify(v2, l, s) == 1) {
                return false;
            }
        }
        for (int i = 0, j = v2.length - 1, len = v2.length; i < len; j = i++) {
            final int[] c = v2[i];
            final int[] n = v2[j];
            s[0] = c[0] - n[0];
            s[1] = c[2] - n[2];
            Projection.perpendicular(s, l);
            s[0] = c[0];
            s[1] = c[2];
            if (Projection.classify(v1, l, s) == 1) {
                return false;
            }
        }
        return true;
    }
}
