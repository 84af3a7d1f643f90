/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

/** Stand-in: placeholder meshes carry no triangles. */
public abstract class IndexBuffer {
}
