// Stand-in for androidx's RecentlyNonNull annotation (platform SDK annotation, not in the served androidx.annotation jar): marks a value as non-null.
package androidx.annotation;

public @interface RecentlyNonNull {
}
