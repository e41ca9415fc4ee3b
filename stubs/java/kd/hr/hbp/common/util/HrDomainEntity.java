/* Stand-in for the HR base's marker of a domain entity service (the host injects it into domain services). */
package kd.hr.hbp.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HrDomainEntity {
}
