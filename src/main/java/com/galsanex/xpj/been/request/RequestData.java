/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.galsanex.xpj.been.request;

public class RequestData {

}
