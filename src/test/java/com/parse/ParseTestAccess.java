package com.parse;

/** Lets tests undo Parse.initialize, which may run only once per process otherwise. */
public class ParseTestAccess {
	public static void destroy() {
		Parse.destroy();
	}
}
