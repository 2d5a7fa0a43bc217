/*
 * Declares an empty public class with no fields or methods.
 */
package com.galriria.helper;

public class XmppPubsub {
}
