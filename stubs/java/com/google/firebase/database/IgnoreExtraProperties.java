// Stand-in for the Firebase Realtime Database client (not served here): the IgnoreExtraProperties annotation.
// A class so marked takes the data it knows and ignores the rest (the stand-in's mapping always does so).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
