/*
 * An Executor whose execute method discards the command without running it.
 */
package com.drasania.adpter;

import java.util.concurrent.Executor;

public class MyAdapter implements Executor {

	@Override
	public void execute(Runnable command) {
		
	}
}
