/*
 * Memberless field marker, retained at runtime so it can be found through reflection.
 */
package com.obdanix.ECF.anotacoes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoSelect {
    
}
