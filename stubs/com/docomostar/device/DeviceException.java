// スタブ: STAR の Bluetooth
package com.docomostar.device;

public class DeviceException extends RuntimeException {}
