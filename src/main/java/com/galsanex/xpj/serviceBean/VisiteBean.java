/*
 * ReturnBean subtype adding no fields, only a separate type name.
 */
package com.galsanex.xpj.serviceBean;

public class VisiteBean  extends ReturnBean {
}
