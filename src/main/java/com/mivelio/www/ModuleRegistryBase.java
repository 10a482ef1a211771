/*
 * Abstract class with no fields or methods; it adds no behaviour.
 */
package com.mivelio.www;

public abstract class ModuleRegistryBase {}
