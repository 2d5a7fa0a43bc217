/*
 * Declares a public class named ParserCode that has no fields or methods.
 */
package com.galriria.common.utils;

public class ParserCode
{
}
