package com.melreza.qbitservice;

/**
 * A concrete type; all behaviour comes from BaseConfig.
 */
public class Config extends BaseConfig {}
