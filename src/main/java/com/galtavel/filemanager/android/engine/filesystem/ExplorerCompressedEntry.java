/*
 * Abstract ExplorerEntry subtype that adds no members of its own.
 */
package com.galtavel.filemanager.android.engine.filesystem;

public abstract class ExplorerCompressedEntry extends ExplorerEntry {
}
