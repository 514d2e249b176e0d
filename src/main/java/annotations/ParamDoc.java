/*
 * Documented annotation for parameters and methods, kept in class files but not at runtime, that
 * carries a parameter hint, a container hint and two boolean switches.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.Constant;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface ParamDoc {

    // DEFAULT_PARAM_HINT and DEFAULT_CONTAINER_HINT repeat the literal defaults of paramHint and
    // containerHint, so editing one text without the other makes the constant and the default
    // disagree.
    @Constant
    String DEFAULT_PARAM_HINT = "The method argument (if parameter was annotated) or this container (if instance method was annotated)";
    @Constant
    String THIS_PARAM = "this";
    @Constant
    String DEFAULT_CONTAINER_HINT = "This container (if the parameter was annotated) or the return value (if instance method was annotated)";
    @Constant
    String RETURN_VALUE = "The return value of this method";
    @Constant
    String THIS_CONTAINER = "this";

    String paramHint() default "The method argument (if parameter was annotated) or this container (if instance method was annotated)";

    // Both boolean members default to false, so a use site must set them explicitly to switch them
    // on.
    boolean ignoreEmpty() default false;

    String containerHint() default "This container (if the parameter was annotated) or the return value (if instance method was annotated)";

    boolean checkOnly() default false;

}
