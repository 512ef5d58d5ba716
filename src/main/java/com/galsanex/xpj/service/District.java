/*
 * Declares a class whose only member is a private log tag constant.
 */
package com.galsanex.xpj.service;

public class District {
	@SuppressWarnings("unused")
	private static final String TAG = "District";
}
