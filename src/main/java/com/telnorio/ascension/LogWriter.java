/*
 * Writer that buffers characters and sends each completed line to the verbose Android log under
 * the GLSurfaceView tag. A newline ends the line and is itself dropped, while flush and close send
 * whatever partial line remains.
 */
package com.telnorio.ascension;

import android.util.Log;

import java.io.Writer;

/**
 * An implementation of a Writer that sends its output to the Log.
 */
/* package */final class LogWriter extends Writer
{
	private StringBuilder	builder;

	public LogWriter()
	{
		super();

		this.builder = new StringBuilder();
	}

	private void flushBuffer()
	{
		if (this.builder.length() > 0)
		{
			Log.v("GLSurfaceView", this.builder.toString());
			// Clearing the builder makes the next line start empty; an empty buffer is never
			// logged.
			this.builder.delete(0, this.builder.length());
		}
	}

	@Override
	public final void close()
	{
		flushBuffer();
	}

	@Override
	public final void flush()
	{
		flushBuffer();
	}

	@Override
	public final void write(char[] buf, int offset, int count)
	{
		for (int i = 0; i < count; i++)
		{
			char c = buf[offset + i];
			if (c == '\n')
			{
				flushBuffer();
			}
			else
			{
				this.builder.append(c);
			}
		}
	}
}
