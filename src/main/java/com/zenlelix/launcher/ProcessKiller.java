/*
 * Runnable that, when run, kills the process it runs in, its own pid.
 */
package com.zenlelix.launcher;

final class ProcessKiller implements Runnable {
	final ItemEditor editor;

	ProcessKiller(ItemEditor editor) {
		this.editor = editor;
	}

	public final void run() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
