/*
 * Holds one logprint entry from the setting file, a level name and its console and file flags,
 * both false until LogSettingParser sets them, and AppLogger.logSwitcher copies the flags into its
 * matching level.
 */
package com.dormetia.odm.kissfit.common.log;

/**
 * 日志参数定义
 */
public class LogSetting {
    // 类型，如 debug、info、warn、error、verbose
    private String type = null;

    // 日志是否显示在Console上
    private boolean printEnabled = false;

    // 日志是否记入文件
    private boolean writeEnabled = false;

    public String getType() {
        return type;
    }

    public boolean isIsprint() {
        return printEnabled;
    }

    public boolean isIswrite() {
        return writeEnabled;
    }

    public void setIsprint(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    public void setIswrite(boolean writeEnabled) {
        this.writeEnabled = writeEnabled;
    }

    public void setType(String type) {
        this.type = type;
    }

}
