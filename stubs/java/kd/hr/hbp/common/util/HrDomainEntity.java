/* Stand-in for the HR base's marker of a domain service class (the domain factory creates such classes). */
package kd.hr.hbp.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HrDomainEntity {
}
