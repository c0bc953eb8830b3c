/*
 * Runtime-retained annotation giving a field's column name and storage type, which default to an
 * empty name and VARCHAR.
 */
package tw.com.gardatro.db.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";

    FieldType type() default FieldType.VARCHAR;

    enum FieldType {
        VARCHAR, TEXT, INTEGER, BLOB
    }
}
