/*
 * Holder for one Bluetooth scan hit: name, address and signal strength. The constructor sets them
 * once, and TestBeaconFragment reads them into its rows.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Model;

/**
 * A device found by a Bluetooth scan.
 */
public class FoundBluetoothDevices {
    public final String name;
    public final String address;
    public final int rssi;

    public FoundBluetoothDevices(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }
}
