/*
 * Serializable position whose longitude, latitude and description are all kept as strings, not
 * numbers.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class PositionBean  implements Serializable{

	private static final long serialVersionUID = 1L;
    public String longitude;
    public String latitude;
    public String description;
}
