/*
 * Wraps a stream, reports each byte read as one unit of work to a progress monitor, and stops with
 * an IOException once the monitor is cancelled.
 */
package com.talleno.studio.aws;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class MeasuringInputStream extends InputStream {

	private InputStream m_Delegate;
	private IProgressMonitor m_Monitor;

	public MeasuringInputStream(InputStream aDelegate, IProgressMonitor aMonitor) {
		this.m_Delegate = aDelegate;
		this.m_Monitor = aMonitor;
	}

	@Override
	public int read() throws IOException {
		// Work is counted before the cancel check and the read, so even an end-of-stream read
		// counts one unit.
		m_Monitor.worked(1);
		if (m_Monitor.isCanceled()) {
			throw new IOException("Cancelled");
		}
		return m_Delegate.read();
	}

	@Override
	public void close() throws IOException {
		m_Delegate.close();
	}
}
