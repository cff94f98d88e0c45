package com.renmevex.sdk.installer.pm;

import android.content.Context;

/**
 * 通过 pm 命令静默安装、卸载；成功返回 1，失败返回负数
 */
public class PackageUtils {

	public static final int SUCCESS = 1;
	public static final int FAILED = -1;

	public static int installSilent(Context context, String filePath) {
		return run("pm install -r " + filePath);
	}

	public static int uninstallSilent(Context context, String packageName, boolean isKeepData) {
		// -k keeps the package's data and cache directories after removal.
		return run("pm uninstall" + (isKeepData ? " -k " : " ") + packageName);
	}

	private static int run(String command) {
		ShellUtils.CommandResult result = ShellUtils.execCommand(command, false);
		// Success is read from the output text, not from the exit code.
		return result.successMsg.contains("Success") ? SUCCESS : FAILED;
	}
}
