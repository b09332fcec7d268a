// Stand-in of the host framework (plain, in memory): the default value (as text) of a metadata
// property, which need not be written when the property has it.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DefaultValueAttribute {

    String value();
}
