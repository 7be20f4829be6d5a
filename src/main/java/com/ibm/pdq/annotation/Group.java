package com.ibm.pdq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use the {@code Group} annotation to form groups of similar SQL access interfaces.
 * 
 * <pre>
 * &#64;{@link Group}("SELECTS") 
 * public interface TestJoinPointMultiJoins {
 *   &#64;{@link Select}(sql="select * from TBL_PERSONS") 
 *   List&lt;PERSONS&gt; getPersons();
 * }
 * </pre>
 * 
 * <div class="note">In the above example, a "SELECTS" group is formed using the constant string "SELECTS".</div>
 *  
 * @see Select
 */
@Target({ElementType.TYPE})			// can only be used on type
@Retention(RetentionPolicy.RUNTIME)		// still around when Java code is complete
public @interface Group
{
	/** String defining the tag for the type. */ 
	String value() default "";
}
