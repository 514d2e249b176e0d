/*
 * A named event whose int value sits under "value".
 */
package tracking;

public class IntEvent extends ValueEvent {

    public IntEvent(String name, int value) {
        super(name, "value", value);
    }
}
