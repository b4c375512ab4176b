/*
 * Concrete config service type; it adds nothing to BaseConfigService and inherits everything.
 */
package com.melreza.qbitservice;

public class ConfigService extends BaseConfigService {}
