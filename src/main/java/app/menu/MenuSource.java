/*
 * An empty interface that declares no members and serves only as a type.
 */
package app.menu;

public interface MenuSource {
}
