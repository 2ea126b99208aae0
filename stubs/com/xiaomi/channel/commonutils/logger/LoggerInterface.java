// Stand-in for the Xiaomi MiPush SDK's logger callback (the vendor SDK is not served by Maven Central).
// Only the members QHApplication implements.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void log(String content);

    void log(String content, Throwable t);
}
