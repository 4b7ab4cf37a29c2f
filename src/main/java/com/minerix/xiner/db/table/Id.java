/*
 * Property subclass that declares no members of its own.
 */
package com.minerix.xiner.db.table;

public class Id extends Property {
}
