/*
 * Contract for a parameterless action, with a do-nothing NULL instance and a Runnable adapter that
 * runs whichever command was set last.
 */
package com.welsatra.common.android.utils.attribute;

public interface Command {

	public void execute();

	public static Command NULL = new Command() {
		@Override
		public void execute() {}
	};
	
	public static class RunnableEx implements Runnable {
		Command cmd = Command.NULL;
		
		public void setCommand(Command cmd) {
			this.cmd = cmd;
		}

		@Override
		public void run() {
			cmd.execute();
		}
	}
}
