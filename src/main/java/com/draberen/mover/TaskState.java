/*
 * States a TaskEvent can carry; TaskCallback uses every one except NULL and NA.
 */
package com.draberen.mover;

public enum TaskState {
	FAILED, NULL, OK, PROGRESS, START, CANCEL, NA
}
