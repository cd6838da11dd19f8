/*
 * Holds a Workspace reference and does nothing when run, since run has an empty body.
 */
package com.zenlelix.launcher;

 final class EmptyWorkspaceTask implements Runnable {
		 final Workspace workspace;
		
		EmptyWorkspaceTask(Workspace workspace) {
			this.workspace = workspace;
		}
		
		@Override
		public final void run()
		{
		}
	}
