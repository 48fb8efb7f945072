/*
 * Declares three date format kinds as enum constants.
 */
package com.braratra.prefs;

public enum DateFormatType {
	yyyymmdd, yyyymmddhh24miss, yyyymmddhh24miss_hyphen
}
