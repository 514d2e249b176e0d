/*
 * Groups fifteen empty nested annotation types with no members; none declares a retention policy,
 * so each gets the language default of class-file retention and is not visible through runtime
 * reflection.
 */
package annotations;

public class Markers {

    public @interface BoundMarker {}

    public @interface ColorMarker {}

    public @interface DocMarker {}

    public @interface EdgeMarker {}

    public @interface GroupMarker {}

    public @interface HostMarker {}

    public @interface IndexMarker {}

    public @interface JoinMarker {}

    public @interface KeyMarker {}

    public @interface LevelMarker {}

    public @interface ModeMarker {}

    public @interface NameMarker {}

    public @interface OwnerMarker {}

    public @interface FlagMarker {}

    public @interface TypeMarker {}

}
