/*
 * Declares callbacks for a request's stream, parsed response, progress and error, with progress
 * and error identified by handler_type.
 */
package com.drasania.http;

import java.io.InputStream;

public interface HttpListener {

	public boolean receiveInputStream(InputStream in, int length);

	public void receiveResponse(Object object);

	public void notifyProcess(int progress, int handler_type);

	public void handleHttpError(int handler_type);

}
