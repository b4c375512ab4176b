/*
 * Adds nothing to BaseAdminFunctions; callers such as AppSpec use its inherited static sendError.
 */
package com.melreza.qbitservice;

public class AdminFunctions extends BaseAdminFunctions
{
}
