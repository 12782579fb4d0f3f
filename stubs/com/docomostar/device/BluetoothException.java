// スタブ: STAR の Bluetooth
package com.docomostar.device;

public class BluetoothException extends DeviceException {}
