/*
 * Adds nothing to BaseAirplaneModeChangedReceiver; BGService registers it for airplane mode
 * broadcasts.
 */
package com.melreza.qbitservice;

class AirplaneModeChangedReceiver extends BaseAirplaneModeChangedReceiver
{
}
