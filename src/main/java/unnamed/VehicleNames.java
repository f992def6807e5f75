/*
 * Car display names, three entries in a fixed order.
 */
package unnamed;

public class VehicleNames {
	public static final String[] names = { "MONSTER", "THUNDER", "SPEEDER" };
}
