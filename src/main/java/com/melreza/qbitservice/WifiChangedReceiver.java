/*
 * Package-private Wi-Fi change receiver that adds nothing to its base class.
 */
package com.melreza.qbitservice;

class WifiChangedReceiver extends BaseWifiChangedReceiver {}
