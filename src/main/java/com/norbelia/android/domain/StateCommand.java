/*
 * Describes a command the client sends to the server: an action string, a parameter string, an int
 * command code and a trigger time. It is not Serializable, and the no-argument constructor leaves
 * both strings null and both numbers 0 until setters fill them.
 */
package com.norbelia.android.domain;

/**
 * 发送给服务器的状态命令
 */
public class StateCommand {

    /**
     * 类型
     */
    private String action;

    /**
     * 传递给服务器的参数
     */
    private String params;

    /**
     * 命令
     */
    private int command;

    /**
     * 发送命令的触发时间
     */
    private long triggerTime;

    @Override
    public String toString() {
        // Strings are quoted in the output, so a null action or params prints as 'null'.
        return "StateCommand{" +
                "action='" + action + '\'' +
                ", params='" + params + '\'' +
                ", command=" + command +
                ", triggerTime=" + triggerTime +
                '}';
    }

    /**
     * 构造函数
     */
    public StateCommand() {
    }

    /**
     * 构造函数
     * @param action
     * @param params
     * @param command
     * @param triggerTime
     */
    public StateCommand(String action, String params, int command, long triggerTime) {
        this.action = action;
        this.params = params;
        this.command = command;
        // triggerTime is stored as passed; nothing here reads a clock, so the caller supplies the
        // timestamp.
        this.triggerTime = triggerTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }




}
