/*
 * Empty marker class with no members or code that runs.
 */
package com.syteza.notes;

public final class NotesApplication_ComponentTreeDeps {
}
