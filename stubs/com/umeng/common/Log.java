package com.umeng.common;

/**
 * Stand-in for Umeng's log switch (com.umeng.common.Log): LOG turns the Umeng update stand-in's log
 * lines on.
 */
public class Log {
	public static boolean LOG = false;
}
