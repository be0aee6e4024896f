/*
 * Has no fields or methods, so an instance holds nothing.
 */
package com.landicorp.emv.comm.api;

public class DeviceInfo {
}
