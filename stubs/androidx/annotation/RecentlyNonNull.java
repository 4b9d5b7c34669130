// Stand-in: androidx.annotation.RecentlyNonNull is in no served artifact; a plain marker annotation.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
