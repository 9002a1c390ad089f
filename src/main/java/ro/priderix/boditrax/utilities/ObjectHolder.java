/*
 * Keeps two objects in static fields, so every ObjectHolder instance reads and overwrites the same
 * shared pair.
 */
package ro.priderix.boditrax.utilities;

public class ObjectHolder {
	private static Object primaryObject;
	private static Object secondaryObject;

	public ObjectHolder() {

	}

	public Object getPrimaryObject() {
		return primaryObject;
	}

	public void setPrimaryObject(Object prim) {
		this.primaryObject = prim;
	}

	public void setSecondaryObject(Object second) {
		this.secondaryObject = second;
	}
}
