/*
 * Holds a single-entry int array, built once in the static initializer.
 */
package app.camera;

public final class ResourceIdTable {
  public static final int[] resourceIds;

  static { resourceIds = new int[] {2130903176}; }
}
