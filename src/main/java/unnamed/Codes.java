/*
 * Exposes one shared array of short values; the array reference is fixed, but its elements stay
 * writable.
 */
package unnamed;

public interface Codes {
    short[] codes = {125, 109, 37, 110, 111, 112, 113, 126, 114, 33, 115,
            116, 117, 118, 127, 119, 35, 120, 121, 122, 123, 124, 104, 36,
            105, 106, 107, 108, 246};
}
