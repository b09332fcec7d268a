// Stand-in of the host framework (plain, in memory): marks a getter as a list property of a
// control's metadata, with the type of its items.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface CollectionPropertyAttribute {

    /** The property name in the metadata; empty means the getter's bean name. */
    String name() default "";

    Class<?> collectionItemPropertyType() default Object.class;
}
