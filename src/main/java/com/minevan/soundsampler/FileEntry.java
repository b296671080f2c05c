/*
 * A plain value holder for one file-browser row, set once by its constructor and read through its
 * package-private fields.
 */
package com.minevan.soundsampler;

/**
 * One row of the file browser: the shown name (folders end with "/", the parent entry is "../"),
 * the full path and whether it is a folder.
 */
class FileEntry
{
	String name;
	String path;
	boolean isDirectory;

	FileEntry(String name, String path, boolean isDirectory)
	{
		this.name = name;
		this.path = path;
		this.isDirectory = isDirectory;
	}
}
