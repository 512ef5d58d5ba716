/*
 * Has no fields or methods, so only its type carries meaning to code that receives it.
 */
package com.galsanex.xpj.base;

public class EventTerminalDeleted {
}
