package com.minerix.xiner.uibind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the texts of a field's selected and not selected states.
 */
@Target({ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {
    /**
     * Text for the selected state
     */
    String selected();
    /**
     * Text for the not selected state
     */
    String noSelected() default "";
}
