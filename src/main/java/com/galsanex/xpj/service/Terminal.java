/*
 * Declares an empty class with no fields or methods.
 */
package com.galsanex.xpj.service;

public class Terminal {
}
