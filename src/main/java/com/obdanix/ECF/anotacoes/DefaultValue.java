/*
 * Field annotation that carries a default value as text and is kept at runtime, so reflection can
 * read it.
 */
package com.obdanix.ECF.anotacoes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValue {

    String value();
}
