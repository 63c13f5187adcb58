/*
 * An empty final class with no fields, methods or constructors.
 */
package com.draberen.mover.db;

public final class DbSchema {
}
