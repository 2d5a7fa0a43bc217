package com.galriria.entity;

/**
 * One call log entry as held by the bottom tab listener's list.
 */
public class CallLogBean {
}
