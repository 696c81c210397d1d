// Stand-in for the Flutter engine's BinaryMessenger: the host keeps each channel's call handler here.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
