/*
 * Concrete dashboard type; every member is inherited from BaseDashboard.
 */
package com.melreza.qbitservice;

public class Dashboard extends BaseDashboard {}
