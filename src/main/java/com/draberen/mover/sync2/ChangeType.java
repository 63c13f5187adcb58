/*
 * Kind of change a ChangeItem records; NA is the default the constructors set.
 */
package com.draberen.mover.sync2;

public enum ChangeType {

    ADD, UPDATE, DELETE, NA;
}
