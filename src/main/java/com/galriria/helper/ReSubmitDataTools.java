package com.galriria.helper;

/**
 * Declares no fields or methods.
 */
public class ReSubmitDataTools
{
}
