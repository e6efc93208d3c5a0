/*
 * Marker annotation with no elements, placed on fields and kept at runtime so reflection can find
 * it.
 */
package com.obdanix.anotacoes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoSelect {
    
}
