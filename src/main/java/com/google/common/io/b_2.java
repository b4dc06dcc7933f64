/*
 * Supplies a file attribute for temp file creation by holding a single value, either a
 * FileAttribute or an IOException, and handing it on each get to one of two static helpers of the
 * nio creator.
 */
package com.google.common.io;

import java.io.IOException;
import java.nio.file.attribute.FileAttribute;

public final class b_2 implements TempFileCreator.JavaNioCreator.PermissionSupplier {
    // Selects whether the stored attribute is returned or the stored exception is rethrown.
    public final int a;
    public final Object b;

    public b_2(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final FileAttribute get() throws IOException {
        int kind = this.a;
        Object value = this.b;
        switch (kind) {
            case 0:
                return TempFileCreator.JavaNioCreator.f((FileAttribute) value);
            // Any kind other than 0 needs the stored value to be an IOException, or the cast
            // throws.
            default:
                return TempFileCreator.JavaNioCreator.c((IOException) value);
        }
    }
}
