/*
 * Serializable type with no fields and a fixed serialVersionUID.
 */
package com.mobileapptracker;

import java.io.Serializable;

public class MATEvent implements Serializable {

	private static final long serialVersionUID = -7616393848331704848L;

}
