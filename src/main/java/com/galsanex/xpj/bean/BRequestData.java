/*
 * Subclass of RequestData that adds no members of its own.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.request.RequestData;

public class BRequestData extends RequestData {
}
