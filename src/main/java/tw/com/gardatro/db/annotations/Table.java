package tw.com.gardatro.db.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * indicate class is a table.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * Table name; every model shown sets it explicitly.
     */
    String value() default "";
}
