// Stand-in for the Firebase Realtime Database client (not served here): the Exclude annotation.
// Marks a getter or field that the data mapping (DataSnapshot.getValue) leaves out.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
