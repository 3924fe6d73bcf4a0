/*
 * Names the three access levels a feature can be restricted to.
 */
package zpfr.model;

/** Who may use a feature: everybody, PRO or GOLD users */
public enum AccessType {
	NONE,
	PRO,
	GOLD
}
