/*
 * Annotation type whose PatternMarker regex accepts one Java identifier start character followed
 * by any number of identifier part characters.
 */
package annotations;

@PatternMarker("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface IdentifierPattern {

}
