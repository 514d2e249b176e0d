/*
 * A named event whose one string value sits under "extra".
 */
package tracking;

public class FilteredEvent extends ValueEvent {

    public FilteredEvent(String name, String extra) {
        super(name, "extra", extra);
    }
}
