/*
 * Marks a field with a required string value.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface RegExpMarker {

    String value();
}
