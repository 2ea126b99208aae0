// Stand-in for the Xiaomi MiPush SDK's command result (the vendor SDK is not served by Maven Central).
// Only the members MiMessageReceiver reads.
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {

    private final String command;
    private final List<String> commandArguments = new ArrayList<>();
    private final long resultCode;
    private final String reason;

    MiPushCommandMessage(String command, String argument, long resultCode, String reason) {
        this.command = command;
        if (argument != null) {
            commandArguments.add(argument);
        }
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "command=" + command + " arguments=" + commandArguments + " resultCode=" + resultCode + " reason=" + reason;
    }
}
