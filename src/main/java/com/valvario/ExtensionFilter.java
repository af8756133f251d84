/*
 * Accepts names whose last dot is not the first character and whose text from that dot on equals
 * the suffix.
 */
package com.valvario;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {
    final String suffix;

    ExtensionFilter(String extension) {
        suffix = extension;
    }

    @Override
    public boolean accept(File dir, String name) {
        return (name.lastIndexOf('.') > 0) && name.substring(name.lastIndexOf('.')).equals(suffix);
    }
}
