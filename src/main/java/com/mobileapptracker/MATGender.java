/*
 * Lists three gender values: male, female and unknown.
 */
package com.mobileapptracker;

public enum MATGender {
	MALE, FEMALE, UNKNOWN;
}
