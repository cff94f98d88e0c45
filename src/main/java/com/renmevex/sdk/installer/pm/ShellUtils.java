package com.renmevex.sdk.installer.pm;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令（sh，或 root 时 su）
 */
public class ShellUtils {

	public static final String COMMAND_SH = "sh";
	public static final String COMMAND_SU = "su";

	/**
	 * 是否有 root 权限
	 */
	public static boolean checkRootPermission() {
		// True only when su starts and the echo exits with code 0.
		return execCommand("echo root", true).result == 0;
	}

	/**
	 * Runs the command in a new shell; result is the shell's exit code, or -1 when the shell
	 * could not run. successMsg and errorMsg hold its standard output and error.
	 */
	public static CommandResult execCommand(String command, boolean isRoot) {
		int result = -1;
		String successMsg = "";
		String errorMsg = "";
		Process process = null;
		try {
			// The command is sent on stdin rather than as an argument, so su and sh take it the
			// same way.
			process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes("UTF-8"));
			// exit ends the shell after the command, so the reads below reach end of stream and
			// waitFor returns.
			os.writeBytes("\nexit\n");
			os.flush();
			// Closing stdin tells the shell no more input follows.
			os.close();
			successMsg = read(process.getInputStream());
			errorMsg = read(process.getErrorStream());
			result = process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				// Runs even after an exception, so the process is always released.
				process.destroy();
			}
		}
		return new CommandResult(result, successMsg, errorMsg);
	}

	private static String read(InputStream in) throws Exception {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine drops line breaks, so multi-line output is joined with no separator.
			text.append(line);
		}
		reader.close();
		return text.toString();
	}

	public static class CommandResult {
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}
}
