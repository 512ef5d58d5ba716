/*
 * Empty class with no fields or methods, so an instance carries nothing but its type.
 */
package com.galsanex.xpj.base;

public class SystemChangeEventBeen {
}
