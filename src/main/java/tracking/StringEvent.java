/*
 * A named event whose string value sits under "value".
 */
package tracking;

public class StringEvent extends ValueEvent {

    public StringEvent(String name, String value) {
        super(name, "value", value);
    }
}
