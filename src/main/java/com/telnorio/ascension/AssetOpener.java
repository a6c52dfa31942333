/*
 * Interface for opening a named asset as an input stream.
 */
package com.telnorio.ascension;

import java.io.InputStream;

public interface AssetOpener
{
	public InputStream open(String fileName);
}
